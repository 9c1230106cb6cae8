/*
 * Base for runnable tasks whose interrupt check stores the result of Thread.interrupted() in a
 * public field. Because Thread.interrupted() clears the thread's own flag, the OR-assignment keeps
 * the field true once an interrupt has been seen.
 */
package app.concurrent;

public abstract class InterruptibleTask implements Runnable {

    public boolean interrupted = false;

    public final boolean checkInterrupted() {
        return interrupted |= Thread.interrupted();
    }
}
