// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.actions;

import app.function.UnaryAction;
import app.heartbeat.HeartBeatStore;
import app.prefs.MutablePrefs;

/**
 * An edit of the heart-beat store chosen by kind: 2 drops the dates that have been read out
 * (HeartBeatStore.removeReportedDates); any other kind clears the whole record.
 */
public final class StoreAction implements UnaryAction {
    public final int kind;
    public final HeartBeatStore store;

    public StoreAction(int kind, HeartBeatStore store) {
        this.kind = kind;
        this.store = store;
    }

    @Override
    public final Object apply(Object obj) {
        MutablePrefs prefs = (MutablePrefs) obj;
        if (this.kind == 2) {
            this.store.removeReportedDates(prefs);
        } else {
            prefs.asMap().clear();
        }
        return null;
    }
}
