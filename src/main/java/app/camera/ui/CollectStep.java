/*
 * A step that takes a ResumeStep and a continuation; ChainContinuation calls it again on each
 * resume.
 */
package app.camera.ui;

import coroutinebase.BaseContinuation;

public interface CollectStep {
    Object invokeStep(ResumeStep resumeStep, BaseContinuation baseContinuation);
}
