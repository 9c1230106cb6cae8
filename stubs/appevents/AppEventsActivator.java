// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package appevents;

/** Sends the app-activation event once per process; activated is set when it was scheduled. */
public final class AppEventsActivator {
    public static final AppEventsActivator INSTANCE = new AppEventsActivator();
    public static boolean activated;

    private AppEventsActivator() {
    }
}
