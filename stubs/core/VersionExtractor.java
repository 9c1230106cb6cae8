// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package core;

/**
 * Which value a library-version component reports: 14 the target SDK, 15 the minimum SDK, 16 the
 * device type, any other kind the installer of the app.
 */
public final class VersionExtractor {
    public final int kind;

    public VersionExtractor(int kind) {
        this.kind = kind;
    }
}
