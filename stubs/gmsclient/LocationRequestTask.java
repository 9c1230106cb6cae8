// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package gmsclient;

import com.google.android.gms.internal.measurement.b4_2;

/** A running location-updates registration: state is the holder of its listener. */
public final class LocationRequestTask {
    public final b4_2 state;

    public LocationRequestTask(b4_2 state) {
        this.state = state;
    }
}
