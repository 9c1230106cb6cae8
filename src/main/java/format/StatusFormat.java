package format;

/** Log text of a status value. */
public final class StatusFormat {
    private StatusFormat() {
    }

    public static String formatStatus(String label, int status) {
        return label + status;
    }
}
