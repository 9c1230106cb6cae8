// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package asynctask;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;

import loader.AsyncLoader;

/**
 * One background load of an AsyncLoader: runs loadInBackground off the main thread and hands the
 * data to the main thread (DispatchRunnable kind 7). status: 1 pending, 2 running, 3 finished.
 */
public final class LoadTask implements Runnable {
    public final AtomicBoolean cancelled = new AtomicBoolean();
    public final AsyncLoader loader;
    public int status = 1;

    public LoadTask(AsyncLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        Object data = cancelled.get() ? null : loader.loadInBackground();
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(7, data, this, false));
    }
}
