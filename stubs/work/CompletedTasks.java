// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package work;

import tasks.Task;

/** Tasks that are finished from the start. */
public final class CompletedTasks {
    private CompletedTasks() {
    }

    public static Task of(Object result) {
        Task task = new Task();
        task.finish(result, null);
        return task;
    }
}
