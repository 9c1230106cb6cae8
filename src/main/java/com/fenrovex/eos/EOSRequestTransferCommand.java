/*
 * Resolves an item reference into an EOSItem. The SDK fills a container with the directory item
 * info, which is wrapped in a new EOSItem that is tagged with the same reference. Callers read the
 * result through getItem after execution, and it stays null if the lookup failed or has not run.
 */
package com.fenrovex.eos;

class EOSRequestTransferCommand extends EOSCameraCommand
{
    private int mRef;
    private EOSItem mItem;

    /*************************************************************************/

    public EOSRequestTransferCommand(EOSCamera camera, int ref)
    {
        super(camera);
        mRef = ref;
        mItem = null;
    }

    /*************************************************************************/

    @Override
    public void executeCommand()
    {
        try
        {
            SDK.ObjectContainer container = new SDK.ObjectContainer();

            int err = SDK.EdsGetDirectoryItemInfo(mRef, container);
            EOSException.throwIfSDKError_(err);
            // The cast expects the SDK to have stored a DirectoryItemInfo. A ClassCastException
            // would fall into the second catch as UNKNOWNERROR.
            mItem = new EOSItem((SDK.DirectoryItemInfo)container.getObject());
            // Keeps the reference on the item so that commands such as rating or stop-transcode
            // can reach it through getDirectoryItemRef.
            mItem.setDirectoryItemRef(mRef);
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

    public EOSItem getItem()
    {
        return mItem;
    }

    /*************************************************************************/

    public int getRef()
    {
        return mRef;
    }
}
