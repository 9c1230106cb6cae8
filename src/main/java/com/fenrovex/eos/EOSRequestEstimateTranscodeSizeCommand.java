/*
 * Asks the SDK for the estimated transcoded size of one camera item. On success, size holds the
 * value. On failure, size stays null and status holds the SdkException's error, or ERROR_COMMON_5
 * for any other exception.
 */
package com.fenrovex.eos;

class EOSRequestEstimateTranscodeSizeCommand extends BaseCameraCommand
{
    public final CameraItem item;
    public Long size;
    
    public EOSRequestEstimateTranscodeSizeCommand(final EOSCamera eosCamera, final CameraItem item) {
        super(eosCamera);
        this.item = item;
        this.size = null;
    }
    
    @Override
    public void onExecute() {
        final SDK.ObjectContainer container = new SDK.ObjectContainer();
        try {
            SdkException.throwIfError(SDK.EdsGetEstimateTranscodeSize(this.camera.cameraRef, this.item.itemRef, container));
            this.size = (Long)container.getObject();
        }
        catch (SdkException ex) {
            this.status = ex.error;
        }
        catch (Exception unused) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
