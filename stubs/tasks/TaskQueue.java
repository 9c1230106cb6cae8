// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package tasks;

import java.util.concurrent.ConcurrentLinkedQueue;

import scheduling.Scheduler;

/** Tasks waiting for a worker, and the scheduler those workers run on. */
public final class TaskQueue {
    public final Scheduler scheduler;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();

    public TaskQueue(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void add(Runnable task) {
        queue.add(task);
    }

    /** The next task, or null when none is waiting. */
    public Runnable poll() {
        return queue.poll();
    }
}
