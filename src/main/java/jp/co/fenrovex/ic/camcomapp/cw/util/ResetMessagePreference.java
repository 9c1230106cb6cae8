/*
 * A settings row that, when clicked, opens an OK/Cancel confirmation and on OK resets seven stored
 * flags to false, most of them message-suppression settings. While that confirmation is open the
 * camera block flag is on. When the row is bound, its title and summary may wrap, and an empty
 * title is hidden.
 */
package jp.co.fenrovex.ic.camcomapp.cw.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;

/**
 * 下記を説明用Preferenceクラス。
 * 「確認メッセージ非表示の全解除」
 *
 */
public class ResetMessagePreference extends Preference {
    //ログの出力
    private final static String TAG = "ResetMessagePreference";
    /**
     * Read once at class load.
     */
    private final static Boolean DEBUG = CmnUtil.getLogStatus();
    
    /**
     * Kept so that a second click while the confirmation is open does not open another one.
     */
    private DialogManager resetMsgDlg = null;
    
    /**
     * コンストラクタ(説明用設定リスト)
     * 
     * @param context Activityのコンテキスト
     */
    public ResetMessagePreference(Context context) {
        super(context);
    }

    /**
     * コンストラクタ(説明用設定リスト)
     * 
     * @param context Activityのコンテキスト
     * @param attrs 属性
     */
    public ResetMessagePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * コンストラクタ(説明用設定リスト)
     * 
     * @param context Activityのコンテキスト
     * @param attrs 属性
     * @param defStyle デフォルトスタイル
     */
    public ResetMessagePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        
        // An empty title is hidden with GONE so a row with only a summary has no blank title line.
        TextView text = (TextView)view.findViewById(android.R.id.title);
        if (text != null) {
            // 複数行の設定
            text.setSingleLine(false);
            // 空のときはTextViewを非表示とする
            if (text.getText().toString().equals("") && text.getVisibility() != View.GONE) {
                text.setVisibility(View.GONE);
            }
        }
        text = (TextView)view.findViewById(android.R.id.summary);
        if (text != null) {
            // 複数行の設定
            text.setSingleLine(false);
        }
    }
    
    /*
     * (非 Javadoc)
     * @see android.preference.Preference#onClick()
     */
    @Override
    protected void onClick() {
        if (resetMsgDlg == null
                || !resetMsgDlg.isShowing()) {
            resetMsgDlg = new DialogManager(new DialogManager.DialogListener() {
                @Override
                public void onOpenDialog() {
                    //ログの出力
                    if (DEBUG) Log.v(TAG, "DialogManager.onOpenDialog");
                    
                    //ブロックONを設定する
                    CmnUtil.setBlockCameraStatus(true);
                }
                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    //ログの出力
                    if (DEBUG) Log.v(TAG, "DialogManager.onCloseDialog(result:"
                            + result + ")");
                    
                  // Only OK clears the flags; Cancel leaves them as they are, and the block is
                  // cleared in both cases.
                  if (result == DialogManager.DialogResult.OK) {
                      // 各確認メッセージの非表示設定を解除する
                      CmnUtil.setStartLogNodisplay(getContext(), false);                                  // 撮影開始ログ送信確認ダイアログ非表示

                      CmnUtil.setStopLogNodisplay(getContext(), false);                                   // 撮影終了ログ送信確認ダイアログ非表示

                      CmnUtil.setLensExtendsNodisplay(getContext(), false);                               // レンズ安全機構警告ダイアログ非表示

                      CmnUtil.setTranscordNodisplay(getContext(), false);                                 // トランスコード処理中の確認メッセージ

                      CmnUtil.setConfirmSendLogNodisplay(getContext(), false);                            // ログ送信確認ダイアログ非表示
                      
                      CmnUtil.setMovRecordingNodisplay(getContext(), false);                                     //機体側動画撮影中警告ダイアログ

                      CmnUtil.setBleNotSupportRegisterCompleted(getContext(), false);                            //BLE非対応登録完了
                  }

                    //ブロックOFFを設定する
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }
            });
            String mess = getContext().getString(R.string.Message_UIAlert_ResetCheckboxState);
            // Built with OK and Cancel buttons and the confirmation text as its message, with no
            // custom view or title.
            resetMsgDlg.create(getContext(), null, null, mess,
                    R.string.Common_AnyCtrl_OK, R.string.Common_AnyCtrl_Cancel, true);
        }
    }
}
