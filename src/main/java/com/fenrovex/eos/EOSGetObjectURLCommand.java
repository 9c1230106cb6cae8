/*
 * Asks the camera library for the URL of one directory item and stores the parsed Uri on that same
 * item instead of in the command. Errors go to mError, and the item's URL is then not set.
 */
package com.fenrovex.eos;

import android.net.Uri;

public class EOSGetObjectURLCommand extends EOSCameraCommand {

    public EOSGetObjectURLCommand(EOSCamera camera, EOSItem item) {
        super(camera);

        mItem = item;
    }

    public EOSItem getItem() { return mItem; }

    @Override
    public void executeCommand() {
        SDK.ObjectContainer urlContainer = new SDK.ObjectContainer();
        try {
            EOSException.throwIfSDKError_(SDK.EdsGetObjectUrl(mItem.getDirectoryItemRef(), urlContainer));
            // If the container holds null, reading mUrl throws a NullPointerException, and a
            // different type throws a ClassCastException. Both reach the generic handler and end
            // as UNKNOWNERROR.
            SDK.ObjectUrl res = (SDK.ObjectUrl) urlContainer.getObject();
            mItem.setUrl(Uri.parse(res.mUrl));
        } catch (EOSException e) {
            mError = e.getError();
        } catch (Exception e) {
            mError = EOSError.UNKNOWNERROR;
        }
    }

    EOSItem mItem;

}; /* EOSGetObjectURLCommand */
