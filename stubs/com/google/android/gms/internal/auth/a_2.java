// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package com.google.android.gms.internal.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The client side of a bound service's binder: O() starts a call's data parcel with the
 * interface name, Q(data, code) sends it and reads the reply's exception.
 */
public class a_2 {
    public final IBinder m;
    public final String n;

    public a_2(IBinder m, String n) {
        this.m = m;
        this.n = n;
    }

    public Parcel O() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(n);
        return data;
    }

    public void Q(Parcel data, int code) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            m.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }
}
