/*
 * Holds a list of image items and starts transfers one at a time from the head of the list.
 * startNext checks that the list has items and that no item is in progress. It then counts the
 * head as pending in one of the controller's TransferCounters and hands it to the controller's app
 * state with a callback. finishCurrent carries on with an item that first needed camera info. Kind
 * 0 and the other kinds differ in which counter they use, the observer notice and the info
 * request.
 */
package app.transfer;

import transfer.DownloadController;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.Calendar;
import java.util.LinkedList;

import app.callback.DispatchCallback;
import app.status.ConnectionStatusProvider;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * Queue of items to transfer. The head item is started by {@link #startNext()};
 * {@code paused} stays set while an item is in progress.
 */
public final class DownloadQueue {
    /**
     * While this is set, startNext does nothing, and finishCurrent proceeds only while it is set.
     */
    public boolean paused;
    public final DownloadController owner;
    public final LinkedList items;
    public ImageItem current;
    public final int kind;

    public DownloadQueue(DownloadController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.paused = false;
        this.items = new LinkedList();
    }

    public void clearQueue() {
        synchronized (this) {
            LinkedList queue = items;
            if (queue == null) {
                return;
            }
            queue.clear();
            paused = false;
        }
    }

    public final void startNext() {
        switch (kind) {
            case 0: {
                DownloadController owner = this.owner;
                LinkedList queue = items;

                if (queue.isEmpty()) {
                    return;
                }
                if (paused) {
                    return;
                }

                // Kind 0 also waits while the controller's shared active work queue has an item in
                // progress.
                DownloadQueue activeWork = DownloadController.getInstance().activeWork;
                if (activeWork != null && activeWork.paused) {
                    return;
                }

                // The head is read with get(0) and left in the list.
                ImageItem head = (ImageItem) queue.get(0);
                this.current = head;
                if (head == null) {
                    return;
                }

                TransferCounters counters = owner.idCounter;
                synchronized (counters) {
                    counters.pending = counters.pending + 1;
                }

                ImageItem item = this.current;
                // The transfer mode is worked out for the item just before it is handed over.
                int mode = DownloadController.decideMode(owner, item);
                item.mode = mode;

                CameraCaptureController appState = owner.appState;
                CameraCaptureController runnable = new CameraCaptureController(10, this);
                appState.prepareTransfer(runnable, this.current);

                // paused is set only after prepareTransfer returns, and it blocks further starts
                // until it is cleared.
                paused = true;
                return;
            }
            default: {
                DownloadController owner = this.owner;
                LinkedList queue = items;

                if (queue.isEmpty() || paused) {
                    return;
                }

                ImageItem head = (ImageItem) queue.get(0);
                this.current = head;
                if (head == null) {
                    return;
                }

                String fileName = head.source.fileName;
                ConnectionStatusProvider.describeState(head.state);

                TransferCounters counters = owner.activeCounter;
                synchronized (counters) {
                    counters.pending = counters.pending + 1;
                }

                ImageItem item = this.current;
                if (owner.observer != null) {
                    // onStart is posted to the controller's handler rather than called here, and
                    // the observer is checked again when the runnable runs.
                    owner.handler.post(new CallbackRunnable(owner, item, 1));
                }
                paused = true;
                owner.notifyItem(this.current);

                // In pull mode the camera is told the count of finished items, done plus
                // succeeded; for example, done 2 and succeeded 3 send 5.
                if (owner.isPullMode()) {
                    EOSCamera camera = EOSCore.instance.camera;
                    int succeeded = owner.activeCounter.getSucceeded();
                    camera.notifyTransferCount(owner.activeCounter.getDone() + succeeded, true);
                }

                // Items without cached info are requested from the camera first.
                if (this.current.source.getLabel() == null && this.current.source.getFileType() != 2) {
                    DownloadController manager = DownloadController.getInstance();
                    ImageItem request = this.current;
                    MultiCallback callback = new MultiCallback(16, this);
                    // An item already in state 8 skips the camera request and goes straight to
                    // handleItem, as it does in finishCurrent.
                    if (request != null && request.state == 8) {
                        request.setState(8);
                        manager.handleItem(request);
                        return;
                    }
                    // The request is recorded by object id before the thumbnail command is sent.
                    // With no camera the entry stays recorded but no command is issued.
                    manager.requestMap.put(request.source.objectId, request);
                    CameraItem source = request.source;
                    DispatchCallback dispatch = new DispatchCallback(16, manager, callback, false);
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null) {
                        camera.downloadThumbCommand(source, false, false, false,
                                new androidx.emoji2.text.s_2(manager, dispatch, source, 23));
                    }
                } else {
                    // Items that have a label, or are of file type 2, go on to the transfer step
                    // at once.
                    finishCurrent();
                }
                return;
            }
        }
    }

    public void finishCurrent() {
        ImageItem item = this.current;
        String fileName = item.source.fileName;
        int cardState = item.state;
        ConnectionStatusProvider.describeState(cardState);

        // finishCurrent acts only on an item that startNext has started, since startNext sets
        // paused.
        if (!paused) {
            return;
        }

        if (item == null) {
            return;
        }

        DownloadController owner = this.owner;
        int stateValue = item.state;

        // State 8 bypasses the transfer and hands the item to the controller directly.
        if (stateValue == 8) {
            item.setState(8);
            owner.handleItem(item);
            return;
        }

        int mode = DownloadController.decideMode(owner, item);
        item.mode = mode;

        Calendar cal = Calendar.getInstance();
        // startedAt is stamped here, before the transfer begins; SkipReporter measures the
        // duration from it.
        item.startedAt = cal.getTime();

        CameraCaptureController appState = owner.appState;
        CameraCaptureController runnable = new CameraCaptureController(11, this);
        appState.prepareTransfer(runnable, this.current);
    }
}
