/*
 * Forwards a finished command's status to EOSCamera.notifyCompletion for the CameraState2 given at
 * construction. Modes 1 to 3 pass the target through even when it is null. Modes 0, 4 and any
 * other value skip the call when the target is null. No branch reads anything from the command but
 * its status.
 */
package com.fenrovex.eos;

public final class CommandResultForwarder implements ResponseCallback {
    public final int mode;
    public final CameraState2 target;

    public CommandResultForwarder(EOSCamera camera, CameraState2 state, int context) {
        this.mode = context;
        this.target = state;
    }

    @Override
    public final void onResponse(AsyncCommand result) {
        switch (this.mode) {
            case 0: {
                CameraState2 variable = this.target;
                if (variable != null) {
                    EOSCamera.notifyCompletion(variable, result.status);
                }
                return;
            }
            case 1:
                EOSCamera.notifyCompletion(this.target, result.status);
                return;
            case 2:
                EOSCamera.notifyCompletion(this.target, result.status);
                return;
            case 3:
                EOSCamera.notifyCompletion(this.target, result.status);
                return;
            case 4: {
                // Mode 4 requires the result to be a BaseCameraCommand; any other AsyncCommand
                // makes this cast throw before notification happens.
                BaseCameraCommand command = (BaseCameraCommand) result;
                CameraState2 variable = this.target;
                if (variable != null) {
                    EOSCamera.notifyCompletion(variable, result.status);
                }
                return;
            }
            default: {
                AsyncCommand source = result;
                CameraState2 variable2 = this.target;
                if (variable2 != null) {
                    EOSCamera.notifyCompletion(variable2, source.status);
                }
                return;
            }
        }
    }
}
