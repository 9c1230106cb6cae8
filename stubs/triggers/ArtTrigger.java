// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package triggers;

import java.util.ArrayList;

import appevents.AppEventRecord;

/** Registers app events as attribution triggers; without the attribution service they are kept in triggers. */
public final class ArtTrigger {
    public static final ArtTrigger instance = new ArtTrigger();
    public final ArrayList<String> triggers = new ArrayList<>();

    private ArtTrigger() {
    }

    public synchronized void processEvent(String appId, AppEventRecord record) {
        triggers.add(record.name);
    }
}
