package modules;

import android.content.Context;

/** Chooses which copy of a loadable code module to use from the versions a source reports. */
public interface ModulePolicy {
    VersionSelection select(Context context, String moduleId, VersionSource source);
}
