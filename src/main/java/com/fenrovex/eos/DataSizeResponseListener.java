/*
 * Response listener that copies the object data size from an ImageLinkService reply into the
 * IMLDownloadResizeImageCommand it was built with, so the command can read objectSize afterwards.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DataSizeResponseListener implements ImageLinkService.ResponseListener {
    public final IMLDownloadResizeImageCommand command;

    public DataSizeResponseListener(IMLDownloadResizeImageCommand command) {
        this.command = command;
    }

    /**
     * Every path hands type back unchanged. Only a type 0 reply carrying an ObjectProperty changes
     * the command; any other payload or type leaves objectSize as it was.
     */
    @Override
    public final int onResponse(int type, Object data) {
        if (type == 0) {
            if (data instanceof ImageLinkService.ObjectProperty) {
                ImageLinkService.ObjectProperty property = (ImageLinkService.ObjectProperty) data;
                this.command.objectSize = property.getDataSize();
                property.getApproxDataSize();
                return type;
            }
        } else if (type == -1) {
            if (ImageLinkManager.trueValue.booleanValue()) {
                ImageLinkManager instance = ImageLinkManager.instance;
                return type;
            }
        } else if (type == -2 && ImageLinkManager.trueValue.booleanValue()) {
            ImageLinkManager instance = ImageLinkManager.instance;
        }
        return type;
    }
}
