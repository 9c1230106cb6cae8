package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.SimulatedBleCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.connect.CameraConnectManager;
import app.gpslog2.GpsLogManager;
import location.BatchLoader;
import app.core.message.MessageId;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivityTest;

/**
 * The BLE remote from the home screen: a paired camera linked over Bluetooth LE, the remote
 * opened from the camera tab, its release shooting on the camera, and the link that the camera
 * drops; and the phone's position sent to that camera, from the GPS over BLE screen or, when the
 * camera asks for it, without a tap until the camera's GPS is turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityBleTest {

    /**
     * The camera goes out of reach, and the SDK's BLE manager and the GPS log (one each for the
     * process) forget it and this test's phone.
     */
    @After
    public void tearDown() {
        SimulatedBleCamera.get().dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        BleCameraManager manager = BleCameraManager.instance;
        manager.connectingDevice = null;
        manager.scanForCameras(false);
        manager.detectedCameras.clear();
        manager.connectedDevices.clear();
        CameraConnectManager.INSTANCE.bleController.connectingCamera = null;
        TaskHolder.getInstance().cancelAll();
        GpsLogManager.instance = null;
        GpsLogManager.appContext = null;
        // The location client is made once for the process, on this test's phone.
        BatchLoader.instance = null;
    }

    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Scans until the camera is found and links to it, as the SDK does for the app. */
    private static BleConnection2 linkCamera() {
        BleCameraManager sdkBle = BleCameraManager.instance;
        sdkBle.scanForCameras(true);
        runUntil(() -> BleCameraManager.findDeviceByAddress(SimulatedBleCamera.ADDRESS, sdkBle.detectedCameras) != null);
        BleConnection2 connection = BleCameraManager.findDeviceByAddress(SimulatedBleCamera.ADDRESS, sdkBle.detectedCameras);
        assertNotNull(connection);
        sdkBle.connect(connection);
        runUntil(connection::isReady);
        assertTrue(connection.isReady());
        return connection;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The home screen with the camera paired once, then found again as this app's camera and
     * linked.
     */
    private static CCTopActivity homeWithLinkedCamera(SimulatedBleCamera camera) {
        Context context = RuntimeEnvironment.getApplication();
        // The phone's battery state, which the system always holds (the GPS log reads it).
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        camera.unpair();
        BleCameraManager.instance.init(context, "Phone");
        AppPreferences.instance.setEulaAgreed(true);
        AppPreferences.instance.setAgreementShown(true);
        AppPreferences.instance.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        linkCamera();
        camera.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        BleCameraManager.instance.scanForCameras(false);
        BleConnection2 connection = linkCamera();
        assertTrue(connection.isPaired());
        CameraConnectManager.INSTANCE.setConnectingCamera(connection);
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the registration guide that the new camera opened
        }
        top.unlockOperation();
        return top;
    }

    @Test
    public void remoteFromHomeShootsAndALostLinkIsLetGo() {
        SimulatedBleCamera camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        CCTopActivity top = homeWithLinkedCamera(camera);
        CameraConnectManager manager = CameraConnectManager.INSTANCE;

        top.onTabItemSelected(AppScreen.BLE_REMOCON, true);
        runUntil(() -> shadowOf(top).peekNextStartedActivity() != null);
        Intent started = shadowOf(top).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(CCBleRemoconActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, camera.getRemoteMode());

        CCBleRemoconActivity remote = Robolectric.buildActivity(CCBleRemoconActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View release = remote.findViewById(R.id.ble_rc_release_button_base_mask);
        touch(release, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idle();
        touch(release, MotionEvent.ACTION_UP);
        runUntil(() -> camera.getReleaseCount() == 1);
        assertEquals(1, camera.getReleaseCount());

        // The camera goes out of reach: the app lets the camera go and keeps running.
        camera.dropLink();
        runUntil(() -> manager.bleController.connectingCamera == null);
        assertNull(manager.bleController.connectingCamera);
        assertFalse(top.isFinishing());
    }

    /**
     * Chooses the camera's GPS source in the GPS over BLE screen's camera setting, the item at the
     * given row (the camera offers none, then the smartphone), and waits until the camera took it.
     */
    private static void chooseCameraGpsSource(CCGpsBleActivity gps, int row, int source) {
        BleConnection2 connection = CameraConnectManager.INSTANCE.bleController.connectingCamera;
        gps.findViewById(R.id.gps_ble_location_camera_setting_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView sources = dialog.findViewById(R.id.image_action_list);
        sources.performItemClick(sources.getAdapter().getView(row, null, sources), row, row);
        assertTrue(dialog.findViewById(R.id.message_positive_btn).performClick());
        runUntil(() -> connection.gpsController.gpsSelectValue == source);
        // the camera's answers, also to a source that it had already
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(source, connection.gpsController.gpsSelectValue);
    }

    @Test
    public void gpsOverBleSendsEachFixAndTakesTheCameraSetting() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        CCTopActivity top = homeWithLinkedCamera(camera);
        top.onTabItemSelected(AppScreen.GPS_BLE, true);
        CCGpsBleActivity gps = (CCGpsBleActivity) CCTopActivityTest.openStarted(top);

        // The camera's GPS source: the smartphone.
        chooseCameraGpsSource(gps, 1, 4);

        // The location permission, asked by the screen's setting button and granted by the user.
        gps.settingButton.performClick();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        gps.onRequestPermissionsResult(1002, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(MessageId.MSG_ID_GPS_BLE_LOCATION_SEARCHING_PROGRESS, TaskHolder.currentMessageId());
        // The "getting current location" indicator closes by itself after the first fix, and the
        // screen goes on sending each fix to the camera.
        for (int second = 1; second <= 3; second++) {
            double latitude = CCGpsLogActivityTest.fix(locations, second).getLatitude();
            runUntil(() -> camera.getLastPosition() != null && Math.abs(camera.getLastPosition()[0] - latitude) < 1e-4);
            assertEquals(latitude, camera.getLastPosition()[0], 1e-4);
            assertEquals(gps.getString(R.string.str_gps_ble_location_status_item_value_sending), gps.locationStatusValue.getText().toString());
        }
        assertEquals(MessageId.MSG_ID_INVALID_VALUE, TaskHolder.currentMessageId());
    }

    /**
     * A linked camera that asks for the phone's position gets each fix without a tap, the phone
     * having let the app use its location before; "Camera disable" in the GPS over BLE screen
     * stops the sending.
     */
    @Test
    public void cameraAskingForGpsGetsEachFixUntilTurnedOff() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        CCTopActivity top = homeWithLinkedCamera(camera);

        double latitude = 0;
        for (int second = 1; second <= 2; second++) {
            double sent = latitude = CCGpsLogActivityTest.fix(locations, second).getLatitude();
            runUntil(() -> camera.getLastPosition() != null && Math.abs(camera.getLastPosition()[0] - sent) < 1e-4);
            assertEquals(sent, camera.getLastPosition()[0], 1e-4);
        }

        top.onTabItemSelected(AppScreen.GPS_BLE, true);
        CCGpsBleActivity gps = (CCGpsBleActivity) CCTopActivityTest.openStarted(top);
        chooseCameraGpsSource(gps, 0, 0);
        // The next fix stays on the phone.
        CCGpsLogActivityTest.fix(locations, 3);
        assertEquals(latitude, camera.getLastPosition()[0], 1e-4);
    }
}
