package com.fenrovex.eos;

/**
 * Receives the percentage of a running image download (EOSDownloadImageCommand.progressHandler).
 */
public interface DownloadCallback extends EOSCamera.ProgressCallback {
}
