package tasks;

/**
 * Told once a Task has finished, successfully or not.
 */
public interface OnCompleteListener {
    void onComplete(Task task);
}
