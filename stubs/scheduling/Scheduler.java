// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package scheduling;

/** Runs the work of a task queue: shouldYield tells when a busy worker must hand its thread back. */
public interface Scheduler {
    boolean shouldYield(Object queue);

    void reschedule(Object queue, Runnable worker);
}
