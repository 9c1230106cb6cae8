package app.measurement;

/** The parameters of registering an app trigger (a call the app does not make). */
public final class AppTriggerParams {
}
