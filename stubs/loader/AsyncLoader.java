// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package loader;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import asynctask.LoadTask;

/**
 * A loader whose data is made in the background: task is the load in progress, cancellingTask a
 * load being cancelled, listener receives the data, abandoned once nobody wants it any more.
 */
public abstract class AsyncLoader {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public LoadTask task;
    public LoadTask cancellingTask;
    public boolean abandoned;
    public MutableLiveData listener;

    public abstract Object loadInBackground();

    /** Starts the waiting load unless a cancelled one is still finishing. */
    public void executePendingTask() {
        if (cancellingTask == null && task != null && task.status == 1) {
            task.status = 2;
            EXECUTOR.execute(task);
        }
    }
}
