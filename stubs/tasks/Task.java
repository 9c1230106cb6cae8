// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package tasks;

import java.util.ArrayList;

/**
 * The result of work that ends later: it finishes once, with a result or an exception, and then
 * tells its listeners (at once for listeners added afterwards).
 */
public class Task {
    public boolean complete = false;
    public Object result = null;
    public Exception exception = null;
    public final ArrayList<OnCompleteListener> listeners = new ArrayList<>();

    public synchronized boolean isComplete() {
        return this.complete;
    }

    public synchronized boolean isSuccessful() {
        return this.complete && this.exception == null;
    }

    public synchronized Object getResult() {
        return this.result;
    }

    public synchronized Exception getException() {
        return this.exception;
    }

    public Task addOnCompleteListener(OnCompleteListener listener) {
        boolean done;
        synchronized (this) {
            done = this.complete;
            if (!done) {
                this.listeners.add(listener);
            }
        }
        if (done) {
            listener.onComplete(this);
        }
        return this;
    }

    /** Finishes the task; false when it had already finished. */
    public boolean finish(Object result, Exception exception) {
        ArrayList<OnCompleteListener> waiting;
        synchronized (this) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (OnCompleteListener listener : waiting) {
            listener.onComplete(this);
        }
        return true;
    }
}
