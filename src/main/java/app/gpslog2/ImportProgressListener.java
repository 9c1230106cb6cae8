package app.gpslog2;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.ResultListener;

import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

    /* transfer result listener */
public final class ImportProgressListener implements EOSCamera.GpsTagCallback, ResultListener {
    public final GpsLogManager owner;

    public ImportProgressListener(GpsLogManager own) {
        owner = own;
    }

    /**
     * The camera's answer to a GPS state sent over BLE (sendGpsState): only an answer that carries
     * items goes on as a list of the camera's items.
     */
    @Override
    public void onResult(CameraErrorCode error, Object result) {
        if (result instanceof List) {
            onResult(error, (List) result);
        }
    }

    /**
     * termIndex is incremented before the check below, so it counts the terms already fetched.
     * objectListCount accumulates across terms and feeds the progress value.
     */
    @Override
    public void onResult(CameraErrorCode error, List objects) {
        if(error.code == 0) {
            owner.termIndex++;
            owner.itemObjectList = objects;
            /* count the received objects */
            owner.objectCount += objects.size();
            /* update progress */
            CameraCaptureController view = owner.view;
            if(view != null) {
                int progress = GpsLogManager.getAttachProgress(owner);
                GpsAttachView progressView = ((CCGpsLogActivity) view.target).pendingTask;
                if(progressView != null) {
                    progressView.setProgress(progress);
                }
            }
            /* attach tags when objects were received */
            if(owner.itemObjectList.size() > 0) {
                owner.objectIndex = 0;
                owner.attachCameraGpsTagObject();
            }
            else {
                /* continue with the next log term or finish */
                if(owner.termIndex < owner.logTermList.size()) {
                    owner.startAttachNextLogData();
                }
                else {
                    owner.endAttachGpsLog();
                }
            }
        }
        else {
            // Only this error code reports a result to the view; any other failure counts as
            // failed and the run goes on with the next log term or finishes.
            if(error.code == 268437508) {
                CameraCaptureController view = owner.view;
                if(view != null) {
                    view.onGpsSendResult(1);
                }
            }
            else {
                owner.failedCount++;
                owner.termIndex++;
                if(owner.termIndex < owner.logTermList.size()) {
                    owner.startAttachNextLogData();
                }
                else {
                    owner.endAttachGpsLog();
                }
            }
        }
    }
};
