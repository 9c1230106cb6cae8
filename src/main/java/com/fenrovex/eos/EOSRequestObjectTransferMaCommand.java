/*
 * Fetches the directory item info for the given item reference and tags the command with both the
 * CameraCommand and RequestObjectTransferMaCommand IDs through the EnumSet passed to the base
 * class. Only the SDK error code is acted on, and a failure is stored in mError.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

class EOSRequestObjectTransferMaCommand extends EOSCameraCommand
{
    private int mRef;

    /*************************************************************************/

    public EOSRequestObjectTransferMaCommand(EOSCamera camera, int ref)
    {
        super(camera, EnumSet.of(EOSCommand.EOS_CommandID.CameraCommand,
        						 EOSCommand.EOS_CommandID.RequestObjectTransferMaCommand));
        mRef = ref;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            SDK.ObjectContainer dirItemInfo = new SDK.ObjectContainer();

            // Passes the item reference itself, not the camera reference. The filled container is
            // not read after this call.
            int err = SDK.EdsGetDirectoryItemInfo(mRef, dirItemInfo);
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
