package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLGetCameraObjectExistCommand extends EOSGetCameraObjectExistCommand {

    public IMLGetCameraObjectExistCommand(EOSCamera camera, StorageVolume volume) {
        super(camera, volume);
    }

    /**
     * Sends request 19 with fixed arguments. The listener takes the result, and any nonzero status
     * becomes this command's error.
     */
    private void getObjectExist() throws CameraException
    {
        CommandSender commandSender = CommandSender.instance;
        ImageLinkService.RequestObjectID requestObjectID = new ImageLinkService.RequestObjectID(1L, 1L, 255L);
        int status = commandSender.sendCommand(19, requestObjectID, new ObjectExistResponseListener(this), null);
        CameraException.throwIfConditionMet(status != 0, new CameraResult(status));
    }

    @Override
    public final void onExecute()
    {
        try {
            getObjectExist();
        } catch (CameraException error) {
            this.status = error.result;
        } catch (Exception error) {
            this.status = CameraResult.ERROR_COMMON_5;
        }
    }
}
