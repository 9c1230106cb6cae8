/*
 * Response listener that writes downloaded object data into a file one chunk at a time and records
 * progress and errors on the IMLDownloadResizeImageCommand it was built with. Each type 0 reply
 * advances the command's offset and writes that chunk to the shared output stream. A type -1 reply
 * turns the service's failure reason into an error code. The command owns offset, maxOffset and
 * errorCode, and this listener updates them across repeated calls.
 */
package com.fenrovex.eos;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DownloadDataListener implements ImageLinkService.ResponseListener {
    public final IMLDownloadResizeImageCommand command;
    public final FileOutputStream outputStream;

    public DownloadDataListener(IMLDownloadResizeImageCommand command, FileOutputStream outputStream) {
        this.command = command;
        this.outputStream = outputStream;
    }

    @Override
    public final int onResponse(int type, Object object) {
        FileOutputStream lOut = this.outputStream;
        IMLDownloadResizeImageCommand c = this.command;
        if (type == 0) {
            if (object instanceof ImageLinkService.RetObjectData) {
                c.retObjectData = (ImageLinkService.RetObjectData) object;
                c.maxOffset = c.retObjectData.getTotalSize();
                // offset adds up send sizes across replies, while maxOffset is reset to the total
                // each time. For example, replies of 4096 and 2048 bytes for a 6144-byte object
                // leave both offset and maxOffset at 6144.
                c.offset += c.retObjectData.getSendSize();
                // A chunk is written only once offset is positive, so a first reply with a send
                // size of zero writes nothing.
                if (0 < c.offset) {
                    try {
                        // retry the write after freeing memory
                        while (true) {
                            try {
                                lOut.write(c.retObjectData.getData(), 0, (int) c.retObjectData.getSendSize());
                                lOut.flush();
                                return type;
                            } catch (OutOfMemoryError e) {
                                System.gc();
                            } catch (FileNotFoundException e2) {
                                CameraErrorCode result = new CameraErrorCode(EOSError.EOS_ERR_FILE_NOT_FOUND);
                                SdkException exception = new SdkException(result.toString());
                                exception.error = result;
                                throw exception;
                            } catch (IOException e3) {
                                CameraErrorCode result2 = new CameraErrorCode(268435973);
                                SdkException exception2 = new SdkException(result2.toString());
                                exception2.error = result2;
                                throw exception2;
                            }
                        }
                    } catch (SdkException e) {
                        c.errorCode = e.error.code;
                        return type;
                    }
                }
            }
        } else if (type == -1) {
            if (object instanceof ImageLinkService.ActionFailReason) {
                ImageLinkService.ActionFailReason failReason = (ImageLinkService.ActionFailReason) object;
                c.errorCode = ImageLinkHelper.toErrorCode(failReason);
                return type;
            }
        } else if (type == -2) {
            ImageLinkManager.trueValue.booleanValue();
        }
        return type;
    }
}
