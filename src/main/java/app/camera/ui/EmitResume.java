package app.camera.ui;

import coroutine.Continuation;

/**
 * The emitting step of a suspended flow (EmitContinuation): re-entered without a value, it goes
 * on with the value that its continuation saved.
 */
public final class EmitResume implements ResumeStep {
    @Override
    public Object resumeWithValue(Object obj, Continuation continuation) {
        if (obj == null && continuation instanceof EmitContinuation) {
            return ((EmitContinuation) continuation).lastValue;
        }
        return obj;
    }
}
