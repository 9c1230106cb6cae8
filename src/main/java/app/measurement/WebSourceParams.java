package app.measurement;

/** The parameters of registering a web attribution source (a call the app does not make). */
public final class WebSourceParams {
}
