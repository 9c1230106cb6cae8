/*
 * Lets the user edit the URI and AAR strings in a connected camera's NFC data, from a settings
 * preference. A click checks that a camera is connected and which mode it uses, and then checks
 * whether that camera can be rewritten. If it can, an edit dialog opens. If not, a toast gives the
 * reason, which the check stored in the shared UndoNdefStatus.errReason. Confirming the dialog
 * checks the text lengths and writes the new values. Over Wi-Fi (IML) this is an asynchronous
 * request whose outcome arrives in nfcUpdateRspNotify. Over USB (PTP) it is a direct property
 * write. Either way a result dialog is shown, and closing it sends a disconnect request and clears
 * the editing flags.
 */
package jp.co.fenrovex.ic.cameraconnect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSProperty;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventListener;
import jp.co.fenrovex.ic.camcomapp.cw.listener.PullEventNotifier;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcConnectionManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestManager;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;
import jp.co.fenrovex.ic.cameraconnect.mode.CameraConnectModeStatus;

public class RewritePreference extends Preference implements PullEventListener {
    /**
     * Only gates the verbose log in showDialog.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    private static String TAG = "UndoRewritePreference";

    /* for NFC編集 */
    private DialogManager mUndoRewriteNfcDlg = null;
    private DialogManager mRspUndoRewriteNfcDlg = null;
    /**
     * These views are looked up again on each showDialog call, so the listeners always read the
     * fields of the layout inflated most recently.
     */
    private TextView textView_get_uri = null;
    private TextView textView_get_aar = null;
    private EditText editText_set_uri = null;
    private EditText editText_set_aar = null;
    private Button resetBtn = null;
    private DialogManager mNfcRWDlg = null;
    /**
     * Captured in onClick and read later by the dialog close handler and the reset button, so both
     * act on the connection mode seen when the click happened.
     */
    CameraConnectModeStatus.ConnectMode mCurrentMode = null;
    /**
     * Filled by isPossibleRewriteForDC or isPossibleRewriteForDS and shown in the dialog as both
     * the current values and the starting edit values.
     */
    private String mCameraURI = null;
    private String mCameraAAR = null;
    /**
     * Inclusive limits: a URI of 15 characters is accepted and 16 is rejected; an AAR may have up
     * to 39 characters.
     */
    private int URI_SET_MAX_NUM = 15 ;
    private int AAR_SET_MAX_NUM = 39 ;

    /* for NFCリセットボタン */
    private static String  CC_DS_URI = "a01";
    /**
     * The reset button puts these defaults into the edit fields. USB DSLR cameras get CC_DS_URI;
     * every other case gets CC_URI; CC_AAR is used in all cases.
     */
    private static String  CC_URI = "canon-a01";
    private static String  CC_AAR = "jp.co.fenrovex.ic.cameraconnect";

    /*--------------------------------------------*/
    /* override method                            */
    /*--------------------------------------------*/
    public RewritePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see android.preference.Preference#onBindView(android.view.View)
     */
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView text;

        // Lets a long preference title wrap onto several lines instead of being cut to one.
        text = (TextView)view.findViewById(android.R.id.title);
        if (text != null) {
            text.setSingleLine(false);
        }
    }

    /**
     * @see android.preference.Preference#onClick()
     */
    @Override
    protected void onClick() {
        boolean bPossibleRewrite = false;

        // The current mode is stored before any checks, so later handlers see the same value even
        // if the status changes while the dialog is open.
        mCurrentMode = CameraConnectModeStatus.getStatus();

        // Only a CameraInfo status of 1 continues; any other value shows the connect-camera toast
        // and stops.
        if (CameraInfo.getInstance().getStatus() == 1) {
            if (mCurrentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_IML) {
                // WiFi(IML)接続時
                bPossibleRewrite = isPossibleRewriteForDC();
                // Registered only on the Wi-Fi path, so that this preference receives
                // nfcUpdateRspNotify. On the USB path the result is known as soon as
                // setPropertyData returns.
                PullEventNotifier.getInstance().setPullEventListener(this);
            } else if (mCurrentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP) {
                // USB接続時
                bPossibleRewrite = isPossibleRewriteForDS();
            } else {
                // Modes other than the two connected modes return silently, with no toast.
                return;
            }

            if (bPossibleRewrite) {
                // Tagの書き換えが可能の場合
                CmnUtil.isEditNfc = true;
                showDialog(null);
            } else {
                // Tagの書き換えが不可
                if (UndoNdefStatus.errReason == UndoNdefStatus.ErrReason.UNSUPPORT) {
                    // NFC非対応カメラの場合
                    Toast.makeText(getContext(), "サポートしていないカメラです。", Toast.LENGTH_SHORT).show();
                } else if (UndoNdefStatus.errReason == UndoNdefStatus.ErrReason.NOT_OPEN) {
                    // 公開設定がOFFの場合
                    Toast.makeText(getContext(), "接続されたカメラの公開設定がオフになっているため、書き戻しできません。", Toast.LENGTH_SHORT).show();
                } else if (UndoNdefStatus.errReason == UndoNdefStatus.ErrReason.UNKNOWN) {
                    //不明なエラーの場合
                    Toast.makeText(getContext(), "サポートしていないカメラです。", Toast.LENGTH_SHORT).show();
                }
            }

        } else {
            Toast.makeText(getContext(), "カメラと接続してください。", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Holds a single static reason shared by all instances. The check methods write it and onClick
     * reads it straight after. It is never reset to NONE here, so it is only meaningful right
     * after a failed check.
     */
    public static class UndoNdefStatus {

        public enum ErrReason {
            /** default */
            NONE,
            /** 書き戻しを行おうとしているNDEFが現在最後に成功したNDEFと同じ場合 */
            SAME,
            /** NFC非対応カメラの場合 */
            UNSUPPORT,
            /** 公開設定がオフの場合 */
            NOT_OPEN,
            /** 原因不明 */
            UNKNOWN,
        }

        // static members
        public static ErrReason errReason = ErrReason.NONE;

    }

    /**---------------------------------------------------------------------------
     * 1.Tagの書き換えが可能か
     *  (1)WiFi(IML)接続時
     *      ・NFC対応機種か
     *      　※公開設定がオフか
     *  (2)USB接続時
     *      ・NFC対応機種か
     *      　※接続時にEOSNfcDataがnullでないか
     *-------------------------------------------------------------*/

    /**---------------------------------------------------------------------------
     * Tagの書き換えが可能か(DC用) チェック(WiFi接続時)
     *
     *  (1)WiFi(IML)接続時
     *      ・NFC対応機種か
     *      　※公開設定がオフか
     *-------------------------------------------------------------*/
    private boolean isPossibleRewriteForDC() {

        boolean bResult = false;
        // The Wi-Fi check uses values that CameraInfo already holds, and does not query the camera
        // itself.
        CameraInfo cameraInfo = CameraInfo.getInstance();

        // NFC対応機種か判定
        mCameraURI = cameraInfo.getInfoStatus("URIData");
        mCameraAAR = cameraInfo.getInfoStatus("AARData");
        // A missing URI or a missing AAR marks the camera as not supporting NFC.
        if (mCameraURI == null || mCameraAAR == null) {
            // NFC非対応カメラの場合はNFCに対する処理は行わない
            UndoNdefStatus.errReason = UndoNdefStatus.ErrReason.UNSUPPORT;
        } else {
            // 公開設定チェック
            boolean bPull = "TRUE".equals(CameraInfo.getInstance().getInfoStatus("Pull_Operating"));
            if (bPull == false) {
                // 公開設定がOFFの場合はNFCに対する処理は行わない
                UndoNdefStatus.errReason = UndoNdefStatus.ErrReason.NOT_OPEN;
            } else {
                bResult = true;
            }
        }

        return bResult;
    }

    /**---------------------------------------------------------------------------
     * Tagの書き換えが可能か(DS用) チェック(USB接続時)
     *
     *  (1)USB接続時
     *      ・NFC対応機種か
     *      　※接続時にEOSNfcDataがnullでないか
     *
     *-------------------------------------------------------------*/
    private boolean isPossibleRewriteForDS() {

        boolean bResult = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // With no connected camera, the reason is UNKNOWN rather than UNSUPPORT, so onClick still
        // shows the unsupported-camera toast through its UNKNOWN branch.
        if (camera == null) {
            UndoNdefStatus.errReason = UndoNdefStatus.ErrReason.UNKNOWN;
            return bResult;
        }

        // The ternary guards against a camera that returns no NFC object, and casts the data to
        // the NFC data type.
        EOSData.EOSNfcData eosNfcData = (camera.getNfc() == null) ? null : (EOSData.EOSNfcData)camera.getNfc().getData();
        if (eosNfcData == null) {
            // NFC非対応カメラの場合はNFCに対する処理は行わない
            UndoNdefStatus.errReason = UndoNdefStatus.ErrReason.UNSUPPORT;
        } else {
            // NFC対応とみなす
            if (check_CameraSettingsEnable() == true) {
                // These fields are overwritten only when the settings check passes. Otherwise they
                // keep whatever an earlier check stored, and the null test below runs on those
                // values.
                mCameraURI = eosNfcData.getURI();
                mCameraAAR = eosNfcData.getAAR();
            }
            if (mCameraURI == null || mCameraAAR == null) {
                // NFC非対応カメラの場合はNFCに対する処理は行わない
                UndoNdefStatus.errReason = UndoNdefStatus.ErrReason.UNSUPPORT;
            } else {
                bResult = true;
            }
        }

        return bResult;
    }

    /**
     * 書き戻し選択ダイアログ表示
     *
     */
    public void showDialog (Bundle state) {
        if (DEBUG) Log.v(TAG, "showDialog(state:"+state+")");
        // Returns early if the dialog is already showing, so repeated clicks don't stack dialogs
        // or replace the fields that the open dialog is using.
        if (mNfcRWDlg != null && mNfcRWDlg.isShowing() == true) {
            // 既にダイアログ表示中なら何もせずに復帰
            return;
        }
        // DialogManagerへコンテキスト（this）を渡す
        Context context = getContext();

        // The layout is inflated with no parent because DialogManager.create receives it as the
        // dialog's content view.
        View v = LayoutInflater.from(context).inflate(R.layout.nfc_rw_dialog, null);

        //Edittext 生成
        textView_get_uri = (TextView)v.findViewById(R.id.textView_get_uri);
        textView_get_aar =  (TextView)v.findViewById(R.id.textView_get_aar);
        editText_set_uri = (EditText)v.findViewById(R.id.editText_set_uri);
        editText_set_aar =  (EditText)v.findViewById(R.id.editText_set_aar);
        // カメラから取り出した文字列を書き換え前uri, aarに表示する
        textView_get_uri.setText(mCameraURI);
        textView_get_aar.setText(mCameraAAR);
        // カメラから取り出した文字列を書き換え後uri, aarに表示する
        editText_set_uri.setText(mCameraURI);
        editText_set_aar.setText(mCameraAAR);

        //NFCリセットボタン生成
        resetBtn = (Button)v.findViewById(R.id.nfc_reset_btn);
        // Despite its name, this listener only handles the reset button, which restores the
        // default URI and AAR.
        resetBtn.setOnClickListener(positiveButtonClickListener);


        // 書き戻し確認ダイアログ生成
        mNfcRWDlg = new DialogManager(new DialogManager.DialogListener() {
            // ダイアログ表示 直後に呼ばれる
            public void onOpenDialog() {
                // カメラ操作有効制御
                CmnUtil.setBlockCameraStatus(true);
            }
            // ダイアログ操作（イベント）後に呼ばれる
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                // Lengths are measured in characters of the edit text. For example, a 16-character
                // URI with a 10-character AAR gives the URI-only toast and no rewrite.
                int uri_num = 0;
                int aar_num = 0;

                if (result == DialogManager.DialogResult.OK) {
                    //「OK」を選択

                    uri_num = editText_set_uri.getText().length();
                    aar_num = editText_set_aar.getText().length();
                    // Any overflow clears the editing flag at once, because no rewrite or result
                    // dialog will follow to clear it.
                    if ((uri_num > URI_SET_MAX_NUM) || (aar_num > AAR_SET_MAX_NUM)) {
                        CmnUtil.isEditNfc = false;
                    }

                    if((uri_num > URI_SET_MAX_NUM) && (aar_num > AAR_SET_MAX_NUM) ){
                        Toast.makeText(getContext(), "URIとAARの両方が文字数オーバーです。", Toast.LENGTH_SHORT).show();
                    }else if((uri_num > URI_SET_MAX_NUM) && (aar_num <= AAR_SET_MAX_NUM) ){
                        Toast.makeText(getContext(), "URIが文字数オーバーです。", Toast.LENGTH_SHORT).show();
                    }else if((uri_num <= URI_SET_MAX_NUM) && (aar_num > AAR_SET_MAX_NUM ) ){
                        Toast.makeText(getContext(), "AARが文字数オーバーです。", Toast.LENGTH_SHORT).show();
                    }else {
                        //NFC情報編集
                        if (mCurrentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_IML) {

                            //DC
                            rewriteNfcDataForDC();
                        } else if (mCurrentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP) {
                            //DS
                            rewriteNfcDataForDS();
                        }
                    }

                } else if (result == DialogManager.DialogResult.CANCEL) {
                    //「Cancel」を選択
                    CmnUtil.isEditNfc = false;
                }

                // カメラ操作有効制御
                CmnUtil.setBlockCameraStatus(false);
                return true;
            }
        });
        // Saved state is restored before create, so the dialog is built with its restored state
        // already in place.
        if (state != null) {
            mNfcRWDlg.onRestoreInstanceState(state);
        }
        // ダイアログの生成
        mNfcRWDlg.create(context,			// コンテキスト
                v,			// ダイアログのレイアウト表示
                "test",		// ダイアログのタイトル（null:表示無し）
                null,		// ダイアログのメッセージ（null:表示無し）
                R.string.Common_AnyCtrl_OK,				// 肯定ボタンのラベル指定
                R.string.Common_AnyCtrl_Cancel,				// 否定ボタンのラベル指定
                true);		// キャンセルの可否設定

    }

    /**
     * NFCリセットボタンクリックリスナー.
     * 書き換え後uri, aarの入力欄を初期値に戻す
     */
    private View.OnClickListener positiveButtonClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.nfc_reset_btn) {
                // On USB the default depends on the camera type. A DSLR gets the shorter
                // CC_DS_URI; a non-DSLR camera, or no connected camera, gets CC_URI.
                if(mCurrentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_PTP){

                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                    if (camera != null && camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DSLR) {
                        //USB 一眼

                        // 初期値を書き換え後uri, aarに表示する
                        editText_set_uri.setText(CC_DS_URI);
                        editText_set_aar.setText(CC_AAR);
                    }else{
                        //USB : NFC_Caemra

                        // 初期値を書き換え後uri, aarに表示する
                        editText_set_uri.setText(CC_URI);
                        editText_set_aar.setText(CC_AAR);
                    }
                }else if (mCurrentMode == CameraConnectModeStatus.ConnectMode.CONNECTED_IML) {
                    //WiFi接続時

                    // 初期値を書き換え後uri, aarに表示する
                    editText_set_uri.setText(CC_URI);
                    editText_set_aar.setText(CC_AAR);
                }
            }
        }
    };

    /**
     * 書き戻し完了通知ダイアログ表示
     */
    private void createResultDialog(String msg) {
        // 書き戻し結果表示ダイアログ生成
        mRspUndoRewriteNfcDlg = new DialogManager(new DialogManager.DialogListener() {
            // ダイアログ表示 直後に呼ばれる
            public void onOpenDialog() {
                // カメラ操作有効制御
                CmnUtil.setBlockCameraStatus(true);
            }

            // ダイアログ操作（イベント）後に呼ばれる
            public boolean onCloseDialog(DialogManager.DialogResult result) {
                // Closing the result dialog always sends a camera disconnect request. So each
                // completed rewrite attempt, whether it succeeded or failed, ends the connection.
                Messenger messenger = ImageLinkUtil.getServiceMessenger();

                // カメラ切断
                Message msg = Message.obtain();
                msg.what = 1;
                msg.arg1 = 2;
                // カメラ接続中にカメラ切断要求を出す
                RequestManager.sendRequestForImageLink(messenger, (Activity)getContext(), RequestCommand.RequestSrcType.PUSHWAIT, msg);

                // This clears the editing flag set in onClick and unblocks camera operations,
                // ending the edit session.
                CmnUtil.isEditNfc =false;
                // カメラ操作有効制御
                CmnUtil.setBlockCameraStatus(false);
                return true;
            }
        });

        // No custom view and no title are passed, only the message and an OK label; the
        // negative-button argument is 0.
        mRspUndoRewriteNfcDlg.create(getContext(), null, null, msg, R.string.Common_AnyCtrl_OK, 0, true);
    }

    /**
     * uri, aarの書き換え (DC用)
     */
    private void rewriteNfcDataForDC(){

        // カメラ情報 NFC情報設定
        NfcConnectionManager.getInstance().set_nfcWriteUriData(editText_set_uri.getText().toString());
        NfcConnectionManager.getInstance().set_nfcWriteAarData(editText_set_aar.getText().toString());

        // 編集したNFCタグ情報をカメラに送信
        Messenger messenger = ImageLinkUtil.getServiceMessenger();

        // NFCタグ情報更新
        Message msg = Message.obtain();
        msg.what = 18;
        msg.arg1 = 1;
        // カメラ接続中にNFCタグ情報更新要求を出す
        RequestManager.sendRequestForImageLink(messenger, (Activity)getContext(), RequestCommand.RequestSrcType.PUSHWAIT, msg);

    }

    /**
     * uri, aarの書き換え (DS用)
     */
    private void rewriteNfcDataForDS(){

        // カメラから情報を取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        String str_name;
        EOSError error;

        // This re-checks that the camera is present, connected and has NFC data, which protects
        // the getNfc calls below. If the check fails, nothing is written and no result dialog
        // appears.
        if (check_CameraSettingsEnable() == true) {
            // EOSNfcData取得
            EOSData.EOSNfcData nfcData = (EOSData.EOSNfcData)camera.getNfc().getData();

            // EOSNfcDataにURI, AARを設定
            str_name = editText_set_uri.getText().toString();
            nfcData.setURI(str_name);
            str_name = editText_set_aar.getText().toString();
            nfcData.setAAR(str_name);

            // EOSNfcDataをカメラに設定保存
            EOSProperty property = EOSProperty.newInstanceProperty(EOSProperty.EOS_PropID_NfcAppliInfo,
                    EOSProperty.EOSDataType.EOS_DATA_TYPE_NFC_APPLIINFO,
                    nfcData);
            // Error ID 0 is treated as success; any other ID shows the failure message. Both
            // outcomes lead to the result dialog and then to the disconnect.
            error = camera.setPropertyData(property, true, null);

            if (error.getErrorID() == 0) {
                //「NFCタグへの書き込みが完了しました。」表示
                String result = getContext().getString(R.string.Message_UIAlert_NfcRewriteSucceeded);
                createResultDialog(result);
            }
            else {
                //「RewriteNfcTagDataViaWifi_Failed」表示
                String result = getContext().getString(R.string.Message_UIAlert_RewriteNfcTagDataViaWifi_Failed);
                createResultDialog(result);
            }
        }
    }

    /**
     * NFCデータ編集設定可能か判定
     * @return
     */
    private boolean check_CameraSettingsEnable() {
        // The checks are nested so that getNfc runs only on a camera that is present and
        // connected.
        Boolean fReturn = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            if (camera.isConnected() == true) {
                if (camera.getNfc() != null) {
                    // EOSNfcData取得可能
                    fReturn = true;
                }
            }
        }
        return fReturn;
    }

    /**
     * Of the PullEventListener callbacks, only nfcUpdateRspNotify has a body. This preference
     * reacts only to the NFC update result.
     */
    @Override
    public void pullStartNotify(RequestCommand cmd) {

    }

    @Override
    public void pullEndNotify(RequestCommand cmd) {

    }

    @Override
    public void pullModeNGNotify(RequestCommand cmd) {

    }

    @Override
    public void imageCountNotify(RequestCommand cmd, int status) {

    }

    @Override
    public void idtypeListNotify(RequestCommand cmd, List<ImageLinkService.ObjectIDType> idList,
            int subRstCode) {

    }

    @Override
    public void idtypeListEndNotify(RequestCommand cmd) {

    }

    @Override
    public void thumbnailListNotify(RequestCommand cmd,
            ArrayList<String> ppszObjHandle, int tndRetNum,
            ArrayList<Integer> arrWidth, ArrayList<Integer> arrHeight,
            ArrayList<Boolean> arrIsResized, ArrayList<Boolean> arrIsRotated) {

    }

    @Override
    public void thumbnailDataNotify(RequestCommand cmd,
            ArrayList<String> ppszObjHandle, int tndRetNum,
            ArrayList<Integer> arrWidth, ArrayList<Integer> arrHeight,
            ArrayList<Boolean> arrIsResized, ArrayList<Boolean> arrIsRotated) {

    }

    @Override
    public void largeThumbnailNotify(RequestCommand cmd, String handle,
            int ret, long fileSize) {

    }

    @Override
    public void originalImageNotify(RequestCommand cmd, String handle) {

    }

    @Override
    public void progressStatusNotify(int progress, boolean isCancel,
            int direct) {

    }

    @Override
    public void disconnectRspNotify(RequestCommand cmd, int category) {

    }

    @Override
    public void nfcUpdateRspNotify(RequestCommand cmd, int rst, Object eosCtx) {
        // Logs the raw result code, whatever its value, before mapping it to a message.
        Log.e("check","nfcUpdateNotify  result: " + rst);

        String result = null;

        // A result of 0 is treated as success. Any other code gets the fixed failure text rather
        // than a string resource.
        if(rst == 0){
            //「NFCタグへの書き込みが完了しました。」表示
            result = getContext().getString(R.string.Message_UIAlert_NfcRewriteSucceeded);
        }else{
            //「書き換えに失敗しました。」表示
            result = "書き換えに失敗しました。";
        }

        if (result != null) {
            //NFCタグ完了を通知するダイアログを表示
            createResultDialog(result);
        }

    }

    @Override
    public void groupedImageCountNotify(RequestCommand cmd, int count) {

    }

    @Override
    public void groupedIdtypeListNotify(RequestCommand cmd,
            List<ImageLinkService.GroupObjectIDType> idList, int subRstCode) {

    }

    /**
     * Empty, like the other notifications this preference does not use.
     */
    @Override
    public void cameraReadyNotify() {

    }

}
