/*
 * Continuation bound to a ProcessResume. Resumed values go to inputValue, and the step's
 * resumeWithValue result is passed straight back to the caller.
 */
package app.camera.ui;

import coroutine.Continuation;
import coroutinebase.BaseContinuation;

public final class ProcessContinuation extends BaseContinuation {
    public Object lastValue;
    public ProcessResume currentStep;
    public int stateFlags;
    public final ProcessResume stepper;
    public Object inputValue;

    public ProcessContinuation(ProcessResume processResume, Continuation continuation) {
        super(continuation);
        this.stepper = processResume;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.inputValue = obj;
        // Sets the sign bit only, so 5 becomes 0x80000005.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.resumeWithValue(null, this);
    }
}
