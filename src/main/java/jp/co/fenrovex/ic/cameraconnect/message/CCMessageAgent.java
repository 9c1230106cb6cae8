/*
 * Binds one message ID to its priority and request listener and drives whatever target displays
 * that message. show either asks the listener for a target or builds a local CCDialog, gives
 * dialogs the internal MessageDialogListener, and records any close option. The dialog callbacks
 * and dismiss then assemble CCMessageParameter objects holding the ID, the button result and the
 * close option, and pass them to the listener. After onDismiss the listener is cleared, so one
 * agent reports a close at most once. The pending parameter slot, reached through package-private
 * accessors, is cleared by both show methods and by dismiss.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.content.Context;
import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;

public class CCMessageAgent {
    /** メッセージID */
    private CCMessageId mMessageId;
    /** 優先度 */
    private CCMessagePriority mPriority;
    /** リスナー */
    private CCMessageManager.CCIRequestListener mListener;
    /** ターゲットオブジェクト */
    private Object mTargetInstance;

    //　ダイアログが表示中かどうか
    private boolean mIsShowing;
    // 結果
    private CCDialog.DialogResult mResult = CCDialog.DialogResult.UNKNOWN;
    // ダイアログ用リスナ
    private CCDialog.MessageDialogListener mDialogListener;
    // ダイアログ閉鎖時追加パラメータ
    private CCMessageParameter mDialogCloseParam;
    // ダイアログ開くためのパラメータ
    private CCMessageParameter mDialogOpenParam;
    // ダイアログ表されず記憶用メッセージパラメータ
    private CCMessageParameter mPendingDialogParam;


    public CCMessageAgent(CCMessageId messageId, final CCMessagePriority priority,
            CCMessageManager.CCIRequestListener listener) {
        mMessageId = messageId;
        mPriority = priority;
        mListener = listener;

        // ダイアログ用リスナ
        mDialogListener = new CCDialog.MessageDialogListener(){
            // ダイアログが開いたイベント
            @Override
            public void onOpenDialog() {
                // Marks the dialog as shown and discards the stored open parameter; mIsShowing
                // stays true until onCloseDialog or dismiss resets it.
                mIsShowing = true;

                CCMessageParameter openparam;
                if (mDialogOpenParam != null && !mDialogOpenParam.isEmpty()) {
                    openparam = mDialogOpenParam;
                } else {
                    openparam = new CCMessageParameter();
                }

                openparam.addId(mMessageId);
                mDialogOpenParam = null;
            }

            // ダイアログが閉じたイベント
            @Override
            public boolean onCloseDialog(CCDialog.DialogResult result) {
                // The manager is told first, then the listener once; clearing mListener afterwards
                // means a later dismiss call sends no second notification.
                mIsShowing = false;

                // 表示したメッセージIDセット
                CCMessageParameter param = new CCMessageParameter(mMessageId);
                // ダイアログボタンの動きをセット
                param.addResult(result);
                // ダイアログの閉じた時に追加情報があれば追加
                if (mDialogCloseParam != null && !mDialogCloseParam.isEmpty()) {
                    param.addAll(mDialogCloseParam);
                }

                CCMessageManager.getInstance().requestDismiss(mMessageId);

                // Returns false when no listener remains.
                boolean res = false;
                if (mListener != null) {
                    res = mListener.onDismiss(param);
                    mListener = null;
                }

                // ダイアログ結果リセット
                mResult = CCDialog.DialogResult.UNKNOWN;
                // ダイアログ閉鎖時追加パラメータクリア
                mDialogCloseParam = null;
                // ターゲットを初期化
                mTargetInstance = null;
                return res;
            }

            // ダイアログの結果通知
            @Override
            public boolean onResult(CCDialog.DialogResult result) {
                // 表示したメッセージIDセット
                CCMessageParameter param = new CCMessageParameter(mMessageId);
                // ダイアログボタンの動きをセット
                param.addResult(result);
                // ダイアログの閉じた時に追加情報があれば追加
                if (mDialogCloseParam != null && !mDialogCloseParam.isEmpty()) {
                    param.addAll(mDialogCloseParam);
                }

                // With no listener the result is accepted as closing (true); otherwise willDismiss
                // decides. Unlike a close, this path leaves the listener registered.
                if (mListener == null) {
                    return true;
                }
                return mListener.willDismiss(param);
            }
        };
    }

    /**
     * mListener must be non-null here, and it is cleared after the first close notification.
     * Returns true when the listener supplies a target, which may be a dialog, a View or any
     * object; only CCDialog targets are shown by this method.
     */
    public boolean show(CCMessageParameter param) {
        boolean res = false;

        mTargetInstance = mListener.getTargetInstance(param);

        if (mTargetInstance != null) {
            if (mTargetInstance instanceof CCDialog) {
                mDialogOpenParam = param;
                ((CCDialog)mTargetInstance).show(mDialogListener);
            }

            checkCloseOption(param);

            CCMessageParameter param2 = new CCMessageParameter();
            // onShow receives a separate parameter object filled from the caller's one.
            param2.addAll(param);

            mListener.onShow(param2);
            res = true;
        }

        // ダイアログ未表示メッセージクリア
        mPendingDialogParam = null;

        return res;
    }

    /*
     * CCMessageAgent show(Context context, CCMessageParameter param)
     * 概 要： ダイアログ画面表示する
     *
     * 引 数： context: Context
     *         param: ダイアログ画面表示に必要なパラメータ
     *
     * 戻り値：boolean: 処理結果
     */
    public boolean show(Context context, CCMessageParameter param) {
        // Only IDs supported by CCMessageLocalFactory are shown. onShow is not called on this
        // path, and the close option is recorded even when no dialog is created.
        boolean bShown = false;

        // メッセージ ID 評価
        if (CCMessageLocalFactory.isSupportMessage(mMessageId)) {
            // ダイアログ取得
            CCDialog dialog = CCMessageLocalFactory.createDialog(context, param);
            if (dialog != null) {
                mTargetInstance = dialog;

                mDialogOpenParam = param;
                dialog.show(mDialogListener);
                bShown = true;
            }

            // レイアウトでの閉じた時のメッセージ切替
            checkCloseOption(param);
        }

        // ダイアログ未表示メッセージクリア
        mPendingDialogParam = null;

        return bShown;
    }

    /**
     * Closes and forgets any target. If the dialog is still marked as showing, the close option
     * and any non-UNKNOWN result from setResult are added to the caller's param, which is
     * modified, and a copy goes to onDismiss; otherwise true is returned.
     */
    public boolean dismiss(CCMessageParameter param) {
        if (mTargetInstance != null) {
            if (mTargetInstance instanceof CCDialog) {
                ((CCDialog)mTargetInstance).dismiss();
            }
            mTargetInstance = null;
        }

        // ダイアログ未表示メッセージクリア
        mPendingDialogParam = null;

        boolean res = true;

        // ダイアログが表示中の場合は
        if (mIsShowing) {
            mIsShowing = false;
            // ダイアログの閉じた時に追加情報があれば追加
            if (mDialogCloseParam != null && !mDialogCloseParam.isEmpty()) {
                param.addAll(mDialogCloseParam);
            }

            // 結果を設定
            if (mResult != CCDialog.DialogResult.UNKNOWN) {
                param.addResult(mResult);
            }
            // 終了イベント通知
            CCMessageParameter param2 = new CCMessageParameter();
            param2.addAll(param);
            if (mListener != null) {
                res = mListener.onDismiss(param2);
                mListener = null;
            }
            mDialogCloseParam = null;
        }

        return res;
    }

    CCMessageId getMessageId() {
        return mMessageId;
    }

    CCMessagePriority getPriority() {
        return mPriority;
    }

    boolean isShowing() {
        // A CCDialog answers for itself and a View counts only when VISIBLE (INVISIBLE and GONE
        // count as hidden). Any other non-null target counts as showing, and no target gives
        // false.
        if (mTargetInstance != null) {
            if (mTargetInstance instanceof CCDialog) {
                return ((CCDialog)mTargetInstance).isShowing();
            } else if (mTargetInstance instanceof View) {
                View view = (View)mTargetInstance;
                return (view.getVisibility() == View.VISIBLE);
            } else {
                return true;
            }
        }
        return false;
    }

    CCMessageParameter getPendingDialogParam() {
        return mPendingDialogParam;
    }

    void setPendingDialogParam(CCMessageParameter param) {
        mPendingDialogParam = param;
    }

    /*
     * void setEnableBtnState(CCMessageParameter param):
     *
     * 概 要： ダイアログの左右ボタンの活性状態を設定する
     *
     * 引 数： CCMessageParameter param: 更新パラメータ
     *
     * 戻り値：なし:
     */
    void setEnableBtnState(CCMessageParameter param){
        // ダイアログボタン活性状態取得
        Boolean isLeftEnable = param.getDialogLeftButtonEnable();
        Boolean isRightEnable = param.getDialogRightButtonEnable();

        // Both flags must be present, so if either is null nothing changes; targets that are not a
        // CCDialog are ignored.
        if (isLeftEnable != null && isRightEnable != null) {
            if (mTargetInstance != null && mTargetInstance instanceof CCDialog) {
                // ダイアログボタン活性状態を設定
                ((CCDialog)mTargetInstance).setEnableBtnState(isLeftEnable, isRightEnable);
            }
        }
    }

    public void setResult(CCDialog.DialogResult result) {
        mResult = result;
    }

    /**
     * private void checkCloseOption(CCMessageParameter )
     *
     * 概 要： レイアウトでの閉じた時のメッセージ切替
     *
     * 引 数： CCMessageParameter param: パラメータ
     *
     * 戻り値：nothing：
     */
    private void checkCloseOption(CCMessageParameter param){
        // 次のメッセージが設定されているか確認
        // ダイアログ終了後処理があるかどうか判断する
        CCMessageParameter option = param.getOption();
        // A null option leaves any earlier close parameter in place; that parameter is merged into
        // every result and close notification until a close clears it.
        if (option != null) {
            mDialogCloseParam = option;
        }
    }
}
