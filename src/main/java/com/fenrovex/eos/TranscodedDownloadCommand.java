/*
 * Download command that fetches a transcoded copy of an item into the path from getOutputPath,
 * recording that path as outputPath only when the SDK reports success.
 */
package com.fenrovex.eos;

import java.util.EnumSet;

public final class TranscodedDownloadCommand extends EOSDownloadImageCommand {
    public TranscodedDownloadCommand(EOSCamera camera, CameraItem item, DownloadCallback callback, EnumSet options) {
        super(camera, item, callback, options);
    }

    @Override
    public final void onExecute() {
        CameraItem item = imageItem;
        try {
            item.setThumbState(3);

            String destPath = getOutputPath();
            int error = SDK.DownloadTranscodedBlock(camera.cameraRef, item.itemRef, destPath, mObjectContainer);
            SdkException.throwIfError(error);
            if (error == 0) {
                outputPath = destPath;
            }
        } catch (SdkException e) {
            status = e.error;
            int code = status.code;
            // Codes 34 and 40 are reported as 268435973. The next three listed codes are replaced
            // by a new error object with the same code, and any other code keeps the
            // SdkException's own error.
            if (code == 34 || code == 40) {
                status = new CameraErrorCode(268435973);
            } else if (code == 268435974) {
                status = new CameraErrorCode(268435974);
            } else if (code == 268435983) {
                status = new CameraErrorCode(268435983);
            } else if (code == 41223) {
                status = new CameraErrorCode(41223);
            }
        } catch (Exception e2) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    @Override
    public final synchronized void cancelDownload() {
        mObjectContainer.setObject(Boolean.TRUE);
        SDK.SetIsTranscodedBlockCanceled(true);
    }
}
