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
