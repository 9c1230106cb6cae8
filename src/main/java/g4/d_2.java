package g4;

/** A feature that a service offers: p its name, d() its version. */
public final class d_2 {
    public final String p;
    public final long version;

    public d_2(String p, long version) {
        this.p = p;
        this.version = version;
    }

    public long d() {
        return version;
    }
}
