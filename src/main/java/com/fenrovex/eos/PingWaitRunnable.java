/*
 * Runs one of two actions on a PingTask's scanner, chosen by which. For 0 it clears the scanner's
 * retained flag, resets the signaled flags of the WaitForPingEvent and WaitForPingEndTask caches,
 * and only then marks the ping task ready. For any other value it disconnects ImageLinkManager and
 * the EOSManager connection if the scanner is still retained, then clears the scanner's owner.
 */
package com.fenrovex.eos;

public final class PingWaitRunnable implements Runnable {
    public final int which;
    public final PingTask pingTask;

    public PingWaitRunnable(PingTask pingTask, int which) {
        this.which = which;
        this.pingTask = pingTask;
    }

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                CameraUpdateTask cameraUpdateTask = this.pingTask.scanner;
                cameraUpdateTask.retained = false;

                CameraEventHandler2 callback = (CameraEventHandler2) cameraUpdateTask.payload;
                callback.getCache("WaitForPingEvent").signaled = false;
                callback.getCache("WaitForPingEndTask").signaled = false;

                this.pingTask.ready = true;

                return;
            default:
                CameraUpdateTask cameraUpdateTask2 = this.pingTask.scanner;

                if (cameraUpdateTask2.retained) {
                    ImageLinkManager.instance.disconnect();
                    EOSManager.connection.disconnect();
                }

                cameraUpdateTask2.owner = null;

                return;
        }
    }
}
