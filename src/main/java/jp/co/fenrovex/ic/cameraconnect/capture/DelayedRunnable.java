package jp.co.fenrovex.ic.cameraconnect.capture;

import app.core.message.MessageId;
import app.image.TaskHolder;

/**
 * A step posted with a delay; kind selects the type of target. Kind 13 follows a Wi-Fi handover
 * that reached the connected phase: its progress message is closed, and the result itself is
 * left to the handover's own result task.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
            default:
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_HANDOVER_PROGRESS);
                return;
        }
    }
}
