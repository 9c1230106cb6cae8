/*
 * Enumerates the kinds of command, from the generic Command through the specific download,
 * transcode and transfer commands to CommandALL. The declaration order fixes each constant's
 * ordinal.
 */
package com.fenrovex.eos;

public enum CommandType {
    Command,
    CameraCommand,
    SetPropertyCommand,
    DownloadEvfCommand,
    DownloadImageCommand,
    DownloadThumbCommand,
    DownloadResizeImageCommand,
    DownloadPreviewCommand,
    DownloadMpfImageCommand,
    DownloadPartialMovieCommand,
    DownloadTranscodedBlock,
    StartTranscodeCommand,
    RequestObjectTransferMaCommand,
    DownloadRawDispImageCommand,
    DownloadSubImageCommand,
    GetWavInfoCommand,
    CommandALL;

}
