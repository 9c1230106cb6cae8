/*
 * Sends one object-ID request with fixed arguments and hands the replies to
 * ObjectExistResponseListener, which receives this command. A nonzero send status becomes the
 * error code. onExecute converts any failure into this.status instead of throwing it.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLGetCameraObjectExistCommand extends EOSGetCameraObjectExistCommand {

    public IMLGetCameraObjectExistCommand(EOSCamera camera, StorageVolume volume) {
        super(camera, volume);
    }

    private void getObjectExist() throws SdkException
    {
        ImageLinkManager commandSender = ImageLinkManager.instance;
        ImageLinkService.RequestObjectID requestObjectID = new ImageLinkService.RequestObjectID(1L, 1L, 255L);
        // The status is checked only after the listener has run, so it never hides work the
        // listener already did.
        int status = commandSender.sendCommand(19, requestObjectID, new ObjectExistResponseListener(this), null);
        SdkException.throwIfConditionMet(status != 0, new CameraErrorCode(status));
    }

    @Override
    public final void onExecute()
    {
        try {
            getObjectExist();
        } catch (SdkException error) {
            this.status = error.error;
        } catch (Exception error) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
