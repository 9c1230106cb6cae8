package support;

import android.content.Intent;

/** Ends the handling of a delivered intent: drops the wake-lock mark it carried. */
public final class IntentCompleter {
    private IntentCompleter() {
    }

    public static void complete(Intent intent) {
        intent.removeExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent");
    }
}
