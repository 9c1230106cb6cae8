package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Takes the sizes of the object to transcode from the camera's object property reply: the
 * approximate (transcoded) size as resultSize and the data size as transferredSize. Other
 * replies leave the command as it was.
 */
public final class ObjectPropertyListener implements ImageLinkService.ResponseListener {
    public final IMLStartTranscodeCommand command;

    public ObjectPropertyListener(IMLStartTranscodeCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(int result, Object value) {
        if (result == 0 && value instanceof ImageLinkService.ObjectProperty) {
            ImageLinkService.ObjectProperty property = (ImageLinkService.ObjectProperty) value;
            command.resultSize = property.getApproxDataSize();
            command.transferredSize = property.getDataSize();
        }
        return result;
    }
}
