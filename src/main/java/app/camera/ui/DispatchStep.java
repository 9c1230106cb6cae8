package app.camera.ui;

import coroutinebase.BaseContinuation;

/**
 * The dispatching step of a suspended flow (DispatchContinuation): the saved input goes on to
 * the next step, or is the result when there is none.
 */
public final class DispatchStep implements CollectStep {
    @Override
    public Object invokeStep(ResumeStep resumeStep, BaseContinuation baseContinuation) {
        Object value = baseContinuation instanceof DispatchContinuation ? ((DispatchContinuation) baseContinuation).inputValue : null;
        return resumeStep != null ? resumeStep.resumeWithValue(value, baseContinuation) : value;
    }
}
