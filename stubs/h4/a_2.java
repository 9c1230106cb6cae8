// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package h4;

/** Options of a client API (none here). */
public final class a_2 {
}
