package location;

/**
 * The location client set up once per process by GpsLogManager.startLogging: the request
 * (update intervals and accuracy), the client that delivers the fixes, the ResultHolder that it
 * delivers them to, and the listener (an AppCallbackHub of type 3 on the LocationSession) that
 * the fixes are handed on to. A fix that arrives while listener is null is dropped.
 */
public final class LocationClient {
    /** The one client of the process; null until logging starts the first time. */
    public static LocationClient instance;

    public Object request;
    public Object client;
    public Object callback;
    public Object listener;
}
