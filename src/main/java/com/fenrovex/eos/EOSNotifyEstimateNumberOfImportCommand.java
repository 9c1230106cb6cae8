/*
 * Passes an import count to the SDK for the camera and records any failure in mError.
 */
package com.fenrovex.eos;

class EOSNotifyEstimateNumberOfImportCommand extends EOSCameraCommand {
    private final int mImportNum;

    public EOSNotifyEstimateNumberOfImportCommand(EOSCamera camera, int importNum) {
        super(camera);
        this.mImportNum = importNum;
    }

    @Override
    public void executeCommand() {
        int err;

        try{
            // The count is not checked here; zero or negative values reach the SDK as given.
            err = SDK.EdsNotifyEstimateNumberOfImport(mCamera.getCameraRef(), mImportNum);
            EOSException.throwIfSDKError_(err);
        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }
}
