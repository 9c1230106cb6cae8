/*
 * Handles camera property writes for the parameter selector: the async update operation calls
 * auoSetPropBeforeProcess to decide whether a write goes ahead, then auoSetPropAfterProcess and
 * auoSetPropComplete with the result. A write is allowed only when the property's current value
 * can be read, differs from the target and appears in the available list. On a failed result the
 * callbacks post run() through a Handler, and run() asks the capture activity to redisplay its
 * parameter selector. The callbacks reach the Handler through the static g_This, which each
 * constructor overwrites, so recovery is posted by whichever instance was constructed last.
 */
package jp.co.fenrovex.ic.camcomapp.cw.rc.uiparts_capture_setting;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.camcomapp.cw.rc.CaptureActivity;
import jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_AsyncUpdateOperation;
import jp.co.fenrovex.ic.camcomapp.cw.rc.RC4CW;
import jp.co.fenrovex.ic.eos.eosremote.TheApp;
import jp.co.fenrovex.ic.camcomapp.cw.rc.aesdk_util.EOSPropUtil;

/**
 * パラメーター選択コントロールの派生クラス。<br/>
 * (自機がデジタルカメラな状態で使用されるクラス)
 * 
 */
public class ForDC_ParameterSelector implements Runnable, ForDC_AsyncUpdateOperation.ICallbacks
{
    /************************************************************************
     * メンバ変数、プロパティ
     ************************************************************************/
    /**
     * staticメンバ： 自分自身のインスタンス。(※コンストラクタ呼出し時に、this設定)
     */
    public static ForDC_ParameterSelector g_This = null;

    /**
     * メンバ変数： コンテキストの参照渡し
     */
    private Context m_ctx;

    /**
     * メンバ変数： UI更新を行うためのハンドラ
     */
    private Handler m_handler;

    /**
     * メンバ変数： 破棄済み判定フラグ
     */
    protected boolean m_bDisposed;

    /**
     * Fallback handed to EOSPropUtil.getData_asInt; getting it back means the property value could
     * not be read.
     */
    public static final int DEF_VALUE_EMPTY = -1;

    /************************************************************************
     * メソッドの宣言＆オーバーライド
     ************************************************************************/
    /**
     * コンストラクタ(1)
     * @param in_ctx コンテキストの参照渡し
     */
    public ForDC_ParameterSelector(final Context in_ctx)
    {
        super();
        // Both constructors share _init, so g_This and the Handler are set the same way whichever
        // one is used; the AttributeSet is not read.
        _init(in_ctx, null);

        return;
    }

    /**
     * コンストラクタ(2)
     * @param in_ctx コンテキストの参照渡し
     * @param in_attrs AttributeSet の参照渡し
     */
    public ForDC_ParameterSelector(final Context in_ctx, final AttributeSet in_attrs)
    {
        super();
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
        // Overwritten by each new instance; the callbacks below route recovery through the
        // instance that was constructed last.
        g_This = this;
        m_ctx = in_ctx;
        // The no-argument Handler binds to the Looper of the constructing thread, so posted work
        // runs there rather than on the thread that delivers the callbacks.
        m_handler = new Handler();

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
        boolean bRet = false;

        // --------------------------------------------------
        // 設定値が、R/W可能なプロパティ値で、かつ、カメラが持つ値と異なっている場合のみ、代入OK
        // --------------------------------------------------
        int nVauleInProp = EOSPropUtil.getData_asInt(in_eosProp, DEF_VALUE_EMPTY);
        // All three must hold. With current 5 and target 5 the result is false because nothing
        // would change; with target 7 it is false if getIndexInAvailList reports
        // Integer.MIN_VALUE, meaning 7 is not among the listed values.
        if  (
                ( DEF_VALUE_EMPTY != nVauleInProp )
            &&  ( in_nTargetValue != nVauleInProp )
            &&  ( Integer.MIN_VALUE != EOSPropUtil.getIndexInAvailList(in_eosProp, in_nTargetValue) )
        )
        {
            bRet = true;
        }

        return bRet;
    }

    /**
     * 「EOSPropertyに対して、任意の値を指定して setPropertyData() した後に呼ぶ」コールバック<br/>
     * @see jp.co.fenrovex.ic.camcomapp.cw.rc.ForDC_AsyncUpdateOperation.ICallbacks#auoSetPropAfterProcess(com.fenrovex.eos.EOSError, int, com.fenrovex.eos.EOSProperty)
     */
    @Override
    public void auoSetPropAfterProcess(final EOSError in_eosErr, final int in_nTargetValue, final EOSProperty in_eosProp)
    {
        if ( in_eosErr.getErrorID() != EOSError.EOS_ERR_OK )
        {
            if ( RC4CW.isDEBUG() )
            {
                // The error ID is boxed with an explicit Integer cast so that %08x prints it as
                // hex.
                String strLog = String.format(
                    "[FAILED]setPropertyData()に失敗\n  err=0x%08x, propID=0x%08x, propValue(now, tgt)=(%d, %d)",
                    (Integer)in_eosErr.getErrorID(), in_eosProp.getPropertyID(), EOSPropUtil.getData_asInt(in_eosProp, DEF_VALUE_EMPTY), in_nTargetValue
                );
                RC4CW.putLogCat(strLog);
                TheApp.myToastDebugMessage(g_This.m_ctx, strLog);
            }

            // Runs for any non-OK error, whether or not debug logging is on, so the selector is
            // redrawn after a rejected write.
            g_This.recoverUI();  // 失敗したのでUIを回復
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
        // Only failures need handling here; on success the selector already shows what the user
        // chose.
        if ( in_eosErr.getErrorID() != EOSError.EOS_ERR_OK )
        {
            g_This.recoverUI();  // 失敗したのでUIを回復
        }

        return;
    }

    /**
     * UI制御時に呼ばれる
     * @see java.lang.Runnable#run()
     */
    @Override  // UI制御
    public void run()
    {
        // Runs on the Handler's thread and redraws the selector through the activity's static
        // instance so that it reflects the property state again.
        CaptureActivity.g_This.dispPropertyParameterSelector();

        return;
    }

    /**
     * プロパティ情報更新 (処理無し)
     * @param in_iProperty EOSPropertyの参照渡し
     */
    public void updateEOSProperty(final EOSProperty in_iProperty)
    {
        // This class caches no property state, so an update needs no action.
        return;
    }

    /**
     * UI回復処理
     */
    private void recoverUI()
    {
        // Posting this object makes run() execute later on the Handler's Looper thread; each
        // failure adds another post.
        m_handler.post(this);

        return;
    }
}
