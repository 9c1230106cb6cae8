/*
 * Runs one of two jobs chosen by taskType. Type 0 pumps SDK events, drops a camera whose cameraRef
 * has become 0, and reschedules itself every 500 ms while core.started holds. Any other type
 * drives UPnP detection: it starts a connection attempt when the network is usable and the core is
 * suspended, and it abandons that attempt when either condition goes away. State is shared with
 * EOSCore through its suspendState and connectingState flags.
 */
package com.fenrovex.eos;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EventPollTask implements Runnable {
    public final int taskType;
    public final EOSCore core;

    public EventPollTask(EOSCore core, int taskType) {
        this.taskType = taskType;
        this.core = core;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0x00: {
                SDK.EdsGetEvent();
                EOSCore core = this.core;
                EOSCamera camera = core.camera;

                // Such a camera is suspended first if autoSuspend is set, then announced with core
                // event kind 3, then cleared from the core.
                if ((camera != null) && (camera.cameraRef == 0)) {
                    if (camera.autoSuspend) {
                        boolean suspendFlag = true;
                        core.setSuspended(suspendFlag);
                    }

                    camera = core.camera;
                    CameraEventTask2 cameraEvent = new CameraEventTask2(3, 1, camera);
                    EventBus.instance.dispatch(EventType.EOS_CORE_EVENT, EOSCore.instance, cameraEvent);
                    core.camera = null;
                }

                Handler eventHandler = core.eventHandler;
                if (eventHandler != null) {
                    // Pending polls are removed before reposting, so this task does not stack
                    // duplicates. Polling stops once core.started is false.
                    eventHandler.removeCallbacks(core.pollTask);
                    if (core.started) {
                        core.eventHandler.postDelayed(core.pollTask, 500);
                    }
                }
            }
            break;

            default: {
                EOSCore core = this.core;

                Looper event;
                AtomicBoolean suspendState = core.suspendState;
                AtomicBoolean connectingState = core.connectingState;

                WifiStateReceiver wifiReceiver = core.wifiReceiver;
                boolean networkIsOnline = wifiReceiver.wifiEnabled && wifiReceiver.wifiConnected;
                // Conditions are checked left to right. The detector is started only when the
                // network or detect flag allows it, no connection is in progress and the core is
                // suspended. A nonzero start result skips the connect.
                if ((networkIsOnline || EOSCore.cameraDetectFlag) && !connectingState.get() && suspendState.get() && SDK.EdsStartUPnPCameraDetector(core.initiatorGuid) == 0) {
                    ImageLinkManager manager = ImageLinkManager.instance;
                    int connectResult = manager.connect(core.context);
                    // A result of -1 gets one disconnect and one more connect. The second result
                    // is not checked.
                    if (connectResult == -1) {
                        manager.disconnect();
                        manager.connect(core.context);
                    }

                    event = Looper.getMainLooper();
                    new Handler(event).postDelayed(new EventDispatchTask(3), 200);
                    // Once connectingState is set, later polls skip this block until it is cleared
                    // below.
                    connectingState.set(true);
                }

                if (connectingState.get()) {
                    // An attempt in progress is dropped when the network goes offline or the core
                    // is no longer suspended.
                    if (!networkIsOnline || !suspendState.get()) {
                        event = EOSCore.getEventLooper();
                        new Handler(event).post(new EventRunnable(0, this));
                        connectingState.set(false);
                    }

                    // Only the offline case also posts EventDispatchTask(0).
                    if (!networkIsOnline) {
                        event = EOSCore.getEventLooper();
                        new Handler(event).post(new EventDispatchTask(0));
                    }
                }
            }
        }
    }
}
