/*
 * Continuation that records each resumed value and then calls FlowHelpers.resumeAwait with itself,
 * returning that call's result.
 */
package app.camera.ui;

import coroutine.Continuation;
import coroutinebase.BaseContinuation;

public final class AwaitContinuation extends BaseContinuation {
    public collecting.Collector collector;
    public Object lastValue;
    public int stateFlags;
    public functions.FlowFunction flowSource;

    public AwaitContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // OR-ing with Integer.MIN_VALUE sets only the sign bit, so a stateFlags of 2 becomes
        // 0x80000002 and the lower bits survive.
        this.stateFlags |= Integer.MIN_VALUE;
        return FlowHelpers.resumeAwait(null, this);
    }
}
