/*
 * ResumeStep that ignores its arguments and throws the throwable it was given at construction.
 */
package app.camera.ui;

import coroutine.Continuation;

public final class ThrowingResume implements ResumeStep {
    public final Throwable throwable;

    public ThrowingResume(Throwable th) {
        this.throwable = th;
    }

    @Override
    public final Object resumeWithValue(Object obj, Continuation continuation) {
        // The outer throw is never reached; it only shows the compiler that the method cannot
        // return. A null throwable surfaces as a NullPointerException.
        throw sneakyThrow(this.throwable);
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
