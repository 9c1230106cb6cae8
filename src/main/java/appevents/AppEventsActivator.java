package appevents;

/** Sends the app-activation event once per process; activated is set when it was scheduled. */
public final class AppEventsActivator {
    public static final AppEventsActivator INSTANCE = new AppEventsActivator();
    public static boolean activated;

    private AppEventsActivator() {
    }
}
