// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package tasks;

/**
 * The producer side of a Task: the work that ends later finishes its task through it.
 */
public class TaskCompletionSource {
    public final Task task = new Task();

    public boolean trySetResult(Object result) {
        return this.task.finish(result, null);
    }

    public boolean trySetException(Exception exception) {
        return this.task.finish(null, exception);
    }
}
