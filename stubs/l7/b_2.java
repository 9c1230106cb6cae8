// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package l7;

import java.util.concurrent.Callable;

import app.attribution.AttributionManager;

/** Kind 1: asks the manager's measurement service whether measurement is on (its status code). */
public final class b_2 implements Callable {
    public final AttributionManager manager;
    public final int kind;

    public b_2(AttributionManager manager, Object continuation, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public Object call() {
        return manager.store.getMeasurementApiStatus();
    }
}
