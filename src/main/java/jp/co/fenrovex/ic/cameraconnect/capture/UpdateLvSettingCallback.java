package jp.co.fenrovex.ic.cameraconnect.capture;

/*
 * ライブビュー表示をカメラに応じて調整する必要があるための呼び出しです。
 */
interface UpdateLvSettingCallback {
    /*
     * ライブビューの回転を行います
     */
    void requestChangeLvRotation();

    /*
     * ライブビューとリモートライブビューを切り替えるよう要求します
     */
    void requestChangeRemoteLv();

    /*
     * ライブビューのミラーリング状態を変更するよう要求します
     */
    void requestChangeLvMirrorState();
}
