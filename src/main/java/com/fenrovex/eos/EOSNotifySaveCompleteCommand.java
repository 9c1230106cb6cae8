/*
 * Tells the SDK that a directory item has been saved, passing the item reference and a type code,
 * and stores any failure in mError.
 */
package com.fenrovex.eos;

public class EOSNotifySaveCompleteCommand extends EOSCameraCommand {

    // Function: <<constructor>>
    // Renders: Command generation
    public EOSNotifySaveCompleteCommand(EOSCamera camera, int dirItem, int type) {
        super(camera);
        this.mDirItemRef = dirItem;
        this.mType = type;
    }

    // Function: executeCommand
    @Override
    public void executeCommand() {
        int err;

        try{
            // Unlike the other notify commands, this call takes the directory item reference
            // rather than the camera reference, so mCamera is not used here.
            err = SDK.EdsNotifySaveComplete(this.mDirItemRef, this.mType);
            EOSException.throwIfSDKError_(err);
        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }

    //---------------------------------- member variables ------------------------------------------------
    private final int mDirItemRef;
    private final int mType;
}
