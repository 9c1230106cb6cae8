/*
 * Reception callbacks forwarded by PushEventNotifier: a thumbnail with its metadata and temp file
 * name, original-transfer progress, and total counts.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public interface PushReceptionListener {
    void receptionThumbnail(int totalNumber, int captureNumber,
            ReceptionThumbnailData thumbnailInfo, String tempFileName);
    void receptionOriginal(int totalNumber, int captureNumber,
						   int transNumber, int percent, boolean isTransCodeImage,
						   String real);
    void receptionTotalCount(int totalNumber, int captureNumber);
}
