package com.fenrovex.eos;

/**
 * Pairs a lock object with a volatile flag that waiters check under that lock.
 */
public final class PingSignal {
    public final Object lock;
    public volatile boolean signaled;

    public PingSignal() {
        lock = new Object();
        signaled = false;
    }
}
