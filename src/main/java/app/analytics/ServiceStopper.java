package app.analytics;

import android.content.Intent;

/** A service that stops itself once its last start request is done. */
public interface ServiceStopper {
    /** Stops the service if startId is its last start request; true when it did. */
    boolean stopForStartId(int startId);

    /** Releases the wake lock that came with a finished start intent. */
    void finishIntent(Intent intent);
}
