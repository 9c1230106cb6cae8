package app.transfer;

import transfer.DownloadController;

/**
 * Counts for one transfer batch. Every method locks the instance, the same monitor DownloadQueue
 * takes when it bumps pending.
 */
public final class TransferCounters {
    public final DownloadController owner;
    public int done;
    public int active;
    public int pending;
    public int failed;
    public int succeeded;
    public int total;
    public int processedCount;

    public TransferCounters(DownloadController owner) {
        this.owner = owner;
        reset();
    }

    public final synchronized void reset() {
        total = 0;
        succeeded = 0;
        active = 0;
        done = 0;
        pending = 0;
        failed = 0;
        processedCount = 0;
    }

    public final synchronized void decrementPending() {
        // Pending never drops below zero; extra decrements are ignored.
        if (pending <= 0) {
            return;
        }
        int next = pending - 1;
        pending = next;
    }

    public final synchronized int getDone() {
        return done;
    }

    public final synchronized int getTotal() {
        return total;
    }

    public final synchronized int getSucceeded() {
        return succeeded;
    }

    public final synchronized void incrementDone() {
        done++;
    }

    public final synchronized void incrementFailed() {
        failed++;
    }

    public final synchronized boolean isFinished() {
        // An empty batch is never finished or stalled. With total 5, done 3, active 1 and failed
        // 1, the batch is not finished; succeeded is not counted.
        if (total == 0) {
            return false;
        }
        return total == done + failed;
    }

    public final synchronized boolean isStalled() {
        if (total == 0) {
            return false;
        }
        // some items failed, not all of them, and some are still active.
        return failed > 0 && failed != total && active > 0;
    }
}
