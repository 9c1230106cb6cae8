/*
 * Starts or ends live view output by combining flags2 with the output device flags the camera last
 * reported. Starting ORs flags2 in, so a reported 0x2 with flags2 0x4 passes 0x6. Ending clears
 * the bits of flags2, so a reported 0x6 with flags2 0x4 passes 0x2.
 */
package com.fenrovex.eos;

public final class EvfCommand extends BaseCameraCommand {
    public final boolean enable;
    public final int flags2;

    public EvfCommand(EOSCamera camera, boolean enable, int flags2) {
        super(camera);
        this.enable = enable;
        this.flags2 = flags2;
    }

    @Override
    public final void onExecute() {
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        try {
            if (enable) {
                // A null property item, or a result that is not a BitFlagsDecoder, throws here and
                // ends as INTERNAL_ERROR through the generic catch.
                int flags = ((BitFlagsDecoder) camera.getPropertyItem(EOSProperty.EOS_PropID_Evf_OutputDevice).getResult()).flags | flags2;
                int err = SDK.StartEvf(camera.cameraRef, flags);
                SdkException.throwIfError(err);
            } else {
                int flags = ((BitFlagsDecoder) camera.getPropertyItem(EOSProperty.EOS_PropID_Evf_OutputDevice).getResult()).flags & ~flags2;
                int err = SDK.EndEvf(camera.cameraRef, flags);
                SdkException.throwIfError(err);
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.INTERNAL_ERROR;
        }
        status = result;
    }
}
