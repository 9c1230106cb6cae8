package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataDefine;
import jp.co.fenrovex.ic.camcomapp.cw.data.DataManager;
import jp.co.fenrovex.ic.camcomapp.cw.data.ImageObject;
import jp.co.fenrovex.ic.camcomapp.cw.function.GpsFunctionResultReceiver;
import jp.co.fenrovex.ic.camcomapp.cw.gpsloger.GpsLogFileAnalizer;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

public class ImageLinkThread extends Service{

    private static boolean isSelfRequest;
    private static File mFile;
    private static int mFromIdx;
    private static ImageLinkService mImageLinkService;
    private static boolean mIsPreviewGetting;
    private static boolean mLoopFlg;
    private static long mObjectId = 0;                  // 取りたいイメージID
    private static long mOffset;
    private static OutputStream mOutputStream;
    private static int mResizeType;
    private static int mToIdx;
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static DataManager mDataMag = DataManager.getInstance();
    private static boolean mTransCodeFlag = false;
    private static RequestManager mRequestManager = new RequestManager();
    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
   private static CameraInfo cameraInfo = CameraInfo.getInstance();

    private GpsLogFileAnalizer.GpsInfomationData mGpsInfoDataList;

    private long mRecvDataSize = 0;                     // 受信済データサイズ
    
    private ImageLinkService.RetObjectData mRetObjData;                  // 受信済データ

    private int mTotalFailedCount;
    private int mTotalTargetFiles;
    private int mTotalTargetObects;
    
    private Handler mConnectHandler = new Handler();
    private Handler mMainHandler;
    private Runnable task;

    Messenger mServiceMessenger;



   private void dataRequestMessageProc(Message msg) {
        int msgWhat = msg.what;
        // arg1 and arg2 arrive 1-based and inclusive. Both are shifted to 0-based here, so arg1=1
        // and arg2=5 give maxNum=5.
        int fromIndex = msg.arg1 - 1;       // Start位置
        int toIndex = msg.arg2 - 1;         // End位置
        int maxNum = (toIndex - fromIndex) + 1;         // 要求する個数(制限:20)

        if (DEBUG) Log.d("ImageLinkThread", "dataRequestMessageProc() msgWhat=" + msgWhat);

        if((msgWhat == 8)
                || (msgWhat == 4)) {
        	mLoopFlg = false;
        	
            // Only requests 4 and 8 are split into batches of at most 20. The test is on the span,
            // so 21 or more items split and exactly 20 do not. For arg1=1 and arg2=45:
            // fromIndex=0, toIndex=44, 45 items. This batch sends 20, and the next starts at
            // mFromIdx=20.
            if((toIndex - fromIndex) >= 20) {
                // 要求個数が20を超える場合、20ずつに分けて要求
                if (DEBUG) Log.d("ImageLinkThread", "dataRequestMessageProc() mLoop");
                maxNum = 20;
                // mFromIdx is 0-based but mToIdx keeps the raw 1-based arg2, so the two bounds use
                // different bases.
                mFromIdx = fromIndex + maxNum;
                mToIdx = msg.arg2;
                mLoopFlg = true;
            }
        }


        // message send
        String ResourceName = "ObjParsingExifHeaderList";
        int resourceKind = 1;

        // Slot 0 holds the "ListNum" count and slots 1..maxNum hold
        // "ObjIDList-1".."ObjIDList-maxNum", hence the length maxNum+1. The argument count passed
        // below must match it.
        ImageLinkService.ExtensionalActionNameValue[] actionReferenceNameValue
                                            = new ImageLinkService.ExtensionalActionNameValue[maxNum + 1];

        ImageLinkService.ExtensionalActionNameValue actionFromNum
                = new ImageLinkService.ExtensionalActionNameValue("ListNum", Integer.toString(maxNum), 0L, 0L);

        actionReferenceNameValue[0] = actionFromNum;

        String keyName = "ObjIDList-";      // イメージID送信


        // Request 9 always takes the position-based path, even while a single image is shown.
        if(mDataMag.getViewingSingleImageFlag() && msgWhat != 9 ) {
            // シングルコンテンツ表示 (コンテンツIDは取得済なので、イメージIDを取得し、サムネイルを取得する)
            // PULL要求状態の取得
            // グループ化イメージかどうかは、最初にLATESTに設定されたグループ化イメージの情報でチェック
        	
            boolean grpFlag = true;
            ImageObject grpTgtImgObj = mDataMag.getImageObjectPosition(mDataMag.getPullMultiIndex());
            
            if(grpTgtImgObj == null) {
                grpFlag = false;
            }
            else {
                // イメージ数がひとつしかなければグループ解除と同じ扱いとする
                if(grpTgtImgObj.getGroupedNum() < 2) {
                    grpFlag = false;
                }
            }
            
            // グループ化でないなら終了する
            if(!grpFlag) {
                CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                if(DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc index error");
                
                ArrayList<Integer> loopidList = new ArrayList<Integer>();
                ArrayList<String> thmPathList = new ArrayList<String>();
                ArrayList<Integer> objRotationList = new ArrayList<Integer>();
                
                ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
                ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
                
                pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(),
                                            thmPathList, -99, loopidList,
                                            objRotationList, objGeotagList, objResourceList);

                mRequestManager.requestEnd();
                return;
            }
            
            // 1枚のみ表示しているシングルコンテンツ画面を反映
            ArrayList<ImageObject> groupedImageList = mDataMag.getGroupedMultiList();
            
            // 最後に表示したソート状態での画像リストに変更
            for (int i =1; i <= maxNum; i++) {
                ImageObject imgObj = null;

                 // Entries come from the grouped list by 1-based i, not from fromIndex. If the
                 // list has fewer than maxNum entries, the request is ended with no thumbnail
                 // notification.
                 if(groupedImageList.size() > i-1) {
                    imgObj = groupedImageList.get(i-1);
                 }

                 if(imgObj == null) {
                    if (DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc ImageObject is Null");
                    CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                    mRequestManager.requestEnd();
                    return;
                 }
                
                 int objId = imgObj.getId();
                 if (DEBUG) Log.v("ImageLinkThread", "dataRequestMessageProc objId = " + objId);
                 
                 // An id of 0 is treated as invalid and reported with the same empty-list -99
                 // notice as a missing group.
                 if(objId == 0) {
                     CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                     if(DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc objId error!!!!!!!!!");
                     
                     ArrayList<Integer> loopidList = new ArrayList<Integer>();
                     ArrayList<String> thmPathList = new ArrayList<String>();
                     ArrayList<Integer> objRotationList = new ArrayList<Integer>();
                     ArrayList<Boolean> objGeotagList = new ArrayList<Boolean>();
                     ArrayList<Boolean> objResourceList = new ArrayList<Boolean>();
                     
                     pullEvent.setThumbnailList(mRequestManager.getCurrentRequest(),
                                                thmPathList, -99, loopidList,
                                                objRotationList, objGeotagList, objResourceList);

                     mRequestManager.requestEnd();
                     return;
                 }

                 String objIdStr = Integer.toString(objId);

                 ImageLinkService.ExtensionalActionNameValue actionObjList
                         = new ImageLinkService.ExtensionalActionNameValue(
                        (keyName + i), objIdStr , 0L, 0L);

                 actionReferenceNameValue[i] = actionObjList;
            }
         }
         else {
            // シングルコンテンツではない
            for (int i =1; i <= maxNum; i++) {
                // Positions run fromIndex..fromIndex+maxNum-1. The first null entry ends the
                // request with no thumbnail notification.
                ImageObject imgObj = mDataMag.getImageObjectPosition(fromIndex + i - 1);

                if(imgObj == null) {
                    if (DEBUG) Log.e("ImageLinkThread", "dataRequestMessageProc ImageObject is Null(false)");
                    CmnUtil.setThmFlag(true);     // サムネイル取得完了タイミング
                    mRequestManager.requestEnd();
                    return;
                 }

                int objId = imgObj.getId();
                String objIdStr = Integer.toString(objId);

                 ImageLinkService.ExtensionalActionNameValue actionObjList
                        = new ImageLinkService.ExtensionalActionNameValue(
                            (keyName + i), objIdStr, 0L, 0L);

                actionReferenceNameValue[i] = actionObjList;
            }
        }
        
        // リクエスト開始
        ImageLinkService.ExtensionalActionReferenceArgument actionReference
                = new ImageLinkService.ExtensionalActionReferenceArgument(maxNum + 1, actionReferenceNameValue);
        ImageLinkService.ExtensionalActionIn extensionalActionIn
                = new ImageLinkService.ExtensionalActionIn(ResourceName, resourceKind, actionReference, null);

        ImageLinkService.ResponseListener mExtensionalActionResponse
                = new ImageLinkService.ResponseListener() {

            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG) Log.v("ImageLinkThread", "response result=" + result);
                int resultMsg = 0;
                boolean resultLoop = false;
                
                Resources r = getResources();
                
                // msgWhat and fromIndex are those of the request that set up this listener. For
                // request 9 resultLoop stays false, and other values call no stub at all.
                if((msgWhat == 8)
                        || (msgWhat == 4)) {
                    resultLoop = ImageLinkStub.requestThumbnailList(
                            mRequestManager.getCurrentRequest(), data, mLoopFlg, fromIndex, r);
                }
                else if(msgWhat == 9)
                {
                    ImageLinkStub.requestThumbnail(mRequestManager.getCurrentRequest(),
                                                data, fromIndex, r);
                }

                ImageLinkUtil.setThumLoopFlag(resultLoop);

                // Message 14 is sent on every response, with the whole current id list as range
                // 0..size.
                Message nextmsg = Message.obtain();
                nextmsg.what = 14;
                nextmsg.arg1 = 0;   // start index
                nextmsg.arg2 = ImageLinkUtil.getIdList().size(); // 現在のリスト総数

                mMainHandler.sendMessage(nextmsg);

                return resultMsg;
            }
        };

        // A non-zero code means the request was not accepted and no response will close it, so it
        // is ended here. On 0 the listener owns the rest.
        int resultMsg = request(255, extensionalActionIn, mExtensionalActionResponse);

        if (resultMsg != 0) {
            mRequestManager.requestEnd();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // mServiceMessenger has to be set before any client binds, or this throws.
        return mServiceMessenger.getBinder();
    }



    @Override
    public void onDestroy() {
        if (DEBUG) Log.v("ImageLinkThread", "onDestroy()");

        // Drops any pending task first so it cannot run against the torn-down service.
        mConnectHandler.removeCallbacks(task); 


        // Camera status is reset to 0 only when it is not 1 and the model is not EOS.
        if((CameraInfo.getInstance().getStatus() != 1) 
                && (!CmnUtil.isEOS())){
            // カメラステータスの初期化
            cameraInfo.setStatus(0);
        }
        // ImageLinkステータスの初期化
        ImageLinkUtil.setImageLinkStatus(false);

        // The end-type destroy is used only while the app is running and the stop did not come
        // from this service itself. Every other case uses the plain destroy.
        if(CmnUtil.getAppStatus() && !isSelfRequest) {
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroyEnd");
            mImageLinkService.destroy(ImageLinkUtil.mDestroyEnd);
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroyEnd end");
        } else {
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroy");
            mImageLinkService.destroy(ImageLinkUtil.mDestroy);
            if (DEBUG) Log.i("ImageLinkThread","onDestroy ImageLinkUtil.mDestroy end");
        }

    }
    

    private boolean gpsCheckListSize (ArrayList<File> logFileList) {
        boolean result = false;
        if (DEBUG) Log.v("ImageLinkThread","checkListSize");
        // An empty list means every log is done. With no target objects, 0-1 = -1 is sent as the
        // "none found" value. Otherwise the failure count is sent. Returns false.
        if(logFileList.size() == 0) {
            if (mTotalTargetObects == 0) {
                gpsSendResultMessage("GpsInfoComplete", mTotalTargetObects-1);  // GPS画像検出失敗 -1
            }
            else {
                gpsSendResultMessage("GpsInfoComplete", mTotalFailedCount);
            }
            return result;
        }
        
        // 残data削除
        logFileList.remove(0);
        mGpsInfoDataList = null;

        // 進捗をカウントアップ
        int count = CmnUtil.getGpsfileIndex();
        count++;
        // Progress counts finished files. With 3 of 4 done, 75 is sent.
        gpsSendResultMessage("GpsInfoProgress", getPercentage(count, mTotalTargetFiles));            // 進捗

        CmnUtil.setGpsfileIndex(count);

        // 次のlogを処理
        result = mMainHandler.sendEmptyMessage(23);   // GPSマッチング

        return result;
    }

    private int getPercentage(int now, int total) {
        if (DEBUG) Log.v("ImageLinkThread","getPercentage current: " + now);
        if (DEBUG) Log.v("ImageLinkThread","getPercentage total: " + total);
        // The fraction is truncated, so 1 of 3 gives 33. Under Java casting rules, total 0 gives
        // Integer.MAX_VALUE for now>0 and 0 for now=0.
        double num = (double)now / (double)total * (double)100;
        if (DEBUG) Log.v("ImageLinkThread","getPercentage result: " + num);
        return (int)num;
    }
    private boolean gpsErrorProcess(Object data, String string, int msgwhat, int count) {
        boolean result = false;
        if (DEBUG) Log.v("ImageLinkThread","gpsErrorProcess : " + string);

        if (data instanceof ImageLinkService.ActionFailReason) {
            ImageLinkService.ActionFailReason aFR = (ImageLinkService.ActionFailReason) data;
            if (DEBUG) Log.e("ImageLinkThread", string + " ActionStatus: " + aFR.getActionStatus());
            if (DEBUG) Log.e("ImageLinkThread", string + " Reason: " + aFR.getReason());

        } else {
            if (DEBUG) Log.e("ImageLinkThread", string + " Illegal Response");
        }

        // エラー通知とPULL停止
        if(msgwhat == 22 || msgwhat == 24) {
            gpsSendResultMessageWithPullStop("GpsInfoError", count);

            result = true;
        }

        if(msgwhat == 33) {
            gpsClearResultMessage("GpsInfoComplete", count, -1);   // GPS画像検出失敗
        }
        
        return result;
    }
    



    
    private void gpsSendResultMessage(String message, Integer value) {
        // Explicit intent to the receiver class. A failed send is printed and ignored, so callers
        // never see it.
        Intent recvIntent = new Intent(this, GpsFunctionResultReceiver.class);
        recvIntent.putExtra("ImageLinkGpsMessage" , message);
        recvIntent.putExtra("ImageLinkGpsValue" , value);
        try {
            getApplicationContext().sendBroadcast(recvIntent);  // ブロードキャストの送信
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void gpsSendResultMessageWithPullStop(String message, Integer value) {
        // The error broadcast goes out before the stop message is queued. arg1=2 selects how the
        // pull-end message 1 is handled.
        gpsSendResultMessage(message, value);

        if (DEBUG) Log.v("ImageLinkThread","gpsSendResultMessageWithPullStop");
        Message endmsg = Message.obtain();
        endmsg.what = 1;
        endmsg.arg1 = 2;   // EVENT_PULL_ENDの要因により処理が異なる
        mMainHandler.sendMessage(endmsg);

    }
    private void gpsClearResultMessage(String message, Integer success, Integer failed) {
        Intent recvIntent = new Intent(this, GpsFunctionResultReceiver.class);
        recvIntent.putExtra("ImageLinkGpsMessage" , message);
        recvIntent.putExtra("ImageLinkGpsValue" , success);
        // The failure count is sent under the key spelled "ImageLinkGpsFaile". The receiver must
        // read that exact key.
        recvIntent.putExtra("ImageLinkGpsFaile" , failed);
        try {
            getApplicationContext().sendBroadcast(recvIntent);  // ブロードキャストの送信
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setSettlementObjectData() {
        if (DEBUG) Log.v("ImageLinkThread","setSettlementObjectData()");

        // mOutputStream is expected to be open whenever mFile is set. If close throws, both fields
        // keep their values.
        if (mFile != null) {
            
            try {
                mOutputStream.close();              // 出力ストリームを閉じる
                CmnUtil.deleteFile(mFile);          // 不要ファイルを削除
                
                mOutputStream = null;
                mFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                if (DEBUG) Log.e("ImageLinkThread","setSettlementObjectData OutputStream Fail!");
            }
        } else {
            mFile = null;
            mOutputStream = null;
        }
    }
    
    private void getObjProperty(Message msg) {
       
        if (DEBUG) Log.v("ImageLinkThread", "getObjProperty(Message)");

        // 変数の初期化
        mRecvDataSize = 0;
        // Per-fetch state is cleared before anything can fail, so an early error path never sees
        // the previous object's size or transcode flag.
        mTransCodeFlag = false;

        // arg1 is the resize flag and arg2 the object id. A flag of 0 is a full save that uses the
        // configured resize. Any other value is a preview fetched at that size.
        final int resizeFlg = msg.arg1;
        mResizeType = resizeFlg;
        mObjectId = msg.arg2;

        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg1 = " + msg.arg1);
        if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY arg2 = " + msg.arg2);

        // MultiDownloadList用に現在の状況からObjectを検索
        ImageObject imageObj = mDataMag.getImageObjectMultiSearch(msg.arg2);

        if(imageObj == null) {
            // 画像がみつからない
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                    mIsPreviewGetting, "PullCancel", -1, mObjectId);

            mRequestManager.requestEnd();
        }
        else {
            int dataType = imageObj.getDataType();

            if(resizeFlg == 0) {
                mIsPreviewGetting = false;
                
                mResizeType = CmnUtil.getPullResize();
                
                // ★データ種別が1,5以外の場合は、リサイズせずに保存
                if(dataType != 1 && dataType != 5) {
                    if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : NONRESIZE save for MOV");
                    mResizeType = 0;
                }
                // 画像保存用のサブフォルダ生成
            String path = DataDefine.getPathSdcard() + cameraInfo.getModel();
            boolean result = CmnUtil.makeModelNameDirectory(path);

            // A failed folder creation reports the camera as gone and returns without calling
            // requestEnd here.
            if(!result) {
                // 画像保存先のフォルダ生成に失敗
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);

                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                return;
            }
            } else {
                mIsPreviewGetting = true;
                mResizeType = resizeFlg;
            }

            // mObjectId came from an int argument, so the cast loses nothing.
            ImageLinkService.ObjectIDType idtype = new ImageLinkService.ObjectIDType((int)mObjectId, dataType);
            ImageLinkService.RequestObjectProperty objprop = new ImageLinkService.RequestObjectProperty(idtype, 0L);
            ImageLinkService.ResponseListener mGetObjectPropertyResponse = new ImageLinkService.ResponseListener() {
                
                @Override
                public int onResponse(int result, Object data) {
                    long size = 0;
                    long approxSize = 0;
                    // カメラが見つからなければエラー時の処理と同じとする 

                    if(cameraInfo.getStatus() == 0) {
                        // 画像がみつからない
                        ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                                mIsPreviewGetting, "PullCancel", -1, mObjectId);

                        mRequestManager.requestEnd();
                    }
                    else {
                        if (result == 0) {
                            // A success whose data is not an ObjectProperty leaves size and
                            // approxSize at 0.
                            if (data instanceof ImageLinkService.ObjectProperty) {
                                ImageLinkService.ObjectProperty mObjProp = (ImageLinkService.ObjectProperty) data;
                                size = mObjProp.getDataSize();
                                approxSize = mObjProp.getApproxDataSize(); 
                            }
                        } else {
                            boolean isNotObject = false;
                            ImageLinkService.ActionFailReason actionFailReason = (ImageLinkService.ActionFailReason) data;
                            if (actionFailReason != null) {   
                                // Status 807 is not treated as fatal. The fetch goes on with size
                                // 0 instead of reporting the camera as gone.
                                if (actionFailReason.getActionStatus() == 807L) {
                                    isNotObject = true; 
                                }
                            }
                            // Any other failure reports the camera as gone and returns without
                            // calling requestEnd here.
                            if (isNotObject == false) {
                                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                                        mIsPreviewGetting, "PullCancel", -1, mObjectId);
                                
                                ImageLinkUtil.setDeviceDisappeared(cameraInfo.getName());
                                return 0;
                            }
                        }
                        
                        // A cancel raised while the property was pending is honoured here, before
                        // any data is requested.
                        if(mRequestManager.isCanceling()) {
                            // PULLキャンセル時は画面操作不可状態の解除もする
                            
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY キャンセル処理");
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.mResizeFlg = " + mIsPreviewGetting);

                            CmnUtil.setPullSingleFlag(true);  // 画像取得完了タイミング
                            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                                    mIsPreviewGetting, "PullCancel", -1, mObjectId);

                            mRequestManager.requestEnd();
                        }
                        else { 
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY ApproxDataSize = " + approxSize);

                            boolean customModeFlag = cameraInfo.hasModeB();
                            boolean duke13S2ModeFlag = cameraInfo.hasModeC();
                            boolean over15S1 = CmnUtil.isCameraUpper15S1(cameraInfo);

                            // プレビュー取得の場合はプログレス表示はしない
                            if(!mIsPreviewGetting) {
                                // On models with mode B, mode C or 15S1 and later, the progress
                                // bar is reset only when no approximate size came back. Other
                                // models always reset it.
                                if(customModeFlag || duke13S2ModeFlag || over15S1) {
                                    //ApproxDataSizeが無い場合のみ、プログレスインジケータの匍匐(はらばい）動作は使用しない
                                    if (approxSize == 0) {
                                        pullEvent.setProgressStatus(0, false, 0);
                                    }
                                } else {
                                    pullEvent.setProgressStatus(0, false, 0);
                                }
                            }
                            // Transfer state must be cleared before message 7 starts the data
                            // fetch, so no offset, file or data carries over from the last object.
                            mOffset = 0L;
                            mFile = null;
                            mOutputStream = null;
                            mRetObjData = null;

                            // Despite its name, mRecvDataSize now holds the total size from the
                            // property, 0 if none was given.
                            mRecvDataSize = size;
                            if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY : mRecvDataSize = " + mRecvDataSize);

                            // プロパティを取得したので、続けて実データの取得
                            Message endmsg = Message.obtain();
                            endmsg.what = 7;
                            endmsg.arg1 = 0;     // EVENT_PULL_ENDの要因により処理が異なる

                            mMainHandler.sendMessage(endmsg);
                        }
                    }
                    return 0;
                }
            };

            // カメラステータスが接続中の場合のみリクエスト
            if(cameraInfo.getStatus() == 0) {
                // エラー終了としてイベントが上がる為、通信処理は行わない
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);

                mRequestManager.requestEnd();
            }
            else {
                int retcode = request(21, objprop, mGetObjectPropertyResponse);
                if (DEBUG) Log.v("ImageLinkThread", "GET_OBJ_PROPERTY.request retcode = " + retcode);
                // A request that was not accepted gets no response, so the pull flag, the error
                // and the request end are all done here.
                if (retcode != 0) {
                    CmnUtil.setPullSingleFlag(true);  // 画像取得完了タイミング

                    ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(),
                        mIsPreviewGetting, "PullCancel", -1, mObjectId);

                    mRequestManager.requestEnd();
                }
            }
        }
    }


}
