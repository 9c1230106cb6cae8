/*
 * Reads one display-info item from the camera by ID and keeps what it returns in fields that
 * callers read after completion. The native call fills a container; the object's type decides
 * whether the state or the kind and value fields are written. Fields that were not written stay at
 * -1.
 */
package com.fenrovex.eos;

class EOSGetDispInfoCommand extends EOSCameraCommand {

    public EOSGetDispInfoCommand(EOSCamera camera, int id) {
        super(camera);

        mDispInfoID = id;
        // -1 marks a field the camera did not fill, since a call may set only some of them.
        mState = -1;
        mKind  = -1;
        mValue = -1;
    }

    public int getDispInfoID() { return mDispInfoID; }

    public int getState() { return mState; }

    public int getKind() { return mKind; }

    public int getValue() { return mValue; }

    @Override
    public void executeCommand() {
        mError = getDispInfoData(mDispInfoID);
    }

    private EOSError getDispInfoData(int dispInfoID) {
        EOSError error = EOSError.NOERR;
        try {
            SDK.ObjectContainer objContainer = new SDK.ObjectContainer();
            // A nonzero native result throws and skips all field updates.
            EOSException.throwIfSDKError_(SDK.EdsGetDispInfoData(mCamera.getCameraRef(), dispInfoID, objContainer));
            SDK.DispInfo dispInfo = (SDK.DispInfo) objContainer.getObject();
            // A null object leaves all fields at -1 and still reports NOERR.
            if (dispInfo != null) {
                // Any type other than the two constants below matches no case and leaves every
                // field at -1.
                switch (dispInfo.mType) {
                case DispInfoType_Int32:
                    // only the state info (ID 0) carries a state value
                    if (dispInfoID == 0) {
                        mState = dispInfo.mState;
                    }
                    break;
                case DispInfoType_Standard:
                    mKind  = dispInfo.mKind;
                    mValue = dispInfo.mValue;
                    break;
                }
            }
        } catch (EOSException e) {
            error = e.getError();
        } catch (Exception e) {
            error = EOSError.UNKNOWNERROR;
        }
        return error;
    }

    /**
     * Volatile, so a thread reading the getters after completion sees values written by the thread
     * that ran the command.
     */
    protected volatile int mDispInfoID;
    protected volatile int mState;
    protected volatile int mKind;
    protected volatile int mValue;

    @Override
    public void execute() {
        mError = EOSError.NOERR;
        executeCommand();
        notifyCompletion(!isConcurrent());
    }

    /*package*/ final static int DispInfoType_Int32    = 0;
    /*package*/ final static int DispInfoType_Standard = 1;

}; /* EOSGetDispInfoCommand */
