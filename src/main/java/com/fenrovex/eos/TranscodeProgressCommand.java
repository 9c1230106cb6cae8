/*
 * Polls the camera's transcode progress through the SDK and packs the total and done counts into
 * progressInfo. When the elapsed field, used as an item reference, is non-zero, a CameraItem is
 * attached as well. execute resets status to NO_ERROR, runs onExecute and calls finish(false), so
 * status stays NO_ERROR unless a step failed.
 */
package com.fenrovex.eos;

public final class TranscodeProgressCommand extends BaseCameraCommand {
    public ByteMatrixHolder progressInfo;

    public TranscodeProgressCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void execute() {
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        this.status = result;
        onExecute();
        finish(false);
    }

    @Override
    public final void onExecute() {
        // The same container receives the progress, then the item info, then the parent reference.
        SDK.ObjectContainer container = new SDK.ObjectContainer();
        SDK.TranscodeProgress progressData = new SDK.TranscodeProgress();

        try {
            int error = SDK.EdsGetTranscodeProgress(camera.cameraRef, container);
            SdkException.throwIfError(error);

            Object progressObject = container.getObject();
            progressData = (SDK.TranscodeProgress) progressObject;

            SdkException.throwIfNull(progressData);

            long imageRef = progressData.elapsed;
            // progressInfo is built before the item lookup, so if a later SDK call fails it keeps
            // the counts with no item, while status holds the error.
            progressInfo = new ByteMatrixHolder(progressData.total, progressData.done, 0, null);

            if (imageRef != 0L) {
                error = SDK.EdsGetDirectoryItemInfo(imageRef, container);
                SdkException.throwIfError(error);

                Object infoObject = container.getObject();
                SDK.DirectoryItemInfo itemInfo = (SDK.DirectoryItemInfo) infoObject;

                SdkException.throwIfNull(itemInfo);

                CameraItem item = new CameraItem(itemInfo);
                item.setItemRef(imageRef);
                SDK.EdsRelease(imageRef);

                error = SDK.EdsGetParent(imageRef, container);
                SdkException.throwIfError(error);

                long thumbRef = container.getLong();
                if (thumbRef != 0L) {
                    item.setThumbRef(thumbRef);
                    SDK.EdsRelease(thumbRef);
                }

                progressInfo.data = item;
            }
        } catch (SdkException ex) {
            this.status = ex.error;
        } catch (Exception ex) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
