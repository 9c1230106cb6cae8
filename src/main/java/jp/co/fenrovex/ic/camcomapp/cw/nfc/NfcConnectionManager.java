/*
 * Handles an NFC touch connection on Android. Foreground dispatch is set up so that tag intents
 * reach the activity, and the received intent is stored; nfcReadWrite then runs a background task
 * that reads the tag's cached NDEF message, checks its scheme, version and camera state, and
 * writes a response NDEF message back to the same tag. Progress and failure reasons are shared
 * through the static CmnInfo.TouchConnectionStatus fields nfcStatus and errorcode. The caller and
 * the task synchronize through the named events "WaitForNfcConnectionTask", "WaitForNdefParsing"
 * and "WaitForNdefWriting". The expected call order is initializeForegroundDispatch,
 * enableForegroundDispatch, setContext and setNfcIntent, isEnableStart, nfcReadWrite, and finally
 * finishNFCAction, which puts the status back to WAITING.
 */
package jp.co.fenrovex.ic.camcomapp.cw.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

import jp.co.fenrovex.CKB.CK01;
import jp.co.fenrovex.CKB.JNICKB;
import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraInfo;
import jp.co.fenrovex.ic.camcomapp.cw.camera.CameraStatusType;
import jp.co.fenrovex.ic.camcomapp.cw.service.ImageLinkUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnInfo;
import jp.co.fenrovex.ic.camcomapp.cw.util.CmnUtil;
import jp.co.fenrovex.ic.camcomapp.cw.util.MyManualResetEventWithName;
import jp.co.fenrovex.ic.camcomapp.share.util.SupportUtil;

/**
 * Reached only through getInstance, because the constructor is private, so every caller shares the
 * same intent, task and parsed NDEF data.
 */
public class NfcConnectionManager {

    // brief Definition for logging
    private static final String TAG = "NfcConnectionManager";
    // NFC運用
    public static final String CANON_CW_SCHEME = "canon-a01-cw";
    /**
     * Together with CANON_CW_SCHEME, these schemes are registered on the NDEF scheme filter in
     * enableForegroundDispatch. readNdefMessageForCC accepts only the three non-http ones, so a
     * tag with an http URI is reported as an unknown device.
     */
    public static final String CANON_ER_SCHEME = "canon-a01-er";
    public static final String CANON_CC_SCHEME = "canon-a01";
    public static final String HTTP_SCHEME = "http";
    /**
     * The NDEF revision header "01" sends both reading (readNdefMessageForCC) and writing
     * (makeNdefMessage) down the PTP path; any other header takes the image-link path.
     */
    public static final String PREF_NDEF_REV_PTP = "01";
    public static final String PREF_NDEF_REV_IML = "02";
    /**
     * The parsed version string is converted with Float.valueOf and compared to these values: 1.0
     * is rejected as a passive camera, 1.1 continues, and any other value counts as an unknown
     * device.
     */
    public static final float SUPPORTED_URI_PASSIVE_VERSION = 1.0f;
    public static final float SUPPORTED_URI_DYNAMIC_VERSION = 1.1f;
    /**
     * When the full revision equals this value and the product type is "dslr",
     * isNeedRemoveWifiConfig is set to false; in every other successful read it is set to true.
     */
    public static final String PREF_NDEF_REV_NOT_REMOVE_WIFICONFIG = "01.01";

    /**
     * Read once when the class loads, and used to gate the verbose log calls.
     */
    private static final Boolean DEBUG = CmnUtil.getLogStatus();
    private static NfcConnectionManager instance = null;
    public static final String CAPABLE_PDT_DSLNR = "dslnr";
    public static final String CAPABLE_PDT_DSLR = "dslr";
    public static final String CAPABLE_PDT_DC = "dsc";
    /**
     * Minimum SDK level checked first in isEnableStart; on older systems that method returns false
     * before any other condition is looked at.
     */
    private static int SUPPORTED_OS_VERSION = 14;
    private Context mContext;
    /**
     * Holds the tag intent passed to setNfcIntent. The background task both reads from and writes
     * to the tag in this intent, and finishNFCAction clears it.
     */
    private Intent mIntent = null;
    /**
     * readNdefMessageForImLink compares the camera generation against this value: 1502 itself is
     * accepted, and anything above it is reported as NFC_NEXT_GEN_CAMERA.
     */
    private final int NFC_SUPPORT_MAX_VERSION = 1502;

    private NfcAdapter mNfcAdapter = null;
    /**
     * Both values are filled from the CK01 object in initializeForegroundDispatch; they stay null
     * until that method runs on a system at or above NFC_SUPPORT_API_LEVEL.
     */
    private String encFanmiy = null;
    private String macFanmiy = null;

    /**
     * Points at the same NDEFData singleton that isPtpCamera and isDsCamera read through
     * NDEFData.getInstance().
     */
    private NDEFData m_ndefData = null; // Has Singleton NDEFData object.

    /**
     * Foreground dispatch is set up only at or above this API level; below it mNfcAdapter stays
     * null.
     */
    public static final int NFC_SUPPORT_API_LEVEL = 10;

    /**
     * The weak reference does not keep the activity reachable, so every mActivity.get() may return
     * null and is checked before use.
     */
    private WeakReference<Activity> mActivity = null;
    private PendingIntent mPendingIntent = null;

    /**
     * Created lazily in nfcReadWrite and dropped by finishNFCAction and stopNfcConnectionTask, so
     * the next nfcReadWrite builds a fresh task.
     */
    private AsynNFCConnectionTask mNfcConnectTask = null;
    /**
     * Timeout in milliseconds for each of the two waits in nfcReadWrite, so that call blocks for
     * at most about 10 seconds after the task has started.
     */
    private int NFC_PROCESSING_TIME = 5 * 1000;

    /**
     * Filled by getsrvinfo in readNdefMessageForImLink; makeImLinkWriteUri later reads the port,
     * service type and service version from it.
     */
    private ImageLinkService.ServiceInfo mServiceInfo = null;

    public final int NDEF_DISCOVERED = 0;
    public final int TECH_DISCOVERED = 1;
    public final int TAG_DISCOVERED = 2;
    public final int UNKNOWN         = 3;

    private String m_nfcWriteUriData = null;
    private String m_nfcWriteAarData = null;
    //
    // constructor
    //
    private NfcConnectionManager() {
        // The parsed tag data is shared with NDEFData.getInstance(), so code that goes through
        // either path sees the same object.
        m_ndefData = NDEFData.getInstance();
    }

    //
    // Set Context
    //
    public void setContext(Context context) {
        mContext = context;
    }

    // NFCに書き込むURIデータを取得する
    public String get_nfcWriteUriData() {
        return m_nfcWriteUriData;
    }

    // NFC接続後にNFCに書き込むURIデータを設定
    public void set_nfcWriteUriData(String i_nfcWriteUriData) {
        m_nfcWriteUriData = i_nfcWriteUriData;
    }

    // NFCに書き込むAARデータを取得
    public String get_nfcWriteAarData() {
        return m_nfcWriteAarData;
    }

    // NFCに書き込むAARデータを設定
    public void set_nfcWriteAarData(String i_nfcWriteAarData) {
        m_nfcWriteAarData = i_nfcWriteAarData;
    }

    //
    // getInstance
    //
    public static NfcConnectionManager getInstance() {

        // The instance is created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new NfcConnectionManager();
        }

        return instance;
    }

    //
    // Initializes the foreground dispatch.
    //
    public void initializeForegroundDispatch(Activity activity) {
        // Below API level 10 nothing is set up: mActivity and mNfcAdapter stay null, and
        // enableForegroundDispatch and disableForegroundDispatch then do nothing.
        if (Build.VERSION.SDK_INT >= NFC_SUPPORT_API_LEVEL) {
            CK01 ck01 = new CK01(activity);

            // JNICKB fills the CK01 object that is passed in, and the enc and mac values are read
            // back from that object afterwards.
            JNICKB.getCK01(ck01);
            encFanmiy = ck01.get_ck01_enc();
            macFanmiy = ck01.get_ck01_mac();

            mActivity = new WeakReference<Activity>(activity);
            Activity refActivity = mActivity.get();

            if (refActivity != null) {
                // The intent targets the activity's own class with FLAG_ACTIVITY_SINGLE_TOP, so a
                // tag detected while the activity is on top is delivered to the running instance
                // instead of starting a new one.
                Intent intent = new Intent(refActivity, refActivity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mPendingIntent = PendingIntent.getActivity(refActivity, 0, intent, 0);

                // NfcAdapter.getDefaultAdapter returns null on devices without NFC, and that null
                // keeps both dispatch methods inactive.
                mNfcAdapter = NfcAdapter.getDefaultAdapter(refActivity);
            }
        }
    }

    // フォアグラウンド機能を開始する
    public void enableForegroundDispatch() {
        // The adapter check comes first because mNfcAdapter is set only together with mActivity;
        // this keeps a still-null mActivity from being dereferenced.
        if ( (mNfcAdapter != null) && (mActivity.get() != null) ) {
            IntentFilter ndefFiler_mime = IntentFilter.create(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");
            IntentFilter ndefFilter_scheme = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
            ndefFilter_scheme.addDataScheme(CANON_CW_SCHEME);
            ndefFilter_scheme.addDataScheme(CANON_ER_SCHEME);
            ndefFilter_scheme.addDataScheme(CANON_CC_SCHEME);
            ndefFilter_scheme.addDataScheme(HTTP_SCHEME);
            IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
            // Each inner array lists technologies that must all be present, and a tag matches if
            // any one array matches, so either IsoDep or NfcF alone is enough.
            String[][] techLists = new String[][]{
                    new String[]{IsoDep.class.getName()},
                    new String[]{NfcF.class.getName()}
            };
            // Catches any remaining tag, so every touch reaches the activity;
            // isNdefDiscoveredIntent later turns such intents into errors.
            IntentFilter tagFilter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
            IntentFilter[] filters = new IntentFilter[]{
                    ndefFiler_mime,
                    ndefFilter_scheme,
                    techFilter,
                    tagFilter
            };

            if (DEBUG) {
                Log.v(TAG, "enableForegroundDispatch");
            }
            mNfcAdapter.enableForegroundDispatch(mActivity.get(), mPendingIntent, filters, techLists);
        }
    }

    // フォアグラウンド機能を停止する
    public void disableForegroundDispatch() {
        if ( (mNfcAdapter != null) && (mActivity.get() != null) ) {
            if (DEBUG) {
                Log.v(TAG, "disableForegroundDispatch");
            }
            mNfcAdapter.disableForegroundDispatch(mActivity.get());
        }
    }

    //
    // After NFC Touch the Camera, get Intent
    //
    public Intent getNfcIntent() {
        return mIntent;
    }

    //
    // After receive a NFC Intent, memory Intent for NFC P2P Connect
    //
    public void setNfcIntent(Intent intent) {
        mIntent = intent;
    }

    //
    // パラメータチェック
    //
    public boolean isEnableStart() {
        CameraInfo camInfo = CameraInfo.getInstance();
        // Each check runs only if all earlier ones passed. For example, on SDK level 13 the result
        // is false without reading the camera status, the wireless wait state, the intent or the
        // context.
        boolean bRet = Build.VERSION.SDK_INT >= SUPPORTED_OS_VERSION;

        if (bRet) {
            // The start is refused while the camera status is RUN.
            bRet = (camInfo.getStatus() != CameraStatusType.RUN);
        }

        if (bRet) {
            bRet = CmnInfo.isWaitingWirelessConnectionStatus();
        }

        if (bRet) {
            bRet = mIntent != null;
        }

        if (bRet) {
            bRet = mContext != null;
        }

        return bRet;
    }
    
    // NFCで撮影アプリに復帰した場合なのかを判定する
    public boolean isNdefDiscoveredIntent(Intent i_intent) {
        boolean bRet = false;

        // Acts only while nfcStatus is WAITING; in any other state it returns false and leaves the
        // status untouched.
        if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.WAITING){
            if (i_intent != null) {
                String nfcAction = i_intent.getAction();
                        
                // Only an NDEF_DISCOVERED intent returns true; the TECH and TAG branches can at
                // most record an error.
                if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(nfcAction)) {
                    bRet = true;
                } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcAction)) {
                    NfcTransceiveManager nfcTransMngr = NfcTransceiveManager.getInstance();

                    // When the transceive check returns true, the touch is recorded as
                    // NFC_TECH_DISCOVERED; either way this method returns false.
                    if (nfcTransMngr.checkNfcDataByUsingTransceive(i_intent)) {
                        CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                        CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_TECH_DISCOVERED;
                    }
                }
                else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(nfcAction)) {
                    // A plain tag discovery is always recorded as an error, because no NDEF data
                    // came with it.
                    CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                    CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_TAG_DISCOVERD;
                }
            }
        }

        return bRet;
    }

    //
    // NFCで撮影アプリに復帰した場合なのかを判定する
    //
    public boolean isNfcTouched(Intent nfcIntent) {

        boolean bRet = false;

        if (nfcIntent == null) {
            return bRet;
        }

        String nfcAction = nfcIntent.getAction();

        if (nfcAction == null) {
            return bRet;
        }

        // Unlike isNdefDiscoveredIntent, this method accepts all three NFC actions and neither
        // checks nor changes the touch status.
        if (nfcAction.equals(NfcAdapter.ACTION_NDEF_DISCOVERED)
                || nfcAction.equals(NfcAdapter.ACTION_TECH_DISCOVERED)
                || nfcAction.equals(NfcAdapter.ACTION_TAG_DISCOVERED)) {
            bRet = true;
        }
        
        return bRet;
    }

    /////////////////////////////////////////////////////////////////////////
    // NFC Common
    /////////////////////////////////////////////////////////////////////////

    // Get Uri Scheme from a Ndef Message
    public String getScheme(android.nfc.NdefMessage msg) {
        // Only the first record is examined; a message with no records returns null.
        String _scheme = null;

        android.nfc.NdefRecord[] _ndefrecord = msg.getRecords();
        if ((_ndefrecord == null) || (_ndefrecord.length < 1)) {
            return _scheme;
        }

        String s;
        try {
            s = new String(_ndefrecord[0].getPayload(), "US-ASCII");
            s = s.substring(1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return _scheme;
        }
        // Text without a ':' gives a null scheme, which readNdefMessageForCC reports as
        // NFC_UNKNOWN_DEVICE.
        Uri _uriData = Uri.parse(s);
        if (_uriData != null) {
            _scheme = _uriData.getScheme();
        }

        return _scheme;
    }

    public int getNFCGeneration() {
        // The generation is taken from the shared NDEFData. readNdefMessageForImLink compares it
        // with NFC_SUPPORT_MAX_VERSION, and makeImLinkWriteUri uses it to choose the response
        // form.
        return m_ndefData.getCameraGeneration();
    }

    // method for NDEF Premitive Access
    /**
     * Check if the NDEF revision header indicates a PTP camera.
     */
    public boolean isPtpCamera() {
        boolean bRet = false;
        String rev = NDEFData.getInstance().getNdefRevisionHeader();
        // While no header has been parsed this returns false, so makeNdefMessage then takes the
        // image-link path.
        if (rev == null)
            return bRet;

        if (rev.equals(PREF_NDEF_REV_PTP)) {
            bRet = true;
        }
        
        return bRet;
    }

    //
    // NFC接続時におけるデータ送受信
    //
    public void nfcReadWrite() {
        // The context is handed to ImageLinkUtil before the task starts, because
        // readNdefMessageForImLink queries the image-link service from the background thread.
        ImageLinkUtil.setApplicationContext(mContext);

        CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.PROCESSING;
        // Reset before execution, so that the wait below blocks until doInBackground has actually
        // started and set this event.
        MyManualResetEventWithName.getInstance().reset("WaitForNfcConnectionTask");
        if (mNfcConnectTask == null) {
            mNfcConnectTask = new AsynNFCConnectionTask();
        }
        // executeOnExecutor calls onPreExecute on this thread before it returns, so the parsing
        // and writing events are already reset when the waits below begin.
        mNfcConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);

        // プロセスが開始されることを待つ
        MyManualResetEventWithName.getInstance().waitOne("WaitForNfcConnectionTask");

        // If parsing is not signalled within 5 seconds, the method returns without waiting for the
        // write. The result is reported only through nfcStatus; for example, parsing at 1 s and
        // writing 3 s later makes the method return after about 4 s with SUCCESS.
        if (MyManualResetEventWithName.getInstance().waitOne("WaitForNdefParsing", NFC_PROCESSING_TIME)) {
            // NDEFメッセージ解析完了を待つ
            if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.ERROR) {
                // エラー発生時
            } else {
                // This second wait is reached only when parsing left the status other than ERROR;
                // every false return from readNdefMessageForCC sets ERROR first.
                if (MyManualResetEventWithName.getInstance().waitOne("WaitForNdefWriting", NFC_PROCESSING_TIME)) {
                    if (CmnInfo.TouchConnectionStatus.nfcStatus == CmnInfo.TouchConnectionStatus.Status.ERROR) {
                        // エラー発生時
                    }
                }
            }
        }
    }

    //
    // NFCを走査完了時の処理
    //
    public void finishNFCAction() {

        if (DEBUG) {
            Log.v(TAG, "----- finishNFCAction");
        }

        // stopTask sets both events, which releases a thread still waiting in nfcReadWrite. The
        // task is then dropped so that the next nfcReadWrite creates a new one.
        if (mNfcConnectTask != null) {
            mNfcConnectTask.stopTask();
            mNfcConnectTask = null;
        }

        if (m_ndefData != null) {
            m_ndefData.clearData();
        }

        // Returning to WAITING with NO_ERROR lets isNdefDiscoveredIntent accept the next touch.
        CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.WAITING;
        CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NO_ERROR;

        if (mIntent != null) {
            mIntent = null;
        }

        CmnUtil.setEOSFlag(false);
    }

    //
    // get NDEF Data
    //
    public NDEFData4FastConnectTo getNDEFData4FastConnectTo() {
        // Wraps the shared NDEFData that the last read parsed into.
        return new NDEFData4FastConnectTo(m_ndefData);
    }

    /**
     * NFC接続タスクの停止
     */
    public void stopNfcConnectionTask() {
        // Performs the same stop as the first step of finishNFCAction, but leaves the status, the
        // parsed data and the saved intent unchanged.
        if (mNfcConnectTask != null) {
            mNfcConnectTask.stopTask();
            mNfcConnectTask = null;
        }
    }

    public String getEncFanmiy() {
        return encFanmiy;
    }

    public String getMacFanmiy() {
        return macFanmiy;
    }

    //
    // NFCでDCカメラに接続したか判断する
    //
    public boolean isNfcTouchTransForDc() {
        boolean bRet = false;
        // True whenever the last camera status is anything other than NONE.
        if (CameraInfo.getLastStatus() != CameraInfo.CameraStatus.NONE) {
            bRet = true;
        }

        return bRet;
    }

    //
    // NFCでDSカメラに接続したか判断する
    //
    public boolean isNfcTouchTransForDs() {
        boolean bRet = false;

        EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();
        // True only when no camera is connected (none is known, or the known one reports not
        // connected) and the last touch ended with SUCCESS.
        boolean needShowDialog = eosCamera == null || !eosCamera.isConnected();
        if (needShowDialog) {
            if (CmnInfo.TouchConnectionStatus.nfcStatus
                    == CmnInfo.TouchConnectionStatus.Status.SUCCESS) {
                bRet = true;
            }
        }

        return bRet;
    }

    //
    // NFCで読み取ったカメラがDSカメラ(dslr)か判断する
    //
    public boolean isDsCamera() {
        boolean bRet = false;

        // Requires an exact match with "dslr"; "dslnr", "dsc" or a null product type all give
        // false.
        String pdt = NDEFData.getInstance().getProductType();
        if (pdt != null) {
            if (pdt.equals(CAPABLE_PDT_DSLR)) {
                bRet = true;
            }
        }

        return bRet;
    }

//////////////////////////////////////////////////////////////////////
// private Method
//////////////////////////////////////////////////////////////////////

    //
    // IntentからNdefMessageを作成して返す(CC)
    //
    private NdefMessage getNdefMessage(Intent intent) {
        // Ndef.get returns null for a tag without NDEF support. getCachedNdefMessage returns the
        // message read at discovery time and does no tag I/O.
        Ndef ndef = Ndef.get( (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) );
        return (ndef == null) ? null : ndef.getCachedNdefMessage();
    }

    //
    // IntentからNDEF情報を読み込む(CC)
    //
    private boolean readNdefMessageForCC() {
        boolean bRet = false;

        // Reads from mIntent, so setNfcIntent must be called before nfcReadWrite starts the task.
        NdefMessage _ndefmsg = getNdefMessage(mIntent);
        if (_ndefmsg == null) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_NDEF_DATA;
            return bRet;
        }

        // The scheme is checked before full parsing, so data that is not a camera tag never
        // reaches parseNDEFMessage.
        String _scheme = getScheme(_ndefmsg);
        if (_scheme == null) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_UNKNOWN_DEVICE;
        } else if (!(_scheme.equals(CANON_CW_SCHEME) || _scheme.equals(CANON_ER_SCHEME) || _scheme.equals(CANON_CC_SCHEME))) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_UNKNOWN_DEVICE;
        } else if (!m_ndefData.parseNDEFMessage(_ndefmsg)) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_NDEF_DATA;
        } else {
            // Both sides come from the same literal form, so a version string of "1.1" gives
            // exactly 1.1f and equals SUPPORTED_URI_DYNAMIC_VERSION.
            float vsn = Float.valueOf(m_ndefData.getVersion());
            if ((vsn != SUPPORTED_URI_PASSIVE_VERSION) && (vsn != SUPPORTED_URI_DYNAMIC_VERSION)) {
                CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_UNKNOWN_DEVICE;
            } else if (vsn == SUPPORTED_URI_PASSIVE_VERSION) {
                CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_PASSIVE_CAMERA;
            } else {
                // The header "01" goes to the PTP checks, and any other header goes to the
                // image-link checks; makeNdefMessage later repeats this same test through
                // isPtpCamera.
                if (m_ndefData.getNdefRevisionHeader().equals(PREF_NDEF_REV_PTP)) {
                    bRet = readNdefMessageForPtp();
                } else {
                    bRet = readNdefMessageForImLink();
                }
                if (bRet) {
                    String rev = m_ndefData.getNdefRevision();
                    // Example: product type "dslr" with revision "01.01" gives false, while "dslr"
                    // with "01.00" or "dsc" with "01.01" gives true.
                    if ((isDsCamera()) && (rev.equals(PREF_NDEF_REV_NOT_REMOVE_WIFICONFIG))) {
                        CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig = false;
                    } else {
                        CmnInfo.TouchConnectionStatus.isNeedRemoveWifiConfig = true;
                    }
                }
            }
        }

        return bRet;
    }

    // IntentからNDEF情報を読み込む(PTP)
    private boolean readNdefMessageForPtp() {
        boolean bRet = false;

        EOSCore eosCore = EOSCore.getInstance();

        String modelID = m_ndefData.getMid();
        // The model ID is read as hexadecimal, so "3250" becomes 12880. A value of -2, whether
        // from a missing model ID or from getIsSupportCamera, is treated as not supported.
        int isSupportEOS = (modelID != null) ? eosCore.getIsSupportCamera(Integer.parseInt(modelID,16)) : -2;

        if ((modelID == null) || (isSupportEOS == -2)) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_NOT_SUPPORTED_CAMERA;
        } else {
            NDEFData.cRecord1st rec1st = m_ndefData.getRecord1st();
            // Camera state "0" is resolved into a detailed error by setNfcStateNgFactor, state "3"
            // gets its own error code, and every other state passes.
            if (rec1st.getCameraState().equals("0")) {
                setNfcStateNgFactor();
            } else if (rec1st.getCameraState().equals("3")){
                CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_REBOOT_CAMERA_NFCTOUCH_2;
            } else {
                bRet = true;
            }
        }

        return bRet;
    }

    // IntentからNDEF情報を読み込む(ImLink)
    private boolean readNdefMessageForImLink() {
        boolean bRet = false;

        // Example: a generation of 1601 is rejected here, while 1502 and below continue to the
        // excepted-model check.
        if(getNFCGeneration() > NFC_SUPPORT_MAX_VERSION){
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_NEXT_GEN_CAMERA;
        } else if(CameraInfo.getInstance().isExceptCamera(m_ndefData.getMid())){
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_NEXT_GEN_CAMERA;
        } else {
            NDEFData.cRecord1st rec1st = m_ndefData.getRecord1st();
            // On this path only state "1" proceeds; the PTP path instead rejects only "0" and "3".
            if (!rec1st.getCameraState().equals("1")) {
                setNfcStateNgFactor();
            } else {
                if (!m_ndefData.isCorrectDataForWiFiJoin()) {
                    CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                    CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_INCORRECT_NDEF_DATA_4_WIFI;
                } else {
                    //ServiceInfo確保(取れない場合はエラー処理へ。)
                    if (ImageLinkUtil.getImagelinkService() == null) {
                        // The service is fetched again just below, so getsrvinfo runs only after
                        // this null check has passed.
                        CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                        CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_SERV_INFO;
                    } else {
                        //ServiceInfoのメンバ変数割当
                        mServiceInfo = new ImageLinkService.ServiceInfo();
                        // A return value of 0 means mServiceInfo was filled. Because the task
                        // writes only after readNdefMessageForCC returned true, makeImLinkWriteUri
                        // always reads a filled ServiceInfo.
                        int iRet = ImageLinkUtil.getImagelinkService().getsrvinfo(mServiceInfo);
                        if (iRet != 0) {
                            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_GET_SERV_INFO;
                        } else {
                            bRet = true;
                        }
                    }
                }
            }
        }

        return bRet;
    }

    //
    // write Ndef Message to NFC Tag
    //
    private boolean writeNdefMessage(Intent intent) {
        boolean bRet = false;

        // A null intent or context returns false without changing nfcStatus, so the task then
        // signals the write event while the status is still PROCESSING.
        if (intent == null) {
            return bRet;
        }

        if (mContext == null) {
            return bRet;
        }

        // The message is built before the tag is touched, so a failure here needs no close.
        NdefMessage ndefmsg = makeNdefMessage();
        if (ndefmsg == null) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_MAKE_NDEF_MSG;
            return bRet;
        }

        Ndef ndef = Ndef.get( (Tag) intent.getParcelableExtra(NfcAdapter.EXTRA_TAG) );

        if (ndef == null) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
            return bRet;
        }

        try {
            if (DEBUG) {
                Log.w(TAG, "=== writeNdefMessage - connect ===");
            }
            ndef.connect();
        } catch (IOException e) {
            if (DEBUG) {
                Log.v("NfcConnectionManager", "IOException");
            }
            e.printStackTrace();
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
            return bRet;
        }

        try {
            if (DEBUG) {
                Log.w(TAG, "=== writeNdefMessage - writeNdefMssage ===");
            }
            // Both kinds of write failure close the connection through closeNdef before the error
            // is recorded.
            ndef.writeNdefMessage(ndefmsg);
        } catch (IOException e) {
            if (DEBUG) {
                Log.w(TAG, "IOException");
            }
            e.printStackTrace();
            closeNdef(ndef);
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
            return bRet;
        } catch (FormatException e) {
            if (DEBUG) {
                Log.w(TAG, "FormatException");
            }
            e.printStackTrace();
            closeNdef(ndef);
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_FAILED_WRITE_NDEF_DATA;
            return bRet;
        }

        try {
            if (DEBUG) {
                Log.w(TAG, "=== writeNdefMessage - close ===");
            }
            // A failed close is only logged; the write still counts as successful.
            ndef.close();
        } catch (IOException e) {
            if (DEBUG) {
                Log.w(TAG, "IOException");
            }
            e.printStackTrace();
        }

        bRet = true;

        return bRet;
    }

    /**
     * Swallows the IOException, so the error paths that call this still record their own write
     * error.
     */
    private void closeNdef(Ndef ndef) {
        try {
            ndef.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //
    // カメラがNFC接続不可状態の要因を判定しステータスを設定
    //
    private void setNfcStateNgFactor() {
        // Every branch sets ERROR; only the error code differs, and it is chosen from the first
        // record's error state string.
        NDEFData.cRecord1st _rec1st = m_ndefData.getRecord1st();
        // Error states other than "2" and "4" are recorded as a camera state error.
        if (_rec1st.getCameraErrorState().equals("1")) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_CAMERA_STATE_NG;
        } else if (_rec1st.getCameraErrorState().equals("2")) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_CAMERA_NG_FACTOR_NO_MEDIA;
        } else if (_rec1st.getCameraErrorState().equals("4")) {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_CAMERA_NG_FACTOR_DISABLED_NFC;
        } else {
            CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
            CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.NFC_CAMERA_STATE_NG;
        }
    }

    //
    // Make a Ndef Message for Write
    //
    private NdefMessage makeNdefMessage() {
        NdefMessage ndefmsg = null;

        // Uses the same revision header test as the reader, so the response format always matches
        // the path that validated the tag.
        if (isPtpCamera()) {
            ndefmsg = makePtpWriteUri();
        } else {
            ndefmsg = makeImLinkWriteUri();
        }

        return ndefmsg;
    }

    // Make a Uri Message for Write by ImLink
    private NdefMessage makeImLinkWriteUri() {
        NdefMessage ndefmsg;
        //1403のみ、aidがつくメソッドにする。
        if (NDEFData.getInstance().getCameraGeneration() == CameraStatusType.CAMERA_GEN_1403) {
            // Passes this device's UUID and nickname plus the port, type and version that
            // getsrvinfo put into mServiceInfo. The two numeric values and the version string are
            // fixed arguments, and the non-Aid call below passes the same ones.
            ndefmsg = m_ndefData.makeNdefMessageForResponseIncludeAid(CmnUtil.getSelfDeviceUuid(mContext),
                    CmnUtil.getNickName(mContext),
                    mServiceInfo.getPortNum(),
                    mServiceInfo.getServiceType(),
                    mServiceInfo.getServiceVer(),
                    1L,
                    0L,
                    "1-1502.0.0.0");
        } else {
            ndefmsg = m_ndefData.makeNdefMessageForResponse(CmnUtil.getSelfDeviceUuid(mContext),
                    CmnUtil.getNickName(mContext),
                    mServiceInfo.getPortNum(),
                    mServiceInfo.getServiceType(),
                    mServiceInfo.getServiceVer(),
                    1L,
                    0L,
                    "1-1502.0.0.0");
        }

        return ndefmsg;
    }

    // Make a Uri Message for Write by PTP
    private NdefMessage makePtpWriteUri() {
        NdefRecord record;

        // Prefix code 0 means no URI abbreviation, so getScheme's substring(1) recovers the URI
        // text unchanged.
        byte rtd = 0x00;
        String enc_ssid = m_ndefData.encodeSsid();
        // The initiator GUID is upper-cased before it is placed in the _id parameter.
        String guid = EOSCore.getInstance().getInitiatorGUID().toString();
        guid = guid.toUpperCase();

        // The URI starts with "://" and has no scheme. It carries the encoded SSID and the camera
        // Wi-Fi key taken from the parsed tag data.
        Uri uri = Uri.parse("://?vsn=1.1&pdt=sd&_id=" + guid + "&_ssid=" + enc_ssid + "&_nkey=" + m_ndefData.getCameraWifiKey());

        byte[] uriField = uri.toString().getBytes(Charset.forName("US-ASCII"));
        // The payload is one byte longer than the URI text; for example, 40 URI bytes give a
        // 41-byte payload whose byte 0 is the prefix code.
        byte[] payload = new byte[uriField.length + 1];
        payload[0] = rtd;
        System.arraycopy(uriField, 0, payload, 1, uriField.length);

        // A well-known URI record with an empty ID, sent as the only record of the message.
        record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_URI,
                new byte[0],
                payload);

        NdefRecord[] records = {record};
        NdefMessage message = new NdefMessage(records);

        return message;
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // AsynNFCConnectionTask
    /////////////////////////////////////////////////////////////////////////////////////////
    private class AsynNFCConnectionTask extends AsyncTask<Object, Object, Object> {

        /**
         * The named events live in a shared singleton, so nfcReadWrite and this task refer to the
         * same events by name.
         */
        private MyManualResetEventWithName m_mreName = MyManualResetEventWithName.getInstance();

        public AsynNFCConnectionTask() {
        }

        //////////////////////////////////////////////////////////////////////////////////////
        // PreExecute
        //////////////////////////////////////////////////////////////////////////////////////
        @Override
        public void onPreExecute() {
            // Runs on the thread that calls executeOnExecutor, so both events are cleared before
            // nfcReadWrite starts waiting on them.
            m_mreName.reset("WaitForNdefParsing");
            m_mreName.reset("WaitForNdefWriting");
        }

        // /////////////////////////////////////////////////////////////////////////////////////
        // Background Task
        // /////////////////////////////////////////////////////////////////////////////////////
        @Override
        protected Object doInBackground(Object... params) {
            // Signalled first, which releases the first wait in nfcReadWrite before any tag work
            // begins.
            m_mreName.set("WaitForNfcConnectionTask");

            // NDEF Message の読み込み
            if (!readNdefMessageForCC()) {
                // On failure only the parsing event is set; nfcReadWrite then sees ERROR and skips
                // the write wait.
                m_mreName.set("WaitForNdefParsing");
            } else {
                m_mreName.set("WaitForNdefParsing");

                // Look for a Connected Canon BLE Camera.
                if (NfcConnectionManager.this.mActivity != null &&
                        NfcConnectionManager.this.mActivity.get() != null &&
                        SupportUtil.isSupportBleRemote((ContextWrapper) NfcConnectionManager.this
                                .mActivity.get())) {
                    // If a BLE camera with the same MAC is already connected, the task returns
                    // before writing after setting WaitForNdefWriting.
                    String nfcMac = NfcConnectionManager.this.m_ndefData.getCameraID_MAC();
                    // A null MAC skips this check. On a match the write event is set before
                    // returning, so a waiter is released without the tag being written.
                    if (nfcMac != null && EOSCore.getInstance().getConnectedBleCamera(nfcMac) != null) {
                        CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.ERROR;
                        CmnInfo.TouchConnectionStatus.errorcode = CmnInfo.TouchConnectionStatus.ErrorCode.BLE_CAMERA_CONNECTED;
                        m_mreName.set("WaitForNdefWriting");
                        return null;
                    }
                }

                // NDEF Message の書き込み
                if (!writeNdefMessage(NfcConnectionManager.this.mIntent)) {
                    m_mreName.set("WaitForNdefWriting");
                } else {
                    // SUCCESS is stored before the event is set, so nfcReadWrite reads the final
                    // status once the wait returns.
                    CmnInfo.TouchConnectionStatus.nfcStatus = CmnInfo.TouchConnectionStatus.Status.SUCCESS;
                    m_mreName.set("WaitForNdefWriting");
                }
            }

            return null;
        }

        public void stopTask() {
            if (DEBUG) {
                Log.w(TAG, "AsyncScanWiFiTask -\u3000Stop");
            }
            // Setting both events releases any thread waiting in nfcReadWrite; nfcStatus is left
            // unchanged.
            m_mreName.set("WaitForNdefParsing");
            m_mreName.set("WaitForNdefWriting");
        }
    }
}
