/*
 * Reacts to a finished AsyncCommand in one of two ways chosen by kind, and kind also fixes what
 * the three untyped fields hold. For kind 0 it updates the downloaded item's name and its thumb
 * and full states from the transcoded download's status, dispatches a camera event on success, and
 * always reports the task status to the CameraState2. Every other kind takes the default branch,
 * which stores the item on the camera when a start-transcode command succeeds and passes the
 * result to a CompletionListener. Kind 3 instead sets up two counters and a list, and the first
 * counter is the one setCount writes.
 */
package com.fenrovex.eos;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;


/**
 * Response callback whose handling depends on {@code kind}.
 */
public final class CommandHandler implements ResponseCallback {
    public Object first;
    public Object second;
    public Object third;

    /**
     * Set at construction and final, so each instance keeps one field layout and one onResponse
     * branch for its whole life.
     */
    public final int kind;

    public CommandHandler(int kind) {
        this.kind = kind;
        // Only kind 3 fills the fields in this constructor; for any other kind passed here, all
        // three fields stay null.
        if (kind == 3) {
            // two counters and a list of pending commands
            AtomicInteger firstCounter = new AtomicInteger();
            this.first = firstCounter;
            AtomicInteger secondCounter = new AtomicInteger();
            this.second = secondCounter;
            CopyOnWriteArrayList commands = new CopyOnWriteArrayList<>();
            this.third = commands;
            firstCounter.set(0);
            secondCounter.set(0);
            commands.clear();
        }
    }

    public CommandHandler(EOSCamera camera, CameraItem cameraItem, CompletionListener callback) {
        // Fixed at 1, which sends onResponse to its default branch; that branch reads third as the
        // camera, first as the item and second as the listener, in the order assigned below.
        kind = 1;

        this.third = camera;
        this.first = cameraItem;
        this.second = callback;
    }

    /**
     * Handles the response of a transcoded download for the given item.
     */
    public CommandHandler(EOSCamera camera, TranscodedDownloadCommand transcodedDownloadCommand, String name, CameraState2 multiCallback) {
        // Kind 0 layout: first is the download command, second is the name (which may be null),
        // and third is the CameraState2 told on completion.
        kind = 0;

        this.first = transcodedDownloadCommand;
        this.second = name;
        this.third = multiCallback;
    }

    /**
     * Casts first to AtomicInteger, which only kind 3 stores there; with any other layout the cast
     * throws ClassCastException.
     */
    public void setCount(int count) {
        ((AtomicInteger) first).set(count);
    }

    @Override
    public void onResponse(AsyncCommand task) {
        switch (kind) {
            case 0:
                TranscodedDownloadCommand transcodedDownloadCommand = (TranscodedDownloadCommand) first;
                CameraItem item = transcodedDownloadCommand.imageItem;
                String name = (String) second;
                CameraErrorCode err = transcodedDownloadCommand.status;
                int errorCode = err.code;
                // Status code 0 is success: the item keeps or gains a name, both states are set,
                // and event 63 is dispatched for the task's camera.
                if (errorCode == 0) {
                    // A null name means the item takes the download command's fileName.
                    if (name == null) {
                        item.setName(transcodedDownloadCommand.fileName, 1);
                    }
                    item.setThumbState(4);
                    item.setFullState(8);

                    CameraEventTask2 event = new CameraEventTask2(63, 1, item);
                    EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, ((BaseCameraCommand) task).camera, event);
                } else if (errorCode == 0x10000206) {
                    item.setThumbState(1);
                    if (name == null) {
                        item.setName(null, 1);
                    }
                } else {
                    // The result of getDescription is discarded; only whether the item has a name
                    // afterwards decides the thumb state, 4 with a name and 1 without.
                    if (item.getName() == null) {
                        item.getDescription();
                    }
                    item.setThumbState(item.getName() != null ? 4 : 1);
                }

                EOSCamera.notifyCompletion((CameraState2) third, task.status);
                break;
            default:
                EOSCamera camera = (EOSCamera) third;
                EOSStartTranscodeCommand command = (EOSStartTranscodeCommand) task;
                // transcodeItem changes only on success, but the listener is notified whatever the
                // status, with the command's own item.
                if (command.status.code == 0) {
                    camera.transcodeItem = (CameraItem) first;
                }
                EOSCamera.notifyResult((CompletionListener) second, task.status, command.item);
                break;
        }
    }

    /**
     * The groups of an EOSItemDatabase.groupItems result (kind 2), as the old API's
     * EOSItemDatabaseInfo gave them.
     */
    public List getInfoList() {
        return (List) third;
    }
}
