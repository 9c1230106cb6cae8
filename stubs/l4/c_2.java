// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package l4;

import android.os.IBinder;

import com.google.android.gms.internal.auth.a_2;

/** A client bound to a Play-services service: s() is the proxy through which calls reach it. */
public class c_2 {
    public IBinder binder;
    public String descriptor;

    public a_2 s() {
        return new a_2(binder, descriptor);
    }
}
