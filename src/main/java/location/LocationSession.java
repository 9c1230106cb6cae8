package location;

import android.location.Location;

import java.util.ArrayList;

/**
 * The GPS logger's location session: the fixes received since the last hand-on (locations; the
 * most accurate one is kept and sent, ActionRunnable kind 21), whether that hand-on is already
 * scheduled (pending), the location client (loader) and the listener that startLogging joins to
 * it (pendingListener).
 */
public final class LocationSession {
    private static LocationSession instance;

    public final ArrayList<Location> locations = new ArrayList<>();
    public boolean pending;
    public Object loader;
    public Object pendingListener;

    public static synchronized LocationSession getInstance() {
        if (instance == null) {
            instance = new LocationSession();
        }
        return instance;
    }

    /**
     * Ends the session: the location updates stop, the client stops handing fixes to this
     * record and the buffered fixes are dropped.
     */
    public void release() {
        LocationClient client = (LocationClient) this.loader;
        if (client != null && client.client instanceof y4.a_2) {
            ((y4.a_2) client.client).e((app.gpslog2.ResultHolder) client.callback);
        }
        if (client != null && client.listener == this.pendingListener) {
            client.listener = null;
        }
        this.pendingListener = null;
        synchronized (this.locations) {
            this.locations.clear();
        }
        this.pending = false;
    }
}
