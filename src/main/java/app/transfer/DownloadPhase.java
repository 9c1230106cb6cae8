/*
 * Names two download phases, waiting for an operation and downloading.
 */
package app.transfer;

public enum DownloadPhase {
    OPERATION_WAIT,
    DOWNLOADING
}
