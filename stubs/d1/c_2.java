// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package d1;

import android.net.Uri;

import java.util.concurrent.Callable;

import app.attribution.AttributionManager;

/** Kind 7: registers an attribution trigger (uri) with the manager's measurement service. */
public final class c_2 implements Callable {
    public final AttributionManager manager;
    public final Uri uri;
    public final int kind;

    public c_2(AttributionManager manager, Uri uri, Object continuation, int kind) {
        this.manager = manager;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public Object call() {
        manager.store.registerTrigger(uri);
        return null;
    }
}
