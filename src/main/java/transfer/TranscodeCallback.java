package transfer;

/** Told once a movie conversion job is through; the task is null when it ended without one. */
public interface TranscodeCallback {
    void onFinished(TranscodeTask task);
}
