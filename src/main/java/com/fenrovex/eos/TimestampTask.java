package com.fenrovex.eos;

import java.util.Date;

public final class TimestampTask extends AppContext {
    public Date timestamp;

    public TimestampTask(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void execute() {
        CommandSender instance = CommandSender.instance;
        boolean failed = true;
        try {
            // Command 30 asks the camera for its date, and the response goes to
            // DateResponseListener with this task.
            int status = instance.sendCommand(30, null, new DateResponseListener(this), null);
            if (status == 0) {
                failed = false;
            }

            // Any nonzero status is reported as CameraResult 268435473.
            CameraException.throwIfConditionMet(failed, new CameraResult(268435473));
        } catch (CameraException e) {
            this.result = e.error;
        } catch (Exception e2) {
            this.result = CameraResult.INTERNAL_ERROR;
        }
    }
}
