package app.collections;

import androidx.core.util.Pools;

/**
 * Object pool of 12 (Pools.SimplePool) whose acquire and release run under one private lock, so
 * several threads can share it.
 */
public final class SynchronizedCache extends Pools.SimplePool<Object> {
    public final Object lock = new Object();

    public SynchronizedCache() {
        super(12);
    }

    @Override
    public final Object acquire() {
        Object objA;
        synchronized (this.lock) {
            objA = super.acquire();
        }
        return objA;
    }

    @Override
    public final boolean release(Object obj) {
        boolean released;
        synchronized (this.lock) {
            released = super.release(obj);
        }
        return released;
    }
}
