/*
 * A settings Preference that, when tapped, opens the card-select dialog with two radio buttons
 * labelled, enabled and checked from a storage-info list, and stores the chosen card as a string.
 * The static CardSelectDialogInterface, set through setCardSelectInfo, is shared by every
 * instance. The dialog manager reports the pick to it, onCloseDialog reads getCardSelectInfo()
 * back from it, and setText pushes the parsed number into it and persists the text. Without that
 * interface, showDialog and setText do nothing. Dialog visibility, the dialog bundle and the text
 * survive state saving through SavedState.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenrovex.eos.EOSStorageInfo;

import java.util.List;

/** カード選択の表示処理クラス.. */
public class CardSelectPreference extends Preference {

    /** ログタグ. */
    private static String TAG = "CardSelectPreference";
    /** デバッグフラグ. */
    private static boolean DEBUG = false;

    /** カード選択ダイアログマネージャーからの通知受け取り. */
    private static CardSelectDialogInterface mCardSelectInfo = null;
    /** カード選択ダイアログマネージャ. */
    private CardSelectDialogManager mCardSelectDlg = null;
    /** 表示文字列. */
    private String mText = "";
    /** ストレージリスト. */
    private List<EOSStorageInfo> mInfoList;
    /** 選択ストレージid. */
    private int mSelectStorageId;

    /**
     * コンストラクタ.
     * @param context コンテキスト
     */
    public CardSelectPreference(Context context) {
        super(context);
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性セット
     */
    public CardSelectPreference(Context context, AttributeSet attrs) {
        super(context ,attrs);
    }

    /**
     * コンストラクタ.
     * @param context コンテキスト
     * @param attrs 属性セット
     * @param defStyle デフォルトスタイル
     */
    public CardSelectPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * ビュー設定時処理.
     * @param view  ビュー
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The title view may be absent in a custom layout, hence the null check.
        final TextView text = (TextView) view.findViewById(android.R.id.title);

        // タイトルの複数行表示を許可
        if (text != null) {
            // Lets a long title wrap over several lines instead of being cut to one.
            text.setSingleLine(false);
        }
    }

    /**
     * プリファレンス選択時処理.
     */
    @Override
    protected void onClick() {
        // Null state means a fresh dialog with nothing to restore.
        showDialog(null);
    }
    
    /**
     * ボタンのテキストと状態を設定.
     * @param index インデックス
     * @param radio ボタン
     */
    private void setPreferenceView(int index, final RadioButton radio) {
        // setStorageInfoList must have been called with at least index+1 entries, or get(index)
        // throws. A null entry leaves the button as it was inflated.
        if(mInfoList.get(index) != null) {
            // SD and CFast get their own labels; every other storage type is labelled CF.
            if(mInfoList.get(index).getStorageType() ==
                    EOSStorageInfo.EOSStorageType.EOS_STORAGE_SD) {
                radio.setText(R.string.Common_AnyCtrl_CardSD);
            }
            else if(mInfoList.get(index).getStorageType() ==
                    EOSStorageInfo.EOSStorageType.EOS_STORAGE_CFast) {
                radio.setText(R.string.Common_AnyCtrl_CardCFast);
            }
            else {
                radio.setText(R.string.Common_AnyCtrl_CardCF);
            }

            // A storage reporting an access error is shown but disabled, so it cannot be picked.
            if(mInfoList.get(index).getAccess() ==
                    EOSStorageInfo.EOSAccessType.EOS_ACCESS_ERROR) {
                radio.setEnabled(false);
            }
            else {
                radio.setEnabled(true);
            }
            
            // Only the entry whose storage id equals mSelectStorageId is checked. If neither
            // matches, nothing is checked and OK reports -1 through the manager.
            if(mInfoList.get(index).getStorageId() == this.mSelectStorageId) {
                radio.setChecked(true);
            }
            else {
                radio.setChecked(false);
            }
        }
    }

    /**
     * ダイアログ表示.
     * @param state ダイアログの状態
     */
    protected void showDialog(Bundle state) {
        if (DEBUG) {
            Log.v(TAG, "showDialog(state:" + state + ")");
        }
        // Without the shared interface no dialog is opened.
        if (mCardSelectInfo != null) {
            // Only one dialog at a time; a call while one is showing is ignored.
            if (mCardSelectDlg == null || !mCardSelectDlg.isShowing()) {
                final Context context = getContext();

                // インフレータ設定
                final LayoutInflater inflater = LayoutInflater.from(context);
                // A fresh view is inflated on each call, so the radio states reflect the current
                // list and selected id.
                final View inputView = inflater.inflate(R.layout.card_select_dialog, null);
                
                // テキスト部分の設定
                final TextView text = (TextView) inputView.findViewById(R.id.card_select_text);
                text.setText("");
                
                // ラジオボタンの設定
                final RadioButton radioBtn1 = (RadioButton)inputView.findViewById(R.id.first_card);
                final RadioButton radioBtn2 = (RadioButton)inputView.findViewById(R.id.second_card);
                
                // Index 0 fills first_card and index 1 fills second_card, matching the 0 and 1 the
                // manager reports for those ids.
                setPreferenceView(0, radioBtn1);
                setPreferenceView(1, radioBtn2);

                // ダイアログの設定
                mCardSelectDlg = new CardSelectDialogManager(mCardSelectInfo,
                        new CardSelectDialogManager.DialogListener() {
                            // Opening needs no action here apart from logging.
                            public void onOpenDialog() {
                                if (DEBUG) {
                                    Log.v(TAG, "CardSelectDialogManager.onOpenDialog");
                                }
                            }

                            @Override
                            public boolean onCloseDialog(CardSelectDialogManager.DialogResult result) {
                                if (DEBUG) {
                                    Log.v(TAG, "CardSelectDialogManager.onCloseDialog(result:" + result + ")");
                                }

                                // Only OK changes the value; CANCEL or UNKNOWN leaves the text as
                                // it was.
                                if (result == CardSelectDialogManager.DialogResult.OK) {
                                    // Example: if the interface holds card 1, value becomes "1".
                                    final String value = Integer.toString(mCardSelectInfo.getCardSelectInfo());

                                    // A change listener returning false vetoes the new value, and
                                    // the text is not stored.
                                    if (callChangeListener(value)) {
                                        setText(value);
                                    }
                                }
                                
                                // Always true, so the camera block is lifted on every close.
                                return true;
                            }
                        });

                // The saved dialog bundle is handed to the new manager before create() builds its
                // dialog.
                if (state != null) {
                    mCardSelectDlg.onRestoreInstanceState(state);
                }
                String title = context.getString(R.string.Setting_TableView_Card);
                // Passes a negative id of 0 so only the OK button appears, and show is true so the
                // dialog opens at once.
                mCardSelectDlg.create(context,
                        inputView,
                        title,
                        null,
                        R.string.Common_AnyCtrl_OK,
                        0,
                        true);
            }
        }
    }
    
    /**
     * ストレージリストの設定.
     * @param list ストレージリスト
     */
    public void setStorageInfoList(List<EOSStorageInfo> list) {
        // Stored as given and read again each time the dialog opens.
        this.mInfoList = list;
    }
    
    /**
     * 選択ストレージIDの設定.
     * @param id ストレージID
     */
    public void setSelectStorageId(int id) {
        // Compared with each entry's storage id to decide which radio button starts checked.
        this.mSelectStorageId = id;
    }

    /**
     * テキスト取得.
     * @return text 表示文字列
     */
    public String getText() {
        return mText;
    }

    /**
     * テキスト設定.
     * @param text 表示文字列
     */
    public void setText(String text) {
        if (DEBUG) {
            Log.v(TAG, "setText(text:" + text + ")");
        }

        // Without the interface the text is neither kept, pushed nor persisted.
        if (mCardSelectInfo != null) {
            mText = text;
            int nText = 0;
            // An empty string maps to card 0; other text is parsed, e.g. "1" becomes 1.
            if(!text.equals("")) {
                nText = Integer.parseInt(text);
            }
            mCardSelectInfo.setCardSelectInfo(nText);

            //持続的にテキストを保存
            persistString(text);

            //依存者通知
            notifyDependencyChange(false);
        }
    }

    /**
     * 属性で指定されたデフォルト値取得.
     * @param a 属性セット
     * @param index 属性
     * @return    デフォルト値
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as a string, matching the persisted string form.
        return a.getString(index);
    }

    /**
     * 初期値設定.
     * @param restoreValue 状態復元flag
     * @param defaultValue 初期値
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoreValue is true, the persisted string is used, falling back to the current
        // mText (initially ""); otherwise the XML default string is used.
        if (DEBUG) {
            Log.v(TAG, "onSetInitialValue(restoreValue:" + restoreValue
                    + ", defaultValue:" + (String) defaultValue + ")");
        }

        // 保存されたものを基準とするか、初期設定されたものからテキストを設定
        setText(restoreValue ? getPersistedString(mText) : (String) defaultValue);
    }

    /**
     * 現在の表示状態をSavedStateとして保存.
     * @return    ダイアログ表示中でない場合は親クラスの状態
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();

        // The custom state is saved only while the dialog is showing; otherwise the plain parent
        // state is returned.
        if ((mCardSelectDlg != null) && mCardSelectDlg.isShowing()) {
            final SavedState myState = new SavedState(superState);
            myState.isDialogShowing = true;
            // Captures the dialog's own view state so it can be passed back when the dialog
            // reopens.
            myState.dialogBundle = mCardSelectDlg.onSaveInstanceState();
            myState.text = this.getText();
            return myState;
        }

        return superState;
    }

    /**
     * 表示状態の復元.
     * @param state 状態
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState(state:" + state + ")");
        }

        // Only an exact SavedState is unpacked; null or any other state goes straight to the
        // parent.
        if ((state == null) || !state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
            return;
        }

        final SavedState myState = (SavedState) state;
        // The parent gets its own nested state first.
        super.onRestoreInstanceState(myState.getSuperState());
        if (myState.isDialogShowing) {
            // Reopens the dialog with its saved bundle.
            showDialog(myState.dialogBundle);
        }
        if (DEBUG) {
            Log.v(TAG, "onRestoreInstanceState myState.text = " + myState.text);
        }
        // The saved text is applied again through setText, which persists it and pushes it to the
        // interface.
        this.setText(myState.text);
    }

    /**
     * SavedState.
     */
    private static class SavedState extends BaseSavedState {
        /** ダイアログ表示中のフラグ. */
        boolean isDialogShowing = false;
        /** ダイアログ表示中の状態保持Bundle. */
        Bundle dialogBundle = null;
        /** 表示中の文字列. */
        String text = null;

        /**
         * コンストラクタ.
         * @param superState 状態
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * コンストラクタ.
         * @param source 情報
         */
        public SavedState(Parcel source) {
            super(source);
            // Fields are read in the same order writeToParcel writes them: the flag int, then the
            // bundle, then the text.
            isDialogShowing = (source.readInt() == 1);
            dialogBundle = source.readBundle();
            text = source.readString();
        }

        /**
         * 情報をParcelに書き込み.
         * @param dest 書込先
         * @param flags フラグ
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The boolean is stored as 1 or 0.
            dest.writeInt(isDialogShowing ? 1 : 0);
            dest.writeBundle(dialogBundle);
            dest.writeString(text);
        }

        /** Parcelから状態を復元するためのCREATOR. */
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
            /** Parcelから構築. */
            @Override
            public SavedState createFromParcel(Parcel in) {
                // Parcelable requires this CREATOR to rebuild the state from a Parcel.
                return new SavedState(in);
            }

            /** 指定サイズ分の配列を構築. */
            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
    /**
     * カード選択ダイアログのマネージャーのインフォを設定.
     * @param cardSelectInfo カード選択情報
     */
    public static void setCardSelectInfo(CardSelectDialogInterface cardSelectInfo) {
        // The field is static, so this one call serves every instance. A non-null value also sets
        // DEBUG from its log status; null leaves DEBUG unchanged.
        mCardSelectInfo = cardSelectInfo;
        if(mCardSelectInfo != null) {
            DEBUG = mCardSelectInfo.getLogStatus();
        }
    }
}
