// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package i4;

import android.os.RemoteException;

/** A call made on a connected service client; its outcome finishes the given task source. */
public interface m_2 {
    void accept(Object client, Object completionSource) throws RemoteException;
}
