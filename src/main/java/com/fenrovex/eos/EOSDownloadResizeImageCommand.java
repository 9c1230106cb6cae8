/*
 * Variant of the image download that asks the SDK for a resized copy using the camera's resize
 * option. If the target file already exists, it downloads to a temporary sibling first. It then
 * deletes the original and renames the temporary file into place; if either step fails, outputPath
 * points at the temporary file. Errors are remapped much as in the parent.
 */
package com.fenrovex.eos;

import java.io.File;

class EOSDownloadResizeImageCommand extends EOSDownloadImageCommand {
    public EOSDownloadResizeImageCommand(EOSCamera camera, CameraItem imageItem) {
        super(camera, imageItem, null);
    }

    @Override
    public void onExecute() {

        EOSCamera cam = this.camera;
        CameraItem imageItem = this.imageItem;
        int err = SDK.EDS_ERR_OK;

        try {
            imageItem.setThumbState(3);  // 3 = downloading
            String save_path = getOutputPath();

            // Despite its name, outputDir refers to the target file here.
            File outputDir = new File(save_path);
            String backup_file = null;
            String tmp_file = null;
            if (outputDir.exists()) {
                // For example, /d/IMG.JPG becomes /d/dummy_IMG.JPG, and a path with no '/' such as
                // IMG.JPG becomes IMG.JPG_dummy.
                int pos = save_path.lastIndexOf('/');
                if (pos != -1)
                    tmp_file = save_path.substring(0, pos + 1) + "dummy_" + save_path.substring(pos + 1);
                else
                    tmp_file = save_path + "_dummy";

                backup_file = save_path;
                save_path = tmp_file;
            }
            int option = cam.getResizeOption();
            // Passes the inherited cancel flag container, the same one cancelDownload sets.
            err = SDK.DownloadResizeImage(cam.cameraRef, imageItem.itemRef, save_path, mObjectContainer, option);
            SdkException.throwIfError(err);
            if (backup_file != null && tmp_file != null) {
                outputDir = new File(backup_file);
                // delete original file
                if (outputDir.delete()) {
                    // rename temp file
                    if ((new File(tmp_file)).renameTo(new File(backup_file)))
                        save_path = backup_file;
                }
            }

            // err is always OK here, because throwIfError has already thrown for any other value.
            if (err == SDK.EDS_ERR_OK)
                outputPath = save_path;
        } catch (SdkException ex) {
            // Codes 34 and 40 collapse into one code, and the other listed codes are rebuilt as
            // themselves. Unlisted codes, including 97, pass through unchanged.
            CameraErrorCode ns = ex.error;
            int err2 = ns.code;
            if (err2 == 34 || err2 == 40) {  // 34(0x22), 40(0x28)
                ns = new CameraErrorCode(268435973);
            } else if (err2 == 268435974) {
                ns = new CameraErrorCode(268435974);
            } else if (err2 == 268435983) {
                ns = new CameraErrorCode(268435983);
            } else if (err2 == 41223) {
                ns = new CameraErrorCode(41223);
            }
            status = ns;
        } catch (Exception ex) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
