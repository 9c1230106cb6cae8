// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location-updates registration sent to the location service: a the operation (1 register),
 * b the request, d the listener's transport, f the result callback, g the listener's token.
 */
public final class l implements Parcelable {
    public final int a;
    public final k b;
    public final Object c;
    public final g_2 d;
    public final Object e;
    public final c_2 f;
    public final String g;

    public l(int a, k b, Object c, g_2 d, Object e, c_2 f, String g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        b_2.b(parcel, b);
        parcel.writeStrongBinder(d);
        parcel.writeString(g);
    }
}
