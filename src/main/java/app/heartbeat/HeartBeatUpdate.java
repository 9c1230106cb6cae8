/*
 * Prefs edit that records one heartbeat: it adds the agent string to a set under datesKey, bumps a
 * running count and remembers the agent as the last one. When the agent equals the last recorded
 * one, it only moves the entry if the stored tag's name differs. Once the count reaches 29, each
 * new entry first evicts the smallest string found in any stored set, so the count stays at 29.
 */
package app.heartbeat;

import app.function.UnaryAction;
import app.prefs.MutablePrefs;
import app.prefs.PrefKey;
import app.rules.TaskUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class HeartBeatUpdate implements UnaryAction {
    public final String agent;
    public final PrefKey datesKey;
    public final HeartBeatStore store;
    public final String tag;

    public HeartBeatUpdate(HeartBeatStore heartBeatStore, String agent, String tag, PrefKey datesKey) {
        this.store = heartBeatStore;
        this.agent = agent;
        this.tag = tag;
        this.datesKey = datesKey;
    }

    @Override
    public final Object apply(Object obj) {
        HeartBeatStore heartBeatStore = this.store;
        String agent = this.agent;
        String tag = this.tag;
        PrefKey datesKey = this.datesKey;
        MutablePrefs prefs = (MutablePrefs) obj;
        Long zero = 0L;
        // When the agent differs from the last recorded agent, the counting path below runs
        // instead.
        if (((String) TaskUtils.getOrDefault(prefs, HeartBeatStore.LAST_AGENT_KEY, "")).equals(agent)) {
            PrefKey agentTag = heartBeatStore.lookupAgentTag(prefs, agent);
            // If no tag is found, or the found tag already has this tag's name, there is nothing
            // to move and prefs are left unchanged.
            if (agentTag == null || agentTag.name.equals(tag)) {
                return null;
            }
            synchronized (heartBeatStore) {
                heartBeatStore.clearAgentTag(prefs, agent);
                // A fresh HashSet is built from the stored set, or from an empty one, and written
                // back, instead of adding to the stored set object.
                HashSet dates = new HashSet<>((Collection) TaskUtils.getOrDefault(prefs, datesKey, new HashSet<>()));
                dates.add(agent);
                prefs.putSet(datesKey, dates);
            }
            return null;
        }
        PrefKey countKey = HeartBeatStore.COUNT_KEY;
        long longValue = (Long) TaskUtils.getOrDefault(prefs, countKey, zero);
        // Example: a count of 29 meets 29 + 1 == 30, so one date is evicted, longValue becomes 28,
        // and the final write stores 29 again; a count of 10 skips eviction and stores 11.
        if (longValue + 1L == 30L) {
            // Drops the oldest stored date to make room for the new one.
            synchronized (heartBeatStore) {
                long storedCount = (Long) TaskUtils.getOrDefault(prefs, countKey, zero);
                String oldestKeyName = "";
                Set oldestSet = new HashSet<>();
                String oldestDate = null;
                for (Map.Entry entry : (Set<Map.Entry>) (Set) prefs.asMap().entrySet()) {
                    if (entry.getValue() instanceof Set) {
                        Set value = (Set) entry.getValue();
                        for (String date : (Set<String>) value) {
                            // Keeps the lexicographically smallest string over every Set value in
                            // prefs, along with the key name and set that hold it; on ties the
                            // first one met is kept.
                            if (oldestDate != null && oldestDate.compareTo(date) <= 0) {
                                continue;
                            }
                            oldestKeyName = ((PrefKey) entry.getKey()).name;
                            oldestDate = date;
                            oldestSet = value;
                        }
                    }
                }
                HashSet remaining = new HashSet<>(oldestSet);
                remaining.remove(oldestDate);
                // The set minus that string is written back under a key made from the owning
                // entry's name, and the count re-read under the lock is decremented.
                prefs.putSet(com.google.android.gms.internal.auth.j_2.j(oldestKeyName), remaining);
                PrefKey countKey1 = HeartBeatStore.COUNT_KEY;
                longValue = storedCount - 1L;
                prefs.put(countKey1, longValue);
            }
        }
        HashSet dates = new HashSet<>((Collection) TaskUtils.getOrDefault(prefs, datesKey, new HashSet<>()));
        dates.add(agent);
        prefs.putSet(datesKey, dates);
        // The count is written as longValue + 1, after any eviction has lowered longValue.
        prefs.put(HeartBeatStore.COUNT_KEY, longValue + 1L);
        prefs.put(HeartBeatStore.LAST_AGENT_KEY, agent);
        return null;
    }
}
