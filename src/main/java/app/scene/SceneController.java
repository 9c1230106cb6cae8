/*
 * Keeps track of which screen the app shows and steers the camera and the Wi-Fi and BLE connection
 * helpers to match it. onSceneChanged finds the new scene number from the activity's class name.
 * It sends camera mode commands based on the previous and new scene. It then adjusts network
 * binding, BLE search, screen orientation and toast display, and logs an analytics event. Camera
 * requests share the connecting flag and pendingResult, so only one runs at a time; camera events
 * arriving through onCameraEvent clear the flag and deliver results. setAppState reapplies the
 * network and BLE setup when the app moves between foreground and background.
 */
package app.scene;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.connect.CameraConnectManager;
import app.connect.BleCameraManager;
import app.listeners.ScheduleTask;
import app.util.EventCodeMapper;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.DeferredUiAction;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

/**
 * Process-wide controller built once in the static block and registered on the event bus lazily
 * from onSceneChanged, so it receives camera events only after a scene change.
 */
public final class SceneController implements CameraEventListener2 {

    public static final SceneController instance;
    /** The same object; callers use both names. */
    public static final SceneController INSTANCE;

    /**
     * Set true by the first camera event; while it is false, each scene change re-registers the
     * listener once the core has started.
     */
    public boolean listening;
    public boolean paused;
    /**
     * True while a camera mode or property request is outstanding. Every request method rejects
     * new calls with code 23 while it is set. It is cleared by camera event 3, by a property
     * 16778311 result, or by a scene change with no camera.
     */
    public boolean connecting;
    /**
     * Current scene number. It starts at 1, which getSceneIdForActivity never returns, so the
     * first recognised activity always counts as a change.
     */
    public int sceneId;
    /**
     * Callback of the request in flight; completeRequest calls it and clears it, while the code 38
     * path in onCameraEvent calls it without clearing.
     */
    public CommandCallback pendingResult;
    /**
     * Last visibility passed to setAppState; onCameraEvent passes it back in after connect and
     * disconnect events to redo the setup.
     */
    public AppVisibility appState;
    /**
     * Reset to false on every scene change; while false, a scene that maps to 1 makes
     * applyDisplayMode call hideOnlyToast(true).
     */
    public boolean notified;

    static {
        // listening is left at false so that the first scene change after the core starts
        // registers for events.
        SceneController controller = new SceneController();
        controller.paused = false;
        controller.connecting = false;
        controller.sceneId = 1;
        controller.pendingResult = null;
        controller.appState = AppVisibility.FOREGROUND;
        controller.notified = false;
        instance = controller;
        INSTANCE = controller;
    }

    /**
     * In the foreground, reruns the Wi-Fi, BLE and orientation setup for the current scene,
     * skipping orientation when activity is null, as it is when onCameraEvent calls this. In the
     * background, drops the Wi-Fi binding and then either stops BLE handover or restarts BLE
     * connection attempts. Any other state value only updates the field.
     */
    public final void setAppState(AppVisibility state, Activity activity) {
        this.appState = state;

        if (state == AppVisibility.FOREGROUND) {
            updateStreamState(this.sceneId);
            updateCaptureMode(this.sceneId);

            if (activity != null) {
                applyOrientation(this.sceneId, activity);
            }

        } else if (state == AppVisibility.BACKGROUND) {
            CameraConnectManager appState = CameraConnectManager.INSTANCE;
            appState.releaseNetworkBinding();
            appState.clearWifiFlag();

            EOSCamera camera = EOSCore.INSTANCE.camera;
            // A connected camera needs no BLE search, so search is turned off and handover
            // stopped; the return skips the BLE restart below.
            if (camera != null && camera.connected) {
                appState.bleSearchEnabled = false;
                appState.stopBleHandOver();
                return;
            }

            // In the background the BLE manager is always enabled with true, unlike
            // updateCaptureMode, which passes false for mapped scene types 1 and 5.
            BleCameraManager.getInstance().setEnabled(true);
            appState.bleSearchEnabled = true;
            appState.tryBleConnect();
        }
    }

    /**
     * Acts only when the sceneId argument maps through EventCodeMapper.ordinal to 1 or 2. The new
     * scene comes from the activity, not from the argument. An unrecognised activity (0) or
     * re-entering the current scene changes nothing.
     */
    public final void onSceneChanged(int sceneId, Activity activity) {
        int eventType = EventCodeMapper.ordinal(sceneId);

        if (eventType == 1 || eventType == 2) {
            int newScene = getSceneIdForActivity(activity);

            if (newScene != 0 && this.sceneId != newScene) {
                String.format("================== [ Changed AppScene >>> %-15s] ==================", ConnectivityCheck.sceneName(newScene));

                EOSCore core = EOSCore.INSTANCE;
                // removeListener runs first so the controller is never registered twice for the
                // same event types.
                if (core.started && !this.listening) {
                    EventBus bus = EventBus.INSTANCE;
                    bus.removeListener(this);
                    bus.addListener(EventType.EOS_CORE_EVENT, this);
                    bus.addListener(EventType.EOS_CAMERA_EVENT, this);
                }

                int prevSceneId = this.sceneId;

                ConnectivityCheck.sceneName(prevSceneId);
                ConnectivityCheck.sceneName(newScene);

                EOSCamera camera = core.camera;

                // With no camera, a leftover connecting flag is cleared so later requests are not
                // rejected with code 23.
                if (camera == null) {
                    this.connecting = false;
                } else {
                    // Scene 2 is the top scene; leaving or entering it switches the camera's remote mode
                    if (prevSceneId == 2 && newScene == 5) {

                    } else if (prevSceneId == 5 && newScene == 2) {
                        // Returning from scene 5 to the top scene runs prepareCapture only if the
                        // camera is not already in mode 3.
                        if (camera.getCameraMode() != 3) {
                            prepareCapture(null);
                        }
                    } else if (prevSceneId == 2 && newScene == 4) {

                    } else if (prevSceneId == 4 && newScene == 2) {
                        // Example: going from scene 4 to 2 with the camera in mode 3 calls
                        // startCaptureSession(4), which issues setRemoteMode(3, 2, ...); in any
                        // other mode it sends the property request through
                        // connectCameraWithNotice. Going from 2 to 4 sends nothing.
                        if (camera.getCameraMode() == 3) {
                            startCaptureSession(4, null);
                        } else {
                            connectCameraWithNotice(null);
                        }
                    } else if (prevSceneId == 2 && newScene == 8) {

                    } else if (prevSceneId == 8 && newScene == 2) {
                        if (camera.getCameraMode() == 3) {
                            startCaptureSession(8, null);
                        } else {
                            connectCameraWithNotice(null);
                        }
                    } else if (prevSceneId == 2 && newScene == 6) {
                        // Entering scene 6, 11, 3, 12, 13, 15 or 7 from the top scene uses
                        // startRemoteSession (second remote mode argument 1) in mode 3, or
                        // connectCamera otherwise. Returning uses startCaptureSession (argument 2)
                        // or connectCameraWithNotice.
                        if (camera.getCameraMode() == 3) {
                            startRemoteSession(6, null);
                        } else {
                            connectCamera(null);
                        }
                    } else if (prevSceneId == 6 && newScene == 2) {
                        if (camera.getCameraMode() == 3) {
                            startCaptureSession(6, null);
                        } else {
                            // Only this transition passes a callback, a RetryOnBusy built from
                            // this controller, 0 and the new scene.
                            connectCameraWithNotice(new RetryOnBusy(this, 0, newScene));
                        }
                    } else if (prevSceneId == 2 && newScene == 11) {
                        if (camera.getCameraMode() == 3) {
                            startRemoteSession(11, null);
                        } else {
                            connectCamera(null);
                        }
                    } else if (prevSceneId == 11 && newScene == 2) {
                        if (camera.getCameraMode() == 3) {
                            startCaptureSession(11, null);
                        } else {
                            connectCameraWithNotice(null);
                        }
                    } else if (prevSceneId == 2 && (newScene == 3 || newScene == 12 || newScene == 13 || newScene == 15 || newScene == 7)) {
                        if (camera.getCameraMode() == 3) {
                            startRemoteSession(newScene, null);
                        } else {
                            connectCamera(null);
                        }
                    } else if ((prevSceneId == 3 || prevSceneId == 12 || prevSceneId == 13 || prevSceneId == 15 || prevSceneId == 7) && newScene == 2) {
                        if (camera.getCameraMode() == 3) {
                            // The previous scene is passed on; any value other than 5 makes
                            // startCaptureSession request remote mode 3.
                            startCaptureSession(prevSceneId, null);
                        } else {
                            connectCameraWithNotice(null);
                        }
                    }
                }

                // Setup runs for the new scene before sceneId is updated, so these helpers receive
                // the scene number explicitly.
                updateStreamState(newScene);
                updateCaptureMode(newScene);
                applyOrientation(newScene, activity);

                // The reset lets applyDisplayMode hide the toast again when the new scene maps to
                // 1.
                this.notified = false;
                applyDisplayMode(newScene);
                this.sceneId = newScene;

                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                FirebaseAnalytics firebase = analytics.firebaseAnalytics;

                // Events are sent only while logging is enabled. The event is chosen by the mapped
                // value of the new scene, and values not listed log nothing.
                if (analytics.loggingEnabled) {
                    EOSCamera eosCam = core.camera;
                    // BLE camera currently connecting, used for the product id on the BLE scenes;
                    // those events are skipped when it is null.
                    BleConnection2 ble = CameraConnectManager.INSTANCE.bleController.connectingCamera;

                	switch (EventCodeMapper.ordinal(newScene)) {
                        case 1: {
                            firebase.a(null, "cc_scene_open_top");
                            break;
                        }

                        case 2: {
                            firebase.a(null, "cc_scene_open_setting");
                            break;
                        }

                        case 7: {
                            firebase.a(null, "cc_scene_open_gps");
                            break;
                        }

                        case 8: {
                            if (ble != null) {
                                // The product id is sent as hex with a "0x" prefix.
                                analytics.logEventString("cc_scene_open_gps_ble", "product_id", "0x".concat(ble.getProductIdHex()));
                            }
                            break;
                        }

                        case 9: {
                            if (ble != null) {
                                analytics.logEventString("cc_scene_open_ble_rc", "product_id", "0x".concat(ble.getProductIdHex()));
                            }
                            break;
                        }

                        case 10: {
                            if (eosCam == null)
                                break;

                            // scene_type is derived from the mapped camera mode: 0 gives 0, 2
                            // gives 2, and 1 or 3 give the mapped sub mode. Any other value keeps
                            // 0.
                            int cameraSceneType = EventCodeMapper.ordinal(eosCam.getCameraMode());
                            long sceneParam = 0L;
                            if (cameraSceneType != 0) {
                                if (cameraSceneType != 1) {
                                    if (cameraSceneType == 2) {
                                        sceneParam = 2L;
                                    } else if (cameraSceneType == 3) {
                                        sceneParam = EventCodeMapper.ordinal(eosCam.getCameraSubMode());
                                    }
                                } else {
                                    sceneParam = EventCodeMapper.ordinal(eosCam.getCameraSubMode());
                                }
                            }

                            // Product id is looked up from the camera's model id and converted by
                            // the analytics helper.
                            String productId = analytics.toProductId(CameraHelper.getCameraProperty(eosCam.modelId));
                            Bundle bundle = new Bundle();
                            bundle.putLong("scene_type", sceneParam);
                            bundle.putString("product_id", productId);

                            firebase.a(bundle, "cc_scene_open_camset");
                            break;
                        }

                        case 11: {
                            firebase.a(null, "cc_scene_open_nordatra");
                            break;
                        }

                        case 3: {
                            if (eosCam != null) {
                                String productId = analytics.toProductId(CameraHelper.getCameraProperty(eosCam.modelId));
                                analytics.logEventString("cc_scene_open_image", "product_id", productId);
                            }
                            break;
                        }

                        case 5: {
                            firebase.a(null, "cc_scene_open_guide_v3");
                            break;
                        }

                        case 16: {
                            firebase.a(null, "cc_scene_open_cp_register");
                            break;
                        }

                        case 15: {
                            firebase.a(null, "cc_scene_open_notice");
                            break;
                        }

                        default:
                            break;
                    }

                }
            }
        }

        if (activity != null) {
            getSceneIdForActivity(activity);
        }
    }

    /**
     * Orientation is chosen by screen class only. Example: a 411dp phone in scene 6 is locked to
     * portrait, while in scene 1, 4 or 5 its current setting is left alone. Any screen of 600dp or
     * more gets UNSPECIFIED, which clears an earlier lock.
     */
    public static void applyOrientation(int sceneId, Activity activity) {
        // 2 on large screens (smallest width of at least 600dp), 1 otherwise
        int displayType;
        if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
            displayType = 2;
        } else {
            displayType = 1;
        }

        if (displayType == 1) {

            if (sceneId == 2 || sceneId == 3 || sceneId == 6 || sceneId == 7 || sceneId == 8 || sceneId == 9
                    || sceneId == 10 || sceneId == 11 || sceneId == 12 || sceneId == 13 || sceneId == 14
                    || sceneId == 15 || sceneId == 16 || sceneId == 17) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

        } else if (displayType == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Controls BLE search. With a connected camera, search and handover stop. Otherwise search is
     * enabled and a connection attempt starts. BleCameraManager is enabled with false for mapped
     * types 1 and 5 and with true for every other type.
     */
    public static void updateCaptureMode(int sceneId) {
        EOSCamera camera = EOSCore.INSTANCE.camera;

        if (camera != null && camera.connected) {
            CameraConnectManager appState = CameraConnectManager.INSTANCE;
            appState.bleSearchEnabled = false;
            appState.stopBleHandOver();
        } else {
            int sceneType = EventCodeMapper.ordinal(sceneId);

            if (sceneType == 1 || sceneType == 5) {
                BleCameraManager mgr = BleCameraManager.getInstance();
                mgr.setEnabled(false);
                CameraConnectManager appState = CameraConnectManager.INSTANCE;
                appState.bleSearchEnabled = true;
                appState.tryBleConnect();
            } else {
                BleCameraManager mgr = BleCameraManager.getInstance();
                mgr.setEnabled(true);
                CameraConnectManager appState = CameraConnectManager.INSTANCE;
                appState.bleSearchEnabled = true;
                appState.tryBleConnect();
            }
        }
    }

    /**
     * Controls the Wi-Fi side. With a connected camera, the network binding and flag are released.
     * Otherwise mapped types 1 and 5 request the Wi-Fi network and set the handover flag. Types 2
     * to 16 except 5 release them, and any other value leaves both unchanged.
     */
    public static void updateStreamState(int sceneId) {
        EOSCamera camera = EOSCore.INSTANCE.camera;

        if (camera != null && camera.connected) {
            CameraConnectManager appState = CameraConnectManager.INSTANCE;
            appState.releaseNetworkBinding();
            appState.clearWifiFlag();
        } else {
            int sceneType = EventCodeMapper.ordinal(sceneId);

            if (sceneType == 1 || sceneType == 5) {
                CameraConnectManager appState = CameraConnectManager.INSTANCE;
                appState.requestWifiNetwork();
                appState.setWifiHandOverFlag();

            } else {
                switch (sceneType) {
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16: {
                        CameraConnectManager appState = CameraConnectManager.INSTANCE;
                        appState.releaseNetworkBinding();
                        appState.clearWifiFlag();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Matches on the simple class name, so a subclass or renamed activity gets 0, which callers
     * treat as unknown. Scene 1 is never returned.
     */
    public static int getSceneIdForActivity(Activity activity) {
        String activityName = activity.getClass().getSimpleName();

        if ("CCTopActivity".equals(activityName))
            return 2;
        if ("CCAppSettingActivity".equals(activityName))
            return 3;
        if ("CCImageActivity".equals(activityName))
            return 4;
        if ("CCCaptureActivity".equals(activityName))
            return 5;
        if ("CCGpsBleActivity".equals(activityName))
            return 9;
        if ("CCGpsLogActivity".equals(activityName))
            return 8;
        if ("CCBleRemoconActivity".equals(activityName))
            return 10;
        if ("CCCameraSettingActivity".equals(activityName))
            return 11;
        if ("CCNordatraActivity".equals(activityName))
            return 12;
        if ("CCSyvaRaActivity".equals(activityName))
            return 6;
        if ("CCHelpHtmlGuideActivity".equals(activityName))
            return 7;
        if ("CCWalkThroughActivity".equals(activityName))
            return 13;
        if ("CCLiveStreamActivity".equals(activityName))
            return 14;
        if ("CCCameraWifiSettingActivity".equals(activityName))
            return 15;
        if ("CCInAppNoticeActivity".equals(activityName))
            return 16;
        if ("CCLookFileSettingActivity".equals(activityName))
            return 17;

        return 0;
    }

    /**
     * Mapped type 1 hides the toast (true) only while notified is false. Types 2 to 13 and 15 call
     * hideOnlyToast(false). Types 14, 16 and any others do nothing.
     */
    public final void applyDisplayMode(int sceneId) {
        switch (EventCodeMapper.ordinal(sceneId)) {
            case 1: {
                if (!this.notified) {
                    CameraConnectManager.INSTANCE.hideOnlyToast(true);
                }
                break;
            }

            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15: {
                CameraConnectManager.INSTANCE.hideOnlyToast(false);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Any event marks the controller as listening. Code 2 restarts the request for scenes 8 and 6,
     * then refreshes the display and state. Code 3 ends any running request. Code 1 is ignored,
     * and codes 38 and 33 carry property results and a BLE flag.
     */
    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        this.listening = true;
        int code = event.value;
        Object data = event.target;

        if (code == 2) {
            int sceneType = this.sceneId;

            if (sceneType == 8) {
                connectCamera(null);
            } else if (sceneType == 6) {
                // In scene 6 the action depends on the core camera's mode, the same choice the
                // scene change makes for scene 6.
                int modeId = EOSCore.INSTANCE.camera.getCameraMode();

                if (modeId == 3) {
                    startRemoteSession(6, null);
                } else {
                    connectCamera(null);
                }
            }

            applyDisplayMode(this.sceneId);
            // Passing a null activity reapplies the Wi-Fi and BLE setup without touching
            // orientation.
            setAppState(appState, null);

        } else if (code == 3) {
            this.connecting = false;
            setAppState(appState, null);

        } else if (code != 1) {

            if (code == 38) {
                AsyncResult result = (AsyncResult) data;

                // A result for property 16778311, the one connectCamera and
                // connectCameraWithNotice set, ends the request. connecting is cleared, and the
                // pending callback gets SUCCESS with the integer result value, but pendingResult
                // stays set.
                if (result != null && result.kind == 16778311) {
                    this.connecting = false;

                    Integer memStatus = (Integer) result.getResult();
                    CommandCallback callback = this.pendingResult;

                    if (callback != null) {
                        callback.onCaptureResult(AccountCheckResult.SUCCESS, memStatus.intValue());
                    }

                } else if (result != null) {
                    int kind = result.kind;
                    // Results for these two other property codes only refresh the toast display.
                    if (kind == 16778322 || kind == 16778363) {
                        applyDisplayMode(this.sceneId);
                    }
                }

            } else if (code == 33) {
                // Event 33 carries a Boolean. True reruns the BLE setup for the current scene, but
                // only in the foreground; false stops BLE search and handover in any state.
                if (((Boolean) data).booleanValue()) {
                    if (this.appState == AppVisibility.FOREGROUND) {
                        updateCaptureMode(this.sceneId);
                    }
                } else {
                    CameraConnectManager appState = CameraConnectManager.INSTANCE;
                    appState.bleSearchEnabled = false;
                    appState.stopBleHandOver();
                }
            }

        }
    }

    /**
     * Rejects with code 23 while busy. With the debug GUI menu enabled it does nothing and never
     * calls the callback. Otherwise the callback is stored and completed with code 3 (arg 0) when
     * there is no camera. In mode 3 nothing happens and the callback stays pending. In any other
     * mode property 16778311 is set if the camera has it, or SUCCESS is returned at once.
     */
    public final void connectCamera(CommandCallback callback) {
        if (this.connecting) {
            if (callback != null) {
                callback.onCaptureResult(AccountCheckResult.fromCode(23), 0);
            }

        } else if (!AppPreferences.INSTANCE.isDebugGuiMenuEnabled()) {
            this.pendingResult = callback;
            EOSCamera camera = EOSCore.INSTANCE.camera;

            if (camera == null) {
                completeRequest(AccountCheckResult.fromCode(3), 0);

            } else {
                int modeId = camera.getCameraMode();

                if (modeId != 3) {
                    if (camera.hasProperty(16778311)) {
                        // The flag is set before the asynchronous call so overlapping requests are
                        // rejected until the property result arrives.
                        this.connecting = true;
                        camera.setProperty(AsyncResult.create(16778311, 3, 0), false, new PowerResultHandler(this, 1));
                    } else {
                        completeRequest(AccountCheckResult.SUCCESS, 0);
                    }
                }
            }
        }
    }

    /**
     * Same flow as connectCamera, but it passes 1 where that method passes 0, both to
     * completeRequest and to AsyncResult.create, and it uses ControlResultHandler instead of
     * PowerResultHandler.
     */
    public final void connectCameraWithNotice(CommandCallback callback) {
        if (this.connecting) {

            if (callback != null) {
                callback.onCaptureResult(AccountCheckResult.fromCode(23), 0);
            }
        } else if (!AppPreferences.INSTANCE.isDebugGuiMenuEnabled()) {
            this.pendingResult = callback;
            EOSCamera camera = EOSCore.INSTANCE.camera;

            if (camera == null) {
                completeRequest(AccountCheckResult.fromCode(3), 1);
                return;
            }

            int sceneType = camera.getCameraMode();

            if (sceneType != 3) {
                if (camera.hasProperty(16778311)) {
                    this.connecting = true;
                    camera.setProperty(AsyncResult.create(16778311, 3, 1), false, new ControlResultHandler(this, 1));
                    return;
                }

                completeRequest(AccountCheckResult.SUCCESS, 1);
            }
        }
    }

    /**
     * Acts only when the camera is in mode 3; otherwise the callback is neither stored nor called.
     * Scene 5 requests remote mode 6 and any other scene requests mode 3, always with second
     * argument 1 and handler tag 2.
     */
    public final void startRemoteSession(int sceneId, CommandCallback callback) {
        if (this.connecting) {
            if (callback != null) {
                callback.onCaptureResult(AccountCheckResult.fromCode(23), 0);
            }

        } else {
            EOSCamera camera = EOSCore.INSTANCE.camera;

            if (camera != null && camera.getCameraMode() == 3) {
                this.pendingResult = callback;

                if (sceneId == 5) {
                    this.connecting = true;
                    camera.setRemoteMode(6, 1, false, new PowerResultHandler(this, 2));
                } else {
                    this.connecting = true;
                    camera.setRemoteMode(3, 1, false, new ControlResultHandler(this, 2));
                }
            }
        }
    }

    /**
     * Same as startRemoteSession but with second remote mode argument 2 and handler tag 0.
     */
    public final void startCaptureSession(int sceneId, CommandCallback callback) {
        if (this.connecting) {
            if (callback != null) {
                callback.onCaptureResult(AccountCheckResult.fromCode(23), 0);
            }

            // retry shortly while another request is still running
            if (sceneId == 6) {
                // Only scene 6 is retried. The callback, which has already received code 23 above,
                // is handed to DeferredUiAction again, which is posted on the calling thread's
                // Looper after 100 ms.
                Handler btnHandler = new Handler();
                btnHandler.postDelayed(new DeferredUiAction(this, sceneId, callback, 1), 100L);
            }

        } else {
            EOSCamera camera = EOSCore.INSTANCE.camera;

            if (camera != null && camera.getCameraMode() == 3) {
                this.pendingResult = callback;

                if (sceneId == 5) {
                    this.connecting = true;
                    camera.setRemoteMode(6, 2, false, new PowerResultHandler(this, 0));
                } else {
                    this.connecting = true;
                    camera.setRemoteMode(3, 2, false, new ControlResultHandler(this, 0));
                }
            }
        }
    }

    /**
     * Does nothing unless the camera is connected. In mode 3 it calls startCaptureSession(5),
     * which requests remote mode 6. Modes 4, 6 and 7 with sub mode 1 re-send the current mode with
     * second argument 0 through a ScheduleTask chain. Any other mode goes through
     * connectCameraWithNotice.
     */
    public final void prepareCapture(MultiCallback callback) {
        EOSCore core = EOSCore.INSTANCE;
        EOSCamera eosCam = core.camera;

        if (eosCam != null && eosCam.connected) {
            int sceneType = eosCam.getCameraMode();

            if (sceneType == 3) {
                startCaptureSession(5, callback);
            } else {
                if (sceneType == 4 || sceneType == 6 || sceneType == 7) {
                    if (eosCam.getCameraSubMode() == 1) {
                        // Task 17 wraps the caller's callback and is itself wrapped by task 18,
                        // which receives the camera's reply.
                        ScheduleTask ctx = new ScheduleTask(17, this, callback, false);
                        EOSCamera camera = core.camera;
                        AccountCheckResult errorResult = null;
                        int step = 0;

                        // step keeps the camera mode, or stays 0 with error code 3 when the camera
                        // is gone.
                        if (camera != null && camera.connected) {
                            int mode = camera.getCameraMode();
                            step = mode;
                        } else {
                            errorResult = AccountCheckResult.fromCode(3);
                        }

                        if (step != 0) {
                            if (((step != 4 &&
                                step != 6) &&
                                step != 7) ||
                                camera.getCameraSubMode() != 1) {

                                // Code 141 is returned when the mode or sub mode no longer
                                // qualifies.
                                errorResult = AccountCheckResult.fromCode(141);

                            } else {
                                camera.setRemoteMode(camera.getCameraMode(), 0, false, new ScheduleTask(18, this, ctx, false));
                            }
                        }

                        // Errors go straight to the wrapping task with arg 1; on success the reply
                        // comes through the handler given to setRemoteMode.
                        if (errorResult != null) {
                            ctx.onComplete(errorResult, 1);
                        }
                        // The return keeps connectCameraWithNotice from also running for this
                        // case.
                        return;
                    }
                }

                connectCameraWithNotice(callback);
            }
        }
    }

    /**
     * Delivers the result once and clears the stored callback, so a later completion is ignored;
     * the connecting flag is not changed here.
     */
    public final void completeRequest(AccountCheckResult result, int arg) {
        CommandCallback callback = this.pendingResult;
        if (callback != null) {
            callback.onCaptureResult(result, arg);
            this.pendingResult = null;
        }
    }

    /**
     * Removes this controller from the event bus when it is finalized.
     */
    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        EventBus.INSTANCE.removeListener(this);
    }
}
