package com.fenrovex.eos;

import java.util.EnumSet;

/**
 * Downloads the MPF image of an item (models that store one) into the same place as
 * EOSDownloadImageCommand; the path is in outputPath on success.
 */
public final class MpfDownloadCommand extends EOSDownloadImageCommand {

    public MpfDownloadCommand(EOSCamera camera, CameraItem item) {
        super(camera, item, null, EnumSet.of(CommandType.CameraCommand, CommandType.DownloadMpfImageCommand));
    }

    @Override
    public void onExecute() {
        CameraItem item = this.imageItem;
        try {
            item.setThumbState(3);
            String path = getOutputPath();
            SdkException.throwIfError(SDK.DownloadMpfImage(item.itemRef, path, this));
            this.outputPath = path;
        } catch (SdkException e) {
            int code = e.error.code;
            // The same remapping as EOSDownloadImageCommand: 34 and 40 mean the phone storage failed.
            this.status = code == 34 || code == 40 ? new CameraErrorCode(268435973) : e.error;
        } catch (Exception e) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
