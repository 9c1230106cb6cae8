package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Collects ImageLink responses for a GPS tag attach command by writing directly into its fields.
 */
public final class ImageLinkResponseListener implements ImageLinkService.ResponseListener {
    public final IMLAattachGpsTagInfoCommand command;

    public ImageLinkResponseListener(IMLAattachGpsTagInfoCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(int result, Object data) {
        IMLAattachGpsTagInfoCommand iMLAattachGpsTagInfoCommand = this.command;
        // On code 0 data must be a decimal string, or parseInt throws. The values add up across
        // responses.
        if (result == 0) {
            iMLAattachGpsTagInfoCommand.pendingError += Integer.parseInt((String) data);
        } else if (result == -1 && (data instanceof ImageLinkService.ActionFailReason)) {
            iMLAattachGpsTagInfoCommand.errorCode = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) data);
        }
        return result;
    }
}
