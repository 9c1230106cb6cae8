// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package i4;

/** Identifies a registered listener: a the listener object, b its type name. */
public final class j_2 {
    public final Object a;
    public final String b;

    public j_2(Object a, String b) {
        this.a = a;
        this.b = b;
    }
}
