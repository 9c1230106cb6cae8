/*
 * Sends command 30 through ImageLinkManager with a DateResponseListener bound to this task. The
 * timestamp field is not written in this class.
 */
package com.fenrovex.eos;

import java.util.Date;

public final class TimestampTask extends BaseCameraCommand {
    public Date timestamp;

    public TimestampTask(EOSCamera camera) {
        super(camera);
    }

    @Override
    public final void execute() {
        ImageLinkManager instance = ImageLinkManager.instance;
        boolean failed = true;
        try {
            // failed stays true unless sendCommand returns 0. An exception from the call skips to
            // the catch blocks, where anything other than an SdkException is stored as
            // INTERNAL_ERROR.
            int status = instance.sendCommand(30, null, new DateResponseListener(this), null);
            if (status == 0) {
                failed = false;
            }

            // Any nonzero status is reported as CameraErrorCode 268435473.
            SdkException.throwIfConditionMet(failed, new CameraErrorCode(268435473));
        } catch (SdkException e) {
            this.status = e.error;
        } catch (Exception e2) {
            this.status = CameraErrorCode.INTERNAL_ERROR;
        }
    }
}
