// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.LocationRequest;

/** A location request as sent to the location service, with its client-side options. */
public final class k implements Parcelable {
    public final LocationRequest a;
    public final Object b;
    public final boolean c;
    public final boolean d;
    public final boolean e;
    public final boolean f;
    public final long g;

    public k(LocationRequest a, Object b, boolean c, boolean d, boolean e, boolean f, long g) {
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
        parcel.writeInt(a.p);
        parcel.writeLong(a.q);
        parcel.writeLong(a.r);
        parcel.writeInt(c ? 1 : 0);
        parcel.writeInt(d ? 1 : 0);
        parcel.writeInt(e ? 1 : 0);
        parcel.writeInt(f ? 1 : 0);
        parcel.writeLong(g);
    }
}
