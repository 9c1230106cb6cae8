/*
 * Runs as a started foreground service, and every start command rebuilds its notification. It
 * creates the channel, takes title and text from the start intent's extras, opens CCTopActivity on
 * tap and calls startForeground under NOTIFICATION_ID. Binding yields no binder. START_NOT_STICKY
 * keeps the system from recreating the service after killing it.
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

public class CCBleConnectService extends android.app.Service  {

    public static final int defaultValue = 0;
    /** Id of the service's notification (USB 6 and Wi-Fi 4 differ from it). */
    public static final int NOTIFICATION_ID = 5;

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
        // Returning true asks the system to call onRebind when clients bind again after all have
        // left.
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

            final String channelName = androidContext.getResources().getString( R.string.str_connect_bluetooth_connect );
            String channelId = "channelIdBleConnection";
            MultiHelper mh = MultiHelper.getInstance();
            mh.createNotificationChannel2(androidContext, channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT, false);
            Notification.Builder builder = new Notification.Builder( androidContext, channelId );
            builder.setSmallIcon(R.drawable.notification_cc_icon, defaultValue);
            // Later start commands reuse the same id, so the posted notification is updated
            // silently rather than alerting again.
            builder.setOnlyAlertOnce(true);

            // A missing intent or extra leaves the title or text unset, since getStringExtra then
            // yields null.
            if ( intent != null ) {
                String title_text = intent.getStringExtra( "KEY_TITLE_STR" );
                builder.setContentTitle( title_text );

                String detail_text = intent.getStringExtra( "KEY_MESSAGE_STR" );
                builder.setContentText( detail_text );
            }

            Intent activityIntent = new Intent( androidContext, CCTopActivity.class );
            // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, and apps
            // targeting Android 12 or later must give a mutability flag.
            PendingIntent pendingIntent = PendingIntent.getActivity( androidContext, 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent( pendingIntent );

            builder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
            Notification notification = builder.build();
            try {
                // On Android 12 and later this throws if the app is in the background. The error
                // is only printed, and the service stays started without foreground status.
                startForeground(NOTIFICATION_ID, notification);
            } catch (android.app.ForegroundServiceStartNotAllowedException e) {
                e.printStackTrace();
            }
        }

        return START_NOT_STICKY;
    }

}
