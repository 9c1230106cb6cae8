package app.analytics;

import android.os.Bundle;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.core.message.Message2;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;

/**
 * Small static helpers shared by the screens: handing a message to the message queue, building
 * one-value analytics bundles, names for logged codes, and quick state checks (region, camera
 * connection, movie recording).
 */
public final class ConnectivityCheck {
    private static final String[] SCENE_NAMES = {"SCENE_NONE", "SCENE_INIT", "SCENE_TOP", "SCENE_APP_SET",
            "SCENE_IMAGE", "SCENE_CAPTURE", "SCENE_SYVARA", "SCENE_HELP", "SCENE_GPS", "SCENE_GPS_BLE",
            "SCENE_BLE_RC", "SCENE_CAM_SET", "SCENE_NORDATRA", "SCENE_WALK_THROUGH", "SCENE_LIVE_STREAM",
            "SCENE_CAM_WIFI_SET", "SCENE_IN_APP_NOTICE", "SCENE_LOOK_FILE"};
    private static final String[] LOGIN_BEHAVIORS = {"NATIVE_WITH_FALLBACK", "NATIVE_ONLY", "KATANA_ONLY",
            "WEB_ONLY", "DIALOG_ONLY"};
    private static final String[] AUDIENCES = {"NONE", "ONLY_ME", "FRIENDS", "EVERYONE"};
    private static final String[] TARGET_APPS = {"facebook", "instagram"};

    private ConnectivityCheck() {
    }

    // ---- message queue ----

    /**
     * Hands msg to the message queue (TaskHolder.enqueueMessage): queue waits behind the shown
     * message, stack puts it above the shown one, force shows it whatever the priorities.
     * True when the message was started or queued.
     */
    public static boolean showMessage(Message2 msg, boolean queue, boolean stack, boolean force) {
        return TaskHolder.getInstance().enqueueMessage(msg, queue, stack, force);
    }

    public static boolean show(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean requestShow(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean postMessage(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean presentMessage(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean check(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean checkMessage(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean enqueueMessage(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean send(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    public static boolean sendMessage(Message2 msg, boolean queue, boolean stack, boolean force) {
        return showMessage(msg, queue, stack, force);
    }

    // ---- analytics bundles ----

    public static Bundle longBundle(String key, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong(key, value);
        return bundle;
    }

    public static Bundle createLongBundle(String key, long value) {
        return longBundle(key, value);
    }

    public static Bundle bundleOf(String key, long value) {
        return longBundle(key, value);
    }

    public static Bundle stringBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    public static Bundle createStringBundle(String key, String value) {
        return stringBundle(key, value);
    }

    public static Bundle buildBundle(String key, String value) {
        return stringBundle(key, value);
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    // ---- names of logged codes ----

    private static String nameOf(String[] names, int code, int first) {
        int index = code - first;
        return index >= 0 && index < names.length ? names[index] : String.valueOf(code);
    }

    /** Name of a scene id of SceneController (0 none, 1 init, 2 top, ...). */
    public static String sceneName(int sceneId) {
        return nameOf(SCENE_NAMES, sceneId, 0);
    }

    /** Name under which a result code is logged. */
    public static String errorName(int resultCode) {
        return resultCode == 1 ? "SUCCESS" : "ERROR_" + resultCode;
    }

    /** Login behavior of a streaming-platform login request, counted from 1. */
    public static String behaviorName(int behavior) {
        return nameOf(LOGIN_BEHAVIORS, behavior, 1);
    }

    /** Default audience of a streaming-platform login request, counted from 1. */
    public static String audienceName(int audience) {
        return nameOf(AUDIENCES, audience, 1);
    }

    /** Target app of a streaming-platform login request, counted from 1. */
    public static String targetAppName(int targetApp) {
        return nameOf(TARGET_APPS, targetApp, 1);
    }

    // ---- state checks ----

    /** The phone is set to the China region, where the analytics and streaming services are not offered. */
    public static boolean isChinaRegion() {
        return MultiHelper.isChinaLocale();
    }

    public static boolean isChina() {
        return isChinaRegion();
    }

    public static boolean isEnabled() {
        return isChinaRegion();
    }

    public static boolean isRestricted() {
        return isChinaRegion();
    }

    /** A camera is connected. */
    public static boolean isConnected() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected;
    }

    public static boolean isDisconnected() {
        return !isConnected();
    }

    public static boolean isBlocked() {
        return !isConnected();
    }

    /** The connected camera is recording a movie. */
    public static boolean isRecording() {
        return isConnected() && CameraSettings.isCapturing();
    }

    public static boolean isBtServer() {
        return isRecording();
    }

    /** The connected camera is in movie mode. */
    public static boolean isActive() {
        return CameraSettings.isMovieModeType();
    }
}
