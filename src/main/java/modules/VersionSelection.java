package modules;

/** The versions of a module and the choice made: 0 none, -1 the local copy, 1 the remote one. */
public final class VersionSelection {
    public int localVersion;
    public int remoteVersion;
    public int choice;
}
