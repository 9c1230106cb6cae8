package app.analytics;

import android.content.Context;

/**
 * The analytics code's process-wide context: the application context it runs in and its log.
 * getInstance makes it on first use; later calls return the same one.
 */
public final class AppContext {
    private static AppContext instance;

    public final Context context;
    public final TaskDiagnostics logger = new TaskDiagnostics();
    public final ImageShowingOwner imageShowingOwner = new ImageShowingOwner();

    private AppContext(Context context) {
        this.context = context;
    }

    /** The shared context; the last two arguments are not used. */
    public static synchronized AppContext getInstance(Context context, Object options, Object initValue) {
        if (instance == null) {
            instance = new AppContext(context.getApplicationContext());
        }
        return instance;
    }

    /** Throws when a part of the analytics context is not set up yet. */
    public static void checkInitialized(Object part) {
        if (part == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
