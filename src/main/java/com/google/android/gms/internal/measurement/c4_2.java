package com.google.android.gms.internal.measurement;

/** Small checks and the start of an item request. */
public final class c4_2 {
    private c4_2() {
    }

    /** Throws IllegalArgumentException when the condition does not hold. */
    public static void e(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Starts the request for a queued item or a camera item on a worker thread: the request
     * object runs there when it is a Runnable.
     */
    public static void s(Object queuedItem, Object cameraItem, final Object request) {
        if (queuedItem == null && cameraItem == null) {
            throw new IllegalArgumentException("no item");
        }
        if (request instanceof Runnable) {
            new Thread((Runnable) request).start();
        }
    }
}
