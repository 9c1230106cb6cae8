/*
 * A settings row holding a device nickname that is saved through Preference persistence. Clicking
 * it opens an edit dialog through DialogManager, and that dialog's OK button is rewired: empty
 * input closes as cancel, a bad leading character shows an error dialog, and valid input closes as
 * OK and goes to setText if the change listener agrees. The camera block flag is on while either
 * dialog is open. When the edit dialog is open during a save, its state and the text go into
 * SavedState and it is reopened on restore.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;

public class NickNamePreference extends Preference {

    /**
     * Read once when the class loads; later changes to the log setting do not reach this class.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus(); 
    private static String TAG = "NickNamePreference";
    private String mText;
    private DialogManager mNicknameDlg = null;
    /**
     * Error dialog shared by the input filter and the OK check. On close it clears the camera
     * block only when the nickname dialog is not open, because that dialog still needs the block
     * and clears it when it closes.
     */
    private DialogManager mErrorDlg = new DialogManager(new DialogManager.DialogListener() {
        /*
         *  (非 Javadoc)
         * @see 
         * jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogListener
         * #onOpenDialog()
         */
        @Override
        public void onOpenDialog() {
            //ログ出力
            if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog - ErrorDlg");
            
            //ブロックON
            CmnUtil.setBlockCameraStatus(true);
        }
        /*
         *  (非 Javadoc)
         * @see 
         * jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogListener
         * #onCloseDialog(jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogResult)
         */
        @Override
        public boolean onCloseDialog(DialogManager.DialogResult result) {
            //ログ出力
            if (DEBUG) Log.v(TAG, "DialogManager.onCloseDialog(result:" +
                    result + ") - ErrorDlg");

            //ブロックOFF
            if (mNicknameDlg == null || !mNicknameDlg.isShowing()) {
                CmnUtil.setBlockCameraStatus(false);
            }

            return true;
        }
    });
    private static final int FILTER_NUM = 2;
    /**
     * Two slots: the 16 character length cap and the nickname filter, rebuilt each time the dialog
     * is built.
     */
    private InputFilter filters[] = new InputFilter[FILTER_NUM];
    
    public NickNamePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * コンストラクタ(ニックネーム設定項目)
     * 
     * @param context Activityのコンテキスト
     * @param attrs 属性
     */
    public NickNamePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // Lets a long title wrap onto several lines.
        TextView text = (TextView)view.findViewById(android.R.id.title);
        if (text != null) {
            text.setSingleLine(false);
        }
    }
    
    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onClick()
     */
    @Override
    protected void onClick() {
        //ダイアログの表示
        showDialog(null);
    }

    /**
     * ニックネーム変更ダイアログの表示
     * 
     * @param state ダイアログの状態
     */
    protected void showDialog(Bundle state) {
        //ログ出力
        if (DEBUG) Log.v(TAG, "showDialog(state:" + state + ")");

        // ニックネーム変更ダイアログが表示中か
        if (mNicknameDlg == null || !mNicknameDlg.isShowing()) {
            //コンテキストの取得
            Context context = getContext();
            
            //ダイアログの生成
            LayoutInflater inflater = LayoutInflater.from(context);
            View inputView = inflater.inflate(R.layout.nickname_dialog, null);

            //ダイアログのラベル表示
            TextView textLabel = (TextView) inputView.findViewById(R.id.text);
            // The whole dialog is built only when no nickname dialog is open, so repeated clicks
            // do not stack a second one.
            textLabel.setText(context.getString(R.string.WaitCamera_UILabel_InputDevName));
            
            //入力フィールド設定
            final EditText editText = (EditText) inputView.findViewById(R.id.edit);
            // Prefilled with the current nickname, with the cursor placed after the last
            // character.
            editText.setText(getText());
            int length = editText.length();
            editText.setSelection(length);

            //ダイアログの生成
            mNicknameDlg = new DialogManager(new DialogManager.DialogListener() {
                /*
                 *  (非 Javadoc)
                 * @see 
                 * jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogListener
                 * #onOpenDialog()
                 */
                @Override
                public void onOpenDialog() {
                    //ログ出力
                    if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog - NicknameDlg");
                    
                    //ブロックON
                    CmnUtil.setBlockCameraStatus(true);
                }
                /*
                 *  (非 Javadoc)
                 * @see 
                 * jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager.DialogListener
                 * #onCloseDialog(jp.co.fenrovex.ic.camcomapp.share.dialog
                 * .DialogManager.DialogResult)
                 */
                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    //ログ出力
                    if (DEBUG) Log.v(TAG, "DialogManager.onCloseDialog(result:" + result
                            + ") - NicknameDlg");
                    
                    // An OK result comes only from the custom OK listener, which sets it before
                    // dismissing; callChangeListener can veto the save, and the block is cleared
                    // whatever the result.
                    if (result == DialogManager.DialogResult.OK) {
                        // 入力フィールドの文字列を取得
                        String value = editText.getText().toString();

                        // 変更が許可された場合のみ
                        if (callChangeListener(value)){
                            // 新しい値を保存
                            setText(value);
                        }
                    }
                    
                    //ブロックOFF
                    CmnUtil.setBlockCameraStatus(false);
                    
                    return true;
                }
            });
            
            // A bundle saved by onSaveInstanceState is handed to the manager before create builds
            // the dialog.
            if (state != null){
                // 状態をリストアする。
                mNicknameDlg.onRestoreInstanceState(state);
            }
                
            String titleName = context.getString(R.string.WaitCamera_NavigationBar_InputDevName);
            mNicknameDlg.create(context, inputView, titleName, null,
                    R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
            
            // OKボタン押下時のリスナーを独自実装にするため取得
            Button okButton = mNicknameDlg.getDialog().getButton(DialogInterface.BUTTON_POSITIVE);
            // Replaced after create, so pressing OK runs the checks in positiveButtonClickListener
            // instead of closing the dialog directly.
            okButton.setOnClickListener(positiveButtonClickListener);
            okButton.setEnabled(true);

            //フィルタ作成
            filters[0] = new InputFilter.LengthFilter(16);
            // When the nickname filter reports an invalid leading character, it opens the error
            // dialog over the edit dialog, which stays open.
            filters[1] = new CmnUtil.NicknameFilter(new CmnUtil.NotifyInvalidNicknameListener() {
                @Override
                public void notifyInvalidNicknameInput() {
                    //先頭文字が不正な場合のエラーダイアログ表示

                    //エラーメッセージ設定
                    String mess = getContext().getString(R.string.Message_UIAlert_NicknameTopInvalid);
                    
                    //エラーダイアログ表示
                    mErrorDlg.create(getContext(), 
                            null, null, mess,R.string.Common_AnyCtrl_OK, 0, true);
                }
            });
            // Filters are attached after the prefill, so the nickname already shown is not passed
            // through them; only later edits are capped and checked.
            editText.setFilters(filters);
        }
    }

    /**
     * ニックネームの入力値をチェックしてからダイアログを閉じる 
     * 「OK」押下時のクリックイベントリスナー
     */
    private android.view.View.OnClickListener positiveButtonClickListener = 
            new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // A null manager means this listener has already closed the dialog, so a late
                // click does nothing.
                if (mNicknameDlg != null) {
                    EditText editText = (EditText) mNicknameDlg.getDialog()
                            .findViewById(R.id.edit);
                    String inputText = editText.getText().toString();
                    // Empty input counts as cancel: the dialog closes with CANCEL and the saved
                    // nickname stays unchanged.
                    if (!TextUtils.isEmpty(inputText)) {
                        // 入力チェック：先頭文字の確認
                        if (!CmnUtil.isValidLeadingCharNickname(inputText)) {
                            // エラーダイアログ表示
                            String mess = getContext().getString(
                                    R.string.Message_UIAlert_NicknameTopInvalid);
                            // An invalid first character leaves the edit dialog open and shows the
                            // error dialog on top.
                            mErrorDlg.create(getContext(), null, null,
                                    mess, R.string.Common_AnyCtrl_OK, 0, true);
                        } else {
                            //nickname dialog OK
                            mNicknameDlg.setResult(DialogManager.DialogResult.OK);
                            // The result is set before dismiss so onCloseDialog sees OK and saves;
                            // the field is then nulled so the next click builds a fresh dialog and
                            // saving state skips the dialog.
                            mNicknameDlg.dismiss();
                            mNicknameDlg = null;
                        }
                    } else {
                        //nickname dialog CANCEL
                        mNicknameDlg.setResult(DialogManager.DialogResult.CANCEL);
                        mNicknameDlg.dismiss();
                        mNicknameDlg = null;
                    }
                }
            }
        };
    
    /**
     * デバイスニックネームの設定
     * 
     * @param text 設定するデバイスニックネーム
     */
    public void setText(String text) {

        //依存関係を返す
        final boolean wasBlocking = shouldDisableDependents();

        //引数チェック
        if (text != null){
            //置換
            text = CmnUtil.changeAsciiCode(text);
            
            //ニックネームの設定
            mText = text;

            //ニックネームの保存
            persistString(text);
        }

        //依存関係を返す
        final boolean isBlocking = shouldDisableDependents();

        //ログ出力
        if (DEBUG) Log.v(TAG, "setText(text:" + text + ")");
        // wasBlocking and isBlocking are taken before and after the update, and dependents are
        // told only when the two differ; e.g. going from empty to Cam1 flips it from true to false
        // when the parent rule is not blocking. A null text changes and persists nothing, and
        // non-null text is stored after changeAsciiCode converts it.
        if (DEBUG) Log.v(TAG, "setText wasBlocking = " + wasBlocking);
        if (DEBUG) Log.v(TAG, "setText isBlocking = " + isBlocking);
        
        //依存関係をチェック
        if (isBlocking != wasBlocking) {
            //依存関係の変化を通知
            notifyDependencyChange(isBlocking);
        }
    }

    /**
     * デバイスニックネームの取得
     * 
     * @return デバイスニックネーム
     */
    public String getText() {
        // Null until a non-null value has been passed to setText.
        return mText;
    }

    /*
     * (非 Javadoc)
     * @see android.preference.Preference#shouldDisableDependents()
     */
    @Override
    public boolean shouldDisableDependents() {
        //親クラスメソッドの呼び出し
        return TextUtils.isEmpty(mText) || super.shouldDisableDependents();
    }

    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onGetDefaultValue(android.content.res.TypedArray, int)
     */
    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        //初期値の取得
        return a.getString(index);
    }

    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
     */
    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        //ログ出力
        if (DEBUG) Log.v(TAG, "onSetInitialValue(restoreValue:" + restoreValue +
                ", defaultValue:" + (String) defaultValue + ")");

        //ログ出力
        if (DEBUG) Log.v(TAG, "onSetInitialValue mText = " + mText);

        // With restoreValue the persisted string is read, falling back to the current mText;
        // otherwise the layout default is used, and a null default leaves the nickname unchanged.
        if (restoreValue) {
            setText(getPersistedString(mText));
        } else {
            setText((String) defaultValue);
        }
    }

    //----------------------------------------------------------------------
    // 各状態の保存・復帰をハンドルするメソッド(SaveInstansState)
    //----------------------------------------------------------------------
    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onSaveInstanceState()
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        //親クラスメソッドの呼び出し
        final Parcelable superState = super.onSaveInstanceState();
        
        //ダイアログ表示中か
        if (mNicknameDlg != null && mNicknameDlg.isShowing()) {
            // A SavedState is produced only while the nickname dialog is open; otherwise the
            // parent's state is returned as is, and the nickname relies on its persisted value.
            final SavedState myState = new SavedState(superState);
            myState.isDialogShowing = true;
            myState.dialogBundle = mNicknameDlg.onSaveInstanceState();
            myState.text = getText();
            
            return myState;
        }
        
        return superState;
    }

    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onRestoreInstanceState(android.os.Parcelable)
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        //ログ出力
        if (DEBUG) Log.v(TAG, "onRestoreInstanceState(state:" + state + ")");
      
        //状態が保存されているか
        if (state == null || !state.getClass().equals(SavedState.class)) {
            // Anything other than exactly SavedState, including null, goes to the parent
            // untouched.
            super.onRestoreInstanceState(state);
            return;
        }

        //引数をキャスト
        final SavedState myState = (SavedState) state;
        super.onRestoreInstanceState(myState.getSuperState());
        
        // The dialog is reopened before setText runs, so its field is prefilled with mText as it
        // stands before the saved text is applied.
        if (myState.isDialogShowing){
            showDialog(myState.dialogBundle);
        }

        //ログ出力
        if (DEBUG) Log.v(TAG, "onRestoreInstanceState text = " + myState.text);
        setText(myState.text);
    }
    
    //----------------------------------------------------------------------
    // 状態保存用Bundle
    //----------------------------------------------------------------------
    /**
     * 状態保存用クラス
     */
    private static class SavedState extends BaseSavedState {
        /**
         * Parcel layout after the parent's state: an int that is 1 when the dialog was showing,
         * then the dialog bundle, then the text; the reading constructor and writeToParcel must
         * keep this order.
         */
        boolean isDialogShowing = false;
        Bundle dialogBundle = null;
        String text = null;

        /*
         * コンストラクタ(Parcelからの復元)
         */
        public SavedState(Parcel source) {
            super(source);
            
            // Any value other than 1 leaves the flag false.
            if (source.readInt() == 1){
                isDialogShowing = true;
            }
            
            dialogBundle = source.readBundle();
            text = source.readString();
        }

        /*
         * コンストラクタ(親クラスの状態から生成)
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /*
         * (非 Javadoc)
         * @see android.preference.Preference.BaseSavedState#writeToParcel(
         * android.os.Parcel, int)
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            if (isDialogShowing) {
                dest.writeInt(1);
            } else {
                dest.writeInt(0);
            }
            
            dest.writeBundle(dialogBundle);
            dest.writeString(text);
        }

        /**
         * Parcelable requires this static CREATOR so the system can rebuild SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<NickNamePreference.SavedState> CREATOR =
                new Parcelable.Creator<NickNamePreference.SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }
    
}
