package format;

/** Log text of a status value. */
public final class ConnectionStatusProvider {
    private ConnectionStatusProvider() {
    }

    public static String formatStatus(String label, int status) {
        return label + status;
    }
}
