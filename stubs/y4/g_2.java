// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.Binder;

import com.google.android.gms.internal.measurement.b4_2;

/** The binder through which the location service reaches one registered listener (m its holder). */
public final class g_2 extends Binder {
    public final b4_2 m;

    public g_2(b4_2 m) {
        this.m = m;
    }
}
