/*
 * Converts capture date strings that begin in year/month/day form into text for the device's
 * default locale. Both public methods validate the argument and parse its leading yyyy/MM/dd part
 * with SimpleDateFormat. They then format the date in the locale's medium date style, and
 * getLocaledCaptureDate also appends whatever follows the first space, unchanged. Input that is
 * rejected or fails to parse yields an empty string.
 */
package jp.co.fenrovex.ic.camcomapp.share.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LocaleUtil {
    private static String TAG = "LocaleUtil";		// ログ用Tag
    private static boolean DEBUG= false;

    /**
     * date を現在のロケール用Stringに変換して返す
     * @param in_date	例）2017/01/17
     * @return	String  例）"2017年1月17日"    日付のみ
     */
    private static String getLocaledCaptureDate__sub_date2LocaleString(Date in_date){

        Locale locale = Locale.getDefault();
        // The MEDIUM style varies by locale; a US locale, for example, renders 2017/01/17 as Jan
        // 17, 2017.
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        String ymd = df.format(in_date);

        return ymd;
    }
    private static boolean getLocaledCaptureDate__sub_checkArg(String in_captureDate){

        return !(in_captureDate == null || in_captureDate == "" );
    }

    private static Date getLocaledCaptureDate__sub_string2Date(String in_captureDate){
        // parse reads only as much text as the pattern needs, so a trailing time such as 13:11:09
        // does not make it fail. The parser is lenient by default, so 2017/13/01 rolls over to
        // 2018/01/01; it uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date = null;
        try {
            // Dateに変換
            date = sdf.parse(in_captureDate);
        }
        catch (ParseException ex) {
            // After a parse failure the trace is printed and null is returned, which both callers
            // turn into an empty result.
            ex.printStackTrace();
        }

        return date;
    }
    /**
     * 現在のロケール用 文字列に変換して返す
     * @param captureDate	例）2017/01/17 13:11:09
     * @return	String  例）"2017年1月17日 13:11:09"
     */
    public static String getLocaledCaptureDate(String captureDate){

        String localedCaptureDate = "";

        if (getLocaledCaptureDate__sub_checkArg(captureDate) == false){
            // 引数なし or 不正
            
        }else{

            Date date = getLocaledCaptureDate__sub_string2Date(captureDate);
            if(date != null){

                String ymd = getLocaledCaptureDate__sub_date2LocaleString(date);

                // The time part follows the first space; input with no space yields the date only.
                int spacePoint = captureDate.indexOf(" ");
                String captureDateTimeStr = spacePoint < 0 ? "" : captureDate.substring(spacePoint + 1);

                // Example: 2017/01/17 13:11:09 under a US locale becomes Jan 17, 2017 13:11:09.
                localedCaptureDate = spacePoint < 0 ? ymd : ymd + " " + captureDateTimeStr;

                if(DEBUG) Log.e(TAG, "spacePoint         : " + spacePoint);
                if(DEBUG) Log.e(TAG, "captureDateTimeStr : " + captureDateTimeStr);
                if(DEBUG) Log.e(TAG, "captureDate        : " + captureDate.toString());
                if(DEBUG) Log.e(TAG, "ymd  : " + ymd);
            }
        }
        return localedCaptureDate;
    }
    /**
     * 現在のロケール用 文字列(日付のみ)に変換して返す
     * @param in_captureDate	例）2017/01/17
     * @return	String  例）"2017年1月17日"
     */
    public static String getLocaledCaptureDate_dateOnly(String in_captureDate){

        String localedCaptureDate = "";

        if (getLocaledCaptureDate__sub_checkArg(in_captureDate) == false){
            // 引数なし or 不正

        }else{
            Date date = getLocaledCaptureDate__sub_string2Date(in_captureDate);
            if(date != null){

                String ymd = getLocaledCaptureDate__sub_date2LocaleString(date);
                // Any time portion after the date is dropped here.
                localedCaptureDate = ymd;

                if(DEBUG) Log.e(TAG, "captureDate        : " + in_captureDate.toString());
                if(DEBUG) Log.e(TAG, "ymd  : " + ymd);
            }
        }
        return localedCaptureDate;
    }
}
