/*
 * A package-private callback for adding GPS information: it reports progress as a count, then a
 * final AttachResult with the number of items that succeeded.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

interface GpsAttachCallback {
    enum AttachResult{
        CARD_WRITE_PROTECT,
        NO_GPS_RECORD_LOG,
        NO_TARGET_ITEMS,
        ATTACH_FAILED_PART,
        ATTACH_SUCCESS
    }
    /**
     * GPS情報付与処理の進捗状況を通知する
     * @param num
     */
    void OnAttachProgress(int num);

    /**
     * 情報書き込み処理の結果を通知する
     * @param result
     * @param succeed_num
     */
    void OnAttachResult(AttachResult result, int succeed_num);

}
