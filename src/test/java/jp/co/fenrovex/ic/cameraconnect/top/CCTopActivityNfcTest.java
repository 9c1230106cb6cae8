package jp.co.fenrovex.ic.cameraconnect.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.callback.NfcWriteHandler;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.core.message.MessageId;
import app.gpslog2.GpsLogManager;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.syvara.CameraOperateView;
import app.syvara.GuideStep;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SimulatedCamera;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivityTest;

/**
 * NFC from the home screen, on a phone with NFC and without Bluetooth LE: the tag of a camera model
 * with NFC (model group 3 of the app's tables) held to the phone connects it over the camera's
 * Wi-Fi and registers it, and the card reconnects it through the guide; a tag that can't be used
 * shows why.
 */
@RunWith(RobolectricTestRunner.class)
public class CCTopActivityNfcTest {
    private static final int NFC_MODEL = 58195968;
    private static final int NFC_MODEL_USB_ID = 12957;

    private ActivityController<CCTopActivity> controller;

    @After
    public void tearDown() {
        if (EOSCore.instance.camera != null) {
            EOSCore.instance.camera.disconnect();
            shadowOf(Looper.getMainLooper()).idle();
        }
        SimulatedCamera.get().useModel(SimulatedCamera.DEVICE_TYPE, SimulatedCamera.USB_PRODUCT_ID);
        TaskHolder.getInstance().cancelAll();
        ConnectHistory.instance.historyList = null;
        // The next home gives the GPS log its own application's context, as a new process would.
        GpsLogManager.appContext = null;
    }

    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** The home screen of a phone with NFC on, and the camera of the NFC model in reach. */
    private CCTopActivity home() {
        Context context = RuntimeEnvironment.getApplication();
        // Frames come as the clock goes on: the hand-over dialog's dots blink until it closes.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        SimulatedCamera.get().useModel(NFC_MODEL, NFC_MODEL_USB_ID);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(true);
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        CCTopActivityTest.passWalkThrough();
        controller = Robolectric.buildActivity(CCTopActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Holds the camera's tag to the phone: the app's foreground dispatch brings it to the home screen. */
    private void touchTag(String version) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(context)).getIntent();
        assertNotNull(dispatch);
        dispatch.send(context, 0, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, SimulatedCamera.get().nfcTag(version)));
        controller.newIntent(shadowOf((Application) context).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * After the connect the app offers to rewrite the camera's tag for it; OK writes it to the
     * camera. The registered camera is reconnected through the guide's Wi-Fi steps.
     */
    @Test
    public void theCamerasTagConnectsOverWifiAndRegistersTheCamera() throws Exception {
        CCTopActivity top = home();
        touchTag("1.1");
        runUntil(() -> CCTopActivity.isCameraConnected() && !ConnectHistory.instance.getHistory().isEmpty());
        assertTrue(CCTopActivity.isCameraConnected());
        assertEquals(NFC_MODEL, EOSCore.instance.camera.modelId);
        CameraInfo registered = (CameraInfo) ConnectHistory.instance.getHistory().get(0);
        assertEquals(NFC_MODEL, registered.modelId);
        assertTrue(registered.useNfc);
        tapOk(MessageId.MSG_ID_TOP_TAG_REWRITE);
        runUntil(() -> NfcWriteHandler.APP_TAG_URI.equals(SimulatedCamera.get().nfcData().uri));
        assertEquals(NfcWriteHandler.APP_TAG_URI, SimulatedCamera.get().nfcData().uri);
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), SimulatedCamera.get().nfcData().aar);

        // The rewrite's success is closed, as is the guide that the new camera opened; the card
        // lets the camera go.
        tapOk(MessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        while (shadowOf(top).getNextStartedActivity() != null) {
            // the registration guide that the new camera opened
        }
        top.unlockOperation();
        TextView cardButton = top.findViewById(R.id.top_camera_button);
        cardButton.performClick();
        tapOk(MessageId.MSG_ID_TOP_DISCONNECT_JUDGEMENT);
        runUntil(() -> !CCTopActivity.isCameraConnected());

        // The card's reconnect goes through the guide's Wi-Fi steps. The step to the phone's Wi-Fi
        // settings asks, on this phone without Bluetooth LE as on one with it, whether location is
        // on: off, it shows its caution, whose setting button opens the location settings; once
        // the user turns location on there, the step goes on and the camera connects.
        shadowOf((Application) top.getApplicationContext()).grantPermissions(MultiHelper.permissionsOf(3));
        LocationManager locations = (LocationManager) top.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(false);
        cardButton.performClick();
        controller.pause();
        ActivityController<CCSyvaRaActivity> guideScreen =
                Robolectric.buildActivity(CCSyvaRaActivity.class, shadowOf(top).getNextStartedActivity()).setup();
        CCSyvaRaActivity guide = guideScreen.get();
        assertEquals(GuideStep.GUIDE_WIFI_CAMERA, guide.currentStep);
        SimulatedCamera.get().turnWifiOn();
        ((CameraOperateView) guide.viewStack.peek()).nextButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MessageId.MSG_ID_SYVARA_TO_OS_LOCATION_WIFI_SETTING, TaskHolder.currentMessageId());
        tapOk(MessageId.MSG_ID_SYVARA_TO_OS_LOCATION_WIFI_SETTING);
        guideScreen.pause();
        shadowOf(locations).setLocationEnabled(true);
        guideScreen.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(MessageId.MSG_ID_SYVARA_TO_OS_LOCATION_WIFI_SETTING, TaskHolder.currentMessageId());
        CCSyvaRaActivityTest.joinTheCamerasNetwork(guide, guideScreen);
        runUntil(() -> guide.currentStep == GuideStep.COMPLETED);
        assertEquals(GuideStep.COMPLETED, guide.currentStep);
        assertTrue(CCTopActivity.isCameraConnected());
    }

    @Test
    public void aTagOfAnotherVersionShowsWhyInsteadOfTheHandOver() throws Exception {
        CCTopActivity top = home();
        touchTag("2.0");
        runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        assertMessage(top, AccountCheckResult.of(33));
    }

    @Test
    public void aTagWithThePhonesWifiOffShowsWhyInsteadOfTheHandOver() throws Exception {
        CCTopActivity top = home();
        ((WifiManager) top.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        touchTag("1.1");
        runUntil(() -> TaskHolder.currentMessageId() == MessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        assertMessage(top, AccountCheckResult.of(76));
    }

    /** Taps OK on the app's message, once its dialog shows. */
    private static void tapOk(MessageId message) throws InterruptedException {
        runUntil(() -> TaskHolder.currentMessageId() == message && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        runUntil(() -> TaskHolder.currentMessageId() != message);
    }

    private static void assertMessage(CCTopActivity top, AccountCheckResult result) {
        assertEquals(MessageId.MSG_ID_TOP_MESSAGE_DIALOG, TaskHolder.currentMessageId());
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.message_text);
        assertEquals(top.getString(CameraConnectManager.INSTANCE.getErrorMessageResId(result)), text.getText().toString());
    }
}
