package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLDisConnectCameraCommand extends EOSDisConnectCameraCommand {
    public IMLDisConnectCameraCommand(EOSCamera eosCamera, Integer valueOf) {
        super(eosCamera, valueOf);
    }

    @Override
    public final void onExecute() {
        boolean powerOffMode = true;
        boolean isAutoOff = true;
        int powerOff = 0;
        EOSCamera eosCamera = this.camera;
        ImageLinkManager imlManager = ImageLinkManager.instance;
        try {
            // Only camera modes 1 and 3 may disconnect. Other modes fail with 268435473 before
            // anything is sent.
            if (!(eosCamera.getCameraMode() == 1 ||
                    eosCamera.getCameraMode() == 3)) {
                powerOffMode = false;
            }
            SdkException.throwIfConditionMet(!powerOffMode, new CameraErrorCode(268435473));
            // Mode 1 first sends the Disconnect use case and moves the camera to state 5.
            if (eosCamera.getCameraMode() == 1) {
                int pid = 26;
                long id = 1;
                int result = imlManager.sendCommand(pid, new ImageLinkService.UsecaseInformation("Disconnect", id, 0, 1), null, null);
                SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(268435473));
                eosCamera.setCameraState(5);
            }
            int pid2 = 36;
            String param;
            // The auto power-off value is "1" when cameraHandle is 2 or modeSetting is 1, and "0"
            // otherwise.
            if (this.cameraHandle.intValue() != 2 && ((Integer) eosCamera.modeSetting.getValue()).intValue() != 1) {
                isAutoOff = false;
            }
            if (isAutoOff) {
                param = String.valueOf(1);
            } else {
                param = String.valueOf(0);
            }
            int resAutoOff = imlManager.sendCommand(pid2, param, new PowerOffCallback(), null);
            if (resAutoOff != 0) {
                powerOff = resAutoOff;
            }
            SdkException.throwIfConditionMet(powerOff != 0, new CameraErrorCode(powerOff));
            // The session is closed and state set to 1 only after the power-off command returns 0.
            eosCamera.closeSession();
            eosCamera.setCameraState(1);
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e2) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
