package app.loader;

/** Told the outcome of loading the emoji data: the loaded data, or why it failed. */
public interface LoaderCallback {
    void onLoaded(Object data);

    void onFailed(Throwable error);
}
