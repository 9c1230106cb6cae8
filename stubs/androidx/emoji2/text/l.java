// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

import java.util.concurrent.ThreadPoolExecutor;

import app.loader.LoaderCallback;

/** Hands the outcome of a load to the callback, then lets the load's executor end. */
public final class l {
    public final LoaderCallback callback;
    public final ThreadPoolExecutor executor;

    public l(LoaderCallback callback, ThreadPoolExecutor executor) {
        this.callback = callback;
        this.executor = executor;
    }

    public void onLoaded(Object data) {
        try {
            callback.onLoaded(data);
        } finally {
            executor.shutdown();
        }
    }

    public void onFailed(Throwable error) {
        try {
            callback.onFailed(error);
        } finally {
            executor.shutdown();
        }
    }
}
