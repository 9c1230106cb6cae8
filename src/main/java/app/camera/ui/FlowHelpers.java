package app.camera.ui;

/**
 * The flow operators that the suspended steps re-enter (awaiting a value, building a flow,
 * handling a failure): each goes on with the value that its continuation saved; a failure saved
 * by FailureContinuation is thrown on.
 */
public final class FlowHelpers {
    private FlowHelpers() {
    }

    public static Object resumeAwait(Object value, AwaitContinuation continuation) {
        return value != null ? value : continuation.lastValue;
    }

    public static Object resumeCreate(Object owner, Object collector, boolean last, CreateContinuation continuation) {
        return continuation.lastValue;
    }

    public static Object resumeFailure(Object owner, Object collector, Throwable cause, FailureContinuation continuation) {
        Throwable failure = cause != null ? cause : continuation.failure;
        if (failure instanceof RuntimeException) {
            throw (RuntimeException) failure;
        }
        if (failure instanceof Error) {
            throw (Error) failure;
        }
        if (failure != null) {
            throw new IllegalStateException(failure);
        }
        return continuation.lastValue;
    }
}
