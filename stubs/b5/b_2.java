// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package b5;

/** The Play-services version the client code was built for. */
public final class b_2 {
    public static final int a = 12451000;
}
