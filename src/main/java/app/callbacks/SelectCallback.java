/*
 * Events a list screen reports: cancel, selection of the row at a position, and retry.
 */
package app.callbacks;

public interface SelectCallback {
    void onCancel();

    void onItemSelected(int position);

    void onRetry();
}
