package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Reply to an ImageLink usecase request: a failure (-1) with a reason becomes the command's
 * errorCode; the reply code goes back unchanged.
 */
public final class FailReasonListener implements ImageLinkService.ResponseListener {
    public final ImageLinkUsecaseCommand command;

    public FailReasonListener(ImageLinkUsecaseCommand command) {
        this.command = command;
    }

    @Override
    public final int onResponse(int result, Object value) {
        if (result == -1 && value instanceof ImageLinkService.ActionFailReason) {
            command.errorCode = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) value);
        }
        return result;
    }
}
