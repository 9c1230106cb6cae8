package requestcodes;

/** Activity request codes of the Facebook flows: 64206 (0xface) for the first (login), then one up per flow. */
public final class RequestCodes {
    private RequestCodes() {
    }

    public static int of(int flow) {
        return 0xface + flow - 1;
    }
}
