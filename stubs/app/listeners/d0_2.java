// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package app.listeners;

/** Names the location API that a location client is built for. */
public final class d0_2 {
    public final String name = "LocationServices.API";
}
