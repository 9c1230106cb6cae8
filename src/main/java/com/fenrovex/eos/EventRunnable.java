/*
 * A Runnable that performs one deferred action, chosen by kind, and casts payload to the type that
 * kind expects. Most kinds wrap a value in a CameraEventTask2 and dispatch it on the EventBus as a
 * core or camera event. Others run a command's onExecute and toggle its signal, deliver an
 * AsyncCommand's response and wake its waiters, or trigger a camera notification. kind and payload
 * are final, so an instance repeats the same action each time it runs.
 */
package com.fenrovex.eos;

public final class EventRunnable implements Runnable {
    public final Object payload;
    public final int kind;

    public EventRunnable(int kind, Object object) {
        this.kind = kind;
        this.payload = object;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // UPnP detection stops first; the connection reset follows only when the core has
                // no camera.
                SDK.EdsStopUPnPCameraDetector();
                EventPollTask eventPollTask = (EventPollTask) payload;
                EOSCore eosCore2 = eventPollTask.core;
                if (eosCore2.camera == null) {
                    ImageLinkManager.instance.resetConnection();
                }
                break;
            case 1:
                // String.valueOf on a String turns a null payload into the text "null" rather than
                // passing null on.
                CameraEventTask2 cet1 = new CameraEventTask2(32, 1, String.valueOf((String) payload));
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, cet1);
                break;
            case 2:
                // Boxes the manager's scanning flag as it reads at the moment this runs.
                CameraEventTask2 cet2 = new CameraEventTask2(15, 1, Boolean.valueOf(((BleCameraManager) payload).scanning));
                EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, cet2);
                break;
            case 3:
                BleOperationState state = (BleOperationState) payload;
                // The status is logged before the event is dispatched to the state's connection.
                StringBuilder message = new StringBuilder("EOS_EVENT_BLE_CAMERA_LIVESTREAM_STATUS: ");
                message.append(state.state);
                BleCameraManager.log(message.toString());
                CameraEventTask2 cet4 = new CameraEventTask2(31, 1, state.state);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, state.connection, cet4);
                break;
            case 4:
                BleCommandBuilder builder = (BleCommandBuilder) payload;
                CameraEventTask2 cet5 = new CameraEventTask2(17, 1, builder.cameraPowerState);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, builder.connection, cet5);
                break;
            case 5:
                BaseCameraCommand baseCameraCommand = (BaseCameraCommand) payload;
                EOSCamera.notifyErrorIfNeeded(baseCameraCommand.status, baseCameraCommand);
                break;
            case 6:
                AsyncCommand task = (AsyncCommand) payload;
                // The listener is called before finished is checked, so the response is delivered
                // whether or not the task has finished.
                task.listener.onResponse(task);
                boolean finished;
                // finished is read under the task's monitor, so the value written by whichever
                // thread set it is seen here.
                synchronized (task) {
                    finished = task.finished;
                }
                // wake up threads waiting for this task once it is finished
                if (finished) {
                    // notifyAll must be called while holding the task's monitor, or it throws
                    // IllegalMonitorStateException; done is set in the same block so a waiter that
                    // wakes sees it as TRUE.
                    synchronized (task) {
                        task.done = Boolean.TRUE;
                        task.notifyAll();
                    }
                }
                break;
            case 7:
                LiveViewFrame frame = (LiveViewFrame) payload;
                CameraEventTask2 cet8 = new CameraEventTask2(57, 1, frame);
                EventBus.instance.dispatch(EventType.EOS_CAMERA_EVENT, EOSCore.instance.camera, cet8);
                break;
            case 8:
                PartialTransferNotifier notifier = (PartialTransferNotifier) payload;
                // status is reset to NO_ERROR before onExecute so that an error from an earlier
                // run does not carry over; afterwards the signal flips, for example from false to
                // true.
                notifier.status = CameraErrorCode.NO_ERROR;
                notifier.onExecute();
                notifier.setSignal(!notifier.signal.get());
                break;
            case 9:
                CameraCommandTask cameraCommandTask = (CameraCommandTask) payload;
                // Same reset, execute and flip sequence as kind 8, applied to a CameraCommandTask.
                cameraCommandTask.status = CameraErrorCode.NO_ERROR;
                cameraCommandTask.onExecute();
                cameraCommandTask.setSignal(!cameraCommandTask.signal.get());
                break;
            case 10:
                ImageLinkCamera imageLinkCamera = (ImageLinkCamera) payload;
                imageLinkCamera.notifyTransferResult(2, true);
                break;
            // Handles every kind not listed above, including 11 and negative values, as an NFC
            // data update.
            default:
                UpdateNfcDataTask updateNfcDataTask = (UpdateNfcDataTask) payload;
                updateNfcDataTask.camera.notifyPropertyUpdate(EOSProperty.EOS_PropID_NfcAppliInfo);
                break;
        }
    }
}
