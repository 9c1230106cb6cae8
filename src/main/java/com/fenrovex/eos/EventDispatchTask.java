/*
 * Runs one of five fixed actions, chosen by action, as a Runnable. The actions are interrupting
 * SDK pairing, sending one of two core events, sending a camera event, and starting an ImageLink
 * connection.
 */
package com.fenrovex.eos;

public final class EventDispatchTask implements Runnable {
    public final int action;

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                SDK.EdsInterruptPairingCamera();
                return;
            // Actions 1 and 2 send the same core event, 33, carrying false and true respectively.
            case 1:
                CameraEventTask2 cameraEventTask = new CameraEventTask2(33, 1, Boolean.FALSE);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, cameraEventTask);
                return;
            case 2:
                CameraEventTask2 cameraEventTask2 = new CameraEventTask2(33, 1, Boolean.TRUE);
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, cameraEventTask2);
                return;
            case 3:
                ImageLinkManager im = ImageLinkManager.instance;
                im.sendStatusRequest();
                im.startConnect();
                return;
            // Any other action value sends event 58 for the core's current camera.
            default:
                CameraEventTask2 cameraEventTask3 = new CameraEventTask2(58, 1, null);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, EOSCore.instance.camera, cameraEventTask3);
                return;
        }
    }

    public EventDispatchTask(int i) {
        this.action = i;
    }
}
