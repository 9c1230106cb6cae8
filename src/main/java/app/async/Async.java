package app.async;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import tasks.Task;

public final class Async {
    private Async() {
    }

    /** A task that is already finished with value. */
    public static Task completed(Object value) {
        Task task = new Task();
        task.finish(value, null);
        return task;
    }

    /** Runs callable on executor; the task finishes with its value or the exception it threw. */
    public static Task call(Executor executor, final Callable callable) {
        final Task task = new Task();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.finish(callable.call(), null);
                } catch (Exception e) {
                    task.finish(null, e);
                }
            }
        });
        return task;
    }
}
