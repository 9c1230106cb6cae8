// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbcore;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/** The Facebook SDK's settings: the app's context, its Facebook app id (manifest meta-data) and its worker threads. */
public final class SdkConfig {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private SdkConfig() {
    }

    public static Context getContext() {
        return CCApp.getInstance().getApplicationContext();
    }

    /** The value of the manifest meta-data com.facebook.sdk.ApplicationId, or null. */
    public static String getApplicationId() {
        Context context = getContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Executor getExecutor() {
        return EXECUTOR;
    }
}
