// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package app.executor;

import android.content.Context;

import app.heartbeat.HeartBeatStore;
import app.provider.InstanceProvider;

/** Builds the heart-beat store for one preferences name. */
public final class StoreFactory implements InstanceProvider {
    public final Context context;
    public final String name;

    public StoreFactory(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public final Object get() {
        return new HeartBeatStore(this.context, this.name);
    }
}
