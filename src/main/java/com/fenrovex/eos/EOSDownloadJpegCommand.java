/*
 * Command that saves the display JPEG of a camera RAW item under its output path with a .jpg
 * suffix, and maps SDK failures to status codes.
 */
package com.fenrovex.eos;

import java.io.File;

/* downloads the display jpeg of a raw image. */
public final class EOSDownloadJpegCommand extends EOSDownloadImageCommand {

    @Override
    public final void onExecute() {
        CameraItem cameraItem = this.imageItem;
        SDK.ObjectContainer container = new SDK.ObjectContainer();

        try {
            cameraItem.setThumbState(3);
            // Only an upper-case .CR2 or .CR3 at the end is swapped: IMG_0001.CR3 becomes
            // IMG_0001.jpg, but img_0001.cr3 stays unchanged.
            String fileName = getOutputPath().replaceAll("\\.CR2$", ".jpg").replaceAll("\\.CR3$", ".jpg"); /* jpg get file name addition. */
            // If the file already exists the download is skipped, yet outputPath still points to
            // that file.
            if (!new File(fileName).exists()) {
                /* check for file exists */
                SdkException.throwIfError(SDK.DownloadRawDispImage(this.camera.cameraRef, cameraItem.itemRef, fileName, container, mObjectContainer));

            }
            this.outputPath = fileName; // set file name with jpg extend.
        } catch (SdkException e) {
            // The container is read only if the SDK filled it before failing.
            if (container.getObject() != null) {
                cameraItem.setFileType(container.getInt());
            }
            // Codes 34 and 40 share one status. 41223 and 268435974 get new CameraErrorCode
            // objects with the same code. Every other code keeps the SDK's error.
            switch (e.error.code) {
                case 34:
                case 40:
                    this.status = new CameraErrorCode(268435973);
                    break;
                case 41223:
                    this.status = new CameraErrorCode(41223);
                    break;
                case 268435974:
                    this.status = new CameraErrorCode(268435974);
                    break;
                default:
                    this.status = e.error;
                    break;
            }
        } catch (Exception e) {
            this.status = CameraErrorCode.ERROR_COMMON_5;
        }
    }

    public EOSDownloadJpegCommand(EOSCamera camera, CameraItem cameraItem, DownloadCallback dataFormat) {
        super(camera, cameraItem, dataFormat);
    }
}
