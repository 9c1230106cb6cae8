/*
 * Tracks which screen (scene) of the camera app is in front and, on each scene change, adjusts the
 * connected camera and the device to suit it. Lifecycle calls arrive through updateActivityStatus,
 * which maps the activity class to a CCAppScene and hands it to changeAppScene. That step
 * registers for camera events, runs the mode change for the old-to-new scene pair, starts or stops
 * camera and BLE camera searches, locks screen orientation and sets the push permission status in
 * CCConnectionManager. Mode changes are asynchronous: either a write of the push-transfer property
 * or a use-case change on the camera, chosen by camera type. The caller's callback is parked in
 * mChangeCallback, and mIsRequestChangeMode refuses a second request until the camera answers or
 * handleEvent sees the matching property change.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

import app.scene.AppVisibility;
import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;
import jp.co.fenrovex.ic.cameraconnect.help.CCHelpManager;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 *  Management status for camera application
 */
public class CCAppModeManager implements EOSEventListener {

    // ---------------------------------------------------------------
    // instance
    // ---------------------------------------------------------------
    private static CCAppModeManager ourInstance = new CCAppModeManager();

    /**
     * Returns the one instance built eagerly at class load, so every caller shares the same scene,
     * stored callback and in-flight flag.
     */
    public static CCAppModeManager getInstance() {
        return ourInstance;
    }

    /**
     * Private, so the eager instance stays the only one. Building it registers no listener; that
     * happens later in checkEventReceived or addCameraEventListener.
     */
    private CCAppModeManager() {
    }

    // ---------------------------------------------------------------
    // field
    // ---------------------------------------------------------------
    enum CCAppActivityStatus {
        /**
         * Only ACTIVITY_STARTED and ACTIVITY_RESUME lead to a scene change in
         * updateActivityStatus. The other stages are accepted and do nothing.
         */
        ACTIVITY_CREATE,
        ACTIVITY_STARTED,
        ACTIVITY_RESUME,
        ACTIVITY_PAUSED,
        ACTIVITY_STOPPED,
        ACTIVITY_DESTROYED,
    }

    // app status
    private AppVisibility mAppState = AppVisibility.FOREGROUND;

    // change camera mode callback.
    public interface ChangeCallback {
        /**
         * ccError is CCError.ERROR_OK or a created CCError, and changedMode is 0 or 1, with a
         * meaning that depends on the request. A successful push permit or remote-shooting start
         * passes 1. A successful use-case change always passes 0.
         */
        public void onModeChange(CCError ccError, int changedMode);
    }
    /**
     * Callback of the request in flight. prohibitPushMode, permitPushMode, startUseCase and
     * stopUseCase set it, and notifyChangeCallback clears it right after calling it. It is
     * package-private, so classes in this package can reach it.
     */
    ChangeCallback mChangeCallback = null;

    // event status
    private boolean mIsEventReceived;

    // push transfer
    private boolean misPushTransMode = false;

    // app scene
    public enum CCAppScene {
        /**
         * getScene never returns SCENE_INIT, so after start or resetState the first mapped
         * activity always counts as a scene change.
         */
        SCENE_INIT,
        SCENE_TOP,
        SCENE_APP_SET,
        SCENE_IMAGE,
        SCENE_CAPTURE,
        SCENE_HELP,
        SCENE_GPS,
        SCENE_BLE_RC,
        SCENE_CAM_SET,
    }
    /**
     * Scene last applied by changeAppScene. It is the "now" side of the next transition, and
     * updateAppStatus and handleEvent re-apply search, orientation and push settings for it.
     */
    private CCAppScene mAppScene = CCAppScene.SCENE_INIT;

    // now status
    private boolean mIsRequestChangeMode = false; // true:requesting change

    // ---------------------------------------------------------------
    // public method
    // ---------------------------------------------------------------
    // set Push Transfer Mode
    public void setIsPushTransMode(boolean isPushTransMode) {
        misPushTransMode = isPushTransMode;
    }

    // get Push Transfer Mode
    public boolean isPushTransMode() {
        return misPushTransMode;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        removeCameraEventListener();
    }

    // set Request change mode flag
    private void setIsRequestChangeMode(boolean isRequestChangeMode) {
        // Logs the old and new value before storing, so every set and clear of the in-flight guard
        // shows in the APP log.
        CCLog.out(CCLog.TAG.APP, "isRequestChangeMode |" +
                mIsRequestChangeMode + "| -> |" + isRequestChangeMode + "|");
        mIsRequestChangeMode = isRequestChangeMode;
    }

    // get Request change mode flag
    private boolean getIsRequestChangeMode() {
        // Used as the refusal check at the start of each request method; the log records every
        // check.
        CCLog.out(CCLog.TAG.APP, "isRequestChangeMode :" + mIsRequestChangeMode);
        return mIsRequestChangeMode;
    }

    /**
     * Returns SCENE_INIT before the first mapped activity starts and after resetState; otherwise
     * it returns the last scene applied.
     */
    public CCAppScene getAppScene() {
        return mAppScene;
    }

    // ---------------------------------------------------------------
    // private method
    // ---------------------------------------------------------------
    /**
     * Change scene notification
     * @param scene Change destination scene
     * @param activity Changed activity
     */
    private void changeAppScene(CCAppScene scene, Activity activity) {

        // Start and resume of the same activity both arrive here with the same scene; the second
        // finds no change and does nothing. This way the camera, searches and orientation are
        // adjusted once per real change.
        if (mAppScene != scene) {

            // mAppScene is written only after every step below, so checkChangeSceneAppMode sees
            // the old scene as now and the new one as next. For example, going from SCENE_HELP to
            // SCENE_TOP passes (SCENE_HELP, SCENE_TOP), which ends the help use case on DC_IML or
            // permits push transfer otherwise.
            CCLog.out(CCLog.TAG.APP, String.format("================== [ Changed AppScene >>> %-15s] ==================", scene.toString()));

            // Hooks this listener up on a scene change once EOSCore is initialized, so that
            // connect, disconnect and property events reach handleEvent.
            checkEventReceived();

            // Change mode setting according to next scene
            checkChangeSceneAppMode(mAppScene, scene);

            // device search control
            checkSearchCamera(scene);

            // BLE device search control
            checkSearchBleCamera(scene);

            // Force Smartphone direction angle
            checkDeviceOrientation(scene, activity);

            // Push Transfer settings
            checkCyreRelPermissionStatus(scene);

            // Analytics setting
            CCAnalyticsManager.getInstance().setEventSceneOpen(scene);

            // update holding status
            mAppScene = scene;
        }
    }

    /**
     * Event reception check
     */
    private void checkEventReceived(){

        // Until handleEvent has seen any event, each scene change removes this listener and adds
        // it again for core and camera events. Removing it first keeps it from being registered
        // twice. mIsEventReceived is only ever set to true, so after the first event this check
        // stops doing anything.
        if (EOSCore.getInstance().isInitialized() && (! mIsEventReceived)) {

            // remove once and add listener
            EOSEventBroadcaster.getInstance().removeEventListener(this);
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
        }
    }

    /**
     * Change mode according to scene at mode switching
     * @param now The scene before scene transition
     * @param next Destination scene
     */
    private void checkChangeSceneAppMode(CCAppScene now, CCAppScene next){

        // Only the pairs below that begin or end at SCENE_TOP do any work. Any other pair, such as
        // SCENE_INIT to SCENE_TOP or SCENE_IMAGE to SCENE_CAPTURE, matches no branch and leaves
        // the camera as it is.
        CCLog.out(CCLog.TAG.APP, String.format("Change |%s| -> |%s| ", now.toString(), next.toString()));

        // With no connected camera, the in-flight guard is cleared and nothing is sent. This means
        // a request left open by a lost camera cannot refuse later ones.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // no camera
        if (camera == null) {

            mIsRequestChangeMode = false;
            return;
        }

        // Top -> Capture
        if (now == CCAppScene.SCENE_TOP && next == CCAppScene.SCENE_CAPTURE) {

            // nothing to do
        }
        // Capture -> Top
        else if (now == CCAppScene.SCENE_CAPTURE && next == CCAppScene.SCENE_TOP) {
            // On a non-DC_IML camera, leaving capture for top goes through stopCaptureMode with no
            // callback. That permits push transfer again, after first turning remote shooting off
            // on a concurrent-use DC camera. A DC_IML camera gets nothing on this transition.
            if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                // stop capture mode
                stopCaptureMode(null);
            }
        }
        // Top -> Image
        else if (now == CCAppScene.SCENE_TOP && next == CCAppScene.SCENE_IMAGE) {

            // nothing to do
        }
        // Image -> Top
        else if (now == CCAppScene.SCENE_IMAGE && next == CCAppScene.SCENE_TOP) {
            // When leaving image for top, a DC_IML camera ends its use case; stopUseCase sends
            // ObjectPull for every scene but capture. Other cameras get push transfer permitted
            // again. GPS, help, camera-setting and app-setting exits below follow the same
            // pattern. Entering image or GPS from top does nothing in this method.
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                stopUseCase(CCAppScene.SCENE_IMAGE, null);
            } else {
                // permit push transfer
                permitPushMode(next, null);
            }
        }
        // Top -> GPS
        else if (now == CCAppScene.SCENE_TOP && next == CCAppScene.SCENE_GPS) {

            // nothing to do
        }
        // GPS -> Top
        else if (now == CCAppScene.SCENE_GPS && next == CCAppScene.SCENE_TOP) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                stopUseCase(CCAppScene.SCENE_GPS, null);
            } else {
                // permit push transfer
                permitPushMode(next, null);
            }
        }

        // Top -> Help
        else if (now == CCAppScene.SCENE_TOP && next == CCAppScene.SCENE_HELP) {
            // Entering help from top starts the ObjectPull use case on DC_IML and prohibits push
            // transfer on other cameras. This mirrors the help exit branch; camera setting and app
            // setting below do the same.
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                startUseCase(CCAppScene.SCENE_HELP, null);
            } else {
                // prohibit push transfer
                prohibitPushMode(next, null);
            }
        }
        // Help -> Top
        else if (now == CCAppScene.SCENE_HELP && next == CCAppScene.SCENE_TOP) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                stopUseCase(CCAppScene.SCENE_HELP, null);
            } else {
                // permit push transfer
                permitPushMode(next, null);
            }
        }
        // Top -> Camera Setting
        else if (now == CCAppScene.SCENE_TOP && next == CCAppScene.SCENE_CAM_SET) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                startUseCase(CCAppScene.SCENE_CAM_SET, null);
            } else {
                // prohibit push transfer
                prohibitPushMode(next, null);
            }
        }
        // Camera Setting -> Top
        else if (now == CCAppScene.SCENE_CAM_SET && next == CCAppScene.SCENE_TOP) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                stopUseCase(CCAppScene.SCENE_CAM_SET, null);
            } else {
                // permit push transfer
                permitPushMode(next, null);
            }
        }
        // Top -> App Setting
        else if (now == CCAppScene.SCENE_TOP && next == CCAppScene.SCENE_APP_SET) {

            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                startUseCase(CCAppScene.SCENE_APP_SET, null);
            } else {
                // prohibit push transfer
                prohibitPushMode(next, null);
            }
        }
        // App Setting -> Top
        else if (now == CCAppScene.SCENE_APP_SET && next == CCAppScene.SCENE_TOP) {

            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                stopUseCase(CCAppScene.SCENE_APP_SET, null);
            } else {
                // permit push transfer
                permitPushMode(next, null);
            }
        }
    }

    /**
     * Start image mode
     * @param callback Callback notification after processing
     */
    public void startImageMode(final ChangeCallback callback) {

        // Requires a connected camera, since the result is used without a null check. DC_IML
        // starts the ObjectPull use case; other cameras have push transfer prohibited. In both
        // paths the outcome reaches callback through mChangeCallback.
        EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();

        if (connectedCamera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            // start usecase
            startUseCase(CCAppScene.SCENE_IMAGE, callback);
        } else {
            // prohibit push transfer
            prohibitPushMode(CCAppScene.SCENE_IMAGE, callback);
        }
    }

    /**
     * Start Capture mode
     * @param callback Callback notification after processing
     */
    public void startCaptureMode(final ChangeCallback callback) {

        // Check prohibit push transfer
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // There are three camera cases. DC_IML starts the remote-capture use case. A DC camera in
        // concurrent-use mode first prohibits push transfer, then turns remote shooting on only if
        // that succeeded. Any other camera only prohibits push transfer. Like the other start
        // methods, this requires a connected camera.
        if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            startUseCase(CCAppScene.SCENE_CAPTURE, callback);

        } else if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC
                && camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {

            // prohibit camera change callback
            prohibitPushMode(CCAppScene.SCENE_CAPTURE, new ChangeCallback() {
                @Override
                public void onModeChange(CCError ccError, int changedMode) {

                    // On success the same caller callback goes to startRemoteShootingMode, so the
                    // caller hears once, with the remote-shooting result: 1 when it is on. On
                    // failure the caller gets the push-prohibit error, and remote shooting is
                    // never requested.
                    if (CCError.isErrorOK(ccError)) {

                        // start Remote Shooting
                        CCAppModeManager.getInstance().startRemoteShootingMode(callback);
                    } else {
                        if (callback != null) {
                            callback.onModeChange(ccError, changedMode);
                        }
                    }

                }
            });

        } else {
            // prohibit push transfer
            prohibitPushMode(CCAppScene.SCENE_CAPTURE, callback);
        }
    }

    /**
     * Stop Capture mode
     * @param callback Callback notification after processing
     */
    public void stopCaptureMode(final ChangeCallback callback) {

        // Check prohibit push transfer
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // Reverse of startCaptureMode. DC_IML ends the remote-capture use case. A concurrent-use
        // DC camera turns remote shooting off and then permits push transfer, whatever the stop
        // reported. Other cameras only permit push transfer.
        if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            stopUseCase(CCAppScene.SCENE_CAPTURE, callback);

        } else if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC
                && camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {

            // start camera change callback
            stopRemoteShootingMode(new ChangeCallback() {
                @Override
                public void onModeChange(CCError ccError, int changedMode) {

                    // permit push transfer
                    permitPushMode(CCAppScene.SCENE_CAPTURE, callback);
                }
            });

        } else {
            // permit push transfer
            permitPushMode(CCAppScene.SCENE_CAPTURE, callback);
        }
    }

    /**
     * Start GPS mode
     * @param callback Callback notification after processing
     */
    public void startGpsMode(final ChangeCallback callback) {

        EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();

        // Same split as startImageMode with SCENE_GPS passed through. A connected camera is
        // required.
        if (connectedCamera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            // start usecase
            startUseCase(CCAppScene.SCENE_GPS, callback);
        } else {
            // prohibit push transfer
            prohibitPushMode(CCAppScene.SCENE_GPS, callback);
        }
    }

    /**
     * Stop GPS mode
     * @param callback Callback notification after processing
     */
    public void stopGpsMode(final ChangeCallback callback) {

        EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();

        // DC_IML ends the ObjectPull use case. Other cameras get push transfer permitted, and
        // callback hears mode 1 on success.
        if (connectedCamera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            stopUseCase(CCAppScene.SCENE_GPS, callback);
        } else {
            // permit push transfer
            permitPushMode(CCAppScene.SCENE_GPS, callback);
        }
    }

    /**
     * Notify completion of mode change
     * @param ccError error code
     * @param changedMode Changed mode(0:Push transfer prohibited,1:Pushed transfer permitted)
     */
    private void notifyChangeCallback(CCError ccError, int changedMode) {

        // Calls the stored callback at most once and then clears it. A later completion or
        // property-changed event for the same request then finds null and reports nothing.
        if (mChangeCallback != null) {
            mChangeCallback.onModeChange(ccError, changedMode);
            mChangeCallback = null;
        }
    }

    /**
     * Prohibited Push Transfer
     * @param nextScene Displayed scene
     * @param callback Callback after processing
     */
    public void prohibitPushMode(final CCAppScene nextScene, ChangeCallback callback) {

        // If a request is still in flight, this one fails at once on the given callback with
        // CC_ERROR_REQUESTING_CHANGE and mode 0. The pending request's stored callback is left
        // untouched.
        if (getIsRequestChangeMode()) {

            if (callback != null) {
                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_REQUESTING_CHANGE), 0);
            }

            // Remove processing if unnecessary
            return;
        } else {
            // Stored before the camera checks, so the branches below report through
            // notifyChangeCallback rather than calling callback directly.
            mChangeCallback = callback;
        }

        // Check push transfer mode
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (null != camera) {
            // Not support push in dcml
            if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {

                // A camera without push-transfer support finishes at once with ERROR_OK and mode
                // 0. Only a supporting camera gets the property write and sets the in-flight
                // guard.
                if (camera.getIsSupportPushTransfer()) {

                    // save
                    setIsRequestChangeMode(true);

                    // Change to the specified mode (push transfer property)
                    EOSProperty prop = EOSProperty.newInstanceProperty
                            (16778311,
                                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 0);
                    // Writes 0 as a UINT32 to property 16778311, the same ID that handleEvent
                    // watches. On success the guard stays set here and is cleared when
                    // EOS_EVENT_PROPERTY_CHANGED for that ID arrives. On failure it is cleared
                    // first and CC_ERROR_PARAMETER is reported.
                    camera.setPropertyData(prop, false, new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError eosError) {

                            if (eosError.getErrorID() == 0) {

                                // complete
                                notifyChangeCallback(CCError.ERROR_OK, 0);
                            } else {

                                // parameter error
                                setIsRequestChangeMode(false);
                                notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_PARAMETER), 0);
                            }
                        }
                    });

                } else {
                    notifyChangeCallback(CCError.ERROR_OK, 0);
                }
            }

        } else {
            // With no connected camera, CC_ERROR_COMM_DISCONNECT is reported with mode 0.
            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_COMM_DISCONNECT), 0);
        }
    }

    /**
     * Push transfer permission
     * @param nextScene Displayed scene
     * @param callback Callback after processing
     */
    public void permitPushMode(final CCAppScene nextScene, ChangeCallback callback) {

        // Same guard and flow as prohibitPushMode, except that 1 is written and successful
        // outcomes report mode 1. That includes a camera without push support.
        if (getIsRequestChangeMode()) {

            if (callback != null) {
                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_REQUESTING_CHANGE), 0);
            }

            // Remove processing if unnecessary
            return;
        } else {

            // save
            mChangeCallback = callback;
        }

        // Check push transfer mode
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (null != camera) {
            // Unnecessary in dcml
            if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {

                if (camera.getIsSupportPushTransfer()) {

                    // save
                    setIsRequestChangeMode(true);

                    // Change to specified mode (push transfer property)
                    EOSProperty prop = EOSProperty.newInstanceProperty
                            (16778311,
                                    EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, 1);
                    // On failure, the callback is notified before the guard is cleared, the
                    // reverse of prohibitPushMode. A request started from inside that callback is
                    // therefore still refused with CC_ERROR_REQUESTING_CHANGE.
                    camera.setPropertyData(prop, false, new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError eosError) {

                            if (eosError.getErrorID() == 0) {

                                // complete
                                notifyChangeCallback(CCError.ERROR_OK, 1);
                            } else {

                                // parameter error
                                notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_PARAMETER), 0);
                                setIsRequestChangeMode(false);
                            }
                        }
                    });

                } else {
                    notifyChangeCallback(CCError.ERROR_OK, 1);
                }
            }

        } else {
            // Unlike prohibitPushMode, the disconnected error here carries mode 1.
            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_COMM_DISCONNECT), 1);
        }
    }

    /**
     * Start Remote Shooting
     * @param callback Callback notification after processing
     */
    private void startRemoteShootingMode(final ChangeCallback callback) {

        // Neither checks the in-flight guard nor uses mChangeCallback. The given callback is
        // called directly, either from the camera's completion or synchronously on error.
        // setRemoteShootingMode(1, ...) turns remote shooting on. Success reports CC_ERROR_OK with
        // 1; failure reports CC_ERROR_CAPT_SET_SHOOTING_MODE with 0.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        CCError error = null;

        // A camera object that exists but reports isConnected false is handled like no camera,
        // with CC_ERROR_COMM_DISCONNECT.
        if ((camera != null) && camera.isConnected()) {

            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC
                    && camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {

                // set Remote Capture start
                camera.setRemoteShootingMode(1, false, new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {

                        if (eosError.getErrorID() == 0) {
                            if (callback != null) {
                                // no error
                                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_OK), 1); // Enable change completion
                            }
                        } else {
                            if (callback != null) {
                                // unsuccessful change
                                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_CAPT_SET_SHOOTING_MODE), 0);
                            }
                        }
                    }
                });

            } else {
                // invalid operations
                error = CCError.create(CCError.TYPE.CC_ERROR_INVALID_USECASE);
            }
        } else {
            // no camera
            error = CCError.create(CCError.TYPE.CC_ERROR_COMM_DISCONNECT);
        }

        // error
        if ((error != null) && (callback != null)) {
            // error stays null whenever the asynchronous request was sent, so only the two
            // synchronous failures are reported here; mode 0 means remote shooting is not on.
            callback.onModeChange(error, 0); // Disable change completion
        }
    }

    /**
     * Stop Remote Shooting
     * @param callback Callback notification after processing
     */
    private void stopRemoteShootingMode(final ChangeCallback callback) {

        // Mirror of startRemoteShootingMode, sending 0. The modes are swapped so they still tell
        // whether remote shooting is on: 0 after a successful stop, 1 when the stop failed or
        // could not be sent.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        CCError error = null;

        if ((camera != null) && camera.isConnected()) {

            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC
                    && camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_CONCURRENT_USE) {

                // set Remote Capture stop
                camera.setRemoteShootingMode(0, false, new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {

                        if (eosError.getErrorID() == 0) {
                            // no error
                            if (callback != null) {
                                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_OK), 0); // Enable change completion
                            }
                        } else {
                            // unsuccessful change
                            if (callback != null) {
                                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_CAPT_SET_SHOOTING_MODE), 1);
                            }
                        }
                    }
                });

            } else {
                // invalid operations
                error = CCError.create(CCError.TYPE.CC_ERROR_INVALID_USECASE);
            }
        } else {
            // no camera
            error = CCError.create(CCError.TYPE.CC_ERROR_COMM_DISCONNECT);
        }

        // error
        if ((error != null) && (callback != null)) {
            callback.onModeChange(error, 1); // Disable change completion
        }
    }

    /**
     * Start Use Case
     * @param nextScene Displayed scene
     * @param callback Callback after finished processing
     */
    public void startUseCase(final CCAppScene nextScene, ChangeCallback callback) {

        // Same refusal as the push methods. Here, though, the callback is stored only when a
        // DC_IML camera is connected. For any other camera, or none, the call ends without calling
        // callback at all.
        if (getIsRequestChangeMode()) {

            if (callback != null) {
                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_REQUESTING_CHANGE), 0);
            }

            // Remove processing if unnecessary
            return;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((null != camera) && (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML)) {

            // Store callback
            mChangeCallback = callback;

            // Each branch sets the guard before building its completion, and each completion
            // clears it before reporting. So the guard is already off when the caller hears the
            // result.
            EOSCamera.EOSCompleteOperation callData = null;

            // The scene picks the use case. SCENE_CAPTURE maps to EOS_UC_MODE_REMOTECAPTURE and
            // every other scene to EOS_UC_MODE_OBJECTPULL, both sent with 1 here, while
            // stopUseCase sends 2. Capture gets its own completion so it can log under the CAPT
            // tag.
            if (nextScene == CCAppScene.SCENE_CAPTURE) {
                // save
                setIsRequestChangeMode(true);

                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Request[startCapture]");
                callData = new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {

                        setIsRequestChangeMode(false);
                        if (eosError.getErrorID() == 0) {

                            // completed normally.
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Result[startCapture]:OK");
                            notifyChangeCallback(CCError.ERROR_OK, 0);
                        } else if (eosError.getErrorID() == 268437522){
                            // If Charging
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Result[startCapture]:Failed(errorId:" +
                                    eosError.getErrorID() + " (Charging))");
                            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_CAPT_CAMERA_CHARGING), 0);
                        } else {

                            // other error
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Result[startCapture]:Failed(errorId:" +
                                    eosError.getErrorID() + ")");
                            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_PARAMETER), 0);
                        }
                    }
                };
            } else {
                // save
                setIsRequestChangeMode(true);

                // Image, GPS, help and both setting scenes share this completion, which reports
                // only ERROR_OK or CC_ERROR_PARAMETER.
                callData = new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {

                        setIsRequestChangeMode(false);
                        if (eosError.getErrorID() == 0) {

                            // completed normally
                            notifyChangeCallback(CCError.ERROR_OK, 0);
                        } else {

                            // Other than capture (usecase == no need to consider extension ObjectPull is enough)
                            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_PARAMETER), 0);
                        }
                    }
                };
            }

            // Specify use case
            if (nextScene == CCAppScene.SCENE_CAPTURE) {
                // Change usecase to capture
                camera.setUsecaseStatus(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_REMOTECAPTURE, 1, false, callData);

            } else {
                // Change usecase to Pull
                camera.setUsecaseStatus(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_OBJECTPULL, 1, false, callData);
            }
        }
    }

    /**
     * Stop Use Case
     * @param nextScene Displayed scene
     * @param callback Callback after finished processing
     */
    public void stopUseCase(final CCAppScene nextScene, ChangeCallback callback) {

        // Same structure as startUseCase, sending 2 instead of 1. The capture completion logs
        // under CAPT but has no charging case, so any nonzero ID becomes CC_ERROR_PARAMETER.
        if (getIsRequestChangeMode()) {

            if (callback != null) {
                callback.onModeChange(CCError.create(CCError.TYPE.CC_ERROR_REQUESTING_CHANGE), 0);
            }

            // Remove processing if unnecessary
            return;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((null != camera) && (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML)) {

            // Store callback
            mChangeCallback = callback;

            EOSCamera.EOSCompleteOperation callData = null;

            if (nextScene == CCAppScene.SCENE_CAPTURE) {
                // save
                setIsRequestChangeMode(true);

                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Request[stopCapture]");
                callData = new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {

                        setIsRequestChangeMode(false);
                        if (eosError.getErrorID() == 0) {

                            // completed normally
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Result[stopCapture]:OK");
                            notifyChangeCallback(CCError.ERROR_OK, 0);
                        } else {

                            // other error
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "Usecase change Result[stopCapture]:Failed(errorId:" +
                                    eosError.getErrorID() + ")");
                            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_PARAMETER), 0);
                        }
                    }
                };
            } else {
                // save
                setIsRequestChangeMode(true);

                callData = new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError eosError) {

                        setIsRequestChangeMode(false);
                        if (eosError.getErrorID() == 0) {

                            // completed normally
                            notifyChangeCallback(CCError.ERROR_OK, 0);
                        } else {

                            // Other than capture (usecase == no need to consider extension ObjectPull is enough)
                            notifyChangeCallback(CCError.create(CCError.TYPE.CC_ERROR_PARAMETER), 0);
                        }
                    }
                };
            }

            // Specify use case
            if (nextScene == CCAppScene.SCENE_CAPTURE) {

                // Change usecase to stop Capture
                camera.setUsecaseStatus(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_REMOTECAPTURE, 2, false, callData);

            } else {

                // Change usecase to stop Pull
                camera.setUsecaseStatus(EOSCamera.EOSUsecaseMode.EOS_UC_MODE_OBJECTPULL, 2, false, callData);
            }
        }
    }

    /**
     * Get the current scene according to activity value
     * @return Current scene
     */
    private CCAppScene getScene(Activity activity) {

        // Compares simple class names rather than classes, so a subclass with its own simple name
        // maps to null. Any activity not listed also returns null, and updateActivityStatus then
        // leaves the scene unchanged.
        CCAppScene ret;

        // active class name
        String strName = activity.getClass().getSimpleName();

        if (CCTopActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_TOP;
        } else if (CCAppSettingActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_APP_SET;
        } else if (CCImageActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_IMAGE;
        } else if (CCCaptureActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_CAPTURE;
        } else if (CCHelpActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_HELP;
        } else if (CCGpsLogActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_GPS;
        } else if (CCBleRemoconActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_BLE_RC;
        } else if (CCCameraSettingActivity.class.getSimpleName().equals(strName)) {
            ret = CCAppScene.SCENE_CAM_SET;
        } else {
            ret = null;
        }

        return ret;
    }

    /**
     * Manage standard flow
     * @param activity current Activity
     */
    public void updateActivityStatus(CCAppActivityStatus status, Activity activity) {

        // Started and resumed both call changeAppScene. The first updates mAppScene, so the second
        // for the same activity finds no change. Paused, stopped and destroyed do nothing, so
        // leaving a screen changes nothing until another mapped screen starts.
        switch(status) {
            case ACTIVITY_CREATE:{
                break;
            }
            case ACTIVITY_STARTED:{

                CCAppScene changeScene = getScene(activity);
                if (changeScene != null) {
                    // notify scene change
                    changeAppScene(changeScene, activity);
                }
                break;
            }
            case ACTIVITY_RESUME:{

                CCAppScene changeScene = getScene(activity);
                if (changeScene != null) {
                    // notify scene change
                    changeAppScene(changeScene, activity);
                }
                break;
            }
            case ACTIVITY_PAUSED:{
                break;
            }
            case ACTIVITY_STOPPED:{
                break;
            }
            case ACTIVITY_DESTROYED:{
                break;
            }
        }

        getScene(activity);
    }

    /**
     * Check search camera
     * @param nextScene scene switch destination
     */
    public void checkSearchCamera(CCAppScene nextScene) {

        // A connected camera always stops the search. Without one, SCENE_TOP starts it, SCENE_HELP
        // depends on the help layout, and each other listed scene stops it. SCENE_INIT has no case
        // and leaves the search as it was.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // has camera
        if ((camera != null) && camera.isConnected()) {

            // stop ongoing device search
            CCConnectionManager.getInstance().stopSearchCameraRequest();

        } else {

            switch(nextScene) {
                // search conditions
                case SCENE_TOP:
                    CCConnectionManager.getInstance().startSearchCameraRequest();
                    break;
                case SCENE_APP_SET:
                    CCConnectionManager.getInstance().stopSearchCameraRequest();
                    break;
                case SCENE_IMAGE:
                    CCConnectionManager.getInstance().stopSearchCameraRequest();
                    break;
                case SCENE_CAPTURE:
                    CCConnectionManager.getInstance().stopSearchCameraRequest();
                    break;
                case SCENE_HELP:
                    // On help, the walk-through layout keeps the search stopped and any other
                    // layout starts it.
                    if (CCHelpManager.getInstance().getPageLayout() == CCHelpManager.PageLayout.WALK_THROUGH) {
                        CCConnectionManager.getInstance().stopSearchCameraRequest();
                    } else {
                        CCConnectionManager.getInstance().startSearchCameraRequest();
                    }
                    break;
                case SCENE_GPS:
                    CCConnectionManager.getInstance().stopSearchCameraRequest();
                    break;
                case SCENE_BLE_RC:
                    CCConnectionManager.getInstance().stopSearchCameraRequest();
                    break;
                case SCENE_CAM_SET:
                    CCConnectionManager.getInstance().stopSearchCameraRequest();
                    break;
            }
        }
    }

    /**
     * Check search BLE camera
     * @param nextScene scene switch destination
     */
    public void checkSearchBleCamera(CCAppScene nextScene) {

        // A connected camera stops BLE search. Without one, top and help run the normal BLE
        // search, and every other scene, SCENE_INIT included, uses the constant-mode search.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // has camera
        if ((camera != null) && camera.isConnected()) {

            // stop ongoing BLE device search
            CCConnectionManager.getInstance().stopSearchBleCameraRequest();

        } else {

            switch(nextScene) {

                case SCENE_TOP: {

                    // start BLE device search
                    CCConnectionManager.getInstance().startSearchBleCameraRequest();
                    break;
                }
                case SCENE_HELP: {
                    // start BLE device search
                    CCConnectionManager.getInstance().startSearchBleCameraRequest();
                    break;
                }
                default: {

                    CCConnectionManager.getInstance().startSearchBleCameraRequestInConstantMode();
                    break;
                }
            }
        }
    }

    /**
     * Check search BLE camera in background
     * @param nextScene scene switch destination
     */
    public void checkSearchBleCameraInBackground(CCAppScene nextScene) {

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // has camera
        if ((camera != null) && camera.isConnected()) {

            // stop ongoing BLE device search
            CCConnectionManager.getInstance().stopSearchBleCameraRequest();

        } else {

            // The switch has only a default, so in the background the scene does not matter:
            // without a connected camera the constant-mode BLE search always runs.
            switch(nextScene) {

                default: {

                    // start BLE device search
                    CCConnectionManager.getInstance().startSearchBleCameraRequestInConstantMode();
                    break;
                }
            }
        }
    }

    /**
     * Update app status
     * @param status app status
     * @param activity Current activity
     */
    public void updateAppStatus(AppVisibility status, Activity activity) {

        // update status
        mAppState = status;

        // Foreground re-runs the search and orientation steps of changeAppScene for the current
        // scene, but not the mode change or push status. Orientation is skipped for a null
        // activity, as in the calls from handleEvent. Background always stops the camera search,
        // while BLE search may continue in constant mode. Any other value is only stored.
        if (mAppState == AppVisibility.FOREGROUND) {

            // Re-evaluate according to searching conditions
            checkSearchCamera(mAppScene);

            // BLE device search control
            checkSearchBleCamera(mAppScene);

            // Force Smartphone direction angle
            if (activity != null) {
                checkDeviceOrientation(mAppScene, activity);
            }

        } else if (mAppState == AppVisibility.BACKGROUND) {

            // stop ongoing device search
            CCConnectionManager.getInstance().stopSearchCameraRequest();

            // BLE device search control
            checkSearchBleCameraInBackground(mAppScene);
        }
    }

    /**
     * Add event listener
     */
    public void addCameraEventListener() {
        // camera connect event
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        // camera event
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * Remove event listener
     */
    public void removeCameraEventListener() {
        // remove all event
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }

    /**
     * Initialize status
     */
    public void resetState() {

        // Returns to the state before any screen so that the next mapped activity counts as a
        // change. The stored callback, the event flag and the push flag are left as they are.
        mAppScene = CCAppScene.SCENE_INIT;
        mIsRequestChangeMode = false;
    }

    /**
     * Screen orientation control
     * @param nextScene switch destination scene
     * @param activity current activity
     */
    private void checkDeviceOrientation(CCAppScene nextScene, Activity activity) {

        // current device type
        CCAppUtil.CCDevType devType = CCAppUtil.deviceType(activity);

        // On phones, portrait is locked for every scene except image, capture and SCENE_INIT;
        // tablets lock only help. Only portrait is ever requested here, so a scene that is not
        // listed keeps whatever orientation the activity already had.
        if(devType == CCAppUtil.CCDevType.PHONE) {

            switch(nextScene) {

                case SCENE_TOP:         // top screen
                case SCENE_APP_SET:     // App setting screen
                case SCENE_HELP:        // Help screen
                case SCENE_GPS:         // GPS Position logging setting screen
                case SCENE_BLE_RC :     // BLE remote shooting screen
                case SCENE_CAM_SET : {  // Camera setting screen

                    // vertical
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                default: {
                    break;
                }
            }
        }
        else if(devType == CCAppUtil.CCDevType.TABLET) {

            switch(nextScene) {
                case SCENE_HELP: {  // Help screen

                    // vertical
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Push Transfer Settings
     * @param nextScene scene switch destination
     */
    private void checkCyreRelPermissionStatus(CCAppScene nextScene) {

        // Only SCENE_TOP passes true. Each other scene except SCENE_INIT passes false, and
        // SCENE_INIT has no case, so the status stays as it was. handleEvent also re-runs this on
        // connect and when property 16778322 changes.
        switch(nextScene) {

            case SCENE_TOP :
                CCConnectionManager.getInstance().setCyreRelPermissionStatus(true);
                break;

            case SCENE_APP_SET :
            case SCENE_IMAGE :
            case SCENE_CAPTURE :
            case SCENE_HELP :
            case SCENE_GPS :
            case SCENE_BLE_RC :
            case SCENE_CAM_SET : {
                // prohibited Push Transfer
                CCConnectionManager.getInstance().setCyreRelPermissionStatus(false);
                break;
            }
        }
    }

    // ---------------------------------------------------------------
    // EOSEventListener
    // ---------------------------------------------------------------
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object context, EOSEvent event) {

        // Event received
        mIsEventReceived = true;

        // Every event first sets mIsEventReceived, which stops checkEventReceived from
        // re-registering. On connect, GPS or help runs its mode change, then push status and
        // searches are re-applied. On disconnect, the guard is cleared so the next request is not
        // refused, and searches are re-applied. A change of property 16778311 clears the guard
        // and, if a callback is still stored, reports ERROR_OK with the property's data as the
        // mode, without clearing it. A change of 16778322 re-applies push status.
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_CONNECTED) {

            // camera connected
            if (mAppScene == CCAppScene.SCENE_GPS) {
                // for GPS
                prohibitPushMode(mAppScene, null);
            } else if (mAppScene == CCAppScene.SCENE_HELP) {
                // for Help
                if (EOSCore.getInstance().getConnectedCamera().getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                    // start dcml mode
                    startUseCase(CCAppScene.SCENE_HELP, null);
                } else {
                    // prohibited Push Transfer
                    prohibitPushMode(CCAppScene.SCENE_HELP, null);
                }
            }

            // Change Push Transfer settings
            checkCyreRelPermissionStatus(mAppScene);

            // Change camera connection status
            updateAppStatus(mAppState, null);

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED) {

            // camera disconnected
            setIsRequestChangeMode(false);

            // Change camera connection status
            updateAppStatus(mAppState, null);

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DETECTED) {

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {

            // Change properties
            EOSProperty prop = (EOSProperty) event.getEventArg();

            // change Push Transfer
            if (null != prop && prop.getPropertyID() == 16778311) {
                // save
                setIsRequestChangeMode(false);

                // hold change result
                Integer changed = (Integer) prop.getData();

                // has callback
                if (mChangeCallback != null) {

                    // notify completion of change
                    mChangeCallback.onModeChange(CCError.ERROR_OK, changed);
                }

            } // change Push Transfer auto acceptable setting
            else if (null != prop && prop.getPropertyID() == 16778322) {

                // update Push Transfer status
                checkCyreRelPermissionStatus(mAppScene);
            }
        }
    }
}
