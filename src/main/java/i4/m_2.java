package i4;

import android.os.RemoteException;

/** A call made on a connected service client; its outcome finishes the given task source. */
public interface m_2 {
    void accept(Object client, Object completionSource) throws RemoteException;
}
