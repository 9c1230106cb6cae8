package app.measurement;

import android.net.Uri;
import android.view.InputEvent;

/** The platform's attribution measurement: registers attribution sources and triggers, tells whether it is on. */
public interface MeasurementService {
    void registerSource(Uri attributionSource, InputEvent inputEvent);

    void registerTrigger(Uri trigger);

    int getMeasurementApiStatus();
}
