/*
 * Application object that holds state shared by the remote-shooting screens. It registers and
 * swaps SDK event listeners and picks a detected camera to connect. It keeps per-item view
 * parameters keyed by item ID, plus a set of downloaded IDs that seeds new parameters. It tracks
 * which camera storage is selected, maps SDK error ids to app error codes and alert messages, and
 * drives NFC foreground dispatch. For downloads it builds file paths, copies files with a cancel
 * check, re-encodes images and copies EXIF tags. The alert dialog, the resumed-activity counter
 * and the NFC filters are static, so every activity shares them.
 */
package jp.co.fenrovex.ic.eos.eosremote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcF;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSDispInfo;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSStorageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.fenrovex.ic.eos.eosremote.ipl_util.IPLUtil;

/**
 * Application of the remote-shooting screens: SDK listener registration, per-item view state,
 * download file handling and the shared alerts.
 */
public class TheApp extends Application {

    public static final String PREF_FILENAME = "eosremote";
    public static final String PREF_KEY_DISPLAYINFO = "displayInfo";
    public static final String PREF_KEY_MAIL_TEMP_PATH = "mailTempPath";

    /**
     * Set once in onCreate from the NFC permission check.
     */
    public static boolean hasNFCPermission = false;
    /**
     * These filters and the tech list are passed unchanged to NfcAdapter.enableForegroundDispatch.
     */
    public static IntentFilter[] mNdefFilters = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED) };
    public static String[][] mTechList = new String[][] { { NfcF.class.getName() }, { Ndef.class.getName() } };

    /**
     * At most one alert is kept; showErrDialog dismisses the previous one before it shows a new
     * one.
     */
    private static AlertDialog mErrDialog = null;
    /**
     * Counts activities between notifyActivityResumed and notifyActivityPaused; isForeground is
     * true while the count is above zero.
     */
    private static int mnResumedActivities = 0;

    public Integer mnPictureTag = -1;
    /**
     * Matched against the detected camera names in Connect_SelectedCaomera.
     */
    public String mStrCameraName = null;

    /**
     * Filled lazily by getItemParam, so it holds only items that have been asked for; entries are
     * never removed here.
     */
    private final Map<Integer, AdditionalItemParameter> mItemParams = new HashMap<Integer, AdditionalItemParameter>();
    /**
     * Download marks are kept apart from mItemParams so that an item downloaded before its
     * parameter exists still starts out marked as downloaded.
     */
    private final Set<Integer> mDownloadedIds = new HashSet<Integer>();
    private int mnSelectStorageID = 0;
    /**
     * A null value makes getStorageInfoList fall back to the connected camera's own list.
     */
    private List<EOSStorageInfo> mStorageInfoList = null;
    /**
     * Kept so the next setStatusChangeListener call can unregister it.
     */
    private EOSEventListener mStatusChangeListener = null;

    /** Cancel check for a running copy. */
    public interface copyFileIF {
        boolean isCancel();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hasNFCPermission = checkCallingOrSelfPermission(android.Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------- SDK
    synchronized public void InitEDSDK(Object eosEventListener) {
        // The parameter is typed Object, so an argument that is not an EOSEventListener is
        // silently ignored.
        if (eosEventListener instanceof EOSEventListener) {
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, (EOSEventListener) eosEventListener);
        }
    }

    synchronized public void ExitEDSDK(EOSEventListener eosEventListener) {
        EOSEventBroadcaster.getInstance().removeEventListener(eosEventListener);
    }

    /** Connects the detected camera named mStrCameraName (else the first one) when none is connected. */
    synchronized public void Connect_SelectedCaomera() {
        if (isCameraConnected()) {
            return;
        }
        List<Map<String, Object>> list = EOSCore.getInstance().getDetectCameraList();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Defaults to the first detected camera; the loop replaces it only on an exact name match,
        // so with mStrCameraName null the first camera is used.
        Map<String, Object> target = list.get(0);
        for (Map<String, Object> map : list) {
            if (mStrCameraName != null && mStrCameraName.equals(map.get("EOS_DETECT_CAMERA_NAME"))) {
                target = map;
                break;
            }
        }
        // No completion callback is given, so this method never learns whether the connection
        // succeeded.
        EOSCore.getInstance().connectCamera((String) target.get("EOS_DETECT_CAMERA_MAC_ADDRESS"), true, null);
    }

    /** Registers the listener for camera status events in place of the previous one; null only removes it. */
    public void setStatusChangeListener(EOSEventListener listener) {
        // The old listener is removed before the new one is added, so repeated calls never leave
        // two status listeners registered.
        if (mStatusChangeListener != null) {
            EOSEventBroadcaster.getInstance().removeEventListener(mStatusChangeListener);
        }
        mStatusChangeListener = listener;
        if (listener != null) {
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, listener);
        }
    }

    public boolean isCameraConnected() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return camera != null && camera.isConnected();
    }

    public boolean isCameraInManualCleaning() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return camera != null && camera.getDispInfoState() == EOSDispInfo.EOS_DispInfoStatus_SENSOR_CLEANING;
    }

    public void setStrCameraName(String strCameraName) {
        mStrCameraName = strCameraName;
    }

    public void notifyActivityResumed() {
        mnResumedActivities++;
    }

    public void notifyActivityPaused() {
        // The guard keeps the count from going negative when a pause arrives without a matching
        // resume.
        if (mnResumedActivities > 0) {
            mnResumedActivities--;
        }
    }

    public static boolean isForeground() {
        return mnResumedActivities > 0;
    }

    // ---------------------------------------------------------------- items
    public AdditionalItemParameter getItemParam(EOSItem eosItem) {
        if (eosItem == null) {
            return null;
        }
        AdditionalItemParameter param = mItemParams.get(eosItem.getItemID());
        if (param == null) {
            param = new AdditionalItemParameter();
            // Example: after setDownloaded(5), the first getItemParam for item 5 creates its entry
            // already set to SW_PARAM_ON.
            if (mDownloadedIds.contains(eosItem.getItemID())) {
                param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
            }
            mItemParams.put(eosItem.getItemID(), param);
        }
        return param;
    }

    public Bitmap getItemThumbnail(EOSItem eosItem) {
        AdditionalItemParameter param = getItemParam(eosItem);
        Bitmap bmp = param != null ? param.getThumb() : null;
        // Decodes the thumbnail file once and caches it in the item's parameter; if decoding
        // yields null, the next call tries again.
        if (bmp == null && eosItem != null && eosItem.getThumbnailPath() != null) {
            bmp = BitmapFactory.decodeFile(eosItem.getThumbnailPath());
            if (param != null) {
                param.setThumb(bmp);
            }
        }
        return bmp;
    }

    public void setDownloaded(int nItemID) {
        // Records the ID for entries created later and also updates an entry that already exists.
        mDownloadedIds.add(nItemID);
        AdditionalItemParameter param = mItemParams.get(nItemID);
        if (param != null) {
            param.setDownloadStatus(AdditionalItemParameter.SW_PARAM_ON);
        }
    }

    public int GetParamSelectCount() {
        int count = 0;
        // Counts every cached parameter, including items that are no longer in the list on screen.
        for (AdditionalItemParameter param : mItemParams.values()) {
            if (param.getSelect() == AdditionalItemParameter.SW_PARAM_ON) {
                count++;
            }
        }
        return count;
    }

    public void ClearParamSelectAll() {
        for (AdditionalItemParameter param : mItemParams.values()) {
            param.setSelect(AdditionalItemParameter.SW_PARAM_OFF);
        }
    }

    public int indexOfEOSItem(List<EOSItem> list, EOSItem eosItem) {
        if (list != null && eosItem != null) {
            for (int i = 0; i < list.size(); i++) {
                // Matches by item ID, not by reference, so a fresh EOSItem object for the same
                // item is still found.
                if (list.get(i) != null && list.get(i).getItemID() == eosItem.getItemID()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Appends the upper-case file extension of the item's name ("JPG", "CR2", "MP4", ...). */
    public void getFileTypeDescription(EOSItem eosItem, StringBuffer outType) {
        // Example: "IMG_0001.cr2" appends "CR2"; a name without a dot, or a null name, appends
        // nothing.
        String name = eosItem.getItemName();
        int dot = name != null ? name.lastIndexOf('.') : -1;
        if (dot >= 0) {
            outType.append(name.substring(dot + 1).toUpperCase());
        }
    }

    public int getEosItemSupportStatus(EOSItem eosItem) {
        return eosItem.getItemSupport();
    }

    /** Quality codes carry 0x64 in their third byte when they include RAW. */
    public boolean checkCameraSettingContainRawQuality(int quality) {
        // Example: 0x00640000 shifted right by 16 and masked with 0xFF gives 0x64, so the result
        // is true.
        return ((quality >>> 16) & 0xFF) == 0x64;
    }

    // ---------------------------------------------------------------- storage
    /** Caches the camera's storage list, read back by getStorageInfoList. */
    public void setStorageInfoList(List<EOSStorageInfo> list) {
        mStorageInfoList = list;
    }

    public List<EOSStorageInfo> getStorageInfoList() {
        // The cached list wins over the camera's list, and an empty list is returned instead of
        // null.
        List<EOSStorageInfo> list = mStorageInfoList;
        if (list == null) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            list = camera != null ? camera.getStorageInfoList() : null;
        }
        return list != null ? list : new ArrayList<EOSStorageInfo>();
    }

    public int getSelectStorageID() {
        return mnSelectStorageID;
    }

    public void setSelectStorageID(int nStorageID) {
        mnSelectStorageID = nStorageID;
    }

    public EOSStorageInfo getSelectedEOSStorageInfo() {
        // When no storage has the selected ID (for example before any selection is made), the
        // camera's current storage is used instead.
        for (EOSStorageInfo info : getStorageInfoList()) {
            if (info.getStorageId() == mnSelectStorageID) {
                return info;
            }
        }
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return camera != null ? camera.getCurrentStorageInfo() : null;
    }

    public boolean isStorageWriteProtected() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        EOSStorageInfo info = camera != null ? camera.getCurrentStorageInfo() : null;
        // Read-only access counts as write protection; with no camera or no storage info the
        // result is false.
        return info != null && info.getAccess() == EOSStorageInfo.EOSAccessType.EOS_ACCESS_READ;
    }

    public boolean canDeleteEOSItem(EOSItem eosItem) {
        return getAlertTypeForCannotDeleteEOSItem(eosItem) == 0;
    }

    /** Alert id of displayAlertDialog that tells why the item can't be deleted, 0 if it can. */
    public int getAlertTypeForCannotDeleteEOSItem(EOSItem eosItem) {
        // Check order decides which alert wins: an unsupported item that is also write-protected
        // gives 3, not 2. The values are alert ids for displayAlertDialog.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (eosItem.getItemSupport() != 1) {
            return 3;
        } else if (isStorageWriteProtected()) {
            return 4;
        } else if (eosItem.getIsWriteProtect()) {
            return 2;
        } else if (camera != null && camera.getShowLimitedMode() != 0) {
            return 5;
        } else if (camera != null && camera.getCtgFileState() == 1) {
            return 9;
        }
        return 0;
    }

    public boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean isExternalStorageAvailableSizeOverRequiredSize(long requiredSize) {
        // Measures free space on the root of primary external storage.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The comparison is strict, so free space exactly equal to requiredSize counts as not
        // enough.
        return stat.getAvailableBytes() > requiredSize;
    }

    // ---------------------------------------------------------------- errors
    /**
     * App error codes: 19 cancelled, 20 write failure, 21 unsupported format, 22 phone storage
     * full, 24 other camera error, 26 not writable, 29 locked card, 30 card full.
     */
    public int convertEOSErrorToAppError(int nEOSErrorID) {
        // Any SDK error not listed falls through to 24.
        switch (nEOSErrorID) {
            case EOSError.EOS_ERR_OK:
                return 0;
            case EOSError.EOS_ERR_OPERATION_CANCELLED:
            case EOSError.EOS_ERR_DOWNLOAD_USER_CANCELED:
            case EOSError.EOS_ERR_COMMAND_CANCELED:
                return 19;
            case EOSError.EOS_ERR_WRITE_FILE_ERR:
            case EOSError.EOS_ERR_FILE_CREATE_ERR:
            case EOSError.EOS_ERR_FILE_IO_ERROR:
                return 20;
            case EOSError.EOS_ERR_NOT_SUPP_OBJFMT:
            case EOSError.EOS_ERR_FILE_FORMAT_UNRECOGNIZED:
            case EOSError.EOS_ERR_DOWNLOAD_REQEST_NOTSUPPORT_ITEM:
                return 21;
            case EOSError.EOS_ERR_FILE_DISK_FULL_ERROR:
            case EOSError.EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL:
                return 22;
            case EOSError.EOS_ERR_FILE_PERMISSION_ERROR:
                return 26;
            case EOSError.EOS_ERR_WRITE_PROTECT:
                return 29;
            case EOSError.EOS_ERR_NOT_ENOUGH_STORAGE:
                return 30;
            default:
                return 24;
        }
    }

    public boolean isEOSErrorCancelError(int nEOSErrorID) {
        // Goes through the mapping, so all three cancel ids count as a cancel.
        return convertEOSErrorToAppError(nEOSErrorID) == 19;
    }

    public boolean needRetryDownloadError(int nEOSErrorID) {
        // Only a busy device or an object that is not ready is treated as worth retrying.
        return nEOSErrorID == EOSError.EOS_ERR_DEVICE_BUSY || nEOSErrorID == EOSError.EOS_ERR_OBJECT_NOTREADY;
    }

    public static AlertDialog getErrDialog() {
        return mErrDialog;
    }

    public static void displayAlertDialog(Activity activity, int nAlertId) {
        int resId;
        // Ids with no case of their own, including 0, show the generic error message.
        switch (nAlertId) {
            case 1:
            case 2:
                resId = R.string.Message_UIAlert_SelectedImageNotSupported;
                break;
            case 3:
            case 9:
                resId = R.string.Message_UIAlert_NotSuppertedBySoftware;
                break;
            case 4:
                resId = R.string.Message_UIAlert_LockedCard;
                break;
            case 5:
                resId = R.string.Message_UILabel_Alert_NotSupportFuncByCamSetting;
                break;
            case 7:
            case 10:
                resId = R.string.msg_cannot_writefile;
                break;
            case 8:
                resId = R.string.Message_UIAlert_NoStorage;
                break;
            case 31:
                resId = R.string.Message_UIAlert_NotEnoughCard;
                break;
            default:
                resId = R.string.Message_UIAlert_Error;
                break;
        }
        showErrDialog(activity, activity.getString(resId));
    }

    /** Shows the failure alert when deleting location data failed for some of nTotal items. */
    public static boolean displayAlertDialog4DeleteGeoTagFailure(Activity activity, int nTotal) {
        // The failure counter is reset right after it is read, so each batch of failures is
        // reported only once.
        int nFailed = IPLUtil.getCount4DeleteGeoTagFailure();
        IPLUtil.resetCount4DeleteGeoTagFailure();
        if (nFailed <= 0) {
            return false;
        }
        // Example: with nTotal 10, 10 failures show the "all failed" message and 3 failures show
        // the "some failed" one.
        showErrDialog(activity, activity.getString(nFailed >= nTotal
                ? R.string.Message_UIAlert_DeleteLocationFailedAll
                : R.string.Message_UIAlert_DeleteLocationFailedParts));
        return true;
    }

    private static void showErrDialog(Activity activity, String strMsg) {
        if (mErrDialog != null && mErrDialog.isShowing()) {
            mErrDialog.dismiss();
        }
        // The OK button has no listener, so it only closes the dialog.
        mErrDialog = new AlertDialog.Builder(activity)
                .setMessage(strMsg)
                .setPositiveButton(R.string.Common_AnyCtrl_OK, null)
                .create();
        mErrDialog.show();
    }

    public static void myToastDebugMessage(Context context, String strMsg) {
        Toast.makeText(context, strMsg, Toast.LENGTH_LONG).show();
    }

    // ---------------------------------------------------------------- NFC
    public static PendingIntent initializeForegroundDispatch(Activity activity, NfcAdapter nfcAdapter) {
        if (nfcAdapter == null) {
            return null;
        }
        // SINGLE_TOP lets an activity instance already on top receive the NFC intent instead of a
        // new instance being started.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The intent must be mutable because the system adds the tag extras when it fires it.
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    public static void enableForegroundDispatch(Activity activity, NfcAdapter nfcAdapter, PendingIntent pendingIntent) {
        if (nfcAdapter != null && pendingIntent != null) {
            nfcAdapter.enableForegroundDispatch(activity, pendingIntent, mNdefFilters, mTechList);
        }
    }

    public static void disableForegroundDispatch(Activity activity, NfcAdapter nfcAdapter) {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    // ---------------------------------------------------------------- files
    public static String createFolderPath(String strParent, String strName) {
        // A null parent gives null and an empty name gives the parent unchanged; for example
        // ("/sdcard/DCIM", "EOS") gives "/sdcard/DCIM/EOS".
        if (strParent == null) {
            return null;
        }
        if (strName == null || strName.length() == 0) {
            return strParent;
        }
        return strParent + File.separator + strName;
    }

    /**
     * Path in strDir for the item: its own name when nType is 1, its name with a JPG extension
     * otherwise. A number is added before the extension while the name is taken.
     */
    public static String createDownloadFilePath(String strDir, EOSItem eosItem, int nType) {
        // Example: "IMG_0001.CR2" with nType 0 gives "IMG_0001.JPG", then "IMG_0001_1.JPG",
        // "IMG_0001_2.JPG" and so on while each name exists; nType 1 keeps ".CR2".
        String name = eosItem.getItemName();
        int dot = name.lastIndexOf('.');
        String base = dot >= 0 ? name.substring(0, dot) : name;
        String ext = nType == 1 && dot >= 0 ? name.substring(dot) : ".JPG";
        File file = new File(strDir, base + ext);
        for (int i = 1; file.exists(); i++) {
            file = new File(strDir, base + "_" + i + ext);
        }
        return file.getAbsolutePath();
    }

    /** Copies srcPath to destPath; 0 on success, 19 when cancelled, 20 on a write failure. */
    public int copyFile(EOSItem srcEosItem, File srcPath, File destPath, copyFileIF cancelIF) {
        // Copies in 64 KiB chunks.
        byte[] buf = new byte[64 * 1024];
        boolean cancelled = false;
        try (InputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
            int n;
            // Cancel is checked after each read and before its write, so the chunk read when
            // cancel is seen is never written.
            while ((n = in.read(buf)) > 0) {
                if (cancelIF != null && cancelIF.isCancel()) {
                    cancelled = true;
                    break;
                }
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            // try-with-resources closes both streams before the catch runs, so the partial
            // destination file can be deleted.
            destPath.delete();
            return 20;
        }
        if (cancelled) {
            destPath.delete();
            return 19;
        }
        return 0;
    }

    /** Decodes the item's downloaded image and writes it as a JPEG to strFilePath; 0 on success. */
    public int saveDecodeResizeImage(EOSItem eosItem, String strFilePath, boolean bNoResize) {
        // A missing source image is reported with the same code as a write failure.
        if (eosItem.getImagePath() == null) {
            return 20;
        }
        Bitmap bmp = BitmapFactory.decodeFile(eosItem.getImagePath());
        if (bmp == null) {
            return 20;
        }
        try (OutputStream out = new FileOutputStream(strFilePath)) {
            // Writes JPEG at quality 100 and returns 20 when compress reports failure.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out) ? 0 : 20;
        } catch (IOException e) {
            return 20;
        } finally {
            // The finally block recycles the bitmap on every path, including failure.
            bmp.recycle();
        }
    }

    /** Writes inFilePath to dstFilePath with the EXIF data of the item's original image. */
    public void writeExifTagWithExifInfo(EOSItem eosItem, String inFilePath, String dstFilePath) {
        // When the paths differ the file is copied first and a failed copy stops here; when they
        // are the same the tags are written in place.
        if (!inFilePath.equals(dstFilePath) && copyFile(eosItem, new File(inFilePath), new File(dstFilePath), null) != 0) {
            return;
        }
        if (eosItem.getImagePath() == null) {
            return;
        }
        try {
            // Tags are read from the item's original image and only those present are written.
            // saveAttributes rewrites dstFilePath, and an IOException is printed, not reported to
            // the caller.
            ExifInterface src = new ExifInterface(eosItem.getImagePath());
            ExifInterface dst = new ExifInterface(dstFilePath);
            String[] tags = { ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_MAKE,
                    ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_F_NUMBER,
                    ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FOCAL_LENGTH,
                    ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
                    ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF };
            for (String tag : tags) {
                String value = src.getAttribute(tag);
                if (value != null) {
                    dst.setAttribute(tag, value);
                }
            }
            dst.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
