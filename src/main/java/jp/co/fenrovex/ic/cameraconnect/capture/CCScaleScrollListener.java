package jp.co.fenrovex.ic.cameraconnect.capture;

/**
 * 撮影画面目盛りスクロールビュー状態変化Listener.
 *
 */
public interface CCScaleScrollListener {
    /**
     * 目盛りスクロールが停止した時に呼ばれる.
     *
     * @param currentVal 止まった時の目盛り値
     */
    void onScrollValueStopped(int currentVal);
}
