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
