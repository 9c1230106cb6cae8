// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package y4;

import android.os.Parcel;
import android.os.Parcelable;

/** Parcel helpers of the location service calls. */
public final class b_2 {
    private b_2() {
    }

    /** Writes a value that may be null: 0 alone, or 1 then the value. */
    public static void b(Parcel parcel, Object value) {
        if (value instanceof Parcelable) {
            parcel.writeInt(1);
            ((Parcelable) value).writeToParcel(parcel, 0);
        } else {
            parcel.writeInt(0);
        }
    }
}
