/*
 * Forwards Rc start, end and failure notices to one RcEventListener, and keeps a run flag for the
 * image capture thread. The flag is written through set__isRun and read only when setRcModeNG
 * fires, where it becomes the listener's pulling argument. Callers must update the flag before
 * raising a failure if the listener is to see the current state.
 */
package jp.co.fenrovex.ic.camcomapp.cw.listener;

import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;

public class RcEventNotifier {

    private static RcEventNotifier rcEventNotifier = null;
    private RcEventListener rcEventListener;
    /**
     * Starts false, and only set__isRun changes it.
     */
    private boolean 		m_bRun = false;

    private RcEventNotifier() {
    }

    public static RcEventNotifier getInstance() {
        if (rcEventNotifier == null) {
            rcEventNotifier = new RcEventNotifier();
        }

        return rcEventNotifier;
    }

    public void setRcEventListener(RcEventListener in_rcEventListener) {
        this.rcEventListener = in_rcEventListener;
    }

    public RcEventListener getRcEventListener() {
        return rcEventListener;
    }

    public void removeRcEventListener() {
        rcEventListener = null;
    }

    /**
     * 画像取り込みスレッド起動状態を設定
     * @param in_bRun 画像取り込みスレッド起動状態
     */
    public void set__isRun(boolean in_bRun) {
        m_bRun = in_bRun;
    }

    /**
     * 画像取り込みスレッド起動状態を取得
     * @return m_bRun
     */
    public boolean get__isRun() {
        return m_bRun;
    }

    public void setRcStart(RequestCommand rcRequest) {
        if (rcEventListener != null) {
            rcEventListener.rcStartNotify(rcRequest);
        }
    }

    public void setRcEnd(RequestCommand rcRequest) {
        if (rcEventListener != null) {
            rcEventListener.rcEndNotify(rcRequest);
        }
    }

    /**
     * 画像取込み限界到達時の切断処理Indication
     * @param rcRequest リクエストコマンド
     * @param nErrReason 切断処理要因(モデル毎)
     */
    public void setRcModeNG(RequestCommand rcRequest, long nErrReason) {
        if (rcEventListener != null) {
            // m_bRun is read at the moment of this call, not captured earlier.
            rcEventListener.rcModeNGNotify(rcRequest, nErrReason, m_bRun);
        }
    }
}
