package com.fenrovex.eos;

import java.util.EnumSet;

/**
 * Downloads the full-size preview of an item (SDK.DownloadPreview); the path is in outputPath on
 * success and the file type the camera reports is stored on the item.
 */
public final class FullDownloadCommand extends EOSDownloadImageCommand {

    public FullDownloadCommand(EOSCamera camera, CameraItem item, DownloadCallback callback) {
        super(camera, item, callback, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadPreviewCommand));
    }

    @Override
    public void onExecute() {
        CameraItem item = this.imageItem;
        SDK.ObjectContainer fileType = new SDK.ObjectContainer();
        try {
            item.setThumbState(3);
            String path = getOutputPath();
            SdkException.throwIfError(SDK.DownloadPreview(camera.cameraRef, item.itemRef, path, fileType, mObjectContainer));
            this.outputPath = path;
            if (fileType.getObject() != null) {
                item.setFileType(fileType.getInt());
            }
        } catch (SdkException e) {
            if (fileType.getObject() != null) {
                item.setFileType(fileType.getInt());
            }
            int code = e.error.code;
            this.status = code == 34 || code == 40 ? new CameraErrorCode(268435973) : e.error;
        } catch (Exception e) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
