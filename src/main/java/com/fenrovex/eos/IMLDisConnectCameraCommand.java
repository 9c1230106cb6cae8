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
            // Only the neutral and object pull usecase modes may disconnect. Other modes fail with
            // 268435473 before anything is sent.
            if (!(eosCamera.getUcMode() == EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NEUTRAL ||
                    eosCamera.getUcMode() == EOSCamera.EOSUsecaseMode.EOS_UC_MODE_OBJECTPULL)) {
                powerOffMode = false;
            }
            SdkException.throwIfConditionMet(!powerOffMode, new CameraErrorCode(268435473));
            // Neutral first sends the Disconnect use case and moves the camera to the disconnect mode.
            if (eosCamera.getUcMode() == EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NEUTRAL) {
                int pid = 26;
                long id = 1;
                int result = imlManager.sendCommand(pid, new ImageLinkService.UsecaseInformation("Disconnect", id, 0, 1), null, null);
                SdkException.throwIfConditionMet(result != 0, new CameraErrorCode(268435473));
                eosCamera.setUcMode(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_DISSCONNECT);
            }
            int pid2 = 36;
            String param;
            // The auto power-off value is "1" when cameraHandle is 2 or the connect trigger
            // (property 16778755) is 1, and "0" otherwise.
            if (this.cameraHandle.intValue() != 2 && ((Integer) eosCamera.getPropertyItem(16778755).getResult()).intValue() != 1) {
                isAutoOff = false;
            }
            if (isAutoOff) {
                param = String.valueOf(1);
            } else {
                param = String.valueOf(0);
            }
            int resAutoOff = imlManager.sendCommand(pid2, param, new NullResponseListener(), null);
            if (resAutoOff != 0) {
                powerOff = resAutoOff;
            }
            SdkException.throwIfConditionMet(powerOff != 0, new CameraErrorCode(powerOff));
            // The session is closed and the mode set back to neutral only after the power-off
            // command returns 0.
            ((ImageLinkCamera) eosCamera).closeSession();
            eosCamera.setUcMode(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_NEUTRAL);
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e2) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
