/*
 * Runs as a started foreground service whose notification is rebuilt on each start command. It
 * creates the channel, fills title and text from the intent's extras and targets CCTopActivity on
 * tap. It then calls startForeground with notification id 4, so later starts replace that
 * notification. No binder is offered, and START_NOT_STICKY leaves the service dead after the
 * system kills it.
 */
package jp.co.fenrovex.ic.cameraconnect.connection;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.libversion.MultiHelper;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

public class CCWifiHandOverService extends android.app.Service  {

    public static final int defaultValue = 0;

    /**
     * Service が再バインドされるときに呼ばれるメソッド
     */
    @Override
    public final void onRebind(Intent intent) {
    }

    /**
     * Service がアンバインドされるときに呼ばれるメソッド
     */
    @Override
    public final boolean onUnbind(Intent intent) {
        // Returning true requests an onRebind call when clients bind again after all had unbound.
        return true;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        final Context androidContext = getApplicationContext();
        if ( androidContext != null ) {

            final String channelName = androidContext.getResources().getString( R.string.str_connect_wifi_connection );
            String channelId = "channelIdWiFiConnection";
            MultiHelper mh = MultiHelper.getInstance();
            mh.createNotificationChannel2(androidContext, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT, false);
            Notification.Builder builder = new Notification.Builder( androidContext, channelId );
            builder.setSmallIcon(R.drawable.notification_cc_icon, defaultValue);
            // Only the first posting alerts, so further start commands update the notification
            // quietly.
            builder.setOnlyAlertOnce(true);

            // If the intent or its extras are missing, getStringExtra gives null and no title or
            // text is set.
            if ( intent != null ) {
                String title_text = intent.getStringExtra( "KEY_TITLE_STR" );
                builder.setContentTitle( title_text );

                String detail_text = intent.getStringExtra( "KEY_MESSAGE_STR" );
                builder.setContentText( detail_text );
            }

            Intent activityIntent = new Intent( androidContext, CCTopActivity.class );
            // FLAG_UPDATE_CURRENT swaps in new extras on a matching PendingIntent, and apps
            // targeting Android 12 or later must give a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity( androidContext, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent( pendingIntent );

            // Requests immediate display of the notification instead of the system's possible
            // delay.
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            Notification notification = builder.build();
            try {
                // Throws on Android 12 and later if the app is in the background. The error is
                // just printed, and the service keeps running without foreground status.
                startForeground(4, notification);
            } catch (android.app.ForegroundServiceStartNotAllowedException e) {
                e.printStackTrace();
            }
        }

        return START_NOT_STICKY;
    }

}
