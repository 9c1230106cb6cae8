package fbinternal;

/** The settings the Facebook server holds for the app: activateEnabled allows the automatic app-activation event. */
public final class AppSettings {
    public boolean activateEnabled;
}
