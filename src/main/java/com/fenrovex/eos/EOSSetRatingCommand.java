/*
 * Sets the rating of one camera item to the given value. The item is addressed by its directory
 * item reference, not by the camera reference.
 */
package com.fenrovex.eos;

class EOSSetRatingCommand extends EOSCameraCommand
{
    private final EOSItem mItem;
    private final int mValue;

    /*************************************************************************/

    /// <summary>
    /// Constructs a new EOSSetRatingCommand associated with particular camera, the camera item selected
    /// and value to set.
    /// </summary>
    public EOSSetRatingCommand(EOSCamera camera, EOSItem item, int value)
    {
        super(camera);
        mItem = item;
        mValue = value;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
        	// A null item raises a NullPointerException, which the second catch records as
        	// UNKNOWNERROR. The value goes to the SDK without a range check, so only an SDK
        	// rejection produces an SDK error here.
        	EOSException.throwIfSDKError_(SDK.EdsSetRating(mItem.getDirectoryItemRef(), mValue));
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
