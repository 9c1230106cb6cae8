package modules;

import android.content.Context;

/** Tells the versions of a loadable code module: the one in the app and the one the platform offers. */
public interface VersionSource {
    int localVersion(Context context, String moduleId);

    int remoteVersion(Context context, String moduleId, boolean forceStaging);
}
