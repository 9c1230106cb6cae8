/*
 * Broadcasts camera connection changes to any number of registered ImageLinkConnectListener
 * objects, while keeping its base class's single-listener path. Each changeState or get method
 * builds a small NotifyBase command that names one callback, then runs it once per registered
 * listener in registration order. For connect, disconnect, version, capability and
 * notice-disconnect, it then calls the base method so the base listener hears the same event.
 * Appear and disappear reach only the registered list. noticeConnectTo and updateCameraName are
 * inherited unchanged and reach only the base listener.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// カメラとの接続・隔離に応じて、システムへ通知
public class ImageLinkConnectionNotifier extends ImageLinkConnectionNotifierBase {
    private static ImageLinkConnectionNotifier imageLinkConnectManager = null;
    // システム通知先
    private List<ListenerContainer> m_lstListener = null;

    /**
     * Creates the one shared notifier on the first call; later calls return the same object, so
     * listeners registered through it stay registered for every caller.
     */
    public static ImageLinkConnectionNotifier getInstance() {
        if (imageLinkConnectManager == null) {
            imageLinkConnectManager = new ImageLinkConnectionNotifier();
        }
        return imageLinkConnectManager;
    }

    /**
     * Protected rather than private, so a subclass can construct itself. The list starts empty,
     * and the capacity of ten is only an initial size that grows as entries are added.
     */
    protected ImageLinkConnectionNotifier() {
        m_lstListener = new ArrayList<ListenerContainer>(10);
    }

    /**
     * システムへの通知先を追加します。
     */
    public boolean addSystemListener(ImageLinkConnectListener in_itfListener) {
        // Returns false only for a null listener. A listener that is already registered is added
        // again, and it will then be notified twice per event.
        boolean bRet = false;
        if (in_itfListener != null) {
            if (DEBUG) {
                Log.v(TAG, String.format("ImageLinkConnectionNotifier_15S1#addSystemListener  idx=%d, itfListener=%s",
                        m_lstListener.size(), in_itfListener.getClass().getSimpleName()));
            }
            ListenerContainer container = new ListenerContainer(in_itfListener);
            m_lstListener.add(container);
            bRet = true;
        }
        return bRet;
    }
    /**
     * システムへの通知先を削除します。
     */
    public boolean removeSystemListener(ImageLinkConnectListener in_itfListener) {
        // Stays false for a null argument or for a listener that is not in the list.
        boolean bRet = false;
        if (in_itfListener != null) {
            int nCount = m_lstListener.size();
            // Scans from newest to oldest and stops at the first reference match. A listener added
            // twice therefore needs two removals, and the first removal drops the later copy.
            for (int i = nCount - 1; i >= 0; i--) {
                ListenerContainer container = m_lstListener.get(i);
                ImageLinkConnectListener itfTmp = container.getListener();
                if (itfTmp != null && itfTmp == in_itfListener) {
                    m_lstListener.remove(i);
                    bRet = true;
                    if (DEBUG) {
                        Log.v(TAG, String.format("ImageLinkConnectionNotifier_15S1#removeSystemListener  idx=%d, itfListener=%s", i, in_itfListener.getClass().getSimpleName()));
                    }
                    break;
                }
            }
        }
        return bRet;
    }

    /**
     * アイコン出現状態
     */
    public void changeStateAppear() {
        // Goes only to the registered list, because the base class has no appear callback for its
        // single listener.
        NotifyBase notifyInst = new NotifyAppear();
        runSystemListener(notifyInst);
    }

    /**
     * アイコン消滅状態
     */
    public void changeStateDisappear() {
        // Like appear, this reaches only the registered list.
        NotifyBase notifyInst = new NotifyDisappear();
        runSystemListener(notifyInst);
    }

    /**
     * カメラに接続
     */
    public void changeStateConnect() {
        // Set before notifying, so a listener that calls isConnect inside its callback already
        // sees true.
        connect = true; // 接続状態を保持

        NotifyBase notifyInst = new NotifyConnect();
        runSystemListener(notifyInst);

        // The base call sets the flag again and then notifies the base's single listener, after
        // every registered listener has been served.
        super.changeStateConnect();
    }

    /**
     * カメラから隔離
     */
    public void changeStateDisconnect() {
        // Cleared first, so callbacks see isConnect return false.
        connect = false; // 接続状態を保持

        NotifyBase notifyInst = new NotifyDisconnect();
        runSystemListener(notifyInst);

        super.changeStateDisconnect();
    }

    /**
     * Version確認状態
     */
    public void getVersionStatus() {
        NotifyBase notifyInst = new NotifyVersionStatus();
        runSystemListener(notifyInst);

        // Registered listeners hear versionStatus before the base listener does.
        super.getVersionStatus();
    }

    /**
     * キャパビリティー情報取得完了
     */
    public void getCapabilityInfo() {
        NotifyBase notifyInst = new NotifyCapabilityInfo();
        runSystemListener(notifyInst);

        super.getCapabilityInfo();
    }

    /**
     * カメラから隔離されたことを通知
     */
    public void noticeDisconnect() {
        NotifyBase notifyInst = new NotifyNoticeDisconnect();
        runSystemListener(notifyInst);

        super.noticeDisconnect();
    }

    /**
     * システムへ通知を出します。
     */
    protected void runSystemListener(NotifyBase in_notifyInst) {
        // A null command is ignored. Otherwise one command object is reused: it is pointed at each
        // listener in turn and run synchronously on the calling thread.
        if (in_notifyInst != null) {
            int nCount = m_lstListener.size();
            for (int i = 0; i < nCount; i++) {
                ListenerContainer container = m_lstListener.get(i);
                ImageLinkConnectListener itfTmp = container.getListener();
                // Containers holding null are skipped; addSystemListener never stores one.
                if (itfTmp != null) {
                    in_notifyInst.setListener(itfTmp);
                    in_notifyInst.run();
                }
            }
        }
    }

    /**
     * システム通知用注入器(基底)
     */
    protected static abstract class NotifyBase implements Runnable {
        protected ImageLinkConnectListener m_itfListener = null;
        public NotifyBase() {
        }
        public ImageLinkConnectListener getListener() {
            return m_itfListener;
        }
        public void setListener(ImageLinkConnectListener in_itfListener) {
            m_itfListener = in_itfListener;
        }
        @Override
        public abstract void run();
    }

    /**
     * システム通知用注入器（登録先）
     */
    protected static class ListenerContainer {
        private ImageLinkConnectListener m_itfListener;
        public ListenerContainer(ImageLinkConnectListener in_itfListener) {
            m_itfListener = in_itfListener;
        }
        public ImageLinkConnectListener getListener() {
            return m_itfListener;
        }
    }

    // アイコン消滅状態
    protected static class NotifyDisappear extends NotifyBase {
        public NotifyDisappear() {
        }
        public void run() {
            // Uses the listener that runSystemListener stored just before calling run.
            m_itfListener.disappear();
        }
    }
    // アイコン出現状態
    protected static class NotifyAppear extends NotifyBase {
        public NotifyAppear() {
        }
        public void run() {
            m_itfListener.appear();
        }
    }
    // カメラから隔離
    protected static class NotifyDisconnect extends NotifyBase {
        public NotifyDisconnect() {
        }
        public void run() {
            m_itfListener.disconnect();
        }
    }
    // カメラに接続
    protected static class NotifyConnect extends NotifyBase {
        public NotifyConnect() {
        }
        public void run() {
            // Fires connect on one registered listener; runSystemListener repeats this for each
            // entry.
            m_itfListener.connect();
        }
    }
    // Version確認状態
    protected static class NotifyVersionStatus extends NotifyBase {
        public NotifyVersionStatus() {
        }
        public void run() {
            m_itfListener.versionStatus();
        }
    }
    // キャパビリティー情報取得完了
    protected static class NotifyCapabilityInfo extends NotifyBase {
        public NotifyCapabilityInfo() {
        }
        public void run() {
            m_itfListener.capabilityInfo();
        }
    }
    // カメラから隔離されたことを通知
    protected static class NotifyNoticeDisconnect extends NotifyBase {
        public NotifyNoticeDisconnect() {
        }
        public void run() {
            m_itfListener.noticeDisconnect();
        }
    }
}
