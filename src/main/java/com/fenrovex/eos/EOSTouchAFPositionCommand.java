/*
 * Moves the camera's AF frame to a position by passing x, y and a lock flag straight to
 * EdsSetFramePoint.
 */
package com.fenrovex.eos;

class EOSTouchAFPositionCommand extends EOSCameraCommand
{
    private final int mPosX;
    private final int mPosY;
    private final boolean mLockAfFrame;

    /*************************************************************************/

    public EOSTouchAFPositionCommand(EOSCamera camera, int posX, int posY, boolean lockAfFrame)
    {
        super(camera);
        mPosX = posX;
        mPosY = posY;
        mLockAfFrame = lockAfFrame;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            // Coordinates are not range-checked here. A point the SDK rejects is stored in mError
            // as its error, and other exceptions become UNKNOWNERROR.
            EOSException.throwIfSDKError_(SDK.EdsSetFramePoint(mCamera.getCameraRef(), mPosX, mPosY, mLockAfFrame));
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
