// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package modules;

/** The versions of a module and the choice made: 0 none, -1 the local copy, 1 the remote one. */
public final class VersionSelection {
    public int localVersion;
    public int remoteVersion;
    public int choice;
}
