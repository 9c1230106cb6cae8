package com.fenrovex.eos;

import java.util.EnumSet;

/**
 * Base for camera commands. The default type set is just CameraCommand.
 */
public class BaseCameraCommand extends AsyncCommand
{
    public final EOSCamera camera;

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
                EOSCamera.onCommandError(status, this);
            }
        } else if (this.status.code != 0 && camera != null) {
            // Report the failure later on the handler's thread
            this.handler.post(new EventRunnable(5, this));
        }
    }
}
