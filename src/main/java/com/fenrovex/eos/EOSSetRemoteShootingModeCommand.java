/*
 * Sends the fixed command code 271 to the camera with the caller's parameter as the argument. It
 * follows the same pattern as the shutter-button command, but with a different code.
 */
package com.fenrovex.eos;

class EOSSetRemoteShootingModeCommand extends EOSCameraCommand
{
    private int mParameter;

    /*************************************************************************/

    public EOSSetRemoteShootingModeCommand(EOSCamera camera, int parameter)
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
        	// The parameter is not validated here, so any rejection comes back as an SDK error
        	// stored in mError.
        	EOSException.throwIfSDKError_(SDK.EdsSendCommand(mCamera.getCameraRef(), 271, mParameter));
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
