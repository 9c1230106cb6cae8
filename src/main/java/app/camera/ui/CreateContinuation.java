/*
 * Continuation that stores each resumed value and calls FlowHelpers.resumeCreate with itself,
 * passing null, null and false as the other arguments.
 */
package app.camera.ui;

import channel.FlowCollector;
import channel.FlowOwner;
import coroutine.Continuation;
import coroutinebase.BaseContinuation;

public final class CreateContinuation extends BaseContinuation {
    public Object lastValue;
    public int stateFlags;
    public FlowOwner flowOwner;
    public FlowCollector flowCollector;
    public ResumeStep nextStep;
    public boolean isLast;

    public CreateContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // The sign bit is set on top of the existing flags, so 0 becomes Integer.MIN_VALUE itself.
        this.stateFlags |= Integer.MIN_VALUE;
        return FlowHelpers.resumeCreate(null, null, false, this);
    }
}
