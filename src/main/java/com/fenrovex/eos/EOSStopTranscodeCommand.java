/*
 * Stops transcoding of one item by giving the SDK both the camera reference and the item's
 * directory item reference.
 */
package com.fenrovex.eos;

class EOSStopTranscodeCommand extends EOSCameraCommand
{
    private final EOSItem mItem;

    /*************************************************************************/

    /**
     * Stops transcode of given item.
     * @param camera Camera associated with request.
     * @param item Item whose transcoding is stopped.
     */
    public EOSStopTranscodeCommand(EOSCamera camera, EOSItem item)
    {
        super(camera);
        mItem = item;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            // Both references must be valid when this runs. A null item raises a
            // NullPointerException, which the second catch records as UNKNOWNERROR rather than as
            // an SDK error.
            EOSException.throwIfSDKError_(SDK.EdsStopTranscode(mCamera.getCameraRef(), 
                                          mItem.getDirectoryItemRef()));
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
