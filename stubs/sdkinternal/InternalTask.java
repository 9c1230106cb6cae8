// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdkinternal;

import android.util.Log;

import appevents.EventDispatcher;

/** Kind 5: the daily app-events task: reports how many events wait to be sent. */
public final class InternalTask implements Runnable {
    public final int kind;

    public InternalTask(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        int count;
        synchronized (EventDispatcher.pending) {
            count = EventDispatcher.pending.size();
        }
        Log.i("AppEvents", count + " app events wait to be sent");
    }
}
