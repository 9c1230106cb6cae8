package com.google.firebase;

/**
 * Stand-in for Firebase Common's registrar (Firebase needs Google Play services, which can't run
 * here): only the installer-name cleaning that the app's version reporting calls.
 */
public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {
    }

    /** The installer package name made safe for a version string: spaces and slashes become '_'. */
    public static String a(String installerPackageName) {
        return installerPackageName.replace(' ', '_').replace('/', '_');
    }
}
