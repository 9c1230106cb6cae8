/*
 * Helpers for saving camera items as local image files: they build a destination path from the
 * item's name or shooting time that avoids existing files, decide whether EXIF may be written for
 * an item, and copy a source image to a target while rewriting its EXIF tags. getFileNameBase
 * feeds buildUniquePath, and writeExifData drives an ExifEditor in a fixed order: scan, tag
 * writes, then saveAs. Several methods read the shared EOSCore.instance camera, and fields of a
 * CameraItem are read inside synchronized (item) blocks. Recursive directory deletion,
 * display-name lookup for file and content Uris, and extension replacement are also provided.
 */
package app.exif;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraItem;
import com.google.android.gms.internal.measurement.w3_2;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import app.util.StringUtil;
import app.util.EventCodeMapper;

/**
 * 画像ファイル操作クラス（抽象クラス）
 */
public abstract class ImageFileHelper {

    public static final int INDEX_NONE = 0;

    static {
        Integer.toString(1);
    }

    /**
     * Base name, without extension, for a saved item. When the camera reports connection type 3,
     * the name is the time as 14 UTC digits (yyyyMMddHHmmss). Otherwise it is item.fileName up to
     * its last dot, so "IMG_0001.JPG" gives "IMG_0001". In that branch the name must contain a
     * dot: lastIndexOf returns -1 and substring(0, -1) throws.
     */
    public static String getFileNameBase(CameraItem item) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.getConnectionType() == 3) {
            String fileName;
            Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date shootingTime = item.getShootingTime();
            // The formatter takes the calendar's UTC zone, so the digits follow UTC and not the
            // device's local zone.
            format.setTimeZone(time.getTimeZone());
            // With no shooting time, the current time is used.
            if (shootingTime != null) {
                time.setTimeInMillis(shootingTime.getTime());
            }
            fileName = format.format(time.getTime());
            return fileName;
        } else {
            String fileName = item.fileName;
            return fileName.substring(0, fileName.lastIndexOf('.'));
        }
    }

    /**
     * Returns a path in strDestFolder that no existing file uses. The extension comes from
     * item.fileName with its dot, or is ".JPG" when converting to JPEG. Nothing is created;
     * existence is only checked at call time.
     */
    public static String buildUniquePath(String strDestFolder, CameraItem item, boolean isConvertJpeg) {
        String extension;
        if(!isConvertJpeg) {
            String fileName = item.fileName;
            extension = fileName.substring(fileName.lastIndexOf('.'), fileName.length());
        } else {
            extension = ".JPG";
        }
        String fullName = StringUtil.join(strDestFolder, "/", getFileNameBase(item));

        String destFile = StringUtil.concat(fullName, extension);
        File serchFile = new File(destFile);

        // On a clash, suffixes _1, _2, … are tried in order with no upper bound. For example, if
        // ".../IMG_0001.CR3" and ".../IMG_0001_1.CR3" both exist, the result is
        // ".../IMG_0001_2.CR3".
        if (serchFile.exists()) {
            for (int i = 1; ; i++) {
                String modifyFullName = EventCodeMapper.newBuilder(fullName).
                        append(String.format("_%d", i)).append(extension).toString();
                serchFile = new File(modifyFullName);
                if (!serchFile.exists()) {
                    destFile = modifyFullName;
                    break;
                }
            }
        }
        return destFile;
    }

    /**
     * Removes a directory tree depth first: subdirectories recurse, plain files are deleted, and
     * then the directory itself goes. File.delete only removes an empty directory, so the children
     * must go first. Delete results are ignored and any exception is swallowed, so a partial
     * removal passes silently. When listFiles returns null, the directory is left in place.
     */
    public static void deleteRecursively(File file) {
        try {
            if (file != null && file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File child : files) {
                            if (child.isDirectory()) {
                                deleteRecursively(child);
                            } else {
                                child.delete();
                            }
                        }
                        file.delete(); // ディレクトリ自体も削除
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Human-readable name for a Uri. For the file scheme it is the last component of the path; for
     * the content scheme it is the DISPLAY_NAME column of the first row from the content resolver.
     * Returns null for a null or other scheme, an empty path, a query with no cursor or no rows,
     * or a failed column lookup.
     */
    public static String getDisplayName(Context context, Uri uri) {
        String displayName = null;
        String scheme = uri.getScheme();
        if (scheme != null ) {
            if (scheme.equals("file")) {
                // file:// スキームの場合の処理
                String filePath = uri.getPath();

                if (filePath != null) {
                    filePath = filePath.replace("file://", "");
                    if (!filePath.isEmpty()) {
                        // ファイルパスからファイル名を取得
                        File file = new File(filePath);
                        return file.getName();
                    }
                }
            } else if (scheme.equals("content")) {
                String[] projection = { MediaStore.Images.ImageColumns.DISPLAY_NAME };
                // A failed column lookup is caught inside, so execution still reaches
                // cursor.close() below.
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        try {
                            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                            displayName = cursor.getString(columnIndex);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
            }
        }
        return displayName;
    }

    /**
     * Decides whether EXIF may be written for the item, by the ordinal of item.format. Ordinals 2,
     * 3 and 5 always return true. Ordinals 1 and 6 go through camera, model and quality checks.
     * Every other ordinal returns false.
     */
    public static boolean isExifWritable(CameraItem item) {
        switch (item.format.ordinal()) {
            case 2:
            case 3:
            case 5:
                return true;
            case 1:
            case 6:
                EOSCore core = EOSCore.instance;
                EOSCamera camera = core.camera;
                // For ordinals 1 and 6 the camera must be connected and the item must not come
                // from another camera. The trimming flag, read under the item lock, must also be
                // false.
                if (camera == null || !camera.isConnected() || item.isOtherCamera()) {
                    return false;
                }

                synchronized (item) {
                    if (item.isTrimming) {
                        return false;
                    }
                }

                int shootingMode = core.camera.getOptionalFunction();
                int quality = item.getImageQuality();
                // Quality decoding: take the low 16 bits; if they equal 0xFF0F, use the high 16
                // bits instead. Then keep bits 8–15. For example, 0x00000513 gives 0x0513, so 5;
                // 0x0001FF0F switches to 0x0001, so 0.
                int imageQuality = quality & 0xFFFF;
                if (imageQuality == 0xFF0F) {
                    imageQuality = (quality & 0xFFFF0000) >> 16;
                }
                imageQuality = (imageQuality & 0x0000FF00) >> 8;


                EOSCamera camera1 = core.camera;
                // Re-reads core.camera and checks its connected field as well, returning false if
                // it is now null or not connected.
                if (camera1 == null || !camera1.connected) {
                    return false;
                }

                // Connection type 3 forces mode 6 whatever the camera reported, so the mode-6
                // quality rule applies.
                if (camera1.getConnectionType() == 3) {
                    shootingMode = 6;
                }

                // On these model ids, a cut movie of exactly 3840x2160 is accepted at once,
                // skipping the shooting-mode rules. Any other item breaks out and falls through to
                // those rules.
                switch (camera1.modelId) {
                    case -2147482591:
                    case -2147482588:
                    case -2147482584:
                    case -2147482573:
                    case -2147482571:
                    case -2147482570:
                    case -2147482569:
                    case -2147482544:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482521:
                    case -2147482520:
                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482479:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482472:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1042:
                    case 2049:
                    case 2052:
                    case 2053:
                    case 2056:
                    case 2065:
                    case 2066:
                    case 1073742360:
                    case 1073742375:
                        // 切り出し動画で3840x2160の場合のみ設定可能
                        synchronized (item) {
                            if (item.isCutMovie &&
                                    item.imageWidth == 3840 &&
                                    item.imageHeight == 2160) {
                                return true;
                            }
                        }
                        break;
                }

                // Mode 15 accepts qualities 0, 1, 5, 6 and 14. Any other quality passes only on
                // the listed models when item.aeMode is 53. There the inner break leaves the inner
                // switch and reaches return true; all other cases return false.
                if (shootingMode == 15) {
                    if (imageQuality != 0 && imageQuality != 1 &&
                            imageQuality != 5 && imageQuality != 6 &&
                            imageQuality != 14) {
                        switch (core.camera.modelId) {
                            case -2147482591:
                            case -2147482588:
                            case -2147482584:
                            case -2147482573:
                            case -2147482571:
                            case -2147482570:
                            case -2147482569:
                            case -2147482544:
                            case -2147482541:
                            case -2147482524:
                            case -2147482523:
                            case -2147482521:
                            case -2147482520:
                            case -2147482496:
                            case -2147482495:
                            case -2147482489:
                            case -2147482479:
                            case -2147482475:
                            case -2147482474:
                            case -2147482473:
                            case -2147482472:
                            case -2147482346:
                            case -2147482345:
                            case -2147482344:
                            case -2147482301:
                            case 1042:
                            case 2049:
                            case 2052:
                            case 2053:
                            case 2056:
                            case 2065:
                            case 2066:
                            case 1073742360:
                            case 1073742375:
                                int aeMode;
                                synchronized (item) {
                                    aeMode = item.aeMode;
                                }
                                if (aeMode == 53) {
                                    break;
                                } else {
                                    return false;
                                }
                            default:
                                return false;
                        }
                    }
                } else if (shootingMode == 2) {
                    // Mode 2 accepts only qualities 0, 5 and 6.
                    if (imageQuality != 0 && imageQuality != 5 &&
                            imageQuality != 6) {
                        return false;
                    }
                } else if (shootingMode == 6) {
                    // Mode 6, including the forced case, accepts only qualities 0, 1 and 5.
                    if (imageQuality != 0 && imageQuality != 1 &&
                            imageQuality != 5) {
                        return false;
                    }
                } else {
                    // Every shooting mode other than 15, 2 and 6 is refused.
                    return false;
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Swaps the text after the last dot for extension, so ("/a/b.jpg", "CR3") gives "/a/b.CR3" and
     * "x.tar.gz" keeps "x.tar". The path must contain a dot, otherwise substring throws.
     */
    public static String replaceExtension(String path, String extension) {
        String name = path.substring(0, path.lastIndexOf('.'));
        return StringUtil.join(name, ".", extension);
    }

    /**
     * Copies sourcePath to targetPath with EXIF built from item. The steps run in order: scan the
     * source segments, write the existing tags, then add pixel size, shooting time, orientation,
     * optional GPS, and finally saveAs. Only IOException is caught and printed. Other runtime
     * exceptions propagate and the target is not written, for example a GPS map value whose type
     * does not match its cast.
     */
    public static void writeExifData(CameraItem item, String sourcePath, String targetPath) {
        try {
            ExifEditor editor = new ExifEditor();
            editor.sourcePath = null;
            editor.scanJpegSegments(sourcePath);

            // 位置情報を消す場合は何もしない。
            boolean needHideGps = AppPreferences.instance.isDeleteGpsInfo();

            editor.writeAllTags();

            // 画像の実データから画像サイズを取得
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the dimensions, without allocating pixels. If decoding
            // fails, outWidth and outHeight are -1 and those values are written.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);

            int w = options.outWidth;
            byte[] valW = new byte[4];
            // Each multi-byte value buffer uses the editor context's byte order, or 0x4D4D when
            // the editor has no context; the orientation bytes below use the same choice.
            w3_2.i((editor.context != null) ? editor.context.byteOrder : 0x4D4D,
                    valW, w);

            int h = options.outHeight;
            byte[] valH = new byte[4];
            w3_2.i((editor.context != null) ? editor.context.byteOrder : 0x4D4D,
                    valH, h);
            editor.writeTagBytes(0xA002, valW);
            editor.writeTagBytes(0xA003, valH);

            String valDateTime = null;

            // Date設定
            if (item.getShootingTime() != null) {
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.setTimeInMillis(item.getShootingTime().getTime());
                // The shooting time is formatted in UTC with colon-separated dates; no date tag is
                // written when the shooting time is null.
                DateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                format.setTimeZone(calendar.getTimeZone());
                valDateTime = format.format(calendar.getTime());
            }
            if (valDateTime != null) {
                editor.setStringTag(valDateTime, 36867);
            }

            // Orientation設定
            short orientation = (short) item.getOrientation();
            // Orientation is narrowed to a short and written as a 2-byte value.
            byte[] valueBytes = new byte[2];
            w3_2.h((editor.context != null) ? editor.context.byteOrder : 0x4D4D,
                    valueBytes, orientation);

            editor.writeTagBytes(274, valueBytes);

            if (!needHideGps) {
                Map<String, Object> gpsInfo;
                synchronized (item) {
                    // Only the map reference is read under the item lock. Values are cast to
                    // Double, Integer or String per key, so a value of another type throws
                    // ClassCastException.
                    gpsInfo = item.gpsInfo;
                }
                if (gpsInfo != null) {
                    // 高度
                    Double altitude = (Double) gpsInfo.get("EOS_ITEM_GPS_ALTITUDE");
                    if (altitude != null) {
                        // Altitude becomes a rational whose denominator is 10 to the power of the
                        // decimal string's scale. For 123.45: scale 2, divide 100, numerator
                        // 123.45 × 100 truncated to an int, packed into 8 bytes.
                        BigDecimal bd = new BigDecimal(String.valueOf(altitude));
                        double rational_d = bd.doubleValue();
                        int divide = (int) (Math.pow(10, bd.scale()));
                        int rational = (int) (rational_d * divide);
                        byte[] bytes = new byte[8];
                        editor.writeValueAt(bytes, rational, divide);
                        editor.writeTagBytes(6, bytes);
                    }

                    // 高度参照
                    Integer altitude_ref = (Integer) gpsInfo.get("EOS_ITEM_GPS_ALTITUDE_REF");
                    if (altitude_ref != null) {
                        byte[] bytes = new byte[1];
                        // The altitude reference is written as a single byte, keeping only the low
                        // 8 bits of the Integer.
                        bytes[0] = altitude_ref.byteValue();
                        editor.writeTagBytes(5, bytes);
                    }

                    // 緯度
                    Double latitude = (Double) gpsInfo.get("EOS_ITEM_GPS_LATITUDE");
                    String latitude_ref = (String) gpsInfo.get("EOS_ITEM_GPS_LATITUDE_REF");
                    if (latitude != null) {
                        try {
                            // Location.convert with FORMAT_SECONDS yields
                            // "degrees:minutes:seconds". Degrees and minutes are stored as n/1,
                            // and seconds as a rational scaled like altitude, so "52.32" becomes
                            // 5232/100. A conversion or parse failure skips only this tag; the
                            // reference below is still written.
                            String strs[] = Location.convert(latitude, Location.FORMAT_SECONDS).split(":");

                            BigDecimal rational_sec = new BigDecimal(strs[2]);
                            double rational_d = rational_sec.doubleValue();
                            int divide = (int) (Math.pow(10, rational_sec.scale()));
                            int rational = (int) (divide * rational_d);

                            int degree = Integer.parseInt(strs[0]) * 1;
                            int minute = Integer.parseInt(strs[1]) * 1;
                            int second = rational * 1;

                            byte[] degreeBytes = new byte[8];
                            editor.writeValueAt(degreeBytes, degree, 1);
                            byte[] minuteBytes = new byte[8];
                            editor.writeValueAt(minuteBytes, minute, 1);
                            byte[] secondBytes = new byte[8];
                            editor.writeValueAt(secondBytes, second, divide);

                            byte[] valueBytes_3 = new byte[24];
                            // 0～7:度,8～15:分,16～23:秒
                            System.arraycopy(degreeBytes, 0, valueBytes_3, 0, degreeBytes.length);
                            System.arraycopy(minuteBytes, 0, valueBytes_3, 8, minuteBytes.length);
                            System.arraycopy(secondBytes, 0, valueBytes_3, 16, secondBytes.length);
                            editor.writeTagBytes(2, valueBytes_3);
                        } catch (Exception ignored) {
                            AppLog outLog = AppLog.instance;
                        }
                    }
                    // 緯度参照
                    if (latitude_ref != null) {
                        // The reference string is written as given, whether or not the latitude
                        // tag succeeded.
                        editor.setStringTag(latitude_ref, 1);
                    }

                    // 経度
                    Double longitude = (Double) gpsInfo.get("EOS_ITEM_GPS_LONGITUDE");
                    String longitude_ref = (String) gpsInfo.get("EOS_ITEM_GPS_LONGITUDE_REF");

                    if (longitude != null) {
                        try {
                            // Same degrees:minutes:seconds conversion as latitude, written to the
                            // longitude tag.
                            String strs[] = Location.convert(longitude, Location.FORMAT_SECONDS).split(":");

                            BigDecimal rational_sec = new BigDecimal(strs[2]);
                            double rational_d = rational_sec.doubleValue();
                            int divide = (int) (Math.pow(10, rational_sec.scale()));
                            int rational = (int) (rational_d * divide);

                            int degree = Integer.parseInt(strs[0]) * 1;
                            int minute = Integer.parseInt(strs[1]) * 1;
                            int second = rational * 1;

                            byte[] degreeBytes = new byte[8];
                            editor.writeValueAt(degreeBytes, degree, 1);
                            byte[] minuteBytes = new byte[8];
                            editor.writeValueAt(minuteBytes, minute, 1);
                            byte[] secondBytes = new byte[8];
                            editor.writeValueAt(secondBytes, second, divide);

                            byte[] valueBytes_3 = new byte[24];
                            // 0～7:度,8～15:分,16～23:秒
                            System.arraycopy(degreeBytes, 0, valueBytes_3, 0, degreeBytes.length);
                            System.arraycopy(minuteBytes, 0, valueBytes_3, 8, minuteBytes.length);
                            System.arraycopy(secondBytes, 0, valueBytes_3, 16, secondBytes.length);
                            editor.writeTagBytes(4, valueBytes_3);
                        } catch (Exception ignored) {
                            AppLog outLog = AppLog.instance;
                        }
                    }
                    // 経度参照
                    if (longitude_ref != null) {
                        // The longitude reference is written independently of the longitude value.
                        editor.setStringTag(longitude_ref, 3);
                    }

                    // 撮影日付
                    String timestamp_date = (String) gpsInfo.get("EOS_ITEM_GPS_DATESTAMP");
                    if (timestamp_date != null) {
                        // The GPS date string is written as given, with no reformatting.
                        editor.setStringTag(timestamp_date, 29);
                    }

                    // 時刻
                    String timestamp_time = (String) gpsInfo.get("EOS_ITEM_GPS_TIMESTAMP");
                    if (timestamp_time != null) {
                        // Each part keeps only its integer part over denominator 1, so
                        // "12:34:56.7" becomes 12/1, 34/1, 56/1. With fewer than three parts,
                        // strs[2] throws ArrayIndexOutOfBoundsException, which this method does
                        // not catch.
                        String strs[] = timestamp_time.split(":");

                        BigDecimal hour_rational = new BigDecimal(strs[0]);

                        BigDecimal min_rational = new BigDecimal(strs[1]);

                        BigDecimal sec_rational = new BigDecimal(strs[2]);

                        int denominator = 1;

                        int hour = hour_rational.intValue() * denominator;
                        int minute = min_rational.intValue() * denominator;
                        int second = sec_rational.intValue() * denominator;

                        byte[] hourBytes = new byte[8];
                        editor.writeValueAt(hourBytes, hour, denominator);
                        byte[] minuteBytes = new byte[8];
                        editor.writeValueAt(minuteBytes, minute, denominator);
                        byte[] secondBytes = new byte[8];
                        editor.writeValueAt(secondBytes, second, denominator);

                        byte[] valueBytes_3 = new byte[24];
                        // 0～7:時,8～15:分,16～23:秒
                        System.arraycopy(hourBytes, 0, valueBytes_3, 0, hourBytes.length);
                        System.arraycopy(minuteBytes, 0, valueBytes_3, 8, minuteBytes.length);
                        System.arraycopy(secondBytes, 0, valueBytes_3, 16, secondBytes.length);
                        editor.writeTagBytes(7, valueBytes_3);
                    }
                }
            }

            // セーブ
            editor.saveAs(targetPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
