/*
 * Wakes one thread waiting on an ImageLinkManager's condition when the image link service reports
 * that destruction has ended. The manager's lock is taken around signal because Condition.signal
 * requires the caller to hold the lock that created the condition.
 */
package com.fenrovex.eos;

import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ConnectionDestroyListener implements ImageLinkService.DestroyEndListener {
    public final ImageLinkManager connection;

    public ConnectionDestroyListener(ImageLinkManager manager) {
        this.connection = manager;
    }

    @Override
    public void onDestroyEnd() {
        ImageLinkManager manager = this.connection;
        ReentrantLock lock = manager.lock;
        lock.lock();
        manager.condition.signal();
        lock.unlock();
    }
}
