package app.galvivik;

/**
 * The end of one step of an error-log upload (the presigned URL fetched, the file sent): the
 * uploader waiting for that step goes on.
 */
public interface RequestCallback {
    void onComplete();
}
