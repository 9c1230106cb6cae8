package app.listeners;

import app.nordatra.FirmwareManager;

import jp.co.fenrovex.ic.cameraconnect.common.CCPagingRecyclerView;

/**
 * A task run later on its target: kind 23 settles a pager on the page that it shows after its
 * items have changed; kind 29 cancels the firmware checks under way.
 */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public IndexedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (this.kind == 23) {
            ((CCPagingRecyclerView) this.target).updateCurrentPage();
        } else if (this.kind == 29) {
            ((FirmwareManager) this.target).reset();
        }
    }
}
