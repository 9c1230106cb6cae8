/*
 * An AlertDialog showing the waitprogress_dialog layout that closes only after a delay. dismiss()
 * clears isNotDismiss at once and posts a Runnable that performs the real dismissal after
 * _delayTime, which is 1000 ms unless setDelayTime changed it. Touches outside do not cancel it,
 * and every key except Home and volume is swallowed.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.fenrovex.ic.camcomapp.cw.R;

/**
 *
 * 遅延してダイアログを閉じるダイアログ
 *
 */
public class DismissDelayedDialog extends AlertDialog {

    /**
     *
     * ダイアログが消えるまでの待ち時間(ｍｓ）
     *
     */
    private final int DISMISS_WAIT_TIME = 1000;

    /**
     *
     * ダイアログを消去させるためのハンドラ
     *
     */
    private Handler _handler = new Handler();

    /**
     *
     * ダイアログ終了コードをキューイングさせる実行可能インスタンス
     *
     */
    private final Runnable _executeDismissRunnable = new Runnable()
    {
        @Override
        public void run() {
            // Goes through superDismiss because super here would mean the Runnable, not the
            // dialog.
            superDismiss();
        }
    };

    /**
     *
     * ダイアログが消えるまでの待ち時間(ｍｓ）
     *
     */
    private int _delayTime;

    /**
     *
     * ダイアログが有効であるフラグ
     *
     */
    private boolean isNotDismiss;

    /**
     * The Handler field is bound to the Looper of the thread building the dialog, so it must be
     * built on a thread with a Looper, such as the main thread, and the dismissal runs there.
     */
    public DismissDelayedDialog(Context context)
    {
        super(context);
        setCanceledOnTouchOutside(false);

        _delayTime = DISMISS_WAIT_TIME;

        // ダイアログが有効であるフラグをセットする
        isNotDismiss = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Context context    = getContext();
        LayoutInflater inflater = LayoutInflater.from( context );
        View view = inflater.inflate(
                R.layout.waitprogress_dialog, null );
        // setView comes before super.onCreate so AlertDialog lays out this view when it builds its
        // content.
        setView( view );

        super.onCreate( savedInstanceState );
    }

    @Override
    public void dismiss()
    {
        // ダイアログが無効になったことを示すフラグをセットする
        isNotDismiss = false;

        // Uses the delay in effect now; calling setDelayTime afterwards does not move a dismissal
        // already posted.
        _handler.postDelayed(_executeDismissRunnable, _delayTime);
    }

    /**
     * ホーム・音量キー以外のキーイベントは消費する
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Returning true marks every other key, Back included, as handled, so none of them can
        // close the dialog.
        if( event.getKeyCode() == KeyEvent.KEYCODE_HOME
            || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
            || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ){
            return super.dispatchKeyEvent(event);
        }else {
            return true;
        }
    }

    /**
     *
     * ダイアログを閉じる
     *
     */
    private void superDismiss(){
        super.dismiss();
    }

    /**
     * super.onCreate()メソッドを呼び出すためのメソッド。<br/>
     * super. の形では呼び出せないので、このメソッドでラップします。<br/>
     *
     * <b>
     * この呼び出しを行った場合、必ず onCreate() を呼び出してください
     * </b>
     *
     * @param dialog null以外の場合のみ呼び出す
     */
    protected void onCreate( Bundle savedInstanceState, DismissDelayedDialog dialog )
    {
        // Only whether dialog is null is checked; nothing else about it is used.
        if( dialog != null ) {
            super.onCreate( savedInstanceState );
        }
    }

    /**
     *
     * ダイアログの有効性を示すフラグを取得する
     *
     * @return ダイアログの有効性
     */
    public boolean isNotDismiss() {
        return isNotDismiss;
    }

    /**
     * ダイアログを閉じるまでの待機時間を設定する
     * @param delay ダイアログを閉じる待機時間[ms]
     */
    public void setDelayTime( int delay ) {
        // Negative and zero delays both become 0, so dismiss still posts the Runnable but it runs
        // with no wait.
        if( delay > 0 ) {
            _delayTime = delay;
        }
        else {
            _delayTime = 0;
        }
    }
}
