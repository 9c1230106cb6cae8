// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package concurrent;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;

/**
 * Runs the tasks handed to it one at a time, in order, on the delegate executor. state: 1 idle,
 * 2 queuing a worker, 3 worker queued, 4 running; runCount counts the drains. The worker is a
 * DispatchRunnable of kind 1, which polls queue until it is empty.
 */
public final class SequentialExecutor implements Executor {
    public static final Logger logger = Logger.getLogger(SequentialExecutor.class.getName());

    public final ArrayDeque queue = new ArrayDeque();
    public int state = 1;
    public long runCount;
    private final Executor delegate;
    private final DispatchRunnable worker = new DispatchRunnable(this);

    public SequentialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (queue) {
            queue.add(task);
            if (state == 4 || state == 3) {
                return;
            }
            state = 2;
        }
        delegate.execute(worker);
        synchronized (queue) {
            if (state == 2) {
                state = 3;
            }
        }
    }
}
