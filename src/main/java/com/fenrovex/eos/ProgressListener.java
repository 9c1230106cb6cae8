package com.fenrovex.eos;

/**
 * Follows the download of a movie the camera has converted (transcoded) for the phone: the percent
 * downloaded so far, then the end with its result.
 */
public interface ProgressListener {
    void onDownloadProgress(int percent);

    void onFinished(CameraErrorCode error);
}
