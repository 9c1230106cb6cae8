package jp.co.fenrovex.ic.camcomapp.cw.service;

import android.app.Service;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ActionFailReason;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionArgument;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionIn;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ExtensionalActionNameValue;
import jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener;
import jp.co.fenrovex.android.imagelink.ImageLinkService.UsecaseInformation;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.listener.RcEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;

/**
 * Service that sends ImageLinkService requests. Every path ends the current request in
 * mRequestManager once, either in the response listener or when the request call returns nonzero.
 */
public class ImageLinkThread extends Service {

    private static final Boolean DEBUG = CmnUtil.getLogStatus();

    /** ImageLinkService オブジェクト */
    private static ImageLinkService mImageLinkService;

    private Handler mMainHandler;

    /** 接続要求がPULLで行われたかどうかを表すフラグ */
    private static boolean mPullUsecase = false;

    /** Preview取得かthum取得か判定フラグ*/
    private static boolean mIsPreviewGetting;

    /**
     * Usecase status sent to the camera: 1 when arg1 is 1, otherwise 2. These values are kept in
     * static fields so the response listeners can read them later.
     */
    private static int mUsecaseStatus4NfcRW;
    private static int mUsecaseStatus4RC;

    /** 画像サイズ変換が必要かどうかフラグ*/
    private static boolean mTransCodeFlag = false;

    private static RequestManager mRequestManager = new RequestManager();

    private static PullEventNotifier pullEvent = PullEventNotifier.getInstance();
    private static RcEventNotifier rcEvent = RcEventNotifier.getInstance();
    private static CameraInfo cameraInfo = CameraInfo.getInstance();

    private static long mObjectId;

    private void setUpdateNFCDataUsecase(Message msg) {

        if (DEBUG)
            Log.v("ImageLinkThread", "setUpdateNFCDataUsecase(Message)");

        // Only arg1 equal to 1 selects status 1. Any other value, including 0, selects status 2.
        if (1 == msg.arg1)
            mUsecaseStatus4NfcRW = 1;
        else
            mUsecaseStatus4NfcRW = 2;

        UsecaseInformation usecase = new UsecaseInformation("ObjectPull", 1L, 0L, mUsecaseStatus4NfcRW);

        ResponseListener mSetUpdateNFCDataUsecaseResponse = new ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.onResponse() result = " + result);

                // This flag is set on every response, whatever the result code.
                mPullUsecase = true;

                // Only while the camera status is 1 does the flow go on to message 17, carrying
                // the NFC usecase status. That next step then owns the request, so requestEnd is
                // not called here. Otherwise the request ends now.
                if (cameraInfo.getStatus() == 1) {
                    Message nextMsg = Message.obtain();
                    nextMsg.what = 17;
                    nextMsg.arg1 = mUsecaseStatus4NfcRW;
                    mMainHandler.sendMessage(nextMsg);
                } else {
                    if (DEBUG)
                        Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS dis connect");
                    mRequestManager.requestEnd();
                }

                return 0;
            }
        };

        // 26: IML_REQ_SET_USECASE_STATUS
        int retcode = request(26, usecase, mSetUpdateNFCDataUsecaseResponse);
        // エラー処理
        if (retcode != 0) {
            if (DEBUG)
                Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);
            mRequestManager.requestEnd();
        }
        return;
    }

    private void setUpdateNFCData(Message msg) {

        String ResourceName = "UpdateNFCData";
        int resourceKind = 16;
        String aarString;
        String uriString;

        // Unless the NFC data was edited, the tag gets this app's package name as AAR and the
        // fixed URI "canon-a01".
        if (!CmnUtil.isEditNfc) {
            aarString = getPackageName();
            uriString = "canon-a01";
        } else {
            aarString = NfcConnectionManager.getInstance().get_nfcWriteAarData();
            uriString = NfcConnectionManager.getInstance().get_nfcWriteUriData();
        }

        ExtensionalActionNameValue[] actionNameValue = new ExtensionalActionNameValue[2];
        actionNameValue[0] = new ExtensionalActionNameValue("AARData", aarString, 0L, 0L);
        actionNameValue[1] = new ExtensionalActionNameValue("URIData", uriString, 0L, 0L);

        // The count 2 must match the length of actionNameValue.
        ExtensionalActionArgument actionArgument = new ExtensionalActionArgument(2, actionNameValue);
        ExtensionalActionIn extensionalActionIn = new ExtensionalActionIn(ResourceName, resourceKind, null, actionArgument);

        ResponseListener mSetUpdateNFCDataResponse = new ResponseListener() {

            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "SET_UPDATE_NFC_DATA:IML_REQ_EXT_ACTION.onResponse() result = " + result);

                if (data != null) {
                    if (DEBUG)
                        Log.w("ImageLinkThread",
                                "SET_UPDATE_NFC_DATA:IML_REQ_EXT_ACTION.onResponse() data = " + data.toString());
                    // The pull event is only told about the update when the response has data and
                    // the NFC usecase status is 1. The request always ends, even with null data.
                    if (1 == mUsecaseStatus4NfcRW) {
                        pullEvent.setNfcUpdateRsp(mRequestManager.getCurrentRequest(), result, data);
                    }
                }
                mRequestManager.requestEnd();
                return 0;
            }
        };

        // 255: IML_REQ_EXT_ACTION
        int retcode = request(255, extensionalActionIn, mSetUpdateNFCDataResponse);

        // エラー処理
        if (retcode != 0) {
            if (DEBUG)
                Log.v("ImageLinkThread", "SET_UPDATE_NFC_DATA:IML_REQ_EXT_ACTION.retcode = " + retcode);
            mRequestManager.requestEnd();
        }

        return;

    }

    private void setImlReqCancel() {

        if (DEBUG)
            Log.v("ImageLinkThread", "setImlReqCancel()");

        ResponseListener mExtensionalActionResponse = new ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {

                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL result = " + result);

                if (result != 0) {
                    ActionFailReason actionFailReason = (ActionFailReason) data;
                    if (DEBUG)
                        Log.v("ImageLinkThread", "ReqCancel-ActionStatus: " + actionFailReason.getActionStatus());
                    if (DEBUG)
                        Log.v("ImageLinkThread", "ReqCancel-Reason: " + actionFailReason.getReason());
                }

                // リクエストのキャンセル処理
                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL キャンセル処理");
                if (DEBUG)
                    Log.v("ImageLinkThread", "IML_REQ_CANCEL.mResizeFlg = " + mIsPreviewGetting);
                // Both the response path and the synchronous failure path report the cancel to
                // ImageLinkStub with -1 and the current mObjectId. Either way the waiting image
                // request is released.
                CmnUtil.setPullSingleFlag(true);
                ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                        "PullCancel", -1, mObjectId);
                // The transcode flag is reset only when the cancel gets a response, not when the
                // request fails at once.
                mTransCodeFlag = false;
                mRequestManager.requestEnd();
                return 0;
            }
        };
        // リクエスト送信 (240: IML_REQ_CANCEL)
        int retcode = request(240, null, mExtensionalActionResponse);

        if (DEBUG)
            Log.v("ImageLinkThread", "IML_REQ_CANCEL.request retcode = " + retcode);
        // エラー処理
        if (retcode != 0) {
            CmnUtil.setPullSingleFlag(true);
            ImageLinkStub.requestImageError(mRequestManager.getCurrentRequest(), mIsPreviewGetting,
                    "PullCancel", -1, mObjectId);
            mRequestManager.requestEnd();
        }

        return;

    }

    public boolean sendRequestCommand(Message requestMessage) {
        if (DEBUG)
            Log.v("ImageLinkThread", "sendRequestCommand : " + requestMessage);
        // The result is the one from Handler.sendMessage: false when the message could not be
        // queued.
        return mMainHandler.sendMessage(requestMessage);
    }

    /**
     * A return of 0 means the service accepted the request and the listener will report the
     * outcome. Nonzero values are only logged here, and callers must end the request themselves.
     */
    private int request(int cmd, Object data, ResponseListener rspListener) {
        int ret = mImageLinkService.request(cmd, data, rspListener);
        if (0 != ret) {
            if (DEBUG)
                Log.v("ImageLinkThread", "request : cmd(" + cmd + ") = " + ret);
        }
        return ret;
    }

    private void setRemoteCaptureUsecase(Message msg) {
        if (DEBUG)
            Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE");

        if (DEBUG)
            Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE arg1 = " + msg.arg1);

        if (msg.arg1 == 1) {
            mUsecaseStatus4RC = 1;
            // The run flag follows the requested mode before the camera answers, so it is already
            // set even if the request later fails.
            rcEvent.set__isRun(true);
        } else {
            mUsecaseStatus4RC = 2;
            rcEvent.set__isRun(false);
        }

        UsecaseInformation usecase = new UsecaseInformation("RemoteCapture", 1L, 0L, mUsecaseStatus4RC);

        ResponseListener mSetUsecaseStatusResponse4RC = new ResponseListener() {
            @Override
            public int onResponse(int result, Object data) {
                if (DEBUG)
                    Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result);

                if (DEBUG)
                    Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() mUsecaseStatus4RC = " + mUsecaseStatus4RC);

                // Status 1 means start and 2 means end. Any nonzero result is reported as NG for
                // either mode.
                if ((result == 0) &&
                        (mUsecaseStatus4RC == 1)) {
                    rcEvent.setRcStart(mRequestManager.getCurrentRequest());
                } else if ((result == 0) &&
                        (mUsecaseStatus4RC == 2)) {
                    rcEvent.setRcEnd(mRequestManager.getCurrentRequest());
                } else {
                    // Long.MIN_VALUE is the reason reported when the failure data is not an
                    // ActionFailReason.
                    long nErrReason = Long.MIN_VALUE;
                    if (DEBUG)
                        Log.v("ImageLinkThread", "SET_REMOTE_CAPTURE_USECASE.onResponse() result = " + result);

                    // 成功以外の場合
                    if (data instanceof ActionFailReason) {
                        ActionFailReason actionFailReason = (ActionFailReason) data;
                        nErrReason = actionFailReason.getActionStatus();
                        if (DEBUG)
                            Log.e("ImageLinkThread", "ActionStatus: " + nErrReason);
                        if (DEBUG)
                            Log.e("ImageLinkThread", "Reason: " + actionFailReason.getReason());
                    }

                    // Errorイベントリクエスト
                    rcEvent.setRcModeNG(mRequestManager.getCurrentRequest(), nErrReason);
                }

                // リクエスト完了
                mRequestManager.requestEnd();

                return 0;
            }
        };

        // 26: IML_REQ_SET_USECASE_STATUS
        int retcode = request(26, usecase, mSetUsecaseStatusResponse4RC);

        if (DEBUG)
            Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS mUsecaseStatus4RC = " + mUsecaseStatus4RC);
        // エラー処理
        if (retcode != 0) {
            if (DEBUG)
                Log.v("ImageLinkThread", "IML_REQ_SET_USECASE_STATUS.retcode = " + retcode);

            // On a synchronous failure, the request return code is reported as the error reason
            // instead of an ActionStatus.
            rcEvent.setRcModeNG(mRequestManager.getCurrentRequest(), retcode);
            mRequestManager.requestEnd();
        }
    }

}
