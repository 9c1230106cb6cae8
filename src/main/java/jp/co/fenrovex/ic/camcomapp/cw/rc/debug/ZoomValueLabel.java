/*
 * Shows a one-line readout of the property with ID 16778752 as a text view added to a parent view
 * group. Property-change and available-list-change events from the EOS broadcaster both feed one
 * formatter. It combines the property's current value, the value last handed to the static
 * setDispData_TargetPropValue(), and the highest index of the available list into m_strLastZoom.
 * The view is never set directly; redraw() queues the text through m_ksgHandler and run() applies
 * it. The most recent property seen is kept so the static setter can reformat without a new event.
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

import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;

import norverix.handler.KSGHandler;
import norverix.interfaces.IKSGRunnable;
import norverix.interfaces.c_sharp.ICSDisposable;

/**
 * ZoomValueLabel ズーム値を表示するラベル
 */
public class ZoomValueLabel implements EOSEventListener, IKSGRunnable, ICSDisposable
{
    private static final String VER = "1.0.0.0";

    /**
     * Set by every constructor and used by the static setter to reach the newest label; disposal
     * does not clear it, so calling the setter after that label is disposed throws
     * IllegalStateException.
     */
    private static ZoomValueLabel g_LastThis = null;

    // シーケンス番号
    private static int g_nSeqNo = 0;

    // ガベージコレクト時に _myDispose() を呼ぶファイナライザ（Finalizeメソッド内が処理内容）
    private final Object m_objFinalizerGuardian = new Object()
    {
        // The guardian is held only by this instance's private field, so when both become garbage
        // its finalizer runs _myDispose(); the disposed flag makes a second call a no-op.
        @Override
        protected void finalize() throws Throwable
        {
            ZoomValueLabel.this._myDispose();
        }   // Finalize()
    };

    private int m_nSeqNo;                       // シーケンス番号
    private ViewGroup m_vgParent;               // 親
    private TextView m_textView1;
    /**
     * Latest formatted text; redraw() always posts this string, so it is what the view shows after
     * any redraw.
     */
    private String m_strLastZoom;
    /**
     * Shown in parentheses; -1 means nothing has been set yet and displays as ---.
     */
    private int m_nLastSetPropProgress;         // 最後にセットしたプロパティ値


    private Context m_ctx;
    private KSGHandler m_ksgHandler;            // Handler

    // Disposed フラグ
    protected boolean m_bDisposed;

    /**
     * The last property handed to the formatter, whatever its ID, possibly null.
     */
    private EOSProperty m_eosProp;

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

    public static void setDispData_TargetPropValue(int in_nPropValue)
    {
        // Does nothing until a label has been constructed; otherwise it reaches only the newest
        // one.
        if( g_LastThis != null ) {
            g_LastThis._setDispData_TargetPropValue(in_nPropValue);
        }
    }

    // -------------------------------------------------------------

    // コンストラクタ
    /**
     * コンストラクタ
     *
     * @param in_vgParent   親のViewGroup
     * @param in_ctx        コンテキスト
     */
    public ZoomValueLabel(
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

        // No property and no set value yet, so the first text is all dashes.
        m_eosProp = null;
        m_nLastSetPropProgress = -1;
        m_strLastZoom = "Zoom : ---(---) / ---";

        m_ksgHandler = new KSGHandler();

        float fFontSize = 12;
        // setTextSize(float) takes scaled pixels, and argb(128,0,0,0) gives a half-transparent
        // black background.
        int nCol = Color.argb(128,0,0,0);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT ,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );

        m_textView1 = new TextView(m_ctx);
        m_textView1.setText(m_strLastZoom);
        m_textView1.setTextSize(fFontSize);
        m_textView1.setBackgroundColor(nCol);
        m_vgParent.addView(m_textView1, layoutParams);

        // イベントリスナ登録
        EOSEventBroadcaster.getInstance().addEventListener(
            EOSEvent.EventType.EOS_CAMERA_EVENT, this);

    }   // ZoomValueLabel()

    @Override
    public void _myDispose()
    {
        // Setting the flag first makes repeat calls, including the finalizer's, do nothing;
        // afterwards every entry point throws IllegalStateException.
        if( m_bDisposed == false )
        {
            m_bDisposed = true;

            EOSEventBroadcaster.getInstance().removeEventListener(this);

            if( m_ksgHandler != null )
            {
                m_ksgHandler._myDispose();
                m_ksgHandler = null;
            }
        }
    }   // _myDispose()

    @Override
    public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
    {
        _assert4DisposedException();

        // Separate ifs, but an event carries one ID, so at most one branch runs per call.
        if (inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED)
        {
            // プロパティ値変更イベント
            procEosEvent_PropertyChanged(inEventType, inObject, inEvent);
        }

        // A changed available list goes through the same formatter, so the maximum shown follows
        // the new list.
        if( inEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED )
        {
            //カメラプロパティのテーブル情報が変更された
            procEosEvent_PropertyAvailListChanged(inEventType, inObject, inEvent);
        }
    }   // handleEvent()

    @Override
    public void run(Object in_refer)
    {
        _assert4DisposedException();

        Message msg = (Message)in_refer;

        // 呼び出し元によって処理を変える
        TextView textView;
        // Only code 1 is handled, the code redraw() posts with; other codes are ignored.
        switch( msg.what )
        {
            case 1:
                textView = m_textView1;
                break;
            default:
                textView = null;
                break;
        }

        if( textView != null )
        {
            textView.setText( (String)msg.obj );
        }

    }   // run()

    private void _setDispData_TargetPropValue(
        int in_nPropValue
    )
    {
        _assert4DisposedException();

        // Stored even when no matching property has been seen yet; it then appears on the next
        // matching event.
        m_nLastSetPropProgress = in_nPropValue;

        // Reformats with the stored property; if that is null or has another ID, nothing is
        // redrawn now.
        procEosEvent_PropertyChanged_sub(m_eosProp);

    }   // _setDispData_TargetPropValue()

    /**
     * 表示を更新する。
     *
     * @param in_iProp  表示に反映するプロパティ（nullなら最後の表示内容のまま）
     */
    public void redraw(
        EOSProperty in_iProp
    )
    {
        _assert4DisposedException();

        // For a matching ID the formatter already queues the new text through its own
        // redraw(null), so the text is posted twice.
        if( in_iProp != null ) {
            procEosEvent_PropertyChanged_sub(in_iProp);
        }

        // With a null argument only the last formatted text is posted again.
        Message msg = m_ksgHandler.makeContainer4Post(1, 0, 0, m_strLastZoom);
        m_ksgHandler.postRequest(this, msg);

    }   // redraw()

    // -------------------------------------------------------------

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

    // -------------------------------------------------------------

    private void procEosEvent_PropertyChanged(
        EOSEvent.EventType inEventType,
        Object             inObject,
        EOSEvent           inEvent
    )
    {
        // No disposed check here because the formatter performs it; the event argument is cast, so
        // it must be an EOSProperty or null.
        procEosEvent_PropertyChanged_sub((EOSProperty)inEvent.getEventArg());

    }   // procEosEvent_PropertyChanged()

    private void procEosEvent_PropertyChanged_sub(
          EOSProperty       in_iProp
    )
    {
        _assert4DisposedException();

        // Stored before the ID check, so any property change, even an unrelated one, replaces what
        // the static setter reformats.
        m_eosProp = in_iProp;

        EOSProperty prop = in_iProp;
        if( prop != null
        && prop.getPropertyID() == 16778752
        ) {
            // Example: if the list tail reads 41, nMax becomes 40, the top of the range 0 to 40; a
            // result of 0 or below makes nMax negative and shows ---.
            int nMax = EOSPropUtil.getAvailDataAtTail_asInt(prop, -1);
            nMax--; // [ 0 ... nMax ]
            String strMax;
            if( nMax < 0 ) {
                strMax = "---";
            } else {
                strMax = String.format("%3d", nMax);
            }

            // Only -1, the value passed as the second argument, shows as ---; any other value,
            // even negative, is printed.
            int nValue = EOSPropUtil.getData_asInt(prop,-1);
            String strNow;
            if( nValue == -1 ) {
                strNow = "---";
            } else {
                strNow = String.format("%3d", nValue);
            }

            String strLastSetProp;
            if( m_nLastSetPropProgress == -1 ) {
                strLastSetProp = "---";
            } else {
                strLastSetProp = String.format("%3d", m_nLastSetPropProgress);
            }

            // Example: current 12, last set 15 and max 40 give Zoom :  12( 15) /  40, each number
            // padded to three characters by %3d.
            String strZoom = String.format("Zoom : %s(%s) / %s",
                strNow, strLastSetProp,
                strMax);

            m_strLastZoom = strZoom;
            // Text is queued only when it was rebuilt; other properties leave the view unchanged.
            redraw(null);
        }
    }

    private void procEosEvent_PropertyAvailListChanged(
            EOSEvent.EventType inEventType,
            Object inObject,
            EOSEvent inEvent
    )
    {
        // Reuses the property-change formatter with the property carried by the event.
        procEosEvent_PropertyChanged_sub((EOSProperty)inEvent.getEventArg());

    }

}   // class ZoomValueLabel
