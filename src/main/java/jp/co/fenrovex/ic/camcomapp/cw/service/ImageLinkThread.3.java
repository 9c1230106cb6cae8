package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Service whose static fields hold the state of one object transfer across chunk callbacks: object
 * id, resize type, offset, open file and stream. These fields assume a single transfer at a time,
 * and each finishing path resets mRetObjData and mOffset.
 */
public class ImageLinkThread extends Service {

    //プレビュー画像取得中フラグ
    private static boolean mIsPreviewGetting = false;

    //オブジェクトID
    private static long mObjectId;

    //リサイズフラグ
    private static int mResizeType;

    //画像取得済みサイズ
    private static long mOffset;

    //ファイルストリーム
    private static OutputStream mOutputStream;

    //Fileクラス
    private static File mFile;

    //手動リサイズ用画像ファイル名
    private static String mFileNm;

    //プレビュー画像ファイル名
    private static String mPreNm;

    //ラージ画像ファイル名
    private static String mLargeNm;

    //オブジェクトデータリスナ関連
    private ImageLinkService.RetObjectData mRetObjData;

    //デバッグ用フラグ
    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    //撮影日時のFileクラス用情報
    private static Date mCaptureDate;

    //DataManagerのインスタンス
    private static DataManager mDataMag = DataManager.getInstance();

    //トランスコードフラグ
    private static boolean mTransCodeFlag = false;

    //スレッドハンドラ
    private Handler mMainHandler;

    //リクエスタ
    private static RequestManager mRequestManager = new RequestManager();

    //Pullイベントへの通知
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();

    //カメラ情報
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /**
     *
     * 画像取得メインメソッド
     *
     * @param msg Messageのインスタンス
     */
    private void getObjData(Message msg) {

        // One step of fetching object mObjectId. It reads the start offset from msg.obj, checks
        // the background, type and cancel state, then sends request 22, whose listener writes each
        // chunk and posts the next step.
        if(DEBUG){
            Log.v("ImageLinkThread", "getObjData(Message)");
        }

        // カメラがバックグランドに遷移しているかどうかをチェック
        if(cameraInfo.getStatus() == 0) {
            // バックグラウンドへの遷移が発生していた場合は、画像取得ができないため、エラーを返す。

            // PullEventonterへの通知実行
            setSettlementObjectData();

            ImageLinkStub.requestImageError(
                    mRequestManager.getCurrentRequest(),
                    mIsPreviewGetting,
                    "PullCancel", -1, mObjectId );

            // リクエスタの終了処理を行う
            mRequestManager.requestEnd();

        }
        else {
            // バックグラウンドに遷移していない場合は画像取得処理を続行

            ImageObject imageObject = mDataMag.getImageObjectMultiSearch(mObjectId);
             //念のためnull判定
            if (imageObject == null) {
                this.setSettlementObjectData();

                CmnUtil.setPullSingleFlag(true);

                //変数の初期化
                mRetObjData = null;
                mOffset = 0;

                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                        "PullCancel", -1, mObjectId);

                mRequestManager.requestEnd();
                return;
            }
            //オブジェクト種別取得
            int objtype = imageObject.getDataType();

            //リサイズパラメータ
            int resizesize = mResizeType;
            // The size fields are sent as 0. The chunk and total sizes come back in RetObjData.
            long itemsize = 0;    //取得サイズ
            long size = 0;
            String strRes = null;

            if(DEBUG){
                Log.v("ImageLinkThread", "GET_OBJDATA : objid ="+mObjectId);
            }

            //キャンセル判定
            if(mRequestManager.isCanceling()) {
                // PullSave is cleared on cancel before the settlement notification is sent.
                CmnUtil.setPullSave(false);

                //PullEventonterへの通知実行
                this.setSettlementObjectData();

                this.mRetObjData = null;
                mOffset = 0;
                if(DEBUG){
                    Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理１");
                }

                //キャンセルメッセージを送信
                Message endmsg = Message.obtain();
                // During transcoding, a cancel posts 40 with no arguments. Otherwise it posts 5
                // with the resize type for previews or 0 for originals, and with the object id
                // narrowed to int in arg2.
                if (!mTransCodeFlag) {
                    endmsg.what = 5;
                    if(mIsPreviewGetting) {
                        endmsg.arg1 = mResizeType;
                    }
                    else {
                        endmsg.arg1 = 0;
                    }
                    endmsg.arg2 = (int)mObjectId;
                }
                else {
                    endmsg.what = 40;
                }
                mMainHandler.sendMessage(endmsg);
                return;
            }

            //取得開始オフセット
            long offset = 0;
            if (msg.obj != null) {
                // When obj is null the transfer starts at offset 0. The listener's repeat messages
                // carry either mOffset or no obj at all. An obj whose string form is not a long
                // throws NumberFormatException.
                offset = Long.parseLong(String.valueOf(msg.obj));
                msg.obj = null;
            }

            //リサイズサイズ、取得サイズ調整
            if (objtype == 1 || objtype == 5){
                //オブジェクトフォーマット再設定
                objtype = 1;
            }
            else
            if (objtype == 2 && !mIsPreviewGetting){
                objtype = 2;
            }
            else
            if (objtype == 128 && !mIsPreviewGetting){

                //「ＭＰ４動画＆動画スレッド停止不可」
                if (CmnUtil.isMP4Available(cameraInfo)) {
                    objtype = 128;
                }else{
                    strRes = "NoSave";
                }
            }
            else {
                //取得不可ファイル
                switch (objtype) {
                // Types 2, 16, 64 and 128 get ConvertFail; any other type gets NoSave. Types 2 and
                // 128 only reach this switch while a preview is being fetched.
                case 2:
                case 16:
                case 64:
                case 128:
                    strRes = "ConvertFail";
                    break;
                default:
                    strRes = "NoSave";
                }
                if (imageObject != null) {
                    //サムネイル画像存在確認
                    String thumPath = imageObject.getThumOriginalPath();
                    if (!thumPath.equals("")) {
                        strRes = thumPath;
                    }
                }
            }

            // A non-null strRes means the object is not fetched. For an unfetchable type that has
            // a thumbnail, the thumbnail path is passed to requestImageError in place of an error
            // code.
            if (strRes != null) {
                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(), mIsPreviewGetting, strRes,
                        -1, mObjectId );
                setSettlementObjectData();
                this.mRetObjData = null;
                mOffset = 0;
                mCaptureDate = null;
                mRequestManager.requestEnd();
                return;
            }

            //コールバック
            ImageLinkService.RequestObjectInformation objdata = new ImageLinkService.RequestObjectInformation(
                    (int) mObjectId, //オブジェクトid
                    objtype, // オブジェクトフォーマット
                    resizesize, //リサイズフラグ＆リサイズタイプ
                    itemsize, //取得サイズ
                    offset, //オフセット
                    size);  //サイズ
            // Runs once per response. Each path either posts a follow-up message, posts a cancel
            // message or ends the request.
            ImageLinkService.ResponseListener mGetObjDataResponse = new ImageLinkService.ResponseListener() {

                public int onResponse(int result, Object data) {

                    int retcode = 0; //戻り値
                    boolean isNextMessageSent = false;

                    // This re-reads the type from imageObject and shadows the outer objtype. A
                    // type of 5 is therefore not folded into 1 here, which is why the checks below
                    // test 1 and 5 together and why isMovie covers both 2 and 128.
                    int objtype = imageObject.getDataType();
                    boolean isMovie;
                    if (objtype == 2 || objtype == 128) {
                        isMovie = true;
                    }else{
                        isMovie = false;
                    }

                    // カメラがバックグランドに遷移しているかどうかをチェック
                    if(cameraInfo.getStatus() == 0) {
                        // バックグラウンドへの遷移が発生していた場合は、画像取得ができないため、エラーを返す。
                        ImageLinkStub.requestImageError(
                                mRequestManager.getCurrentRequest(),
                                mIsPreviewGetting,
                                "PullCancel", -1, mObjectId);

                        // リクエスタの終了処理を行う
                        mRequestManager.requestEnd();
                    }
                    else {
                        // バックグランドに遷移していない場合は、通常の画像取得処理を続行する。

                        if(DEBUG){
                            Log.v("ImageLinkThread", "GET_OBJDATA データ取得");
                        }
                        //エラー
                        if(result == -1){
                            if(DEBUG){
                                Log.e("ImageLinkThread", "GET_OBJDATA result = IML_FAIL!");
                            }
                            if(data instanceof ImageLinkService.ActionFailReason)
                            {
                                // 通信エラー
                                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason)data;

                                boolean errorRegistered = false;

                                // Only these three failures are reported with their own codes.
                                // Each one needs both the status and the exact reason text to
                                // match. Any other failure falls through to the resize retry or
                                // the NoSave handling below.
                                if(failReason.getActionStatus() == 807L
                                        && failReason.getReason().equals("Not Supported Object Format")) {
                                    // 未対応フォーマットによるエラー
                                    errorRegistered = true;
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NotSupportedError", -1, mObjectId);

                                } else if(failReason.getActionStatus() == 804L
                                        && failReason.getReason().equals("Write Protected")) {
                                    // カードロックエラー
                                    errorRegistered = true;
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "CardLockError", -1, mObjectId);

                                } else if(failReason.getActionStatus() == 803L
                                        && failReason.getReason().equals("Not Enough Storage")) {
                                    // カメラ側のストレージが不足したことによるエラー
                                    errorRegistered = true;
                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NotEnoughCameraStorageError", -1, mObjectId);

                                }

                                if(errorRegistered) {
                                    // 通信エラーが登録された場合は、以下の処理を実施

                                    setSettlementObjectData();
                                    ImageLinkThread.this.mRetObjData = null;
                                    mOffset = 0;

                                    mRequestManager.requestEnd();
                                    return 0;
                                }
                            }

                            //シングル＆リサイズ時のみ通知
                            if( mResizeType != 0 && (objtype == 1 || objtype == 5)) {
                                mResizeType = 0;
                                if(DEBUG){
                                    Log.v("ImageLinkThread", "GET_OBJDATA ラージサムネイル取得失敗");
                                }

                                Message endmsg = Message.obtain();
                                endmsg.what = 7;
                                endmsg.arg1 = 0;
                                mMainHandler.sendMessage(endmsg);
                            }
                            else{
                                if(DEBUG){
                                    Log.v("ImageLinkThread", "GET_OBJDATA 取得画像エラー処理");
                                }

                                ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NoSave",
                                            -1, mObjectId );

                                //変数の初期化
                                setSettlementObjectData();
                                mRetObjData = null;
                                mOffset = 0;

                                mRequestManager.requestEnd();
                                retcode = -1;
                            }
                        }
                        else
                        {
                            // Every successful response is forwarded to ImageLinkStub before its
                            // type is checked, transcode status updates included.
                            ImageLinkStub.requestImage(data);

                            if(data instanceof ImageLinkService.RetObjectData) {
                                //結果を取得し、キャストする
                                mRetObjData = (ImageLinkService.RetObjectData) data;

                                //トランスコード処理中判定
                                if((int) mRetObjData.getObjStatus() == 0){
                                    mTransCodeFlag = false;
                                } else {
                                    mTransCodeFlag = true;
                                }

                                //キャンセル判定
                                if(mRequestManager.isCanceling()) {
                                    CmnUtil.setPullSave(false);

                                    //PullEventonterへの通知実行
                                    setSettlementObjectData();

                                    mRetObjData = null;
                                    mOffset = 0;
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理２");
                                    }

                                    //キャンセルメッセージを送信
                                    Message endmsg = Message.obtain();
                                    if (!mTransCodeFlag) {
                                        endmsg.what = 5;
                                        if(mIsPreviewGetting) {
                                            endmsg.arg1 = mResizeType;
                                        }
                                        else {
                                            endmsg.arg1 = 0;
                                        }
                                        endmsg.arg2 = (int)mObjectId;
                                    }
                                    else {
                                        endmsg.what = 40;
                                    }
                                    mMainHandler.sendMessage(endmsg);
                                    return 0;
                                }
                                //トランスコード処理中判定
                                if(!mTransCodeFlag){

                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA : 受信データサイズ  = "
                                            +mRetObjData.getSendSize());
                                    }

                                    mTransCodeFlag = false;

                                    // ファイル処理所作関連処理
                                    if (mFile == null) {

                                        if(!mIsPreviewGetting){
                                            //プログレス0%を通知
                                            pullEvent.setProgressStatus(0, false, 0);
                                        }

                                        // 画像日時取得
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
                                        // The picture date must match yyyyMMdd_HHmmss: eight
                                        // digits, an underscore, then six digits. The parsed time
                                        // later becomes the file's modified time. A parse failure
                                        // ends the request with NoSave before any file is opened.
                                        try {
                                            mCaptureDate = sdf.parse(imageObject.getPictureDate());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                            ImageLinkStub.requestImageError(
																mRequestManager.getCurrentRequest(), mIsPreviewGetting,
																"NoSave", -1, mObjectId);

                                            mRetObjData = null;
                                            mOffset = 0;
                                            mRequestManager.requestEnd();
                                            return 0;
                                        }
                                        String strTmpExt = CmnUtil.getFileExtensionFromDataType(objtype);
                                        //ファイル名取得

                                        mFileNm = imageObject.getPictureDate();

                                        //リサイズ画像プレフィックス（ex."YYYYMMDD_HHmmss_xx.JPG"）
                                        mPreNm = mFileNm + "_" + (int) mObjectId +".JPG";
                                        mLargeNm = "";

                                        if (!mIsPreviewGetting ) {
                                            //ファイルを任意フォルダに設定

                                            if( isMovie ){
                                                mFileNm = DataDefine.getPathSdcard() +
                                                        cameraInfo.getModel() + "/" + mFileNm + strTmpExt;
                                                // 最初の_を削除
                                                mFileNm = mFileNm.replaceFirst("_", "");
                                            }else{
                                                mFileNm = DataDefine.getPathOriginal() + mFileNm + strTmpExt;
                                            }
                                        }else {
                                            //リサイズ画像
                                            mFileNm = DataDefine.getPathPreview() + mFileNm + "_" +
                                                    (int) mObjectId + ".JPG";
                                        }
                                        try {
                                            // incrementFilePath may return another path than the
                                            // one asked for. mFileNm takes the returned path, so
                                            // the size check, the move and the notifications all
                                            // use the file actually written.
                                            mFile = CmnUtil.incrementFilePath(mFileNm);
                                            mFileNm = mFile.getPath();
                                            mOutputStream = new FileOutputStream(mFile);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                            if(DEBUG){
                                                Log.e("ImageLinkThread", "GET_OBJDATA FileNotFoundException!");
                                            }

                                            setSettlementObjectData();
                                            CmnUtil.setPullSingleFlag(true);

                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                    "NoMemory", -1, mObjectId);

                                            //変数の初期化
                                            mRetObjData = null;
                                            mOffset = 0;

                                            mRequestManager.requestEnd();
                                            return 0;
                                        }
                                    }
                                    //ファイル書き込み
                                    try {
                                        mOutputStream.write(mRetObjData.getData(), 0,
                                                (int)mRetObjData.getSendSize());

                                    } catch (IOException e) {
                                        e.printStackTrace();

                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA RecvData IOException!!!");
                                        }

                                        // The exception message text is the only thing that
                                        // separates a full storage from other write errors.
                                        // Originals report through setOriginalImage; previews
                                        // report through requestImageError.
                                        if(e.getMessage() != null && e.getMessage().contains("No space left on device")) {
                                            // SDカードの空き容量不足が原因で、データ保存とが実施できないことを通知
                                            // プレビュー画像か否かで処理を切り替える
                                            if(mIsPreviewGetting) {
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                        "NoMemory", -1, mObjectId);
                                            }
                                            else {
                                                pullEvent.setOriginalImage(
                                                        mRequestManager.getCurrentRequest(), "NoMemory");
                                            }
                                        }
                                        else {
                                            // 不明なエラーを通知
                                            // プレビュー画像か否かで処理を切り替える
                                            if(mIsPreviewGetting) {
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                        "NoSave", -1, mObjectId);
                                            }
                                            else {
                                                pullEvent.setOriginalImage(
                                                        mRequestManager.getCurrentRequest(), "NoDir");
                                            }
                                        }

                                        setSettlementObjectData();

                                        //変数の初期化
                                        mRetObjData = null;
                                        mOffset = 0;

                                        mRequestManager.requestEnd();

                                        // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                        return 0;
                                    }

                                    //オブジェクトデータサイズを過ぎた場合中断
                                    if ((mOffset+mRetObjData.getSendSize())
									> mRetObjData.getTotalSize()) {
                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA RecvData SIZE OVER!!!");
                                        }
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread", "GET_OBJDATA RecvData.length = "
													+mOffset
												   +mRetObjData.getSendSize());
                                        }
                                        if (DEBUG) {
                                            Log.v("ImageLinkThread", "GET_OBJDATA size = "
												+mOffset
												+mRetObjData.getSendSize());
                                        }
                                        CmnUtil.setPullSave(false);
                                        CmnUtil.setPullSingleFlag(true);

                                        if(mIsPreviewGetting) {
                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                    "NoSave", -1, mObjectId);
                                        }
                                        else {
                                            // プレビュー画像以外は、Originalをエラー返却
                                            pullEvent.setOriginalImage(
                                                    mRequestManager.getCurrentRequest(), "NoDir");
                                        }

                                        setSettlementObjectData();

                                        //変数の初期化
                                        mRetObjData = null;
                                        mOffset = 0;

                                        //リクエスト処理終了
                                        mRequestManager.requestEnd();
                                        // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                        return 0;
                                    }
                                    // Example: a total of 1000 received in chunks of 400, 400 and
                                    // 200 moves mOffset to 400, 800 and 1000. Only the last chunk
                                    // reaches the total and finishes the file.
                                    mOffset += mRetObjData.getSendSize();

                                    //画像データ取得完了判定
                                    if (mOffset >= mRetObjData.getTotalSize()) {
                                        if(!mIsPreviewGetting){
                                            //保存先フォルダがない時
                                            if(!CmnUtil.existsDirectory(DataDefine.getPathOriginal())) {
                                                if(DEBUG){
                                                    Log.e("ImageLinkThread", "GET_OBJDATA make directory Error!");
                                                }
                                                CmnUtil.setPullSingleFlag(true);

                                                pullEvent.setOriginalImage(
                                                        mRequestManager.getCurrentRequest(),"NoDir");

                                                setSettlementObjectData();

                                                //変数の初期化
                                                mRetObjData = null;
                                                mOffset = 0;
                                                //リクエスト処理終了
                                                mRequestManager.requestEnd();
                                                // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                return 0;
                                            }
                                        }
                                        else {
                                            //保存先フォルダがない時
                                            if(!CmnUtil.existsDirectory(DataDefine.getPathPreview())) {
                                                if(DEBUG){
                                                    Log.e("ImageLinkThread", "GET_OBJDATA make directory Error!");
                                                }

                                                CmnUtil.setPullSingleFlag(true);

                                                pullEvent.setLargeThumbnail(
                                                        mRequestManager.getCurrentRequest(),"NoDir",
                                                        -1, mObjectId);

                                                setSettlementObjectData();

                                                //変数の初期化
                                                mRetObjData = null;
                                                mOffset = 0;
                                                //リクエスト処理終了
                                                mRequestManager.requestEnd();
                                                // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                return 0;
                                            }
                                        }

                                        // キャンセルフラグ取得
                                        // キャンセルボタン押下タイミングを加味
                                        if(mRequestManager.isCanceling()) {
                                            CmnUtil.setPullSave(false);

                                            //PullEventonterへの通知実行
                                            setSettlementObjectData();

                                            mRetObjData = null;
                                            mOffset = 0;

                                            if(DEBUG){
                                                Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理３");
                                            }
                                            //キャンセルメッセージを送信
                                            Message endmsg = Message.obtain();
                                            endmsg.what = 5;
                                            if(mIsPreviewGetting) {
                                                endmsg.arg1 = mResizeType;
                                            }
                                            else {
                                                endmsg.arg1 = 0;
                                            }
                                            endmsg.arg2 = (int)mObjectId;
                                            mMainHandler.sendMessage(endmsg);
                                            return 0;
                                        }
                                        if (mOutputStream != null) {
                                            if (mFile != null) {

                                                // 画像日時をあてる
                                                long dateTime = mCaptureDate.getTime();
                                                mFile.setLastModified(dateTime);
                                            }

                                            // checkFileSize judges the file at mFileNm, which is
                                            // the path chosen by incrementFilePath.
                                            if( !CmnUtil.checkFileSize(mFileNm) ){
                                                // ファイルサイズ異常

                                                setSettlementObjectData();
                                                ImageLinkStub.requestImageError(
                                                        mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                        "NoMemory", -1, mObjectId);

                                                //変数の初期化
                                                mRetObjData = null;
                                                mOffset = 0;

                                                //リクエスト処理終了
                                                mRequestManager.requestEnd();
                                                return 0;
                                            }

                                            //オリジナルデータ取得

                                            if(!mIsPreviewGetting){
                                                if(DEBUG){
                                                    Log.v("ImageLinkThread", "GET_OBJDATA : 画像保存イベント.fileNm = "
																			+mFileNm);
                                                }

                                                if(cameraInfo.getStatus() == 0) {

                                                    ImageLinkStub.requestImageError(
                                                            mRequestManager.getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "PullCancel", -1, mObjectId );

                                                    // リクエスタの終了処理を行う
                                                    mRequestManager.requestEnd();
                                                    // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                    return 0;
                                                }
                                                //プログレス100%を通知
                                                pullEvent.setProgressStatus(100, false, 0);

                                                // Only stills are moved, and mFileNm takes
                                                // moveFile's result. Movies stay at the sdcard model
                                                // folder path, which is what setOriginalImage
                                                // receives.
                                                if(!isMovie) {
                                                    //ファイル移動
                                                    mFileNm = CmnUtil.moveFile(mFileNm, ImageLinkThread.this.getApplicationContext());
                                                }

                                                pullEvent.setOriginalImage(mRequestManager.getCurrentRequest(), mFileNm);

                                            }
                                            else {//プレビュー画像の場合
                                                //ラージサムネイル画像保存
                                                mLargeNm = ImageLinkUtil.getSingleData(mFileNm, mPreNm,
                                                        mRetObjData.getTotalSize());
                                                mLargeNm = ImageLinkUtil.getPullRotationFile(mLargeNm,
                                                        DataDefine.getPathPreview(), mPreNm, imageObject); //回転したファイル名を得る
                                                if(DEBUG){
                                                    Log.v("ImageLinkThread", "GET_OBJDATA : ラージ画像保存イベント.largeNm = "
																			+mLargeNm);
                                                }

                                                if(cameraInfo.getStatus() == 0) {

                                                    ImageLinkStub.requestImageError(
                                                            mRequestManager.getCurrentRequest(),
                                                            mIsPreviewGetting,
                                                            "PullCancel", -1, mObjectId );

                                                    // リクエスタの終了処理を行う
                                                    mRequestManager.requestEnd();
                                                    // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                                    return 0;
                                                }
                                                pullEvent.setLargeThumbnail(mRequestManager.getCurrentRequest(), mLargeNm,
                                                        -1, mObjectId);
                                            }

                                            // Closing the stream and nulling mFile is what makes
                                            // the next object open a new file in the first-chunk
                                            // branch. If close throws, both fields stay set.
                                            CmnUtil.setPullSingleFlag(true);

                                            try {
                                                mOutputStream.close();
                                                mOutputStream = null;
                                                mFile = null;
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                if(DEBUG){
                                                    Log.e("ImageLinkThread", "GET_OBJDATA OutputStream Fail!");
                                                }
                                            }
                                        }
                                        else {

                                            setSettlementObjectData();

                                            CmnUtil.setPullSingleFlag(true);

                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                                                    "NoSave" , -1, mObjectId);

                                        }
                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA 変数の初期化");
                                        }
                                        mRetObjData = null;
                                        mOffset = 0;
                                    }
                                    //データ取得継続
                                    else {

                                        // バックグランドに遷移した場合は、画像保存処理を終了する。
                                        if(cameraInfo.getStatus() == 0) {

                                            ImageLinkStub.requestImageError(
                                                    mRequestManager.getCurrentRequest(),
                                                    mIsPreviewGetting,
                                                    "PullCancel", -1, mObjectId );

                                            setSettlementObjectData();

                                            // リクエスタの終了処理を行う
                                            mRequestManager.requestEnd();
                                            // この段階ではエラーを終端するが、終端なので戻り値を成功にしている。
                                            return 0;
                                        }

                                        if(!mIsPreviewGetting){
                                            //画像プログレス更新
                                            double progress = ((double) mOffset / mRetObjData.getTotalSize())
																* 100;
                                            pullEvent.setProgressStatus((int)progress, false, 0);
                                        }
                                        //キャンセルフラグ取得
                                        // キャンセルボタン押下タイミングを加味
                                        if(mRequestManager.isCanceling()) {
                                            CmnUtil.setPullSave(false);
                                            //PullEventonterへの通知実行
                                            setSettlementObjectData();

                                            mRetObjData = null;
                                            mOffset = 0;
                                            if(DEBUG){
                                                Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理４");
                                            }
                                            //キャンセルメッセージを送信
                                            Message endmsg = Message.obtain();
                                            endmsg.what = 5;
                                            if(mIsPreviewGetting) {
                                                endmsg.arg1 = mResizeType;
                                            }
                                            else {
                                                endmsg.arg1 = 0;
                                            }
                                            endmsg.arg2 = (int)mObjectId;
                                            mMainHandler.sendMessage(endmsg);
                                            return 0;
                                        }else{
                                            if(DEBUG){
                                                Log.v("ImageLinkThread", "GET_OBJDATA 画像データ取得中:繰り返し処理");
                                            }

                                            // The follow-up message carries mOffset boxed as a
                                            // Long in obj, the form parsed at the top of
                                            // getObjData. isNextMessageSent is true only if the
                                            // handler accepted the message; otherwise requestEnd
                                            // runs below.
                                            Message endmsg = Message.obtain();
                                            endmsg.what = 7;
                                            endmsg.obj = mOffset;
                                            isNextMessageSent = mMainHandler.sendMessage(endmsg);
                                        }
                                    }
                                }
                                else {
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA トランスコード取得中:繰り返し処理");
                                    }

                                    //キャンセルフラグ取得
                                    // キャンセルボタン押下タイミングを加味
                                    if(mRequestManager.isCanceling()) {
                                        CmnUtil.setPullSave(false);

                                        // Unlike the other cancel paths, this one neither calls
                                        // setSettlementObjectData nor resets mOffset.
                                        mRetObjData = null;

                                        if(DEBUG){
                                            Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理６");
                                        }
                                        //キャンセルメッセージを送信
                                        Message endmsg = Message.obtain();
                                        endmsg.what = 40;
                                        mMainHandler.sendMessage(endmsg);
                                        return 0;
                                    }

                                    if(!mIsPreviewGetting){
                                        //プログレス通知
                                        pullEvent.setProgressStatus(0, true,(int)mRetObjData.getProgress());
                                    }

                                    Message endmsg = Message.obtain();
                                    endmsg.what = 7;
                                    endmsg.arg1 = 0;
                                    isNextMessageSent = mMainHandler.sendMessage(endmsg);
                                }
                            }
                            else {
                                //変数の初期化
                                setSettlementObjectData();
                                mRetObjData = null;
                                mOffset = 0;

                                if( mResizeType != 0 && (objtype == 1 || objtype == 5)) {
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA : シングル画像取得エラー = "
                                                                +mObjectId);
                                    }
                                    mResizeType = 0;

                                    Message endmsg = Message.obtain();
                                    endmsg.what = 7;
                                    endmsg.arg1 = 0;
                                    isNextMessageSent = mMainHandler.sendMessage(endmsg);
                                }
                                else
                                {
                                    CmnUtil.setPullSingleFlag(true);
                                    if(DEBUG){
                                        Log.v("ImageLinkThread", "GET_OBJDATA : 画像取得エラー = "
                                                                +mObjectId);
                                    }

                                    ImageLinkStub.requestImageError(
                                            mRequestManager.getCurrentRequest(),
                                            mIsPreviewGetting,
                                            "NoSave", -1, mObjectId );

                                    mRequestManager.requestEnd();
                                }
                            }

                            // Whenever no follow-up message was queued, the request ends here.
                            // This includes the case where sendMessage returned false. Paths that
                            // returned early never reach this line.
                            if (!isNextMessageSent) {
                                if(DEBUG){
                                    Log.v("ImageLinkThread", "GET_OBJDATA : mGetObjDataResponse onRepose : call requestEnd()");
                                }
                                mRequestManager.requestEnd();
                            }
                        }
                    }

                    // The return is -1 only in the NoSave branch after a non-resize failure.
                    // Terminal errors handled elsewhere return 0.
                    return retcode;
                }
            };

            // カメラがバックグランドに遷移しているかどうかをチェック
            if(cameraInfo.getStatus() == 0) {

                setSettlementObjectData();

                ImageLinkStub.requestImageError(
                        mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting,
                        "PullCancel", -1, mObjectId );

                // リクエスタの終了処理を行う
                mRequestManager.requestEnd();

            }
            else {

                // リクエスタに投げる
                int retcode = request(22,objdata ,mGetObjDataResponse);
                if(DEBUG){
                    Log.v("ImageLinkThread", "GET_OBJDATA.request retcode = "+retcode);
                }

                if(retcode != 0) {
                    //変数の初期化

                    setSettlementObjectData();
                    CmnUtil.setPullSingleFlag(true);
                    ImageLinkStub.requestImageError(
                            mRequestManager.getCurrentRequest(),
                            mIsPreviewGetting,
                            "PullCancel", -1, mObjectId );
                }

                //キャンセル判定
                if(mRequestManager.isCanceling()) {
                    CmnUtil.setPullSave(false);
                    //変数の初期化
                    mRetObjData = null;
                    mOffset = 0;

                    if(DEBUG){
                        Log.v("ImageLinkThread", "GET_OBJDATA キャンセル処理５");
                    }
                    //キャンセルメッセージを送信
                    Message endmsg = Message.obtain();
                    if (!mTransCodeFlag) {
                        endmsg.what = 5;
                        if(mIsPreviewGetting) {
                            endmsg.arg1 = mResizeType;
                        }
                        else {
                            endmsg.arg1 = 0;
                        }
                        endmsg.arg2 = (int)mObjectId;
                    }
                    else {
                        endmsg.what = 40;
                    }
                    mMainHandler.sendMessage(endmsg);

                }
                else if (retcode != 0) {
                    //リクエスト処理終了
                    mRequestManager.requestEnd();
                }
            }
        }

    }

}
