// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import app.function.UnaryAction;
import app.prefs.MutablePrefs;
import app.prefs.PrefKey;
import app.rules.TaskUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The recorded heart beats of one preferences file: each user-agent key holds the set of UTC dates
 * ("yyyy-MM-dd") it was seen on, COUNT_KEY the number of stored dates, LAST_AGENT_KEY the last date
 * recorded and TIMESTAMP_KEY the last time the whole record was read out. Every change goes
 * through {@link #queue}, which applies it to a fresh copy of the file and writes it back.
 */
public final class HeartBeatStore {
    public static final PrefKey LAST_AGENT_KEY = new PrefKey("last-used-date");
    public static final PrefKey COUNT_KEY = new PrefKey("fire-count");
    public static final PrefKey TIMESTAMP_KEY = new PrefKey("fire-global");

    public final SharedPreferences preferences;
    public final Editor queue;

    public HeartBeatStore(Context context, String name) {
        this.preferences = context.getSharedPreferences("FirebaseHeartBeat" + name, Context.MODE_PRIVATE);
        this.queue = new Editor(this.preferences);
    }

    /** Applies the edits one at a time to the file. */
    public static final class Editor {
        public final SharedPreferences preferences;

        public Editor(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public final synchronized Object edit(UnaryAction action) {
            MutablePrefs prefs = MutablePrefs.readFrom(this.preferences);
            Object result = action.apply(prefs);
            prefs.writeTo(this.preferences);
            return result;
        }

        public final synchronized MutablePrefs read() {
            return MutablePrefs.readFrom(this.preferences);
        }
    }

    /** The UTC date of millis as "yyyy-MM-dd": the unit one heart beat is recorded in. */
    public final String datesKeyFor(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The key whose date set holds date, or null. */
    public final PrefKey lookupAgentTag(MutablePrefs prefs, String date) {
        for (Map.Entry<PrefKey, Object> entry : prefs.asMap().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Set && ((Set) value).contains(date)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Removes date from whichever set holds it; a set left empty is removed. */
    public final synchronized void clearAgentTag(MutablePrefs prefs, String date) {
        PrefKey key = lookupAgentTag(prefs, date);
        if (key == null) {
            return;
        }
        HashSet dates = new HashSet<>((Set) prefs.get(key));
        dates.remove(date);
        prefs.putSet(key, dates);
    }

    /**
     * One result per user agent with the dates it was seen on, except the last recorded date
     * (which stays for the next read-out). Agents with no other date are left out.
     */
    public final synchronized ArrayList getHeartBeats() {
        MutablePrefs prefs = this.queue.read();
        String lastDate = (String) TaskUtils.getOrDefault(prefs, LAST_AGENT_KEY, "");
        ArrayList results = new ArrayList();
        for (Map.Entry<PrefKey, Object> entry : prefs.asMap().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Set) {
                HashSet<String> dates = new HashSet<>((Set<String>) value);
                dates.remove(lastDate);
                if (!dates.isEmpty()) {
                    results.add(new HeartBeatResult(entry.getKey().name, new ArrayList<>(dates)));
                }
            }
        }
        this.queue.edit(new TimestampUpdate(System.currentTimeMillis()));
        return results;
    }

    /**
     * After a read-out: every date but the last recorded one is dropped, and the count becomes the
     * number of dates kept (0 or 1).
     */
    public final synchronized void removeReportedDates(MutablePrefs prefs) {
        String lastDate = (String) TaskUtils.getOrDefault(prefs, LAST_AGENT_KEY, "");
        long kept = 0L;
        for (PrefKey key : new ArrayList<>(prefs.asMap().keySet())) {
            Object value = prefs.get(key);
            if (value instanceof Set) {
                Set dates = (Set) value;
                if (dates.contains(lastDate)) {
                    HashSet<String> only = new HashSet<>();
                    only.add(lastDate);
                    prefs.putSet(key, only);
                    kept = 1L;
                } else {
                    prefs.remove(key);
                }
            }
        }
        prefs.put(COUNT_KEY, kept);
    }
}
