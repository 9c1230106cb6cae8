package com.google.android.gms.internal.auth;

/** Small checks used by the login and text code. */
public final class p_2 {
    private p_2() {
    }

    /** The re-authorize flag of a new login request: set while a signed-in user's token is still held. */
    public static boolean h() {
        return fbcore.AccessTokenStore.Companion.getInstance().currentToken != null;
    }

    /** Throws IllegalArgumentException for a negative value. */
    public static void b(int value) {
        if (value < 0) {
            throw new IllegalArgumentException("negative: " + value);
        }
    }
}
