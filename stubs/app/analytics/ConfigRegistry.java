// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: the list of settings read.
package app.analytics;

import java.util.ArrayList;
import java.util.List;

/** The measurement settings that have been read (the flag reads of CameraEventHandler touch it). */
public final class ConfigRegistry {
    public static final List flags = new ArrayList();

    private ConfigRegistry() {
    }
}
