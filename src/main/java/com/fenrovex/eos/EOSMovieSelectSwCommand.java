/*
 * Sends one of two SDK commands to the camera, chosen by a single parameter, and reports any SDK
 * failure in mError.
 */
package com.fenrovex.eos;

class EOSMovieSelectSwCommand extends EOSCameraCommand {
    private int mParameter;

    public EOSMovieSelectSwCommand(EOSCamera camera, int param) {
        super(camera);
        this.mParameter = param;
    }

    @Override
    public void executeCommand() {
        int err;

        try{
            // Only 0 selects 264; every other value, including negatives, selects 263.
            if(mParameter == 0)
            {
                err = SDK.EdsSendCommand(mCamera.getCameraRef(), 264, 0);
            }
            else
            {
                err = SDK.EdsSendCommand(mCamera.getCameraRef(), 263, 0);
            }

            EOSException.throwIfSDKError_(err);

        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }
}
