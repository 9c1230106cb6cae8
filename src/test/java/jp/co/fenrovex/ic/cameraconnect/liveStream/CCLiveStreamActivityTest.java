/*
 * Drives CCLiveStreamActivity under Robolectric through the helpers of CCTopActivityBleTest, with
 * a LocalServer answering the Twitch and YouTube requests by host and path. selectWithCamera fills
 * the camera and screen fields, and tearDown uses them to end streaming and forget the camera;
 * tests opened from the settings leave both null. TwitchPresenterHolder.instance, AppPreferences
 * and TaskHolder live for the whole process, so tests reset the parts they rely on. Background
 * requests are awaited by polling: sleeping lets worker threads run, and idling the main looper
 * runs the results they post.
 */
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
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.core.message.AgreementView;
import app.core.message.MessageId;
import app.image.TaskHolder;
import app.livestream.listener.StreamState;
import com.fenrovex.eos.CameraState;
import com.fenrovex.eos.SimulatedBleCamera;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityBleTest;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivityScreensTest;
import jp.co.fenrovex.ic.component.livestream.service.view.TwitchLaunchActivity;
import jp.co.fenrovex.ic.component.livestream.service.view.TwitchLoginActivity;
import localserver.LocalServer;
import presenters.TwitchPresenter;
import presenters.TwitchPresenterHolder;
import video.upload.model.PrivacyStatus;

/**
 * Live streaming (job 17) with the simulated BLE camera just registered through the guide: the
 * screen takes the service and the stream's URL and hands quality and URL to the camera, and
 * closes when the camera goes away; opened from the app settings it only shows the URL it would
 * hand over. (A manual URL, streamed until stopped: CCTopActivityBleTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class CCLiveStreamActivityTest {
    /**
     * Stays null unless selectWithCamera runs, which tells tearDown whether there is a camera to
     * release.
     */
    private SimulatedBleCamera camera;
    private CCLiveStreamActivity screen;

    @Before
    public void setUp() {
        // commit writes synchronously, so the value is stored before any activity in the test
        // reads it.
        AppPreferences.instance.preferences.edit().putBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", false).commit();
        // The browser's custom-tabs service that the Twitch login binds to.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.example.browser", "com.example.browser.CustomTabsService"), null);
    }

    @After
    public void tearDown() {
        if (camera != null) {
            // The screen closes, and the camera (one for the process) leaves live streaming with it.
            screen.finish();
            // Either condition ends the wait, because the camera may already have lost its link,
            // as it does when a test drops it.
            CCTopActivityBleTest.runUntil(() -> camera.getStreamState() == CameraState.NONE.code || !camera.isConnected());
            CCTopActivityBleTest.forgetTheCamera();
        }
        // Drops queued tasks and messages so the next test's TaskHolder.currentMessageId starts
        // from nothing left by this one.
        TaskHolder.getInstance().cancelAll();
    }

    private static void idle() {
        // Runs only the main-thread work already due; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pressOk() {
        // Idling after the click lets the work that the button posts run before the caller checks
        // anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.message_positive_btn).performClick();
        idle();
    }

    /**
     * The screen opened from the home screen's live streaming tab right after the simulated BLE
     * camera was registered through the guide: it gets the camera ready for streaming, gets its
     * qualities and offers the services.
     */
    private CCLiveStreamActivity selectWithCamera() {
        camera = SimulatedBleCamera.install(RuntimeEnvironment.getApplication());
        // The camera streams over the network set on it.
        camera.setNetwork("HomeNet");
        CCTopActivity top = CCTopActivityBleTest.registerThroughTheGuide(camera).get();
        CCLiveStreamActivity activity = CCTopActivityBleTest.open(top, AppScreen.LIVE_STREAM, CCLiveStreamActivity.class);
        // The screen reaches SELECT asynchronously. The assertion reports the actual state if the
        // wait ended without reaching it.
        CCTopActivityBleTest.runUntil(() -> activity.screenState == StreamState.SELECT);
        assertEquals(StreamState.SELECT, activity.screenState);
        // Stored for tearDown, which finishes this screen to end streaming.
        return screen = activity;
    }

    /** Submits the stream's settings; the camera takes the quality, then the URL. */
    private void submitUntilTheCameraHasTheUrl(CCLiveStreamActivity activity) {
        activity.settingsView.submitButton.performClick();
        // The camera takes the quality first and the URL last, so a non-null URL means both have
        // arrived.
        CCTopActivityBleTest.runUntil(() -> camera.getStreamUrl() != null);
    }

    /** Opened as the app settings open it. */
    private static CCLiveStreamActivity openFromSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CCLiveStreamActivity.class);
        // This extra puts the screen in the mode the app settings use, with no camera connected.
        intent.putExtra("STREAMING_OPTION_FLAG", true);
        CCLiveStreamActivity activity = Robolectric.buildActivity(CCLiveStreamActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void enterManualUrl(CCLiveStreamActivity activity, String url, String key) {
        // The switch to CONFIG happens within the click, which is why the state is checked without
        // idling.
        activity.findViewById(R.id.livestream_select_manual_input_button).performClick();
        assertEquals(StreamState.CONFIG, activity.screenState);
        activity.settingsView.urlInput.setText(url);
        activity.settingsView.keyInput.setText(key);
    }

    @Test
    public void openedFromTheAppSettingsItShowsTheUrlItWouldHandOver() {
        CCLiveStreamActivity activity = openFromSettings();
        assertEquals(StreamState.SELECT, activity.currentScreenView.getTag());

        enterManualUrl(activity, "rtmp://live.example/app//", "/stream-key");
        activity.settingsView.submitButton.performClick();
        idle();

        assertEquals("rtmp://live.example/app/stream-key", activity.streamRtmpUrl);
        // With no camera to hand the URL to, the screen ends with its close message.
        assertEquals(MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void twitchLoginComesBackThroughItsRedirectToTheStreamSetup() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            // The user id 1234 returned here is the id that later appears as broadcaster_id in the
            // channel update.
            server.answerJson("GET", "id.twitch.tv/oauth2/validate",
                    "{\"client_id\":\"" + TwitchPresenter.CLIENT_ID + "\",\"login\":\"streamer\",\"user_id\":\"1234\",\"expires_in\":\"3600\"}");
            server.answerJson("GET", "api.twitch.tv/helix/users",
                    "{\"data\":[{\"id\":\"1234\",\"login\":\"streamer\",\"display_name\":\"Streamer\"}]}");
            TwitchPresenter twitch = TwitchPresenterHolder.instance;
            // The presenter outlives each test, so the stream key and profile that an earlier test
            // may have left are cleared first.
            twitch.streamKey = null;
            twitch.profile.clear();
            CCLiveStreamActivity activity = selectWithCamera();

            activity.findViewById(R.id.livestream_select_twitch_button).performClick();
            // The Twitch button starts the login activity instead of calling the server itself.
            Intent login = shadowOf(activity).getNextStartedActivity();
            assertEquals(TwitchLoginActivity.class.getName(), login.getComponent().getClassName());
            String url = login.getStringExtra("TWITCH_LOGIN_URL");
            // The URL is checked by prefix and suffix only. The state must end it and equal the
            // presenter's state, which the redirect has to carry back.
            assertTrue(url, url.startsWith(server.baseUrl() + "/id.twitch.tv/oauth2/authorize?client_id="
                    + TwitchPresenter.CLIENT_ID + "&redirect_uri=" + TwitchPresenter.REDIRECT_URI + "&response_type=token&"));
            assertTrue(url, url.endsWith("&state=" + twitch.state));
            ActivityController<TwitchLoginActivity> loginScreen =
                    Robolectric.buildActivity(TwitchLoginActivity.class, login).setup();
            idle();
            // The login screen opens the same authorize URL in the custom tab whose service setUp
            // registered.
            assertEquals(url, shadowOf(loginScreen.get()).getNextStartedActivity().getDataString());

            // The platform sends the browser tab to the redirect URI, which the app takes back.
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(TwitchPresenter.REDIRECT_URI
                    + "#access_token=tok123&scope=channel&state=" + twitch.state + "&token_type=bearer"));
            redirect.addCategory(Intent.CATEGORY_BROWSABLE).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Resolving through the package manager checks that the manifest routes this browsable
            // redirect to TwitchLaunchActivity.
            assertEquals(TwitchLaunchActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(redirect, 0).activityInfo.name);
            // Only create runs, which is enough for the launcher to forward the redirect and
            // finish.
            TwitchLaunchActivity launch = Robolectric.buildActivity(TwitchLaunchActivity.class, redirect).create().get();
            Intent back = shadowOf(launch).getNextStartedActivity();
            assertEquals(TwitchLoginActivity.class.getName(), back.getComponent().getClassName());
            assertTrue(launch.isFinishing());
            // The redirect reaches the existing login screen rather than a new one.
            loginScreen.newIntent(back);
            // The tab closes and the login screen comes back, which ends the login.
            loginScreen.pause().stop().restart().start().resume();
            idle();
            assertTrue(twitch.loggedIn);
            assertEquals("tok123", twitch.accessToken);

            // Waits up to 200 × 25 ms, five seconds, for the validate and users requests to finish
            // and move the screen to CONFIG.
            for (int i = 0; i < 200 && activity.screenState != StreamState.CONFIG; i++) {
                Thread.sleep(25);
                idle();
            }
            assertEquals(StreamState.CONFIG, activity.screenState);
            // The hint shows display_name from the users answer, not the login name.
            assertEquals("Streamer", activity.settingsView.hintLabel.getText().toString());

            // The stream's title goes to the channel (PATCH), then its key and the ingest server
            // are asked for, and the camera gets the stream's URL.
            server.answer("PATCH", "api.twitch.tv/helix/channels", 204, "application/json", new byte[0]);
            server.answerJson("GET", "api.twitch.tv/helix/streams/key", "{\"data\":[{\"stream_key\":\"live_abc\"}]}");
            server.answerJson("GET", "ingest.twitch.tv/ingests", "{\"ingests\":[{\"url_template\":\"rtmp://ingest.example/app/{stream_key}\"}]}");
            activity.settingsView.titleInput.setText("My \"first\" stream");
            submitUntilTheCameraHasTheUrl(activity);
            // findFirst().get() fails the test if no PATCH arrived.
            LocalServer.Request title = server.requests().stream().filter(request -> request.method.equals("PATCH")).findFirst().get();
            assertEquals("/api.twitch.tv/helix/channels?broadcaster_id=1234", title.path + "?" + title.query);
            assertEquals("Bearer tok123", title.headers.get("Authorization").get(0));
            // The title's quotes must reach the body escaped as \" inside the JSON string, with
            // game_id left empty.
            assertEquals("{\"game_id\":\"\", \"title\":\"My \\\"first\\\" stream\"}", title.bodyText());
            assertEquals("rtmp://ingest.example/app/live_abc", activity.streamRtmpUrl);
            // The viewer's URL is built from the login name in the validate answer.
            assertEquals("https://www.twitch.tv/streamer", activity.streamUrlText);
            assertEquals("rtmp://ingest.example/app/live_abc", camera.getStreamUrl());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void youtubeAccountIsCheckedAndItsBroadcastGoesToTheCamera() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            // No existing broadcasts are listed, and the broadcast the screen then creates answers
            // with id b1, which becomes the watch URL's v parameter.
            server.answerJson("GET", "www.googleapis.com/youtube/v3/liveBroadcasts", "{\"items\":[]}");
            server.answerJson("POST", "www.googleapis.com/youtube/v3/liveBroadcasts", "{\"id\":\"b1\"}");
            server.answerJson("POST", "www.googleapis.com/youtube/v3/liveStreams", "{\"id\":\"s1\",\"cdn\":{\"ingestionInfo\":"
                    + "{\"ingestionAddress\":\"rtmp://ingest.example/live2\",\"streamName\":\"abcd\"}}}");
            server.answerJson("POST", "www.googleapis.com/youtube/v3/liveBroadcasts/bind", "{}");
            // The account and its token for the YouTube scope live in the shadow AccountManager,
            // so the screen obtains ytoken and later sends it as a Bearer header.
            Account account = new Account("user@example.com", "com.google");
            AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
            shadowOf(accounts).addAccount(account);
            accounts.setAuthToken(account, "oauth2: https://www.googleapis.com/auth/youtube", "ytoken");
            CCLiveStreamActivity activity = selectWithCamera();

            // A first tap shows the platform's terms, read to their end and agreed; the camera
            // notice follows, then the Google account is picked.
            activity.findViewById(R.id.livestream_select_youtube_button).performClick();
            // Advances the main looper's clock by 100 ms so delayed posts also run, not only those
            // already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            AgreementView terms = activity.agreementView;
            // Scrolls to the content's bottom, the point where the terms count as read to their
            // end.
            terms.scrollView.scrollTo(0, terms.contentView.getBottom());
            terms.agreeButton.performClick();
            idle();
            // Agreeing removes the terms view from the layout, and the agreement is stored in the
            // preferences.
            assertNull(terms.getParent());
            assertTrue(AppPreferences.instance.preferences.getBoolean("LIVESTREAM_YOUTUBE_PP_AGREE", false));
            pressOk();
            // The chooser is started for a result, so it is taken from the for-result queue.
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
            Intent picked = new Intent().putExtra("authAccount", "user@example.com");
            // The result carries the account name under authAccount, as the account chooser
            // returns it.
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
            // Position 1, the second entry in the list, is the level that maps to private.
            levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
            pressOk();
            assertFalse(privacy.isShowing());
            assertEquals(PrivacyStatus.PRIVACY_STATUS_PRIVATE, activity.youtubePrivacyStatus);

            // The stream's quality, from the camera's first to its HD, in the dialog that the
            // quality row opens: the tapped cell is marked, and the row and the camera take it.
            TextView quality = activity.findViewById(R.id.livestream_config_stream_quality_input);
            // The first quality the camera offers is shown before any choice is made.
            assertEquals("FHD 30 fps 6.0 Mbps", quality.getText().toString());
            CCTopActivityScreensTest.assertShown("live-stream-settings", activity.getWindow().getDecorView(),
                    R.id.livestream_config_stream_quality_input, R.id.livestream_config_set_camera_button);
            activity.findViewById(R.id.livestream_config_stream_quality_input_frame).performClick();
            idle();
            Dialog qualities = ShadowDialog.getLatestDialog();
            ViewGroup cells = qualities.findViewById(R.id.quality_select_sub_view);
            View hd = cells.getChildAt(1);
            assertEquals("HD 30 fps 3.0 Mbps", ((TextView) hd.findViewById(R.id.cell_label)).getText().toString());
            hd.performClick();
            // Tapping moves the mark from the first cell to this one, so only one cell is marked
            // at a time.
            assertTrue(hd.findViewById(R.id.select_img).isSelected());
            assertFalse(cells.getChildAt(0).findViewById(R.id.select_img).isSelected());
            CCTopActivityScreensTest.assertShown("live-stream-quality", qualities.getWindow().getDecorView(),
                    R.id.cell_label, R.id.select_img, R.id.message_positive_btn);
            pressOk();
            // The row takes the choice only after OK closes the dialog.
            assertEquals("HD 30 fps 3.0 Mbps", quality.getText().toString());

            activity.settingsView.titleInput.setText("My stream");
            submitUntilTheCameraHasTheUrl(activity);
            // The HD choice reaches the camera as these three bytes.
            assertArrayEquals(new byte[] {1, 30, 30}, camera.getStreamQuality());
            assertEquals("rtmp://ingest.example/live2/abcd", activity.streamRtmpUrl);
            assertEquals("https://www.youtube.com/watch?v=b1", activity.streamUrlText);
            assertEquals("rtmp://ingest.example/live2/abcd", camera.getStreamUrl());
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
        // Clears any stream key left by an earlier test; no login happens here, so the profile is
        // not touched.
        twitch.streamKey = null;
        CCLiveStreamActivity activity = selectWithCamera();
        activity.findViewById(R.id.livestream_select_twitch_button).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        ActivityController<TwitchLoginActivity> loginScreen =
                Robolectric.buildActivity(TwitchLoginActivity.class, login).setup();

        // A token arrives with a state other than the presenter's, so the login must be refused.
        loginScreen.newIntent(new Intent().setData(Uri.parse(TwitchPresenter.REDIRECT_URI
                + "#access_token=stolen&state=OTHER")));
        loginScreen.pause().stop().restart().start().resume();
        idle();

        assertFalse(twitch.loggedIn);
        assertNull(twitch.accessToken);
        // The refused login keeps the screen on SELECT and shows a message instead of moving on.
        assertEquals(StreamState.SELECT, activity.screenState);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void aCameraThatGoesAwayClosesTheScreenWithAMessage() {
        CCLiveStreamActivity activity = selectWithCamera();

        // The camera goes out of reach.
        camera.dropLink();
        idle();

        // Losing the link clears the connected camera before the close message is shown.
        assertNull(activity.connectedCamera);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void aUrlWithoutRtmpIsNotTaken() {
        CCLiveStreamActivity activity = openFromSettings();
        // The URL uses the http scheme, so the screen refuses it, leaves streamRtmpUrl null and
        // shows a message.
        enterManualUrl(activity, "http://live.example/app", "key");
        activity.settingsView.submitButton.performClick();
        idle();

        assertNull(activity.streamRtmpUrl);
        assertEquals(MessageId.MSG_ID_LIVESTREAM_MESSAGE, TaskHolder.currentMessageId());
    }

    @Test
    public void titlesAreCutToWholeCharactersWithinTheByteLimit() {
        assertEquals("abc", CCLiveStreamActivity.truncateToByteLength("abc", 3));
        // The length is counted in UTF-8 bytes: "a" is 1 byte and é is 2, so a limit of 2 fits
        // only "a".
        assertEquals("a", CCLiveStreamActivity.truncateToByteLength("a\u00e9", 2));
        // Each of these characters takes 3 bytes, so a limit of 5 keeps the first one and drops
        // the whole second one.
        assertEquals("\u3042", CCLiveStreamActivity.truncateToByteLength("\u3042\u3044", 5));
        assertEquals("", CCLiveStreamActivity.truncateToByteLength("abc", 0));
    }
}
