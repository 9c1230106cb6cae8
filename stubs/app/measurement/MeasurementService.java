// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package app.measurement;

import android.net.Uri;
import android.view.InputEvent;

/** The platform's attribution measurement: registers attribution sources and triggers, tells whether it is on. */
public interface MeasurementService {
    void registerSource(Uri attributionSource, InputEvent inputEvent);

    void registerTrigger(Uri trigger);

    int getMeasurementApiStatus();
}
