package app.measurement;

/** The parameters of deleting measurement data (a call the app does not make). */
public final class DeletionParams {
}
