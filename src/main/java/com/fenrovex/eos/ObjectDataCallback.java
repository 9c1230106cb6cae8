package com.fenrovex.eos;

import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Receives one chunk of an ImageLink image download: records it on the command, advances
 * bytesReceived towards totalBytes and appends the chunk to the file. A failure reason (-1) becomes
 * the command's lastError.
 */
public final class ObjectDataCallback implements ImageLinkService.ResponseListener {
    public final IMLDownloadImageCommand command;
    public final FileOutputStream outputStream;

    public ObjectDataCallback(IMLDownloadImageCommand command, FileOutputStream outputStream) {
        this.command = command;
        this.outputStream = outputStream;
    }

    @Override
    public final int onResponse(int type, Object object) {
        IMLDownloadImageCommand c = this.command;
        if (type == 0) {
            if (object instanceof ImageLinkService.RetObjectData) {
                ImageLinkService.RetObjectData data = (ImageLinkService.RetObjectData) object;
                c.objectData = data;
                c.totalBytes = data.getTotalSize();
                c.bytesReceived += data.getSendSize();
                if (data.getSendSize() > 0) {
                    try {
                        outputStream.write(data.getData(), 0, (int) data.getSendSize());
                        outputStream.flush();
                    } catch (IOException e) {
                        // The file can no longer be written: reported as the write error 268435973.
                        c.lastError = 268435973;
                    }
                }
            }
        } else if (type == -1 && object instanceof ImageLinkService.ActionFailReason) {
            c.lastError = ImageLinkHelper.toErrorCode((ImageLinkService.ActionFailReason) object);
        }
        return type;
    }
}
