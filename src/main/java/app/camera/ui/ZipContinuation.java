/*
 * Continuation bound to a RemoteWorker that carries flowSource, nextStep and currentStep fields.
 * Each resume stores the value, sets the sign bit of stateFlags and returns the worker's
 * invokeStep result for itself.
 */
package app.camera.ui;

import coroutinebase.BaseContinuation;

public final class ZipContinuation extends BaseContinuation {
    public final RemoteWorker stepper;
    public Object lastValue;
    public int stateFlags;
    public flowcore.Flow flowSource;
    public ResumeStep nextStep;
    public RemoteWorker currentStep;

    public ZipContinuation(RemoteWorker remoteWorker, BaseContinuation baseContinuation) {
        super(baseContinuation);
        this.stepper = remoteWorker;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.invokeStep(null, this);
    }
}
