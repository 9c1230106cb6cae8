/*
 * Runs as a location foreground service with a notification while positioning is active.
 * onStartCommand stops the service at once when permissions 3 are missing or location is off;
 * otherwise it creates the notification channel, goes foreground and broadcasts "CCServiceAction"
 * with true under the class name key. onDestroy sends the same broadcast with false, and
 * setPackage keeps both inside this app. onBind returns null, so the service is only started,
 * never bound.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.os.IBinder;

import app.libversion.MultiHelper;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public class CCGpsLogService extends Service {

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction("CCServiceAction");
        // Sent on every destroy, including after a start that stopped early, so receivers always
        // see the ending.
        broadcastIntent.putExtra(CCGpsLogService.class.getName(), false);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public final void onRebind(Intent intent) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // 権限が無い場合
        MultiHelper helper = MultiHelper.getInstance();
        if (!helper.hasPermissions(3)) {
            // 終了
            stopSelf();
            // START_NOT_STICKY keeps the system from recreating the service after it is killed.
            return Service.START_NOT_STICKY;
        }

        // ステータス通知
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        boolean isLocationEnabled = false;
        try {
            // The flag stays false when the manager is missing or the query throws, and the
            // service then stops itself.
            isLocationEnabled =  manager != null && manager.isLocationEnabled();
        } catch (Exception e) {
        }
        if (isLocationEnabled) {
            String chanelId = "channelIdGpsInfo";
            CharSequence name = getResources().getString(R.string.str_top_gps_func);
            helper.createNotificationChannel2(getApplicationContext(), chanelId, name, 3, false);
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), chanelId);
            Intent launchIntent = new Intent(getApplicationContext(), CCTopActivity.class);
            // Tapping the notification opens CCTopActivity; FLAG_IMMUTABLE is required on Android
            // 12 and later, and FLAG_UPDATE_CURRENT replaces the extras of a matching pending
            // intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(this.getResources().getString(R.string.str_top_gps_func));
            builder.setContentText(this.getResources().getString(R.string.str_gps_notification_positioning));
            builder.setSmallIcon(R.drawable.notification_cc_icon, 0);             // アイコン設定
            builder.setContentIntent(pendingIntent);              // インテントを設定
            builder.setAutoCancel(true);
            // Shows the notification at once instead of the short delay Android 12 and later may
            // apply to foreground services.
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            try {
                // Throws when the start comes from the background where that is not allowed. The
                // service then stops itself without the true broadcast.
                startForeground(3, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } catch (ForegroundServiceStartNotAllowedException e) {
                e.printStackTrace();
                stopSelf();
                return Service.START_NOT_STICKY;
            }

            // Reached only after startForeground succeeded, so true means the service really runs
            // in the foreground.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.setAction("CCServiceAction");
            broadcastIntent.putExtra(CCGpsLogService.class.getName(), true);
            sendBroadcast(broadcastIntent);
        } else {
            stopSelf();
        }

        return Service.START_NOT_STICKY;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return true;
    }
}
