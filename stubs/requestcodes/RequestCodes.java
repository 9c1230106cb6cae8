// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package requestcodes;

/** Activity request codes of the Facebook flows: 64206 (0xface) for the first (login), then one up per flow. */
public final class RequestCodes {
    private RequestCodes() {
    }

    public static int of(int flow) {
        return 0xface + flow - 1;
    }
}
