package app.libversion;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.R;
import app.analytics2.CameraAnalytics;
import app.callbacks.ActionHandler;
import app.galvivik.ReportUploader;
import app.galvivik.RequestCallback;
import app.scroll.DispatchRunnable;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureObserver;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * The app's shared helpers: permissions, system settings, system bars, versions, locale and
 * notification channels (static; getInstance gives the shared instance that some callers go
 * through). An instance made with a kind and a target is a callback handed to a view, an upload
 * or a camera call; target is the object it acts on (kinds 16, 25, 26, 28).
 *
 * Permission kinds: 1 Bluetooth (scan and connect; location before Android 12), 2 precise
 * location, 3 location, 4 background location, 5 photo storage, 6 notifications, 7 camera-app
 * media access (images and videos). Permission states: 1 not granted yet (may be requested),
 * 2 denied for good (only the settings screen helps), 3 granted.
 * Settings screens (CCAppUtil.OsSettingType in order): 1 app details, 2 Wi-Fi, 3 Bluetooth,
 * 4 NFC, 5 location.
 */
public class MultiHelper implements CaptureObserver, RequestCallback, CameraState2 {
    public static final int PERMISSION_NOT_GRANTED = 1;
    public static final int PERMISSION_DENIED = 2;
    public static final int PERMISSION_GRANTED = 3;

    private static MultiHelper instance;

    public final int kind;
    public final Object target;
    public Object service;

    public MultiHelper(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public static synchronized MultiHelper getInstance() {
        if (instance == null) {
            instance = new MultiHelper(0, null);
        }
        return instance;
    }

    private static Context appContext() {
        return CCApp.getInstance().getApplicationContext();
    }

    /**
     * Kind 28, the flash detail panel's callback (target: the ActionHandler that shows the panel
     * in a dialog with a close button): enables or disables that close button.
     */
    public void setCloseButtonEnabled(boolean enabled) {
        if (kind != 28 || !(target instanceof ActionHandler)) {
            return;
        }
        Object shown = ((ActionHandler) target).payload;
        if (shown instanceof CommonDialog) {
            Object dialog = ((CommonDialog) shown).dialog;
            if (dialog instanceof Dialog) {
                View closeButton = ((Dialog) dialog).findViewById(R.id.common_dialog_close_btn);
                if (closeButton != null) {
                    closeButton.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Kind 16, the file-upload step of an error-log upload (target: the ReportUploader that waits
     * on uploadReady): lets the uploader go on.
     */
    @Override
    public void onComplete() {
        if (kind == 16) {
            ((ReportUploader) target).uploadReady.release();
        }
    }

    /**
     * Kind 26, the live-view start of the capture screen (target: CCCaptureActivity). Success is
     * seen in the camera's live-view event (1280), which ends the pending start. A failed request
     * ends the pending start and asks again on the main thread (DispatchRunnable 26 runs the
     * screen's startShooting).
     */
    @Override
    public void onComplete(CameraErrorCode error) {
        if (kind == 26 && error != null && error.code != 0) {
            ((CCCaptureActivity) target).captureStarting = false;
            new Handler(Looper.getMainLooper()).post(new DispatchRunnable(26, this));
        }
    }

    // ---- permissions ----

    /** The runtime permissions behind a permission kind; empty when this Android needs none. */
    public static String[] permissionsOf(int kind) {
        int sdk = Build.VERSION.SDK_INT;
        switch (kind) {
            case 1:
                return sdk >= Build.VERSION_CODES.S
                        ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                        : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case 2:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            case 3:
                return new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            case 4:
                return sdk >= Build.VERSION_CODES.Q
                        ? new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}
                        : new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
            case 5:
                return sdk >= Build.VERSION_CODES.Q
                        ? new String[0]
                        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 6:
                return sdk >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.POST_NOTIFICATIONS}
                        : new String[0];
            case 7:
                return sdk >= Build.VERSION_CODES.TIRAMISU
                        ? new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}
                        : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            default:
                return new String[0];
        }
    }

    private static boolean granted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Location (kind 3) counts as granted with either coarse or fine location; every other kind
     * needs all of its permissions.
     */
    public static boolean hasPermissions(int kind) {
        Context context = appContext();
        String[] permissions = permissionsOf(kind);
        if (kind == 3) {
            for (String permission : permissions) {
                if (granted(context, permission)) {
                    return true;
                }
            }
            return false;
        }
        for (String permission : permissions) {
            if (!granted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermissions(int kind) {
        return hasPermissions(kind);
    }

    /**
     * 3 when granted. Otherwise 2 once the kind has been asked for and the system no longer shows
     * its request (denied for good), else 1.
     */
    public static int getPermissionState(int kind, Activity activity) {
        if (hasPermissions(kind)) {
            return PERMISSION_GRANTED;
        }
        SharedPreferences asked = activity.getSharedPreferences("PERMISSION_REQUESTED", Context.MODE_PRIVATE);
        if (!asked.getBoolean(String.valueOf(kind), false)) {
            return PERMISSION_NOT_GRANTED;
        }
        for (String permission : permissionsOf(kind)) {
            if (!granted(activity, permission) && activity.shouldShowRequestPermissionRationale(permission)) {
                return PERMISSION_NOT_GRANTED;
            }
        }
        return PERMISSION_DENIED;
    }

    /** Asks for the kind's missing permissions; the answer comes to onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, int kind, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissionsOf(kind)) {
            if (!granted(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return;
        }
        activity.getSharedPreferences("PERMISSION_REQUESTED", Context.MODE_PRIVATE)
                .edit().putBoolean(String.valueOf(kind), true).apply();
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void requestPermission(Activity activity, int kind, int requestCode) {
        requestPermissions(activity, kind, requestCode);
    }

    // ---- system settings and intents ----

    public static boolean openSettings(Context context, int screen) {
        CCAppUtil.OsSettingType[] types = CCAppUtil.OsSettingType.values();
        CCAppUtil.OsSettingType type = screen >= 1 && screen <= types.length ? types[screen - 1] : CCAppUtil.OsSettingType.OS_SETTING_APP_INFO;
        return CCAppUtil.getInstance().callOSSetting(type, context);
    }

    public static boolean openAppSettings(Context context, int screen) {
        return openSettings(context, screen);
    }

    public static boolean canResolveIntent(Intent intent) {
        return intent != null && intent.resolveActivity(appContext().getPackageManager()) != null;
    }

    public static boolean canStartActivity(Intent intent) {
        return canResolveIntent(intent);
    }

    // ---- screen and system bars ----

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float dpToPx(Context context, int dp) {
        return dpToPx(context, (float) dp);
    }

    /** Dark status bar icons (for a light background) when light is true. */
    public static void setStatusBarLight(Activity activity, boolean light) {
        setBarAppearance(activity, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light);
    }

    /** Dark icons on the status bar and on the navigation bar, each on its own. */
    public static void setSystemBarsStyle(Activity activity, boolean lightStatusBar, boolean lightNavigationBar) {
        setStatusBarLight(activity, lightStatusBar);
        setBarAppearance(activity, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, lightNavigationBar);
    }

    public static void setStatusBarColor(Activity activity, boolean lightStatusBar, boolean lightNavigationBar) {
        setSystemBarsStyle(activity, lightStatusBar, lightNavigationBar);
    }

    /** With edgeToEdge the content is laid out behind the system bars. */
    public static void setEdgeToEdge(Activity activity, boolean edgeToEdge) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(!edgeToEdge);
        } else {
            View decor = window.getDecorView();
            int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(edgeToEdge ? flags | layoutFlags : flags & ~layoutFlags);
        }
    }

    @SuppressWarnings("deprecation")
    private static void setBarAppearance(Activity activity, int appearance, int legacyFlag, boolean on) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.setSystemBarsAppearance(on ? appearance : 0, appearance);
            }
        } else {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(on ? flags | legacyFlag : flags & ~legacyFlag);
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean on) {
        CCAppUtil.getInstance().keepScreen(on, activity);
    }

    public static boolean releaseWakeLock() {
        return CCAppUtil.getInstance().releaseDeviceWakeLock();
    }

    public static void createNotificationChannel2(Context context, String channelId, CharSequence name, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setShowBadge(showBadge);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    // ---- versions and locale ----

    /**
     * True when version is newer than base. Versions compare part by part ("1.10.0" is newer than
     * "1.9.2"); characters other than digits are ignored within a part, and a missing part counts
     * as 0. Any version is newer than a missing base; a missing version is never newer.
     */
    public static boolean isVersionNewer(String version, String base) {
        if (version == null || version.isEmpty()) {
            return false;
        }
        if (base == null || base.isEmpty()) {
            return true;
        }
        String[] parts = version.split("\\.");
        String[] baseParts = base.split("\\.");
        int count = Math.max(parts.length, baseParts.length);
        for (int i = 0; i < count; i++) {
            long part = i < parts.length ? versionPart(parts[i]) : 0;
            long basePart = i < baseParts.length ? versionPart(baseParts[i]) : 0;
            if (part != basePart) {
                return part > basePart;
            }
        }
        return false;
    }

    private static long versionPart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /** The country of the phone's locale, upper case ("JP", "KR", ...). */
    public static String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.ROOT);
    }

    public static boolean isChinaLocale() {
        return "CN".equals(getCountryCode());
    }

    // ---- analytics consent ----

    /** Body of the analytics agreement that the walk-through shows. */
    public static String getAgreementText() {
        return appContext().getString(R.string.str_analytics_agreement_body);
    }

    /**
     * Stores the analytics consent and applies it at once, as the start does with the stored one;
     * the usage reports (PESP) and the camera's error logs follow it. Marketing and collecting
     * (TMS) are stored too when given, null leaves them as they are.
     */
    public static void applyAnalyticsConsent(boolean analytics, Boolean marketing, Boolean collecting) {
        CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
        if (cameraAnalytics.firebaseAnalytics != null) {
            cameraAnalytics.loggingEnabled = analytics;
            cameraAnalytics.firebaseAnalytics.setAnalyticsCollectionEnabled(analytics);
        }
        SharedPreferences.Editor editor = AppPreferences.instance.editor;
        if (editor == null) {
            return;
        }
        editor.putBoolean("ANALYTICS_SET_AGREE_FIREBASE", analytics);
        editor.putBoolean("ANALYTICS_SET_AGREE_PESP", analytics);
        editor.putBoolean("ANALYTICS_SET_AGREE_ERROR_LOG", analytics);
        if (marketing != null) {
            AppPreferences.instance.setMarketingAgreed(marketing);
        }
        if (collecting != null) {
            editor.putBoolean("CONSENT_AGREE_TMS_COLLECTING", collecting);
        }
        editor.commit();
    }

    public static void setAnalyticsConsent(boolean analytics, Boolean marketing, Boolean collecting) {
        applyAnalyticsConsent(analytics, marketing, collecting);
    }
}
