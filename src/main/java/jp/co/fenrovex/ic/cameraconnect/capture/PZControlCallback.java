package jp.co.fenrovex.ic.cameraconnect.capture;

/*
 * パワーズームコントロールに関するコールバックメソッドを定義します
 */
interface PZControlCallback extends CaptureMarker {
    /*
     * パワーズームに動きがありました。
     */
    void onChanged(CCPowerZoomControl.ZOOM_DIRECTION zoomDirection, int clickCount);

    /*
     * パワーズームに対する操作が終了しました。
     */
    void onFinished();

    /*
     * パワーズームボタンが無効化された状態でタップされました。
     */
    void onDisableTapped();
}
