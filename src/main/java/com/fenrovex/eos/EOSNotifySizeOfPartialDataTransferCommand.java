/*
 * Reports an import size and a downloaded size to the SDK for the camera, either inline or on a
 * separate worker thread depending on isConcurrent.
 */
package com.fenrovex.eos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class EOSNotifySizeOfPartialDataTransferCommand extends EOSCameraCommand {

    private final long mImportSize;
    private final long mDownloadedSize;

    public EOSNotifySizeOfPartialDataTransferCommand(EOSCamera camera, long importSize, long downloadedSize)
    {
        super(camera);

        mImportSize = importSize;
        mDownloadedSize = downloadedSize;
    }

    // Method: executeCommand
    // Description: Notifying the SDK of the import size and the downloaded size
    @Override
    public void executeCommand()
    {
        int err;

        try
        {
            err = SDK.EdsNotifySizeOfPartialDataTransfer(mCamera.getCameraRef(), mImportSize, mDownloadedSize);
            EOSException.throwIfSDKError_(err);
        }catch(EOSException ex) {
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }

    /**
     * Resets mError before running so an earlier failure does not carry over, then passes true to
     * notifyCompletion only when running inline.
     */
    protected final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            mError = EOSError.NOERR;
            executeCommand();
            notifyCompletion(!isConcurrent());
        }
    };

    // Override: EOSCommand::execute
    // Renders: Execution of command logic (overwrite that is specific to this command)
    @Override
    public void execute()
    {
        if (isConcurrent()) {
            // Creates a new executor on each call; shutdown still lets the queued task finish, so
            // execute returns at once while the notification runs on the worker.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(mTask);
            executor.shutdown();
        } else {
            mTask.run();
        }
    }
}
