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
