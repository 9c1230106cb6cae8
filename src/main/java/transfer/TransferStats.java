package transfer;

/**
 * Per-format totals of the saved files of the download history (DownloadController.queue.target),
 * reported with the summary event and zeroed with the history.
 */
public final class TransferStats {
    public long jpegCount;
    public long cr2Count;
    public long cr3Count;
    public long heifCount;
    public long hdrRawCount;
    public long mp4Count;
    public long movCount;
}
