// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package com.google.android.gms.internal.auth;

import app.prefs.PrefKey;

/** Makes the preference key of a stored heart-beat entry from its name. */
public final class j_2 {
    private j_2() {
    }

    public static PrefKey j(String name) {
        return new PrefKey(name);
    }
}
