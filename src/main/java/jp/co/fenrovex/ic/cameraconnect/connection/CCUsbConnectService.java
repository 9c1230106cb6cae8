/*
 * Runs as a started foreground service that rebuilds its notification on each start command. It
 * registers the channel, sets title and text from the intent extras and links a tap to
 * CCTopActivity. It then promotes itself with notification id 6, so repeat starts update one
 * notification. onBind returns null, and START_NOT_STICKY stops the system from restarting the
 * service after a kill.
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

public class CCUsbConnectService extends android.app.Service {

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
        // True makes the system call onRebind when a client binds after every earlier client has
        // unbound.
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

            final String channelName = androidContext.getResources().getString( R.string.str_syvara_camera_operate_title_usb );
            String channelId = "channelIdUsbConnection";
            MultiHelper mh = MultiHelper.getInstance();
            mh.createNotificationChannel2(androidContext, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT, false);
            Notification.Builder builder = new Notification.Builder( androidContext, channelId );
            builder.setSmallIcon(R.drawable.notification_cc_icon, defaultValue);
            // Alerting only once lets repeated start commands refresh the text without sounding
            // again.
            builder.setOnlyAlertOnce(true);

            // With no intent, or without the extras, title and text stay unset because
            // getStringExtra returns null.
            if ( intent != null ) {
                String title_text = intent.getStringExtra( "KEY_TITLE_STR" );
                builder.setContentTitle( title_text );

                String detail_text = intent.getStringExtra( "KEY_MESSAGE_STR" );
                builder.setContentText( detail_text );
            }

            Intent activityIntent = new Intent( androidContext, CCTopActivity.class );
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, and apps
            // targeting Android 12 or later must declare mutability.
            PendingIntent pendingIntent = PendingIntent.getActivity( androidContext, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent( pendingIntent );

            // Shows the notification at once instead of allowing the system's deferral.
            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            Notification notification = builder.build();
            try {
                // Throws on Android 12 and later when started from the background. The exception
                // is only printed, and the service runs on as a plain started service.
                startForeground(6, notification);
            } catch (android.app.ForegroundServiceStartNotAllowedException e) {
                e.printStackTrace();
            }
        }

        return START_NOT_STICKY;
    }

}
