package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.SimulatedBleCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.connect.CameraConnectManager;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

/**
 * The BLE remote from the home screen: a paired camera linked over Bluetooth LE, the remote
 * opened from the camera tab, its release shooting on the camera, and the link that the camera
 * drops.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityBleTest {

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

    @Test
    public void remoteFromHomeShootsAndALostLinkIsLetGo() {
        Context context = RuntimeEnvironment.getApplication();
        // The phone's battery state, which the system always holds (the GPS log reads it).
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SimulatedBleCamera camera = SimulatedBleCamera.install(context);
        BleCameraManager.instance.init(context, "Phone");
        AppPreferences.instance.setEulaAgreed(true);
        AppPreferences.instance.setAgreementShown(true);
        AppPreferences.instance.setWalkThroughDone(true);
        CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // Paired once, then found again as this app's camera and linked.
        linkCamera();
        camera.dropLink();
        shadowOf(Looper.getMainLooper()).idle();
        BleCameraManager.instance.scanForCameras(false);
        BleConnection2 connection = linkCamera();
        assertTrue(connection.isPaired());
        CameraConnectManager manager = CameraConnectManager.INSTANCE;
        manager.setConnectingCamera(connection);
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the registration guide that the new camera opened
        }
        top.unlockOperation();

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
}
