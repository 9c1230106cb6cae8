// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package support;

import android.content.Intent;

import tasks.TaskCompletionSource;

/** An intent handed to a bound service, and the source of the task that ends when it was handled. */
public final class PendingTask {
    public final Intent intent;
    public final TaskCompletionSource source = new TaskCompletionSource();

    public PendingTask(Intent intent) {
        this.intent = intent;
    }
}
