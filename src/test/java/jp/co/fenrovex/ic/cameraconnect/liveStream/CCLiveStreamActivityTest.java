package jp.co.fenrovex.ic.cameraconnect.liveStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import app.connect.CameraConnectManager;
import app.core.message.AgreementView;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.livestream.listener.StreamState;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleOperationState;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraHandler;
import com.fenrovex.eos.CameraState;
import com.fenrovex.eos.EventRunnable;
import com.fenrovex.eos.LiveStreamQuality;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.component.livestream.service.view.TwitchLaunchActivity;
import jp.co.fenrovex.ic.component.livestream.service.view.TwitchLoginActivity;
import localserver.LocalServer;
import presenters.TwitchPresenter;
import presenters.TwitchPresenterHolder;
import video.upload.model.PrivacyStatus;

/**
 * Live streaming (job 17): the screen follows the camera's stream state over BLE, takes the
 * service and the stream's URL, hands quality and URL to the camera, and starts and stops the
 * camera's stream; opened from the app settings it only shows the URL it would hand over.
 */
@RunWith(RobolectricTestRunner.class)
public class CCLiveStreamActivityTest {
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private BleConnection2 camera;
    private BleOperationState live;

    @Before
    public void setUp() {
        AppPreferences.instance.preferences.edit().putBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", false).commit();
        // The browser's custom-tabs service that the Twitch login binds to.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.browser", "com.example.browser.CustomTabsService"), null);
    }

    @After
    public void tearDown() {
        CameraConnectManager.INSTANCE.bleController.connectingCamera = null;
        TaskHolder.getInstance().cancelAll();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A camera linked over BLE with its live-stream service: every request written to it is kept
     * and acknowledged; its answers and state changes come when the test says so.
     */
    private void linkCamera() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:99");
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        BleConnection2 linked = new BleConnection2();
        Handler main = new Handler(Looper.getMainLooper());
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written.add(c.getValue().clone());
                main.post(() -> linked.completeOperation(c, BluetoothGatt.GATT_SUCCESS));
            }
        });
        linked.device = device;
        linked.gatt = gatt;
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        linked.bluetoothManager = manager;
        linked.sessionComplete = true;
        linked.productId = 0x32a1;
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("00050000-0000-1000-0000-d8492fffa821"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic request = new BluetoothGattCharacteristic(
                UUID.fromString("00050002-0000-1000-0000-d8492fffa821"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(request);
        BleOperationState state = new BleOperationState();
        state.connection = linked;
        state.handler = new CameraHandler(Looper.getMainLooper());
        state.requestChar = request;
        linked.operationState = state;
        CameraConnectManager.INSTANCE.bleController.connectingCamera = linked;
        camera = linked;
        live = state;
    }

    /** Submits the stream's settings, the screen's messages running while the camera answers. */
    private void submitWhileTheCameraTakesTheQuality(CCLiveStreamActivity activity) throws InterruptedException {
        Thread cameraAnswer = cameraTakesTheQuality();
        activity.settingsView.submitButton.performClick();
        for (int i = 0; i < 200 && cameraAnswer.isAlive(); i++) {
            Thread.sleep(25);
            idle();
        }
        idle();
    }

    /**
     * The camera answers the quality request from its own thread (the screen waits for it before
     * it sends the URL).
     */
    private Thread cameraTakesTheQuality() {
        Thread answer = new Thread(() -> {
            try {
                for (int i = 0; i < 1000 && live.routerCallback == null; i++) {
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            live.routerCallback.onResult(CameraErrorCode.NO_ERROR, null);
        });
        answer.start();
        return answer;
    }

    /** The camera reports a new stream state (its status indication). */
    private void cameraIs(CameraState state) {
        live.state = state;
        new EventRunnable(3, live).run();
        idle();
    }

    private static void pressOk() {
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        idle();
    }

    /** Opened from the home screen's live streaming entry, or as the app settings open it. */
    private static CCLiveStreamActivity open(boolean fromSettings) {
        Intent intent;
        if (fromSettings) {
            intent = new Intent(RuntimeEnvironment.getApplication(), CCLiveStreamActivity.class);
            intent.putExtra("STREAMING_OPTION_FLAG", true);
        } else {
            AppPreferences preferences = AppPreferences.instance;
            preferences.setEulaAgreed(true);
            preferences.setAgreementShown(true);
            preferences.setWalkThroughDone(true);
            CCTopActivity top = Robolectric.buildActivity(CCTopActivity.class).setup().get();
            idle();
            top.openScreen(AppScreen.LIVE_STREAM, true, false);
            intent = shadowOf(top).getNextStartedActivity();
        }
        CCLiveStreamActivity activity = Robolectric.buildActivity(CCLiveStreamActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The screen opened with a BLE camera: it asks the camera to get ready for streaming, waits,
     * gets the camera's qualities and offers the services.
     */
    private CCLiveStreamActivity selectWithCamera() {
        linkCamera();
        CCLiveStreamActivity activity = open(false);
        assertArrayEquals(new byte[] {1, CameraState.TRANSITION.code}, written.get(0));
        assertEquals(StreamState.WAIT, activity.screenState);

        cameraIs(CameraState.CONFIGURATION);
        assertArrayEquals(new byte[] {3}, written.get(1));
        ArrayList<LiveStreamQuality> qualities = new ArrayList<>();
        qualities.add(new LiveStreamQuality(2, (byte) 30, (byte) 60, false));
        qualities.add(new LiveStreamQuality(1, (byte) 30, (byte) 30, false));
        live.qualityCallback.onResult(CameraErrorCode.NO_ERROR, qualities);
        idle();
        assertEquals(StreamState.SELECT, activity.screenState);
        return activity;
    }

    private static void enterManualUrl(CCLiveStreamActivity activity, String url, String key) {
        activity.findViewById(R.id.livestream_select_manual_input_button).performClick();
        assertEquals(StreamState.CONFIG, activity.screenState);
        activity.settingsView.urlInput.setText(url);
        activity.settingsView.keyInput.setText(key);
    }

    @Test
    public void openedFromTheAppSettingsItShowsTheUrlItWouldHandOver() {
        CCLiveStreamActivity activity = open(true);
        assertEquals(StreamState.SELECT, activity.currentScreenView.getTag());

        enterManualUrl(activity, "rtmp://live.example/app//", "/stream-key");
        activity.settingsView.submitButton.performClick();
        idle();

        assertEquals("rtmp://live.example/app/stream-key", activity.streamRtmpUrl);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void theCameraGetsQualityAndUrlThenStreamsUntilStopped() throws Exception {
        CCLiveStreamActivity activity = selectWithCamera();

        enterManualUrl(activity, "rtmp://live.example/app", "key");
        // The quality is sent first; the URL follows once the camera took it.
        Thread cameraAnswer = cameraTakesTheQuality();
        activity.settingsView.submitButton.performClick();
        cameraAnswer.join(5000);
        idle();
        live.urlCallback.onResult(CameraErrorCode.NO_ERROR, null);
        idle();

        assertArrayEquals(new byte[] {4, 2, 30, 60}, written.get(2));
        byte[] url = "rtmp://live.example/app/key".getBytes(StandardCharsets.UTF_8);
        // 27 bytes and the closing zero in two chunks: opcode 5, total length 28 (low byte first),
        // chunk index, 16 bytes.
        assertEquals(5, written.size());
        byte[] first = written.get(3);
        assertEquals(20, first.length);
        assertArrayEquals(new byte[] {5, 28, 0, 0}, Arrays.copyOfRange(first, 0, 4));
        assertArrayEquals(Arrays.copyOfRange(url, 0, 16), Arrays.copyOfRange(first, 4, 20));
        assertEquals(1, written.get(4)[3]);
        assertArrayEquals(Arrays.copyOfRange(url, 16, 27), Arrays.copyOfRange(written.get(4), 4, 15));

        streamsUntilStopped(activity);
    }

    /** The camera took the URL and is ready: the stream is started and stopped on it. */
    private void streamsUntilStopped(CCLiveStreamActivity activity) {
        cameraIs(CameraState.READY);
        assertEquals(StreamState.READY, activity.screenState);
        // The heat caution comes with the ready screen.
        assertEquals(MessageId.MSG_ID_LIVESTREAM_CAMERA_HEAT_CAUTION, TaskHolder.currentMessageId());
        pressOk();
        activity.findViewById(R.id.livestream_ready_start_button).performClick();
        idle();
        assertArrayEquals(new byte[] {1, CameraState.STARTING.code}, written.get(written.size() - 1));

        cameraIs(CameraState.STARTING);
        cameraIs(CameraState.STREAMING);
        assertEquals(StreamState.STREAMING, activity.screenState);

        activity.findViewById(R.id.livestream_streaming_stop_button).performClick();
        idle();
        assertEquals(MessageId.MSG_ID_LIVESTREAM_STOP_CONFIRM, TaskHolder.currentMessageId());
        pressOk();
        assertArrayEquals(new byte[] {1, CameraState.STOPPING.code}, written.get(written.size() - 1));

        cameraIs(CameraState.STOPPING);
        cameraIs(CameraState.NONE);
        assertEquals(StreamState.FINISH, activity.screenState);
    }

    @Test
    public void twitchLoginComesBackThroughItsRedirectToTheStreamSetup() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            server.answerJson("GET", "id.twitch.tv/oauth2/validate",
                    "{\"client_id\":\"" + TwitchPresenter.CLIENT_ID + "\",\"login\":\"streamer\",\"user_id\":\"1234\",\"expires_in\":\"3600\"}");
            server.answerJson("GET", "api.twitch.tv/helix/users",
                    "{\"data\":[{\"id\":\"1234\",\"login\":\"streamer\",\"display_name\":\"Streamer\"}]}");
            TwitchPresenter twitch = TwitchPresenterHolder.instance;
            twitch.streamKey = null;
            twitch.profile.clear();
            CCLiveStreamActivity activity = selectWithCamera();

            activity.findViewById(R.id.livestream_select_twitch_button).performClick();
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(TwitchLoginActivity.class.getName(), login.getComponent().getClassName());
            String url = login.getStringExtra("TWITCH_LOGIN_URL");
            assertTrue(url, url.startsWith(server.baseUrl() + "/id.twitch.tv/oauth2/authorize?client_id="
                    + TwitchPresenter.CLIENT_ID + "&redirect_uri=" + TwitchPresenter.REDIRECT_URI + "&response_type=token&"));
            assertTrue(url, url.endsWith("&state=" + twitch.state));
            ActivityController<TwitchLoginActivity> loginScreen =
                    Robolectric.buildActivity(TwitchLoginActivity.class, login).setup();
            idle();
            assertEquals(url, shadowOf(loginScreen.get()).getNextStartedActivity().getDataString());

            // The platform sends the browser tab to the redirect URI, which the app takes back.
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(TwitchPresenter.REDIRECT_URI
                    + "#access_token=tok123&scope=channel&state=" + twitch.state + "&token_type=bearer"));
            redirect.addCategory(Intent.CATEGORY_BROWSABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            assertEquals(TwitchLaunchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(redirect, 0).activityInfo.name);
            TwitchLaunchActivity launch = Robolectric.buildActivity(TwitchLaunchActivity.class, redirect).create().get();
            Intent back = shadowOf(launch).getNextStartedActivity();
            assertEquals(TwitchLoginActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(launch.isFinishing());
            loginScreen.newIntent(back);
            // The tab closes and the login screen comes back, which ends the login.
            loginScreen.pause().stop().restart().start().resume();
            idle();
            assertTrue(twitch.loggedIn);
            assertEquals("tok123", twitch.accessToken);

            for (int i = 0; i < 200 && activity.screenState != StreamState.CONFIG; i++) {
                Thread.sleep(25);
                idle();
            }
            assertEquals(StreamState.CONFIG, activity.screenState);
            assertEquals("Streamer", activity.settingsView.hintLabel.getText().toString());

            // The stream's title goes to the channel (PATCH), then its key and the ingest server
            // are asked for, and the camera gets the stream's URL.
            server.answer("PATCH", "api.twitch.tv/helix/channels", 204, "application/json", new byte[0]);
            server.answerJson("GET", "api.twitch.tv/helix/streams/key", "{\"data\":[{\"stream_key\":\"live_abc\"}]}");
            server.answerJson("GET", "ingest.twitch.tv/ingests", "{\"ingests\":[{\"url_template\":\"rtmp://ingest.example/app/{stream_key}\"}]}");
            activity.settingsView.titleInput.setText("My \"first\" stream");
            submitWhileTheCameraTakesTheQuality(activity);
            LocalServer.Request title = server.requests().stream().filter(request -> request.method.equals("PATCH")).findFirst().get();
            assertEquals("/api.twitch.tv/helix/channels?broadcaster_id=1234", title.path + "?" + title.query);
            assertEquals("Bearer tok123", title.headers.get("Authorization").get(0));
            assertEquals("{\"game_id\":\"\", \"title\":\"My \\\"first\\\" stream\"}", title.bodyText());
            assertEquals("rtmp://ingest.example/app/live_abc", activity.streamRtmpUrl);
            assertEquals("https://www.twitch.tv/streamer", activity.streamUrlText);
            live.urlCallback.onResult(CameraErrorCode.NO_ERROR, null);
            idle();
            streamsUntilStopped(activity);
        } finally {
            server.stop();
        }
    }

    @Test
    public void youtubeAccountIsCheckedAndItsBroadcastGoesToTheCamera() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            server.answerJson("GET", "www.googleapis.com/youtube/v3/liveBroadcasts", "{\"items\":[]}");
            server.answerJson("POST", "www.googleapis.com/youtube/v3/liveBroadcasts", "{\"id\":\"b1\"}");
            server.answerJson("POST", "www.googleapis.com/youtube/v3/liveStreams", "{\"id\":\"s1\",\"cdn\":{\"ingestionInfo\":"
                    + "{\"ingestionAddress\":\"rtmp://ingest.example/live2\",\"streamName\":\"abcd\"}}}");
            server.answerJson("POST", "www.googleapis.com/youtube/v3/liveBroadcasts/bind", "{}");
            Account account = new Account("user@example.com", "com.google");
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            shadowOf(accounts).addAccount(account);
            accounts.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/youtube", "ytoken");
            CCLiveStreamActivity activity = selectWithCamera();

            // A first tap shows the platform's terms, read to their end and agreed; the camera
            // notice follows, then the Google account is picked.
            activity.findViewById(R.id.livestream_select_youtube_button).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AgreementView terms = activity.agreementView;
            terms.scrollView.scrollTo(0, terms.contentView.getBottom());
            terms.agreeButton.performClick();
            idle();
            assertNull(terms.getParent());
            assertTrue(AppPreferences.instance.preferences.getBoolean("LIVESTREAM_YOUTUBE_PP_AGREE", false));
            pressOk();
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
            Intent picked = new Intent().putExtra("authAccount", "user@example.com");
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, picked);
            for (int i = 0; i < 200 && activity.screenState != StreamState.CONFIG; i++) {
                Thread.sleep(25);
                idle();
            }
            assertEquals(StreamState.CONFIG, activity.screenState);
            assertEquals("user@example.com", activity.settingsView.hintLabel.getText().toString());

            // The broadcast's privacy, from public to private.
            activity.settingsView.guideLabel.performClick();
            idle();
            Dialog privacy = ShadowDialog.getLatestDialog();
            ListView levels = privacy.findViewById(R.id.image_action_list);
            levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
            pressOk();
            assertFalse(privacy.isShowing());
            assertEquals(PrivacyStatus.PRIVACY_STATUS_PRIVATE, activity.youtubePrivacyStatus);

            activity.settingsView.titleInput.setText("My stream");
            submitWhileTheCameraTakesTheQuality(activity);
            assertEquals("rtmp://ingest.example/live2/abcd", activity.streamRtmpUrl);
            assertEquals("https://www.youtube.com/watch?v=b1", activity.streamUrlText);
            assertArrayEquals(new byte[] {4, 2, 30, 60}, written.get(2));
            // (The home screen asks the notice server as well.)
            assertEquals("Bearer ytoken", server.requests().stream().filter(request -> request.path.startsWith("/www.googleapis.com/"))
                    .findFirst().get().headers.get("Authorization").get(0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aRedirectThatDoesNotCarryTheLoginsStateLogsNobodyIn() {
        TwitchPresenter twitch = TwitchPresenterHolder.instance;
        twitch.streamKey = null;
        CCLiveStreamActivity activity = selectWithCamera();
        activity.findViewById(R.id.livestream_select_twitch_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        ActivityController<TwitchLoginActivity> loginScreen =
                Robolectric.buildActivity(TwitchLoginActivity.class, login).setup();

        loginScreen.newIntent(new Intent().setData(Uri.parse(TwitchPresenter.REDIRECT_URI
                + "#access_token=stolen&state=OTHER")));
        loginScreen.pause().stop().restart().start().resume();
        idle();

        assertFalse(twitch.loggedIn);
        assertNull(twitch.accessToken);
        assertEquals(StreamState.SELECT, activity.screenState);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void aCameraThatGoesAwayClosesTheScreenWithAMessage() {
        linkCamera();
        CCLiveStreamActivity activity = open(false);

        // The BLE link went down (status 8: connection timeout).
        BleConnection2.reportDisconnect(camera, camera, 8);
        idle();

        assertNull(activity.connectedCamera);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void aUrlWithoutRtmpIsNotTaken() {
        CCLiveStreamActivity activity = open(true);
        enterManualUrl(activity, "http://live.example/app", "key");
        activity.settingsView.submitButton.performClick();
        idle();

        assertNull(activity.streamRtmpUrl);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void titlesAreCutToWholeCharactersWithinTheByteLimit() {
        assertEquals("abc", CCLiveStreamActivity.truncateToByteLength("abc", 3));
        assertEquals("a", CCLiveStreamActivity.truncateToByteLength("a\u00e9", 2));
        assertEquals("\u3042", CCLiveStreamActivity.truncateToByteLength("\u3042\u3044", 5));
        assertEquals("", CCLiveStreamActivity.truncateToByteLength("abc", 0));
    }
}
