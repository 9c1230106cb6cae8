/*
 * When the result is 0 and the value is an ObjectProperty, copies its data size into
 * command.resultSize and its approximate size into command.transferredSize. Other values are
 * ignored, and the result is returned unchanged.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class EstimateSizeListener implements ImageLinkService.ResponseListener {
    public final IMLRequestEstimateTranscodeSizeCommand command;

    public EstimateSizeListener(IMLRequestEstimateTranscodeSizeCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(int result, Object value) {
        if (result == 0) {
            if (value instanceof ImageLinkService.ObjectProperty) {
                ImageLinkService.ObjectProperty info = (ImageLinkService.ObjectProperty) value;
                command.resultSize = info.getDataSize();
                command.transferredSize = info.getApproxDataSize();
            }
        }
        return result;
    }
}
