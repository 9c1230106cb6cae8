/*
 * Screen that arms a one-time rewrite of an NFC tag's NDEF data, or in developer builds an undo of
 * it, and carries it out on the next tag tap. A button click stores the direction in the
 * NfcTransceiveManager singleton and opens a cancelable prompt. While that prompt is armed,
 * isEnableRewriteNfcTag lets onNewIntent accept tag intents from foreground dispatch, which
 * onResume enables and onPause disables. The tag's cached records are checked first and the
 * verdict is kept in the static RewriteNdefStatus.errReason. Any verdict other than NONE stops
 * before the transceive, and a result dialog reports success or the reason.
 */
package jp.co.fenrovex.ic.camcomapp.cw.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import jp.co.fenrovex.ic.camcomapp.cw.R;
import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcTransceiveManager;
import jp.co.fenrovex.ic.camcomapp.cw.service.RequestCommand;
import jp.co.fenrovex.ic.camcomapp.cw.ui.activity.NfcRewriteActivity.RewriteNdefStatus.ErrReason;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.share.dialog.DialogManager;

public class NfcRewriteActivity extends BaseActivity {
    /**
     * Gates every verbose Log.v call in this class.
     */
    private static boolean DEBUG = CmnUtil.getLogStatus();

    private static String TAG = "NfcRewiteActivity";

    // URIのバージョンパラメータのキー
    private static final String URIKEY_VSN = "vsn";

    private Context mContext = null;

    /**
     * Prompt opened by clickedView before isEnableRewriteNfcTag is set to true, so it is non-null
     * whenever onNewIntent passes its guard and dereferences it.
     */
    private DialogManager mAllowingNfcRewriteDialog = null;

    /**
     * Result dialog; while it is showing, onNewIntent drops further tag intents so one tap
     * produces only one write.
     */
    DialogManager mSucceededNfcRewriteDialog = null;

    // 以降のイベントの有効化フラグ
    private boolean isEnableRewriteNfcTag = false;

    private PendingIntent mPendingIntent = null;
    private NfcAdapter mNfcAdapter = null;

    /**
     * Set when the prompt opens and cleared when it closes, so repeated clicks cannot stack a
     * second prompt.
     */
    protected boolean mClickedFlg = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DEBUG) Log.v(TAG, "onCreate");

        setContentView(R.layout.setting_rewirite_nfc);

        mContext = this;

        // ヘッダ部の設定
        findViewById(R.id.topbar_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.topbar_home_button).setVisibility(View.VISIBLE);
        findViewById(R.id.topbar_back_button).setVisibility(View.INVISIBLE);
        TextView tv = (TextView) findViewById(R.id.topbar_text);
        tv.setText(R.string.TopMenu_UILabel_CameraSettings);

        CmnInfo cmnInfo = CmnInfo.getInstance();
        if (!cmnInfo.isTabletDevice()) {
            // スマートフォン時は縦固定
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Outside developer-tool builds the undo button is hidden, so clickedView in practice only
        // sees rewrite_nfc.
        if (!CmnUtil.DEVELOPERS_TOOL_FLAG) {
            findViewById(R.id.undo_rewrite_nfc).setVisibility(View.GONE);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (DEBUG) Log.v(TAG, "onNewIntent");

        // Only NDEF- and TECH-discovered actions continue; TAG_DISCOVERED intents, although
        // registered in enableForegroundDispatch, are ignored here.
        String intentAction = intent.getAction();

        // NfcTag以外のイベントは無視
        // (Nfcタグ更新完了ダイアログ表示中は、以降のNfcイベントを無効とする)
        if (isEnableRewriteNfcTag
                && (intentAction.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
                || intentAction.equals(NfcAdapter.ACTION_TECH_DISCOVERED))
                && (mSucceededNfcRewriteDialog == null || !mSucceededNfcRewriteDialog.isShowing())
                ) {

            // The prompt is closed before writing, so only the result dialog remains on screen
            // afterwards.
            if (mAllowingNfcRewriteDialog.isShowing()) {
                mAllowingNfcRewriteDialog.dismiss();
            }

            // Nfcチップへの書き換え
            boolean bRet = startNfcCipherRewrite(intent);

            // Closing the result dialog clears isEnableRewriteNfcTag, so another tap does nothing
            // until the user clicks a button again; the camera stays blocked while it is open.
            mSucceededNfcRewriteDialog = new DialogManager(new DialogManager.DialogListener() {

                @Override
                public void onOpenDialog() {
                    CmnUtil.setBlockCameraStatus(true);
                }

                @Override
                public boolean onCloseDialog(DialogManager.DialogResult result) {
                    isEnableRewriteNfcTag = false;
                    CmnUtil.setBlockCameraStatus(false);
                    return true;
                }
            });

            String dispMessage = null;
            // A false result covers two cases: a tag rejected by the check (errReason set) and a
            // failed transceive (errReason still NONE), which getErrMessage turns into the generic
            // failure text.
            if (bRet) {
                dispMessage = getString(R.string.Message_UIAlert_NfcRewriteSucceeded);
            } else {
                // エラーメッセージ取得
                dispMessage = getErrMessage();
            }

            Object dialog = mSucceededNfcRewriteDialog.create(this,
                    null, null, dispMessage,
                    R.string.Common_AnyCtrl_OK,
                    0, true);
            if (dialog != null) {
            }
        }
    }
    
    /**
     * Maps the shared errReason to a message string; NONE and UNKNOWN both fall through to the
     * generic failure message.
     */
    private String getErrMessage() {
        String errMsg = null;
        
        ErrReason err = RewriteNdefStatus.errReason;
        if (err == ErrReason.SAME) {
            // 書き換え済み
            errMsg = getString(R.string.Message_UIAlert_RewriteNfcTagDataViaWifi_AlreadyRewrited);
        } else if (err == ErrReason.UNSUPPORT) {
            // 未対応プロトコル対応バージョン
            errMsg = getString(R.string.Message_UIAlert_NotSuppertedBySoftware);
        } else {
            // 未知のエラー
            errMsg = getString(R.string.Message_UIAlert_NfcRewriteFailed);
        }

        return errMsg;
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (DEBUG) Log.v(TAG, "onResume");

        // The pending intent and adapter are rebuilt on every resume; if the adapter is null (no
        // NFC, or an older API level), enabling and disabling dispatch both do nothing.
        initializeForegroundDispatch(this);
        enableForegroundDispatch();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (DEBUG) Log.v(TAG, "onPause()");

        // Foreground dispatch must be turned off before the activity leaves the foreground, and
        // onResume turns it back on.
        disableForegroundDispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DEBUG) Log.v(TAG, "onDestroy");
    }

    @Override
    public void noticeDisconnect() {
    }

    @Override
    public RequestCommand.RequestSrcType getRequestSrcType() {
        return null;
    }

    @Override
    protected boolean isPushKeepActivity(){
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean dispatch = true;
        
        if (DEBUG) Log.v(TAG, "dispatchKeyEvent(keyCode = " + event.getKeyCode() + ")");

        // Back acts only on key-up, so one press opens the splash screen once instead of on both
        // down and up events.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            SplashBaseActivity.showSplashBaseActivity(this, 3);
        } else if ( ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) == KeyEvent.FLAG_LONG_PRESS)
                    && (event.getKeyCode() == KeyEvent.KEYCODE_MENU) ) {
            // メニューキーの長押しはディスパッチしない
            dispatch = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH ) {
            dispatch = true;
        } else {
            dispatch = super.dispatchKeyEvent(event);
        }

        return dispatch;
    }

    public void clickedView(View v) {
        int id = v.getId();

        // Both buttons share this path; only the flag passed to setIsRewite differs, and
        // startNfcCipherRewrite later reads it back to choose which check to run.
        if(id == R.id.rewrite_nfc || id == R.id.undo_rewrite_nfc) {

            // Ignores clicks while a prompt from an earlier click is still open.
            if (!mClickedFlg) {
                mAllowingNfcRewriteDialog = new DialogManager(new DialogManager.DialogListener() {

                    @Override
                    public void onOpenDialog() {
                        mClickedFlg = true;
                        CmnUtil.setBlockCameraStatus(true);
                    }

                    @Override
                    public boolean onCloseDialog(DialogManager.DialogResult result) {
                        mClickedFlg = false;
                        isEnableRewriteNfcTag = false;
                        // errReason is static, so it is reset here to keep the previous tap's
                        // verdict from carrying over into the next attempt.
                        RewriteNdefStatus.errReason = ErrReason.NONE;
                        CmnUtil.setBlockCameraStatus(false);
                        return true;
                    }
                });

                if (id == R.id.undo_rewrite_nfc) {
                    // Nfcタグを書き換えない
                    NfcTransceiveManager.getInstance().setIsRewite(false);
                    
                } else {
                    // Nfcタグを書き換える
                    NfcTransceiveManager.getInstance().setIsRewite(true);
                }
                
                Activity act = (Activity) mContext;
                String dispMessage = act.getString(R.string.Message_UIAlert_AllowingNfcRewrite);

                // Tag taps are accepted only if create returns a dialog; otherwise
                // isEnableRewriteNfcTag stays false and onNewIntent ignores tags.
                Object dialog = mAllowingNfcRewriteDialog.create(this,
                        null, null, dispMessage,
                        0,
                        R.string.Common_AnyCtrl_Cancel, true);

                if (dialog != null) {
                    isEnableRewriteNfcTag = true;
                }
            }
        }

    }
    
    public void onBack(View v) {
        int id = v.getId();

        if(id == R.id.topbar_home_button) {

            SplashBaseActivity.showSplashBaseActivity(this, 3);
        }
        
    }

    /**
     * Runs the direction-specific tag check, leaves its verdict in RewriteNdefStatus.errReason for
     * getErrMessage, and returns the transceive result only when the verdict is NONE.
     */
    private boolean startNfcCipherRewrite(Intent intent) {
        boolean bRet = false;

        // Nfcタグへ暗号情報を書き込み
        NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();

        try {
            // 未対応のバージョンおよびAARは除外
            if (nfcTransMngr.getIsRewrite()) {
                // Direction comes from the flag stored in the singleton when the button was
                // clicked.
                RewriteNdefStatus.errReason = isSupportGenToRewrite(intent);
            } else {
                RewriteNdefStatus.errReason = isSupportGenToUndoRewrite(intent);
            }
            

            if (RewriteNdefStatus.errReason != ErrReason.NONE) {
                return bRet;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Nfcでの通信開始
        bRet = nfcTransMngr.startNfcTranceive(intent, 0, 1, 1);
        return bRet;
    }
    
    /**
     * Accepts a tag only if its cached NDEF has at least two records: a URI record and a
     * package-name record. Example: if the first payload is a one-byte prefix code followed by a
     * URI whose query is vsn=1.0, with the expected scheme, and the second payload equals the
     * expected package string, the result is NONE. vsn=1.1 gives UNSUPPORT. A wrong scheme or
     * package gives SAME. No NDEF, no cached message, or fewer than two records gives UNKNOWN.
     */
    private ErrReason isSupportGenToRewrite(Intent nfcIntent) throws UnsupportedEncodingException {
        // NFCタグからNDEFを取得
        Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Ndef ndef = Ndef.get(tag);

        ErrReason err = ErrReason.NONE;

        if (ndef == null) {
            err = ErrReason.UNKNOWN;
        } else {
            // NDEFメッセージ
            NdefMessage ndefMsg = ndef.getCachedNdefMessage();
            if (ndefMsg == null ) {
                err = ErrReason.UNKNOWN;
            } else {
                // NDEFメッセージからNDEFレコード群を取り出す
                NdefRecord ndefRecord[] = ndefMsg.getRecords();

                if (ndefRecord == null || ndefRecord.length == 0) {
                    err = ErrReason.UNKNOWN;
                } else {

                    // The first byte of an NDEF URI record payload is the URI identifier code,
                    // which is why substring(1) below drops it before parsing.
                    if (ndefRecord.length >= 2) {  // URIデータ、Android Application Record
                        // NFCタグのURI、AAR取得
                        String strUri = new String(ndefRecord[0].getPayload(), "US-ASCII");
                        // 先頭１文字を削る。
                        strUri = strUri.substring(1, strUri.length());
                        String strAARData = new String(ndefRecord[1].getPayload(), "US-ASCII");

                        Uri uriData = null;
                        uriData = Uri.parse(strUri);

                        // 新アプリと同じ情報の場合
                        String vsnKey = uriData.getQueryParameter(URIKEY_VSN);
                        // A vsn that is absent or not numeric gives UNSUPPORT, as does any value
                        // other than exactly 1.0, such as 1.1.
                        float vsnValue = parseVsn(vsnKey);
                        // Values such as 1, 1.0 and 1.00 all parse to 1.0f and pass; NaN from
                        // parseVsn never equals 1.0f, so it is rejected.
                        if (vsnValue != 1.0f) {
                            // 未対応バージョン
                            err = ErrReason.UNSUPPORT;
                        } else {
                            String scheme = uriData.getScheme();
                            boolean isSameUri = scheme.equals("canon-a01-cw");
                            boolean isSameAar = strAARData.equals("jp.co.fenrovex.ic.camcomapp.cw.ui.activity");

                            // Either mismatch yields SAME, which getErrMessage shows as the
                            // already-rewritten message.
                            if (!isSameUri || !isSameAar) {
                                err = ErrReason.SAME;
                            }
                        }

                    } else {
                        err = ErrReason.UNKNOWN;
                    }
                }
            }
        }

        return err;
    }
    
    /**
     * Same record layout as isSupportGenToRewrite, but with a different expected scheme and
     * AAR_RECORD_CC as the package record. Unlike the rewrite check, a tag with no NDEF, no cached
     * message, or fewer than two records returns NONE, so the transceive still starts.
     */
    private ErrReason isSupportGenToUndoRewrite(Intent nfcIntent) throws UnsupportedEncodingException {
        // NFCタグからNDEFを取得
        Tag tag = nfcIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Ndef ndef = Ndef.get(tag);

        ErrReason err = ErrReason.NONE;

        if (ndef != null) {
            // NDEFメッセージ
            NdefMessage ndefMsg = ndef.getCachedNdefMessage();

            // NDEFメッセージからNDEFレコード群を取り出す
            NdefRecord ndefRecord[] = ndefMsg != null ? ndefMsg.getRecords() : null;

            if (ndefRecord != null && ndefRecord.length != 0) {

                if (ndefRecord.length >= 2) {  // URIデータ、Android Application Record
                    // NFCタグのURI、AAR取得
                    String strUri = new String(ndefRecord[0].getPayload(), "US-ASCII");
                    // 先頭１文字を削る。
                    strUri = strUri.substring(1, strUri.length());
                    String strAARData = new String(ndefRecord[1].getPayload(), "US-ASCII");

                    Uri uriData = null;
                    uriData = Uri.parse(strUri);

                    // 新アプリと同じ情報の場合
                    String vsnKey = uriData.getQueryParameter(URIKEY_VSN);
                    // Same version rule as the rewrite check: only 1.0 passes, and a missing or
                    // non-numeric vsn gives UNSUPPORT.
                    float vsnValue = parseVsn(vsnKey);
                    if (vsnValue != 1.0f) {
                        // 未対応バージョン
                        err = ErrReason.UNSUPPORT;
                    } else {
                        String scheme = uriData.getScheme();
                        boolean isSameUri = scheme.equals("canon-a01");
                        boolean isSameAar = strAARData.equals(NfcTransceiveManager.AAR_RECORD_CC);

                        if (!isSameUri || !isSameAar) {
                            err = ErrReason.SAME;
                        }
                    }
                }
            }
        }

        return err;
    }

    /**
     * Returns NaN for a null or unparsable value so callers need only one != 1.0f test;
     * Float.valueOf also accepts forms such as 1e0, which pass as 1.0.
     */
    private static float parseVsn(String vsnKey) {
        if (vsnKey == null) {
            return Float.NaN;
        }
        try {
            return Float.valueOf(vsnKey);
        } catch (NumberFormatException e) {
            return Float.NaN;
        }
    }

    private void initializeForegroundDispatch (Activity activity) {
        // The NFC foreground-dispatch API needs API level 10 or higher; below that both fields
        // stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent intent = new Intent(this, getClass());
            // With SINGLE_TOP, tag intents reach this running instance through onNewIntent instead
            // of starting a new activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        }
    }

    private void enableForegroundDispatch () {
        if (mNfcAdapter != null) {
            IntentFilter ndefFiler_mime;
            IntentFilter ndefFilter_scheme;
            IntentFilter techFilter;
            String[][] techLists;
            IntentFilter tagFilter;

            // Catches NDEF messages whose first record has any MIME type.
            ndefFiler_mime = IntentFilter.create(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");

            // Catches URI-type NDEF messages whose scheme is one of those listed.
            ndefFilter_scheme = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndefFilter_scheme.addDataScheme("canon-a01-cw");
            ndefFilter_scheme.addDataScheme("canon-a01-er");
            ndefFilter_scheme.addDataScheme("canon-a01");
            ndefFilter_scheme.addDataScheme("http");

            techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            // Each inner array is a set of techs that must all be present, and the outer array is
            // OR, so a tag supporting IsoDep or NfcF matches.
            techLists = new String[][] { new String[] { IsoDep.class.getName() },
                    new String[] { NfcF.class.getName() } };

            tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);

            IntentFilter[] filters = new IntentFilter[] { ndefFiler_mime, ndefFilter_scheme, techFilter, tagFilter};

            if (DEBUG) Log.v(TAG, "enableForegroundDispatch");

            // While dispatch is enabled, matching tags go to mPendingIntent, so this activity
            // receives them ahead of other apps.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, filters, techLists);
        }
    }

    public void disableForegroundDispatch () {
        if (mNfcAdapter != null) {
            if (DEBUG) Log.v(TAG, "disableForegroundDispatch");

            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    /**
     * Process-wide verdict holder shared by every instance of this activity: startNfcCipherRewrite
     * writes it, getErrMessage reads it, and closing the prompt resets it to NONE.
     */
    public static class RewriteNdefStatus {
        public static enum ErrReason {
            NONE,
            SAME,
            UNSUPPORT,
            UNKNOWN
        }

        public static ErrReason errReason = ErrReason.NONE;
    }

}
