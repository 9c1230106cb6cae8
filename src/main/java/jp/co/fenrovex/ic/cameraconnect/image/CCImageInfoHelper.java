/*
 * Builds display strings for a camera item: its shooting date and time, a label of base name plus
 * file format, and a star string for its rating. Each method is static and returns an empty string
 * when the item lacks the relevant data. The name label also depends on which camera is connected
 * through EOSCore at call time.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class CCImageInfoHelper {

    /**
     * Returns "" when the item has no shooting time; otherwise it returns a locale-dependent
     * MEDIUM date, a space, then a 24-hour time, all rendered in UTC rather than the device zone.
     */
    static public String getItemShootingDateStr(EOSItem item) {
        String retStr = "";

        if (item.getShootingTime() != null) {
            // Get date string in UTC.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The Calendar only carries the UTC zone and the instant; both formatters take their
            // zone from it, so date and time cannot fall on different days.
            calendar.setTimeInMillis(item.getShootingTime().getTime());
            java.text.DateFormat formatter = java.text.DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            formatter.setTimeZone(calendar.getTimeZone());
            String date = formatter.format(calendar.getTime());
            // Format the time in the same time zone and append it after the date.
            SimpleDateFormat local = new SimpleDateFormat("HH:mm:ss", Locale.US);
            local.setTimeZone(calendar.getTimeZone());
            retStr = date + " " + local.format(calendar.getTime());
        }
        return retStr;
    }

    /**
     * The format part is chosen in order: any group item wins as "RAW+JPEG", then JPEG, RAW or CRW
     * as "RAW", AVI, MOV, MP4. For example, "IMG_0001.JPG" with a group item and a non-DC_IML
     * camera gives "IMG_0001 RAW+JPEG". With no camera connected it gives only "RAW+JPEG". An
     * unlisted format leaves just the name and a trailing space, or "".
     */
    static public String getItemNameStr(EOSItem item) {
        String retStr = "";
        if (item.getItemName() != null) {
            String itemName = item.getItemName();
            // The file name without extension is shown only for a connected camera other than DC_IML.
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if ((null != camera) && (EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML != camera.getTypeOfCamera())) {
                // The cut is at the last dot, so "A.B.JPG" keeps "A.B". The trailing space
                // separates the name from the format label appended below.
                retStr = itemName.substring(0, itemName.lastIndexOf('.')) + " ";
            }
            if (item.getGroupItem() != null) {
                retStr = retStr + "RAW+JPEG";
            }else if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_JPEG) {
                retStr = retStr + "JPEG";
            }else if ((item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW) || (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_CRW)) {
                retStr = retStr + "RAW";
            }else if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_AVI) {
                retStr = retStr + "AVI";
            }else if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_MOV) {
                retStr = retStr + "MOV";
            }else if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_MP4) {
                retStr = retStr + "MP4";
            }
        }
        return retStr;
    }

    /**
     * Maps ratings 1 to 5 to that many stars; NONE and any value not listed leave the result as
     * "".
     */
    static public String getItemRatingStr(EOSItem item) {
        String retStr = "";
        EOSItem.RatingValue rating = item.getRating();
        switch (rating) {
            case EOS_RATING_VALUE_NONE:
                retStr = "";
                break;
            case EOS_RATING_VALUE_1:
                retStr = "★";
                break;
            case EOS_RATING_VALUE_2:
                retStr = "★★";
                break;
            case EOS_RATING_VALUE_3:
                retStr = "★★★";
                break;
            case EOS_RATING_VALUE_4:
                retStr = "★★★★";
                break;
            case EOS_RATING_VALUE_5:
                retStr = "★★★★★";
                break;
        }
        return retStr;
    }
}
