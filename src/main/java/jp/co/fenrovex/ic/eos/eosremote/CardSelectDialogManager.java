/*
 * Builds and tracks one AlertDialog that lets the user pick one of two cards from a radio group in
 * a supplied view. create() builds the dialog only when no earlier one is running or showing,
 * attaches button, show, dismiss and key listeners, and can show it at once. The button and key
 * handlers record the outcome in the shared fields mIsRun, mIsClick and mResult. The dismiss
 * listener passes that outcome to DialogListener.onCloseDialog and then resets the fields. The
 * camera is blocked through CardSelectDialogInterface while the dialog is visible. On close, the
 * listener's return value decides whether the block is lifted.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

/** カード選択ダイアログの表示処理クラス. */
public class CardSelectDialogManager {
    /** Activity内でインスタンス化するためのオプション. */
    public interface DialogListener {
        /**
         * ダイアログが表示された時の処理.
         */
        void onOpenDialog();
        /**
         * ダイアログが閉じられた時の処理.
         * @param result ダイアログ選択結果
         * @return 処理を終了する(true)/継続する(false)
         */
        boolean onCloseDialog(final DialogResult result);
    }
    
    /** ダイアログの結果. */
    public enum DialogResult {
        /** キャンセル. */
        CANCEL,
        /** OK. */
        OK,
        /** 不明（戻るボタンなどの特殊操作をやったときなど）. */
        UNKNOWN,
    }

    /** ログタグ. */
    private static String TAG = "CardSelectDialogManager";
    /** デバッグフラグ. */
    private static boolean DEBUG = false;

    /** カード選択ダイアログマネージャーからの通知受け取り. */
    private CardSelectDialogInterface iCardSelectInfo;
    /** リスナ. */
    private DialogListener mListener = null;
    /** ダイアログ. */
    private AlertDialog mDialog = null;
    /** 選択カード. */
    private int mCardSelect = 0;
    /** 選択カードのビューのview. */
    private View mView = null;
    
    /** 表示フラグ. */
    private boolean mIsRun = false;
    /** クリックフラグ. */
    private boolean mIsClick = false;
    /** ダイアログ結果. */
    private DialogResult mResult = DialogResult.UNKNOWN;

    /**
     * コンストラクタ.
     * @param listener リスナ
     */
    public CardSelectDialogManager(CardSelectDialogInterface iCardSelectSrouce, DialogListener listener) {
        // DEBUG is static, so the log status of the interface given to the most recently built
        // manager switches logging for every instance of this class.
        mListener = listener;
        iCardSelectInfo = iCardSelectSrouce;
        DEBUG = iCardSelectSrouce.getLogStatus();
    }
    
    /** 隠しコンストラクタ. */
    @SuppressWarnings("unused")
    private CardSelectDialogManager(DialogListener listener) {
        // Sets only the listener; the card-select interface field stays null and DEBUG keeps its
        // current value.
        mListener = listener;
    }
    
    /**
     * 選択したカード情報の取得.
     * @return 選択したカード情報
     */
    public int getCardSelect() {
        // Returns only what setCardSelect stored; the positive button reports the choice to the
        // card-select interface, not to this field.
        return mCardSelect;
    }

    /**
     * 選択カード情報のセット.
     * @param cardSelect 選択するカード情報
     */
    public void setCardSelect(int cardSelect) {
        mCardSelect = cardSelect;
    }

    /**
     * カード選択ダイアログ生成.
     * @param context context
     * @param view ビュー
     * @param title タイトル文字列
     * @param message メッセージ文字列
     * @param positiveButtonTextId ポジティブボタンのテキストリソースID
     * @param negativeButtonTextId ネガティブボタンのテキストリソースID
     * @param show ダイアログ表示フラグ
     * @return ダイアログ（生成しなかった場合null）
     */
    public AlertDialog create(Context context, View view, final CharSequence title,
            final CharSequence message, final int positiveButtonTextId, final int negativeButtonTextId, boolean show) {
        if (DEBUG) {
            Log.v(TAG, "create() mIsRun=" + mIsRun);
        }
        
        AlertDialog dialog = null;

        // A second create() while the earlier dialog is still running or showing returns null and
        // leaves that dialog alone. mIsRun stays true from here until a button click, a dismiss or
        // an exception clears it.
        if (!mIsRun && !isShowing()) {
            mIsRun = true;
            mIsClick = false;
            // Clears the outcome of any earlier dialog so that a dismiss without a click reports
            // UNKNOWN.
            mResult = DialogResult.UNKNOWN;
            
            // Kept so the positive-button handler can look up the radio group when it is clicked,
            // after create() has returned.
            mView = view;
            
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                
                // A null view, title or message simply leaves that part out of the dialog.
                if (view != null) {
                    builder.setView(view);
                }
                
                if (title != null) {
                    builder.setTitle(title);
                }
                
                if (message != null) {
                    builder.setMessage(message);
                }
    
                // A resource id of 0 means no button of that kind; CardSelectPreference passes 0
                // for the negative id, so its dialog shows only OK.
                if (positiveButtonTextId != 0) {
                    builder.setPositiveButton(positiveButtonTextId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (DEBUG) {
                                Log.v(TAG, "setPositiveButton onClick");
                            }
    
                            // mIsClick lets only the first button press count until the dismiss
                            // listener resets it.
                            if (!mIsClick) {
                                // 選択されたラジオボタンの設定
                                final RadioGroup cardSelectGp = (RadioGroup) mView.findViewById(R.id.card_select);
                                // Example: if second_card is checked, the interface receives 1; if
                                // neither radio id matches (nothing checked), -1 is sent.
                                int getCardSelect = -1;
                                if (cardSelectGp.getCheckedRadioButtonId() == R.id.first_card) {
                                    getCardSelect = 0;
                                }else if (cardSelectGp.getCheckedRadioButtonId() == R.id.second_card) {
                                    getCardSelect = 1;
                                }
                                if (DEBUG) {
                                    Log.v(TAG, "onClick getCardSelect = " + getCardSelect);
                                }
                                iCardSelectInfo.setCardSelect(getCardSelect);
                                
                                mIsClick = true;
                                mResult = DialogResult.OK;
                                // AlertDialog buttons dismiss the dialog after this handler
                                // returns, so the dismiss listener then sees OK in mResult.
                                mIsRun = false;
                            }
                        }
                    });
                }
    
                if (negativeButtonTextId != 0) {
                    builder.setNegativeButton(negativeButtonTextId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (DEBUG) {
                                Log.v(TAG, "setNegativeButton onClick");
                            }
    
                            if (!mIsClick) {
                                mIsClick = true;
                                // The negative button records CANCEL but reports no card to the
                                // interface.
                                mResult = DialogResult.CANCEL;
                                mIsRun = false;
                            }
                        }
                    });
                }
    
                // Listeners are attached to the built dialog because the Builder only takes the
                // button handlers.
                mDialog = builder.create();
    
                // 表示状態リスナ
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (DEBUG) {
                            Log.v(TAG, "setOnShowListener onShow");
                        }
    
                        // The flags are reset again at show time because, when show is false, the
                        // dialog may be shown well after create() returns.
                        mIsRun = true;
                        mIsClick = false;
                        mResult = DialogResult.UNKNOWN;
    
                        if (mListener != null) {
                            // リスナの呼び出し
                            mListener.onOpenDialog();
                        }
                        
                        // Camera operation stays blocked while the dialog is on screen.
                        iCardSelectInfo.setBlockCameraStatus(true);
                    }
                });
    
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (DEBUG) {
                            Log.v(TAG, "setOnDismissListener onDismiss");
                        }
                        
                        // Defaults to true, so with no listener the camera block is always lifted
                        // on close.
                        boolean resetBlock = true;
                        
                        if (mListener != null) {
                            // リスナの呼び出し
                            resetBlock = mListener.onCloseDialog(mResult);
                        }
                        // A listener returning true lifts the block (false is passed); returning
                        // false keeps the camera blocked after the dialog closes.
                        iCardSelectInfo.setBlockCameraStatus(!resetBlock);
    
                        // Reset runs after the listener has read mResult, and it lets the next
                        // create() build a new dialog.
                        mIsRun = false;
                        mIsClick = false;
                        mResult = DialogResult.UNKNOWN;
                    }
                });
    
                mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // False leaves the key to the dialog's own handling.
                        boolean ret = false;
                        
                        if (DEBUG) {
                            Log.v(TAG, "setOnKeyListener onKey(keyCode = " + keyCode + ")");
                        }
                        
                        // A long-pressed menu key and every search-key event are consumed, so the
                        // dialog ignores them.
                        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                                && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)) {
                            // メニュー長押しを禁止
                            ret = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                            // 検索キーを禁止
                            ret = true;
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            // Only key-up sets CANCEL. ret stays false, so the dialog still
                            // handles back and closes, and the dismiss listener reports CANCEL.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                // 戻るキーでの終了時の、結果をセットする
                                mResult = DialogResult.CANCEL;
                            }
                        }
                        
                        return ret;
                    }
                });
    
                // Outside touches do not close the dialog; it closes through the buttons, the back
                // key, cancel() or dismiss().
                mDialog.setCanceledOnTouchOutside(false);

                // With show false the dialog is built but hidden; the caller can show it through
                // getDialog(), and mIsRun remains true meanwhile.
                if (show) {
                    mDialog.show();
                }
                dialog = mDialog;
            } catch (Exception e) {
                // Any failure clears mIsRun so a later create() can try again, and null is
                // returned.
                e.printStackTrace();
                mIsRun = false;
                if (DEBUG) {
                    Log.e(TAG, "create exception message=" + e.getLocalizedMessage());
                }
            }
        }

        return dialog;
    }

    /**
     * ダイアログ取得.
     * @return mDialog
     */
    public AlertDialog getDialog() {
        return mDialog;
    }

    /**
     * 表示状態取得.
     * @return true:表示中, false:非表示
     */
    public boolean isShowing() {
        boolean result = false;

        // False before the first successful create().
        if (mDialog != null) {
            result = mDialog.isShowing();
        }

        return result;
    }

    /**
     * ダイアログのキャンセル.
     */
    public void cancel() {
        if (DEBUG) {
            Log.v(TAG, "cancel()");
        }

        if (mDialog != null) {
            // cancel() goes through the dialog's cancel path and then fires the dismiss listener.
            // mResult stays as last set, which is UNKNOWN if nothing was clicked.
            mDialog.cancel();
        }
    }

    /**
     * ダイアログを閉じる.
     */
    public void dismiss() {
        if (DEBUG) {
            Log.v(TAG, "dismiss()");
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * ダイアログ状態取得.
     * @return outState
     */
    public Bundle onSaveInstanceState() {
        if (DEBUG) {
            Log.v(TAG, "onSaveInstanceState()");
        }

        Bundle outState = null;

        if (mDialog != null) {
            // Null until create() has built a dialog.
            outState = mDialog.onSaveInstanceState();
        }

        return outState;
    }

    /**
     * ダイアログ状態復元.
     * @param savedInstanceState bundle
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState()");
        }

        if (mDialog != null) {
            // Has no effect until create() has set mDialog.
            mDialog.onRestoreInstanceState(savedInstanceState);
        }
    }

}
