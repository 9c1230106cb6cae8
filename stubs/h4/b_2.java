// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package h4;

/** Holds the "no options" value of a client API. */
public final class b_2 {
    public static final a_2 n = new a_2();
}
