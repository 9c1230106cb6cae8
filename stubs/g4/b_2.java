// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package g4;

import android.app.PendingIntent;

/**
 * The outcome of connecting to a service: a the status code (4: a sign-in is required), b the
 * intent that resolves it, c a message.
 */
public final class b_2 {
    public final int a;
    public final PendingIntent b;
    public final String c;

    public b_2(int a, PendingIntent b, String c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
