// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.IBinder;

import com.google.android.gms.internal.auth.a_2;

import java.util.HashMap;

/**
 * A client bound to the location service: A maps each registered listener key to its transport,
 * e() lists the features the service offers, s() is the bound service.
 */
public class h {
    public final HashMap A = new HashMap();
    public g4.d_2[] features;
    public IBinder binder;

    public g4.d_2[] e() {
        return features;
    }

    public a_2 s() {
        return new w_2(binder);
    }
}
