package com.google.firebase.messaging;

import android.content.Intent;
import android.os.Bundle;

import b8.y_2;

/**
 * Stand-in for Firebase Messaging's FirebaseMessagingService (firebase-messaging needs Google Play
 * services and Google's push servers, which can't be had here). An intent that carries a push
 * message in its extras (message_type absent or "gcm") is turned into a message and handed to
 * {@link #d(y_2)}, where the app's own service shows it.
 */
public abstract class FirebaseMessagingService extends EnhancedIntentService {

    @Override
    public void c(Intent intent) {
        String type = intent.getStringExtra("message_type");
        if (type != null && !"gcm".equals(type)) {
            return;
        }
        Bundle extras = intent.getExtras();
        d(new y_2(extras == null ? new Bundle() : extras));
    }

    /** Receives one push message. */
    public void d(y_2 message) {
    }
}
