// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package modules;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Version look-up of loadable code modules. A module bundled in the app declares its version in
 * the class com.google.android.gms.dynamite.descriptors.&lt;module&gt;.ModuleDescriptor; remote modules
 * come from Google Play services, which is not installed here, so their version is 0.
 */
public final class ModuleLoader {
    private ModuleLoader() {
    }

    public static int localVersion(Context context, String moduleId) {
        try {
            Class<?> descriptor = context.getApplicationContext().getClassLoader()
                    .loadClass("com.google.android.gms.dynamite.descriptors." + moduleId + ".ModuleDescriptor");
            if (!moduleId.equals(descriptor.getDeclaredField("MODULE_ID").get(null))) {
                return 0;
            }
            return descriptor.getDeclaredField("MODULE_VERSION").getInt(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    public static int remoteVersion(Context context, String moduleId, boolean forceStaging) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        // Play services is present but its module provider can't be reached from here.
        return 0;
    }
}
