// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package app.loader;

/** Told the outcome of loading the emoji data: the loaded data, or why it failed. */
public interface LoaderCallback {
    void onLoaded(Object data);

    void onFailed(Throwable error);
}
