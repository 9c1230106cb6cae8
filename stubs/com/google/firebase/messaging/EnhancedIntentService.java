package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Firebase Messaging's EnhancedIntentService (firebase-messaging needs Google Play
 * services, which can't run here). Each started intent is handled by {@link #c(Intent)} on a
 * background thread, then handed back with {@link #a(Intent)}; the service stops once no intent is
 * left in hand.
 */
public abstract class EnhancedIntentService extends Service {
    /** Number of started intents not yet handed back. */
    public static int u;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        synchronized (EnhancedIntentService.class) {
            lastStartId = startId;
            u++;
        }
        if (intent == null) {
            a(null);
            return START_NOT_STICKY;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    c(intent);
                } finally {
                    a(intent);
                }
            }
        });
        return START_REDELIVER_INTENT;
    }

    /** Hands a handled intent back; the service stops when it was the last one. */
    public void a(Intent intent) {
        synchronized (EnhancedIntentService.class) {
            u--;
            if (u <= 0) {
                u = 0;
                stopSelfResult(lastStartId);
            }
        }
    }

    /** Handles one intent. */
    public abstract void c(Intent intent);

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
