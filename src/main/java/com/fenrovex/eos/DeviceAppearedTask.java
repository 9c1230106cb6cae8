/*
 * Posted to the main thread, it dispatches an EOS core event with codes 1 and 1 that carries
 * EOSCore's detected-camera list as read when the task runs.
 */
package com.fenrovex.eos;

public final class DeviceAppearedTask implements Runnable {
    public DeviceAppearedTask() {
    }

    @Override
    public final void run() {
        EOSCore eOSCore = EOSCore.instance;
        EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, eOSCore, new CameraEventTask2(1, 1, eOSCore.getDetectedCameras()));
    }
}
