/*
 * Tells the camera the size of a partial data transfer, with a fixed timeout of 0x64 (100).
 * execute always hands the work to retryRunner, an EventRunnable of kind 8, and runs it either on
 * the calling thread or on a new one.
 */
package com.fenrovex.eos;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PartialTransferNotifier extends BaseCameraCommand {

    public final long sizeValue;
    public final long timeout;
    public final EventRunnable retryRunner;

    public PartialTransferNotifier(
            EOSCamera context,
            long sizevalue)
    {
        super(context);
        this.retryRunner = new EventRunnable(8, this);
        this.timeout = 0x64;
        this.sizeValue = sizevalue;
    }

    @Override
    public final void onExecute() {
        try {
            int err = SDK.EdsNotifySizeOfPartialDataTransfer(
                    this.camera.cameraRef,
                    this.timeout,
                    this.sizeValue
            );
            SdkException.throwIfError(err);
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e) {
            this.status = CameraErrorCode.INTERNAL_ERROR;
        }
    }

    @Override
    public final void execute() {
        // While a command is running, execute returns before the notification has been sent.
        if (this.running.get()) {
            // Run on a separate thread while a command is already in progress
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(retryRunner);
            // shutdown does not cancel the queued task. It lets the executor's single thread end
            // after running it, so no idle thread is left behind.
            executor.shutdown();
        }
        else retryRunner.run();
    }
}
