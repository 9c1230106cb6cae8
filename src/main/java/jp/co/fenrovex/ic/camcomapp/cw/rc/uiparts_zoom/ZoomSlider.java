/*
 * Builds a composite zoom control from an inflated layout holding a SeekBar and Wide/Tele image
 * buttons, and relays their events. The slider itself does the clamping (position 0..max, max at
 * least 1) and the enabling. Each SeekBar or button event is forwarded through a shared static
 * ZSEventNotifier to the IEvent4ZoomSlider registered last, or to the notifier's own empty methods
 * if none is registered. _myDispose, which a finalizer guardian also calls on garbage collection,
 * marks the slider disposed, after which the widget and event methods throw IllegalStateException.
 * Widgets are looked up and wired only when an AttributeSet is passed to the constructor.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_zoom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.util.ArrayList;

import jp.co.fenrovex.ic.camcomapp.cw.rc.R;
import jp.co.fenrovex.ic.camcomapp.share.util.ToastUtil;

import norverix.interfaces.c_sharp.ICSDisposable;

/**
 * ズームスライダーコントロールクラス。<br/>
 *  ----------<br/>
 *  <u>MEMO</u><br/>
 *  ※最小値は0固定(の前提)<br/>
 *  ----------<br/>
 * 
 */
public class ZoomSlider extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ICSDisposable
{
    /************************************************************************
     * メンバ変数、プロパティ
     ************************************************************************/
    /**
     * staticメンバ：デバッグ用ログ吐き出し機能フラグ
     */
    private static boolean g_bDebugLog;

    /**
     * staticメンバ： バージョン文字列
     */
    public static final String VER = "0.0.0.11";

    /**
     * staticメンバ： デバッグログ定数 (ClassTag)
     */
    protected final static String LOGTAG = "norverix.custom_view";

    /**
     * staticメンバ： デバッグログ吐き出し機能フラグ get
     */
    public static boolean get__DebugLogFlag()  { return g_bDebugLog; }

    /**
     * staticメンバ： デバッグログ吐き出し機能フラグ set
     */
    public static void set__DebugLogFlag(final boolean in_bDebugLog)  { g_bDebugLog = in_bDebugLog; return; }


    /**
     * Layout and widget IDs; onClick compares the clicked view's ID against the two button IDs to
     * tell Wide from Tele.
     */
    private static final int RESID_VIEW = R.layout.rcuiparts_zoom_slider_layout;
    private static final int RESID_SEEKBAR = R.id.rcuipartsZoomSlider__seekBar4Zoom;
    private static final int RESID_BTN4WIDE = R.id.rcuipartsZoomSlider__btn4Wide;
    private static final int RESID_BTN4TELE = R.id.rcuipartsZoomSlider__btn4Tele;


    /**
     * staticメンバ： 自分自身のインスタンス。(※コンストラクタ呼出し時に、this設定)
     */
    private static ZoomSlider g_This = null;

    /**
     * メンバ変数： dispose() 実行済み判定フラグ (※Finalizerとの複合技)
     */
    protected boolean m_bDisposed;

    /**
     * メンバ変数： リソースを保持するコンテキスト
     */
    private Context m_ctx;

    /**
     * メンバ変数： イベント通知オブジェクト
     */
    private ZSEventNotifier m_zsNotifier;

    /**
     * メンバ変数： 操作対象Widgetをまとめておくリスト
     */
    protected ArrayList<View> m_lstUIParts;

    /**
     * メンバ変数： Seekbar最大値
     */
    protected int m_nZoomMax;

    /**
     * メンバ変数： Seekbarポッジション(progress)
     */
    protected int m_nZoomProgress;

    /**
     * メンバ変数： ズーム操作状況フラグ
     */
    protected boolean m_bTracking;

    /**
     * メンバ変数： Widget SeekBar
     */
    protected MySeekBar m_seekBar;

    /**
     * メンバ変数： Widget Button for Wide-Zoom
     */
    protected ImageButton m_btn4Wide;

    /**
     * メンバ変数： Widget Button for Tele-Zoom
     */
    protected ImageButton m_btn4Tele;

    /**
     * Finalizer Guardian：GC時に _myDispose() を呼ぶ
     */
    private final Object m_objFinalizerGuardian = new Object()
    {
        // The anonymous guardian object is reachable only through this slider, so it becomes
        // finalizable along with it, and its finalize runs _myDispose.
        @Override protected void finalize() throws Throwable { _myDispose(); }
    };

    /**
     * The last debug toast shown, kept so that the next one can cancel it first.
     */
    private Toast m_lastToast = null;

    static {
        // Debug output starts off; because the flag is static, set__DebugLogFlag changes it for
        // all sliders at once.
        set__DebugLogFlag(false);
    }

    /************************************************************************
     * メソッドの宣言＆オーバーライド
     ************************************************************************/
    /**
     * コンストラクタ(1)
     * @param context コンテキストの参照渡し
     */
    public ZoomSlider(Context context)
    {
        super(context);
        // Without an AttributeSet, _init inflates the layout but skips the widget lookup, so the
        // widget fields and the parts list stay null.
        _init(context, null);

        return;
    }

    /**
     * コンストラクタ(2)：主にこっちを要求されるはず
     * @param context コンテキストの参照渡し
     * @param attrs AttributeSet の参照渡し
     */
    public ZoomSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _init(context, attrs);

        return;
    }

    /**
     * initialize (コンストラクタから毎回呼び出し)
     * @param in_ctx Context
     * @param in_attrs AttributeSet
     */
    private void _init(final Context in_ctx, final AttributeSet in_attrs)
    {
        if ( get__DebugLogFlag() )  { Log.v(LOGTAG, ">>> ZoomSlider() 生成"); }

        // Points at the most recently constructed or attached slider, and is cleared when that slider is detached.
        g_This = this;
        m_bDisposed = false;
        m_ctx = in_ctx;
        // Every slider shares the one notifier instance, so registering a listener through any
        // slider changes where all sliders send their events.
        m_zsNotifier = ZSEventNotifier.getInstance();

        // The max starts at 1, the smallest value setZoomMax allows, and the progress starts at 0,
        // the fixed minimum.
        m_nZoomMax = 1;  // 注意：これは最小値ではない
        m_nZoomProgress = 0;
        m_bTracking = false;

        LayoutInflater inflater = (LayoutInflater)in_ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this LinearLayout so that findViewById below finds the child widgets.
        inflater.inflate(ZoomSlider.RESID_VIEW, this);

        if  ( null != in_attrs )
        {
            // --------------------------------------------------
            // XMLからの属性 (※未使用、ダミーとして定義)
            // --------------------------------------------------
            TypedArray typedArray = null;

            // --------------------------------------------------
            // 操作対象Widgetをまとめておくリストの用意
            // --------------------------------------------------
            final int numOf_parts = 1 +2;
            // Sized for the SeekBar plus the two buttons; setEnableAll walks this list.
            m_lstUIParts = new ArrayList<View>(numOf_parts);

            // --------------------------------------------------
            // Widget setup
            // --------------------------------------------------
            m_seekBar = (MySeekBar)_init_sub_setSeekBar(typedArray, RESID_SEEKBAR, 0);
            // This slider listens to its own SeekBar and buttons and forwards each event through
            // the notifier.
            m_seekBar.setOnSeekBarChangeListener(this);
            m_lstUIParts.add(m_seekBar);

            m_btn4Wide = _init_sub_setImageButton(typedArray, RESID_BTN4WIDE, 0, 0);
            m_btn4Tele = _init_sub_setImageButton(typedArray, RESID_BTN4TELE, 0, 0);
            m_btn4Wide.setOnClickListener(this);
            m_btn4Tele.setOnClickListener(this);
            m_lstUIParts.add(m_btn4Wide);
            m_lstUIParts.add(m_btn4Tele);

            // --------------------------------------------------
            // 上記セットアップ後、何よりも先に View.setEnable(false) にしておく
            // --------------------------------------------------
            setEnableAll(false);
        }

        return;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Reattaching makes this the static instance again.
        g_This = this;
        return;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Compared with this so that detaching an older slider does not clear a newer slider's
        // reference.
        if ( g_This == this )  { g_This = null; }
        super.onDetachedFromWindow();
        return;
    }

    /**
     * init SeekBar
     * @param in_typedArray TypedArray
     * @param in_nSeekBarID SeekBar's ID at res
     * @param in_nResDef4SeekBarStyle res value if attrs doesn't exist
     * @return instance of Seekbar
     */
    private SeekBar _init_sub_setSeekBar(final TypedArray in_typedArray, final int in_nSeekBarID, final int in_nResDef4SeekBarStyle)
    {
        // The TypedArray and the style default are accepted but not read; the SeekBar comes only
        // from the inflated layout.
        SeekBar seekBar = (SeekBar)findViewById(in_nSeekBarID);
        // The assert runs only when assertions are enabled at runtime.
        assert  ( seekBar != null ) :   String.format("[FAILED]無効なリソースID  seekBarID=0x%08x", in_nSeekBarID);
        return seekBar;
    }

    /**
     * init ImageButton (Wide/Tele)
     * @param in_typedArray TypedArray
     * @param in_nResID4ImageButton ImageButton's ID at res
     * @param in_nResDef4WideTeleBtn res value if attrs doesn't exist
     * @param in_nResDef4SelectorBG res value if attrs doesn't exist
     * @return instance of ImageButton
     */
    private ImageButton _init_sub_setImageButton(final TypedArray in_typedArray, final int in_nResID4ImageButton, final int in_nResDef4WideTeleBtn, final int in_nResDef4SelectorBG)
    {
        ImageButton imgBtn = (ImageButton)findViewById(in_nResID4ImageButton);
        assert  ( imgBtn != null ) :   String.format("[FAILED]無効なリソースID  in_nResID4ImageButton=0x%08x", in_nResID4ImageButton);
        return imgBtn;
    }

    /**
     * dispose内容 (UIパーツへの参照を解放)
     * @see norverix.interfaces.c_sharp.ICSDisposable#_myDispose()
     */
    @Override
    public void _myDispose()
    {
        if ( ! m_bDisposed )
        {
            // Set first, so a second call, for example from the finalizer after an explicit
            // dispose, does nothing.
            m_bDisposed = true;
            if ( null != m_lstUIParts )
            {
                // Drops the widget references; every later method that calls
                // _assert4DisposedException throws before it reaches them.
                m_lstUIParts = null;
                m_btn4Tele = null;
                m_btn4Wide = null;
                m_seekBar = null;
            }
        }

        return;
    }

    /**
     * This method is called whenever the progress of the SeekBar changes
     */
    @Override
    public void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser)
    {
        _assert4DisposedException();
        if ( get__DebugLogFlag() )
        {
            String strLog = String.format("[ZS#onProgressChanged()]in_nProgress=%d in_bFromUser=%b", in_nProgress, in_bFromUser);
            Log.v(LOGTAG, strLog);
        }

        // Cached here so that addZoomProgress adds to the position last reported, including
        // positions from user drags.
        m_nZoomProgress = in_nProgress;

        // During a drag the debug toast waits for onStopTrackingTouch, so it appears once per drag
        // instead of on every step.
        if  ( ( get__DebugLogFlag() ) && ( ! m_bTracking ) )  { _dispToast_zoomValue(); }

        // 任意実装のためのImplダミーの発動
        m_zsNotifier.fireEvent_onProgressChanged(in_seekBar, in_nProgress, in_bFromUser);
    return;
    }

    /**
     * widget tracking ：notification that the user touched the SeekBar
     */
    @Override
    public void onStartTrackingTouch(SeekBar in_seekBar)
    {
        _assert4DisposedException();
        if ( get__DebugLogFlag() )  { Log.v(LOGTAG, "[ZS#onStartTrackingTouch()]"); }

        // Read by onProgressChanged to suppress per-step toasts while the thumb is held.
        m_bTracking = true;

        // 任意実装のためのImplダミーの発動
        m_zsNotifier.fireEvent_onStartTrackingTouch(in_seekBar);
    return;
    }

    /**
     * widget tracking ：notification that the user finished moving the SeekBar
     */
    @Override
    public void onStopTrackingTouch(SeekBar in_seekBar)
    {
        _assert4DisposedException();
        if ( get__DebugLogFlag() )  { Log.v(LOGTAG, "[ZS#onStopTrackingTouch()]"); }
        m_bTracking = false;
        if ( get__DebugLogFlag() )  { _dispToast_zoomValue(); }

        // 任意実装のためのImplダミーの発動
        m_zsNotifier.fireEvent_onStopTrackingTouch(in_seekBar);
    return;
    }

    /**
     * 押された時に呼ばれる
     * @param in_view Click=pushDown 状態のView.View
     */
    @Override
    public void onClick(View in_view)
    {
        _assert4DisposedException();
        int nID = in_view.getId();
        // The buttons are told apart by view ID; any other ID only triggers a debug toast.
        if ( RESID_BTN4WIDE == nID )
        {
            // 任意実装のためのImplダミーの発動
            m_zsNotifier.fireEvent_onClick_Wide(in_view);
        }
        else if ( RESID_BTN4TELE == nID )
        {
            // 任意実装のためのImplダミーの発動
            m_zsNotifier.fireEvent_onClick_Tele(in_view);
        }
        else
        {
            if ( get__DebugLogFlag() )
            {
                String strLog = String.format("[FAILED]このボタン押下処理は未実装\nID=0x%08x", nID);
                ToastUtil.showToast(m_ctx, strLog, Toast.LENGTH_SHORT, false);
            }
        }

        return;
    }


    /**
     * ウッチのスライダークラス用イベントリスナを設定
     * @param in_itfListener ZoomSlider.IEvent4ZoomSlider を実装したオブジェクト
     */
    public void setEventListener(IEvent4ZoomSlider in_itfListener)
    {
        // Goes to the shared notifier, so it replaces the listener for every slider; null restores
        // the notifier's empty methods.
        m_zsNotifier.setEventListener(in_itfListener);
        return;
    }

    /**
     * ウッチのスライダークラス用イベントリスナを取得
     * @return ZoomSlider.IEvent4ZoomSlider を実装したオブジェクト
     */
    public IEvent4ZoomSlider getEventListener()
    {
        return m_zsNotifier.getEventListener();
    }

    /**
     * ウッチのスライダークラス用イベントリスナをクリア
     */
    public void clearEventListener()
    {
        // Has the same effect as passing null to setEventListener.
        m_zsNotifier.clearEventListener();
        return;
    }

    /**
     * スライダーと操作ボタン一斉toggle
     * @param in_bEnable setEnable()でセットする値
     */
    public void setEnableAll(final boolean in_bEnable)
    {
        _assert4DisposedException();
        // Disables or enables the SeekBar and both buttons together, in the order they were added.
        final int nCount = m_lstUIParts.size();
        for ( int i = 0;  i < nCount;  i++ )
        {
            View viewTmp = m_lstUIParts.get(i);
            viewTmp.setEnabled(in_bEnable);
        }

        return;
    }

    /**
     * スライダーの長さを取得
     */
    public int getLayout_seekBarWidth()
    {
        _assert4DisposedException();
        ViewGroup.LayoutParams layoutParam = m_seekBar.getLayoutParams();
        // Returns the width from the SeekBar's layout params, which may be the MATCH_PARENT or
        // WRAP_CONTENT constant rather than pixels.
        return ( layoutParam.width );
    }

    /**
     * スライダーの長さを設定
     * @param in_nWidth 設定したいプロパティ値 (px)
     */
    public void setLayout_seekBarWidth(final int in_nWidth)
    {
        _assert4DisposedException();
        ViewGroup.LayoutParams layoutParam = m_seekBar.getLayoutParams();
        // Changes the existing LayoutParams object in place.
        layoutParam.width = in_nWidth;

        return;
    }

    /**
     * 最大ズーム値の取得
     * @return 取得された値
     */
    public int getZoomMax()
    {
        _assert4DisposedException();
        // Refreshes the cache from the SeekBar before returning it, so the two agree even after a
        // direct change to the SeekBar.
        m_nZoomMax = m_seekBar.getMax();
        return m_nZoomMax;
    }

    /**
     * 最大ズーム値の設定
     * @param in_nValue 設定値
     */
    public void setZoomMax(int in_nValue)
    {
        _assert4DisposedException();
        // For example, 0 or -5 becomes 1, so the slider always has at least positions 0 and 1.
        if  ( in_nValue < 1 )  { in_nValue = 1; }  // 最大値が 0 以下にはさせない

        // The progress is reset to 0 before the new max is applied. 0 passes the clamp against any
        // max, and subclasses that override setZoomProgress receive this call too.
        setZoomProgress(0);
        m_seekBar.setMax(in_nValue);
        // Updated after setMax, so setZoomProgress clamps against the new max from now on.
        m_nZoomMax = in_nValue;
        return;
    }

    /**
     * 現在のポッジションの値の取得
     * @return 取得された値
     */
    public int getZoomProgress()
    {
        _assert4DisposedException();
        m_nZoomProgress = m_seekBar.getProgress();
        return m_nZoomProgress;
    }

    /**
     * ズーム位置を設定（この設定値が即ズーム値になるわけではない）
     * @param in_nValue 設定値
     */
    public void setZoomProgress(int in_nValue)
    {
        _assert4DisposedException();
        // Clamps to 0..m_nZoomMax; with a max of 10, -3 becomes 0 and 14 becomes 10.
        if  ( in_nValue < 0 )
        {
            in_nValue = 0;
        }
        else if  ( m_nZoomMax < in_nValue )
        {
            in_nValue = m_nZoomMax;
        }

        // SeekBar.setProgress reports a changed value to onProgressChanged, which also writes
        // m_nZoomProgress and notifies the listener with fromUser false.
        m_seekBar.setProgress(in_nValue);
        m_nZoomProgress = in_nValue;
        return;
    }

    /**
     * ズーム位置をずらす。
     * @param in_nAddValue 現在のズーム位置からのずれ量
     * @return 実際にずれ幅に従い設定されたズーム値を返す
     */
    public int addZoomProgress(final int in_nAddValue)
    {
        _assert4DisposedException();
        // For example, with progress 10, max 10 and a step of +1 the position stays 10, and the
        // returned value shows that the step had no effect.
        setZoomProgress(m_nZoomProgress + in_nAddValue);  // maxやminなどとの自動比較済み
        return m_nZoomProgress;
    }

    /**
     * dispose済みなら例外を投げる
     * @throws IllegalStateException
     */
    protected void _assert4DisposedException() throws IllegalStateException
    {
        // toString identifies the disposed slider in the exception message.
        if  ( m_bDisposed )  { throw new IllegalStateException(toString()); }
return;
    }

    /**
     * デバッグ用：現在のズーム値をトースト表示
     */
    protected void _dispToast_zoomValue()
    {
        // Cancelling the previous toast keeps rapid changes from queueing a backlog of toasts.
        if  ( null != m_lastToast )  { m_lastToast.cancel();  }

        String strLog = String.format("[ZoomSlider]\n%d / %d", m_seekBar.getProgress(), m_seekBar.getMax());
        Toast toast = Toast.makeText(m_ctx, strLog, Toast.LENGTH_SHORT);
        toast.show();
        m_lastToast = toast;

        return;
    }
    
    /************************************************************************
     * 公開用自作イベントリスナー定義
     ************************************************************************/
    /**
     * 明記的にIFの割り込みリスナーを指定する場合は、
     * ↓のInterfaceをClassがimplements
     */
    public static interface IEvent4ZoomSlider
    {
        /**
         * ProgressBar のPositionが変更された時に呼ばれる
         * @param in_seekBar       参照渡し
         * @param in_nProgress     ProgressBarの現在値 (range:0 ～ MaxValue)
         * @param in_bFromUser     ユーザー操作(→true)
         */
        public void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser);

        /**
         * ProgressBar のポッジション操作開始時に呼ばれる
         * @param in_seekBar       参照渡し
         */
        public void onStartTrackingTouch(SeekBar in_seekBar);

        /**
         * ProgressBar のポッジション操作終了時に呼ばれる
         * @param in_seekBar       参照渡し
         */
        public void onStopTrackingTouch(SeekBar in_seekBar);

        /**
         * "Wide-Zoom" ImageBtn pushed down.
         * @param in_view Click=pushDown 状態のView.View
         */
        public void onClick_Wide(View in_view);

        /**
         * "Tele-Zoom" ImageBtn pushed down.
         * @param in_view Click=pushDown 状態のView.View
         */
        public void onClick_Tele(View in_view);
    }

    /**
     * 設定されたリスナーへイベントを通知するもの (リスナー未設定時は自身の空実装)
     */
    private static class ZSEventNotifier implements IEvent4ZoomSlider
    {
        /************************************************************************
         * メンバ変数、プロパティ
         ************************************************************************/
        private static ZSEventNotifier g_This = null;            // Singleton Master
        /**
         * Defaults to the notifier itself, whose methods are empty, so firing an event never needs
         * a null check.
         */
        private IEvent4ZoomSlider m_itfEvent4ZoomSlider = this;  // Instance (IF Event Listener)

        private ZSEventNotifier() {}

        /**
         * Created on first use and then returned to every caller, which makes the listener a
         * single slot shared by all sliders.
         */
        public static ZSEventNotifier getInstance() {
            if (g_This == null) {
                g_This = new ZSEventNotifier();  // Singleton Instance
            }
            return g_This;
        }

        /************************************************************************
         * メソッドの宣言＆オーバーライド
         ************************************************************************/
        @Override
        public void onProgressChanged(SeekBar in_seekBar,int in_nProgress,boolean in_bFromUser)  {
        }
        @Override
        public void onStartTrackingTouch(SeekBar in_seekBar) {
        }
        @Override
        public void onStopTrackingTouch(SeekBar in_seekBar) {
        }
        @Override
        public void onClick_Wide(View in_view)  {
        }
        @Override
        public void onClick_Tele(View in_view)  {
        }

        public void setEventListener(IEvent4ZoomSlider in_itfListener)
        {
            // A null listener falls back to this object, which clearEventListener relies on.
            m_itfEvent4ZoomSlider = (null != in_itfListener)
            ? in_itfListener
            : this;  // ヌル値時は自身に書き込んで擬似クリア

            return;
        }

        public IEvent4ZoomSlider getEventListener()
        {
            return m_itfEvent4ZoomSlider;
        }

        public void clearEventListener()
        {
            setEventListener(null);
            return;
        }

        private void fireEvent_onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser)
        {
            // Each fireEvent method forwards its arguments unchanged to the current listener, on
            // the caller's thread.
            m_itfEvent4ZoomSlider.onProgressChanged(in_seekBar, in_nProgress, in_bFromUser);
            return;
        }

        private void fireEvent_onStartTrackingTouch(SeekBar in_seekBar)
        {
            m_itfEvent4ZoomSlider.onStartTrackingTouch(in_seekBar);
            return;
        }

        private void fireEvent_onStopTrackingTouch(SeekBar in_seekBar)
        {
            m_itfEvent4ZoomSlider.onStopTrackingTouch(in_seekBar);
            return;
        }

        private void fireEvent_onClick_Wide(View in_view)
        {
            m_itfEvent4ZoomSlider.onClick_Wide(in_view);
            return;
        }

        private void fireEvent_onClick_Tele(View in_view)
        {
            m_itfEvent4ZoomSlider.onClick_Tele(in_view);
            return;
        }
    }
}
