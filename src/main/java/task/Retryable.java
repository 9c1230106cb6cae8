package task;

/** Something that failed and can be tried once more; retryNext starts the next attempt. */
public interface Retryable {
    Object retryNext();
}
