package app.camera.ui;

import coroutine.Continuation;

/**
 * The processing step of a suspended flow (ProcessContinuation): re-entered without a value, it
 * goes on with the input that its continuation saved.
 */
public final class ProcessResume implements ResumeStep {
    @Override
    public Object resumeWithValue(Object obj, Continuation continuation) {
        if (obj == null && continuation instanceof ProcessContinuation) {
            return ((ProcessContinuation) continuation).inputValue;
        }
        return obj;
    }
}
