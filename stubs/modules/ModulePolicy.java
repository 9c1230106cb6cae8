// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package modules;

import android.content.Context;

/** Chooses which copy of a loadable code module to use from the versions a source reports. */
public interface ModulePolicy {
    VersionSelection select(Context context, String moduleId, VersionSource source);
}
