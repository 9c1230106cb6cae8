/*
 * Sends a command code chosen by the caller to the camera, always with the argument 0, and records
 * any SDK or unexpected failure in mError. The command code field is protected, so subclasses can
 * see it.
 */
package com.fenrovex.eos;

class EOSSendCameraCommand extends EOSCameraCommand
{
	protected int mCameraCommand;

    /*************************************************************************/

    public EOSSendCameraCommand(EOSCamera camera, int command)
    {
        super(camera);
        mCameraCommand = command;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            EOSException.throwIfSDKError_(SDK.EdsSendCommand(mCamera.getCameraRef(),
                                          mCameraCommand, 0));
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
