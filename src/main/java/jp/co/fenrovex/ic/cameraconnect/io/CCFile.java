/*
 * Saves images and movies downloaded from a connected camera onto the device's external storage.
 * saveToDevice is the entry point. It leaves movies where they were downloaded, sends images that
 * need shrinking through resizeAndCopyImageToDevice, and copies the rest with copyImageToDevice.
 * Both of those name the target with createDownloadFilePath and write it through
 * writeExifTagWithExifInfo or copyFile. isShouldDeviceResize and isResizeSettingForSaveImageSize
 * pick the route from the item, the download mode and the connected camera, and record the chosen
 * result type on the download item. Most methods read the connected camera from the EOSCore
 * singleton at call time, so a disconnect between calls changes their answers.
 */
package jp.co.fenrovex.ic.cameraconnect.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSImage;
import com.fenrovex.eos.EOSItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;

/**
 * A static-only helper with no instance state; every camera-dependent decision looks up EOSCore's
 * connected camera when it runs.
 */
public class CCFile {

    /**
     * Result codes returned by copyFile. Zero means success, and copyImageToDevice tests for it as
     * the literal 0.
     */
    static final int       ERR_NO_ERROR           = 0;
    static final int       ERR_UI_CANCELD         = 19;
    /**
     * Every copy failure that was not a cancel is reported with this code, whatever the cause.
     */
    static final int       ERR_FILE_WRITE         = 20;
    /**
     * Returned before any byte is written when free space is below the source file's length.
     */
    static final int       ERR_STORAGE_LOW        = 22;

    /**
     * The 4K UHD frame size. A movie frame cut out at exactly 3840x2160 skips the per-quality
     * tables in isResizableJpegSizeByCamera.
     */
    static final int        IMAGE_SIZE_4K_UHD_WIDTH = 3840;
    static final int        IMAGE_SIZE_4K_UHD_HEIGHT = 2160;

    /**
     * copyFile also uses this value as an interim non-success result, which it then turns into
     * ERR_FILE_WRITE before returning.
     */
    public static final int ALERT_TYPE_FILE_WRITE_ERROR = 10;

    public final static boolean useExifInfo = true;     // EXIFライブラリを使用するか否か

    /**
     * Preference key read by writeExifTag for the delete-GPS setting. It is not final and has no
     * initializer here, so writeExifTag uses whatever value it holds at call time.
     */
    public static String PREFKEY_DeleteGioTag;
    /**
     * A stored value equal to this (1) means GPS tags are left out. The string form is the
     * fallback when the key is absent, so by default the tags are dropped.
     */
    public static final int PREFKEY_DEFAULT_VALUE_DeleteGeoTag    = 1;
    public static final String PREFKEY_DEFAULT_VALUESTR_DeleteGeoTag    = Integer.toString( PREFKEY_DEFAULT_VALUE_DeleteGeoTag );

    /**
     * Cancellation hook that copyFile polls after each chunk is written.
     */
    public static interface copyFileIF {
        public boolean isCancel();
    }

    /**
     * Returns the per-camera folder under external storage and creates any missing directories. It
     * returns null when no camera is connected or when an existing folder cannot be written.
     */
    public static File makeFolder() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            return null;
        }

        String path = CCFile.getFolderPath(CCFile.getRootPath(), camera.getCameraName());
        if (path == null) {
            return null;
        }

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        } else {
            if (!folder.canWrite()) {
                return null;
            }
        }
        return folder;
    }

    /**
     * Copies src to dst in 32 KB chunks and returns one of the ERR_ codes. Success needs enough
     * free space, no cancel, and a byte count equal to src.length(). For example, a 100,000-byte
     * file is typically read as 32768, 32768, 32768 and 1696 bytes. Any result other than success
     * deletes dst, so no partial file is left behind.
     */
    public static int copyFile(CCDownloadItem item, File src, File dst,
            copyFileIF func) {
        int result = ERR_NO_ERROR;

        // Free space is compared against the whole source size before either stream is opened.
        if (!CCStorage.isExternalStorageAvailableSizeOverRequiredSize(src
                .length())) {
            result = ERR_STORAGE_LOW;
        } else {

            // Starts as a failure value, so an exception or a short write leaves a non-zero
            // result.
            result = ALERT_TYPE_FILE_WRITE_ERROR;
            try {
                FileInputStream fis = new FileInputStream(src);
                FileOutputStream fos = new FileOutputStream(dst);
                BufferedInputStream bifs = new BufferedInputStream(fis);
                BufferedOutputStream bofs = new BufferedOutputStream(fos);

                int copySize = -1;
                byte[] buf = new byte[32768];
                long writeSize = 0;

                while ((copySize = bifs.read(buf)) != -1) {
                    bofs.write(buf, 0, copySize);
                    writeSize += copySize;
                    // The cancel check runs after a chunk is written, so up to one chunk reaches
                    // dst before the loop stops; dst is deleted further down.
                    if (func != null && func.isCancel()) {
                        result = CCFile.ERR_UI_CANCELD;
                        break;
                    }
                }
                // Closing the buffered output flushes the remaining bytes. writeSize counts the
                // bytes handed to write, and the success test compares that count with the source
                // length.
                bofs.close();
                bifs.close();

                // キャンセルされず全サイズ書き込めた場合のみ成功
                if (result != ERR_UI_CANCELD && writeSize == src.length()) {
                    result = ERR_NO_ERROR;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            // Folds the interim value, and any exception path, into ERR_FILE_WRITE while keeping a
            // cancel distinct.
            if (result != ERR_NO_ERROR && result != ERR_UI_CANCELD) {
                result = ERR_FILE_WRITE;
            }

        }

        // Low storage, cancel and write failure all delete the target; the File is rebuilt from
        // dst's path for the delete.
        if (result != ERR_NO_ERROR) {
            File deleteFile = new File(dst.getPath());
            deleteFile.delete();
        }

        return result;
    }

    /**
     * Removes the item's downloaded file if it exists; a missing file does nothing.
     */
    public static void deleteFile(CCDownloadItem item) {
        String path = item.getDownloadPath();
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        file.delete();
    }

    /**
     * Builds rootPath/cameraName and appends _0, _1 and so on only while that path exists as a
     * regular file, so an existing directory of that name is reused. For example, if root/Cam is a
     * file and root/Cam_0 is not, the result is root/Cam_0. getName() strips any directory part
     * from the camera name, which keeps the folder directly under rootPath.
     */
    public static String getFolderPath(String rootPath, String cameraName) {
        String dstName = null;
        int index = 0;
        cameraName = new File(cameraName).getName();

        dstName = rootPath + "/" + cameraName;
        File newPath = new File(dstName);

        while (true) {
            if (newPath.exists() && newPath.isFile()) {
                dstName
                        = rootPath + "/" + cameraName
                                + String.format("_%d", index);
                newPath = new File(dstName);
                index++;
            } else {
                break;
            }
        }
        return dstName;
    }

    // ダウンロードしたファイルを端末に保存する
    public static String saveToDevice(CCDownloadItem dlItem, final Context context) {
        // 切断された後なら、保存しない。
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Nothing is saved once the camera is gone, and null tells the caller that no file was
        // produced.
        if (camera == null || !camera.isConnected()) {
            return null;
        }
        String ret = null;
        EOSItem item = dlItem.getEOSItem();
        // Movies are not copied: the downloaded file is itself the saved result, and its path is
        // returned.
        if (CCFile.isMp4(item)
                || (isMov(item))) {
            // 動画の場合は位置情報の削除のみ実施
            CCLog.out(
                      CCLog.TYPE.DEBUG,
                      CCLog.TAG.IO,
                      "CCFile # saveToDevice - 動画なので位置情報削除のみ");
            ret = dlItem.getDownloadPath();
        } else if (isShouldDeviceResize(dlItem)) {
            // リサイズして端末へコピー
            CCLog.out(
                      CCLog.TYPE.DEBUG,
                      CCLog.TAG.IO,
                      "CCFile # saveToDevice - リサイズして端末へコピー");
            ret = resizeAndCopyImageToDevice(dlItem, context);
        } else {
            // EOSItem.ImagePath のデータで端末へコピー
            CCLog.out(
                      CCLog.TYPE.DEBUG,
                      CCLog.TAG.IO,
                      "CCFile # saveToDevice - EOSItem.ImagePath のデータを端末へコピー");
            ret = copyImageToDevice(dlItem);
        }

        // The saved file's size, read through available(), becomes the item's downloaded size. A
        // failure here is only printed, and the path is still returned.
        if (ret != null) {
            try {
                FileInputStream fis = new FileInputStream(ret);
                dlItem.setDownloadedSize(fis.available());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Writes a resized JPEG for the item and returns its path, or null when the Exif write fails.
     * The target always gets the .JPG extension, because isResizeImg is passed as true. The
     * resized image goes to a temporary path first. writeExifTagWithExifInfo then reads it and
     * writes the final file with Exif, and the temporary file is deleted.
     */
    private static String resizeAndCopyImageToDevice(CCDownloadItem dlItem, final Context context) {
        EOSItem item = dlItem.getEOSItem();

        // ダウンロード先パス
        String dlFolderPath = dlItem.getDownloadFolder().getAbsolutePath();
        String dstPath = new String(
                createDownloadFilePath(dlFolderPath, item, true));
        // Example: dir/20140514131510_IMG_0001.JPG becomes dir/20140514131510_IMG_0001_tmp.
        String tmpPath = dstPath.replaceAll(".JPG", "_tmp");

        CCImageHandlingHelper.DecodeImageResult image = CCImageHandlingHelper.getInstance().saveResizeImage(
                item, tmpPath);
        if (image.isResize()) {
            // （リサイズ済み -> Exif書き込み）
            File file = new File(tmpPath);
            if (file.exists()) {
                CCLog.out(
                          CCLog.TYPE.DEBUG,
                          CCLog.TAG.IO,
                          "CCFile # resizeAndCopyImageToDevice - （リサイズ済み -> Exif書き込み）");
                dstPath = writeExifTagWithExifInfo(item, tmpPath, dstPath, context) ? dstPath : null;

                file.delete();
            }
        } else {
            // No resize took place: RAW and CRW items take their Exif source from the JPEG at the
            // item's image path, and that image is what gets saved.
            if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW
                    || item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_CRW) {
                // （Raw画像表示用jpeg(小) -> Exif書き込み）
                CCLog.out(
                          CCLog.TYPE.DEBUG,
                          CCLog.TAG.IO,
                          "CCFile # resizeAndCopyImageToDevice - （Raw画像表示用jpeg(小) -> Exif書き込み）");
                dstPath = writeExifTagWithExifInfo(item, item.getImagePath(), dstPath,
                                         context) ? dstPath : null;
            } else {
                // （リサイズ不要だったので、オリジナル保存）
                CCLog.out(
                          CCLog.TYPE.DEBUG,
                          CCLog.TAG.IO,
                          "CCFile # resizeAndCopyImageToDevice - （リサイズ不要だったので、オリジナル保存）");
                // copyImageToDevice works out its own target path, so the dstPath built above is
                // replaced by its result.
                dstPath = copyImageToDevice(dlItem);
            }
        }

        return dstPath;
    }

    /**
     * Copies the item's source file into the download folder and returns the new path, or null on
     * failure. Stills come from the item's image path and movies from the download path; any other
     * item type returns null.
     */
    private static String copyImageToDevice(CCDownloadItem dlItem) {
        EOSItem item = dlItem.getEOSItem();

        String srcPath = null;
        if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
            srcPath = item.getImagePath();
        } else if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
            srcPath = dlItem.getDownloadPath();
        }

        if (srcPath == null) {
            return null;
        }

        // Raw画像のJPEG保存が設定＆対応カメラかどうか判断
        String dstPath = null;
        // A RAW name on a camera that supports sub-image download gets a .JPG target name instead
        // of its RAW extension. This line requires a connected camera.
        boolean isResizeImg = isRaw(item.getItemName())
                && EOSCore.getInstance().getConnectedCamera()
                        .getIsSupportSubImageDownload();

        String dlFolderPath = dlItem.getDownloadFolder().getAbsolutePath();
        dstPath = new String(
                createDownloadFilePath(dlFolderPath, item, isResizeImg));

        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        // The callback never cancels, so only storage or write errors make the copy fail, and any
        // non-zero code becomes null.
        if (copyFile(dlItem, srcFile, dstFile, new CCFile.copyFileIF() {
            @Override
            public boolean isCancel() {
                return false;
            }
        }) != 0) {
            return null;
        }
        return dstPath;
    }

    // リサイズする必要があるかどうか
    public static boolean isShouldDeviceResize(CCDownloadItem dlItem) {
        // Decides whether the device must resize the image. When the answer is true it also
        // records the result type on dlItem; when false the type is left as it was.
        EOSItem item = dlItem.getEOSItem();

        boolean result = true;
        // RAW names resize unless the camera supports sub-image download and the item came from
        // this camera. For example, support true with isOtherCamera false gives false, and either
        // condition failing gives true. This branch requires a connected camera.
        if (isRaw(item.getItemName())) {
            result = result
                    && !(EOSCore
                            .getInstance()
                            .getConnectedCamera()
                            .getIsSupportSubImageDownload() && !item
                            .getIsOtherCamera());
            if (result) {
                dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.RAW_JPEG);
            }
        } else {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera == null || !camera.isConnected()) {
                result = false;
            } else {
                // 他機種かどうか
                if (item.getIsOtherCamera()
                        || camera
                        .getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DV) {
                    result = result && isResizeSettingForSaveImageSize(dlItem);
                    if (result) {
                        dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.JPEG_RESIZE);
                    }
                } else {
                    // Jpeg+Movie対応カメラかどうか判断
                    result = result
                            && !camera.getIsSupportSubImageDownload();
                    // リサイズ設定かどうか
                    result = result && isResizeSettingForSaveImageSize(dlItem);
                    // 撮影モード(AEモード)が53かどうか
                    result = result && (item.getAEMode() == 53);
                    if (result) {
                        dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.JPEG_RESIZE);
                    }

                }
            }
        }

        return result;
    }

    // ダウンロードファイルパスの作成 ファイル名： 20140514131510_EOSJ001.JPG
    public static String createDownloadFilePath(String dirPath,
            EOSItem item, boolean isResizeImg) {
        // Builds dirPath/<time>_<base><ext> and adds _1, _2 and so on before the extension until
        // no file exists at that path. The time is the shooting time formatted as yyyyMMddHHmmss,
        // or the current time when the item has none. Example: IMG_0001.CR2 with isResizeImg true,
        // and an existing dir/20140514131510_IMG_0001.JPG, yields
        // dir/20140514131510_IMG_0001_1.JPG. On DC_IML cameras the base name is left out. The item
        // name must contain a '.', since the base and extension are cut at its last dot.
        String dlFileName = new String();
        String dateTime = null;
        String count = null;
        String ext = ".JPG";
        String itemName = new File(item.getItemName()).getName();
        // Without resizing, the original extension is kept in its original case, such as .CR2;
        // with resizing it is forced to .JPG.
        if (!isResizeImg) {
            String fileName = itemName;
            ext = fileName.substring(fileName.lastIndexOf('.'),
                    fileName.length());
        }

        // The calendar is in UTC, and the formatter is switched to the calendar's zone only when a
        // shooting time exists.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        if (item.getShootingTime() != null) {
            Long fileModifyTime = item.getShootingTime().getTime();
            cal.setTimeInMillis(fileModifyTime);
            sdf.setTimeZone(cal.getTimeZone());
        }

        // ファイル名用の日時文字列を取得
        Date fileModifyDate = cal.getTime();
        dateTime = sdf.format(fileModifyDate);

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null
                && camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            count = String.format("%s", dateTime);
        } else {
            String fileName = itemName;
            int extPos = fileName.lastIndexOf('.');
            fileName = fileName.substring(0, extPos);
            count = String.format("%s_%s", dateTime, fileName);
        }

        dlFileName = dirPath + "/" + count;
        dlFileName += ext;

        // 存在チェック
        boolean isSame = checkFileExist(dlFileName);

        // フォルダ内にすでに同じ名前のファイルがの場合は同じでなくなるまで"_"を付けて変更
        int index = 1;
        // The counter starts at 1, and each retry rebuilds the whole name from count so that
        // suffixes do not pile up.
        while (isSame) {
            dlFileName = dirPath + "/" + count;
            dlFileName += String.format("_%d", index);
            index++;
            dlFileName += ext;
            isSame = checkFileExist(dlFileName);
        }

        return dlFileName;
    }

    // 対象ファイルの存在チェック
    public static boolean checkFileExist(final String filePath) {
        // True for any existing entry, directories included.
        File checkFile = null;
        checkFile = new File(filePath);
        if (checkFile.exists()) {
            return true;
        }
        return false;
    }

    // ルートパス取得
    public static String getRootPath() {
        // Top of the shared external storage volume; makeFolder places the per-camera folders
        // directly under it.
        File file = Environment.getExternalStorageDirectory();
        return file.toString();
    }

    // リサイズ設定かどうかを判断
    public static boolean isResizeSettingForSaveImageSize(CCDownloadItem dlItem) {
        // Maps the download mode to whether the user's settings ask for a resized image, and
        // returns false whenever no camera is connected. dlMode must be non-null, because
        // switching on a null enum throws NullPointerException.
        boolean result = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        CCDownloadItem.DL_MODE dlMode = dlItem.getDlMode();

        if (camera == null || !camera.isConnected()) {
            return false;
        }

        switch (dlMode) {
            case PULL:
            case SINGLE_PULL:
                // Pull modes follow the image type requested on the item.
                if (dlItem.getRequestImgType() == CCDownloadItem.DL_IMG_TYPE.RESIZE) {
                    result = true;
                }
                break;
            case PUSH:
            case NFC_TRANS:
                // Push and NFC transfers follow the camera's import data. A resize size of -1
                // means no resize, and missing data or a DC_IML camera also means no resize.
                if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                    EOSData.EOSImportData data = EOSCore.getInstance()
                            .getConnectedCamera()
                            .getImportData();
                    if (data != null) {
                        if (data.getResizeSize() != -1) {
                            result = true;
                        } else {
                            result = false;
                        }
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
                break;
            // Capture always resizes.
            case CAPTURE:
                result = true;
                break;
            // Single view resizes unless the camera is DV.
            case SINGLE_VIEW:
                result = true;
                if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DV) {
                    result = false;
                }
                break;
            // Automatic transfer follows the image-size setting held by CCConnectionManager; any
            // value other than RESIZE gives false.
            case AUTO_TRANS_MOBILE:
                switch (CCConnectionManager.getInstance()
                        .getCyreRelSettingImageSize()) {
                    case RESIZE:
                        result = true;
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            // Any other mode keeps false.
            default:
                break;
        }

        return result;
    }

    /**
     * Tells whether the camera can resize this item's JPEG itself. The answer depends on the
     * camera's resize type and on a format byte taken from the item's image quality. It is false
     * when isCameraSupportResize fails or the camera is not connected.
     */
    public static boolean isResizableJpegSizeByCamera(EOSItem item) {
        boolean result = false;
        if (isCameraSupportResize(item)) {
            // isCameraSupportResize has already confirmed that a camera object exists, and this
            // dereference relies on that check.
            int resizeCameraType = EOSCore.getInstance()
                    .getConnectedCamera().getTypeOfResizeType();
            int itemQuality = item.getImageQuality();

            //自動判別の違いがあるか確認するため、記録方式だけ抽出。他の要素は切り捨て
            int formatA = itemQuality & 0xFFFF;
            // Example: quality 0x00000513 gives formatA 0x0513 and formatB 5. Quality 0x0600FF0F
            // gives formatA 0xFF0F, so formatB is taken from the high half instead and is 6.
            int formatB;
            if (formatA == 0xFF0F) {
                int imageQuality = (itemQuality & 0xFFFF0000) >> 16;
                formatB = (imageQuality & 0xFF00) >> 8;
            } else {
                formatB = (formatA & 0xFF00) >> 8;
            }

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera == null || !camera.isConnected()) {
                result = false;
            } else {
                // DC_IML cameras are treated as resize type 6, whatever type they report.
                if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                    resizeCameraType = 6;
                }

                // 4K2Kフレーム単位の切り出しは最大画像まで縮小不要
                if (EOSCore.getInstance().getConnectedCamera().getIsSupportSubImageDownload()
                        && item.getIsCutMovie()
                        && (item.getImageWidth() == CCFile.IMAGE_SIZE_4K_UHD_WIDTH)
                        && (item.getImageHeight() == CCFile.IMAGE_SIZE_4K_UHD_HEIGHT)) {
                    return true;
                }

                // リサイズタイプごとにリサイズ可能な記録画質を判定
                if (resizeCameraType == 15) {
                    switch (formatB) {
                        case 0:
                        case 1:
                        case 5:
                        case 6:
                        case 14:
                            result = true;
                            break;
                        default:
                            if (EOSCore.getInstance().getConnectedCamera()
                                    .getIsSupportSubImageDownload()
                                    && item.getAEMode() == 53) {
                                result = true;
                            }
                            break;
                    }
                } else if (resizeCameraType == 2) {
                    switch (formatB) {
                        case 0:
                        case 5:
                        case 6:
                            result = true;
                            break;
                        default:
                            break;
                    }
                } else if (resizeCameraType == 6) {
                    switch (formatB) {
                        case 0:
                        case 1:
                        case 5:
                            result = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * True only for a connected camera that supports resize download, with an item that came from
     * this camera and is not trimmed.
     */
    private static boolean isCameraSupportResize(EOSItem item) {
        boolean result = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            if (camera.getIsSupportResizeDownload() && !item.getIsOtherCamera() && !item.getIsTrimming()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Reads Exif from srcPath, sets size, date, orientation and optionally GPS tags, and writes
     * the result to dstPath. An IOException is logged and returns false, and dstPath may not be
     * written.
     */
    public static boolean writeExifTagWithExifInfo(EOSItem item, final String srcPath,
            final String dstPath, final Context context) {
        CCExifInfo exifInfo = null;

        try {
            exifInfo = new CCExifInfo();
            // The source file's existing Exif is the base, and the tags set below are laid over it
            // before the result is written to dstPath.
            exifInfo.loadExifInfo(srcPath, false);

            // Here the delete-GPS choice comes from CCUserSetting, not from the preference key
            // that writeExifTag reads.
            boolean isDeleteGPS = CCUserSetting.getInstance().isDeleteGpsInfo();

            // 必須タグの付加
            exifInfo.setMandatoryTag();

            // inJustDecodeBounds reads only the image header, so no bitmap is allocated. The
            // stored dimensions therefore come from the actual file, which after a resize differs
            // from the original.
            BitmapFactory.Options option = new BitmapFactory.Options();
            option.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, option);

            // 画像の横幅
            int setInt = option.outWidth;
            // Each dimension is packed into a 4-byte value through CCExifInfo's byte-order helper
            // before it is stored.
            byte[] bWidth = new byte[4];
            exifInfo.setOrderInt32(bWidth, setInt);

            // 画像の高さ
            setInt = option.outHeight;
            byte[] bHeight = new byte[4];
            exifInfo.setOrderInt32(bHeight, setInt);

            // exifに画像幅を格納 (PixelXDimension)
            exifInfo.setExifInfo(40962, bWidth);

            // exifに画像高さを格納 (PixelYDimension)
            exifInfo.setExifInfo(40963, bHeight);

            // 撮影日時の書き込み (DateTimeOriginal)
            String strDate = getShootingDateTime(item, "yyyy:MM:dd HH:mm:ss");
            // Written only when the item has a shooting time; getShootingDateTime formats it in
            // UTC.
            if (strDate != null) {
                exifInfo.setExifInfo(36867, strDate);
            }

            // 回転の書き込み (Orientation)
            byte[] bRotate = new byte[2];
            // The orientation is narrowed to a 16-bit value.
            exifInfo.setOrderInt16(bRotate, (short) item.getOrientation());
            exifInfo.setExifInfo(274, bRotate);

            // 位置情報の書き込み
            if (!isDeleteGPS) {
                // All GPS tags are skipped when the map is null, and each single tag is skipped
                // when its key is missing.
                Map<String, Object> gpsData = item.getGps();
                if (gpsData != null) {
                    Double setDbl;

                    // 海抜
                    setDbl = (Double) gpsData.get("EOS_ITEM_GPS_ALTITUDE");
                    if (setDbl != null) {
                        // Altitude becomes a rational built from its decimal text. For example,
                        // 123.45 has scale 2, giving denominator 100 and numerator 12345.
                        // String.valueOf gives the short decimal form of the double, not its exact
                        // binary expansion.
                        BigDecimal decValue = new BigDecimal(String.valueOf(setDbl));
                        BigDecimal numerator = decValue;
                        int scale = decValue.scale();
                        int denominator = (int) Math.pow(10, scale);
                        byte[] bAltitude = new byte[8];
                        exifInfo.setOrderRational(bAltitude,
                                                  (int) (numerator.doubleValue() * denominator), denominator);
                        exifInfo.setExifInfo(6, bAltitude);
                    }

                    // 海抜基準
                    Integer setInteger = (Integer) gpsData.get("EOS_ITEM_GPS_ALTITUDE_REF");
                    if (setInteger != null) {
                        byte[] bAltiRef = new byte[1];
                        bAltiRef[0] = setInteger.byteValue();
                        exifInfo.setExifInfo(5, bAltiRef);
                    }

                    // 緯度
                    setDbl = (Double) gpsData.get("EOS_ITEM_GPS_LATITUDE");
                    String setRef = (String) gpsData.get("EOS_ITEM_GPS_LATITUDE_REF");
                    if (setDbl != null) {
                        try {
                            // Location.convert with FORMAT_SECONDS gives degrees:minutes:seconds
                            // text. Degrees and minutes become whole-number rationals over 1, and
                            // the seconds keep their decimals, so 12.345 becomes 12345/1000. Each
                            // rational fills 8 bytes, so the three parts sit at offsets 0, 8 and
                            // 16 of the 24-byte value.
                            String[] array = Location.convert(setDbl.doubleValue(), Location.FORMAT_SECONDS).split(":");

                            BigDecimal decValue = new BigDecimal(array[2]);
                            BigDecimal numerator = decValue;
                            int scale = decValue.scale();
                            int denominator = (int) Math.pow(10, scale);

                            byte[] bLatitude = new byte[24];
                            int degree = Integer.parseInt(array[0]);
                            exifInfo.setOrderRational(bLatitude, degree, 1);
                            byte[] bLatitudeMinute = new byte[8];
                            degree = Integer.parseInt(array[1]);
                            exifInfo.setOrderRational(bLatitudeMinute, degree, 1);
                            System.arraycopy(bLatitudeMinute, 0, bLatitude, 8, 8);
                            byte[] bLatitudeSecond = new byte[8];
                            exifInfo.setOrderRational(bLatitudeSecond,
                                                      (int) (numerator.doubleValue() * denominator), denominator);
                            System.arraycopy(bLatitudeSecond, 0, bLatitude, 16, 8);

                            exifInfo.setExifInfo(2, bLatitude);
                        } catch (Exception e) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCFile # writeExifTagWithExifInfo - error" );
                        }
                    }

                    // 緯度基準
                    if (setRef != null) {
                        // The reference is written even when the latitude value itself was
                        // dropped.
                        exifInfo.setExifInfo(1, setRef);
                    }

                    // 経度
                    setDbl = (Double) gpsData.get("EOS_ITEM_GPS_LONGITUDE");
                    setRef = (String) gpsData.get("EOS_ITEM_GPS_LONGITUDE_REF");
                    if (setDbl != null) {
                        try {
                            // Longitude uses the same degrees, minutes and seconds packing as
                            // latitude, and a failure drops only this value.
                            String[] array = Location.convert(setDbl.doubleValue(), Location.FORMAT_SECONDS).split(":");

                            BigDecimal decValue = new BigDecimal(array[2]);
                            BigDecimal numerator = decValue;
                            int scale = decValue.scale();
                            int denominator = (int) Math.pow(10, scale);

                            byte[] bLongitude = new byte[24];
                            int degree = Integer.parseInt(array[0]);
                            exifInfo.setOrderRational(bLongitude, degree, 1);
                            byte[] bLatitudeMinute = new byte[8];
                            degree = Integer.parseInt(array[1]);
                            exifInfo.setOrderRational(bLatitudeMinute, degree, 1);
                            System.arraycopy(bLatitudeMinute, 0, bLongitude, 8, 8);
                            byte[] bLatitudeSecond = new byte[8];
                            exifInfo.setOrderRational(bLatitudeSecond,
                                                      (int) (numerator.doubleValue() * denominator), denominator);
                            System.arraycopy(bLatitudeSecond, 0, bLongitude, 16, 8);

                            exifInfo.setExifInfo(4, bLongitude);
                        } catch (Exception e) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCFile # writeExifTagWithExifInfo - error" );
                        }
                    }

                    // 経度基準
                    if (setRef != null) {
                        exifInfo.setExifInfo(3, setRef);
                    }

                    // GPS 日付
                    String setStr = (String) gpsData.get("EOS_ITEM_GPS_DATESTAMP");
                    if (setStr != null) {
                        exifInfo.setExifInfo(29, setStr);
                    }

                    // GPS 時刻
                    setStr = (String) gpsData.get("EOS_ITEM_GPS_TIMESTAMP");
                    if (setStr != null) {
                        // The timestamp is expected as h:m:s, and each part is truncated to an
                        // integer over 1, so 13:15:10.5 becomes 13/1, 15/1 and 10/1. Fewer than
                        // three parts, or non-numeric text, throws an unchecked exception that
                        // propagates to the caller.
                        String[] stamps = setStr.split(":");

                        BigDecimal decValue = new BigDecimal(stamps[0]);
                        BigDecimal numerator = decValue;
                        int denominator = 1;
                        int degree = numerator.intValue();

                        byte[] bTimestampHour = new byte[24];
                        exifInfo.setOrderRational(bTimestampHour, degree, denominator);
                        decValue = new BigDecimal(stamps[1]);
                        numerator = decValue;
                        degree = numerator.intValue();
                        byte[] bTimestampMinute = new byte[8];
                        exifInfo.setOrderRational(bTimestampMinute, degree, denominator);
                        System.arraycopy(bTimestampMinute, 0, bTimestampHour, 8, 8);

                        decValue = new BigDecimal(stamps[2]);
                        numerator = decValue;
                        denominator = 1;
                        degree = numerator.intValue();
                        byte[] bTimestampSecond = new byte[8];
                        exifInfo.setOrderRational(bTimestampSecond, degree, denominator);
                        System.arraycopy(bTimestampSecond, 0, bTimestampHour, 16, 8);

                        exifInfo.setExifInfo(7, bTimestampHour);
                    }
                }
            }

            // After a resize, srcPath here is the temporary file and dstPath is the final name.
            exifInfo.writeExifInfo(dstPath);
        } catch (IOException e) {
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCFile # writeExifTagWithExifInfo - error" );
            return false;
        }
        return true;
    }

    /**
     * Adds GPS tags in place to the file at dstPath through Android's ExifInterface. The
     * delete-GPS preference is read from the default SharedPreferences and falls back to 1. Only a
     * stored value other than 1 lets tags be written; otherwise the file is left untouched. A
     * non-numeric stored value makes parseInt throw NumberFormatException, and that exception is
     * not caught here.
     */
    public static void writeExifTag(EOSItem item, final String dstPath, final Context context) {
        ExifInterface exifInterface = null;
        try {

            // Exifライブラリの作成
            exifInterface = new ExifInterface(dstPath);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String prefString =
                    prefs.getString(CCFile.PREFKEY_DeleteGioTag, CCFile.PREFKEY_DEFAULT_VALUESTR_DeleteGeoTag);
            int deletegps = Integer.parseInt(prefString);
            boolean isDeleteGPS = (deletegps == 1);

            // タグを付加する
            if (!isDeleteGPS) {
                Map<String, Object> gpsData = item.getGps();
                if (gpsData != null) {

                    Double setDbl;

                    // 海抜
                    setDbl = (Double) gpsData.get("EOS_ITEM_GPS_ALTITUDE");
                    if (setDbl != null) {
                        BigDecimal decValue = new BigDecimal(String.valueOf(setDbl));
                        BigDecimal numerator = decValue;
                        int scale = decValue.scale();
                        int denominator = (int) Math.pow(10, scale);
                        StringBuilder addValue = new StringBuilder();
                        // ExifInterface takes rationals as num/den text, so 123.45 is written as
                        // 12345/100.
                        addValue.append(String.valueOf((int) (numerator.doubleValue() * (double) denominator)));
                        addValue.append("/");
                        addValue.append(String.valueOf(denominator));
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, addValue.toString());
                    }

                    // 海抜基準
                    Integer setInteger = (Integer) gpsData.get("EOS_ITEM_GPS_ALTITUDE_REF");
                    if (setInteger != null) {
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF,
                                                   setInteger.toString());
                    }

                    // 緯度
                    setDbl = (Double) gpsData.get("EOS_ITEM_GPS_LATITUDE");
                    String setRef = (String) gpsData.get("EOS_ITEM_GPS_LATITUDE_REF");
                    if (setDbl != null) {
                        try {
                            String[] array = Location.convert(setDbl.doubleValue(), Location.FORMAT_SECONDS).split(":");

                            BigDecimal decValue = new BigDecimal(array[2]);
                            BigDecimal numerator = decValue;
                            int scale = decValue.scale();
                            int denominator = (int) Math.pow(10, scale);
                            // Latitude text takes the form deg/1,min/1,sec; for example,
                            // 35/1,30/1,12345/1000 for 12.345 seconds.
                            String strBuffer = array[0] + "/1,";
                            strBuffer += array[1] + "/1,";
                            StringBuilder addValue = new StringBuilder();
                            addValue.append(strBuffer);
                            addValue.append(String.valueOf((int) (numerator.doubleValue() * (double) denominator)));
                            addValue.append("/");
                            addValue.append(String.valueOf(denominator));
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, addValue.toString());
                        } catch (Exception e) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCFile # writeExifTag - error" );
                        }
                    }

                    // 緯度基準
                    if (setRef != null) {
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, setRef);
                    }

                    // 経度
                    setDbl = (Double) gpsData.get("EOS_ITEM_GPS_LONGITUDE");
                    setRef = (String) gpsData.get("EOS_ITEM_GPS_LONGITUDE_REF");
                    if (setDbl != null) {
                        try {
                            String[] array = Location.convert(setDbl.doubleValue(), Location.FORMAT_SECONDS).split(":");

                            BigDecimal decValue = new BigDecimal(array[2]);
                            BigDecimal numerator = decValue;
                            int scale = decValue.scale();
                            int denominator = (int) Math.pow(10, scale);
                            // Same text layout as latitude, and a failure drops only the longitude
                            // value.
                            String strBuffer = array[0] + "/1,";
                            strBuffer += array[1] + "/1,";
                            StringBuilder addValue = new StringBuilder();
                            addValue.append(strBuffer);
                            addValue.append(String.valueOf((int) (numerator.doubleValue() * (double) denominator)));
                            addValue.append("/");
                            addValue.append(String.valueOf(denominator));
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, addValue.toString());
                        } catch (Exception e) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCFile # writeExifTag - error" );
                        }
                    }

                    // 経度基準
                    if (setRef != null) {

                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, setRef);
                    }

                    // GPS 日付
                    String setStr = (String) gpsData.get("EOS_ITEM_GPS_DATESTAMP");
                    if (setStr != null) {
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_DATESTAMP, setStr);
                    }

                    // GPS 時刻
                    setStr = (String) gpsData.get("EOS_ITEM_GPS_TIMESTAMP");
                    if (setStr != null) {
                        String[] stamps = setStr.split(":");

                        // Each h:m:s part is truncated to an integer, so 13:15:10.5 is written as
                        // 13/1,15/1,10/1.
                        BigDecimal decValue = new BigDecimal(stamps[0]);
                        BigDecimal numerator = decValue;
                        int sepA = numerator.intValue();
                        decValue = new BigDecimal(stamps[1]);
                        numerator = decValue;
                        int sepB = numerator.intValue();
                        decValue = new BigDecimal(stamps[2]);
                        numerator = decValue;
                        int sepC = numerator.intValue();

                        StringBuilder addValue = new StringBuilder();
                        addValue.append(String.valueOf(sepA));
                        addValue.append("/1,");
                        addValue.append(String.valueOf(sepB));
                        addValue.append("/1,");
                        addValue.append(String.valueOf(sepC));
                        addValue.append("/1");
                        setStr = addValue.toString();
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,
                                                   setStr);
                    }
                    // The file is rewritten only on this path. With GPS deletion on, or with no
                    // GPS map, nothing is saved.
                    exifInterface.saveAttributes();
                }
            }
        } catch (IOException e) {
            // An I/O failure while opening or saving is only logged, and the caller gets no
            // signal.
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCFile # writeExifTag - error" );
        }
    }

    /**
     * Formats the shooting time in UTC with the given pattern, and returns null when the item has
     * no shooting time.
     */
    private static String getShootingDateTime(EOSItem item, String dateTimeFormat) {
        String result = null;
        if (item.getShootingTime() != null) {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            Long fileModifyTime = item.getShootingTime().getTime();
            cal.setTimeInMillis(fileModifyTime);
            SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
            sdf.setTimeZone(cal.getTimeZone());
            result = sdf.format(cal.getTime());
        }
        return result;
    }

    /**
     * 画像のGPSデータ消去
     *
     * @param filePath ファイルパス
     * @return EOSError
     */
    public static EOSError deleteGpsInfo(String filePath) {
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IO,
                  String.format("CCFile # DeleteGpsInfo -> filePath:%s",
                                filePath));
        // The removal is handed to a new EOSImage, and its error object is returned unchanged.
        EOSError result = new EOSImage().deleteGpsInfo(filePath);
        return result;
    }

    /**
     * ファイルがMP4形式かどうか判定する
     *
     * @param file 対象のファイル名
     * @return true:MP4形式, false:違う
     */
    public static boolean isMp4(final String file) {
        // The pattern matches the extension anywhere in the name, so a.MP4.bak also matches, and
        // each letter matches in either case.
        String filename = ".*\\.[mM][pP]4.*";
        if (file.matches(filename)) {
            return true;
        }
        return false;
    }

    /**
     * アイテムがMP4形式かどうか判定する
     *
     * @param item 対象のアイテム
     * @return true:MP4形式, false:違う
     */
    public static boolean isMp4(final EOSItem item) {
        // Only movie items qualify, so a still whose name contains .mp4 returns false.
        return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMp4(item.getItemName());
    }

    /**
     * ファイルがAVI形式かどうか判定する
     *
     * @param file 対象のファイル名
     * @return true:AVI形式, false:違う
     */
    public static boolean isAvi(final String file) {
        // Same loose, case-insensitive match as isMp4, for the .avi extension.
        String filename = ".*\\.[aA][vV][iI].*";
        if (file.matches(filename)) {
            return true;
        }
        return false;
    }

    /**
     * アイテムがAVI形式かどうか判定する
     *
     * @param item 対象のアイテム
     * @return true:AVI形式, false:違う
     */
    public static boolean isAvi(final EOSItem item) {
        // Movie items only, like the other item overloads.
        return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isAvi(item.getItemName());
    }

    /**
     * ファイルがJPEG形式かどうか判定する
     *
     * @param file 対象のファイル名
     * @return true:JPEG形式, false:違う
     */
    public static boolean isJpeg(final String file) {
        // Only .jpg matches, in any case. A name ending in .jpeg does not match, because 'e'
        // follows '.jp'.
        String filename = ".*\\.[jJ][pP][gG].*";
        if (file.matches(filename)) {
            return true;
        }
        return false;
    }

    /**
     * ファイルがRawかどうか判定する
     *
     * @param file 対象のファイル名
     * @return true:raw形式, false:違う
     */
    public static boolean isRaw(final String file) {
        // Both CR2 and CR3 count as RAW; CRW is tested separately by isCrw.
        String cr2FileString = ".*\\.[cC][rR]2.*";
        String cr3FileString = ".*\\.[cC][rR]3.*";
        if (file.matches(cr2FileString) || file.matches(cr3FileString)) {
            return true;
        }
        return false;
    }

    /**
     * ファイルがCRW形式かどうか判定する
     *
     * @param file 対象のファイル名
     * @return true:CRW形式, false:違う
     */
    public static boolean isCrw(final String file) {
        // Same loose match; CRW is not covered by isRaw.
        String filename = ".*\\.[cC][rR][wW].*";
        if (file.matches(filename)) {
            return true;
        }
        return false;
    }

    /**
     * ファイルがMOV形式かどうか判定する
     *
     * @param file 対象のファイル名
     * @return true:MOV形式, false:違う
     */
    public static boolean isMov(final String file) {
        // Same loose, case-insensitive match as isMp4.
        String filename = ".*\\.[mM][oO][vV].*";
        if (file.matches(filename)) {
            return true;
        }
        return false;
    }

    /**
     * アイテムがMOV形式かどうか判定する
     *
     * @param item 対象のアイテム
     * @return true:MOV形式, false:違う
     */
    public static boolean isMov(final EOSItem item) {
        // Movie items only; saveToDevice uses this together with isMp4 to send movies down the
        // no-copy route.
        return item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE && isMov(item.getItemName());
    }

}
