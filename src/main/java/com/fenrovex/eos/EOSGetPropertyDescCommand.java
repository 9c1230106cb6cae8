/*
 * Reads the description of one camera property, as a description object plus a value count, and
 * stores both on the camera object, reporting the outcome in mError. Only IDs in the listed set
 * reach the SDK. 65535 is reported as UNKNOWNERROR, and any other unlisted ID does nothing and
 * returns NOERR. Each listed ID also appears in EOSGetPropertyCommand's camera-property list, but
 * not every ID that command reads has a description here.
 */
package com.fenrovex.eos;

class EOSGetPropertyDescCommand extends EOSCameraCommand {

    // Function: <<constructor>>
    // Renders: Command generation
    public EOSGetPropertyDescCommand(EOSCamera camera, int prop) {
        super(camera);
        this.mPropertyID = prop;
    }

    // Function: getPropertyID
    // Renders: Acquisition of Property ID
    public int getPropertyID() {
        return mPropertyID;
    }

    // Function: getPropertyDesc
    // Argument:
    //  prop - Property ID
    // Return Values:
    //  Error ID
    private EOSError getPropertyDesc(int prop) {
        int err;
        // Stays NOERR when the ID matches no branch.
        EOSError anErr = EOSError.NOERR;

        try {
            // 65535: invalid property ID
            if (prop == 65535) {
                anErr = EOSError.UNKNOWNERROR;
            } else {
                    // Two separate outputs come back from a single SDK call and are passed on
                    // together.
                    SDK.ObjectContainer propertyDescObj = new SDK.ObjectContainer();
                    SDK.ObjectContainer numOfValueObj = new SDK.ObjectContainer();
                    // For example, prop 1024 matches and is read, while prop 8, which
                    // EOSGetPropertyCommand can read, has no entry here and returns NOERR with
                    // nothing stored.
                    if (prop == 1024 ||
                            prop == 1030 ||
                            prop == 1029 ||
                            prop == 1026 ||
                            prop == 1027 ||
                            prop == 256 ||
                            prop == 1028 ||
                            prop == 1025 ||
                            prop == 262 ||
                            prop == 1031 ||
                            prop == 16777238 ||
                            prop == 16777240 ||
                            prop == 16777239 ||
                            prop == 1296 ||
                            prop == 1281 ||
                            prop == 1294 ||
                            prop == 16778289 ||
                            prop == 1046 ||
                            prop == 16778275 ||
                            prop == 16778291 ||
                            prop == 16778302 ||
                            prop == 16778296 ||
                            prop == 16778274 ||
                            prop == 1092 ||
                            prop == 16778277 ||
                            prop == 16778279 ||
                            prop == 16778280 ||
                            prop == 16778281 ||
                            prop == 16778303 ||
                            prop == 16778304 ||
                            prop == 16778324 ||
                            prop == 1536 ||
                            prop == 1537 ||
                            prop == 16778755 ||
                            prop == 1541
                            ) {
                        err = SDK.EdsGetPropertyDesc(mCamera.getCameraRef(), prop, propertyDescObj, numOfValueObj);
                        EOSException.throwIfSDKError_(err);
                        // This command hands over the description and its count in one call, so
                        // they arrive on the camera as a pair.
                        mCamera.setPropertyDescription(prop, propertyDescObj.getObject(), numOfValueObj.getObject());
                    }
            }
        } catch (EOSException ex) {
            anErr = ex.getError();
        } catch (Exception ex) {
            // Other exceptions become UNKNOWNERROR, so a failure is visible only through mError.
            anErr = EOSError.UNKNOWNERROR;
        }

        return anErr;
    }

    // Implementation of virtual operations: EOSCameraCommand
    @Override
    public void executeCommand()
    {
        // The description itself is stored on the camera; the command keeps only the error.
        mError = getPropertyDesc(mPropertyID);
    }

    //---------------------------------- member variables ------------------------------------------------
    protected int mPropertyID;
}
