package scheduling;

/** Runs the work of a task queue: shouldYield tells when a busy worker must hand its thread back. */
public interface Scheduler {
    boolean shouldYield(Object queue);

    void reschedule(Object queue, Runnable worker);
}
