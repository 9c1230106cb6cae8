/*
 * A step that takes a value and a continuation and returns a result.
 */
package app.camera.ui;

import coroutine.Continuation;

public interface ResumeStep {
    Object resumeWithValue(Object obj, Continuation continuation);
}
