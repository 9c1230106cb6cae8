package app.measurement;

/** The parameters of registering a web trigger (a call the app does not make). */
public final class WebTriggerParams {
}
