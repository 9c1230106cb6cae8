package profile;

/** Told the outcome of writing the app's ahead-of-time profile: a result code and its data. */
public interface InstallResultCallback {
    void onBroadcastResult(int resultCode, Object data);
}
