/*
 * Starts the held intent from the top activity when run, so the launch can be posted for later.
 * Mode 0 adds FLAG_ACTIVITY_CLEAR_TOP first; every other mode starts the intent unchanged.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    public final int mode;
    public final CCTopActivity activity;
    public final Intent intent;

    public StartActivityRunnable(CCTopActivity activity, Intent intent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.intent = intent;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                // With CLEAR_TOP, an existing instance of the target activity in the task is
                // brought forward and the activities above it are finished.
                this.intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.activity.startActivity(this.intent);
                break;
            case 1:
                this.activity.startActivity(this.intent);
                break;
            default:
                this.activity.startActivity(this.intent);
                break;
        }
    }
}
