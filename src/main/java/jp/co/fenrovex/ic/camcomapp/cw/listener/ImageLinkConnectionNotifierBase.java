/*
 * Holds the connection flag and one ImageLinkConnectListenerBase, and forwards each connection
 * event to that listener when one is set. changeStateConnect and changeStateDisconnect update the
 * flag before notifying; the other methods only notify. ImageLinkConnectionNotifier extends this
 * class and calls these methods after serving its own listener list.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

public abstract class ImageLinkConnectionNotifierBase {
    /**
     * TAG and DEBUG are static, so every subclass instance shares them. The subclass writes its
     * log lines only when DEBUG is true.
     */
    protected static String TAG = "ImageLinkConnectionNotifier";
    protected static boolean DEBUG = false;

    // 接続状態の保持
    protected boolean connect = false;

    /**
     * Holds one listener at a time. setListener replaces the previous one and removeListener
     * clears it; after that, every event is dropped.
     */
    private ImageLinkConnectListenerBase listener;

    protected ImageLinkConnectionNotifierBase() {
    }

    public void noticeConnectTo() {
        if (listener != null) {
            listener.noticeConnectTo();
        }
    }

    /**
     * カメラに接続
     */
    public void changeStateConnect() {
        connect = true; // 接続状態を保持

        if (listener != null) {
            listener.connect();
        }
    }

    /**
     * カメラから隔離
     */
    public void changeStateDisconnect() {
        connect = false; // 接続状態を保持

        if (listener != null) {
            listener.disconnect();
        }
    }

    /**
     * Version確認状態
     */
    public void getVersionStatus() {
        if (listener != null) {
            listener.versionStatus();
        }
    }

    /**
     * キャパビリティー情報取得完了
     */
    public void getCapabilityInfo() {
        if (listener != null) {
            listener.capabilityInfo();
        }
    }

    /**
     * カメラから隔離されたことを通知
     */
    public void noticeDisconnect() {
        if (listener != null) {
            listener.noticeDisconnect();
        }
    }

    /**
     * カメラ名の更新を通知
     */
    public void updateCameraName() {
        if (listener != null) {
            listener.updateCameraName();
        }
    }

    /**
     * カメラへの接続状態を取得します。
     * @return
     * true: カメラに接続
     * false: 非接続
     */
    public boolean isConnect() {
        return connect;
    }

    public void setListener(ImageLinkConnectListenerBase listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }
}
