package com.fenrovex.eos;

/**
 * Passes an auto-transfer status to the SDK for the connected camera. The status is forwarded
 * without checks, and any failure is left in mError.
 */
class EOSNotifyAutoTransferStatusCommand extends EOSCameraCommand {

    // Function: <<constructor>>
    // Renders: Command generation
    public EOSNotifyAutoTransferStatusCommand(EOSCamera camera, int status) {
        super(camera);
        this.mStatus = status;
    }

    // Function: executeCommand
    // Description: Notifying the camera of the auto transfer status
    @Override
    public void executeCommand() {
        int err;

        try{
            err = SDK.EdsNotifyAutoTransferStatus(mCamera.getCameraRef(), mStatus);
            EOSException.throwIfSDKError_(err);

        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }

    //---------------------------------- member variables ------------------------------------------------

    private final int mStatus;
}
