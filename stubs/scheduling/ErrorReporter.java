// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package scheduling;

import coroutine.Level;

/** Hands an exception that escaped a task to the current thread's uncaught-exception handler. */
public final class ErrorReporter {
    private ErrorReporter() {
    }

    public static void report(Throwable throwable, Level context) {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
