/*
 * Holds the state of one file transfer from the camera: the source EOSItem, requested and actual
 * image types, the transfer mode, progress, timing, size, result type and error. The constructor
 * starts the item in WAITING with both timestamps set to now and reads the shooting date from the
 * EOSItem, so that item must be non-null. setDownloadItemState refuses two transitions that would
 * overwrite a cancel, while setDownloadError always switches to ERROR. CCDownloadHistory assigns
 * the group index and replaces the id with the item's position in its batch.
 */
package jp.co.fenrovex.ic.cameraconnect.download;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrovex.eos.EOSItem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.io.CCFile;

public class CCDownloadItem {
    /**
     * Overwritten by CCDownloadHistory.addDownloadList with the item's position in its batch;
     * updateDownloadHistoryList uses it with mDownloadGroup to find the item's slot.
     */
    private int mDLId = -1;
    private EOSItem mEOSItem = null;
    /**
     * Both types start equal to the constructor's type and are changed independently through their
     * setters.
     */
    private DL_IMG_TYPE mRequestImgType;
    private DL_IMG_TYPE mDLImgType;

    private DL_MODE mDLMode = null;

    private DOWNLOAD_ITEM_STATE mDownloadItemState;
    /**
     * Stays CCError.ERROR_OK unless setDownloadError is called.
     */
    private CCError mDownloadDetailError = CCError.ERROR_OK;

    private boolean mIsSave = false;
    // ダウンロードフォルダ
    private File mDownloadFolder;
    // 全体でのダウンロードパス
    private String mDownloadPath;

    /**
     * Null until set; CCDownloadHistory counts the item by extension only when this is non-null.
     */
    private String mSavePath = null;

    // 進捗度(Percentage)
    private int mProgressDegree = 0;

    // 撮影日時
    private Date mImgDate = null;

    // ダウンロードファイルのグループインデックス
    private int mDownloadGroup;

    // ダウンロード画像ファイル名
    private String mImgName = null;

    // ダウンロード開始時間
    private Date mDLStartTime = null;

    // ダウンロード終了時間
    private Date mDLEndTime = null;

    // ダウンロード画像の実形式
    private DL_IMG_RESULT_TYPE mDLImgResultType = DL_IMG_RESULT_TYPE.UNKNOWN;

    // ダウンロードファイルのサイズ(Byte)
    private long mDownloadedSize = 0;

    public enum DOWNLOAD_ITEM_STATE {
        WAITING, // 待機中
        DOWNLOADING, // ダウンロード中
        DOWNLOADED, // ダウンロード完了
        TRANSCODING, // トランスコード中
        TRANSCODEDBLOCK, // トランスコードブロック中
        ERROR, // ダウンロードエラー
        CANCELING, // キャンセル要求中(キャンセルリクエストが先に呼ばれそのあとダウンロード完了が通知された場合)
        CANCELED, // キャンセル
    }

    public enum DL_MODE {
        PULL, // 通常の取得
        SINGLE_PULL, // プルダウンロード
        PUSH, // 新規画像追加
        NFC_TRANS, // NFCからのダウンロード
        CAPTURE, // 撮影後の転送処理
        SINGLE_VIEW, // シングルビューからのダウンロード
        AUTO_TRANS_MOBILE, // 自動転送による転送
    }

    public enum DL_IMG_TYPE {
        ORIGINAL,
        RESIZE,
        MPF,
        PREVIEW,
        SUB_IMAGE,
        SUB_IMAGE_LARGE,
    }

    public enum DL_IMG_RESULT_TYPE {
        UNKNOWN,
        JPEG_ORIGINAL,
        JPEG_RESIZE,
        RAW_ORIGINAL,
        RAW_JPEG,
        MOV_ORIGINAL,
        MOV_TRANSCODE,
        MP4_ORIGINAL,
        MP4_TRANSCODE,
    }

    public CCDownloadItem(int id, EOSItem item, DL_IMG_TYPE type, DL_MODE mode, boolean isSave) {

        mDLId = id;
        mEOSItem = item;
        mRequestImgType = type;
        mDLImgType = type;
        mDLMode = mode;
        mIsSave = isSave;
        mProgressDegree = 0;
        // Reads from the EOSItem before any null check, so a null item fails here.
        mImgDate = mEOSItem.getShootingTime();
        mDownloadFolder = CCFile.makeFolder();
        mDownloadItemState = DOWNLOAD_ITEM_STATE.WAITING;
        mDownloadDetailError = CCError.ERROR_OK;

        // Called after the state is set to WAITING, so when isImlCamera is true the initial name
        // is the waiting text, not the file name.
        mImgName = getImgName();

        // Start and end are the same instant, so getElapsedDLTime gives 0 until one of the two
        // setters moves a time.
        mDLStartTime = new Date();
        mDLEndTime = new Date();

        mDLImgResultType = DL_IMG_RESULT_TYPE.UNKNOWN;

        mDownloadedSize = 0;
    }

    public Bitmap getThumbnail() {

        Bitmap ret = null;
        if (mEOSItem != null) {
            ret = CCImageHandlingHelper.getInstance().getItemThumbnail(mEOSItem);
        }

        return ret;
    }

    /**
     * Two transitions are refused: DOWNLOADING after CANCELED and DOWNLOADED after CANCELING, so
     * those cancel states are kept; every other change, including CANCELING to CANCELED, is
     * stored.
     */
    public void setDownloadItemState(DOWNLOAD_ITEM_STATE dlState) {

        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL,
                "CCDownloadItem # setDownloadItemState - state : " + dlState);

        // 更新しようとしている値が ダウンロード済みで、現在の値が キャンセル要求中の場合は、値を更新しません。
        if ((dlState.equals(DOWNLOAD_ITEM_STATE.DOWNLOADING) &&
                mDownloadItemState.equals(DOWNLOAD_ITEM_STATE.CANCELED)) ||
                (dlState.equals(DOWNLOAD_ITEM_STATE.DOWNLOADED) &&
                        mDownloadItemState.equals(DOWNLOAD_ITEM_STATE.CANCELING))) {

            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL,
                    "CCDownloadItem # setDownloadItemState - Can't update downloadItemState ");
            return;
        }

        mDownloadItemState = dlState;
    }

    public void setDownloadError(CCError error) {

        // Bypasses the guard in setDownloadItemState, so an error replaces any state, CANCELED
        // included.
        mDownloadItemState = DOWNLOAD_ITEM_STATE.ERROR;
        mDownloadDetailError = error;
    }

    public void setProgressDegree(int progress) {

        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL,
                "CCDownloadItem # setProgressDegree - progress : " + progress);

        mProgressDegree = progress;
    }

    /**
     * Also stores the result in mImgName. When isImlCamera is true, WAITING, DOWNLOADING and
     * TRANSCODING give the localized waiting string, or a single space when the download manager
     * has no context; DOWNLOADED gives the text after the last '.', so "IMG_0001.JPG" gives "JPG",
     * and a name without a dot is returned whole since lastIndexOf gives -1; other states give a
     * single space. Otherwise the item name is returned unchanged.
     */
    public String getImgName() {
        if (CCConnectionManager.getInstance().isImlCamera()){
            // iML対応
            switch(mDownloadItemState){
                case WAITING:
                case DOWNLOADING:
                case TRANSCODING:{
                    // WAITING "Image Waiting"
                    Context wc = CCDownloadManager.getInstance().getContext();
                    if (wc != null) {
                        mImgName = wc.getString(R.string.str_image_waiting);
                    } else {
                        mImgName = " ";
                    }
                    break;
                }
                case DOWNLOADED: {
                    // 最後のピリオド以降を画像名とする
                    String itemName = mEOSItem.getItemName();
                    int index = itemName.lastIndexOf('.');
                    mImgName = itemName.substring(index + 1);
                    break;
                }
                default:
                    mImgName = " ";
                    break;
            }
        } else {
            // iML以外
            mImgName = mEOSItem.getItemName();
        }
        return mImgName;
    }

    public String getCreateDate() {
        if (mImgDate == null) {
            return new String("");
        }
        // The calendar and both formatters below use UTC, so the shooting time is shown as UTC
        // wall-clock time, not in the device's zone.
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.setTimeInMillis(mImgDate.getTime());

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        dateFormat.setTimeZone(date.getTimeZone());

        String text = dateFormat.format(date.getTime());

        // Fixed 24-hour time in Locale.US appended after the locale's medium date, so an instant
        // of 0 gives the date for 1 January 1970 followed by " 00:00:00".
        dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(date.getTimeZone());

        return text + " " + dateFormat.format(date.getTime());
    }

    public DOWNLOAD_ITEM_STATE getDownloadItemState() {
        return mDownloadItemState;
    }

    public CCError getDownloadDetailError() {
        return mDownloadDetailError;
    }

    public int getProgressDegree() {
        return mProgressDegree;
    }

    public int getDLId() {
        return mDLId;
    }

    public void setDLId(int id) {
        mDLId = id;
    }

    public EOSItem getEOSItem() {
        return mEOSItem;
    }

    public void setEOSItem(EOSItem item) {
        mEOSItem = item;
    }

    public DL_IMG_TYPE getDlImgType() {
        return mDLImgType;
    }

    public void setDlImgType(DL_IMG_TYPE type) {
        mDLImgType = type;
    }

    public DL_IMG_TYPE getRequestImgType() {
        return mRequestImgType;
    }

    public void setRequestImgType(DL_IMG_TYPE type) {
        mRequestImgType = type;
    }

    public DL_MODE getDlMode() {
        return mDLMode;
    }

    public boolean isSave() {
        return mIsSave;
    }

    public File getDownloadFolder() {
        return mDownloadFolder;
    }

    public void setDownloadPath(String path) {
        mDownloadPath = path;
    }

    public String getDownloadPath() {
        return mDownloadPath;
    }

    public int getDownloadGroup() {
        return mDownloadGroup;
    }

    /**
     * Set by CCDownloadHistory.addDownloadList to the history size at the moment the batch is
     * added.
     */
    public void setDownloadGroup(int cnt) {
        mDownloadGroup = cnt;
    }

    public String getSavePath() {
        return mSavePath;
    }

    public void setSavePath(String s) {
        mSavePath = s;
    }

    public void setImgDate(Date mImgDate) {
        this.mImgDate = mImgDate;
    }

    public void setDLStartTime(Date startTime){
        mDLStartTime = startTime;
    }

    public void setDLEndTime(Date endTime){
        mDLEndTime = endTime;
    }

    /**
     * ダウンロード開始から終了までの時間を返す
     * 
     * @return 開始から終了までの時間(mSec)
     */
    public long getElapsedDLTime(){
        // Returns end minus start in ms, or 0 if either is null.
        long ret = 0L;
        if ((mDLEndTime != null) && (mDLStartTime != null)) {
            long endTm = mDLEndTime.getTime();
            long startTm = mDLStartTime.getTime();
            ret = endTm - startTm;
        }

        return ret;
    }

    /**
     * Returns the extension with its dot, so "IMG_0001.CR3" gives ".CR3"; the name must contain a
     * '.', because lastIndexOf returns -1 otherwise and substring rejects a negative start.
     */
    public String getDLItemFileType(){
        String itemName = mEOSItem.getItemName();
        int startIndex = itemName.lastIndexOf('.');
        int endIndex = itemName.length();
        return itemName.substring(startIndex, endIndex);
    }

    public void setDLImgResultType(DL_IMG_RESULT_TYPE type) {
        mDLImgResultType = type;
    }

    public String getDLImgResultType() {
        // Returns the enum constant's name, such as "RAW_JPEG", and "UNKNOWN" until
        // setDLImgResultType is called.
        String result = mDLImgResultType.toString();
        return result;
    }

    public long getDownloadedSize(){
        return mDownloadedSize;
    }

    public void setDownloadedSize(long size) {
        mDownloadedSize = size;
    }

}
