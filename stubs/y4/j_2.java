// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A listener registration sent to the location service: a the operation (2 register with
 * callback), b the transport it replaces, c the new transport, e the listener's token.
 */
public final class j_2 implements Parcelable {
    public final int a;
    public final g_2 b;
    public final g_2 c;
    public final Object d;
    public final String e;

    public j_2(int a, g_2 b, g_2 c, Object d, String e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(a);
        parcel.writeStrongBinder(b);
        parcel.writeStrongBinder(c);
        parcel.writeString(e);
    }
}
