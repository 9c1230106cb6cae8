/*
 * Passes a reason code to the SDK finish notification for the camera; failures land in mError.
 */
package com.fenrovex.eos;

class EOSNotifyFinishCommand extends EOSCameraCommand {

    private final int mReason;

    public EOSNotifyFinishCommand(EOSCamera camera, int reason) {
        super(camera);
        this.mReason = reason;
    }

    @Override
    public void executeCommand() {
        int err;

        try
        {
            // mReason is final, so running the command again sends the same code.
            err = SDK.EdsNotifyFinish(mCamera.getCameraRef(), mReason);
            EOSException.throwIfSDKError_(err);
        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }
}
