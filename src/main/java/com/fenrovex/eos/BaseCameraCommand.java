package com.fenrovex.eos;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base for camera commands. The default type set is just CameraCommand.
 */
public class BaseCameraCommand extends AsyncCommand
{
    public final EOSCamera camera;
    /**
     * Flipped each time a command run on a worker thread finishes (EventRunnable kinds 8 and 9),
     * so a waiter sees completion as a change of value.
     */
    public final AtomicBoolean signal = new AtomicBoolean(false);

    public BaseCameraCommand(
            EOSCamera eosCamera)
    {
        super(EnumSet.of(CommandType.CameraCommand));
        this.camera = eosCamera;
    }

    public BaseCameraCommand(
            EOSCamera eosCamera,
            EnumSet<CommandType> typeSet)
    {
        super(typeSet);
        this.camera = eosCamera;
    }

    @Override
    public final boolean isRunning() {
        return this.running.get();
    }

    /**
     * status must be non-null. With isFinishing set, an error is reported at once; otherwise it is
     * reported later through the handler. super.finish always runs first.
     */
    @Override
    public final void finish(boolean isFinishing) {
        super.finish(isFinishing);
        EOSCamera camera = this.camera;
        if (isFinishing) {
            CameraErrorCode status = this.status;
            if (status.code != 0 && camera != null) {
                EOSCamera.notifyErrorIfNeeded(status, this);
            }
        } else if (this.status.code != 0 && camera != null) {
            // Report the failure later on the handler's thread
            this.handler.post(new EventRunnable(5, this));
        }
    }

    public final synchronized void setSignal(boolean value) {
        signal.set(value);
        notifyAll();
    }

    /**
     * What CameraCommandTask needs: the camera (first), the handler its result is posted to
     * (observable), the command types it removes from the queue (observer) and whether it runs on
     * the calling thread (background). item is the file the batch was started for.
     */
    public static final class Arg {
        public final Object first;
        public final Object observable;
        public Object observer;
        public boolean background;
        public CameraItem item;

        public Arg(Object first, Object observable) {
            this.first = first;
            this.observable = observable;
        }
    }
}
