package jp.co.fenrovex.ic.cameraconnect.capture;

/*
 * 動画画質変更の通知を行うためのコールバックを扱います
 */
interface RequestMovieAlertCallback {
    /**
     * 動画画質変更の通知
     */
    void requestMovieQualityAlert();
}
