/*
 * Customizes Firebase Cloud Messaging handling. The intent hook c returns early for messages
 * without a message_type when push notifications are turned off in AppPreferences. Otherwise it
 * adds a default click action, copies title and message extras, and logs a request event before
 * calling the base class. The receive hook d builds and posts its own notification from the
 * message's notification part and its non-reserved String data. Its tap intent, for the
 * LAUNCH_FROM_NOTIFICATION action, carries that data as extras.
 */
package jp.co.fenrovex.ic.cameraconnect.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import app.analytics2.CameraAnalytics;

import b8.y_2;

import com.google.firebase.messaging.FirebaseMessagingService;

import e4.i_2;

import androidx.core.app.NotificationManagerCompat;

import java.util.Set;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import androidx.collection.ArrayMap;

/**
 * <pre>
 * Cloud Messaging Service
 *
 * </pre>
 *
 */
public class CCFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called to handle the intent.
     *
     * @param intent
     *            Intent to handle.
     */
    @Override
    public final void c(final Intent intent) {
        // Only plain messages carry no message type
        if (intent.getStringExtra("message_type") == null) {
            // Returning before super.c means such a message never reaches the base class while
            // push is disabled. Messages that carry a message_type always reach it.
            if (!AppPreferences.instance.isPushNotificationEnabled()) {
                return;
            }
            Bundle extras = intent.getExtras();
            if (extras != null && i_2.v(extras)) {
                i_2 params = new i_2(extras);
                // The default click action is written only when params.t gives null for that key,
                // so a click action sent with the message is kept.
                if (params.t("gcm.n.click_action") == null) {
                    intent.putExtra("gcm.n.click_action",
                            "jp.co.fenrovex.ic.cameraconnect.action.LAUNCH_FROM_NOTIFICATION");
                }
                // title and message are filled from what params.t gives for gcm.n.title and
                // gcm.n.body, and are null when it gives none.
                intent.putExtra("title", params.t("gcm.n.title"));
                intent.putExtra("message", params.t("gcm.n.body"));
                CameraAnalytics.INSTANCE.logEvent("cc_notification_push_request");
            }
        }
        super.c(intent);
    }


    /**
     * messageReceived
     *
     * @param message
     */
    @Override
    public final void d(final y_2 message) {
        Bundle bundle = message.p;
        // message.r is built only when it is still null and i_2.v accepts the bundle. notification
        // can therefore be null, and the title and body steps below then do nothing.
        if (message.r == null && i_2.v(bundle)) {
            message.r = new b8.i_2(new i_2(bundle));
        }
        b8.i_2 notification = message.r;
        if (message.q == null) {
            // Keep only the data entries that are not reserved by the messaging service
            ArrayMap<String, String> tmpDataMap = new ArrayMap<>(0);
            for (String key : bundle.keySet()) {
                Object valueObj = bundle.get(key);
                if (valueObj instanceof String) {
                    String value = (String) valueObj;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        tmpDataMap.put(key, value);
                    }
                }
            }
            message.q = tmpDataMap;
        }
        ArrayMap<String, String> dataMap = message.q;

        // The channel id comes from resources. The notification cancels itself when tapped and
        // uses private lock-screen visibility.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Notification.Builder notificationBuilder =
                new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_cc_icon, 0)
                        .setAutoCancel(true)
                        .setVisibility(Notification.VISIBILITY_PRIVATE);
        // Because the id is fixed at 0, each notification posted here replaces the one shown
        // before it.
        int id = 0;//通知id

        // Notificationをタップした際の通知処理を追加
        Intent notiIntent = new Intent("jp.co.fenrovex.ic.cameraconnect.action.LAUNCH_FROM_NOTIFICATION");

        if (notification != null) {
            String title = (String) notification.a;
            if(title != null){
                notificationBuilder.setContentTitle(title);
            }
        }

        if (notification != null) {
            String body = (String) notification.b;
            if(body != null){
                notificationBuilder.setContentText(body);
            }
        }

        // Each kept data entry becomes a String extra on the tap intent, so keys such as uri,
        // message_id and campaign_id reach the activity that handles the tap.
        Set<String> keys = dataMap.keySet();
        for (String key : keys) {
            notiIntent.putExtra(key, dataMap.get(key));
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this action and
        // overwrites its extras with the latest message's data. FLAG_IMMUTABLE keeps the sender of
        // the pending intent from altering them.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notiIntent,
                PendingIntent.FLAG_IMMUTABLE |
                PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);


        // A SecurityException from notify is caught and printed, so the notification is dropped
        // without ending the service.
        try {
            notificationManager.notify(id /* ID of notification */, notificationBuilder.build());
        }catch( SecurityException e){
            e.printStackTrace();
        }
    }

}
