// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package x7;

/**
 * The stored installation of the app at the messaging backend: a the installation id, b the
 * registration status (1-based), c the auth token, d the refresh token, e the token lifetime and
 * f its creation time in seconds, g the last error.
 */
public final class a_2 {
    public final String a;
    public final int b;
    public final String c;
    public final String d;
    public final long e;
    public final long f;
    public final String g;

    public a_2(String a, int b, String c, String d, long e, long f, String g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
