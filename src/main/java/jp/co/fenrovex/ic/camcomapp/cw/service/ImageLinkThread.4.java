package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import java.util.ArrayList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Each step below ends in one of two ways: it posts the next step to mMainHandler, or it calls
 * mRequestManager.requestEnd(). A path that does neither leaves the current request open. All
 * fields but the handler are static, so they are shared by every instance and every request.
 */
public class ImageLinkThread extends Service {

    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    private static ImageLinkService mImageLinkService = null;

    private static DataManager     mDataMag = DataManager.getInstance();                //データ管理

    private static int mFromIdx = 0;     //From
    private static int mToIdx = 0;       //To

    private static boolean mPullUsecase = false;     // Pull対応UseCaseが開始されているかを保持するフラグ
    private static int mDisconnectStatus = 0; // 要求されたディスコネクトステータス

    private static RequestManager      mRequestManager = new RequestManager();

    private static PullEventNotifier   pullEvent = PullEventNotifier.getInstance();

    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    /** Handler */
    private Handler mMainHandler;

    /**
     * サムネイルプロパティ処理
     */
    private void getThubnailProperty(Message msg) {
        if (DEBUG) Log.v("ImageLinkThread", "getThubnailProperty(Message)");

        boolean retCode = false;

        // On cancel, only the entries before msg.arg1 are kept and reported. The request then ends
        // without posting another step.
        if (mRequestManager.isCanceling()) {
            setCancelThumbnailInfoData(msg.arg1);
            notifyThumbnailEvent();
            mRequestManager.requestEnd();
        } else {
            // arg1 is the next index and arg2 the list size, so equality means every item has been
            // handled. With an empty list this holds at once.
            if(msg.arg1==msg.arg2) {
                notifyThumbnailEvent();
                // With the loop flag set, the chain restarts at what=4 with the stored mFromIdx
                // and mToIdx. The thm flag stays false until a pass ends without the loop flag.
                if(ImageLinkUtil.isThumLoopFlag()) {
                    CmnUtil.setThmFlag(false);
                    Message nextmsg=Message.obtain();
                    nextmsg.what=4;

                    nextmsg.arg1=mFromIdx;
                    nextmsg.arg2=mToIdx;
                    retCode=mMainHandler.sendMessage(nextmsg);

                } else {
                    CmnUtil.setThmFlag(true);
                }
            } else {
                Message nextmsg=Message.obtain();
                nextmsg.arg1=msg.arg1;
                nextmsg.arg2=msg.arg2;
                nextmsg.what=15;
                retCode = mMainHandler.sendMessage(nextmsg);
            }
            // retCode stays false when every item is done and no loop is pending. So this
            // requestEnd is also the normal finish of the request, not only the case where
            // sendMessage fails.
            if(!retCode){
                mRequestManager.requestEnd();
            }
        }
    }

    /**
     * GET_OBJ_PROPERTY ハンドラ
     * サムネイルデータオブジェクトプロパティ処理
     */
    private void getThubnailDataObjProperty(Message msg) {
        if (DEBUG) Log.v("ImageLinkThread", "getThubnailDataObjProperty(Message)");

        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        // get throws when index is not below idList.size().
        int objId = idList.get(index);
        final int objType;
        final ImageObject imageObj = mDataMag.getImageObjectMultiSearch(objId);

        if (imageObj == null) {
            setPropertyEventError();

            mRequestManager.requestEnd();
        } else {
            objType = imageObj.getDataType();

            // Directory objects get no property request. The chain moves on to index+1 with arg2
            // set to the list size, the same message the response posts for ordinary types.
            if(objType == 32768) {
                //ディレクトリオブジェクトは対象にしない

                Message nextmsg=Message.obtain();
                nextmsg.arg1=index+1;
                nextmsg.arg2=idList.size();
                nextmsg.what=14;
                mMainHandler.sendMessage(nextmsg);
            } else {
                ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType(objId, objType);

                ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype, 0L);

                ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object data) {
                        long approxDataSize = 0;
                        long dataSize = 0;

                        // On a failed result or an unexpected data type, both sizes stay 0 and are
                        // still written to the object. The chain then continues as if the sizes
                        // were known.
                        if (result == 0 &&
                                data instanceof ImageLinkService.ObjectProperty) {
                            ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty)data;

                            approxDataSize = mObjProp.getApproxDataSize();
                            dataSize = mObjProp.getDataSize();
                        }

                        imageObj.setApproxDataSize(approxDataSize);
                        imageObj.setDataSize(dataSize);

                        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : approxDataSize = " + approxDataSize);
                        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : dataSize = " + dataSize);

                        Message nextmsg=Message.obtain();
                        // Types 2 and 128 take an extra step (what=6) for play time. There, arg2
                        // carries the type instead of the list size, and that step posts index+1
                        // itself.
                        if (objType == 2 || objType == 128) {
                            // 動画は再生時間を取得する
                            nextmsg.arg1=index;
                            nextmsg.arg2=objType;
                            nextmsg.what=6;
                        } else {
                            nextmsg.arg1=index+1;
                            nextmsg.arg2=idList.size();
                            nextmsg.what=14;
                        }
                        mMainHandler.sendMessage(nextmsg);

                        return 0;
                    }
                };

                int retcode = mImageLinkService.request(21, objprop, mGetObjectPropertyResponse);
                if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
                // A non-zero return means this listener will not be called, so the error event and
                // requestEnd must happen here.
                if (retcode != 0) {
                    setPropertyEventError();

                    mRequestManager.requestEnd();
                }
            }
        }
    }

    /**
     * 動画拡張プロパティ取得処理
     */
    private void getMovieExtProperty(Message msg) {
        if (DEBUG) Log.v("ImageLinkThread", "getMovieExtProperty(Message)");

        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        final int index = msg.arg1;
        int objId = idList.get(index);
        // arg2 holds the object type here, as posted by the property response, not the list size.
        int objType = msg.arg2;

        ImageLinkService.ObjectIDType param = new ImageLinkService.ObjectIDType(objId, objType);

        ImageLinkService.ResponseListener mGetMovieExtPropertyResponse = new ImageLinkService.ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG) Log.v("ImageLinkThread", "getMovieExtProperty()\u3000onResponse");

                ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
                int playTime = 0;

                if (result == 0 &&
                        data instanceof ImageLinkService.RetMovieExtProperty) {
                    ImageLinkService.RetMovieExtProperty retMovieProp = (ImageLinkService.RetMovieExtProperty)data;
                    // The play time is cast to int, dropping any fraction, then stored as a
                    // double. On failure 0 is stored at index, replacing whatever was there.
                    playTime = (int)retMovieProp.getPlayTime();

                    if (DEBUG) Log.v("ImageLinkThread", "getMovieExtProperty()\u3000playTime: " + playTime);
                }

                captureTimeList.set(index, (double)playTime);
                ImageLinkUtil.setCaptureTimeList(captureTimeList);

                Message nextmsg=Message.obtain();
                nextmsg.arg1=index+1;
                nextmsg.arg2=idList.size();
                nextmsg.what=14;
                mMainHandler.sendMessage(nextmsg);

                return 0;
            }
        };

        int retcode = mImageLinkService.request(34, param, mGetMovieExtPropertyResponse);
        if (DEBUG) Log.v("ImageLinkThread", "GET_MOVIE_EXT_PROPERTY.request retcode = " + retcode);
        if (retcode != 0) {
            setPropertyEventError();

            mRequestManager.requestEnd();
        }
    }

    /**
     * キャンセル時の半端なサムネイル情報を整える
     */
    private void setCancelThumbnailInfoData(int index){
        if (DEBUG) Log.v("ImageLinkThread", "setCancelThumbnailInfoData(index:" + index + ")");

        ArrayList<String> pictureDateList = ImageLinkUtil.getPictureDateList();     //日付
        ArrayList<String> thumpathList = ImageLinkUtil.getThumpathList();           //サムネイルパスリスト
        ArrayList<String> previewPathList = ImageLinkUtil.getPreviewPathList();     //プレビューパスリスト
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();                      //IDリスト
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();    //回転リスト
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();        //ジオタグリスト
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();    //Resourceリスト
        ArrayList<Integer> originalWidthList = ImageLinkUtil.getOriginalWidthList();
        ArrayList<Integer> originalHeightList = ImageLinkUtil.getOriginalHeightList();
        ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
        ArrayList<Boolean> digestMovieList = ImageLinkUtil.getDigestMovieList();
        ArrayList<String> captureTime4dispList = ImageLinkUtil.getcaptureDate4dispList();
        ArrayList<String> tvShutterSpeedList = ImageLinkUtil.getTvShutterSpeedList();
        ArrayList<String> avApertureValueList = ImageLinkUtil.getAvApertureValueList();
        ArrayList<String> isoList = ImageLinkUtil.getIsoList();
        ArrayList<String> exposureList = ImageLinkUtil.getExposureList();


        int fromIndex = ImageLinkUtil.getFromIndex();                               //Fromインデックス
        ImageLinkUtil.ThumbnailGetEvent thumbnailEvent = ImageLinkUtil.isThumbnailEvent();   //イベントタイプ

        //設定用変数
        ArrayList<String> setPictureDateList = new ArrayList<>();
        ArrayList<String> setThumpathList = new ArrayList<>();
        ArrayList<String> setPreviewPathList = new ArrayList<>();
        ArrayList<Integer> setIdList = new ArrayList<>();
        ArrayList<Integer> setObjRotationList = new ArrayList<>();
        ArrayList<Boolean> setObjGeotagList = new ArrayList<>();
        ArrayList<Boolean> setObjResourceList = new ArrayList<>();
        ArrayList<Integer> setOriginalWidthList = new ArrayList<>();
        ArrayList<Integer> setOriginalHeightList = new ArrayList<>();
        ArrayList<Double> setCaptureTimeList = new ArrayList<>();
        ArrayList<Boolean> setDigestMovieList = new ArrayList<>();
        ArrayList<String> setCaptureDate4dispList = new ArrayList<>();
        ArrayList<String> setTvShutterSpeedList = new ArrayList<>();
        ArrayList<String> setAvApertureValueList = new ArrayList<>();
        ArrayList<String> setIsoList = new ArrayList<>();
        ArrayList<String> setExposureList = new ArrayList<>();

        try {
            // Keeps entries 0 to index-1 of every list; for index 0 all stored lists are empty. If
            // a list is shorter than index, get throws and the loop stops there. The entries
            // copied so far are still stored below.
            for(int i=0; i<index; i++) {
                setPictureDateList.add(pictureDateList.get(i));
                setThumpathList.add(thumpathList.get(i));
                setPreviewPathList.add(previewPathList.get(i));
                setIdList.add(idList.get(i));
                setObjRotationList.add(objRotationList.get(i));
                setObjGeotagList.add(objGeotagList.get(i));
                setObjResourceList.add(objResourceList.get(i));
                setOriginalWidthList.add(originalWidthList.get(i));
                setOriginalHeightList.add(originalHeightList.get(i));
                setCaptureTimeList.add(captureTimeList.get(i));
                setDigestMovieList.add(digestMovieList.get(i));
                setCaptureDate4dispList.add(captureTime4dispList.get(i));
                setTvShutterSpeedList.add(tvShutterSpeedList.get(i));
                setAvApertureValueList.add(avApertureValueList.get(i));
                setIsoList.add(isoList.get(i));
                setExposureList.add(exposureList.get(i));
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (DEBUG) Log.e("ImageLinkThread", "setCancelThumbnailInfoData Exception message=" +
                    e.getMessage());
        }

        // The thm flag is set before the truncated lists are stored, as on the other finishing
        // paths.
        CmnUtil.setThmFlag(true);
        ImageLinkUtil.setThumnailInfoList(setPictureDateList, setThumpathList,
                setPreviewPathList, setIdList, setObjRotationList, setObjGeotagList,
                setObjResourceList, setOriginalWidthList, setOriginalHeightList,
                setCaptureTimeList, setDigestMovieList, setCaptureDate4dispList,
                setTvShutterSpeedList, setAvApertureValueList, setIsoList, setExposureList,
                fromIndex, thumbnailEvent);
    }


    /**
     * データの保存とサムネイルイベントの通知
     */
    private void notifyThumbnailEvent(){
        if(DEBUG) Log.v("ImageLinkThread", "notifyThumbnailEvent()");

        ArrayList<String> pictureDateList = ImageLinkUtil.getPictureDateList();
        ArrayList<String> thumpathList =  ImageLinkUtil.getThumpathList();
        ArrayList<String> previewPathList = ImageLinkUtil.getPreviewPathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        ArrayList<Integer> originalWidthList = ImageLinkUtil.getOriginalWidthList();
        ArrayList<Integer> originalHeightList = ImageLinkUtil.getOriginalHeightList();
        ArrayList<Double> captureTimeList = ImageLinkUtil.getCaptureTimeList();
        ArrayList<Boolean> digestMovieList = ImageLinkUtil.getDigestMovieList();
        ArrayList<String> captureDate4disp = ImageLinkUtil.getcaptureDate4dispList();
        ArrayList<String> tvShutterSpeedList = ImageLinkUtil.getTvShutterSpeedList();
        ArrayList<String> avApertureValueList = ImageLinkUtil.getAvApertureValueList();
        ArrayList<String> isoList = ImageLinkUtil.getIsoList();
        ArrayList<String> exposureList = ImageLinkUtil.getExposureList();

        int fromIndex = ImageLinkUtil.getFromIndex();
        //データの設定
        if(ImageLinkUtil.isThumbnailEvent() == ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST) {
            mDataMag.addThumbnailList(pictureDateList, thumpathList, previewPathList, idList,
                    objRotationList, objGeotagList, objResourceList, originalWidthList,
                    originalHeightList,captureTimeList, digestMovieList, captureDate4disp,
                    tvShutterSpeedList, avApertureValueList, isoList, exposureList);
            //イベントの設定
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList, fromIndex, idList,
                    objRotationList, objGeotagList, objResourceList);
        } else {
            mDataMag.addThumbnailData(pictureDateList, thumpathList, previewPathList, idList,
                    objRotationList, objGeotagList, objResourceList, originalWidthList,
                    originalHeightList,captureTimeList, digestMovieList, captureDate4disp,
                    tvShutterSpeedList, avApertureValueList, isoList, exposureList);
            //イベントの設定
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList, fromIndex, idList,
                    objRotationList, objGeotagList, objResourceList);
        }
    }

    /**
     * エラー時のイベント設定
     */
    private void setPropertyEventError() {
        if (DEBUG) Log.v("ImageLinkThread", "setPropertyEventError()");

        CmnUtil.setThmFlag(true);
        ArrayList<String> thumpathList =  ImageLinkUtil.getThumpathList();
        ArrayList<Integer> idList = ImageLinkUtil.getIdList();
        ArrayList<Integer> objRotationList = ImageLinkUtil.getObjRotationList();
        ArrayList<Boolean> objGeotagList = ImageLinkUtil.getObjGeotagList();
        ArrayList<Boolean> objResourceList = ImageLinkUtil.getObjResourceList();
        //イベントの設定 異常終了
        if(ImageLinkUtil.isThumbnailEvent() == ImageLinkUtil.ThumbnailGetEvent.THUMBNAIL_LIST) {
            // -99 takes the place of the from index that notifyThumbnailEvent passes, marking the
            // abnormal end.
            pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(), thumpathList,
                    -99, idList, objRotationList, objGeotagList, objResourceList);
        } else {
            pullEvent.setThumbnailData(mRequestManager.getCurrentRequest(), thumpathList,
                    -99, idList, objRotationList, objGeotagList, objResourceList);
        }
    }

    /**
     * ディスコネクトユースケース設定処理
     */
    private void setDisconnectUsecase(Message msg){
        if (DEBUG) Log.v("ImageLinkThread", "setDisconnectUsecase(Message)");

        Message nextMsg;

        // Kept in a static field because the usecase response below runs later and must forward
        // the same value.
        mDisconnectStatus = msg.arg1;
        // Only status 1 leads to a request. In any other state the request ends at once, and
        // nothing is posted.
        if (cameraInfo.getStatus() != 1) {
            if (DEBUG) Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE dis connect");
            mRequestManager.requestEnd();
        } else {
            // Once the usecase has been started, request 26 is skipped and the status step
            // (what=50) is posted directly.
            if (mPullUsecase) {
                // すでにPull対応UseCaseを開始している場合
                nextMsg = Message.obtain();
                nextMsg.what = 50;
                nextMsg.arg1 = msg.arg1;
                mMainHandler.sendMessage(nextMsg);

                if (DEBUG) Log.v("ImageLinkThread", "SET_DISCONNECT_USECASE msg = SET_DISCONNECT_STATUS");
            } else {
                ImageLinkService.UsecaseInformation usecase
                        = new ImageLinkService.UsecaseInformation("Disconnect",
                        1L, 0L,
                        1L);

                ImageLinkService.ResponseListener mSetUsecaseStatusResponse = new ImageLinkService.ResponseListener() {
                    @Override
                    public int onResponse(int result, Object data) {
                        Message nextMsg;

                        if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.onResponse() result = " + result);

                        // OKでもNGでも後続のSetDisconnectStatus処理を実行する
                        // Pull対応UseCaseは開始されたものとする
                        mPullUsecase = true;

                        // The connection is checked again because it can drop while request 26 is
                        // pending. mPullUsecase is still set to true in that case.
                        if (cameraInfo.getStatus() == 1) {
                            nextMsg = Message.obtain();
                            nextMsg.what = 50;
                            nextMsg.arg1 = mDisconnectStatus;
                            mMainHandler.sendMessage(nextMsg);
                        } else {
                            if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS dis connect");
                            mRequestManager.requestEnd();
                        }


                        return 0;
                    }
                };

                // A non-zero return means the listener will not run. mPullUsecase stays false, so
                // the next call tries request 26 again.
                int retcode = request(26, usecase, mSetUsecaseStatusResponse);
                if (retcode != 0) {
                    if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);
                    mRequestManager.requestEnd();
                }
            }
        }
    }

    /**
     * ディスコネクトステータス設定処理
     */
    private void setDisconnectStatus(Message msg){
        String pwrCtrlStr;
        if (DEBUG) Log.v("ImageLinkThread", "setDisconnectStatus(Message)");

        // Any non-zero arg1 is sent as "1"; only 0 is sent as "0".
        if (msg.arg1 == 0) {
            pwrCtrlStr = String.valueOf(0);
        } else {
            pwrCtrlStr = String.valueOf(1);
        }
        
        // Disconnect & Pull対応Usecaseが開始された時
        if (cameraInfo.getStatus() != 1) {
            if (DEBUG) Log.v("ImageLinkThread", "SET_DISCONNECT_STATUS dis connect");
            // Leaving without a request also clears mPullUsecase, so the next disconnect starts
            // the usecase again.
            mPullUsecase = false;
            mRequestManager.requestEnd();
        } else {
            ImageLinkService.ResponseListener response = new ImageLinkService.ResponseListener() {
                @Override
                public int onResponse(int result, Object data) {

                    // The response is reported only while still connected. mPullUsecase is cleared
                    // and the request ended either way.
                    if (cameraInfo.getStatus() == 1) {
                        if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS setDisconnectRsp");
                        pullEvent.setDisconnectRsp(mRequestManager.getCurrentRequest(), result);
                    }

                    mPullUsecase = false;
                    mRequestManager.requestEnd();

                    return 0;
                }
            };

            int retcode = request(36, pwrCtrlStr, response);
            if (retcode != 0) {
                if (DEBUG) Log.v("ImageLinkThread", "IML_REQ_SET_DISCONNECT_STATUS.retcode = " + retcode);
                // リクエストに失敗した場合、無条件でPull対応UseCaseが停止されたものとする
                mPullUsecase = false;
                mRequestManager.requestEnd();
            }
        }
    }
}
