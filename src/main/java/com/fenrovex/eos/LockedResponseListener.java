package com.fenrovex.eos;

import java.util.concurrent.locks.ReentrantLock;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Stores the delegate's result and wakes the ImageLinkManager waiting on its condition, all under the
 * sender's lock.
 */
public final class LockedResponseListener implements ImageLinkService.ResponseListener {
    public final ImageLinkService.ResponseListener delegate;
    public final ImageLinkManager owner;

    public LockedResponseListener(ImageLinkManager owner, ImageLinkService.ResponseListener listener) {
        this.owner = owner;
        this.delegate = listener;
    }

    @Override
    public final int onResponse(int returnCode, Object param) {
        ImageLinkManager sender = this.owner;
        ReentrantLock lock = sender.lock;
        lock.lock();
        try
        {
            if (delegate != null)
            {
                // If the delegate throws, pendingResult is set to -1, the failure sendCommand reports
                // for an exception. The signal below still fires, so the waiter is released.
                try
                {
                    sender.pendingResult = delegate.onResponse(returnCode, param);
                } 
                catch (Exception e) { sender.pendingResult = -1; }
            } 
            else
            {
                sender.pendingResult = returnCode;
            }

            // Condition.signal requires the lock to be held, which is why it comes before the
            // unlock.
            sender.condition.signal();
            return returnCode;
        }
        finally
        {
            lock.unlock();
        }
    }
}
