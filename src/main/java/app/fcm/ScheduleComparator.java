/*
 * Comparator that orders message JSON objects by their schedule string, parsed with the given
 * SimpleDateFormat, earliest first.
 */
package app.fcm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScheduleComparator implements Comparator {
    public final InAppNoticeManager storage;
    /**
     * SimpleDateFormat keeps internal parse state, so sharing this comparator across threads needs
     * outside synchronization.
     */
    public final SimpleDateFormat format;

    public ScheduleComparator(InAppNoticeManager inAppNoticeManager, SimpleDateFormat simpleDateFormat) {
        this.storage = inAppNoticeManager;
        this.format = simpleDateFormat;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        JSONObject jSONObject = (JSONObject) obj;
        JSONObject jSONObject2 = (JSONObject) obj2;
        SimpleDateFormat simpleDateFormat = this.format;
        try {
            Date date = simpleDateFormat.parse(jSONObject.getString("schedule"));
            Date date2 = simpleDateFormat.parse(jSONObject2.getString("schedule"));
            // A missing schedule key or unparsable text is caught and gives 0. Such entries
            // therefore compare as equal to everything and have no defined position in the order.
            if (date != null) {
                return date.compareTo(date2);
            }
        } catch (JSONException e) {
            e.toString();
        } catch (ParseException e2) {
            e2.toString();
        }
        return 0;
    }
}
