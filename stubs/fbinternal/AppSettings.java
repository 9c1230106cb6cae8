// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbinternal;

/**
 * The settings the Facebook server holds for the app: activateEnabled allows the automatic
 * app-activation event, iapLoggingEnabled the automatic purchase events. current is null until
 * they were fetched (they can't be here); DEFAULT is all off.
 */
public final class AppSettings {
    public static final AppSettings DEFAULT = new AppSettings();
    public static AppSettings current;

    public boolean activateEnabled;
    public boolean iapLoggingEnabled;
}
