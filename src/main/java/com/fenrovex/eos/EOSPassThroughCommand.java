/*
 * Sends a pass-through payload to the camera through the SDK's extended command call, using the
 * fixed command code 4096 and the EOSPassThrough object given at construction. A failing SDK
 * result ends up as the EOSException's error in mError, and any other exception is recorded as
 * UNKNOWNERROR.
 */
package com.fenrovex.eos;

class EOSPassThroughCommand extends EOSCameraCommand
{
    private final EOSData.EOSPassThrough mPassThrough;

    /*************************************************************************/

    public EOSPassThroughCommand(EOSCamera camera, EOSData.EOSPassThrough passThrough)
    {
        super(camera);
        mPassThrough = passThrough;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            int err = SDK.EdsSendCommandEx(mCamera.getCameraRef(), 4096, mPassThrough);
            EOSException.throwIfSDKError_(err);
        }
        catch (EOSException ex)
        {
            mError = ex.getError();
        }
        catch (Exception ex)
        {
            mError = EOSError.UNKNOWNERROR;
        }
    }

    /*************************************************************************/
}
