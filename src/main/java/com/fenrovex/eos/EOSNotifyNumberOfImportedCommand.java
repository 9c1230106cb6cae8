/*
 * Reports the number of imported items to the SDK for this camera and stores any failure in
 * mError.
 */
package com.fenrovex.eos;

class EOSNotifyNumberOfImportedCommand extends EOSCameraCommand {

    // Function: <<constructor>>
    // Renders: Command generation
    public EOSNotifyNumberOfImportedCommand(EOSCamera camera, int numOfImported) {
        super(camera);
        this.mImportedNum = numOfImported;
    }

    // Method: executeCommand
    // Renders: Running a Command
    @Override
    public void executeCommand() {
        int err;

        try{
            // The number is sent exactly as given to the constructor; SDK errors become
            // EOSExceptions through throwIfSDKError_, and other exceptions become UNKNOWNERROR.
            err = SDK.EdsNotifyNumberOfImported(mCamera.getCameraRef(), mImportedNum);
            EOSException.throwIfSDKError_(err);
        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }

    //---------------------------------- member variables ------------------------------------------------
    private final int mImportedNum;
}
