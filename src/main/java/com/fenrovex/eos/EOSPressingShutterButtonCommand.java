/*
 * Sends the fixed command code 4 to the camera and forwards the caller's int parameter unchanged
 * as the command argument.
 */
package com.fenrovex.eos;

class EOSPressingShutterButtonCommand extends EOSCameraCommand
{
    private int mParameter;

    /*************************************************************************/

    public EOSPressingShutterButtonCommand(EOSCamera camera, int parameter)
    {
        super(camera);
        mParameter = parameter;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
        	// throwIfSDKError_ turns an SDK error code into an EOSException, and the catch below
        	// keeps it in mError so the failure never reaches the caller as an exception.
        	EOSException.throwIfSDKError_(SDK.EdsSendCommand(mCamera.getCameraRef(), 4, mParameter));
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
