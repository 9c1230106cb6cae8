// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbinternal;

import android.content.Intent;

import java.util.HashMap;

import fbcore.CallbackRegistry;

/**
 * The activity-result callbacks of the Facebook flows by request code: those of this registry
 * first, then the ones registered for every registry (staticCallbacks, under staticLock).
 */
public final class CallbackRegistryImpl implements CallbackRegistry {
    public static final Object staticLock = new Object();
    public static final HashMap staticCallbacks = new HashMap();

    public final HashMap callbacks = new HashMap();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = (Callback) callbacks.get(requestCode);
        if (callback == null) {
            synchronized (staticLock) {
                callback = (Callback) staticCallbacks.get(requestCode);
            }
        }
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    /** One flow's handling of its activity result. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }
}
