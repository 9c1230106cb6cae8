// Stand-in for AndroidX profileinstaller's diagnostics callback, which the app's R8-merged AppCallbackHub implements under an invented name.
package profile;

/** Told the outcome of writing the app's ahead-of-time profile: a result code and its data. */
public interface InstallResultCallback {
    void onBroadcastResult(int resultCode, Object data);
}
