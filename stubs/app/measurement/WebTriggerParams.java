// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package app.measurement;

/** The parameters of registering a web trigger (a call the app does not make). */
public final class WebTriggerParams {
}
