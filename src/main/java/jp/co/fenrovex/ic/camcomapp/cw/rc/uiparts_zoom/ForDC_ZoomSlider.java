/*
 * Connects the zoom slider widget to the camera's zoom property. updateEOSProperty stores the
 * property, sizes the slider from the last available value and moves the thumb to the current
 * value, enabling the controls only when both can be read. User input arrives through the inner
 * ZSEventListener, which keeps m_nLastZoomProgress current and, when a drag ends or a Wide/Tele
 * button is pressed, hands that position to ForDC_AsyncUpdateOperation with this object as
 * callbacks. The callbacks veto writes outside 0..max or equal to the current value, and on
 * failure post run(), which moves the thumb back to the value the stored property holds. Each
 * overridden or callback method first calls _assert4DisposedException, so it throws once the
 * parent slider is disposed.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_zoom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_AsyncUpdateOperation;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;
import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;
import jp.co.fenrovex.ic.camcomapp.cw.rc.debug.ZoomValueLabel;

/**
 * ズームスライダーコントロールの派生クラス。<br/>
 * (自機がデジタルカメラな状態で使用されるクラス)
 * 
 */
public class ForDC_ZoomSlider extends ZoomSlider implements Runnable, ForDC_AsyncUpdateOperation.ICallbacks
{
    /************************************************************************
     * メンバ変数、プロパティ
     ************************************************************************/
    /**
     * staticメンバ： 自分自身のインスタンス。(※コンストラクタ呼出し時に, this設定)
     */
    public static ForDC_ZoomSlider g_This = null;

    /**
     * メンバ変数： 破棄済み判定フラグ (親クラスのフラグを隠す)
     */
    protected boolean m_bDisposed;

    /**
     * メンバ変数： コンテキストの参照渡し
     */
    private Context m_ctx;

    /**
     * メンバ変数： UI更新を行うためのハンドラ
     */
    private Handler m_handler;

    /**
     * メンバ変数： ZoomSlider.IEvent4ZoomSlider実装オブジェクト
     */
    private ZSEventListener m_zsListener;

    /**
     * メンバ変数： EOSPropertyの参照渡し ※状態保持用
     */
    private EOSProperty m_eosProp;

    /**
     * メンバ変数： 最後に設定した最大ズーム値
     */
    private int m_nLastZoomMax;

    /**
     * メンバ変数： 最後のズーム位置
     */
    private int m_nLastZoomProgress;

    /**
     * Fallback for EOSPropUtil reads; getting it back means the value was unavailable. After the
     * minus one applied to the tail value, a failed tail read shows up as -2, not -1.
     */
    public static final int DEF_ZOOMVALUE_EMPTY = -1;

    /************************************************************************
     * メソッドの宣言＆オーバーライド
     ************************************************************************/
    /**
     * コンストラクタ(1)
     * @param in_ctx コンテキストの参照渡し
     */
    public ForDC_ZoomSlider(final Context in_ctx)
    {
        super(in_ctx);
        // Runs after the superclass has inflated its layout, so the listener registered in _init
        // replaces the notifier's default.
        _init(in_ctx, null);

        return;
    }

    /**
     * コンストラクタ(2)
     * @param in_ctx コンテキストの参照渡し
     * @param in_attrs AttributeSet の参照渡し
     */
    public ForDC_ZoomSlider(final Context in_ctx, final AttributeSet in_attrs)
    {
        super(in_ctx, in_attrs);
        _init(in_ctx, in_attrs);

        return;
    }

    /**
     * 初期化処理 (コンストラクタから毎回呼び出し)
     * @param in_ctx コンテキストの参照渡し
     * @param in_attrs AttributeSet の参照渡し
     */
    private void _init(final Context in_ctx, final AttributeSet in_attrs)
    {
        if ( ZoomSlider.get__DebugLogFlag() )  { Log.v(ZoomSlider.LOGTAG, ">>> ForDC_ZoomSlider() 生成"); }
        // Replaced by each new instance; the callbacks recover through whichever instance was
        // constructed last.
        g_This = this;
        m_ctx = in_ctx;
        m_eosProp = null;
        m_nLastZoomMax = 0;
        // The cached position starts at 0 and is kept in step by setZoomProgress, addZoomProgress
        // and the listener's onProgressChanged.
        m_nLastZoomProgress = 0;

        m_zsListener = new ZSEventListener();
        // The no-argument Handler binds to the constructing thread's Looper, which is where
        // recoverSlider's posts run.
        m_handler = new Handler();
        // The notifier behind setEventListener is one static object shared by every ZoomSlider, so
        // this listener receives the events of any slider until another listener is set.
        super.setEventListener(m_zsListener);

        return;
    }

    /**
     * 「EOSPropertyに対して、任意の値を指定して setPropertyData() する前に呼ぶ」コールバック<br/>
     *  ----------<br/>
     *  if  (設定値が、カメラが持つ値と異なっている) {代入OK & true返し}<br/>
     *  else                                      {代入NG   false返し}<br/>
     *  ----------
     * @see jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_AsyncUpdateOperation.ICallbacks#auoSetPropBeforeProcess(int, com.fenrovex.eos.EOSProperty)
     */
    @Override
    public boolean auoSetPropBeforeProcess(final int in_nTargetValue, final EOSProperty in_eosProp)
    {
        super._assert4DisposedException();
        boolean bRet = false;

        // --------------------------------------------------
        // 設定値が、R/W可能なプロパティ値で、かつ、カメラが持つ値と異なっている場合のみ、代入OK
        // --------------------------------------------------
        int nVauleInProp = EOSPropUtil.getData_asInt(in_eosProp, DEF_ZOOMVALUE_EMPTY);
        // First gate: the current value must be readable and must differ from the target, so
        // asking for the value already held returns false.
        if  (
                ( DEF_ZOOMVALUE_EMPTY != nVauleInProp )
            &&  ( in_nTargetValue != nVauleInProp )
        )
        {
            // The tail of the available list minus one is the largest position; for example, a
            // tail of 11 gives positions 0..10.
            int nMax = EOSPropUtil.getAvailDataAtTail_asInt(in_eosProp, DEF_ZOOMVALUE_EMPTY) -1;
            // Range check: with nMax 10, targets 0..10 pass and 11 or -1 fail. A failed tail read
            // gives nMax -2, which no target can satisfy.
            if  (
                    ( DEF_ZOOMVALUE_EMPTY != nMax )
                &&  ( (   0 <= in_nTargetValue )
                    &&  ( nMax >= in_nTargetValue )
                    )
            )
            {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * 「EOSPropertyに対して、任意の値を指定して setPropertyData() した後に呼ぶ」コールバック
     * @see jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_AsyncUpdateOperation.ICallbacks#auoSetPropAfterProcess(com.fenrovex.eos.EOSError, int, com.fenrovex.eos.EOSProperty)
     */
    @Override
    public void auoSetPropAfterProcess(final EOSError in_eosErr, final int in_nTargetValue, final EOSProperty in_eosProp)
    {
        super._assert4DisposedException();
        if ( in_eosErr.getErrorID() != EOSError.EOS_ERR_OK )
        {
            if ( RC4CW.isDEBUG() )
            {
                String strLog = String.format(
                    "[FAILED]setPropertyData(Zoom)に失敗\n  err=0x%08x, ZoomProgress(now, tgt)=(%d, %d)",
                    (Integer)in_eosErr.getErrorID(), EOSPropUtil.getData_asInt(in_eosProp, DEF_ZOOMVALUE_EMPTY), (Integer)in_nTargetValue
                );
                RC4CW.putLogCat(strLog);
                TheApp.myToastDebugMessage(g_This.m_ctx, strLog);
            }

            // Runs for any non-OK error, even with debug output off, so the thumb returns to the
            // camera's value.
            g_This.recoverSlider();  // 失敗したのでスライダーを回復
        }
        else
        {
            // Debug-only display of the last accepted target value.
            if ( RC4CW.isDEBUG() )  { ZoomValueLabel.setDispData_TargetPropValue(in_nTargetValue); }
        }

        return;
    }

    /**
     * 「非同期な設定値変更処理が完了した時に呼ばれる」コールバック
     * @see jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_AsyncUpdateOperation.ICallbacks#auoSetPropComplete(com.fenrovex.eos.EOSError, int, com.fenrovex.eos.EOSProperty)
     */
    @Override
    public void auoSetPropComplete(final EOSError in_eosErr, final int in_nTargetValue, final EOSProperty in_eosProp)
    {
        super._assert4DisposedException();
        if ( in_eosErr.getErrorID() != EOSError.EOS_ERR_OK )
        {
            // A failed asynchronous completion also restores the thumb; success needs nothing
            // because the thumb already sits at the target.
            g_This.recoverSlider();
        }

        return;
    }

    /**
     * view制御
     * @see java.lang.Runnable#run()
     */
    @Override  // UI制御
    public void run()
    {
        super._assert4DisposedException();
        // Reads the property stored by the last updateEOSProperty; if the read yields the fallback
        // -1, the thumb is left where it is.
        int nZoomProgressInProp = EOSPropUtil.getData_asInt(m_eosProp, DEF_ZOOMVALUE_EMPTY);
        if  ( DEF_ZOOMVALUE_EMPTY != nZoomProgressInProp )
        {
            setZoomProgress(nZoomProgressInProp);
        }

        return;
    }

    /**
     * プロパティ情報更新
     * @param in_iProperty EOSPropertyの参照渡し
     */
    public void updateEOSProperty(final EOSProperty in_iProperty)
    {
        super._assert4DisposedException();
        // The controls stay disabled unless the property ID matches and both the tail and the
        // current value can be read.
        boolean bEnable = false;
        // Stored before any checks, so later writes and recovery use this property even when it
        // fails the checks below and the controls end up disabled.
        m_eosProp = in_iProperty;

        // ----------------------------------------------
        // 対象プロパティ(ズーム)であることの確認も兼ねる
        // ----------------------------------------------
        if  (
                ( null != in_iProperty )
            &&  ( 16778752 == in_iProperty.getPropertyID() )
        )
        {
            // For example, a tail of 11 gives nMax 10. A tail of 0 gives -1 and a failed read
            // (fallback -1) gives -2, and the next check rejects both.
            int nMax = EOSPropUtil.getAvailDataAtTail_asInt(in_iProperty, DEF_ZOOMVALUE_EMPTY) -1;

            // --------------------------------------------------
            // プロパティ値の getAvailDataAtTail() が失敗でない場合のみ、ズーム値を取得
            // --------------------------------------------------
            if  ( ( DEF_ZOOMVALUE_EMPTY != nMax ) && ( DEF_ZOOMVALUE_EMPTY - 1 != nMax ) )
            {
                // --------------------------------------------------
                // プロパティ値の getData() が失敗でない場合のみ、各種処理実行
                // --------------------------------------------------
                int nZoomProgressInProp = EOSPropUtil.getData_asInt(in_iProperty, DEF_ZOOMVALUE_EMPTY);
                if  ( DEF_ZOOMVALUE_EMPTY != nZoomProgressInProp )
                {
                    bEnable = true;

                    // The max must be set before the progress, because setZoomProgress clamps
                    // against the current max and setZoomMax resets the position to 0.
                    setZoomMax(nMax);
                    setZoomProgress(nZoomProgressInProp);
                }
            }
        }

        // Runs on every call, so a property that fails any check disables the slider and both
        // buttons.
        super.setEnableAll(bEnable);
        return;
    }

    /**
     * 最大ズーム値の設定
     * @param in_nValue 設定値
     */
    @Override
    public void setZoomMax(final int in_nValue)
    {
        super._assert4DisposedException();
        m_nLastZoomMax = in_nValue;
        // The superclass first sets the position to 0 through this class's overridden
        // setZoomProgress, so m_nLastZoomProgress is already 0 when the next line re-applies it.
        // Callers such as updateEOSProperty set the real position afterwards.
        super.setZoomMax(in_nValue);
        super.setZoomProgress(m_nLastZoomProgress);

        return;
    }

    /**
     * ズーム位置を設定（この設定値が即ズーム値になるわけではない）
     * @param in_nValue 設定値
     */
    @Override
    public void setZoomProgress(final int in_nValue)
    {
        super._assert4DisposedException();
        // Cached before the superclass clamps the value to 0..max.
        m_nLastZoomProgress = in_nValue;
        super.setZoomProgress(in_nValue);

        return;
    }

    /**
     * ズーム位置をずらす。
     * @param in_nAddValue 現在のズーム位置からのずれ量
     * @return 実際にずれ幅に従い設定されたズーム値を返す
     */
    @Override
    public int addZoomProgress(final int in_nAddValue)
    {
        super._assert4DisposedException();
        // The superclass clamps the sum, so the cached value is the position actually reached; for
        // example, 10 + 1 with a max of 10 stays 10.
        int nProgress = super.addZoomProgress(in_nAddValue);
        m_nLastZoomProgress = nProgress;

        return nProgress;
    }

    /**
     * スライダー回復処理 (UIスレッドで run() を実行)
     */
    private void recoverSlider()
    {
        super._assert4DisposedException();
        // Posting defers run() to the Handler's thread, where the SeekBar is updated.
        m_handler.post(this);

        return;
    }

    /**
     * 内部クラス：自作イベントリスナークラス
     */
    private class ZSEventListener implements ZoomSlider.IEvent4ZoomSlider
    {
        public ZSEventListener()
        {
        }

        @Override
        public void onProgressChanged(SeekBar in_seekBar, int in_nProgress, boolean in_bFromUser)
        {
            // SeekBar reports both user drags and programmatic changes here, so the cache follows
            // every thumb move.
            m_nLastZoomProgress = in_nProgress;
            return;
        }

        @Override
        public void onStartTrackingTouch(SeekBar in_seekBar)
        {
            return;
        }

        @Override
        public void onStopTrackingTouch(SeekBar in_seekBar)
        {
            // The camera is asked for a new zoom only once, when the drag ends, using the last
            // position seen during the drag.
            execAsyncPositionChange(m_nLastZoomProgress);
            return;
        }

        @Override
        public void onClick_Wide(View in_view)
        {
            // Wide steps one position down and Tele one position up.
            onClick_WT_sub(-1);
            return;
        }

        private void onClick_WT_sub(final int in_nAddValue)
        {
            // The step is clamped: at 0 a Wide press stays 0 and is still sent, and
            // auoSetPropBeforeProcess rejects it if the camera already holds 0.
            int nProgress = addZoomProgress(in_nAddValue);
            execAsyncPositionChange(nProgress);
            return;
        }

        @Override
        public void onClick_Tele(View in_view)
        {
            onClick_WT_sub(+1);
            return;
        }

        private void execAsyncPositionChange(final int in_nProgress)
        {
            // Passes this slider as the callbacks object, so the before, after and complete
            // methods above vet and follow up the write.
            ForDC_AsyncUpdateOperation.execAsyncPropValueChange(in_nProgress, m_eosProp, ForDC_ZoomSlider.this);
            return;
        }
    }
}
