// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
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
