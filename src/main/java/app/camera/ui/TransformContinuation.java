/*
 * Continuation bound to a RemoteWorker. Each resume stores the value and returns the result of the
 * worker's invokeStep(null, this).
 */
package app.camera.ui;

import coroutinebase.BaseContinuation;

public final class TransformContinuation extends BaseContinuation {
    public EmitResume currentStep;
    public final RemoteWorker stepper;
    public Object lastValue;
    public int stateFlags;

    public TransformContinuation(RemoteWorker remoteWorker, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.stepper = remoteWorker;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // Adds the sign bit over any existing flags, so 6 becomes 0x80000006.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.invokeStep(null, this);
    }
}
