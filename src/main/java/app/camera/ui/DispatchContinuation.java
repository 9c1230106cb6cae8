/*
 * Continuation bound to a DispatchStep that stores the resumed value in inputValue, not lastValue,
 * before running the step.
 */
package app.camera.ui;

import coroutinebase.BaseContinuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import dispatch.Dispatcher;

public final class DispatchContinuation extends BaseContinuation {
    public final DispatchStep stepper;
    public AtomicHolder handler;
    public Dispatcher dispatcher;
    public Object lastValue;
    public int stateFlags;
    public Object inputValue;
    public ResumeStep nextStep;
    public DispatchStep currentStep;

    public DispatchContinuation(DispatchStep dispatchStep, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.stepper = dispatchStep;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.inputValue = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        // The step's return value is dropped and COROUTINE_SUSPENDED is returned in every case, so
        // the caller of continueWith treats this resume as suspended whatever the step did.
        this.stepper.invokeStep(null, this);
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
