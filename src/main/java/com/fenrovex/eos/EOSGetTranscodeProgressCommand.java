package com.fenrovex.eos;

/**
 * Polls transcode progress. When the SDK reports an item reference, that item is wrapped as an
 * EOSItem and attached to the progress.
 */
class EOSGetTranscodeProgressCommand extends EOSCameraCommand {
    /**
     * Starts as an empty progress with no item and zero values, so the getter never returns null,
     * even before the first run.
     */
    private EOSData.DCTrascodeProgress mTrascodeProgress = new EOSData.DCTrascodeProgress(null, 0, 0);

    public EOSGetTranscodeProgressCommand(EOSCamera camera)
    {
        super(camera);
    }

    /* Returns the information of a transcoding object */
    public EOSData.DCTrascodeProgress getTrascodeProgress()
    {
        return mTrascodeProgress;
    }


    /* Requests to obtain the progress of the transcoding process of the current image */
    @Override
    public void executeCommand()
    {
        SDK.ObjectContainer output  = new SDK.ObjectContainer();
        SDK.TranscodeProgress transcodeProgress = new SDK.TranscodeProgress();
        try {
            // Get the transcoding progress
            EOSException.throwIfSDKError_(SDK.EdsGetTranscodeProgress(mCamera.getCameraRef(), output));

            // Fetch the passed object here and register the item
            transcodeProgress = (SDK.TranscodeProgress)output.getObject();
            EOSException.throwIfNull_(transcodeProgress);

            // Percent and status are recorded before the item lookup, so they stay readable if a
            // later step fails.
            mTrascodeProgress = new EOSData.DCTrascodeProgress(null, transcodeProgress.total,
                    transcodeProgress.done);
            // A reference of 0 means no item is attached to this report.
            if ( transcodeProgress.elapsed != 0 )
            {
                SDK.DirectoryItemInfo dirItemInfo;
                // Obtain the information of a directory item
                EOSException.throwIfSDKError_(SDK.EdsGetDirectoryItemInfo( transcodeProgress.elapsed,  output));
                dirItemInfo = (SDK.DirectoryItemInfo)output.getObject();
                EOSException.throwIfNull_(dirItemInfo);

                EOSItem newItem = new EOSItem(dirItemInfo);
                EOSException.throwIfNull_(newItem);

                newItem.setDirectoryItemRef((int) transcodeProgress.elapsed);
                SDK.EdsRelease(transcodeProgress.elapsed);

                // The directory item handles the pointer to the parent directory item to keep in the item
                EOSException.throwIfSDKError_(SDK.EdsGetParent( transcodeProgress.elapsed,  output));
                int dirItemRef = (int) output.getObjectRef();
                // A zero parent reference is neither stored nor released.
                if(dirItemRef != 0)
                {
                    newItem.setParentDirectoryItemRef(dirItemRef);
                    // Release the pointer to the directory item
                    SDK.EdsRelease(dirItemRef);
                }

                mTrascodeProgress.setTranscodeItem(newItem);
            }
        }catch(EOSException ex){
            mError = ex.getError();
        }catch(Exception ex){
            mError = EOSError.UNKNOWNERROR;
        }
    }

    @Override
    public void execute() {
        // Clears mError first so an earlier failure does not carry over; completion is signalled
        // even when executeCommand stored an error.
        mError = EOSError.NOERR;
        executeCommand();

        notifyCompletion(false);
    }
}
