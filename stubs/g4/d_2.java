// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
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
