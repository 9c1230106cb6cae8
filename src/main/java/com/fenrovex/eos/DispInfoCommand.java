/*
 * Reads one display information item from the camera and keeps the parts a caller needs in
 * volatile fields that other threads read afterwards. dispId must be set before execution, because
 * onExecute reads it once at the start.
 */
package com.fenrovex.eos;

public final class DispInfoCommand extends BaseCameraCommand
{
    public volatile int dispId;
    public volatile int state;
    public volatile int kind;
    public volatile int value;

    public DispInfoCommand(EOSCamera camera)
    {
        super(camera);
    }

    @Override
    public final void onExecute()
    {
        int dispId = this.dispId;
        CameraErrorCode result = CameraErrorCode.NO_ERROR;
        try {
            SDK.ObjectContainer ppData = new SDK.ObjectContainer();

            int err = SDK.EdsGetDispInfoData(
                    this.camera.cameraRef,
                    dispId,
                    ppData
            );
            SdkException.throwIfError(err);

            SDK.DispInfo info = (SDK.DispInfo) ppData.getObject();

            if (info != null) {
                // Type 0 items carry only a state. For dispId 0 it goes to state, for dispId 8 it
                // goes to value with kind 0, and for any other dispId nothing changes. Type 1
                // items fill kind and value. Other types and a null info leave every field
                // untouched.
                switch (info.mType) {
                    case 0:
                        switch (dispId) {
                            case 0:
                                this.state = info.mState;
                                break;
                            case 8:
                                this.kind = 0;
                                this.value = info.mState;
                        }
                        break;
                    case 1:
                        this.kind = info.mKind;
                        this.value = info.mValue;
                        break;
                }
            }
        } catch (SdkException e) {
            result = e.error;
        } catch (Exception e) {
            result = CameraErrorCode.INTERNAL_ERROR;
        }
        this.status = result;
    }

    @Override
    public final void execute()
    {
        // Runs on the calling thread. status is reset, the query runs, and then a failure is
        // reported at once through finish(true) when the command is not running, or posted to the
        // handler through finish(false) when it is.
        this.status = CameraErrorCode.NO_ERROR;
        this.onExecute();
        boolean isRunning = this.running.get();
        this.finish(!isRunning);
    }
}
