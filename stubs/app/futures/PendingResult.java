// Stand-in for the attribution measurement API (privacy sandbox) and the coroutine/future glue of the app's copy of its client, which this Android host lacks: the types and calls only, nothing in the app creates the client.
package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The result of work that is still running, as the caller sees it. */
public final class PendingResult implements Future {
    private final Future work;

    public PendingResult(Future work) {
        this.work = work;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return work.cancel(mayInterruptIfRunning);
    }

    @Override
    public boolean isCancelled() {
        return work.isCancelled();
    }

    @Override
    public boolean isDone() {
        return work.isDone();
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return work.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return work.get(timeout, unit);
    }
}
