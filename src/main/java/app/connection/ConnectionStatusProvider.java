package app.connection;

/** Label under which a streaming status code is logged. */
public final class ConnectionStatusProvider {
    private ConnectionStatusProvider() {
    }

    public static String updateStatus(int code) {
        return "status" + code;
    }
}
