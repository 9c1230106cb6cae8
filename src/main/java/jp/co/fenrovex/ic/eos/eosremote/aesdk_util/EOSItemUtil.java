/*
 * Helpers for EOSItem objects. One method turns an item's image quality into a value in which
 * movie items have their low 24 bits forced to 1. The others write a debug dump of an item list to
 * the Android log. The dump runs only when ER4CC.isDEBUG() is true. Each item's two dates go
 * through a shared helper that puts a fixed-width placeholder in place of a null date, so the
 * columns stay aligned.
 */
package jp.co.fenrovex.ic.eos.eosremote.aesdk_util;

import android.util.Log;

import com.fenrovex.eos.EOSItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.ic.eos.eosremote.ER4CC;

//================================================================================
/**
 * C:EOSItemの共通処理：
 */
//================================================================================
public class EOSItemUtil {
    //[ DEBUG support ]//////////////////////////////////////////////////////////
    private static final String TAG = "EOSItemUtil";
    /**
     * Shared by every dump call. The pattern always yields 23 characters, and this sets the width
     * that the null placeholder below has to match.
     */
    private static final SimpleDateFormat
            g_sdf4DateTime = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss.SSS");
    /**
     * Column header printed once before the item lines. Its labels line up with the "[no]name,
     * camDate, exifTime" layout of each item line.
     */
    private static final String g_strEosItemList_lineInfo =
            "  [no]FileName      ShootingDate@Cam(Int64)                 ShootingTime@Exif(Int64)                ";
    /**
     * "null(---)" plus 29 padding characters gives 38 characters. That is the width of a formatted
     * date followed by a 13-digit millisecond count in parentheses (23 + 1 + 13 + 1).
     */
    private static final String g_strEosItemList_dateNull = String.format("null(---)%-29s", " ");
    //[ DEBUG support ]//////////////////////////////////////////////////////////

    //[ method ]/////////////////////////////////////////////////////////////////
    /***
     * 特定のEOSItemの場合にも対応した ImageQuality の取得
     * @param in_eosItem
     * @return (in_eosItem==nullなら-1)。動画の場合は下位24ビットを1で埋めたImageQuality
     */
    public static int getNormalizeMovieImageQuality( final EOSItem in_eosItem ) {
        // A null item returns -1 because the quality is read only inside the null check.
        int nRetValue = -1;
        if ( in_eosItem != null ) {
            int nResolution = in_eosItem.getImageQuality();
            EOSItem.ItemType type = in_eosItem.getItemType();
            if ( type != EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE ) {
                nRetValue = nResolution;
            } else {
                // For example, a movie quality of 0x12000000 becomes 0x12ffffff. Only the top 8
                // bits of the original survive, so movies that share a top byte give equal values.
                nRetValue = nResolution | 0x00ffffff;   // 下位24ビットを1で埋める
            }
        }
        return nRetValue;
    }

    /***
     * Log出力専用：リスト内容の出力
     * @param in_itemList
     */
    public static void putLog_eosItemList( final String in_strTitle, final List<EOSItem> in_itemList ) {
        if ( ER4CC.isDEBUG() ) {
            // A null list is logged as count=0 and the loop is skipped, so get() is never called
            // on null.
            int nCount = ( in_itemList == null )
                        ? 0
                        : in_itemList.size();
            String strLog = String.format( "■%s - count=%d", in_strTitle, nCount );
            Log.d( TAG, strLog );
            Log.d( TAG, g_strEosItemList_lineInfo );
            for ( int i = 0; i < nCount; i++ ) {
                EOSItem eosItem = in_itemList.get( i );
                String strFileName = eosItem.getItemName();
                Date d_strCamDate = eosItem.getShootingDate();
                String strCamDate = putLog_eosItemList_sub__date2FormatString( d_strCamDate );
                Date d_strExifTime = eosItem.getShootingTime();
                String strExifTime = putLog_eosItemList_sub__date2FormatString( d_strExifTime );

                // The index is right-aligned in two columns under the header's [no]. Both date
                // columns come from the helper below, so they have the same width whether a date
                // is null or not.
                strLog = String.format( "  [%2d]%s, %s, %s", i, strFileName, strCamDate, strExifTime );
                Log.d( TAG, strLog );
            }
        }
    }
    // null対応の fomat(for Logger)
    private static String putLog_eosItemList_sub__date2FormatString( final Date in_strDate ) {
        String strDate;
        if ( in_strDate == null ) {
            strDate = g_strEosItemList_dateNull;
        } else {
            // The raw millisecond value is printed next to the formatted text, and both are read
            // from the same Date.
            long    nTick = in_strDate.getTime();
            strDate = String.format(
                       "%s(%d)"
                    , g_sdf4DateTime.format( in_strDate )
                    , nTick );
        }
        return strDate;
    }

    private EOSItemUtil() {
    }
}
