package k1;

import android.widget.TextView;

/** A helper bound to one text view (a). */
public final class g_2 {
    public final TextView a;

    public g_2(TextView a) {
        this.a = a;
    }
}
