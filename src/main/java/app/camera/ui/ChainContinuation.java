/*
 * Continuation bound to one CollectStep. Each resume stores the value and calls that step's
 * invokeStep with a null ResumeStep and this object.
 */
package app.camera.ui;

import coroutinebase.BaseContinuation;

public final class ChainContinuation extends BaseContinuation {
    public final CollectStep stepper;
    public Object lastValue;
    public int stateFlags;
    public ResumeStep nextStep;
    public Object pendingValue;

    public ChainContinuation(CollectStep cameraEventListener, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.stepper = cameraEventListener;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // Sets the sign bit while keeping the lower bits, so 1 becomes 0x80000001.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.invokeStep(null, this);
    }
}
