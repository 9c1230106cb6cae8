package coroutine;

/**
 * A suspended computation waiting for a value: resumeWith hands it the value (or a failure)
 * that it waited for.
 */
public interface Continuation {
    void resumeWith(Object result);
}
