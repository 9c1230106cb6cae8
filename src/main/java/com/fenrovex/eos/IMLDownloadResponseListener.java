/*
 * Response listener for an image download command: a successful object-property reply sets the
 * command's fileSize, and every reply code is returned unchanged.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class IMLDownloadResponseListener implements ImageLinkService.ResponseListener {

    public final IMLDownloadImageCommand command;

    public IMLDownloadResponseListener(IMLDownloadImageCommand iMLDownloadImageCommand) {
        this.command = iMLDownloadImageCommand;
    }

    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener
    public final int onResponse(int result, Object data) {
        // Only result 0 with an ObjectProperty changes the command. Result 0 with any other data,
        // -1, -2 and all other codes leave the command as it was.
        if (result == 0) {
            if (data instanceof ImageLinkService.ObjectProperty) {
                ImageLinkService.ObjectProperty objectProperty = (ImageLinkService.ObjectProperty) data;
                long dataSize = objectProperty.getDataSize();
                IMLDownloadImageCommand iMLDownloadImageCommand = this.command;
                // fileSize takes the exact size from getDataSize, not the approximate size.
                iMLDownloadImageCommand.fileSize = dataSize;
                objectProperty.getApproxDataSize();
                return result;
            }
        } else if (result == -1) {
            if (ImageLinkManager.trueValue) {
                ImageLinkManager sender = ImageLinkManager.instance;
                return result;
            }
        } else if (result == -2 && ImageLinkManager.trueValue) {
            ImageLinkManager sender2 = ImageLinkManager.instance;
        }
        return result;
    }
}
