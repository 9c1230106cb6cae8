package jp.co.fenrovex.ic.cameraconnect.capture;

/*
 * プレビューを閉じるコールバックメソッドを提供します
 */
interface ClosePreviewCallback {
    /*
     * プレビューを閉じます
     */
    void closePreview();
}
