/*
 * Static helpers for talking to a camera. They turn a camera action-failure reason into a numeric
 * error code, collect this device's IP address and identifier into shared static state, check and
 * default a nickname kept in the default shared preferences, and build a short device description.
 * They also crop an image into a JPEG file and map file-type flags to extensions and format codes.
 * setHostData fills deviceInfo and mySsid, and getHostData only hands that array back, so it
 * returns null until setHostData has run. The nickname methods all read and write NICKNAME_KEY in
 * the same default preferences.
 */
package com.fenrovex.eos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

class IMLUtil {

	public enum NfcSupportedProduct {
		DSLNR,
		DSC,
		UNKNOWN
	}

	public static final Boolean DEBUG = true;
	public static final String TAG = "ImageLinkUtil";
	public static String EOS_DETECT_CAMERA_VENDEXTVER = "EOS_DETECT_CAMERA_VENDEXTVER";
	public static final String IML_VENDOR_EXT_VERSION = "1-1502.0.0.0";
	public static final String VALUE_13S2_DUKE = "ModeC";
	public static final String VALUE_DUKE = "ModeB";
	public static final String VALUE_MYSMAPHO = "ModeA";
	public static final String CAMERA_GENERATION_SEP = "-";
	public static final int CAMERA_GENERATION_OFFSET_S = 1;
	public static final int CAMERA_GENERATION_OFFSET_E = 5;
	public static final int CAMERA_GEN_1403 = 1403;
	public static final int VALID_LATEST_CAMERA_GENERATION = 1502;
	public static final int NFC_REWRITE_VIA_WIFI_SUPPORT_MAX_VER = 1403;
	public static final int NFC_REWRITE_VIA_WIFI_SUPPORT_MIN_VER = 1402;
	public static final int SUPPORTED_NFC_CIPHER_REWRITE_VERSION = 1401;
	public static final int SUPPORTED_TRANSFER_EXT_CAMERA_GENERATION = 1501;
	public static final int VERSION_1301 = 1301;
	public static final int SUPPORTED_RESIZE_CAMERA_VERSION = VERSION_1301;
	public static final int SUPPORTED_MP4_CAMERA_VERSION = VERSION_1301;
	public static final int SUPPORTED_DISCONNECT_CAMERA_VERSION = VERSION_1301;
	public static final String UNIQUE_NAME_OF_SCHEMA = "canon-a01";
	public static final int MAX_SELECT_MOVIECAPTURETIME = 120;
	public static final int MAX_13S2_DUKE_MOVIECAPTURETIME = 300;
	public static final int IML_StorageId = 0x00010001;
	public static final int IML_FirectoryItemRef = 0xFFFFFFFF;
	public static final int IML_FolderItemRef = 0x90000000;
	public static final String IML_FolderName = "100CANON";
	public static final String VALUE_BASIC = "Basic";

	public static final int IMLA_USECASEINFO_MAJOR = 1;
	public static final int IMLA_USECASEINFO_MINOR = 0;
	public static final int IML_EXT_ACT_MAJOR_VERSION = 1;
	public static final int IML_EXT_ACT_MINOR_VERSION = 0;

	// Version Code
	public static int VERSION_CODE_LOLLIPOP = 21;

	public static final String PULL_OPEN_KEY= "Pull_Operating";
	public static final String RMT_CPTR_KEY= "RemoteCapture_Operating";
	public static final String GPS_OPEN_KEY="GPS_Operating";
	private static final String CONFIRM_SEND_LOG_KEY= "ConfirmSendLogNodisplay";
	private static final String LOG_START_NODISPLAY_KEY= "LogStartNodisplay";
	private static final String LOG_STOP_NODISPLAY_KEY = "LogStopNodisplay";
	private static final String TRANSCORD_NODISPLAY_KEY = "TranscordNodisplay";
	public static final String OBJECT_PULL = "ObjectPull";
	public static final String OBJECT_PUSH = "ObjectPush";
	public static final String URI_DATA_KEY = "URIData";
	public static final String AAR_DATA_KEY = "AARData";
	public static final String REMOTE_CAPTURE = "RemoteCapture";
	public static final String CAPABILITY_PUSH = "CapabilityPush";
	public static final String CONNECTION_MODE = "ConnectionMode";
	public static final String CONNECTION_CHECK = "ConnectionCheck";

	private static final String MY_DEVICE_INFO = "Android ";
	public static final String VALUE_TRUE = "TRUE";
	public static final String VALUE_FALSE = "FALSE";
	public static final String VALUE_NONE = "NONE";
	public static final String VALUE_ZERO = "0";

	public static final String NICKNAME_KEY = "NickName";
	public static final int NICKNAME_MAX_LENGTH = 16;

	private static final String LENS_EXTENDS_NODISPLAY_KEY = "LensExtendsNodisplay";

	public static final String CAMERA_STATUS = "CameraStatus";
	public static final String GROUP_TYPE = "GroupType";
	public static final String CUSTOM_MODE = "CustomMode";
	public static final String DISCONNECT = "Disconnect";
	public static final String CARD_PROTECT = "CardProtect";
	public static final String VALUE_CONNECTIONMODE_CAMERAAP = "0";
	public static final String VALUE_CONNECTIONMODE_AP = "1";
	public static final String VALUE_CONNECTIONMODE_ADHOC = "2";

	private static final String WIFI_NO_PASS_TOOL_KEY = "checkbox_preference";
	private static final String LAST_LOG_NO_KEY = "LastLogNo";
	private static final String LAST_VERSIONCODE_KEY = "LastVersionCode";
	private static final String AGREE_EULA_KEY = "AgreeEula";
	private static final String ALERT_AGAIN_CAMERA_REGISTER = "AlertAgainCameraRegister";
	private static final String PREF_FILE_NAME = "AESDKSettings";
	private static final String SAVE_CAMERAFLAG_KEY = "SaveCameraFlag";

	/**
	 * Two slots filled by setHostData: [0] holds the IP text and [1] the stored UUID, which may be
	 * null; the field itself is null until the first setHostData call.
	 */
	private static String[] deviceInfo;
	/**
	 * SSID seen by the last setHostData call, or empty when Wi-Fi reported no SSID, an IP of 0, or
	 * the literal "0x".
	 */
	private static String mySsid = "";

	public static final String IMAGE_EXT = ".JPG";
	public static final String MOVIE_EXT = ".MOV";
	public static final String MP4_EXT = ".MP4";

	private static final String HASCONNECTEDTO1301_PREF_KEY =
			"HasConnectedTo1301Model";
	public static final String WRITE_FILE_ACTIONSTATUS_REASON = "Write File Error";
	public static final String NO_STORAGE_REASON = "No Storage";
	public static final String NOT_ENOUGH_CAMERA_STORAGE_REASON = "Not Enough Storage";
	public static final String CARD_LOCK_REASON = "Write Protected";
	public static final String FILE_CREATE_ERROR_REASON = "File Create Error";
	public static final String NOT_SUPPORTED_UC_REASON = "Not Supported Usecase";
	public static final String NOT_SUPPORTED_REASON = "Not Supported Object Format";
	public static final String INVALID_OBJECT_ID_REASON = "Invalid ObjID";
	public static final String RESIZE_FAIL_REASON = "Resize Failed";
	public static final String TEMP_UNABLE_REASON = "Temporary Unable to Start";
	public static final String BATTERY_LOW_REASON = "Battery Low";
	public static final String USB_BATT_CHARGING_REASON = "USB Battery Charging";
	public static final int WRITE_FILE_ACTIONSTATUS = 801;
	public static final int NO_STORAGE_ACTIONSTATUS = 802;
	public static final int NOT_ENOUGH_CAMERA_STORAGE_ACTIONSTATUS = 803;
	public static final int CARD_LOCK_ACTIONSTATUS = 804;
	public static final int FILE_CREATE_ERROR_ACTIONSTATUS = 805;
	public static final int NOT_SUPPORTED_UC_ACTIONSTATUS = 806;
	public static final int NOT_SUPPORTED_ACTIONSTATUS = 807;
	public static final int INVALID_OBJECT_ID_ACTIONSTATUS = 808;
	public static final int RESIZE_FAIL_ACTIONSTATUS = 809;
	public static final int TEMP_UNABLE_ACTIONSTATUS = 810;
	public static final int BATTERY_LOW_ACTIONSTATUS = 811;
	public static final int USB_BATT_CHARGING_ACTIONSTATUS = 812;

	public static final int RUN = 1;
	public static final int STOP = 0;

	public static final int UNKNOWN = -1;

	/**
	 * Holder for a long that can be replaced after construction; it has no synchronization, so
	 * threads that share one need their own locking.
	 */
	public static class MutableLong {
		private long value;

		public MutableLong(long initialValue) {
			value = initialValue;
		}

		public void set(long val) {
			value = val;
		}

		public long longValue() {
			return value;
		}
	}

	public static final int OBJ_STATUS_READY	 = 0;
	public static final int OBJ_STATUS_PREPARING = 1;

	/**
	 * Convert the ActionFailReason.
	 * For EOS.
	 *
	 * @param reason : ActionFailReason
	 * @return EDSDKError status.
	 */
	public static int getEOSErrorWithActionFailReason(ImageLinkService.ActionFailReason reason) {
		// A branch matches only when both the numeric status and the exact reason text agree.
		// Status 802 with "No Storage" gives 0x10000802, but 802 with any other text falls through
		// to 0x100000FF. The hex result reuses the decimal digits of the status, so 810 becomes
		// 0x10000810. A null reason, or a null reason text, throws NullPointerException.
		return  (reason.getActionStatus() == WRITE_FILE_ACTIONSTATUS) &&
				(reason.getReason().equals(WRITE_FILE_ACTIONSTATUS_REASON)) ? 0x10000801 :
				(reason.getActionStatus() == NO_STORAGE_ACTIONSTATUS) &&
						(reason.getReason().equals(NO_STORAGE_REASON)) ? 0x10000802 :
						(reason.getActionStatus() == NOT_ENOUGH_CAMERA_STORAGE_ACTIONSTATUS) &&
								(reason.getReason().equals(NOT_ENOUGH_CAMERA_STORAGE_REASON)) ? 0x10000803 :
								(reason.getActionStatus() == CARD_LOCK_ACTIONSTATUS) &&
										(reason.getReason().equals(CARD_LOCK_REASON)) ? 0x10000804 :
										(reason.getActionStatus() == FILE_CREATE_ERROR_ACTIONSTATUS) &&
												(reason.getReason().equals(FILE_CREATE_ERROR_REASON)) ? 0x10000805 :
												(reason.getActionStatus() == NOT_SUPPORTED_UC_ACTIONSTATUS) &&
														(reason.getReason().equals(NOT_SUPPORTED_UC_REASON)) ? 0x10000806 :
														(reason.getActionStatus() == NOT_SUPPORTED_ACTIONSTATUS) &&
																(reason.getReason().equals(NOT_SUPPORTED_REASON)) ? 0x10000807 :
																(reason.getActionStatus() == INVALID_OBJECT_ID_ACTIONSTATUS) &&
																		(reason.getReason().equals(INVALID_OBJECT_ID_REASON)) ? 0x10000808 :
																		(reason.getActionStatus() == RESIZE_FAIL_ACTIONSTATUS) &&
																				(reason.getReason().equals(RESIZE_FAIL_REASON)) ? 0x10000809 :
																				(reason.getActionStatus() == TEMP_UNABLE_ACTIONSTATUS) &&
																						(reason.getReason().equals(TEMP_UNABLE_REASON)) ? 0x10000810 :
																						(reason.getActionStatus() == BATTERY_LOW_ACTIONSTATUS) &&
																								(reason.getReason().equals(BATTERY_LOW_REASON)) ? 0x10000811 :
																								(reason.getActionStatus() == USB_BATT_CHARGING_ACTIONSTATUS) &&
																										(reason.getReason().equals(USB_BATT_CHARGING_REASON)) ? 0x10000812 : 0x100000FF
		;
	}

	public static boolean getLogStatus()
	{
		// Both paths return this value, so the result is true whether or not DEBUG is set.
		boolean prefConfirm = true;
		if ( DEBUG.booleanValue() )	{	return prefConfirm;	}
		return prefConfirm;
	}

	public static void setHostData(Context context) {
		// A new array is made on each call, so an array taken earlier from getHostData keeps the
		// old values.
		deviceInfo = new String[2];
		final WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress();
		// WifiInfo packs the address with the first octet in the low byte, so 0x0101A8C0 is read
		// as 192.168.1.1.
		int octet0 = (ipAddress>>0)&0xFF;
		int octet1 = (ipAddress>>8)&0xFF;
		int octet2 = (ipAddress>>16)&0xFF;
		int octet3 = (ipAddress>>24)&0xFF;
		String ip = octet0 + "." + octet1 + "." + octet2 + "." + octet3;
		deviceInfo[0] = ip;

		String uuid;
		uuid = PreferenceManager.getDefaultSharedPreferences(context).getString("UUIDkey", null);
		// Fallback when the default preferences hold no "UUIDkey": read "initiatorGUID" from the
		// private "AESDKSettings" file; if both are absent, deviceInfo[1] stays null.
		if( uuid == null ){
			SharedPreferences setting = context.getSharedPreferences("AESDKSettings",
					context.MODE_PRIVATE);
			uuid = setting.getString("initiatorGUID", null);
		}
		deviceInfo[1] =	uuid;

		// With no SSID or an address of 0, the Wi-Fi IP is replaced by one found by scanning the
		// network interfaces.
		if (wifiInfo.getSSID() == null || ipAddress == 0) {
			mySsid = "";
			String ip2 = getIPAddress();
			deviceInfo[0] = ip2;
		} else {
			mySsid = wifiInfo.getSSID();
			if("0x".equals(mySsid)){
				if (DEBUG.booleanValue()) {
					Log.i(TAG, "setHostData  ---  (mySsid == \"0x\")getSSID( " + mySsid + " )" );
				}
				mySsid = "";
			}
		}
	}

	/**
	 * Returns the shared array itself, so a caller that writes into it changes what later callers
	 * see.
	 */
	public static String[] getHostData() {
		return deviceInfo;
	}

	public static String getIPAddress()
	{
		if (DEBUG.booleanValue()) {Log.v(TAG, "getIPAddress");}
		Enumeration<NetworkInterface> enume = null;
		String localIpAddress = null;
		String c = "";
		try
		{
			enume = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException e) {
			e.printStackTrace();
		}
		if (enume == null) {
			localIpAddress = "127.0.0.1";
			return localIpAddress;
		}

		// Prefer an address on a wireless interface
		while (enume.hasMoreElements())
		{
			NetworkInterface ni = enume.nextElement();
			Enumeration<InetAddress> enumA = ni.getInetAddresses();
			while (enumA.hasMoreElements())
			{
				InetAddress inetAddress = enumA.nextElement();
				String ipAddress = inetAddress.getHostAddress();
				// The unescaped dots in the pattern match any character, so it accepts four groups
				// of 1–3 digits split by single characters; IPv6 text, which has colons and hex
				// letters, never passes.
				if (!"127.0.0.1".equals(ipAddress) &&
					!"0.0.0.0".equals(ipAddress) &&
					ipAddress.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}"))
				{
					// An address on a non-"wl" interface is stored here but not returned; the
					// second pass finds it again.
					localIpAddress = ipAddress;
					String ifName = ni.getName();
					if (ifName.indexOf("wl") == 0)
					{
						if (DEBUG.booleanValue()) {Log.i(TAG, "find IP Address=" + localIpAddress + ", Interface Name=" + ifName);}
						return localIpAddress;
					}
				}
			}
		}

		try
		{
			// The first enumeration is used up, so a fresh one is needed for the fallback pass.
			enume = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException e) {
			e.printStackTrace();
			enume = null;
		}
		if (enume == null) {
			localIpAddress = "127.0.0.1";
			return localIpAddress;
		}
		while (enume.hasMoreElements())	{
			NetworkInterface ni = enume.nextElement();
			Enumeration<InetAddress> enumA = ni.getInetAddresses();
			while (enumA.hasMoreElements())
			{
				InetAddress inetAddress = enumA.nextElement();
				String ipAddress = inetAddress.getHostAddress();
				if (!"127.0.0.1".equals(ipAddress) &&
					!"0.0.0.0".equals(ipAddress) &&
					ipAddress.matches("\\d{1,3}.\\d{1,3}.\\d{1,3}.\\d{1,3}"))
				{
					localIpAddress = ipAddress;
					if (DEBUG.booleanValue()) {Log.i(TAG, "find IP Address=" + localIpAddress);}
					return localIpAddress;
				}
			}
		}
		return c;
	}

	public static boolean isValidLeadingCharNickname(String name){
		// Only the first character is checked, and it must be an ASCII letter or digit: "7cam"
		// passes, while "_cam", null and "" fail.
		if(TextUtils.isEmpty(name) || name.substring(0, 1).matches("^[a-zA-Z0-9]+$") != true){
			return false;
		}else{
			return true;
		}
	}

	public static boolean isValidNicknameRegistered(Context context){
		String myNickName = IMLUtil.getNickName(context);
		// The stored nickname defaults to "" when none is saved, and the leading-character check
		// rejects it, so an unset nickname counts as not registered. All characters must be ASCII.
		if(myNickName.matches("\\p{ASCII}*") && isValidLeadingCharNickname(myNickName)){
			return true;
		}else{
			return false;
		}
	}

	public static void setDefaultNickName(Context context){

		String defaultNickName = "";
		// Only writes when the stored nickname fails validation. Because "?" is not a letter or
		// digit, a default that starts with "?" still fails the check, so the next call rebuilds
		// and saves it again.
		if(isValidNicknameRegistered(context) != true){
			defaultNickName = Build.MODEL;
			if(TextUtils.isEmpty(defaultNickName) || defaultNickName.matches("\\p{ASCII}*") != true){
				defaultNickName = "?";
			}else{
				//Change first character when not valid
				if(isValidLeadingCharNickname(defaultNickName) != true){
					// A model name like "-ABCDEFGHIJKLMNOPQ" (18 chars) becomes
					// "?ABCDEFGHIJKLMNOPQ" here, and then "?ABCDEFGHIJKLMNO" after the cut to 16.
					defaultNickName = "?" + defaultNickName.substring(1);
				}

				//Cut
				if(defaultNickName.length() > NICKNAME_MAX_LENGTH){
					// The literal 16 equals NICKNAME_MAX_LENGTH, so the two must be changed
					// together.
					defaultNickName = defaultNickName.substring(0, 16);
				}
			}
			setNickName(context, defaultNickName);

		}
	}

	public static void setNickName(Context context, String nickName){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString(NICKNAME_KEY, nickName);
		// commit writes synchronously and returns whether it succeeded; that result is not
		// checked.
		editor.commit();
	}

	public static String getNickName(Context context) {
		String nickName = PreferenceManager.getDefaultSharedPreferences(context).getString(
				NICKNAME_KEY, "");
		return nickName;
	}

	/**
	 * Function to return Device info
	 *
	 * @return
	 *		Device Info.
	 */
	public static String getMyDeviceInfo() {
		String osVer = Build.VERSION.RELEASE;
		String deviceName = "/" + Build.MODEL;
		String deviceInfo = MY_DEVICE_INFO.concat(osVer).concat(deviceName);
		// The length is counted in bytes of the default charset. "Android 14/" (11 bytes) plus a
		// 20-byte model is 31 bytes, which is cut to the first 27 bytes plus "~", 28 in all.
		if(deviceInfo.getBytes().length > 29){
			deviceInfo = new String (deviceInfo.getBytes(), 0, 27);
			deviceInfo = deviceInfo.concat("~");
		}
		return deviceInfo;
	}

	/**
	 * Crops the rectangle (x, y, width, height) from the decoded image and writes it as a JPEG at
	 * quality 100 to outImgPath/editFileName. It returns that path, or an empty string when an
	 * argument is empty or any step fails. An undecodable file makes decodeFile return null, and a
	 * rectangle outside the bitmap makes createBitmap throw; the catch handles both and deletes
	 * any partial output.
	 */
	static String editImageData(final String imgPath,
								final String editFileName,
								final String outImgPath, final int x,
								final int y, final int width, final int height) {

		String fullPath = "";

		String path = imgPath;
        final String fileName = editFileName;
        String outPath = outImgPath;

		if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)
				|| TextUtils.isEmpty(outPath)) {
			return fullPath;
		}

		Bitmap temp;
		File outFile = null;
		FileOutputStream out = null;
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			temp = Bitmap.createBitmap(bitmap, x, y, width, height);
			String editPath = outPath;
            outFile = new File(editPath, fileName);
			out = new FileOutputStream(outFile);
			boolean res = temp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			if (res) {
				// The returned path is the path of the file created with File(outPath, fileName).
				fullPath = outFile.getPath();
				// The stream is closed here only on success; on failure deleteFile closes it and
				// then removes the file.
				out.close();
			} else {
				deleteFile(outFile, out);
			}
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(outFile, out);
		}

		return fullPath;
	}

	/**
	 * Either argument may be null. An IOException while flushing or closing is logged, and the
	 * file is still deleted afterwards.
	 */
	static void deleteFile(File file, FileOutputStream out) {
		if (null != out) {
			try {
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (null != file) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	//---------------------------------------------------
	// File information
	//---------------------------------------------------

	// Return current time
	public static String getCurrentTime() {
		// Gives 15 characters, such as the pattern's eight date digits, "_" and six time digits,
		// using the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd'_'HHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

	// Return extesion
	public static String getSuffix(String filePath) {
		if (filePath == null) {
			return null;
		}

		int extenPosi = filePath.lastIndexOf(".");

		if (extenPosi != -1) {
			return filePath.substring(extenPosi + 1);
		}

		return filePath;
	}


	/**
	 * Maps a single file-type flag to an extension without its dot; split on "." leaves "" at
	 * index 0, so [1] is the part after the dot. 0x02 and 0x40 both give "MOV". 0x05 is the sum of
	 * the CR2 (0x04) and JPG (0x01) flags and gives "CR2+JPG". Any other value gives "".
	 */
	public static String getConvertExtension(int fileType) {
		String extension = "";
		switch (fileType) {
            case 0x00000002:
            case 0x00000040:
                extension = MOVIE_EXT.split("\\.")[1];
            break;
            case 0x00000001:
                extension = IMAGE_EXT.split("\\.")[1];
            break;
            case 0x00000004:
                extension = "CR2";
            break;
            case 0x00000005:
                extension = "CR2+JPG";
                break;
            case 0x00000008:
                extension = "CRW";
            break;
            case 0x00000080:
                extension = MP4_EXT.split("\\.")[1];
            break;
            case 0x00000010:
                extension = "AVI";
            break;
            case 0x000000FF:
                extension = "ALL";
            break;
            default:
            break;
		}
		return extension;
	}

	/**
	 * Unknown flags give 0. 0x05 shares the JPG flag's code 0x3801, and 0x000000FF gives 1.
	 */
	public static int getConvertFormatCode(int fileType) {
		int code = 0;
		switch (fileType) {
            case 0x00000002:
                code = 0xB105;
                break;
            case 0x00000040:
                code = 0xB104;
            break;
            case 0x00000001:
            case 0x00000005:
                code = 0x3801;
            break;
            case 0x00000004:
                code = 0xB103;
            break;
            case 0x00000008:
                code = 0xB101;
            break;
            case 0x00000080:
                code = 0xB982;
            break;
            case 0x00000010:
                code = 0x300A;
            break;
            case 0x000000FF:
                code = 1;
            break;
            default:
            break;
		}
		return code;
	}
	 public static String getLogTag(){
		return TAG;
	 }
 }
