package app.camera.ui;

import coroutine.Continuation;
import coroutinebase.BaseContinuation;

public final class EmitContinuation extends BaseContinuation {
    public Object lastValue;
    public int stateFlags;
    public final GpsLogDatabase stepper;
    public Object pendingValue;
    public GpsLogDatabase currentStep;

    public EmitContinuation(GpsLogDatabase gpsLogDatabase, Continuation continuation) {
        super(continuation);
        this.stepper = gpsLogDatabase;
    }

    @Override
    public final Object continueWith(Object obj) {
        this.lastValue = obj;
        // Sign bit set and lower bits kept. The step then resumes with a null value and reads
        // lastValue from here.
        this.stateFlags |= Integer.MIN_VALUE;
        return this.stepper.resumeWithValue(null, this);
    }
}
