/*
 * Camera command that sends a GPS tag's version and label to the connected camera through the SDK.
 * It records any failure in the inherited status instead of throwing.
 */
package com.fenrovex.eos;

class EOSAattachGpsTagInfoCommand extends BaseCameraCommand {

    public final VersionedStamp gpsTagInfo;

    public EOSAattachGpsTagInfoCommand(EOSCamera camera, VersionedStamp gpsTagInfo) {
        super(camera);
        this.gpsTagInfo = gpsTagInfo;
    }

    @Override
    public void onExecute() {
        try {
            int version = gpsTagInfo.version;
            String tag;
            // The label is read while holding the stamp's monitor, but the version is read above
            // without it.
            synchronized (gpsTagInfo) {
                tag = gpsTagInfo.label;
            }
            // throwIfError turns a non-OK SDK result into a SdkException.
            SdkException.throwIfError(SDK.EdsAttachGpsTagInfo(camera.cameraRef, version, tag));
        }
        catch(SdkException ex) {
            status = ex.error;
        }
        catch (Exception ex) {
            // Any failure that is not from the SDK maps to the generic ERROR_COMMON_5 status.
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
