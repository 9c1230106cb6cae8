// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package d1;

import android.net.Uri;
import android.view.InputEvent;

import java.util.concurrent.Callable;

import app.attribution.AttributionManager;

/** Kind 4: registers an attribution source (uri, the input event that led to it) with the manager's measurement service. */
public final class s_2 implements Callable {
    public final AttributionManager manager;
    public final Uri uri;
    public final InputEvent inputEvent;
    public final int kind;

    public s_2(AttributionManager manager, Uri uri, InputEvent inputEvent, Object continuation, int kind) {
        this.manager = manager;
        this.uri = uri;
        this.inputEvent = inputEvent;
        this.kind = kind;
    }

    @Override
    public Object call() {
        manager.store.registerSource(uri, inputEvent);
        return null;
    }
}
