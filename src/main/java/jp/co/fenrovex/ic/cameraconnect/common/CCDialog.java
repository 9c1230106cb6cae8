/*
 * Wraps an AndroidX AlertDialog together with the parameters used to build it, a shared click
 * guard (mIsClick) and the last button result (mResult). create stores the parameters, builds a
 * themed dialog only when none is showing, and attaches show and dismiss listeners that reset
 * state and forward to mListener. The show(listener) overloads replace those listeners, display
 * the dialog, and rebind the OK, Cancel and neutral buttons to one handler that records the result
 * and asks a listener whether to close. mIsClick makes only the first press count until it is
 * cleared on dismiss or when the listener declines to close. AlertDialog creates its buttons when
 * first shown, so setEnableBtnState and the button-state getters need a dialog that has already
 * been shown.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * ダイアログ状態保持クラス
 *
 */
public class CCDialog {

    //----------------------------------------------------------------------------------------------
    // 型定義
    //----------------------------------------------------------------------------------------------

    /**
     * ダイアログの操作状態
     */
    public enum DialogResult {
        /**
         * mResult starts as UNKNOWN and is reset to it on create and in the onShow listener from
         * setDialogParam; only a positive or negative button press, the close button of CLOSE_BTN,
         * or setResult changes it.
         */
        CANCEL,     /**< キャンセル */
        OK,         /**< ＯＫ */
        UNKNOWN,    /**< 不明 */
    }

    /**
     * ダイアログリスナー
     */
    public interface DialogListener {
        /**
         * Dialogが開いた時に呼ばれるコールバック
         */
        void onOpenDialog();

        /**
         * Dialogが閉じた時に呼ばれるコールバック
         * @param result    ダイアログ結果
         * @return  true:閉じる false:閉じない
         */
        boolean onCloseDialog(DialogResult result);
    }

    /**
     * メッセージダイアログリスナー
     */
    public interface MessageDialogListener {
        /**
         * Dialogが開いた時に呼ばれるコールバック
         */
        void onOpenDialog();

        /**
         * Dialogが閉じた時に呼ばれるコールバック
         * @param result    ダイアログ結果
         * @return  true:閉じる false:閉じない
         */
        boolean onCloseDialog(DialogResult result);
        /**
         * ボタンを押した時のコールバック
         * @param result    ダイアログ結果
         * @return  true:閉じる false:閉じない
         */
        public boolean onResult(DialogResult result);
    }

    // ダイアログスタイル
    public enum DialogStyle {
        /**
         * 標準ダイアログ
         */
        DEFAULT,

        /**
         * 横長のダイアログ
         */
        LANDSCAPE_WIDEN,

        /**
         * 閉じるボタン付きのダイアログ
         */
        CLOSE_BTN,
    }

    //----------------------------------------------------------------------------------------------
    // メンバ変数
    //----------------------------------------------------------------------------------------------

    /** ダイアログリスナー */
    private DialogListener    mListener               = null;

    /** ダイアログ */
    private AlertDialog       mDialog                 = null;

    /** タイトル */
    private CharSequence      mTitle;

    /** メッセージ */
    private CharSequence      mMessage;

    /** ＯＫ ボタンテキスト */
    private int               mPositiveButtonId;

    /** キャンセルボタン テキスト */
    private int               mNegativeButtonId;

    /** コンテキスト */
    private Context           mContext;

    /** 表示ビュー */
    private View              mView;

    /** モーダル状態 */
    private boolean           mIsModal;

    /** 操作不可状態 */
    private boolean           mIsDisable;

    /** ID */
    private int               mId                     = 0;

    /** ボタン押下状態 */
    private boolean           mIsClick                = false;

    /** ダイアログ結果 */
    private DialogResult      mResult                 = DialogResult.UNKNOWN;

    //----------------------------------------------------------------------------------------------
    // コンストラクタ
    //----------------------------------------------------------------------------------------------
    /**
     * コンストラクタ
     * @param listener  ダイアログリスナー
     */
    public CCDialog(DialogListener listener) {
        // A null listener is allowed: each use of mListener checks for null first, and with none
        // set a button press in show(DialogListener) simply dismisses.
        mListener = listener;
    }

    /**
     * ダイアログリスナーを設定する
     * @param listener  ダイアログリスナー
     */
    public void setDialogListener(DialogListener listener) {
        // The anonymous listeners read mListener when each event fires, not when they were
        // attached, so a listener swapped in here applies to the next show, dismiss or click
        // without rebuilding the dialog.
        mListener = listener;
    }

    //----------------------------------------------------------------------------------------------
    // 公開関数
    //----------------------------------------------------------------------------------------------
    /**
     * ダイアログを生成する
     * @param context               コンテキスト
     * @param view                  表示ビュー
     * @param title                 タイトル
     * @param message               メッセージ
     * @param positiveButtonId      OKボタンテキストID
     * @param negativeButtonId      キャンセルボタンテキストID
     * @param modal                 モーダルフラグ
     * @param disable               操作不可フラグ
     * @return      ダイアログ
     */
    public AlertDialog create(Context context,
                              View            view,
                              CharSequence    title,
                              CharSequence    message,
                              int             positiveButtonId,
                              int             negativeButtonId,
                              boolean         modal,
                              boolean         disable)  {
        // Uses DialogStyle.DEFAULT, the only style under which a non-null view gets the builder's
        // own title and message instead of the message_common layout.
        return create(context, DialogStyle.DEFAULT, view,
                title, message, positiveButtonId, negativeButtonId, modal, disable);
    }

    /**
     * ダイアログを生成する
     * @param context               コンテキスト
     * @param style                 ダイアログの種類
     * @param view                  表示ビュー
     * @param title                 タイトル
     * @param message               メッセージ
     * @param positiveButtonId      OKボタンテキストID
     * @param negativeButtonId      キャンセルボタンテキストID
     * @param modal                 モーダルフラグ
     * @param disable               操作不可フラグ
     * @return      ダイアログ
     */
    public AlertDialog create(Context         context,
                              DialogStyle     style,
                              View            view,
                              CharSequence    title,
                              CharSequence    message,
                              int             positiveButtonId,
                              int             negativeButtonId,
                              boolean         modal,
                              boolean         disable)  {

        // The fields are overwritten even when the method then returns null, so a call while a
        // dialog is showing still changes what getView returns, although the visible dialog keeps
        // its old view.
        mContext = context;
        mView    = view;
        mTitle   = title;
        mMessage = message;
        mPositiveButtonId = positiveButtonId;
        mNegativeButtonId = negativeButtonId;
        mIsModal   = modal;
        mIsDisable = disable;

        // When a dialog is already showing, nothing is built and null is returned while mDialog
        // keeps the visible dialog; callers must handle the null.
        if (!isShowing()) {

            // 値初期化
            mIsClick = false;
            // Cleared so the new dialog does not start with a press or result left over from the
            // previous one.
            mResult  = DialogResult.UNKNOWN;

            // ダイアログ生成
            AlertDialog.Builder builder = createBuilder(style);
            mDialog = builder.create();

            // Must run after builder.create(), because it attaches listeners and cancel flags to
            // the mDialog instance just assigned.
            setDialogParam();

            return mDialog;
        }

        return null;
    }

    /**
     * ダイアログの設定
     */
    private void setDialogParam() {

        // The show and dismiss listeners set here stay on the dialog only until one of the
        // show(listener) overloads replaces them.
        if (mDialog != null) {
            // ダイアログ開いた時に呼ばれるイベント
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Resetting on every show lets one dialog be shown again with a clean result
                    // and an unlocked click guard.
                    mIsClick = false;
                    mResult  = DialogResult.UNKNOWN;
                    if (mListener != null) {
                        mListener.onOpenDialog();
                    }
                }
            });

            // ダイアログが閉じた時に呼ばれるイベント
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The click guard is released but mResult is kept, so onCloseDialog and a
                    // later getResult both see the button that closed the dialog.
                    mIsClick = false;
                    if (mListener != null) {
                        mListener.onCloseDialog(mResult);
                    }
                }
            });

            // ダイアログ外を押した場合は閉じない
            if (mIsModal) {
                // Both flags are applied only when true; passing false leaves the dialog's
                // existing setting as it was rather than turning it back on.
                mDialog.setCanceledOnTouchOutside(false);
            }

            // ダイアログの外側及びBackキーをを押して消されないようにする
            if (mIsDisable) {
                // setCancelable(false) blocks the Back key as well as outside touches, so it
                // covers what the modal flag does and more.
                mDialog.setCancelable(false);
            }
        }
    }

    /**
     * ダイアログ取得
     * @return ダイアログ
     */
    public AlertDialog getDialog() {
        return mDialog;
    }

    /**
     * ダイアログ設定
     * @param dialog    ダイアログ
     * @param modal     モーダルフラグ
     * @param disable   操作禁止フラグ
     */
    public void setDialog(AlertDialog dialog, boolean modal, boolean disable) {
        // Adopts a dialog built elsewhere; title, message and button ids are left untouched.
        // Passing null clears mDialog, after which show, dismiss, cancel and the state methods do
        // nothing or return null or false.
        mDialog = dialog;
        if (mDialog != null) {
            mIsModal   = modal;
            mIsDisable = disable;

            // ダイアログの設定
            setDialogParam();
        }
    }

    /**
     * ダイアログを表示する。
     */
    public void show() {
        if (mDialog != null) {
            // In this path the builder's button handlers from createBuilder set mResult and
            // AlertDialog dismisses on its own, so onCloseDialog is called from onDismiss and its
            // return value has no effect.
            mDialog.show();
        }
    }

    /**
     * ダイアログを表示する。(ボタンイベント設定）
     * @param listener  ダイアログリスナー
     */
    public void show(final DialogListener listener) {
        // The listeners set here replace those from setDialogParam and remain on the dialog for
        // later show() calls; this onShow does not reset mResult or mIsClick.
        if (mDialog != null) {
            // ダイアログ開いた時に呼ばれるイベント(一時的)
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onOpenDialog();
                    }
                }
            });

            // ダイアログが閉じた時に呼ばれるイベント(一時的)
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsClick = false;
                    if (listener != null) {
                        listener.onCloseDialog(mResult);
                    }
                }
            });

            // ダイアログを表示
            mDialog.show();

            // ボタンイベント
            View.OnClickListener clickListener = new View.OnClickListener() {

                // The parameter listener receives open and dismiss events, but the close decision
                // comes from mListener. Example: mListener returns false for CANCEL, so the dialog
                // stays open and the guard is released; if it returns true, dismiss runs and the
                // parameter listener's onCloseDialog is then called with CANCEL from onDismiss.
                @Override
                public void onClick(View view) {
                    // 既に押されている場合、連打を認めない
                    if (mIsClick) return;

                    // ボタンが押された状態にする
                    mIsClick = true;

                    // ＯＫボタン
                    Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // Buttons are told apart by identity against the clicked view; a neutral press
                    // matches neither branch and leaves mResult as it was.
                    if (b != null) {
                        if (b == view) {
                            // 結果を反映
                            mResult = DialogResult.OK;
                        }
                    }

                    // キャンセルボタン
                    b = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (b != null) {
                        if (b == view) {
                            // 結果を反映
                            mResult = DialogResult.CANCEL;
                        }
                    }

                    if (mListener == null) {
                        // 画面を閉じる
                        dismiss();
                    } else {
                        // 情報を通知する
                        if (mListener.onCloseDialog(mResult)) {
                            // 画面を閉じる
                            dismiss();
                        } else {
                            // ボタンが押されていない状態にする
                            mIsClick = false;
                        }
                    }
                }
            };

            // ＯＫイベント設定
            Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (b != null) {
                // Replacing the button's View click listener bypasses AlertDialog's built-in
                // handler, so the button no longer dismisses by itself and the builder's
                // DialogInterface handlers are not called; closing is left to clickListener.
                b.setOnClickListener(clickListener);
            }

            // キャンセルイベント設定
            b = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (b != null) {
                b.setOnClickListener(clickListener);
            }

            // ニュートラルイベント設定
            b = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (b != null) {
                b.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * ダイアログを表示する。(ボタンイベント設定）
     * @param listener  ダイアログリスナー
     */
    public void show(final MessageDialogListener listener) {
        // Same flow as the DialogListener overload, except the close decision comes from this
        // listener's onResult instead of mListener; if onResult returns true, the same listener's
        // onCloseDialog then fires from onDismiss.
        if (mDialog != null) {
            // ダイアログ開いた時に呼ばれるイベント(一時的)
            mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onOpenDialog();
                    }
                }
            });

            // ダイアログが閉じた時に呼ばれるイベント(一時的)
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mIsClick = false;
                    if (listener != null) {
                        listener.onCloseDialog(mResult);
                    }
                }
            });

            // ダイアログを表示
            mDialog.show();

            // ボタンイベント
            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // 既に押されている場合、連打を認めない
                    if (mIsClick) return;

                    // ボタンが押された状態にする
                    mIsClick = true;

                    // ＯＫボタン
                    Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // As in the other overload, a neutral press leaves mResult unchanged before it
                    // is passed to onResult.
                    if (b != null) {
                        if (b == view) {
                            // 結果を反映
                            mResult = DialogResult.OK;
                        }
                    }

                    // キャンセルボタン
                    b = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    if (b != null) {
                        if (b == view) {
                            // 結果を反映
                            mResult = DialogResult.CANCEL;
                        }
                    }

                    // 情報を通知する
                    if (listener.onResult(mResult)) {
                        // 画面を閉じる
                        dismiss();
                    } else {
                        // ボタンが押されていない状態にする
                        mIsClick = false;
                    }
                }
            };

            // ＯＫイベント設定
            Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (b != null) {
                b.setOnClickListener(clickListener);
            }

            // キャンセルイベント設定
            b = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (b != null) {
                b.setOnClickListener(clickListener);
            }

            // ニュートラルイベント設定
            b = mDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if (b != null) {
                b.setOnClickListener(clickListener);
            }
        }
    }

    /**
     * ダイアログ表示状態を知らせる
     * @return true:表示 false:非表示
     */
    public boolean isShowing() {
        // False when no dialog has been created or set, which lets create build the first one.
        return (mDialog != null) ? mDialog.isShowing() : false;
    }

    /**
     * ダイアログをキャンセルする。
     */
    public void cancel() {
        if (mDialog != null) {
            // Cancelling also dismisses, so the dismiss listener fires with whatever mResult
            // holds, typically UNKNOWN when no button was pressed.
            mDialog.cancel();
        }
    }

    /**
     * ダイアログを閉じる
     */
    public void dismiss() {
        if (mDialog != null) {
            // Any exception from dismissing is printed and swallowed, so the click handlers and
            // other callers carry on afterwards.
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 状態保存
     */
    public Bundle onSaveInstanceState() {
        // Returns null when there is no dialog, and onRestoreInstanceState ignores the bundle in
        // that case.
        return (mDialog != null) ? mDialog.onSaveInstanceState() : null;
    }

    /**
     * 状態復帰
     * @param savedInstanceState 復元データ
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (mDialog != null) {
            mDialog.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * 結果を設定する。
     */
    public void setResult(DialogResult result) {
        // A result set here is overwritten with UNKNOWN by the next create or, on the
        // setDialogParam listeners, by the next show.
        mResult = result;
    }

    /**
     * 結果を取得する
     */
    public DialogResult getResult() {
        return mResult;
    }

    /**
     * IDを設定する
     * @param id 表示ビューID
     */
    public void setId(int id) {
        // The id is only stored and returned; this class never reads it, and it is 0 until set.
        mId = id;
    }

    /**
     * IDを取得する
     * @return 表示ビューID
     */
    public int getId() {
        return mId;
    }

    /**
     * View取得
     * @return 表示ビュー
     */
    public View getView() {
        return mView;
    }

    /**
     * ボタンのEnable設定
     * @param positiveBtnEnable ポジティブボタンのEnable設定
     * @param negativeBtnEnable ネガティブボタンのEnable設定
     */
    public void setEnableBtnState(boolean positiveBtnEnable, boolean negativeBtnEnable) {
        // Both buttons must exist, so the dialog needs to have been shown and built with non-zero
        // ids for both buttons.
        Button nagativeBtn=mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        nagativeBtn.setEnabled(negativeBtnEnable);

        Button positiveBtn=mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveBtn.setEnabled(positiveBtnEnable);
    }

    /**
     * ネガティブボタンの状態を取得
     * @return ボタンのEnable設定
     */
    public boolean getEnableNegativeBtnState() {
        // Reads the enabled state set by setEnableBtnState or by the caller; the same
        // preconditions apply.
        Button nagativeBtn=mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        return nagativeBtn.isEnabled();
    }

    /**
     * ポジティブボタンの状態を取得
     * @return ボタンのEnable設定
     */
    public boolean getEnablePositiveBtnState() {
        Button positiveBtn=mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        return positiveBtn.isEnabled();
    }


    /**
     * ダイアログのBuilderを生成する
     * @param style ダイアログの種類
     * @return ダイアログのBuilder
     */
    private AlertDialog.Builder createBuilder(DialogStyle style) {
        // CLOSE_BTN and LANDSCAPE_WIDEN have their own themes; DEFAULT and any other value fall
        // back to CCAlertDialog.
        int theme;
        if (style == DialogStyle.CLOSE_BTN) {
            theme = R.style.CCCaptureDialog;
        } else if (style == DialogStyle.LANDSCAPE_WIDEN) {
            theme = R.style.CCAlertLandscapeWidenDialog;
        } else {
            theme = R.style.CCAlertDialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, theme);

        View messageView = null;
        // Nothing is inflated when both title and message are null. Otherwise, unless the style is
        // DEFAULT with a view, message_common is inflated, all four children are hidden, and only
        // what is present is shown again. Example: title null and message set gives
        // image_message_view and message_text visible, with message_title and message_check
        // hidden.
        if (mTitle != null || mMessage != null) {
            if (style == DialogStyle.DEFAULT && mView != null) {
                // ビューがある場合は、ダイアログ標準のタイトル・メッセージを使う
                if (mTitle != null) {
                    builder.setTitle(mTitle);
                }
                if (mMessage != null) {
                    builder.setMessage(mMessage);
                }
            } else {
                // ダイアログのタイトル・メッセージレイアウトを使う
                messageView = LayoutInflater.from(mContext).inflate(R.layout.message_common, null);
                messageView.findViewById(R.id.image_message_view).setVisibility(View.GONE);
                messageView.findViewById(R.id.message_title).setVisibility(View.GONE);
                messageView.findViewById(R.id.message_text).setVisibility(View.GONE);
                messageView.findViewById(R.id.message_check).setVisibility(View.GONE);

                if (mTitle != null) {
                    TextView titleTxt = (TextView) messageView.findViewById(R.id.message_title);
                    titleTxt.setText(mTitle);
                    messageView.findViewById(R.id.image_message_view).setVisibility(View.VISIBLE);
                    messageView.findViewById(R.id.message_title).setVisibility(View.VISIBLE);
                }
                if (mMessage != null) {
                    messageView.findViewById(R.id.image_message_view).setVisibility(View.VISIBLE);
                    messageView.findViewById(R.id.message_text).setVisibility(View.VISIBLE);
                    TextView messageTxt = (TextView) messageView.findViewById(R.id.message_text);
                    messageTxt.setText(mMessage);
                }
            }
        }
        // ＯＫボタン
        if (mPositiveButtonId != 0) {
            // A button id of 0 means no such button. These handlers run only when the buttons keep
            // their builder handlers, as in plain show(); they record the result and let
            // AlertDialog dismiss.
            builder.setPositiveButton(mPositiveButtonId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int btnID) {
                    // Shares the guard with the other handlers, so once a press is recorded no
                    // other button can change mResult until dismiss clears the guard.
                    if (mIsClick) return;
                    mIsClick = true;
                    mResult = DialogResult.OK;
                }
            });
        }

        // キャンセルボタン
        if (mNegativeButtonId != 0) {
            builder.setNegativeButton(mNegativeButtonId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int btnID) {
                    if (mIsClick) return;
                    mIsClick = true;
                    mResult = DialogResult.CANCEL;
                }
            });
        }

        View dialogView = null;
        // CLOSE_BTN puts the message layout and then the caller's view into the content frame and
        // adds a close button that records CANCEL and dismisses. Other styles use the caller's
        // view if given, else the message layout, which is null when there was no title, message
        // or view.
        if (style == DialogStyle.CLOSE_BTN) {
            // 閉じるボタン付きダイアログ
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            dialogView = layoutInflater.inflate(R.layout.common_close_btn_dialog, null);
            LinearLayout contentFrame = (LinearLayout) dialogView.findViewById(R.id.common_dialog_content_frame);
            if (messageView != null) {
                contentFrame.addView(messageView);
            }
            if (mView != null) {
                contentFrame.addView(mView);
            }
            View dialogCloseBtn = dialogView.findViewById(R.id.common_dialog_close_btn);
            dialogCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsClick) return;
                    mIsClick = true;
                    mResult = DialogResult.CANCEL;
                    dismiss();
                }
            });
            // The view given to the builder is the common_close_btn_dialog_frame found inside the
            // inflated layout, not the layout's root.
            dialogView = dialogView.findViewById(R.id.common_close_btn_dialog_frame);

        } else if (mView != null) {
            dialogView = mView;
        } else {
            dialogView = messageView;
        }

        // setView is called on every path, including with null when there is nothing to show.
        builder.setView(dialogView);
        return builder;
    }
}
