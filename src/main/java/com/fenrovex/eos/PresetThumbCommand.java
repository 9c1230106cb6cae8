/*
 * Downloads the preset thumbnail at index from the camera and decodes it into thumbnail. A handle
 * of 0 does nothing and leaves status unchanged.
 */
package com.fenrovex.eos;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class PresetThumbCommand extends BaseCameraCommand {
    public int index;
    public Bitmap thumbnail;

    public PresetThumbCommand(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void onExecute() {
        try {
            long handle = camera.cameraRef;
            if (handle != 0) {
                SDK.ObjectContainer imageData = new SDK.ObjectContainer();
                int result = SDK.DownloadCAssistPresetThumb(handle, index, imageData);
                // SDK result 0x80 maps to error 128. Other nonzero results skip decoding and leave
                // status unchanged with thumbnail null.
                SdkException.throwIfConditionMet(0x80 == result, new CameraErrorCode(128));

                if (result == 0) {
                    byte[] buffer = (byte[]) imageData.getObject();

                    if (buffer != null) {
                        thumbnail = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    }

                    // A download that gave no bytes or could not be decoded raises a
                    // SdkException here.
                    SdkException.throwIfNull(thumbnail);
                }
            }

        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding triggers a collection request and reports
            // ERROR_COMMON_2.
            System.gc();
            status = CameraErrorCode.ERROR_COMMON_2;
        } catch (SdkException e) {
            status = e.error;
        } catch (Exception e) {
            status = CameraErrorCode.ERROR_COMMON_5;
        }
    }
}
