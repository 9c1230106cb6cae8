/*
 * Shows two live-view frame-rate readouts as text views added to a parent view group, driven by
 * camera events from the EOS broadcaster. Each live-view update is timestamped once and fed to two
 * estimators: one averages the instantaneous rate of 20 consecutive frame intervals, the other
 * counts frames over windows of at least one second. Neither estimator sets a view directly; each
 * queues its text through m_ksgHandler, and run() applies it to the view chosen by the message
 * code. A change of the EVF output device property resets the counters, and _myDispose()
 * unregisters the listener and releases the handler.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc.debug;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.SDK4External;

import norverix.handler.KSGHandler;
import norverix.interfaces.IKSGRunnable;
import norverix.interfaces.c_sharp.ICSDisposable;

/**
 * LVFpsLabel ライブビューのfpsを表示するラベル
 */
public class LVFpsLabel implements EOSEventListener, IKSGRunnable, ICSDisposable
{
    private static final String VER = "1.0.0.0";

    /**
     * Set by every constructor, so it holds the most recently constructed instance; disposal does
     * not clear it.
     */
    private static LVFpsLabel g_LastThis = null;

    // シーケンス番号
    private static int g_nSeqNo = 0;

    // ガベージコレクト時に _myDispose() を呼ぶファイナライザ（Finalizeメソッド内が処理内容）
    private final Object m_objFinalizerGuardian = new Object()
    {
        // The guardian is held only by this instance's private field, so when both become garbage
        // its finalizer runs _myDispose() on the outer object; the disposed flag makes that a
        // no-op if disposal already happened.
        @Override
        protected void finalize() throws Throwable
        {
            LVFpsLabel.this._myDispose();
        }   // Finalize()
    };

    /**
     * Copy of the static counter at construction, so instances get 0, 1, 2 and so on in creation
     * order.
     */
    private int m_nSeqNo;                       // シーケンス番号
    private ViewGroup m_vgParent;               // 親
    private TextView m_textView1;
    private TextView m_textView2;

    /**
     * Count and sum of per-interval rates for the fps1 average; both are reset after every 20
     * samples.
     */
    private int m_fps1_nCount;
    private double m_fps1_fSumFPS;
    /**
     * Last completed fps1 average text, reposted between averages so the view keeps the previous
     * value; it is empty until the first 20 intervals have been summed.
     */
    private String m_fps1_strFps_last;

    /**
     * Time of the last fps2 display and the number of frames counted since then.
     */
    private long m_fps2_nLastDispTick;
    private long m_fps2_nCountPerSec;

    private long m_nStartTick;
    /**
     * Time of the previous live-view update, read by the fps1 interval before it is advanced.
     */
    private long m_nLastTick;
    private Context m_ctx;
    private KSGHandler m_ksgHandler;            // Handler

    // Disposed フラグ
    protected boolean m_bDisposed;

    // ---------
    // デバッグログフラグ static可変値
    private static boolean g_bDebugLog;
    public static boolean get__DebugLogFlag()
    {
        return g_bDebugLog;
    }
    public static void set__DebugLogFlag(
        boolean in_bDebugLog
    )
    {
        g_bDebugLog = in_bDebugLog;
    }

    static
    {
        // デバッグログフラグ static初期化
        set__DebugLogFlag(false);
    }

    // -------------------------------------------------------------
    // ログ出力

    /**
     * ログを出力する
     *
     * @param in_strLog
     */
    public static void putLogCat(
        String in_strLog
    )
    {
        // Every message is prefixed with [DBG] before going to the SDK user log; the debug-log
        // flag is not checked here.
        SDK4External.OutputUserLog("[DBG]"+in_strLog);
    }

    // -------------------------------------------------------------

    // コンストラクタ
    /**
     * コンストラクタ
     *
     * @param in_vgParent   親のViewGroup
     * @param in_ctx        コンテキスト
     */
    public LVFpsLabel(
        ViewGroup in_vgParent,
        Context in_ctx
    )
    {
        g_LastThis = this;  // デバッグ用

        m_nSeqNo = g_nSeqNo;
        g_nSeqNo++;

        // 親
        m_vgParent = in_vgParent;

        m_ctx = in_ctx;

        // Counters start at zero, so the first fps1 average needs a full 20 intervals.
        initFpsWork();

        m_ksgHandler = new KSGHandler();

        // setTextSize(float) takes scaled pixels, and argb(128,0,0,0) gives a half-transparent
        // black background.
        float fFontSize = 12;
        int nCol = Color.argb(128,0,0,0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT ,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // This placeholder stays until the first live-view update posts a real value.
        m_textView1 = new TextView(m_ctx);
        m_textView1.setText("fps1 : 999.99");
        m_textView1.setTextSize(fFontSize);
        m_textView1.setBackgroundColor(nCol);
        // Both views are appended to the parent in order, fps1 first, with wrap-content sizing.
        m_vgParent.addView(m_textView1, layoutParams);

        m_textView2 = new TextView(m_ctx);
        m_textView2.setText("fps2 : ???.??");
        m_textView2.setTextSize(fFontSize);
        m_textView2.setBackgroundColor(nCol);
        m_vgParent.addView(m_textView2, layoutParams);

        // イベントリスナ登録
        EOSEventBroadcaster.getInstance().addEventListener(
            EOSEvent.EventType.EOS_CAMERA_EVENT, this);

    }   // LVFpsLabel()

    @Override
    public void _myDispose()
    {
        // Setting the flag before releasing anything makes repeat calls, including the
        // finalizer's, do nothing; afterwards handleEvent() and run() throw IllegalStateException.
        if( m_bDisposed == false )
        {
            m_bDisposed = true;

            // イベントリスナ登録解除
            EOSEventBroadcaster.getInstance().removeEventListener(this);

            if( m_ksgHandler != null )
            {
                // The disposed check at the top of handleEvent() guards the estimators, which use
                // this field without a null check.
                m_ksgHandler._myDispose();
                m_ksgHandler = null;
            }
        }
    }   // _myDispose()

    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
    {
        _assert4DisposedException();

        // The two checks are separate ifs, but an event carries one ID, so at most one branch runs
        // per call.
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED)
        {
            // プロパティ値変更イベント
            procEosEvent_PropertyChanged(inEventType, inObject, inEvent);
        }

        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_LIVE_VIEW_UPDATE )
        {
            // ライブビュー更新
            procEosEvent_LiveViewUpdate(inEventType, inObject, inEvent);
        }
    }   // handleEvent()

    @Override
    public void run(Object in_refer)
    {
        _assert4DisposedException();

        Message msg = (Message)in_refer;

        // 呼び出し元によって処理を変える
        TextView textView;
        // Code 1 targets the fps1 view and 2 the fps2 view, matching the codes the two estimators
        // pass to makeContainer4Post; any other code is ignored.
        switch( msg.what )
        {
            case 1:
                textView = m_textView1;
                break;
            case 2:
                textView = m_textView2;
                break;
            default:
                textView = null;
                break;
        }

        if( textView != null )
        {
            // The estimators pass a String as the payload, which this cast relies on.
            textView.setText( (String)msg.obj );
        }

    }   // run()

    // Disposedオブジェクト にアクセスしようとした場合の例外を投げる。
    // (Disposeされているかどうかをオブジェクトのメンバ変数で判断)
    /**
     * 破棄済みオブジェクトのメソッドを呼び出した場合の例外を出す
     *
     * @throws IllegalStateException
     */
    protected void _assert4DisposedException() throws IllegalStateException
    {
        if (m_bDisposed)
        {
            // 破棄済みのObjectに対しメソッドが呼ばれた場合、IllegalStateExceptionを投げる。
            throw new IllegalStateException(toString());
        }
    }   // _assert4DisposedException()

    /**
     * Resets both estimators' counters and the stored fps1 text; m_nLastTick and the start time
     * are left unchanged.
     */
    private void initFpsWork()
    {
        m_fps1_nCount = 0;
        m_fps1_fSumFPS = 0;
        m_fps1_strFps_last = "";

        m_fps2_nLastDispTick = 0;
        m_fps2_nCountPerSec = 0;
    }   // initFpsWork()

    private void procEosEvent_PropertyChanged(
        EOSEvent.EventType inEventType,
        Object             inObject,
        EOSEvent           inEvent
    )
    {
        _assert4DisposedException();

        EOSProperty prop = (EOSProperty)inEvent.getEventArg();

        // Only the EVF output device property restarts measurement; other properties, and events
        // with no property argument, are ignored.
        if( prop != null
        && prop.getPropertyID() == EOSProperty.EOS_PropID_Evf_OutputDevice
        ) {
            initFpsWork();

            // 計測開始
            m_nStartTick = getTickCount();
        }

    }   // procEosEvent_PropertyChanged()

    private void procEosEvent_LiveViewUpdate(
            EOSEvent.EventType  inEventType,
            Object              inObject,
            EOSEvent            inEvent
    )
    {
        _assert4DisposedException();

        // One timestamp is shared by both estimators, so they measure the same frame at the same
        // instant.
        long nTick = getTickCount();

        procEosEvent_LiveViewUpdate_fps1(nTick,inEvent);
        procEosEvent_LiveViewUpdate_fps2(nTick,inEvent);

        // Advanced only after both estimators have run, because fps1 needs the previous update's
        // time to compute its interval.
        m_nLastTick = nTick;

    }   // procEosEvent_LiveViewUpdate()

    private void procEosEvent_LiveViewUpdate_fps1(
        long in_nTick,
        EOSEvent in_iEvent
    )
    {
        long nTick = in_nTick;
        String strFps = m_fps1_strFps_last;

        // Example: updates 50 ms apart each add 1000/50 = 20 to the sum; after 20 of them the sum
        // is 400 and the average shown is 400/20 = 20.000.
        long nDuring = nTick - m_nLastTick;
        // A zero or negative interval, from two updates in the same millisecond or a clock step
        // back, is skipped entirely: nothing is summed or posted, which also avoids dividing by
        // zero.
        if( nDuring > 0 ) {
            m_fps1_fSumFPS += ( 1000.0f / nDuring );
            m_fps1_nCount++;

            if( m_fps1_nCount >= 20 ) {
                strFps = String.format("fps@iOS : %1.3f", m_fps1_fSumFPS/m_fps1_nCount );
                m_fps1_nCount = 0;
                m_fps1_fSumFPS = 0;

                m_fps1_strFps_last = strFps;
            }

            // ---- UIの更新を引き受けてもらう。
            Message msg = m_ksgHandler.makeContainer4Post(1, 0, 0, strFps);
            // Every counted interval posts with code 1, carrying either the new average or the
            // previous one, so the view is refreshed on each such frame.
            m_ksgHandler.postRequest(this, msg);
        }

    }   // procEosEvent_LiveViewUpdate_fps1()

    private void procEosEvent_LiveViewUpdate_fps2(
        long in_nTick,
        EOSEvent in_iEvent
    )
    {
        long nTick = in_nTick;

        final int nDispInterval = 1000*1;

        // Every update is counted, including those fps1 skips for a non-positive interval.
        m_fps2_nCountPerSec++;

        long nTmpTick = nTick - m_fps2_nLastDispTick;

        // Example: 31 updates with 1030 ms since the last display give 31 * 1000 / 1030 = 30.097,
        // shown as fps@ksg : 30.097.
        if( nTmpTick >= nDispInterval ) {
            long nDuring = nTick - m_fps2_nLastDispTick;
            double fFps = (m_fps2_nCountPerSec * 1000.0f) / nDuring;

            String strFps = String.format("fps@ksg : %1.3f", fFps);

            // ---- UIの更新を引き受けてもらう。
            Message msg = m_ksgHandler.makeContainer4Post(2, 0, 0, strFps);
            m_ksgHandler.postRequest(this, msg);

            // The window restarts at this update's time, so windows run back to back and each
            // lasts at least one second.
            m_fps2_nCountPerSec = 0;
            m_fps2_nLastDispTick = nTick;
        }
    }   // procEosEvent_LiveViewUpdate_fps2()

    private long getTickCount()
    {
        // Wall-clock milliseconds rather than a monotonic clock, so intervals can be zero or
        // negative if the system time changes.
        return System.currentTimeMillis();

    }   // getTickCount()
}
