package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Collects the outcome of a GPS tag attach into the command.
 */
public final class ImageLinkResponseListener implements ImageLinkService.ResponseListener {
    public final IMLAattachGpsTagInfoCommand command;

    public ImageLinkResponseListener(IMLAattachGpsTagInfoCommand iMLAattachGpsTagInfoCommand) {
        this.command = iMLAattachGpsTagInfoCommand;
    }

    @Override
    public final int onResponse(int i, Object obj) {
        IMLAattachGpsTagInfoCommand iMLAattachGpsTagInfoCommand = this.command;
        // On code 0 obj must be a decimal string, or parseInt throws. The values add up across
        // responses.
        if (i == 0) {
            iMLAattachGpsTagInfoCommand.pendingError += Integer.parseInt((String) obj);
        } else if (i == -1 && (obj instanceof ImageLinkService.ActionFailReason)) {
            iMLAattachGpsTagInfoCommand.errorCode = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) obj);
        }
        // The response code goes back unchanged.
        return i;
    }
}
