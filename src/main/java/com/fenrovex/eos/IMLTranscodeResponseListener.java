/*
 * Listener for transcode replies. A successful reply copies its data, progress, status and byte
 * count into the command; a -1 failure reason goes into errorCode. The result code is always
 * returned unchanged.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class IMLTranscodeResponseListener implements ImageLinkService.ResponseListener {
    public final IMLStartTranscodeCommand command;

    public IMLTranscodeResponseListener(IMLStartTranscodeCommand command) {
        this.command = command;
    }

    @Override // jp.co.fenrovex.android.imagelink.ImageLinkService.ResponseListener
    public final int onResponse(int result, Object data) {
        IMLStartTranscodeCommand iMLStartTranscodeCommand = this.command;
        if (result != 0) {
            // -1 with an ActionFailReason is converted into the command's errorCode; any other
            // nonzero reply changes nothing.
            if (result == -1 && (data instanceof ImageLinkService.ActionFailReason)) {
                iMLStartTranscodeCommand.errorCode = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) data);
            }
        } else if (data instanceof ImageLinkService.RetObjectData) {
            iMLStartTranscodeCommand.objectData = (ImageLinkService.RetObjectData) data;
            // repeatFlag takes the object status of the latest reply.
            iMLStartTranscodeCommand.repeatFlag = iMLStartTranscodeCommand.objectData.getObjStatus();
            iMLStartTranscodeCommand.objectData.getTotalSize();
            // offset builds up across replies: starting at 0, two replies that each sent 4096
            // bytes give 4096 and then 8192.
            iMLStartTranscodeCommand.offset = iMLStartTranscodeCommand.objectData.getSendSize() + iMLStartTranscodeCommand.offset;
            iMLStartTranscodeCommand.progress = iMLStartTranscodeCommand.objectData.getProgress();
        }
        return result;
    }
}
