/*
 * Gathers app-wide helpers behind a lazily created singleton: screen-size classification, a locale
 * check that turns off the usage survey setting in one region, launching system settings and photo
 * viewers, runtime permission checks, a wake lock, a keep-screen-on flag, and local notifications.
 * Notifications flow from callLocalNotification or callLocalNotificationProgress into
 * createWiFiNotificationByBuilder. That method reuses one shared builder with a custom RemoteViews
 * layout, and the result is posted under a fixed id for each kind. The wake lock field is shared
 * by wakeupDeviceSleepMode and releaseDeviceWakeLock, so a release must go through the same
 * instance that acquired it.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

public class CCAppUtil {

    public enum CCDevType {
        PHONE,
        TABLET,
        OTHER
    }

    /**
     * Ids passed to NotificationManager.notify. Posting again with the same id replaces the
     * earlier notification, so all message notifications share one slot and progress updates share
     * another.
     */
    public static final int NOTIFID_MESSAGE_ID = 1;
    public static final int NOTIFID_PROGRESS_ID = 2;
    public static final int NOTIFID_GPS_ID = 3;


    /**
     * Set to true only by updateUsageSurveySupport, when an earlier survey agreement is withdrawn.
     * Nothing here resets it, so it stays true for the life of the singleton.
     */
    public boolean isForceStopUsageSurvey = false;


    private static CCAppUtil sharedInstance;

    private CCAppUtil() {
    }

    public static CCAppUtil getInstance() {
        if (sharedInstance == null)
            sharedInstance = new CCAppUtil();
        return sharedInstance;
    }

    /**
     * Classifies by the smallest screen width in dp, which does not change with rotation. A device
     * whose narrow side is 411dp gives PHONE, and one at 800dp gives TABLET. The 600dp threshold
     * is inclusive, and OTHER is never returned.
     */
    public static CCDevType deviceType(Context context) {

        CCDevType ret = CCDevType.PHONE;

        if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600)
            ret = CCDevType.TABLET;

        return ret;
    }

    //国コード取得
    private String getLocaleCountryCode() {
        // Reads the region part of the default Locale, not the language.
        Locale l = Locale.getDefault();
        return l.getCountry();
    }

    //UsageSurvey対応国かを返す（対応国・・・true, 未対応国・・・false）
    public boolean isUsageSurveySupportCountry() {
        // Compares the region code case-sensitively with "CN". Any other region code counts as
        // supported.
        return ! getLocaleCountryCode().equals("CN");
    }
    //UsageSurvey対応国のチェック（未対応国の場合、各初期値を設定する）
    public void updateUsageSurveySupport() {
        if (!isUsageSurveySupportCountry()) {
            CCUserSetting.getInstance().setUsageSurveyShown(Boolean.FALSE);      /* 未対応国はデフォルトをFALSE */
            if (CCUserSetting.getInstance().isUsageSurveyAgree()) {
                isForceStopUsageSurvey = true;
            }
            CCUserSetting.getInstance().setIsUsageSurveyAgree(Boolean.FALSE);
        }
    }



    public enum OsSettingType {
        OS_SETTING_APP_INFO,
        OS_SETTING_WIFI,
        OS_SETTING_BLUETOOTH,
        OS_SETTING_NFC,
        OS_SETTING_GPS,
    }
    /**
     * Builds an implicit settings intent for the requested screen. FLAG_ACTIVITY_NEW_TASK lets
     * this start from a non-Activity context such as the application context. Returns false only
     * when no activity handles the intent; any other exception from startActivity reaches the
     * caller.
     */
    public boolean callOSSetting(OsSettingType osType, Context context) {
        boolean ret_result = false;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (osType) {
            case OS_SETTING_APP_INFO:
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The app details screen needs a package URI (package:<this app's package name>)
                // to know which app to show.
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                break;
            case OS_SETTING_WIFI:
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                break;
            case OS_SETTING_BLUETOOTH:
                intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                break;
            case OS_SETTING_NFC:
                intent.setAction(Settings.ACTION_NFC_SETTINGS);
                break;
            case OS_SETTING_GPS:
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            default:
                break;
        }

        try {
            context.startActivity(intent);
            ret_result = true;
        } catch (ActivityNotFoundException e) {
        }
        return ret_result;
    }

    /**
     * Opens a viewer for image content without naming an item. Unlike callOSSetting, this does not
     * catch ActivityNotFoundException, so it reaches the caller.
     */
    public static void callPhotoApp(Context context) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("image/*");
        context.startActivity(intent);
    }

    public static void callPhotoApp(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
    }

    public boolean isStoragePermissionEnable() {
        String permission =  "android.permission.WRITE_EXTERNAL_STORAGE";
        return checkPermissionEnable(permission);
    }
    public boolean isLocationPermissionEnable() {
        String permission =  "android.permission.ACCESS_FINE_LOCATION";
        return checkPermissionEnable(permission);
    }
    /**
     * Below API 23 permissions are granted at install time, so this returns true without checking.
     * From API 23 it checks against CCApp's application context, and any result other than
     * PERMISSION_GRANTED gives false.
     */
    public boolean checkPermissionEnable(String permission) {
        boolean isEnable = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = ContextCompat.checkSelfPermission(CCApp.getInstance().getApplicationContext() , permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                isEnable = false;
            }
        }
        return isEnable;
    }

    /* WakeLock オブジェクト */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Creates a new full wake lock and stores it in mWakeLock. It is acquired without a timeout,
     * so it stays held until releaseDeviceWakeLock is called. Returns false only if newWakeLock
     * yields null.
     */
    public boolean wakeupDeviceSleepMode() {
        PowerManager powerManager = (PowerManager)CCApp.getInstance().getApplicationContext().getSystemService(Context.POWER_SERVICE);

        /* PowerManager.FULL_WAKE_LOCK : CPUを稼動させ、画面とキーボードライトも点灯させたままにする */
        /* PowerManager.ACQUIRE_CAUSES_WAKEUP : アプリをアクティブにする(画面点灯) */
        /* PowerManager.ON_AFTER_RELEASE : 解放後も少しの間画面を点灯したままにする */
        mWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "CCBleHandOverWakeLock");
        if (mWakeLock != null) {
            mWakeLock.acquire();
            CCLog.out(CCLog.TAG.APP, "**>> ----- WakeUp Device (WakeLock) ----- <<**");
            return true;
        }
        return false;
    }

    /**
     * Releases the lock only while it is still held. Returns false when no lock was created or it
     * was already released, so a second call just returns false.
     */
    public boolean releaseDeviceWakeLock() {
        if ((mWakeLock != null) && (mWakeLock.isHeld())) {
            mWakeLock.release();
            CCLog.out(CCLog.TAG.APP, "<<** ----- Release WakeLock ----- **>>");
            return true;
        }
        return false;
    }

    /**
     * Does nothing for a null activity or window. The flag belongs to that one window, so each
     * Activity that needs the screen kept on must pass itself as the target.
     */
    public void keepScreen(boolean isOn, Activity target) {
        if (target == null)
            return;

        Window w = target.getWindow();
        if (w == null)
            return;

        if (isOn)
            w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CCLog.out(CCLog.TAG.APP, String.format("** ----- KeepScreen <%s> ----- **", (isOn ? "ON" : "OFF")));
    }

    /**
     * One builder is reused for every notification, and values set for one type stay on it until
     * overwritten. For that reason each branch below sets auto-cancel, defaults, alert-once and
     * priority explicitly.
     */
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    public enum NotificationType {
        NOTIFY_SELECT_WIFI,
        NOTIFY_ENABLE_BLUETOOTH,
        NOTIFY_ENABLE_NFC,
        NOTIFY_BATTERY_LOW_GPS_LOGGER,
        NOTIFY_INTERRUPT_BLE_PUSH,
        NOTIFY_INTERRUPT_BLE_GPS,
        NOTIFY_PROGRESS,
    }
    public static final String CHANNEL_ID_GPS_INFO = "channelIdGpsInfo";
    public static final String CHANNEL_ID_NOTIFICATION = "channelIdNotification";
    @RequiresApi(api = Build.VERSION_CODES.O)
    public String createNotificationChannel(Context context, String channelId, String channelName, int channelPriotiry) {
        NotificationChannel channel =
                new NotificationChannel(channelId, channelName, channelPriotiry);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }
    /**
     * Used by both posting paths. Tapping brings an existing cls activity to the front, with a
     * fixed action string. The builder, and on API 26 and above its channel, is created only on
     * the first call.
     */
    private Notification createWiFiNotificationByBuilder(Context context, Class<?> cls, NotificationType type, String strTitle, String strMessage,
                                                         int notifyProgress, int notifyMax, Bitmap bmp) {

        Intent intent = new Intent(context, cls);
        intent.setAction("INTENT_ACTION_TUTORIAL_ON_THE_WAY");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

        if (mBuilder == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //Android8用
                String channelId = createNotificationChannel(context,CHANNEL_ID_NOTIFICATION,
                        context.getString(R.string.str_common_notification_setting_notification),NotificationManager.IMPORTANCE_MAX);
                mBuilder = new NotificationCompat.Builder(context, channelId);
            } else {
                mBuilder = new NotificationCompat.Builder(context);
            }

        }

        // A fresh RemoteViews is built on each call. The custom layout shows either its progress
        // block or its guide-text block, chosen by type.
        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.app_custom_notification);

        /* 詳細設定 */
        switch (type) {
            case NOTIFY_PROGRESS:
                remoteView.setViewVisibility(R.id.app_notify_download_msg_layout, View.VISIBLE);
                remoteView.setViewVisibility(R.id.app_notify_guide_msg_layout, View.GONE);

                if (bmp != null) {
                    remoteView.setImageViewBitmap(R.id.app_notify_download_current_image_view, bmp);
                }
                /* 画像保存中(xx/xx) */
                remoteView.setTextViewText(R.id.app_notify_download_current_message_text,
                        context.getString(R.string.str_image_save) + "(" + notifyProgress + "/" + notifyMax + ")");
                // For progress 3 and max 10, the text reads the image-save string followed by
                // (3/10), and the bar shows 3 of 10 as a determinate bar.
                remoteView.setProgressBar(R.id.app_notify_download_current_progress, notifyMax, notifyProgress, false);

                /* タップしても自動で消さない */
                mBuilder.setAutoCancel(false);

                /* 通知音・バイブレーション・ライトなし */
                mBuilder.setDefaults(0);
                // Later progress updates refresh the same notification without alerting again.
                mBuilder.setOnlyAlertOnce(true);

                /* 表示優先度(api>=16) */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
                }
                break;

            default:
                remoteView.setViewVisibility(R.id.app_notify_download_msg_layout, View.GONE);
                remoteView.setViewVisibility(R.id.app_notify_guide_msg_layout, View.VISIBLE);
                // Only message types put a title into the custom layout; the progress path passes
                // a null title.
                remoteView.setTextViewText(R.id.app_notify_title, strTitle);

                /* タップで自動的に消す */
                mBuilder.setAutoCancel(true);
                // Clears the alert-once flag that a progress notification may have left on the
                // shared builder, so each message alerts.
                mBuilder.setOnlyAlertOnce(false);

                /* 通知音＆バイブレーション＆ライト */
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

                /* 表示優先度(api>=16) */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                }
                break;
        }

        mBuilder.setContentIntent(contentIntent);
        mBuilder.setContentTitle(strTitle);
        mBuilder.setContentText("");

        mBuilder.setContent(remoteView);
        mBuilder.setSmallIcon(R.drawable.notification_cc_icon, 0);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setTicker("");

        // The category is applied only on API 21 and above (above KITKAT_WATCH).
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            mBuilder.setCategory(Notification.CATEGORY_SERVICE);
        }

        Notification notification = null;
        // On API levels below 16 nothing is built and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = mBuilder.build();
        }

        return notification;
    }
    /**
     * Maps each message type to a string resource, which becomes the notification title.
     * NOTIFY_INTERRUPT_BLE_PUSH, NOTIFY_INTERRUPT_BLE_GPS and NOTIFY_PROGRESS post nothing through
     * this method.
     */
    public void callLocalNotification(Context context, Class<?> cls, NotificationType type) {
        switch (type) {
            case NOTIFY_SELECT_WIFI:
                callLocalNotification(context, cls, type, context.getString(R.string.str_help_tutorial_select_camera_ssid), null);
                break;

            case NOTIFY_ENABLE_BLUETOOTH:
                callLocalNotification(context, cls, type, context.getString(R.string.str_help_tutorial_ble_set_on), null);
                break;

            case NOTIFY_ENABLE_NFC:
                callLocalNotification(context, cls, type, context.getString(R.string.str_help_tutorial_nfc_set_on), null);
                break;

            case NOTIFY_BATTERY_LOW_GPS_LOGGER:
                callLocalNotification(context, cls, type, context.getString(R.string.str_gps_end_logging_battery_low), null);

            default:
                break;
        }
    }
    /**
     * Posts or updates the progress entry under NOTIFID_PROGRESS_ID. Calling with 1 of 5, then 2
     * of 5 and so on updates the same entry. When bmp is null, the layout's own image is left in
     * place.
     */
    public void callLocalNotificationProgress(Context context, Class<?> cls, int value, int max, Bitmap bmp) {
        Notification notification = createWiFiNotificationByBuilder(context, cls, NotificationType.NOTIFY_PROGRESS, null, null, value, max, bmp);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFID_PROGRESS_ID, notification);
    }
    /**
     * Posts under NOTIFID_MESSAGE_ID. A new message replaces whichever message is showing, while
     * any progress notification stays.
     */
    private void callLocalNotification(Context context, Class<?> cls, NotificationType type, String strTitle, String strMessage) {
        Notification notification = createWiFiNotificationByBuilder(context, cls, type, strTitle, strMessage, 0, 0, null);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFID_MESSAGE_ID, notification);
    }

}
