/*
 * A binder interface through which a remote side delivers a RemoteResult.
 */
package app.analytics;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteResultCallback extends IInterface {
    void onResult(RemoteResult result) throws RemoteException;
}
