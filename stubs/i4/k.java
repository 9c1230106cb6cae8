// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package i4;

/** Hands one event to a registered listener. */
public interface k {
    void onCallback(Object listener);
}
