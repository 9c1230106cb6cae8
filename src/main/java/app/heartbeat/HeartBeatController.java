/*
 * Hands heartbeat work to an executor: reading runs HeartBeatTask mode 0 and recording runs mode
 * 1, and each is skipped when DeviceState reports the context not ready. The store comes from a
 * LazyInstance over StoreFactory and is fetched inside each task. Both task modes lock on this
 * controller, so reads and records do not overlap.
 */
package app.heartbeat;

import android.content.Context;

import app.async.Async;
import app.device.DeviceState;
import app.executor.StoreFactory;
import app.lazy.LazyInstance;
import app.provider.InstanceProvider;
import tasks.Task;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartBeatController implements DetailsCallback, HeartBeatListener {
    public final Executor executor;
    public final InstanceProvider idProvider;
    public final Set pending;
    public final Context context;
    public final LazyInstance store;

    public HeartBeatController(Context context, String name, Set pending, InstanceProvider provider, Executor executor) {
        this.store = new LazyInstance(new StoreFactory(context, name));
        this.pending = pending;
        this.executor = executor;
        this.idProvider = provider;
        this.context = context;
    }

    public final Task getEncodedHeartBeats() {
        if (!DeviceState.isReady(this.context)) {
            // When the device is not ready, the caller gets an already finished task holding the
            // empty string rather than an error.
            return Async.completed("");
        }
        return Async.call(this.executor, new HeartBeatTask(this, 0));
    }

    public final void recordHeartBeat() {
        // No task is queued when pending is empty or the device is not ready; the completed tasks
        // built here and in the executor branch are discarded, so callers get nothing back.
        if (this.pending.size() <= 0) {
            Async.completed(null);
        } else if (!DeviceState.isReady(this.context)) {
            Async.completed(null);
        } else {
            Async.call(this.executor, new HeartBeatTask(this, 1));
        }
    }
}
