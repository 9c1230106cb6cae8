package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class IMLTranscodeResponseListener implements ImageLinkService.ResponseListener {
    public final IMLStartTranscodeCommand command;

    public IMLTranscodeResponseListener(IMLStartTranscodeCommand iMLStartTranscodeCommand) {
        this.command = iMLStartTranscodeCommand;
    }

    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener
    public final int onResponse(int i, Object obj) {
        IMLStartTranscodeCommand iMLStartTranscodeCommand = this.command;
        if (i != 0) {
            if (i == -1 && (obj instanceof ImageLinkService.ActionFailReason)) {
                // -1 with a fail reason is mapped to the command's error code; other failures
                // leave the command untouched.
                iMLStartTranscodeCommand.errorCode = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) obj);
            }
        } else if (obj instanceof ImageLinkService.RetObjectData) {
            iMLStartTranscodeCommand.objectData = (ImageLinkService.RetObjectData) obj;
            iMLStartTranscodeCommand.repeatFlag = iMLStartTranscodeCommand.objectData.getObjStatus();
            iMLStartTranscodeCommand.objectData.getTotalSize();
            // Offset accumulates the sent size of each response: starting at 0, two responses of
            // 4096 give 4096, then 8192.
            iMLStartTranscodeCommand.offset = iMLStartTranscodeCommand.objectData.getSendSize() + iMLStartTranscodeCommand.offset;
            iMLStartTranscodeCommand.progress = iMLStartTranscodeCommand.objectData.getProgress();
        }
        return i;
    }
}
