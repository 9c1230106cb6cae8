/*
 * Continuation bound to an EmitResume. Each resume stores the value, sets the sign bit of
 * stateFlags and returns the result of that step's resumeWithValue(null, this).
 */
package app.camera.ui;

import coroutine.Continuation;
import coroutinebase.BaseContinuation;

public final class EmitContinuation extends BaseContinuation {
    public Object lastValue;
    public int stateFlags;
    public final EmitResume stepper;
    public Object pendingValue;
    public EmitResume currentStep;

    public EmitContinuation(EmitResume emitResume, Continuation continuation) {
        super(continuation);
        this.stepper = emitResume;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // For example, flags of 4 become 0x80000004.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.resumeWithValue(null, this);
    }
}
