/*
 * Reads one camera property through the SDK and caches it on the camera object, reporting the
 * outcome in mError when executeCommand runs. The property ID picks where the value goes: IDs in
 * the first list go to setPropertyValue, IDs in the second list go to setCameraInfo, and any other
 * ID is skipped without an SDK call. The optional param is passed unchanged to EdsGetPropertyData
 * and is 0 when the two-argument constructor is used.
 */
package com.fenrovex.eos;

class EOSGetPropertyCommand extends EOSCameraCommand {

    // Function: <<constructor>>
    // Renders: Command generation
    public EOSGetPropertyCommand(EOSCamera camera, int prop) {
        super(camera);
        this.mPropertyID = prop;
        // With no param given, EdsGetPropertyData receives 0 as its extra argument.
        this.mParam = 0;
    }

    /**
     * Use this form when the property needs a non-zero extra argument; it is stored as given and
     * forwarded unchanged on every execution.
     */
    public EOSGetPropertyCommand(EOSCamera camera, int prop, int param) {
        super(camera);
        this.mPropertyID = prop;
        this.mParam = param;
    }

    // Function: getPropertyID
    // Renders: Acquisition of Property ID
    public int getPropertyID()
    {
        return mPropertyID;
    }

    // Function: getParam
    // Renders: Acquisition of Parameters
    public int getParam()
    {
        return mParam;
    }

    // Function: getProperty
    // Argument:
    //  prop - Property ID
    //  param - Additional Information
    // Return Values:
    //  Error ID
    private EOSError getProperty(int prop, int param)
    {
        // Starts as NOERR, which is also the result for an ID in neither list, because nothing is
        // read then.
        EOSError anErr = EOSError.NOERR;
        int err;

        try {
            // 65535: invalid property ID
            if ( prop == 65535 )
            {
                anErr = EOSError.UNKNOWNERROR;
            }
            else {
                // The SDK fills this container, and exactly one of the two branches below hands
                // its object to the camera.
                SDK.ObjectContainer outObj = new SDK.ObjectContainer();
                // Properties stored as camera properties
                if (    prop == 1024 ||
                        prop == 1030 ||
                        prop == 1029 ||
                        prop == 1026 ||
                        prop == 1027 ||
                        prop == 256 ||
                        prop == 1028 ||
                        prop == 1025 ||
                        prop == 262 ||
                        prop == 1031 ||
                        prop == 1034 ||
                        prop == 8 ||
                        prop == 1280 ||
                        prop == 16777238 ||
                        prop == 16777240 ||
                        prop == 16777239 ||
                        prop == 1296 ||
                        prop == 1281 ||
                        prop == 1294 ||
                        prop == 16777282 ||
                        prop == 9 ||
                        prop == 16778289 ||
                        prop == 16778261 ||
                        prop == 16778511 ||
                        prop == 1046 ||
                        prop == 16778275 ||
                        prop == 16778291 ||
                        prop == 16778302 ||
                        prop == 16780931 ||
                        prop == 16778296 ||
                        prop == 16778274 ||
                        prop == 16778311 ||
                        prop == 1092 ||
                        prop == 16778317 ||
                        prop == 12 ||
                        prop == 16778277 ||
                        prop == 16778279 ||
                        prop == 16778280 ||
                        prop == 16778281 ||
                        prop == 16778303 ||
                        prop == 16778304 ||
                        prop == 16778319 ||
                        prop == 16777768 ||
                        prop == 16778305 ||
                        prop == 16778321 ||
                        prop == 16778322 ||
                        prop == 16778324 ||
                        prop == 1536 ||
                        prop == 1537 ||
                        prop == 16778755 ||
                        prop == 16778756 ||
                        prop == 1541
                        )
                {
                    // A failing SDK code throws before setPropertyValue, so the cached value stays as
                    // it was.
                    err = SDK.EdsGetPropertyData(mCamera.getCameraRef(), prop, param,outObj);
                    EOSException.throwIfSDKError_(err);
                    // For example, prop 1024 matches the first list and is stored here; prop 16
                    // misses it and falls through to the device-information list.
                    mCamera.setPropertyValue(prop, outObj.getObject());
                }
                // Properties stored as device information
                else if ( prop == 16 ||
                        prop == 7 ||
                        prop == 21 ||
                        prop == 101 ||
                        prop == 1037 ||
                        prop == 16777235 ||
                        prop == 16778313 ||
                        prop == 16778314 ||
                        prop == 16778315 ||
                        prop == 16778320
                        )
                {
                    // Reached only for IDs absent from the first list, so each ID is cached in one
                    // place, never both.
                    err = SDK.EdsGetPropertyData(mCamera.getCameraRef(), prop, param, outObj);
                    EOSException.throwIfSDKError_(err);
                    mCamera.setCameraInfo(prop, outObj.getObject());
                }
            }
        }
        catch (EOSException ex) {
            // SDK failures raised by throwIfSDKError_ arrive here and keep the error they were
            // built with.
            anErr =  ex.getError();
        }
        catch (Exception ex) {
            // Any other exception, such as a failed cast, is reduced to UNKNOWNERROR, so ordinary
            // exceptions never leave getProperty.
            anErr = EOSError.UNKNOWNERROR;
        }

        return anErr;
    }


    @Override
    public void executeCommand() {
        // The fetched value is not kept in the command; it lives only where getProperty stored it
        // on the camera.
        mError = getProperty(mPropertyID, mParam);
    }

    //---------------------------------- member variables ------------------------------------------------

    protected final int mPropertyID;
    /**
     * Both fields are final and set once by a constructor, so running the command again repeats
     * the same request.
     */
    protected final int mParam;
}
