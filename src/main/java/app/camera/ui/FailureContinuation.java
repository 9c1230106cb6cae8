/*
 * Continuation that carries a failure field. On each resume it stores the value and calls
 * FlowHelpers.resumeFailure with three nulls and itself.
 */
package app.camera.ui;

import coroutine.Continuation;
import coroutinebase.BaseContinuation;

public final class FailureContinuation extends BaseContinuation {
    public Object lastValue;
    public int stateFlags;
    public Throwable failure;

    public FailureContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return FlowHelpers.resumeFailure(null, null, null, this);
    }
}
