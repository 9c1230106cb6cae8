// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package h4;

/** Settings of a client (default ones). */
public final class d_2 {
    public static final d_2 c = new d_2();
}
