/*
 * Sends native command 258 with the parameter given at construction to the camera. A nonzero
 * native result becomes mError through EOSException; any other exception becomes UNKNOWNERROR.
 */
package com.fenrovex.eos;

class EOSEvfAFCommand extends EOSCameraCommand {

    public EOSEvfAFCommand(EOSCamera camera, int param) {
        super(camera);

        mParameter = param;
    }

    private int mParameter;

    @Override
    public void executeCommand() {
        try {
            EOSException.throwIfSDKError_(SDK.EdsSendCommand(mCamera.getCameraRef(), 258, mParameter));
        } catch (EOSException e) {
            mError = e.getError();
        } catch (Exception e) {
            mError = EOSError.UNKNOWNERROR;
        }
    }

}; /* EOSEvfAFCommand */
