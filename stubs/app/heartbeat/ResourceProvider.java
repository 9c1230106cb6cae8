// Stand-in for Google's measurement library (Firebase Analytics' internals), which needs Google Play services: events and settings stay in this process.
package app.heartbeat;

import android.content.Context;
import android.content.res.Resources;

/** Gives the app's resources to the measurement code. */
public final class ResourceProvider {
    public final Context context;

    public ResourceProvider(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }
}
