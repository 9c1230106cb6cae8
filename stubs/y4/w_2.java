// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.IBinder;

import com.google.android.gms.internal.auth.a_2;

/** The location service's binder as seen by its client. */
public final class w_2 extends a_2 {
    public w_2(IBinder binder) {
        super(binder, "com.google.android.gms.location.internal.IGoogleLocationManagerService");
    }
}
