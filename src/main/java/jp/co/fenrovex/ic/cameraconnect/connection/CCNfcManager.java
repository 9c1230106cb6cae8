/*
 * Reads the NDEF message a camera's NFC tag presents, validates the handover fields it carries,
 * writes a reply message back to the same tag, and exposes the parsed fields as Wi-Fi handover
 * data. One shared instance holds the parsed NdefData, a touch state and a task state. connectNfc
 * starts an AsyncTask whose background thread runs readNdefMessage and then writeNdefMessage, and
 * results reach the listener through publishProgress on the UI thread. initialize must run first
 * because it fetches the adapter that the support and dispatch calls use. When pausing is
 * requested, the background thread blocks after a successful write until resumeNfcConnection or
 * isPauseNfcTask(true) wakes it.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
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

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.IMLImageLinkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

import jp.co.fenrovex.ic.camcomapp.cw.nfc.NfcTransceiveManager;
import jp.co.fenrovex.android.imagelink.ImageLinkService;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * One instance is shared: getInstance creates it on the first call and returns the same object
 * afterwards, so the fields below persist across touches until finishNfc or finalize resets them.
 */
public class CCNfcManager {
	
	/**
	 * Receives each CCError the task publishes. After a successful read and write it is called
	 * twice, first with CC_ERROR_OK_NFC_RW_SUCCEEDED and then with the final result, unless the
	 * task is cancelled while paused. After a failure it is called once, with the error.
	 */
	public interface NfcConnectionResultListener {
		void connectionResult(CCError error);
	}
	
	private static CCNfcManager instance = null;
	
	private Context mContext = null;
	/**
	 * Parsed records of the most recently touched tag; readNdefMessage fills it, finishNfc clears
	 * it, and getWifiHandOverData and the reply builders read it.
	 */
	private NdefData mNdefData = null;
	
	private NfcConnectionResultListener mNfcConnectionResultListener = null;
	
	/**
	 * NOT_TOUCHED is set by initialize, finalize and finishNfc, TOUCHED only by setTouchedState,
	 * PROCESSING by onPreExecute, and PROCESSED after a successful read and write.
	 */
	private enum NFC_STATE {
		NOT_TOUCHED,
		TOUCHED,
		PROCESSING,
		PROCESSED
	}
	
	private NFC_STATE mNfcState = NFC_STATE.NOT_TOUCHED;
	
	/**
	 * WAITING before a task starts and after onPostExecute, RUNNING inside doInBackground, PAUSING
	 * while blocked in pauseTask, and CANCELING once isPauseNfcTask asks a paused task to skip its
	 * final result.
	 */
	private enum NFC_TASK_STATE {
		WAITING,
		RUNNING,
		PAUSING,
		CANCELING
	}
	
	private NFC_TASK_STATE mNfcTaskState;
	
	/**
	 * Upper bound for the gen parameter on the non-PTP path: gen "1502" passes, while gen "1601"
	 * gives CC_ERROR_NFC_NOT_DYNAMIC_TAG_CAMERA.
	 */
	private final int NFC_SUPPORT_MAX_VERSION = 1502;

	private AsyncNfcConnectionTask mNfcConnectTask = null;
	
	/**
	 * Long model names searched by substring in getLongModelNameOfImlCamera; the search runs only
	 * for tags whose generation lies in the range below.
	 */
	private static String[] MODEL_LONG_NAME_TABLE = {"Canon PowerShot G3 X",
													 "Canon PowerShot SX710 HS",
													 "Canon PowerShot SX610 HS",
													 "Canon IXY 640",
													 "Canon PowerShot ELPH 350 HS",
													 "Canon IXUS 275 HS",
													 "Canon PowerShot SX530 HS"};
	
	/**
	 * Inclusive generation range for the long-name lookup: 1403 and 1501 qualify, 1502 does not.
	 */
	private static int MODEL_SHORT_NAME_GEN_MIN = 1403;
	private static int MODEL_SHORT_NAME_GEN_MAX = 1501;
	
	/**
	 * Set by readNdefMessage: false only when pdt is "dslr" and the full revision is exactly
	 * "01.01", true in every other case that reaches that step.
	 */
	private boolean mIsNeedRemoveWifiConfig = false;
	/**
	 * Copied from connectNfc; when true, the background thread blocks after a successful write
	 * until it is resumed, cancelled or interrupted.
	 */
	private boolean mIsNeedPause = false;
	
	private ImageLinkService.ServiceInfo mServiceInfo = null;
	private Activity mActivity = null;
	private NfcAdapter mNfcAdapter = null;
	
	/**
	 * Tag URI versions. A parsed vsn of 1.0 marks a passive tag, which the connection path rejects
	 * but isRewriteableTag accepts. Only 1.1 continues through readNdefMessage. Because the value
	 * goes through Float.valueOf, "1.10" counts as 1.1.
	 */
	private static final float SUPPORTED_URI_PASSIVE_VERSION = 1.0f;
	private static final float SUPPORTED_URI_DYNAMIC_VERSION = 1.1f;
	/**
	 * Compared with Build.VERSION.SDK_INT: below 14, the dispatch calls do nothing and isSupportOs
	 * reports CC_ERROR_NFC_OS_UNSUPPORT.
	 */
	private static int SUPPORTED_OS_VERSION  = 14;
	
	/**
	 * The first two characters of the _rev parameter pick the path: "01" is treated as PTP, and
	 * any other value takes the image-link path. The "01.01" constant is compared with the whole
	 * revision string.
	 */
	private static final String PREF_NDEF_REV_PTP = "01";
	private static final String PREF_NDEF_REV_IML = "02";
	private static final String PREF_NDEF_REV_NOT_REMOVE_WIFICONFIG = "01.01";
	
	/**
	 * Values of the pdt parameter. convertStringToProductType maps each of them to a camera type,
	 * and "dslr" alone makes isTouchedDsCamera true.
	 */
	private static final String CANON_PDT_DSLR = "dslr";
	private static final String CANON_PDT_DSLNR = "dslnr";
	private static final String CANON_PDT_DSC = "dsc";
	private static final String CANON_PDT_DVC = "dvc";
	
	/**
	 * AAR package names and URI schemes. The three custom schemes plus http are registered in the
	 * dispatch filter, but readNdefMessage accepts only the three custom schemes.
	 */
	public static final String CANON_CC_AAR = "jp.co.fenrovex.ic.cameraconnect";
	public static final String CANON_CW_AAR = "jp.co.fenrovex.ic.camcomapp.cw.ui.activity";
	public static final String CANON_ER_AAR = "jp.co.fenrovex.ic.eos.eosremote";
	
	public static final String CANON_CC_SCHEME = "canon-a01";
	public static final String CANON_CW_SCHEME = "canon-a01-cw";
	public static final String CANON_ER_SCHEME = "canon-a01-er";
	private static final String HTTP_SCHEME = "http";
	
	
	public static CCNfcManager getInstance() {
		
        if (instance == null) {
        	
        	instance = new CCNfcManager();
        }
        return instance;
    }
	
	private CCNfcManager() {
		
		mNdefData = new NdefData();
	}
	
	/**
	 * The adapter is null on a device without NFC, which makes isSupport and isEnabled false and
	 * turns the dispatch calls into no-ops. Both states are reset so that a new session starts
	 * idle.
	 */
	public void initialize(final Context context) {
		
		mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
		
		mContext = context;
		
		changeNfcState(NFC_STATE.NOT_TOUCHED);
		changeNfcTaskState(NFC_TASK_STATE.WAITING);
	}
	
	/**
	 * Drops the listener and context and resets both states. The adapter, the stored activity, the
	 * parsed records and any task object are left as they are. connectNfc sets a new listener on
	 * each call.
	 */
	@Override
	public void finalize() {
		
		mNfcConnectionResultListener = null;
		
		mContext = null;
		
		changeNfcState(NFC_STATE.NOT_TOUCHED);
		changeNfcTaskState(NFC_TASK_STATE.WAITING);
	}
	
	 /**
	  * True exactly when initialize found a default adapter.
	  */
	 public boolean isSupport() {
		 
		if (mNfcAdapter != null) {
			return true;
		}else {
			return false;
		}
	 }
	 
	 /**
	  * Asks the adapter only when one exists, so a device without NFC reports false rather than
	  * failing.
	  */
	 public boolean isEnabled() {
		 
		boolean result = false;
		
		if (isSupport()) { result = mNfcAdapter.isEnabled(); }
		
		return result;
	 }
	 
	 public boolean isNeedRemoveWifiConfig() {
		 return mIsNeedRemoveWifiConfig;
	 }
	 
		/**
		 * Routes NFC intents to the given activity while it is in the foreground. The pending
		 * intent re-targets the same activity class with SINGLE_TOP so that an existing instance
		 * receives the tag intent. FLAG_MUTABLE lets the system add the tag extras to that intent.
		 */
		public void enableForegroundDispatch(final Activity activity) {
			
			if (activity == null) {
				return;
			}
			
			// The activity is stored only after this check, so on older versions
			// disableForegroundDispatch finds no activity and returns.
			if (Build.VERSION.SDK_INT < SUPPORTED_OS_VERSION) return;
			
			mActivity = activity;
			
			if (mNfcAdapter == null) {
				return;
			}
			
			Intent intent = new Intent(mActivity, mActivity.getClass());
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent =
					PendingIntent.getActivity(mActivity, 0, intent, PendingIntent.FLAG_MUTABLE);
			
			// Matches NDEF messages with any MIME type; the next filter adds NDEF messages whose
			// URI uses one of the listed schemes.
			IntentFilter ndef = IntentFilter.create(NfcAdapter.ACTION_NDEF_DISCOVERED, "*/*");
			IntentFilter aar = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
			aar.addDataScheme(CANON_CW_SCHEME);
			aar.addDataScheme(CANON_ER_SCHEME);
			aar.addDataScheme(CANON_CC_SCHEME);
			aar.addDataScheme(HTTP_SCHEME);
			IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			// Each inner array lists techs that must all be present, and the outer array combines
			// them with OR, so a tag with either IsoDep or NfcF matches the TECH filter.
			String[][] techListsArray = new String[][] {
					new String[] { IsoDep.class.getName() },
					new String[] { NfcF.class.getName() }
			};
			final IntentFilter[] intentFilterArray = new IntentFilter[] {
				ndef,
				aar,
				tech,
				new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
			};
			
			mNfcAdapter.enableForegroundDispatch(mActivity, pendingIntent, intentFilterArray, techListsArray);
		}
	
	
	/**
	 * Uses the activity recorded by enableForegroundDispatch; if none was stored, or there is no
	 * adapter, nothing happens.
	 */
	public void disableForegroundDispatch() {		
		
		if (Build.VERSION.SDK_INT < SUPPORTED_OS_VERSION) return;
		
		if (mNfcAdapter == null) {
			return;
		}
		
		if (mActivity == null) {
			return;
		}
		mNfcAdapter.disableForegroundDispatch(mActivity);
	}
	
	/**
	 * Starts one read-and-write pass over the tag in the intent. finishNfc, which drops the task
	 * object, must run between connections, because an AsyncTask instance can be executed only
	 * once and a kept task would be executed again here.
	 */
	public void connectNfc(
			final Intent intent,
			final boolean isNeedPause,
			final NfcConnectionResultListener NfcConnectionResultListener) {
		
		CCError result = CCError.ERROR_OK; 
		
		mIsNeedPause = isNeedPause;
		mNfcConnectionResultListener = NfcConnectionResultListener;
		
		// A null intent produces CC_ERROR_PARAMETER, which is passed straight to the listener on
		// the caller's thread instead of starting the task.
		if ( intent == null || NfcConnectionResultListener == null ) {
				
			result = CCError.create(CCError.TYPE.CC_ERROR_PARAMETER);
		}
		
		// If creating the parameter error gave null, the call ends with no task and no callback.
		if ( result == null ) {
			
			return;
		}
		
		if (CCError.isErrorOK(result) == true) {
			
			if (mNfcConnectTask == null) {
				mNfcConnectTask = new AsyncNfcConnectionTask(intent);
			}
			
			// THREAD_POOL_EXECUTOR runs this task in parallel with other AsyncTasks instead of
			// queuing it behind them on the default serial executor.
			mNfcConnectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[])null);
		} else {
			
			callNfcConnectionCallback(result);
		}
	}
	
	/**
	 * Does nothing while the state is NOT_TOUCHED. Otherwise it cancels the task with
	 * interruption, which also ends a wait in pauseTask through InterruptedException, and it
	 * clears the parsed records and the pause flag. A cancelled AsyncTask runs onCancelled rather
	 * than onPostExecute, and publishProgress calls made after cancellation are not delivered.
	 */
	public void finishNfc() {
		
		if (isNotTouchedStatus()) return;
		
		if (mNfcConnectTask != null) {
			
			mNfcConnectTask.cancel(true);
			mNfcConnectTask = null;
			
		}
		
		if (mNdefData != null) {
			mNdefData.clearData();
		}
		
		mIsNeedPause = false;
		
		changeNfcState(NFC_STATE.NOT_TOUCHED);
	}
	
	/**
	 * True for NDEF, TECH or TAG discovery actions; any other action, a null action or a null
	 * intent gives false.
	 */
	public boolean isNfcIntentAction(final Intent intent) {
		
		boolean result = false;
		
		if (intent != null) {
			
			String ACTION = intent.getAction();
			
			if (ACTION != null) {
				
				if (ACTION.equals(NfcAdapter.ACTION_NDEF_DISCOVERED) == true ||
						ACTION.equals(NfcAdapter.ACTION_TECH_DISCOVERED) == true ||
						ACTION.equals(NfcAdapter.ACTION_TAG_DISCOVERED) == true) {
					
					result = true;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Runs the action check and then the OS check, returning the first non-OK result. Only an
	 * NDEF_DISCOVERED intent on SDK 14 or later yields OK.
	 */
	public CCError isConnectableNfc(final Intent intent){
		
		CCError result = null;
		
		result = checkIntentAction(intent);
		
		if (CCError.isErrorOK(result) != true) {
			
			return result;
		}
		
		result = isSupportOs();
		if (CCError.isErrorOK(result) != true) {
			
			return result;
		}
		
		return result;
	}
	
	/**
	 * Decides from the tag's cached message, with no tag I/O, whether it holds this app's own
	 * record pair. A tag without Ndef, or whose message is missing or has zero or one record,
	 * gives CC_ERROR_NFC_REWRITE_INTERNAL. With two or more records, vsn must parse to 1.0,
	 * otherwise the result is NOT_SUPPORT. The result is then OK only when both the URI scheme and
	 * the AAR payload match the target app, and IDENTICAL otherwise.
	 */
	public CCError isRewriteableTag(final Intent intent, boolean isCameraConnect) throws UnsupportedEncodingException{
		
		Ndef ndef = Ndef.get((Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
		
		CCError result = CCError.create(CCError.TYPE.CC_ERROR_NFC_REWRITE_INTERNAL);
		
		if (ndef == null) {
			
			return result;
		}
		
		NdefMessage ndefMessage = ndef.getCachedNdefMessage();
		
		if (ndefMessage == null) {
			
			return result;
		} else {
			
			NdefRecord[] records = ndefMessage.getRecords();
			
			if (records == null) {
				
				return result;
			} else {
				
				if (records.length == 0) {
					
					return result;
				} else {
					
					if (records.length >= 2) {
						
						// substring(1) drops the URI identifier code byte, and the rest is read as
						// the full URI. This matches the replies this class writes, which use code
						// 0x00 with no prefix.
						String uriRecord = new String(records[0].getPayload(), "US-ASCII").substring(1);
						String aarRecord = new String(records[1].getPayload(), "US-ASCII");
						Uri uri = Uri.parse(uriRecord);
						String vsn = uri.getQueryParameter("vsn");
						if (vsn == null || Float.valueOf(vsn) != SUPPORTED_URI_PASSIVE_VERSION) {
							
							return CCError.create(CCError.TYPE.CC_ERROR_NFC_REWRITE_NOT_SUPPORT);
						}
						
						boolean isScheme = false;
						boolean isAAR = false;
						
						final String SCHEME = uri.getScheme();
						String targetScheme = "";
						String targetAAR = "";
						
						// With isCameraConnect true, the tag must carry the first custom scheme
						// and the AAR from NfcTransceiveManager; with false, it must carry the
						// second custom scheme and its AAR.
						if (isCameraConnect) {
							
							targetScheme = CANON_CC_SCHEME;
							targetAAR = NfcTransceiveManager.AAR_RECORD_CC;
						} else {
							
							targetScheme = CANON_CW_SCHEME;
							targetAAR = CANON_CW_AAR;
						}
						
						isScheme = SCHEME.equals(targetScheme);
						isAAR = aarRecord.equals(targetAAR);
						
						if (isScheme && isAAR) {
							
							return CCError.create(CCError.TYPE.CC_ERROR_OK);
						}
						
						return CCError.create(CCError.TYPE.CC_ERROR_NFC_REWRITE_IDENTICAL);
					}
				}
			}
		}
		
		return result;
	}
	
	public boolean isProcessedStatus() {
		
		boolean result = false;
		
		if (mNfcState != null && mNfcState.equals(NFC_STATE.PROCESSED)) {
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Unlike the two neighbouring checks, this one has no null guard on the state field.
	 */
	public boolean isTouchedStatus() {
		
		boolean result = false;
		
		if (mNfcState.equals(NFC_STATE.TOUCHED)) {
			
			result = true;
		}
		
		return result;
	}
	
	public boolean isNotTouchedStatus() {
		
		boolean result = false;
		
		if (mNfcState != null && mNfcState.equals(NFC_STATE.NOT_TOUCHED)) {
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Wakes a background thread blocked in pauseTask. When no pause is in progress, notifyAll has
	 * no effect and the task simply runs on.
	 */
	public void resumeNfcConnection() {
		
		if( mNfcConnectTask != null ){
			
			mNfcConnectTask.resumeTask();
		}
	}
	
	/**
	 * Only when isCancel is true and the task is currently paused: it switches the state to
	 * CANCELING and wakes the thread, so doInBackground returns without publishing the final
	 * result. Returns true only in that case. With isCancel false, it changes nothing and returns
	 * false.
	 */
	public boolean isPauseNfcTask(final boolean isCancel) {
		
		boolean result = false;
		
		if (isCancel) {
			
			if (mNfcTaskState.equals(NFC_TASK_STATE.PAUSING)) {
				
				changeNfcTaskState(NFC_TASK_STATE.CANCELING);
				resumeNfcConnection();
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds handover data from the first record only when SSID, key, _id and model name are
	 * present and the wait time is at least 0; otherwise it returns null. For tags whose third and
	 * fourth records were both fully parsed, it also passes the image-link connection info to
	 * EOSCore and rewrites the camera IP.
	 */
	public CCWifiHandOverData getWifiHandOverData() {
		
		CCWifiHandOverData handOverData = null;
		
		NdefData.cRecord1st ndefRec1st = mNdefData.getRecord1st();
		
		if (ndefRec1st.getCameraSsid() != null &&
				ndefRec1st.getCameraWiFiNetKey() != null &&
				ndefRec1st.getCameraMac() != null &&
				ndefRec1st.getCameraModelName() != null &&
				ndefRec1st.getCameraApWaitTime() >= 0) {
			
			handOverData = new CCWifiHandOverData();
			// A missing pdt parameter gives a null product type, and an unknown value gives the
			// DSLR type.
			handOverData.setCameraPdt(convertStringToProductType(ndefRec1st.getProductType()));
			handOverData.setSsid(ndefRec1st.getCameraSsid());
			handOverData.setNetKey(ndefRec1st.getCameraWiFiNetKey());
			handOverData.setMac(ndefRec1st.getCameraMac());
			handOverData.setCip(ndefRec1st.getCameraIp());
			
			// The long name is used only for image-link tags whose generation is in range and
			// whose short name occurs in the table; otherwise the tag's own mn value is kept.
			String longModelName = this.getLongModelNameOfImlCamera(ndefRec1st);
			if( longModelName == null )
			{
				longModelName = ndefRec1st.getCameraModelName();
			}
			
			handOverData.setModelName(longModelName);
			
			handOverData.setWaitTime(ndefRec1st.getCameraApWaitTime());
			// True when the _rev parameter starts with "01".
			handOverData.setIsPtp(isTouchedPtpCamera());
			handOverData.setHoWay(CCWifiHandOverData.HANDOVER_WAY.NFC);
			
			if ( IsImageLinkTag() ) {
				
				NdefData.cRecord3rd ndef3rd = mNdefData.getRecord3rd();
				NdefData.cRecord4th ndef4th = mNdefData.getRecord4th();
				
				// Combines the service fields of the third record with the IP, UUID and friendly
				// name of the fourth record and the tag's short model name. The final argument is
				// an empty string.
				ImageLinkService.ConnDevInfo info = new ImageLinkService.ConnDevInfo(
						new ImageLinkService.DevSrvInfo(ndef3rd.getCameraImlPort(),
								ndef3rd.getCameraImlServiceType(),
								ndef3rd.getCameraImlServiceVersion(),
								ndef3rd.getCameraImlExtActMajorVersion(),
								ndef3rd.getCameraImlExtActMinorVersion(),
								ndef3rd.getCameraImlVendrExtVersion()),
								ndef4th.getCameraIPAddress(),
								ndef4th.getCameraUUID(),
								ndef4th.getCameraFriendlyName(),
								ndefRec1st.getCameraModelName(),
								"");
				
				handOverData.setCip("iml:" + ndef4th.getCameraIPAddress());
				EOSCore.getInstance();
				EOSCore.setOption(268435464, info);
			}
		}
		
		return handOverData;
	}
	
	/**
	 * A null intent gives null. NDEF_DISCOVERED gives OK and TAG_DISCOVERED its own code. For
	 * TECH_DISCOVERED, the raw data is first checked through transceive: broken data gives
	 * BROKEN_NFC_DATA, and readable data is reported as CC_ERROR_NFC_TECH_DISCOVERED rather than
	 * OK, so isConnectableNfc returns it before the OS check.
	 */
	public CCError checkIntentAction(final Intent intent) {
		
		CCError result = null;
		
		if (intent != null) {
			
			String action = intent.getAction();
			
			if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
				
				result = CCError.ERROR_OK;
			} else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
				
				result = NfcTransceiveManager.getInstance().checkNfcDataByUsingTransceive(intent)
						? CCError.ERROR_OK : CCError.create(CCError.TYPE.CC_ERROR_NFC_BROKEN_NFC_DATA);
				
				if (CCError.isErrorOK(result) == true) {
					
					result = CCError.create(CCError.TYPE.CC_ERROR_NFC_TECH_DISCOVERED);
				}
			} else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)) {
				
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_TAG_DISCOVERED);
			} else {
				
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_UNKNOWN_INTENT_ACTION);
			}
		}
		
		return result;
	}
	
	/**
	 * onPreExecute marks the touch PROCESSING on the UI thread. doInBackground reads and then
	 * writes the tag on a worker thread, and its results reach the listener through
	 * onProgressUpdate on the UI thread. onPostExecute returns the task state to WAITING. The task
	 * works on the outer instance's parsed data and flags.
	 */
	private class AsyncNfcConnectionTask extends AsyncTask<Object, Object, Object>
	{
		private Intent mIntent = null;
		
		/**
		 * Set by readNdefMessage once parsing succeeds. The PTP and image-link checks and both
		 * reply builders read it, so they rely on that read having run first.
		 */
		private NdefData.cRecord1st mNdefRec1st = null;
		
		/**
		 * A tag whose gen is exactly "1403" gets "&aid=a01-cw" appended to the pdt part of the
		 * reply URI.
		 */
		private final String DC_CAMERA_GEN_1403 = "1403";
		
		/**
		 * ASCII text written as the final entry of the second reply record; its 12 bytes make up
		 * the length byte written there.
		 */
		private final String IML_VENDOR_EXT_VERSION = "1-1502.0.0.0";
		
		public AsyncNfcConnectionTask(final Intent intent) {
			
			mIntent = intent;
		}
		
		@Override
		protected void onPreExecute() {
			
		    changeNfcState(NFC_STATE.PROCESSING);
		}
		
		/**
		 * The write happens only when the read returned OK, so a BLE conflict or any rejected tag
		 * leaves the tag unchanged. On success the task publishes CC_ERROR_OK_NFC_RW_SUCCEEDED,
		 * marks PROCESSED, optionally blocks, and then publishes OK unless it was told to cancel.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			
			CCError result = CCError.ERROR_OK;
			
			changeNfcTaskState(NFC_TASK_STATE.RUNNING);
			
			result = readNdefMessage();
			
			if (CCError.isErrorOK(result) == true ) {
				
				result = writeNdefMessage(mIntent);
			}
			
			if (CCError.isErrorOK(result) == true ) {
				
				publishProgress(CCError.create(CCError.TYPE.CC_ERROR_OK_NFC_RW_SUCCEEDED));
				
				// PROCESSED is set before the pause, so the UI thread sees the finished state
				// while the worker waits.
				changeNfcState(NFC_STATE.PROCESSED);
				
				if (mIsNeedPause) {
					
					pauseTask();
				}
				
				// CANCELING can be set only by isPauseNfcTask while the task was PAUSING, so
				// reaching here with it means the caller dropped the final result.
				if (mNfcTaskState.equals(NFC_TASK_STATE.CANCELING)) {
					
					return null;
				}
			}
			
			publishProgress(result);
			
			return null;
		}
		
		/**
		 * Runs on the UI thread, so the listener is always called there for task results; values
		 * that are not a CCError are ignored.
		 */
		@Override
		protected void onProgressUpdate(Object... values) {
			
			CCError result = null;
			
			if (values[0] instanceof CCError) {
				
				result = (CCError)values[0];
				
				callNfcConnectionCallback(result);
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			
			changeNfcTaskState(NFC_TASK_STATE.WAITING);
		}
		
		
		/**
		 * The state changes and wait() is called while the monitor is held, and resumeTask needs
		 * the same monitor. So once another thread sees PAUSING and calls resumeTask, its notify
		 * cannot arrive before the wait. An interrupt from finishNfc ends the wait, is logged, and
		 * the method returns.
		 */
		private void pauseTask() {
			
			try {
				
				synchronized (this) {
					
					changeNfcTaskState(NFC_TASK_STATE.PAUSING);
					wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Wakes every thread waiting on this task's monitor, which is the one pauseTask blocks on.
		 */
		public void resumeTask() {
			
			synchronized (this) {
				
				notifyAll();
			}
		}
		
		/**
		 * Works through the cached message step by step. A missing message gives READ_OTHER. A
		 * missing scheme, or one that is not a custom scheme, gives NDEF_SCHEME. A parse failure
		 * gives READ_OTHER. Then the version and path checks run. setNdefData reuses record
		 * objects, so clearing through finishNfc between touches keeps an earlier tag's extra
		 * records out.
		 */
		private CCError readNdefMessage() {
			
			CCError result = CCError.ERROR_OK;
			
			NdefMessage ndefMessage = getNdefMessage(mIntent);
			
			if (ndefMessage == null) {
				
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_OTHER);
				
				return result;
				
			} else {
				
				String scheme = getScheme(ndefMessage);
				
				if (scheme == null) {
					
					result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NDEF_SCHEME);
					
					return result;
					
				} else {
					
					if (scheme != null &&
							(scheme.equals(CCNfcManager.CANON_CW_SCHEME) ||
							scheme.equals(CCNfcManager.CANON_ER_SCHEME) ||
							scheme.equals(CCNfcManager.CANON_CC_SCHEME) )) {
						
						if (mNdefData.setNdefData(ndefMessage) == false) {
							
							result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_OTHER);
							
							return result;
						} else {
							
							mNdefRec1st = mNdefData.getRecord1st();
							
							// A missing vsn counts as 0 and is rejected. "1.0" stops as a passive
							// camera, and only "1.1" goes on to the path-specific checks.
							float cameraURIVersion = mNdefRec1st.getVersion() == null ? 0 : Float.valueOf(mNdefRec1st.getVersion());
							
							if (cameraURIVersion != SUPPORTED_URI_PASSIVE_VERSION &&
									cameraURIVersion != SUPPORTED_URI_DYNAMIC_VERSION ) {
								
								result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NDEF_VSN);
								
								return result;
							}
							
							if (cameraURIVersion == SUPPORTED_URI_PASSIVE_VERSION) {
								
								result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_PASSIVE_CAMERA);
								
								return result;
							}
							
							
							// For example, a _rev of "01.01" has the header "01" and takes the PTP
							// checks, while "02" takes the image-link checks.
							if (mNdefRec1st.getNdefRevisionHeader().equals(PREF_NDEF_REV_PTP)) {
								
								result = readNdefMessageForPtp();
							} else {
								
								result = readNdefMessageForIml();
							}
							
							if (CCError.isErrorOK(result) != true) {
								
								return result;
							}
							
							// The _id parameter stored as the MAC is looked up among cameras
							// already connected over BLE. A match turns the result into a conflict
							// error, but the Wi-Fi flag below is still set before returning.
							String ptpDeviceMac = mNdefRec1st.getCameraMac();
							
							if (EOSCore.getInstance().getConnectedBleCamera(ptpDeviceMac) != null)
							{
								result = CCError.create(CCError.TYPE.CC_ERROR_NFC_THIS_CAMERA_ALREADY_CONNECTED_BY_BLE);
							}
							
							String revStr = mNdefRec1st.getNdefRevision();
							
							if( isTouchedDsCamera() &&
									revStr.equals(PREF_NDEF_REV_NOT_REMOVE_WIFICONFIG) ){
								
								mIsNeedRemoveWifiConfig = false;
							}else{
								
								mIsNeedRemoveWifiConfig = true;
							}
							
							return result;
						}
					}else{
						
						result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NDEF_SCHEME);
						
						return result;
					}
				}
			}
		}
		
		/**
		 * A missing mid, or a support level of -2 for mid parsed as hex (for example, "1A" becomes
		 * 26), gives FUTURE_CAMERA. The _st check runs afterwards: state NG replaces the result
		 * with the mapped _ng factor (OK for _ng 0), and state NEED_RESTART replaces it with
		 * BROKEN_NFC_SYSTEM_AREA.
		 */
		private CCError readNdefMessageForPtp() {
			
			CCError result = CCError.ERROR_OK;
			
			EOSCore.getInstance();
			String pdtMidStr = mNdefRec1st.getMid();
			int isSupportLevel = pdtMidStr == null ? -2 : EOSCore.getIsSupportCamera(Integer.parseInt(pdtMidStr, 16));
			
			if ( pdtMidStr == null || isSupportLevel == -2 ) {
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_FUTURE_CAMERA);
				
			}
			
			if (mNdefRec1st.getCameraState().equals(NdefData.cRecord1st.DeviceStatus.DEVICE_STATE_NG) == true) {
				
				result = getNfcStateNgFactor(mNdefRec1st.getCameraNgState());
				
			} else if (mNdefRec1st.getCameraState().equals(NdefData.cRecord1st.DeviceStatus.DEVICE_STATE_NEED_RESTART) == true) {
				
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_BROKEN_NFC_SYSTEM_AREA);
			}

			return result;
		}
		
		/**
		 * The checks run in order and the first branch that applies decides the result. In the
		 * state branch, any _st other than 1 lets only _ng decide the result, and with _ng 0 the
		 * result stays OK without the service query. When all checks pass, the image-link service
		 * fills mServiceInfo, and a missing service or a nonzero return code gives GET_SERV_INFO.
		 */
		private CCError readNdefMessageForIml() {
			CCError result = CCError.ERROR_OK;
			
			if(Integer.valueOf(mNdefRec1st.getCameraGeneration()) > NFC_SUPPORT_MAX_VERSION)
			{
				return CCError.create(CCError.TYPE.CC_ERROR_NFC_NOT_DYNAMIC_TAG_CAMERA);
			}
			else if (!mNdefRec1st.getCameraState().equals(NdefData.cRecord1st.DeviceStatus.DEVICE_STATE_OK))
			{
				result = getNfcStateNgFactor(mNdefRec1st.getCameraNgState());
			}
			else if (!isCorrectDataForWiFiJoin()) {
				
				return CCError.create(CCError.TYPE.CC_ERROR_NFC_INCORRECT_HO_DATA);
			}
			else 
			{
				ImageLinkService imagelinkService = IMLImageLinkUtil.getInstance().getImagelinkService();
				
				if (imagelinkService == null) {
					
					result = CCError.create(CCError.TYPE.CC_ERROR_NFC_GET_SERV_INFO);
				} else {
					
					mServiceInfo = new ImageLinkService.ServiceInfo();
					
					if (imagelinkService.getsrvinfo(mServiceInfo) != 0) {
						
						result = CCError.create(CCError.TYPE.CC_ERROR_NFC_GET_SERV_INFO);
					}
				}
			}
			
			return result;
		}
		
		/**
		 * Builds the reply, then connects, writes and closes. Every connect or write exception
		 * gives CC_ERROR_NFC_WRITE_NDEF_DATA, and a missing intent, reply or Ndef tech gives
		 * WRITE_OTHER. A failure to close is only logged, and the result stays OK.
		 */
		private CCError writeNdefMessage(final Intent intent) {
			
			CCError result = CCError.ERROR_OK;
			
			if (intent == null) {
				
				return result = CCError.create(CCError.TYPE.CC_ERROR_NFC_WRITE_OTHER);
			}
			
			NdefMessage ndefMessage = makeNdefMessage();
			
			if (ndefMessage == null) {
				
				return result = CCError.create(CCError.TYPE.CC_ERROR_NFC_WRITE_OTHER);
			}
			
			Ndef ndef = Ndef.get((Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
			
			if (ndef == null) {
				
				return result = CCError.create(CCError.TYPE.CC_ERROR_NFC_WRITE_OTHER);
			}
			
			try {
				
				ndef.connect();
				
			} catch (IOException e) {
				
				e.printStackTrace();
				return result = CCError.create(CCError.TYPE.CC_ERROR_NFC_WRITE_NDEF_DATA);
			}
			
			try {
				
				ndef.writeNdefMessage(ndefMessage);
				
			} catch (FormatException e) {
				
				e.printStackTrace();
				return result = CCError.create(CCError.TYPE.CC_ERROR_NFC_WRITE_NDEF_DATA);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				return result = CCError.create(CCError.TYPE.CC_ERROR_NFC_WRITE_NDEF_DATA);
			}
			
			try {
				
				ndef.close();
				
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			
			return result;
		}
		
		/**
		 * A "01" revision header gets a single URI record; any other header gets the three-record
		 * image-link reply.
		 */
		private NdefMessage makeNdefMessage() {
			
			NdefMessage ndef = null;
			
			if (isTouchedPtpCamera()) {
				
				ndef = makePtpWriteUri();
			} else {
				
				ndef = makeImLinkWriteUri();
			}
			
			return ndef;
		}
		
		/**
		 * Produces a URI with an empty scheme, of the form "://?vsn=1.1&pdt=sd&_id=<upper-case
		 * initiator GUID>&_ssid=<encoded SSID>&_nkey=<key>". The key is echoed from the tag as
		 * read, without encoding. The record is a well-known type (TNF 0x01) URI record whose
		 * payload starts with the identifier byte 0x00.
		 */
		private NdefMessage makePtpWriteUri() {

			String encSsid = encodeSsid();

			String fixedStr = "://";
			String uriStr = "?vsn=1.1";
			String pdtStr = "&pdt=sd";
			String iniIDStr = "&_id=" + EOSCore.getInstance().getInitiatorGUID().toString().toUpperCase();
			String iniSSIDStr = "&_ssid=" + encSsid;
			String iniNKeyStr = "&_nkey=" + mNdefRec1st.getCameraWiFiNetKey();
			
			String writeUri = fixedStr + uriStr + pdtStr + iniIDStr + iniSSIDStr + iniNKeyStr;

			NdefRecord uriRecord = new NdefRecord((short) 0x01, NdefRecord.RTD_URI, new byte[0],
					getUniUriMessage(Uri.parse(writeUri).toString().getBytes(Charset.forName("US-ASCII"))));
			
			NdefRecord[] ndefRecord = { uriRecord };
				
			NdefMessage messages = new NdefMessage(ndefRecord);
			
			return messages;
		}
		
		private NdefMessage makeImLinkWriteUri() {
			
			UUID id = EOSCore.getInstance().getIMLInitiatorGUID();
			String ni = CCUserSetting.getInstance().getSmartDeviceName();
			
			return makeNdefMessageForResponseForIml(id, ni);
		}
		
		/**
		 * Builds three records: a URI record shaped like the PTP reply but using the given UUID
		 * unchanged, plus two external-type (TNF 0x04) binary records. The first binary record
		 * holds a fixed byte header followed by one entry for the vendor version text. The second
		 * holds its own header, the 16 UUID bytes, and one entry for the device name.
		 */
		public NdefMessage makeNdefMessageForResponseForIml(final UUID id, final String ni) {
			
			String fixedStr = "://";
			String uriStr = "?vsn=1.1";
			String pdtStr = "&pdt=sd";
			
			if( DC_CAMERA_GEN_1403.equals(mNdefRec1st.getCameraGeneration()) )
			{
				pdtStr = pdtStr + "&aid=a01-cw";
			}
			
			String iniIDStr = "&_id=" + id.toString();
			String iniSSIDStr = "&_ssid=" + encodeSsid();
			String iniNKeyStr = "&_nkey=" + mNdefData.getRecord1st().getCameraWiFiNetKey();
			
			String writeUri = fixedStr + uriStr + pdtStr + iniIDStr + iniSSIDStr + iniNKeyStr;
			
			// The leading NUL is the URI identifier code 0 (no abbreviation), the same prefix
			// getUniUriMessage adds. getBytes uses the platform default charset.
			byte[] tempEncode = ("\0" + writeUri).getBytes();
			byte[] payloadUri = tempEncode;
			
			NdefRecord ndef1stRecord = new NdefRecord((short) 0x01, NdefRecord.RTD_URI, new byte[0], payloadUri);
			
			byte[] lasClientDetailHead = new byte[] { 0x01, 0x01, 0x02, 0x02, 0x01, 0x01, 0x03, 0x02, 0x21, (byte) 0xA7, 0x04, 0x01, 0x10 };
			
			String iml_vendor_ext_version = IML_VENDOR_EXT_VERSION;
			
			byte[] iml_vendor_ext_version_bytes = iml_vendor_ext_version.getBytes();
			
			// Size is the header, one type byte, one length byte and the text: 13 + 1 + 1 + 12 =
			// 27 bytes for the current version string.
			int malloc_bytes_size = lasClientDetailHead.length + 1 + 1 + iml_vendor_ext_version_bytes.length;		
			byte[] messageData_ex = new byte[malloc_bytes_size];
			
			System.arraycopy(lasClientDetailHead, 0, messageData_ex, 0, lasClientDetailHead.length);
			
			System.arraycopy(new byte[]{0x05}, 0, messageData_ex, lasClientDetailHead.length + 0, 1);
			
			// Byte 3 of the big-endian int is its lowest byte, so the length is stored in one
			// byte; 12 is written as 0x0C, and lengths over 255 would keep only the low eight
			// bits.
			System.arraycopy(ByteBuffer.allocate(4).putInt(iml_vendor_ext_version_bytes.length).array(), 3, messageData_ex, lasClientDetailHead.length + 1,  1);
			
			System.arraycopy(iml_vendor_ext_version_bytes, 0, messageData_ex, lasClientDetailHead.length + 2, iml_vendor_ext_version_bytes.length);
			
			
			NdefRecord ndef2ndRecord = new NdefRecord(
					(short) 0x04,
					"fenrovex.com:imink".getBytes(),
					new byte[0],
					messageData_ex
					);
			
			byte[] initHead = new byte[] { 0x07, 0x10 };
			
			// The UUID is written most significant half first, giving 16 bytes in the order of its
			// text form.
			byte[] uuidBytes = ByteBuffer.allocate(16).putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).array();
			
			byte[] niStrBytes = ni.getBytes();
			
			// Two header bytes, 16 UUID bytes, one type byte, one length byte and the name; a
			// 5-byte device name gives 25 bytes.
			byte[] convertBytes = new byte[initHead.length + uuidBytes.length + 1 + 1 + niStrBytes.length];	
			
			System.arraycopy(initHead, 0, convertBytes, 0, initHead.length);
			
			System.arraycopy(uuidBytes, 0, convertBytes, initHead.length, uuidBytes.length);
			
			System.arraycopy(new byte[]{0x08}, 0, convertBytes, initHead.length + uuidBytes.length + 0, 1);
			
			// The same one-byte length as above, so a device name longer than 255 bytes would have
			// its length truncated.
			System.arraycopy(ByteBuffer.allocate(4).putInt(niStrBytes.length).array(), 3, convertBytes, initHead.length + uuidBytes.length + 1,  1);
			
			System.arraycopy(niStrBytes, 0, convertBytes, initHead.length + uuidBytes.length + 2, niStrBytes.length);
			
			NdefRecord ndef3rdRecord = new NdefRecord(
					(short) 0x04,
					"fenrovex.com:Ni".getBytes(),
					new byte[0],
					convertBytes
					);
			
			NdefRecord[] ndefRecord = { ndef1stRecord, ndef2ndRecord, ndef3rdRecord };
			
			
			NdefMessage ndefMessage = new NdefMessage(ndefRecord);
			
			return ndefMessage;
		}
		
		/**
		 * Maps the _ng code to a read error: NO_ERROR and any unlisted value leave OK, and the
		 * other four codes each get their own error.
		 */
		private CCError getNfcStateNgFactor(final NdefData.cRecord1st.DeviceNgInfo cameraNgState) {
			
			CCError result = CCError.ERROR_OK;
			
			switch (cameraNgState) { 

			case NG_NO_ERROR:
				break;
				
			case NG_OTHERS:	
				
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NG_OTHERS); 
				break;
					
			case NG_NO_CARD:
	
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NG_NO_CARD);
				break;
					
			case NG_NO_BATTERY:
					
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NG_NO_BATTERY);
				break;
				
			case NG_DISABLED_NFC:
					
				result = CCError.create(CCError.TYPE.CC_ERROR_NFC_READ_NG_DISABLE);
				break;
				
			default:
				break;
			}
			
			return result;
		}
		
		/**
		 * Returns the message cached when the tag was discovered, with no I/O to the tag; a tag
		 * without Ndef support or without a cached message gives null.
		 */
		private NdefMessage getNdefMessage(final Intent intent) {
			
			
			Ndef ndef = Ndef.get((Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG));
			
			if (ndef == null) {
				return null;
			}
			
			NdefMessage ndefMessage = ndef.getCachedNdefMessage();
			
			if (ndefMessage == null) {
				return null;
			}
			
			return ndefMessage;
		}
		
		/**
		 * Looks only at the first record: it drops the identifier byte, parses the rest as a URI
		 * and returns its scheme. A message with zero records gives a null scheme.
		 */
		private String getScheme(final NdefMessage ndefMessage) {
			
			Uri uriData = null;
			String scheme = null;
			String uriStr = null;
			
			NdefRecord[] ndefRecord = ndefMessage.getRecords();
			
			if (ndefRecord == null) {
				return null;
			}
			
			if (ndefRecord.length >= 1) {
	
				try {
					
					uriStr = new String(ndefRecord[0].getPayload(), "US-ASCII").substring(1);
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
					return null;
				}
				
				uriData = Uri.parse(uriStr);
				
				if( uriData == null )
				{
					return null;
				}
				
				scheme = uriData.getScheme();
			}
			
			return scheme;
		}
		
		// Prepends the URI identifier code 0x00 (no prefix) to the URI bytes
		private byte[] getUniUriMessage(final byte[] hexMessage) {
			
			byte[] messageData_byte = new byte[hexMessage.length + 1];
			byte[] protocol_byte = new byte[] { (byte) 0x00 };
			
			System.arraycopy(protocol_byte, 0, messageData_byte, 0, protocol_byte.length);
			System.arraycopy(hexMessage, 0, messageData_byte, protocol_byte.length, hexMessage.length);
			
			return messageData_byte;
		}
		
		/**
		 * Null or empty SSIDs become "". URLEncoder form-encodes, turning spaces into "+", and the
		 * replace then turns those into "%20". A literal "+" has already become "%2B", so it is
		 * not affected; for example, "a b+c" becomes "a%20b%2Bc".
		 */
		public String encodeSsid() {
			
			if (mNdefRec1st.getCameraSsid() == null) 
			{
				return "";
			}
			
			if ("".equals(mNdefRec1st.getCameraSsid())) 
			{
				return "";
			}
			
			String reSsid =	URLEncoder.encode(mNdefRec1st.getCameraSsid());
			
			if (reSsid == null)
			{
				return reSsid;
			}
			
			return reSsid.replace("+", "%20");
		}
		
		/**
		 * Requires the first two records to exist and to have been fully parsed. A parsed third
		 * record must have a nonzero port, and a parsed fourth record must have both an IP and a
		 * UUID. Records three and four may be absent.
		 */
		public boolean isCorrectDataForWiFiJoin() {
			
			if (mNdefData.getRecord1st() == null) 
			{
				return false;
			} 
			else if (mNdefData.getRecord2nd() == null) 
			{
				return false;
			}
			else if (mNdefData.getRecord1st().isData() == false) 
			{
				return false;
			} 
			else if (mNdefData.getRecord2nd().isData() == false) 
			{
				return false;
			} 
			else if (mNdefData.getRecord3rd() != null) 
			{
				if (mNdefData.getRecord3rd().isData() == true) 
				{
					if (mNdefData.getRecord3rd().mIML_iPort == 0) 
					{
						return false;
					}
				}
			}
			
			if (mNdefData.getRecord4th() != null) 
			{
				if (mNdefData.getRecord4th().isData() == true) 
				{
					if (mNdefData.getRecord4th().getCameraIPAddress() == null) 
					{
						return false;
					}
					else if (mNdefData.getRecord4th().getCameraUUID() == null) 
					{
						return false;
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * False when no first record has been parsed; otherwise true only when _rev starts with "01".
	 */
	private boolean isTouchedPtpCamera() {

		boolean result = false;
		
		String ptpRevision = mNdefData.getNdefRevisionHeader();
		
		if (ptpRevision == null) 
		{
			return result;
		}
		
		result = ptpRevision.equals(PREF_NDEF_REV_PTP);
		
		return result;
	}
	
	/**
	 * True only when pdt is "dslr"; missing data at any level gives false.
	 */
	private boolean isTouchedDsCamera() {
		
		boolean result = false;
		
		if (mNdefData == null) 
		{
			return result;
		}
		
		NdefData.cRecord1st rec = mNdefData.getRecord1st();
		if (rec == null) 
		{
			return result;
		}
		
		String pdt = rec.getProductType();
		if (pdt == null)
		{
			return result;
		}
		
		result = pdt.equals(CANON_PDT_DSLR);
		return result;
	}
	
	/**
	 * OK on SDK 14 or later, CC_ERROR_NFC_OS_UNSUPPORT below it.
	 */
	public CCError isSupportOs() {
		
		CCError result = CCError.ERROR_OK;
		
		boolean checkOsVersion = (Build.VERSION.SDK_INT >= SUPPORTED_OS_VERSION);
		
		if (!checkOsVersion) 
		{
			result = CCError.create(CCError.TYPE.CC_ERROR_NFC_OS_UNSUPPORT);
		}
		
		return result;
	}
		
	/**
	 * The only way the state becomes TOUCHED; nothing in this class calls it.
	 */
	public void setTouchedState() {
		
	    changeNfcState(NFC_STATE.TOUCHED);
	}
	
	/**
	 * Each transition is logged with its new value, which helps trace the order of state changes.
	 */
	private void changeNfcState(final NFC_STATE nfcState) {
		
		CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "changeNfcState  : " + nfcState);
		
		mNfcState = nfcState;
	}
	
	private void changeNfcTaskState(final NFC_TASK_STATE nfcTaskState) {
		
		CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.COMM, "changeNfcTaskState  : " + nfcTaskState);
		
		mNfcTaskState = nfcTaskState;
	}
	
	/**
	 * Called both directly from connectNfc on the caller's thread and from onProgressUpdate on the
	 * UI thread.
	 */
	private void callNfcConnectionCallback(final CCError result) {
		
		mNfcConnectionResultListener.connectionResult(result);
	}

	/**
	 * Holds up to four parsed records of one tag. Each record object is created when first needed
	 * and reused on later parses. A record's isData flag becomes true only once that record has
	 * been parsed to its end.
	 */
	protected static class NdefData {
		
		private static final int POS_REV_SUBSTRING_START = 0;
		private static final int POS_REV_SUBSTRING_END = 2;
		
		private cRecord1st mRecord1st = null;
		private cRecord2nd mRecord2nd = null;
		private cRecord3rd mRecord3rd = null;
		private cRecord4th mRecord4th = null;
		
		private NdefData() {
			
			mRecord1st = null;
			mRecord2nd = null;
			mRecord3rd = null;
			mRecord4th = null;
		}
		
		public cRecord1st getRecord1st() {
			return mRecord1st;
		}
		
		public cRecord2nd getRecord2nd() {
			return mRecord2nd;
		}
		
		public cRecord3rd getRecord3rd() {
			return mRecord3rd;
		}

		public cRecord4th getRecord4th() {
			return mRecord4th;
		}

		public void clearData() {
			
			if (mRecord1st != null) {
				mRecord1st = null;
			}
			
			if (mRecord2nd != null) {
				mRecord2nd = null;
			}
			
			if (mRecord3rd != null) {
				mRecord3rd = null;
			}
			
			if (mRecord4th != null) {
				mRecord4th = null;
			}
		}
		
		/**
		 * Returns the first two characters of _rev, so it relies on _rev having at least two
		 * characters; with no first record it returns null.
		 */
		public String getNdefRevisionHeader() {
			
			if (mRecord1st == null) {
				
				return null;
			}
			
			return mRecord1st.getNdefRevision().substring(POS_REV_SUBSTRING_START, POS_REV_SUBSTRING_END);
		}
		
		/**
		 * Fills records in message order and returns false at the first record or entry that fails
		 * to parse; records filled before that point keep their data. Record one is a URI whose
		 * query parameters are stored as raw strings. Record two is the ASCII AAR payload. Records
		 * three and four are sequences of entries, each made of a type byte, a one-byte length and
		 * the value.
		 */
		public boolean setNdefData(final NdefMessage ndefMessage) {
			
			if (ndefMessage == null) {
				
				return false;
			}
			
			NdefRecord[] records = getNdefRecord(ndefMessage);
			
			if (records == null) {
				
				return false;
			}
			
			if (records.length >= 1) {
				
				if (mRecord1st == null) {
					
					mRecord1st = new cRecord1st();
				}
				
				String uriStr = null;
				
				try {
					// Drops the URI identifier byte and keeps the rest as the URI text, the same
					// as getScheme.
					uriStr = new String(records[0].getPayload(), "US-ASCII").substring(1);
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
					return false;
				}
				
				mRecord1st.mUriData = Uri.parse(uriStr);
				
				if (mRecord1st.mUriData == null) {
					
					return false;
				}
				
				mRecord1st.mURIVALUE_SCHEME = mRecord1st.mUriData.getScheme();
				mRecord1st.mURIVALUE_VSN = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_VSN);
				mRecord1st.mURIVALUE_REV = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_REV);
				mRecord1st.mURIVALUE_PDT = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_PDT);
				mRecord1st.mURIVALUE_GEN = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_GEN);
				mRecord1st.mURIVALUE_MID = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_MID);
				mRecord1st.mURIVALUE_MN = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_MN);
				mRecord1st.mURIVALUE_MAC = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_MAC);
				mRecord1st.mURIVALUE_ST = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_ST);
				mRecord1st.mURIVALUE_NG = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_NG);
				mRecord1st.mURIVALUE_SSID = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_SSID);
				mRecord1st.mURIVALUE_NKEY = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_NKEY);
				mRecord1st.mURIVALUE_CIP = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_CIP);
				mRecord1st.mURIVALUE_WTIME = mRecord1st.mUriData.getQueryParameter(cRecord1st.URIKEY_WTIME);
				
				if (mRecord1st.mURIVALUE_NKEY == null || mRecord1st.mURIVALUE_NKEY == "" ) {
					
					mRecord1st.mIsNeedWiFiNKEY = true;
				}
				
				mRecord1st.m_bIsDataFlag = true;
			}
			
			if (records.length >= 2) {
				
				if (mRecord2nd == null) {
					
					mRecord2nd = new cRecord2nd();
				}
				
				try {
					
					mRecord2nd.strAARData = new String(records[1].getPayload(), "US-ASCII");
					
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
					return false;
				}
				
				if (mRecord2nd.strAARData == null) {
					
					return false;
				}
				
				mRecord2nd.m_bIsDataFlag = true;
			}
			
			if (records.length >= 3) {
				
				if ( mRecord3rd == null ) {
					
					mRecord3rd = new cRecord3rd();
				}

				mRecord3rd.ndefrecord = records[2];
				
				byte[] src = records[2].getPayload();
				
				// The service type is the first value byte, sign-extended: 0x05 becomes 5, and
				// 0x81 becomes -127.
				byte[] cUSN_ServiceTypeValue = getTLVValue(src, 0);
				if (cUSN_ServiceTypeValue == null || cUSN_ServiceTypeValue.length < 1) 
				{
					return false;
				}
				byte cUSN_ServiceType = cUSN_ServiceTypeValue[0];
				int IMLCli_ServiceType = cUSN_ServiceType;
				
				mRecord3rd.mIML_lServiceType = 0;
				mRecord3rd.mIML_lServiceType = IMLCli_ServiceType;
				
				// The next entry starts two bytes plus the value length after this one.
				int cUSNNext = getTLVNextOffset(src, 0);
				
				byte[] cUSN_ServiceVerValue = getTLVValue(src, cUSNNext);
				if (cUSN_ServiceVerValue == null || cUSN_ServiceVerValue.length < 1) 
				{
					return false;
				}
				int IMLCli_ServiceVerType = cUSN_ServiceVerValue[0];
				
				mRecord3rd.mIML_lServiceVer = 0L;
				mRecord3rd.mIML_lServiceVer = IMLCli_ServiceVerType;
				
				cUSNNext = getTLVNextOffset(src, cUSNNext);
				byte cUSN_Port[] = getTLVValue(src, cUSNNext);
				
				// The port entry must be exactly two bytes; any other length rejects the tag.
				if (cUSN_Port == null || cUSN_Port.length != 2) 
				{
					return false;
				} 
				else 
				{
					// Port is stored little-endian, decoded nibble by nibble
					int wPort = (cUSN_Port[1] < 0) ? (((cUSN_Port[1] >> 4) + 0x10) * 0x1000) + (((cUSN_Port[1] & 0xF) * 0x100) * 1)
							: ((cUSN_Port[1] >> 4) * 0x1000) + (((cUSN_Port[1] & 0xF) * 0x100) * 1);
					// The low byte adds its two nibbles; for bytes {0x50, 0xC3}, the sum is 0xC000
					// + 0x300 + 0x50 + 0x0 = 50000.
					wPort += ((cUSN_Port[0] < 0) ? (cUSN_Port[0] >> 4) + 0x10 : (cUSN_Port[0] >> 4)) * 0x10;
					wPort += (cUSN_Port[0] & 0xF) * 1;
					int IMLCli_Port = wPort;
					
					mRecord3rd.mIML_iPort = 0;
					mRecord3rd.mIML_iPort = IMLCli_Port;
				}
				
				cUSNNext = getTLVNextOffset(src, cUSNNext);
				byte[] cUSN_ExtActValue = getTLVValue(src, cUSNNext);
				if (cUSN_ExtActValue == null || cUSN_ExtActValue.length < 1) 
				{
					return false;
				}
				// The high nibble gives the major version and the low nibble the minor: 0x21 gives
				// 2 and 1. The shift keeps the sign, so 0xA3 gives a major of -6 and a minor of 3.
				int IMLCli_ExtAct_major = cUSN_ExtActValue[0] >> 4;
				
				mRecord3rd.mIML_lExtActMajorVersion = 0;
				mRecord3rd.mIML_lExtActMajorVersion = IMLCli_ExtAct_major;
				
				int IMLCli_ExtAct_minor = cUSN_ExtActValue[0] & 0x0F;
				
				
				mRecord3rd.mIML_lExtActMinorVersion = 0;
				mRecord3rd.mIML_lExtActMinorVersion = IMLCli_ExtAct_minor;
				
				cUSNNext = getTLVNextOffset(src, cUSNNext);
				
				byte[] cUSN_VenderExtValue = getTLVValue(src, cUSNNext);
				if (cUSN_VenderExtValue == null) 
				{
					return false;
				}
				
				try {
					// The vendor entry may be empty; only a missing entry fails the parse.
					mRecord3rd.mIML_strVenderExtVersion = new String(cUSN_VenderExtValue, "US-ASCII");
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
					return false;
				}
				
				mRecord3rd.m_bIsDataFlag = true;
			}
			
			if (records.length >= 4) {

				if (mRecord4th == null) {

					mRecord4th = new cRecord4th();
				}

				mRecord4th.ndefrecord = records[3];
				byte[] src = records[3].getPayload();
				
				byte cIpByte[] = getTLVValue(src, 0);
				
				if (cIpByte == null || cIpByte.length < 4) {
					
					return false;
				}
				
				int cIp0 = (cIpByte[0] < 0) ? 256 + cIpByte[0] : (int) cIpByte[0];
				int cIp1 = (cIpByte[1] < 0) ? 256 + cIpByte[1] : (int) cIpByte[1];
				int cIp2 = (cIpByte[2] < 0) ? 256 + cIpByte[2] : (int) cIpByte[2];
				int cIp3 = (cIpByte[3] < 0) ? 256 + cIpByte[3] : (int) cIpByte[3];
				
				mRecord4th.mNI_strCamIPAddr = String.valueOf(cIp0) + "." + 
						String.valueOf(cIp1) + "." + 
						String.valueOf(cIp2) + "." + 
						String.valueOf(cIp3);
				
				int cNextOffset = getTLVNextOffset(src, 0);
				
				byte cUsn[] = getTLVValue(src, cNextOffset);
				
				if (cUsn == null || cUsn.length < 16) {
					
					return false;
				}
				
				// For a byte argument, %02X prints negative values as their unsigned form, so each
				// byte becomes two upper-case hex digits in 8-4-4-4-12 UUID layout.
				mRecord4th.mNI_strCamUUID = String.format("%02X%02X%02X%02X-%02X%02X-%02X%02X-%02X%02X-%02X%02X%02X%02X%02X%02X",
						cUsn[0], cUsn[1], cUsn[2], cUsn[3],
						cUsn[4], cUsn[5], cUsn[6], cUsn[7],
						cUsn[8], cUsn[9], cUsn[10], cUsn[11],
						cUsn[12], cUsn[13], cUsn[14], cUsn[15]);
				
				cNextOffset = getTLVNextOffset(src, cNextOffset);
				
				// The friendly name entry is optional
				if (src.length > cNextOffset) {
					
					// When present, the name entry must parse. Whether or not a name is present,
					// the record is then marked as fully parsed.
					byte cFriendlyName[] = getTLVValue(src, cNextOffset);
					
					if (cFriendlyName == null) {
						
						return false;
					}
					
					try {
						
						mRecord4th.mNI_strCamFriendlyName = new String(cFriendlyName, "US-ASCII");
						
					} catch (UnsupportedEncodingException e) {
						
						e.printStackTrace();
						return false;
					}

					mRecord4th.m_bIsDataFlag = true;
				} else {
					
					mRecord4th.m_bIsDataFlag = true;
					return true;
				}
			}
			return true;
		}
		
		/**
		 * Reads the length byte unsigned and returns offset + 2 + length; offset 0 with length 2
		 * gives 4. It does no bounds check, and every caller uses it only after getTLVValue
		 * succeeded at the same offset, which guarantees the length byte exists.
		 */
		private int getTLVNextOffset(final byte[] payload, final int offset) {
			
			int length = (payload[offset + 1] < 0) ? payload[offset + 1] + 256 : (int) payload[offset + 1];
			int next_current = offset + 1 + 1 + length;
			
			return next_current;
		}
		
		// TLV entry: one type byte, one length byte, then the value
		private byte[] getTLVValue(final byte[] payload, final int offset) {
			
			// Null when fewer than two bytes remain at the offset or the value would run past the
			// payload. The length is read unsigned, from 0 to 255. The type byte is not checked,
			// so entries are identified only by their position.
			if (payload == null || offset < 0 || offset + 1 >= payload.length) 
			{
				return null;
			}
			
			@SuppressWarnings("unused")
			byte type = payload[offset];
			int length;
			
			if (payload[offset + 1] < 0) 
			{
				length = payload[offset + 1] + 256;
			} 
			else 
			{
				length = payload[offset + 1];
			}
			
			if (offset + 1 + 1 + length > payload.length) 
			{
				return null;
			}
			
			byte[] value = new byte[length];
			
			for (int i = 0; i < length; i++) 
			{
				value[i] = payload[offset + 1 + 1 + i];
			}
			
			return value;
		}
		
		/**
		 * An empty record array is reported as null, so setNdefData fails on a message with no
		 * records.
		 */
		private NdefRecord[] getNdefRecord(final NdefMessage ndefMessage) {
			
			if (ndefMessage == null) {
				return null;
			}
			
			NdefRecord[] ndefRecord = ndefMessage.getRecords();
			
			if (ndefRecord == null) {
				return null;
			} else {
				
				if (ndefRecord.length == 0) {
					return null;
				}
				
				return ndefRecord;
			}
		}
		
		/**
		 * Stores the first record's query values as raw strings; the numeric getters parse them on
		 * each call. The value read through getCameraMac comes from the "_id" parameter.
		 */
		public static class cRecord1st {
			
			public static final String URIKEY_VSN	= "vsn";
			private static final String URIKEY_REV	= "_rev";
			private static final String URIKEY_PDT	= "pdt";
			private static final String URIKEY_GEN	= "gen";
			private static final String URIKEY_MID	= "mid";
			private static final String URIKEY_MN	= "mn";
			private static final String URIKEY_MAC	= "_id";
			private static final String URIKEY_ST	= "_st";
			private static final String URIKEY_NG	= "_ng";
			private static final String URIKEY_SSID	= "_ssid";
			private static final String URIKEY_NKEY	= "_nkey";
			private static final String URIKEY_CIP	= "_cip";
			private static final String URIKEY_WTIME= "_wtime";
			
			private Uri mUriData = null;
			private boolean mIsNeedWiFiNKEY = false;
			
			private String mURIVALUE_SCHEME = null;
			private String mURIVALUE_VSN = null;
			private String mURIVALUE_REV = null;
			private String mURIVALUE_PDT = null;
			private String mURIVALUE_GEN = null;
			private String mURIVALUE_MID = null;
			private String mURIVALUE_MN = null;
			private String mURIVALUE_MAC = null;
			private String mURIVALUE_ST = null;
			private String mURIVALUE_NG = null;
			private String mURIVALUE_SSID = null;
			private String mURIVALUE_NKEY = null;
			private String mURIVALUE_CIP = null;
			private String mURIVALUE_WTIME= null; 
			
			public enum DeviceStatus
			{	
				DEVICE_STATE_NG,
				DEVICE_STATE_OK,
				DEVICE_STATE_READY,
				DEVICE_STATE_NEED_RESTART
			}
			
			public enum DeviceNgInfo
			{	
				NG_NO_ERROR,
				NG_OTHERS,
				NG_NO_CARD,
				NG_NO_BATTERY,
				NG_DISABLED_NFC
			}
			
			public String getVersion() {										
				return mURIVALUE_VSN;	
			}	
				
			public String getNdefRevision() {									
				return mURIVALUE_REV;	
			}
			
			public String getNdefRevisionHeader() {	
				return getNdefRevision().substring(POS_REV_SUBSTRING_START, POS_REV_SUBSTRING_END);
			}
			
			public String getProductType() {									
				return mURIVALUE_PDT;	
			}
			
			public String getCameraGeneration() {							
				return mURIVALUE_GEN;	
			}
			
			public String getMid() {							
				return mURIVALUE_MID;	
			}
			
			public String getCameraModelName() {								
				return mURIVALUE_MN;	
			}
			
			public String getCameraMac() {							
				return mURIVALUE_MAC;	
			}
			
			/**
			 * Parses _st: 0 is NG, 1 OK, 2 READY and 3 NEED_RESTART, and any other number counts
			 * as OK.
			 */
			public DeviceStatus getCameraState() {										
				DeviceStatus ret = DeviceStatus.DEVICE_STATE_OK;
				switch (Integer.valueOf(mURIVALUE_ST)) {
				case 0:
					ret = DeviceStatus.DEVICE_STATE_NG;
					break;
				case 1:
					ret = DeviceStatus.DEVICE_STATE_OK;
					break;
				case 2:
					ret = DeviceStatus.DEVICE_STATE_READY;
					break;
				case 3:
					ret = DeviceStatus.DEVICE_STATE_NEED_RESTART;
					break;
				default:
					break;
				}
				return ret;
			}
			
			/**
			 * Parses _ng into one of five causes; numbers outside 0 to 4 count as NG_NO_ERROR.
			 */
			public DeviceNgInfo getCameraNgState(){										
				DeviceNgInfo ret = DeviceNgInfo.NG_NO_ERROR;
				switch (Integer.valueOf(mURIVALUE_NG)) {
				case 0:
					ret = DeviceNgInfo.NG_NO_ERROR;
					break;
				case 1:
					ret = DeviceNgInfo.NG_OTHERS;
					break;
				case 2:
					ret = DeviceNgInfo.NG_NO_CARD;
					break;
				case 3:
					ret = DeviceNgInfo.NG_NO_BATTERY;
					break;
				case 4:
					ret = DeviceNgInfo.NG_DISABLED_NFC;
					break;
				default:
					break;
				}
				return ret;
			}
			
			public String getCameraSsid() {									
				return mURIVALUE_SSID;	
			}
			
			public String getCameraWiFiNetKey() {									
				return mURIVALUE_NKEY;	
			}
			
			public String getCameraIp() {									
				return mURIVALUE_CIP;	
			}
			
			/**
			 * Parses _wtime on every call; getWifiHandOverData requires the result to be at least
			 * 0.
			 */
			public int getCameraApWaitTime() {
					return Integer.valueOf(mURIVALUE_WTIME);
			}
			
			/**
			 * Set by setNdefData once the URI and its parameters have been read.
			 */
			private boolean m_bIsDataFlag = false;
			public boolean isData(){return m_bIsDataFlag;}
		}

		public static class cRecord2nd {
			
			
			private String strAARData = null;
			
			private boolean m_bIsDataFlag = false;
			public boolean isData(){return m_bIsDataFlag;}
		}

		/**
		 * Values taken from the five entries of the third record; the port is 0 until a two-byte
		 * port entry has been parsed, and isCorrectDataForWiFiJoin rejects a parsed record that
		 * still has port 0.
		 */
		public static class cRecord3rd {

			private NdefRecord ndefrecord = null;
			private long mIML_lServiceType = 0;
			private long mIML_lServiceVer = 0;
			private int mIML_iPort = 0;
			private long mIML_lExtActMajorVersion = 0;
			private long mIML_lExtActMinorVersion = 0;
			private String mIML_strVenderExtVersion = null;
			private boolean m_bIsDataFlag = false;
			
			public boolean isData(){return m_bIsDataFlag;}
			public long getCameraImlServiceType()
			{return mIML_lServiceType;}
			public long getCameraImlServiceVersion()
			{return mIML_lServiceVer;}
			public int getCameraImlPort()
			{return mIML_iPort;}
			public long getCameraImlExtActMajorVersion()
			{return mIML_lExtActMajorVersion;}
			public long getCameraImlExtActMinorVersion()
			{return mIML_lExtActMinorVersion;}
			public String getCameraImlVendrExtVersion()
			{return mIML_strVenderExtVersion;}
		}

		/**
		 * Values from the fourth record: the dotted IP, the UUID text and the optional friendly
		 * name, which stays null when the entry is absent.
		 */
		public static class cRecord4th {
			
			private NdefRecord ndefrecord = null;
			private String mNI_strCamIPAddr = null;
			private String mNI_strCamUUID = null;
			private String mNI_strCamFriendlyName = null;
			
			private boolean m_bIsDataFlag = false;
			public boolean isData(){return m_bIsDataFlag;}
			public String getCameraIPAddress(){return mNI_strCamIPAddr;}
			public String getCameraUUID(){return mNI_strCamUUID;}
			public String getCameraFriendlyName(){return mNI_strCamFriendlyName;}
		}
	}
	
	
	/**
	 * Returns null unless both binary records were parsed and gen lies between 1403 and 1501
	 * inclusive. Otherwise it returns the first table entry that contains the tag's mn value as a
	 * substring, or null when none does.
	 */
	private String getLongModelNameOfImlCamera(NdefData.cRecord1st ndefRec1st)
	{
		String longModelName = null;
		if( !IsImageLinkTag() )
		{
			return null;
		}
		
		int nRecGeneration = Integer.valueOf(ndefRec1st.getCameraGeneration());
		if((nRecGeneration < MODEL_SHORT_NAME_GEN_MIN) || (nRecGeneration > MODEL_SHORT_NAME_GEN_MAX))
		{
			return null;
		}

		for( String name : MODEL_LONG_NAME_TABLE )
		{
			if( name.contains(ndefRec1st.getCameraModelName()) )
			{
				longModelName = name;
				break;
			}
		}
		
		return longModelName;
	}
	
	
	/**
	 * True only when the third and fourth records both exist and were both fully parsed.
	 */
	private boolean IsImageLinkTag()
	{
		boolean flag = false;
		
		NdefData.cRecord3rd ndefRec3rd = mNdefData.getRecord3rd();
		NdefData.cRecord4th ndefRec4th = mNdefData.getRecord4th();
		
		if(null == ndefRec3rd || null == ndefRec4th){ return flag; }
		if(ndefRec3rd.isData() && ndefRec4th.isData()){ flag = true; }
		
		return flag;
	}
	
	/**
	 * A null pdt gives null. Each of the four known values maps to its own camera type, and any
	 * other value falls back to the DSLR type set at the start.
	 */
	private EOSCamera.EOSCameraType convertStringToProductType(final String pdt)
	{
		EOSCamera.EOSCameraType eosCameraType = EOSCamera.EOSCameraType.EOS_CAMERA_DSLR;
		
		if (pdt == null) {
			return null;
		}
		
		if ( pdt.equals(CANON_PDT_DSLR) ) {
			eosCameraType = EOSCamera.EOSCameraType.EOS_CAMERA_DSLR;
		} else if ( pdt.equals(CANON_PDT_DSLNR) ) {
			eosCameraType = EOSCamera.EOSCameraType.EOS_CAMERA_NEW_LEO;
		} else if ( pdt.equals(CANON_PDT_DSC) ) {
			eosCameraType = EOSCamera.EOSCameraType.EOS_CAMERA_DC;
		} else if ( pdt.equals(CANON_PDT_DVC) ) {
			eosCameraType = EOSCamera.EOSCameraType.EOS_CAMERA_DV;
		}
		
		return eosCameraType;
	}
}
