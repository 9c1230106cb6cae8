package jp.co.fenrovex.ic.cameraconnect.syvaRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.syvara.CameraOperateView;
import app.syvara.ConnectTypeView;
import app.syvara.GuideStep;
import app.syvara.SelectCameraView;
import com.fenrovex.eos.SimulatedCamera;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * Registering a new camera through the guide over Wi-Fi, from the home screen's add button: the
 * model, the camera's Wi-Fi step with its guide page, the phone joining the camera's network, the
 * camera found by the search and chosen in the pairing list; then the card's disconnect and its
 * reconnect through the guide's Wi-Fi steps.
 */
@RunWith(RobolectricTestRunner.class)
public class CCSyvaRaActivityTest {

    /** Runs the main looper while the SDK's threads work, until done or for 5 s at most. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    @Test
    public void wifiCameraRegistersThroughTheGuide() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A phone with Bluetooth LE on and its battery state, that has granted what the guide asks for.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MultiHelper.permissionsOf(1));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MultiHelper.permissionsOf(3));
        AppPreferences.instance.setEulaAgreed(true);
        AppPreferences.instance.setAgreementShown(true);
        AppPreferences.instance.setWalkThroughDone(true);
        // The camera's Wi-Fi is on (an earlier session's end took it off the network).
        SimulatedCamera.get().turnWifiOn();
        ActivityController<CCTopActivity> home = Robolectric.buildActivity(CCTopActivity.class).setup();
        CCTopActivity top = home.get();
        shadowOf(Looper.getMainLooper()).idle();
        top.findViewById(R.id.top_add_camera_button).performClick();
        home.pause();
        ActivityController<CCSyvaRaActivity> controller =
                Robolectric.buildActivity(CCSyvaRaActivity.class, shadowOf(top).getNextStartedActivity()).setup();
        CCSyvaRaActivity guide = controller.get();

        SelectCameraView models = (SelectCameraView) guide.viewStack.peek();
        int position = models.cameraIdsCopy.indexOf(SimulatedCamera.USB_PRODUCT_ID);
        models.cameraGrid.performItemClick(models.adapter.getView(position, null, models.cameraGrid), position, position);
        // A model with Bluetooth LE first shows its BLE guide; one with several ways, the choice.
        if (guide.currentStep == GuideStep.GUIDE_BLE_DETAIL) {
            guide.findViewById(R.id.syvara_camera_operate_detail_other_connection_button).performClick();
        }
        if (guide.currentStep == GuideStep.SELECT_CONNECT_TYPE) {
            ((ConnectTypeView) guide.viewStack.peek()).wifiButton.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideStep.GUIDE_WIFI_CAMERA, guide.currentStep);
        // Wi-Fi is on, so the guide does not send the user to the phone's settings.
        assertNotEquals(MessageId.MSG_ID_SYVARA_TO_OS_WIFI_SETTING, TaskHolder.currentMessageId());

        // The step's guide page is one of the app's pages.
        CameraOperateView wifiStep = (CameraOperateView) guide.viewStack.peek();
        wifiStep.detailButton.performClick();
        String page = shadowOf(guide.webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith("file:///android_asset/html/en.lproj/connect_guide"));
        context.getAssets().open(page.substring("file:///android_asset/".length())).close();
        // The page lies over the step, with its close button; closing it shows the step again.
        assertTrue(guide.webView.isShown() && guide.findViewById(R.id.syvara_html_close_button).isShown());
        guide.findViewById(R.id.syvara_html_close_button).performClick();
        assertFalse(guide.webView.isShown());

        wifiStep.nextButton.performClick();
        joinTheCamerasNetwork(guide, controller);
        runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_CONNECTION_WIFI_PAIRING_LIST);

        // The camera that the search found is chosen in the pairing list.
        Dialog pairing = ShadowDialog.getLatestDialog();
        ListView cameras = pairing.findViewById(R.id.camera_list_view);
        assertEquals(1, cameras.getAdapter().getCount());
        shadowOf(cameras).performItemClick(0);
        // Once it connects, the app tells so with the camera's name.
        runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_CONNECTION_WIFI_CONNECTED);
        assertEquals(MessageId.MSG_ID_CONNECTION_WIFI_CONNECTED, TaskHolder.currentMessageId());
        TextView connected = ShadowDialog.getLatestDialog().findViewById(R.id.camera_info_text);
        assertEquals(SimulatedCamera.NICK_NAME, connected.getText().toString());
        runUntil(() -> guide.currentStep == GuideStep.COMPLETED);

        assertEquals(GuideStep.COMPLETED, guide.currentStep);
        CameraInfo camera = (CameraInfo) ConnectHistory.instance.getHistory().get(0);
        assertEquals(SimulatedCamera.FRIENDLY_NAME, camera.modelName);
        assertEquals(SimulatedCamera.NICK_NAME, camera.nickName);
        assertTrue(camera.useManualWifi);
        assertFalse(camera.useUsb);

        // The card lets the camera go, and the camera leaves its network: the app does not find it
        // again by itself. The card's reconnect connects it once the user turns its Wi-Fi on again
        // and the phone joins it, every time.
        guide.findViewById(R.id.syvara_connect_complete_ok_button).performClick();
        controller.pause().stop().destroy();
        home.resume();
        for (int round = 0; round < 2; round++) {
            TextView cardButton = top.findViewById(R.id.top_camera_button);
            assertEquals(top.getString(R.string.str_top_camera_button_wifi_disconnect), cardButton.getText().toString());
            cardButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
            runUntil(() -> !CCTopActivity.isCameraConnected());
            // The app's own search, which resumes after the disconnect, does not find it again.
            runUntil(CCTopActivity::isCameraConnected);
            assertFalse(CCTopActivity.isCameraConnected());
            assertEquals(top.getString(R.string.str_top_camera_button_reconnect), cardButton.getText().toString());

            cardButton.performClick();
            home.pause();
            controller = Robolectric.buildActivity(CCSyvaRaActivity.class, shadowOf(top).getNextStartedActivity()).setup();
            CCSyvaRaActivity reconnect = controller.get();
            assertEquals(GuideStep.SELECT_RECONNECT_TYPE, reconnect.currentStep);
            ((ConnectTypeView) reconnect.viewStack.peek()).wifiButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // On the guide's Wi-Fi page the user turns the camera's Wi-Fi on again.
            SimulatedCamera.get().turnWifiOn();
            ((CameraOperateView) reconnect.viewStack.peek()).nextButton.performClick();
            joinTheCamerasNetwork(reconnect, controller);
            runUntil(() -> reconnect.currentStep == GuideStep.COMPLETED);
            assertEquals(GuideStep.COMPLETED, reconnect.currentStep);
            assertTrue(CCTopActivity.isCameraConnected());
            reconnect.findViewById(R.id.syvara_connect_complete_ok_button).performClick();
            controller.pause().stop().destroy();
            home.resume();
        }
        assertEquals(1, ConnectHistory.instance.getHistory().size());
    }

    /** In the phone's Wi-Fi settings, which the guide's step sends to, the user joins the camera's network and comes back. */
    public static void joinTheCamerasNetwork(CCSyvaRaActivity guide, ActivityController<CCSyvaRaActivity> controller) {
        assertEquals(GuideStep.GUIDE_WIFI_OS_SETTING, guide.currentStep);
        controller.pause();
        guide.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        guide.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        controller.resume();
    }
}
