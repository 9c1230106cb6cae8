/*
 * Runs the camera live-stream flow: camera state events drive the screen, the user signs in to a
 * service and enters settings, a broadcast URL is obtained, and the quality and URL are written to
 * the camera over BLE. The constructor loads saved privacy choices and registers the result
 * launchers, onCreate binds the views and subscribes to EventBus, and onResume reads the camera's
 * current state. State changes flow from onCameraEvent through updateCameraStatus to
 * setScreenState, which rebuilds the visible view in showScreen. Dialogs and progress go through
 * TaskHolder. Once connectedCamera is null, state handling stops, and each BLE request claims the
 * connection's completionCallback slot only when that slot is empty.
 */
package jp.co.fenrovex.ic.cameraconnect.liveStream;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import app.callbacks.ActionHandler;
import app.analytics2.CameraAnalytics;
import auth.ConnectResultCallback;
import auth.TopicInfoCallback;
import app.libversion.MultiHelper;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.WifiConnectionManager;
import androidx.constraintlayout.widget.ConstraintSet;
import app.analytics.ConnectivityCheck;
import app.externallink.ExternalAppLinkManager;
import app.livestream.CreateLiveVideoTask;
import app.livestream.FetchAccountTask;
import app.listeners.ClickHandler;
import fbinternal.CallbackRegistryImpl;
import androidx.core.graphics.Insets;
import app.util.EventCodeMapper;
import app.core.message.AgreementView;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import video.upload.model.KidsContentType;
import video.upload.model.PrivacyLevel;
import video.upload.model.PrivacySetting;
import video.upload.model.PrivacyStatus;
import video.upload.model.TextValue;
import video.upload.model.VideoMetadata;
import app.presenter.ActivityHandle;
import facebook.FacebookLoginHolder;
import app.presenter.LiveStreamPresenter;
import presenters.TwitchPresenter;
import presenters.TwitchPresenterHolder;
import presenters.YoutubeAuthState;
import presenters.YoutubePresenterHolder;
import control.LoadRequest;
import routing.EventRouter;
import app.scene.SceneController;
import com.facebook.AccessToken;
import h2.MessageQueue;
import status.ConnectionStatusProvider;
import app.livestream.listener.ActionClickListener;
import app.livestream.listener.ActivityBinding;
import app.livestream.listener.ActivityReference;
import app.livestream.listener.AsciiInputFilter;
import app.livestream.listener.ConfirmMessageView;
import app.livestream.listener.LiveStreamCallback;
import app.livestream.listener.LiveStreamClickListener;
import app.livestream.listener.LiveStreamPrivacyDialog;
import app.livestream.listener.LiveStreamSettingsLayout;
import app.livestream.listener.OrientationQualityView;
import app.livestream.listener.StreamDialogHandler;
import app.livestream.listener.StreamSettingsView;
import app.livestream.listener.StreamState;
import app.livestream.listener.LiveStreamOptionClickListener;
import app.livestream.listener.StreamingView;
import app.livestream.listener.TitleMessageView;
import app.livestream.listener.TwitchLoginClickListener;
import app.livestream.listener.TwitchLoginLayout;
import android.text.TextUtils;
import app.rules.RuleCallback;
import app.gpslog.CallbackHolder;
import app.gpslog.TaskDispatcher;
import touch.StreamTouchListener;
import app.twitch.TwitchStreamTask;
import twitch.TwitchUserTask;
import youtube.YoutubeLiveTask;

import android.accounts.Account;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleOperationState;
import com.fenrovex.eos.CameraCallbackRouter;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraMap;
import com.fenrovex.eos.CameraState;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosLiveStreamTask;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.GattRequest;
import com.fenrovex.eos.LiveStreamQuality;
import com.google.android.gms.internal.measurement.c4_2;
import com.google.api.client.util.n_2;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * Live-stream screen that moves through the StreamState screens, talks to the connected camera
 * over BLE, and sets up a broadcast on the chosen service. It listens to core and camera events
 * from the time it is created until finish() or destruction.
 */
public class CCLiveStreamActivity extends AppCompatActivity implements CameraEventListener2, ActivityHandle {
    /**
     * Close button's top margin as laid out, read once in onCreate before any screen is shown.
     * showScreen sets the margin to this value plus the current top inset, so reading it again
     * after a screen has been placed would count the inset twice.
     */
    public int baseTopMarginValue;
    /**
     * Settings view built by showScreen for ordinal 3. updateQualityView writes into it only while
     * it is non-null, and it keeps pointing at the last one built even after another screen
     * replaces it.
     */
    public StreamSettingsView settingsView;
    /**
     * Qualities the camera offers, as LiveStreamQuality entries. When non-null it must hold at
     * least one entry, because showScreen reads index 0 as the default choice. checkQualityCaution
     * compares the selected bit rate with the lowest one in this list.
     */
    public ArrayList qualityList;
    /**
     * Quality written to the camera before the URL. When it is null, applyCameraStreamSettings
     * shows the camera error instead of writing anything.
     */
    public LiveStreamQuality selectedQuality;
    /**
     * Gates the orientation icon in updateQualityView: while false, the icon stays hidden even for
     * a known quality.
     */
    public boolean hasQualityDetail;
    /**
     * RTMP address that applyCameraStreamSettings writes to the camera over BLE. In option mode it
     * is only shown in a dialog.
     */
    public String streamRtmpUrl;
    /**
     * Passed as both values of the cc_livestream_streaming analytics event, and streamStopTime
     * plays the same role for cc_livestream_stopped. The constructor sets both to 1.
     */
    public long streamingTime;
    public long streamStopTime;
    public TextView htmlTitleText;
    public WebView htmlWebView;
    public View htmlCloseLeftButton;
    public View htmlCloseRightButton;
    /**
     * Camera this screen works with, taken in onCreate from the BLE controller. It is set to null
     * on disconnect and on error states, and updateCameraStatus does nothing while it is null, so
     * later state events are ignored once it has been dropped.
     */
    public BleConnection2 connectedCamera;
    /**
     * Read from the STREAMING_OPTION_FLAG intent extra. When true, onResume goes straight to the
     * select screen without querying a camera, and applyCameraStreamSettings shows the URL in a
     * dialog instead of writing it.
     */
    public boolean streamingOptionFlag;
    public Map settingsMap;
    /**
     * All three are loaded from preferences in the constructor. showScreen turns them into labels
     * through the static label maps and unboxes the result directly, so each value must be a key
     * of its map.
     */
    public PrivacyStatus youtubePrivacyStatus;
    public KidsContentType youtubeKidsContents;
    public PrivacyLevel facebookPrivacyStatus; // 公開範囲
    public String liveStreamTitle = null;
    public String liveStreamComment = null;
    /**
     * Settings object for the broadcast request. requestBroadcastUrl casts it by mapped service
     * type: VideoMetadata for 2, PrivacySetting for 3, TextValue for 4. A null value fails the
     * request.
     */
    public Object pendingResult;
    public TaskDispatcher connectCallback;
    /**
     * Registered with the back dispatcher in onCreate, with this activity as lifecycle owner.
     */
    public final CallbackHolder backCallback;
    /**
     * Both launchers are registered in the constructor, and their results go to LiveStreamCallback
     * with selectors 4 and 5. accountLauncher starts the account chooser in startServiceAuth.
     */
    public final ActivityResultLauncher<Intent> loginLauncher;
    public final ActivityResultLauncher<Intent> accountLauncher;
    /**
     * Starts as Insets.NONE and must stay non-null, because showScreen reads its top value to
     * place the close button.
     */
    public Insets windowInsets;
    /**
     * Dialog result handlers, one StreamDialogHandler per selector from 0 to 7. They are built
     * once in the constructor and handed to TaskHolder.addEntry together with the message they
     * answer.
     */
    public final StreamDialogHandler wifiCallback;
    public final StreamDialogHandler progressCallback;
    public final StreamDialogHandler errorCallback;
    public final ActionHandler dialogHandler;
    public final StreamDialogHandler stopCallback;
    public final StreamDialogHandler messageCallback;
    public final StreamDialogHandler qualityCautionCallback;
    public final StreamDialogHandler heatCautionCallback;
    public final StreamDialogHandler noticeCallback;
    public final LiveStreamPrivacyDialog selectListener;
    public final LiveStreamPrivacyDialog readyListener;
    /**
     * String resource of an error that could not be shown yet because showMessageResource returned
     * false. 0 means none, which matches showMessageResource showing nothing for 0.
     */
    public int pendingErrorMessageId;
    /**
     * While true, checkQualityCaution returns without showing the caution dialog.
     */
    public boolean qualityCautionShown;
    /**
     * Map enum values to the string resources shown on the settings screen. They are filled in the
     * static initializer.
     */
    public final static CameraMap youtubePrivacyLabels;
    public final static CameraMap kidsContentsLabels;
    public final static CameraMap facebookPrivacyLabels;
    /**
     * AgreementView added in startServiceAuth. While it is non-null, no second one is added.
     */
    public AgreementView agreementView;
    public View closeButton;
    public TextView cameraStatusText;
    public ConstraintLayout contentFrameView;
    /**
     * View currently placed in contentFrameView, as set at the end of showScreen.
     */
    public ConstraintLayout currentScreenView;
    public View htmlFrameView;
    public View htmlFrameNaviView;
    /**
     * URL text shown on the screens for states 4 and 5.
     */
    public String streamUrlText;
    /**
     * Current screen state. Its ordinal is compared as a number in several places (below 2, 2 or
     * more, 4 or more), so the order of the StreamState values matters.
     */
    public StreamState screenState = StreamState.NONE;
    /**
     * Raw service number, 1 by default. Some checks use it directly (2, 4, 5), while others use
     * EventCodeMapper.toServiceType of it (0 to 4). The two number sets must not be mixed up.
     */
    public int selectedService = 1;

    // Shortens the text so that its UTF-8 form fits into the given number of bytes.
    public static String truncateToByteLength(String text, int maxBytes) {
        // Null text or a negative limit is rejected with IllegalArgumentException. A limit of 0
        // yields an empty string, because nothing fits into a zero-capacity buffer.
        if (text == null || maxBytes < 0) {
            throw new IllegalArgumentException("invalid parameter.");
        }
        Charset charset = StandardCharsets.UTF_8;
        CharsetEncoder encoder = charset.newEncoder();
        // IGNORE drops characters that cannot be encoded instead of throwing. This affects only
        // the truncating path; the fast path returns the text untouched.
        CodingErrorAction action = CodingErrorAction.IGNORE;
        CharsetEncoder configuredEncoder = encoder.onMalformedInput(action).onUnmappableCharacter(action).reset();
        // Fast path: the UTF-8 encoder reports at most 3 bytes per char, so when length times 3
        // fits, the text is returned without encoding. Example: 10 chars with maxBytes 30 return
        // at once; with maxBytes 29 the text is encoded and checked.
        if (text.length() * (int) Math.ceil(configuredEncoder.maxBytesPerChar()) > maxBytes) {
            ByteBuffer byteBuffer = ByteBuffer.allocate(maxBytes);
            // The encoder writes whole characters only, so it stops after the last one that fits
            // and reports overflow; a character is never split. Example: three 3-byte characters
            // with maxBytes 7 encode the first two (6 bytes) and leave one byte unused.
            CoderResult result = configuredEncoder.encode(CharBuffer.wrap(text), byteBuffer, true);
            configuredEncoder.flush(byteBuffer);
            ((Buffer) byteBuffer).flip();
            // Underflow means all of the text fit even though the fast check failed, so the
            // original string is returned. Only overflow leads to decoding the cut bytes back into
            // a string.
            if (!result.isUnderflow()) {
                // Decoding yields at most as many chars as were encoded, so text.length() is
                // enough capacity.
                CharBuffer charBuffer = CharBuffer.allocate(text.length());
                CharsetDecoder decoder = charset.newDecoder().onMalformedInput(action).onUnmappableCharacter(action)
                        .reset();
                decoder.decode(byteBuffer, charBuffer, true);
                decoder.flush(charBuffer);
                ((Buffer) charBuffer).flip();
                return charBuffer.toString();
            }
        }
        return text;
    }

    /**
     * Starts a Wi-Fi connection to target through EOSCore and keeps the wait progress up while it
     * runs; label and flag go to ConnectResultCallback. A connection is attempted only when
     * WifiConnectionManager is not already connecting and the core has no camera. In every other
     * case, and when connect fails, progress is hidden and BLE connecting resumes.
     */
    public static void startCameraConnection(CCLiveStreamActivity activity, String target, String label, boolean flag) {
        activity.showProcessingProgress();
        CameraConnectManager connectManager = CameraConnectManager.INSTANCE;
        // BLE scanning is stopped for the attempt. Every path that does not start a connection
        // calls resumeBleConnect below.
        connectManager.stopBleScan();
        ConnectResultCallback resultCallback = new ConnectResultCallback(activity, flag, label);
        WifiConnectionManager wifiManager = WifiConnectionManager.getInstance();
        if (!wifiManager.connecting) {
            EOSCore core = EOSCore.instance;
            if (core.camera == null) {
                // connecting is set and setting 268435461 is turned on before connect. Both are
                // put back when connect does not return a result with code 0.
                wifiManager.connecting = true;
                EOSCore.applySetting(268435461, Boolean.TRUE);
                CameraErrorCode error = core.connect(target, false, new TaskDispatcher(wifiManager, 15, resultCallback));
                // A non-null error with code 0 means the request was started. The method returns,
                // and the wait progress stays until the result callback runs.
                if (error != null && error.code == 0) {
                    return;
                }
                EOSCore.applySetting(268435461, Boolean.FALSE);
                wifiManager.connecting = false;
            }
        }
        // Reached when a connection is already in progress, a camera is already attached, or
        // connect failed.
        hideWaitProgress();
        connectManager.resumeBleConnect();
        CameraAnalytics.INSTANCE.wifiReconnecting = false;
    }

    /**
     * Passes insets to a screen view only from API level 35 on. The view group must implement
     * ViewInsetsListener, or the cast throws.
     */
    public static void applyViewInsets(ViewGroup viewGroup, Insets viewInsets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && viewGroup != null) {
            ((ViewInsetsListener) viewGroup).setViewInsets(viewInsets);
        }
    }

    /**
     * Closes the wait progress opened by showProcessingProgress, but only when it is TaskHolder's
     * current message, so a different dialog on top is left alone.
     */
    public static void hideWaitProgress() {
        HashMap map = new HashMap<>();
        CCMessageParameter.id idKey = CCMessageParameter.id.MESSAGE_ID;
        map.put(idKey, MessageId.MSG_ID_LIVESTREAM_WAIT_PROGRESS);
        TaskHolder taskHolder = TaskHolder.getInstance();
        MessageId messageId = (MessageId) map.get(idKey);
        if (messageId != null && messageId == TaskHolder.currentMessageId()) {
            DialogResult dialogResult = (DialogResult) map.get(CCMessageParameter.id.MESSAGE_RESULT);
            if (dialogResult != null) {
                MessageQueue.getInstance().current().resultType = dialogResult;
            }
            taskHolder.processNext(messageId);
        }
    }

    /**
     * When loggedIn is true, the user info request is posted for raw service 4 (Facebook presenter) or 5
     * (Twitch presenter), and progress is shown until the presenter answers through
     * userInfoListener. When nothing could be posted, the login error is shown. When loggedIn is false,
     * an error is shown right away; for Twitch, error codes -1 and -2 choose the update-app and
     * install-app messages.
     */
    public final void handleServiceLogin(boolean loggedIn) {
        int messageId = R.string.str_livestream_error_service_login_message;
        if (loggedIn) {
            int service = this.selectedService;
            // 6 marks a request that could not be posted and 1 marks one that was.
            // requestBroadcastUrl uses the same two codes.
            int requestState = 6;
            if (service == 4) {
                LiveStreamPresenter liveStreamPresenter = FacebookLoginHolder.INSTANCE;
                // The request needs both a live session and a graph session. Without them, requestState stays
                // 6 and the login error is shown.
                if (liveStreamPresenter.hasSession()) {
                    AccessToken graphSession = liveStreamPresenter.graphSession;
                    if (graphSession != null) {
                        liveStreamPresenter.userInfoListener = this;
                        FetchAccountTask fetchAccountTask = new FetchAccountTask(graphSession, 1);
                        fetchAccountTask.listener = liveStreamPresenter;
                        EventRouter.post("facebooklive_request_user_info", fetchAccountTask);
                        requestState = 1;
                    }
                }
            } else if (service == 5) {
                TwitchPresenter twitchPresenter = TwitchPresenterHolder.instance;
                String accessToken = twitchPresenter.accessToken;
                // The user info request needs both the access token and the client id. If either
                // is missing, nothing is posted and the login error follows.
                if (accessToken != null) {
                    String clientId = twitchPresenter.clientId;
                    if (clientId != null) {
                        twitchPresenter.userInfoListener = this;
                        TwitchUserTask twitchUserTask = new TwitchUserTask(clientId, accessToken);
                        twitchUserTask.listener = twitchPresenter;
                        EventRouter.post("twitch_request_user_info", twitchUserTask);
                        requestState = 1;
                    }
                }
            }
            if (requestState == 1) {
                showProcessingProgress();
                return;
            }
            showInfoMessage(R.string.str_livestream_error_service_login_message);
            return;
        }
        if (this.selectedService == 5) {
            int errorCode = TwitchPresenterHolder.instance.errorCode;
            if (errorCode == -1) {
                messageId = R.string.str_renneria_fail_login_update_app;
            } else if (errorCode == -2) {
                messageId = R.string.str_renneria_fail_login_install_app;
            }
        }
        showInfoMessage(messageId);
    }

    /**
     * Forgets the login for the mapped service type. Type 2 clears the YouTube credential,
     * account, listener and broadcast. Type 3 logs out of Facebook. Type 4 clears the Twitch key,
     * activity, auth code, listener, client id, login flag and profile. Other types are left as
     * they are. requestBroadcastUrl calls this when a request cannot be made.
     */
    public final void resetServiceState() {
        int serviceType = EventCodeMapper.toServiceType(this.selectedService);
        if (serviceType == 2) {
            YoutubeAuthState youtubeAuthState = YoutubePresenterHolder.instance;
            youtubeAuthState.credential = null;
            youtubeAuthState.accountName = null;
            youtubeAuthState.authorized = false;
            youtubeAuthState.listener = null;
            youtubeAuthState.broadcast = null;
        } else if (serviceType == 3) {
            FacebookLoginHolder.INSTANCE.logout();
        } else if (serviceType == 4) {
            TwitchPresenter twitchPresenter = TwitchPresenterHolder.instance;
            twitchPresenter.selectedKey = null;
            twitchPresenter.activity = null;
            twitchPresenter.authCode = null;
            twitchPresenter.userInfoListener = null;
            twitchPresenter.clientId = null;
            twitchPresenter.loggedIn = false;
            twitchPresenter.profile.clear();
        }
    }

    /**
     * Asks the selected service to create a broadcast, using the settings in pendingResult. Each
     * service task is posted through EventRouter with a presenter as its listener, and this
     * activity is registered on that presenter for the answer; progress stays up until then.
     * Missing or invalid input resets the service login and shows a closing error.
     */
    public final void requestBroadcastUrl() {
        int requestState;

        // No request is made once the screen has reached ordinal 4 or later. showScreen builds
        // those states from the ready, streaming and finish layouts.
        if (this.screenState.ordinal() >= 4) {
            return;
        }

        // Raw service 2 needs no service request: the URL already held in streamRtmpUrl goes
        // straight to the camera.
        if (this.selectedService == 2) {
            showProcessingProgress();
            applyCameraStreamSettings();
            return;
        }

        Object pending = this.pendingResult;
        int serviceType = EventCodeMapper.toServiceType(this.selectedService);
        if (serviceType == 2) {
            // YouTube
            VideoMetadata videoMetadata = (VideoMetadata) pending;
            if (pending != null) {
                YoutubeAuthState youtubeAuthState = YoutubePresenterHolder.instance;
                String title = videoMetadata.title;
                String description = videoMetadata.description;
                boolean descriptionValid = false;
                // YouTube needs a title of 1 to 100 chars and a description of 1 to 128 chars. For
                // example, an empty description fails the request even when the title is valid.
                boolean titleValid = !TextUtils.isEmpty(title) && videoMetadata.title.length() <= 100;
                if (!TextUtils.isEmpty(description) && description.length() <= 128) {
                    descriptionValid = true;
                }
                if (titleValid && descriptionValid) {
                    // The credential created in startServiceAuth is required; without it the
                    // request fails.
                    TopicInfoCallback topicInfoCallback = youtubeAuthState.credential;
                    if (topicInfoCallback != null) {
                        youtubeAuthState.listener = this;
                        YoutubeLiveTask youtubeLiveTask = new YoutubeLiveTask(topicInfoCallback, videoMetadata);
                        youtubeLiveTask.listener = youtubeAuthState;
                        EventRouter.post("youtubelive_request_broadcast_url", youtubeLiveTask);
                        requestState = 1;
                    } else {
                        requestState = 6;
                    }
                } else {
                    requestState = 6;
                }
            } else {
                requestState = 6;
            }
        } else if (serviceType == 3) {
            // Facebook
            PrivacySetting privacySetting = (PrivacySetting) pending;

            if (privacySetting != null) {
                LiveStreamPresenter liveStreamPresenter = FacebookLoginHolder.INSTANCE;
                // The chosen setting is stored on the presenter before the session check, and
                // CreateLiveVideoTask reads it back from there.
                liveStreamPresenter.selectedSetting = privacySetting;
                if (liveStreamPresenter.hasSession() && liveStreamPresenter.graphSession != null) {
                    liveStreamPresenter.liveVideoActivity = this;
                    // An empty customName broadcasts on the user's own session. Otherwise the id
                    // names a page, and that page's access token is used.
                    if (TextUtils.isEmpty(privacySetting.customName)) {
                        CreateLiveVideoTask createLiveVideoTask = new CreateLiveVideoTask(liveStreamPresenter.graphSession, liveStreamPresenter.selectedSetting);
                        createLiveVideoTask.listener = liveStreamPresenter;
                        EventRouter.post("facebooklive_request_broadcast_url", createLiveVideoTask);
                        requestState = 1;
                    } else {
                        String pageId = privacySetting.customName;
                        // The pages are searched for an entry whose "id" equals customName. If
                        // none matches, map stays null and the request fails.
                        Iterator it = liveStreamPresenter.pages.iterator();
                        Map map = null;
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            Map map2 = (Map) it.next();
                            if (pageId.equals((String) map2.get("id"))) {
                                map = map2;
                                break;
                            }
                        }
                        AccessToken copy = null;
                        if (map != null) {
                            String pageAccessToken = (String) map.get("access_token");
                            if (!TextUtils.isEmpty(pageAccessToken) && liveStreamPresenter.graphSession != null) {
                                AccessToken graphSession = liveStreamPresenter.graphSession;
                                // The page token is wrapped in a copy of the user session that
                                // keeps its application id, user id, permissions, source, expiry
                                // times and graph domain. The request then runs with the page's
                                // token.
                                copy = new AccessToken(pageAccessToken, graphSession.getApplicationId(), graphSession.getUserId(), graphSession.getPermissions(), graphSession.getDeclinedPermissions(), graphSession.getExpiredPermissions(), graphSession.getSource(), graphSession.getExpires(), graphSession.getLastRefresh(), graphSession.getDataAccessExpirationTime(), graphSession.getGraphDomain());
                            }
                        }
                        if (copy != null) {
                            CreateLiveVideoTask createLiveVideoTask2 = new CreateLiveVideoTask(copy, liveStreamPresenter.selectedSetting);
                            createLiveVideoTask2.listener = liveStreamPresenter;
                            EventRouter.post("facebooklive_request_broadcast_url", createLiveVideoTask2);
                            requestState = 1;
                        } else {
                            requestState = 6;
                        }
                    }
                } else {
                    requestState = 6;
                }
            } else {
                requestState = 6;
            }
        } else if (serviceType == 4) {
            // Twitch
            TextValue textValue = (TextValue) pending;
            // Starts at the failure code and becomes 1 only when the access token, key text,
            // client id and the profile's id and login are all present.
            requestState = 6;
            if (pending != null) {
                TwitchPresenter twitchPresenter = TwitchPresenterHolder.instance;
                if (twitchPresenter.accessToken != null && !TextUtils.isEmpty(textValue.text)) {
                    // The key is stored on the presenter before the remaining checks, so it stays
                    // set even when no request is posted.
                    twitchPresenter.selectedKey = textValue;
                    String userId = (String) twitchPresenter.profile.get("id");
                    String login = (String) twitchPresenter.profile.get("login");
                    String clientId = twitchPresenter.clientId;
                    if (clientId != null && userId != null && login != null) {
                        twitchPresenter.activity = this;
                        TwitchStreamTask twitchStreamTask = new TwitchStreamTask(clientId, twitchPresenter.accessToken, twitchPresenter.selectedKey, userId, login);
                        twitchStreamTask.callback = twitchPresenter;
                        EventRouter.post("twitch_request_broadcast_url", twitchStreamTask);
                        requestState = 1;
                    }
                }
            }
        } else {
            requestState = 6;
        }

        if (requestState == 1) {
            showProcessingProgress();
            return;
        }

        // A failed request clears the service login, so the user has to sign in again. The error
        // uses the close message id, which showMessageDialog queues at high priority.
        resetServiceState();
        showMessageResource(R.string.str_livestream_error_service_other_message, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE);
    }

    /**
     * Sends the chosen quality and then the RTMP URL to the camera over BLE. The connection's
     * completionCallback works as a one-request slot: each step claims it only when it is empty,
     * and a claimed slot means another request is pending. In option mode nothing is written and
     * the URL is only shown. Without a selected quality, the camera error is shown.
     */
    public final void applyCameraStreamSettings() {
        if (streamingOptionFlag) {
            hideWaitProgress();
            showMessageDialog("Request done.",
                    "Streaming RTMP URL:"
                            + "\n"
                            + "\n"
                            + this.streamRtmpUrl,
                    MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE);
        } else if (this.selectedQuality == null) {
            hideWaitProgress();
            showInfoMessage(R.string.str_livestream_error_camera_other_message);
        } else {
            showProcessingProgress();
            // The semaphore starts with no permits, so acquire below blocks until RuleCallback,
            // which holds the semaphore, releases one.
            Semaphore semaphore = new Semaphore(0);
            BleConnection2 bleConnection2 = this.connectedCamera;
            LiveStreamQuality liveStreamQuality = this.selectedQuality;
            RuleCallback ruleCallback = new RuleCallback(1, semaphore);
            boolean qualitySent = false;
            if (bleConnection2.completionCallback == null) {
                bleConnection2.completionCallback = ruleCallback;
                BleCameraManager.log("EOSBLECamera -> requestSetLiveStreamQualityValue()");
                // The write also needs the operation state to have a request characteristic and no
                // pending quality request (routerCallback null).
                if (bleConnection2.isReady()) {
                    BleOperationState bleOperationState = bleConnection2.operationState;
                    if (bleOperationState != null) {
                        CameraCallbackRouter cameraCallbackRouter = new CameraCallbackRouter(14, bleConnection2);
                        if (bleOperationState.requestChar != null && bleOperationState.routerCallback == null && liveStreamQuality != null) {
                            int bitRate = liveStreamQuality.bitRate;
                            int frameRate = liveStreamQuality.frameRate;
                            int size = liveStreamQuality.size;
                            bleOperationState.routerCallback = cameraCallbackRouter;
                            // The payload is op code 4 followed by size, frame rate and bit rate,
                            // one byte each, and each value is cut to its low 8 bits. A rotated
                            // quality sets the top bit of the size byte, so size 3 rotated is sent
                            // as 0x83.
                            ByteBuffer payload = ByteBuffer.allocate(4);
                            payload.put((byte) 4);
                            byte b = (byte) size;
                            if (liveStreamQuality.rotated) {
                                b = (byte) (b | Byte.MIN_VALUE);
                            }
                            payload.put(b);
                            payload.put((byte) frameRate);
                            payload.put((byte) bitRate);
                            qualitySent = bleOperationState.connection.write(new GattRequest(bleOperationState.requestChar, new EosLiveStreamTask(6)), payload.array());
                            BleCameraManager.log("requestSetStreamQualityValue(): LIVESTREAM_CP_OP_CODE.SET_QUALITY_VALUE, size=" + size + ", frameRate=" + frameRate + ", bitRate=" + bitRate);
                        }
                    }
                }
            }
            // Waits for the camera to answer the quality request before the URL is sent.
            if (qualitySent) {
                try {
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (bleConnection2.completionCallback == ruleCallback) {
                bleConnection2.completionCallback = null;
            }
            BleConnection2 bleConnection22 = this.connectedCamera;
            String url = this.streamRtmpUrl;
            // LiveStreamCallback with selector 0 receives the camera's answer to the URL.
            LiveStreamCallback streamResultCallback = new LiveStreamCallback(this, 0);
            if (bleConnection22.completionCallback == null) {
                bleConnection22.completionCallback = streamResultCallback;
                BleCameraManager.log("EOSBLECamera -> requestSetLiveStreamUrl()");
                if (bleConnection22.isReady()) {
                    BleOperationState bleOperationState2 = bleConnection22.operationState;
                    if (bleOperationState2 != null) {
                        CameraCallbackRouter cameraCallbackRouter2 = new CameraCallbackRouter(15, bleConnection22);
                        // As in the quality step, the URL is sent only when no URL request is
                        // pending (urlCallback null) and a URL is set.
                        if (bleOperationState2.requestChar != null && bleOperationState2.urlCallback == null && url != null) {
                            bleOperationState2.urlCallback = cameraCallbackRouter2;
                            // The URL goes out in numbered 16-byte chunks, each led by the total length.
                            ArrayList chunks = new ArrayList();
                            // getBytes without an argument uses the platform default charset.
                            byte[] bytes = url.getBytes();
                            // The length counts one extra byte for a terminating zero. Example: a
                            // 40-byte URL gives length 41, and 41 / 16 = 2 full chunks plus 1 for
                            // the remainder of 9, so 3 chunks.
                            short length = (short) (bytes.length + 1);
                            int chunkCount = (length % 16 == 0 ? 0 : 1) + (length / 16);
                            for (int chunkIndex = 0; chunkIndex < chunkCount; chunkIndex++) {
                                // Each chunk is 19 bytes: a 2-byte length, a 1-byte index and 16
                                // data bytes. copyOfRange pads past the end of the URL with zeros,
                                // which supplies the terminating zero. For a 32-byte URL, the
                                // third chunk is all zeros.
                                ByteBuffer chunk = ByteBuffer.allocate(19);
                                byte[] array = ByteBuffer.allocate(2).putShort(length).array();
                                // putShort writes big-endian, and reversing the two bytes sends
                                // the length little-endian, so 41 goes out as 0x29 0x00.
                                BleCameraManager.reverseBytes(array);
                                chunk.put(array);
                                chunk.put((byte) chunkIndex);
                                chunk.put(Arrays.copyOfRange(bytes, chunkIndex * 16, (chunkIndex + 1) * 16));
                                chunks.add(chunk.array());
                            }
                            Iterator it = chunks.iterator();
                            while (it.hasNext()) {
                                ByteBuffer packet = ByteBuffer.allocate(20);
                                // Each 20-byte packet is op code 5 followed by one chunk, written
                                // in index order.
                                packet.put((byte) 5);
                                packet.put((byte[]) it.next());
                                bleOperationState2.connection.write(new GattRequest(bleOperationState2.requestChar, new EosLiveStreamTask(7)), packet.array());
                            }
                            BleCameraManager.log("requestSetStreamQualityValue(): LIVESTREAM_CP_OP_CODE.SET_URL");
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the quality text and orientation icon on the settings screen. The icon appears only
     * when a quality is given and hasQualityDetail is set: vertical for rotated, horizontal
     * otherwise. A null quality shows an empty label, or a no-camera note in option mode.
     */
    public final void updateQualityView(LiveStreamQuality liveStreamQuality) {
        String label;
        Boolean rotated = (liveStreamQuality == null || !this.hasQualityDetail) ? null : Boolean.valueOf(liveStreamQuality.rotated);
        StreamSettingsView streamSettingsView = this.settingsView;
        if (streamSettingsView != null) {
            if (liveStreamQuality != null) {
                label = OrientationQualityView.describeQuality(liveStreamQuality);
            } else {
                label = this.streamingOptionFlag ? "N/A (No camera connected)" : "";
            }
            streamSettingsView.keyLabel.setText(label);
            if (rotated == null) {
                streamSettingsView.statusIcon.setVisibility(View.GONE);
                return;
            }
            int iconId = rotated.booleanValue() ? R.drawable.livestream_movie_vertical : R.drawable.livestream_movie_horizontal;

            streamSettingsView.statusIcon.setImageResource(iconId);
            streamSettingsView.statusIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Shows the string resource as a message, with 0 counting as no message and returning false.
     * Callers read the result to learn whether the message was queued, and on false they keep the
     * id in pendingErrorMessageId.
     */
    public final boolean showMessageResource(int resId, MessageId messageId) {
        if (resId == 0) {
            return false;
        }
        return showMessageDialog(null, getString(resId), messageId);
    }

    /**
     * Queues an OK dialog with TaskHolder, but only while SceneController reports scene 14;
     * otherwise nothing is shown and false is returned. The close message id gets high priority
     * and all others medium. False is also returned when TaskHolder refuses the entry.
     */
    public final boolean showMessageDialog(String title, String message, MessageId messageId) {
        if (SceneController.instance.sceneId == 14) {
            CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
            if (messageId == MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE) {
                messagePriority = CCMessagePriority.PRIORITY_HIGH;
            }
            if (TaskHolder.getInstance().addEntry(messageId, messagePriority, this.messageCallback)) {
                Message2 dialogMessage = new Message2(messageId);
                dialogMessage.setContent(title, message, R.string.str_common_ok, 0, true, false);
                return ConnectivityCheck.show(dialogMessage, false, false, false);
            }
        }
        return false;
    }

    /**
     * Shown with MSG_ID_LIVESTREAM_MESSAGE, which gets medium priority.
     */
    public final void showInfoMessage(int id) {
        showMessageResource(id, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
    }

    /**
     * Decides whether the quality caution applies and shows it if so, returning whether it was
     * shown. A connected camera whose model id is not -2147482479 never gets the caution, while a
     * missing camera does not stop the check. It is also skipped when the
     * DISP_LIVESTREAM_QUALITY_CAUTION preference (default true) is off, when qualityCautionShown
     * is set, or when TaskHolder refuses the entry.
     */
    public final boolean checkQualityCaution() {
        BleConnection2 bleConnection2 = this.connectedCamera;
        if (bleConnection2 != null && bleConnection2.getModelId() != -2147482479) {
            return false;
        }
        LiveStreamQuality liveStreamQuality = this.selectedQuality;
        // With no selected quality or no list, the bit rate test is skipped, and only the
        // preference, the shown flag and TaskHolder decide.
        if (liveStreamQuality != null && this.qualityList != null) {
            // Finds the lowest bit rate in the list. Example: with rates 3, 5 and 8 and 3
            // selected, the minimum 3 equals the selection, so there is no caution. With 8
            // selected, the minimum 3 differs and the check goes on.
            int minBitRate = liveStreamQuality.bitRate;
            Iterator it = this.qualityList.iterator();
            while (it.hasNext()) {
                LiveStreamQuality liveStreamQuality2 = (LiveStreamQuality) it.next();
                int bitRate = liveStreamQuality2.bitRate;
                if (minBitRate > bitRate) {
                    minBitRate = bitRate;
                }
            }
            if (minBitRate == this.selectedQuality.bitRate) {
                return false;
            }
        }
        SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
        if (!(sharedPreferences != null ? sharedPreferences.getBoolean("DISP_LIVESTREAM_QUALITY_CAUTION", true) : true) || this.qualityCautionShown || !TaskHolder.getInstance().addEntry(MessageId.MSG_ID_LIVESTREAM_QUALITY_CAUTION, CCMessagePriority.PRIORITY_MID, this.qualityCautionCallback)) {
            return false;
        }
        return ConnectivityCheck.show(new Message2(MessageId.MSG_ID_LIVESTREAM_QUALITY_CAUTION), false, false, false);
    }

    /**
     * Queues the wait progress at low priority with progressCallback. hideWaitProgress closes it
     * again once it is the current message.
     */
    public final void showProcessingProgress() {
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_LIVESTREAM_WAIT_PROGRESS, CCMessagePriority.PRIORITY_LOW, this.progressCallback)) {
            Message2 message = new Message2(MessageId.MSG_ID_LIVESTREAM_WAIT_PROGRESS);
            message.setProgress(0, 0, getString(R.string.str_livestream_processing), null);
            TaskHolder.getInstance().enqueueMessage(message, false, false, true);
        }
    }

    /**
     * Queues the camera notice with noticeCallback. Only the message id is given; no text is set
     * here.
     */
    public final void showCameraNotice() {
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_LIVESTREAM_MESSAGE, CCMessagePriority.PRIORITY_MID, this.noticeCallback)) {
            TaskHolder.getInstance().enqueueMessage(new Message2(MessageId.MSG_ID_LIVESTREAM_MESSAGE), false, false, false);
        }
    }

    /**
     * Handles core and camera events from EventBus after mapping the event value with
     * EventCodeMapper.toServiceType. Value 9 drops the camera given as target, 32 drops the camera
     * when its target is false, and 30 carries a camera state change. Any other value is ignored.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 cameraEventTask2) {
        int eventType = cameraEventTask2.value;
        Object target = cameraEventTask2.target;
        int eventIndex = EventCodeMapper.toServiceType(eventType);
        MessageId closeMessageId = MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE;
        if (eventIndex != 9) {
            if (eventIndex != 30) {
                if (eventIndex == 32) {
                    // A false target clears the camera and asks for the disconnect message; a true
                    // target changes nothing.
                    if (!(Boolean) target) {
                        this.connectedCamera = null;
                        if (!showMessageResource(R.string.str_common_error_camera_disconnected_message, closeMessageId)) {
                            this.pendingErrorMessageId = R.string.str_common_error_camera_disconnected_message;
                        }
                    }
                    return;
                }
            } else {
                BleConnection2 bleConnection2 = this.connectedCamera;
                // Only state changes whose sender is the camera this screen holds are handled. An
                // event from another sender falls through with no effect.
                if (bleConnection2 == (BleConnection2) sender) {
                    CameraState cameraState = (CameraState) target;
                    if (bleConnection2 != null) {
                        String[] keys = {"type", "type_num"};
                        // Analytics are logged for every service except raw service 1.
                        if (this.selectedService != 1) {
                            // A camera state ordinal of 0 while streaming logs
                            // cc_livestream_stopped. Ordinal 3 logs cc_livestream_ready with
                            // product id, type, resolution and orientation, and ordinal 5 logs
                            // cc_livestream_streaming.
                            int ordinal = cameraState.ordinal();
                            if (ordinal != 0) {
                                if (ordinal != 3) {
                                    if (ordinal == 5) {
                                        long streamingTime = this.streamingTime;
                                        long[] values = {streamingTime, streamingTime};
                                        CameraAnalytics.INSTANCE.logEventWithParams("cc_livestream_streaming", keys, values);
                                    }
                                } else {
                                    CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
                                    BleConnection2 bleConnection22 = this.connectedCamera;
                                    String typeName = ConnectionStatusProvider.getTypeName(this.selectedService);
                                    LiveStreamQuality liveStreamQuality3 = this.selectedQuality;
                                    String resolutionName = liveStreamQuality3 == null ? "" : OrientationQualityView.getResolutionName(liveStreamQuality3);
                                    int rotated = this.selectedQuality != null && this.selectedQuality.rotated ? 1 : 0;
                                    if (cameraAnalytics.loggingEnabled && bleConnection22 != null) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("product_id", "0x".concat(bleConnection22.getProductIdHex()));
                                        bundle.putString("type", typeName);
                                        bundle.putString("mode", resolutionName);
                                        // orientation is 1 for an unrotated or missing quality and
                                        // 0 for a rotated one, since 1 ^ 1 = 0.
                                        bundle.putLong("orientation", 1 ^ rotated);
                                        cameraAnalytics.firebaseAnalytics.logEvent(bundle, "cc_livestream_ready");
                                    }
                                }
                            } else if (this.screenState == StreamState.STREAMING) {
                                long stopTime = this.streamStopTime;
                                long[] values = {stopTime, stopTime};
                                CameraAnalytics.INSTANCE.logEventWithParams("cc_livestream_stopped", keys, values);
                            }
                        }
                    }
                    // The screen follows the new state only after analytics has read the old
                    // screenState. The stopped event depends on still seeing STREAMING before
                    // updateCameraStatus switches to FINISH.
                    updateCameraStatus(cameraState);
                    Objects.toString(cameraState);
                    return;
                }
            }
        } else if (this.connectedCamera == (BleConnection2) target) {
            // Value 9 with this screen's camera as target drops the camera. The disconnect message
            // is shown, or kept for later when it cannot be queued.
            this.connectedCamera = null;
            if (!showMessageResource(R.string.str_common_error_camera_disconnected_message, closeMessageId)) {
                this.pendingErrorMessageId = R.string.str_common_error_camera_disconnected_message;
            }
            return;
        }
    }

    /**
     * Unsubscribes from EventBus and returns the held camera to CameraState.NONE before the
     * activity finishes. onDestroy then skips its own cleanup, because isFinishing is true.
     */
    @Override
    public final void finish() {
        EventBus.instance.removeListener(this);
        BleConnection2 bleConnection2 = this.connectedCamera;
        if (bleConnection2 != null) {
            bleConnection2.changeState(CameraState.NONE, null);
        }
        super.finish();
    }

    /**
     * Forwards activity results to the Facebook login callback manager when one exists, then to
     * the base class.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackRegistryImpl callbackManager = FacebookLoginHolder.INSTANCE.callbackManager;
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the frame views and click handlers, takes the camera from the BLE controller and
     * subscribes to events. No screen view is built here; the first one follows from onResume.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getOnBackPressedDispatcher().addCallback(this, this.backCallback);

        Serializable serializableExtra = getIntent().getSerializableExtra("STREAMING_OPTION_FLAG");
        if (serializableExtra != null) {
            // A missing extra leaves the flag false.
            this.streamingOptionFlag = ((Boolean) serializableExtra).booleanValue();
        }
        setContentView(R.layout.livestream_activity);
        this.contentFrameView = (ConstraintLayout) findViewById(R.id.livestream_content_frame_view);
        this.cameraStatusText = (TextView) findViewById(R.id.live_stream_camera_status_text);
        this.closeButton = findViewById(R.id.live_stream_close_btn);
        // Click selectors: 0 for the close button, 1 for the debug scene button, 2 for the right
        // HTML close button.
        View debugSceneButton = findViewById(R.id.live_stream_debug_scene_btn);
        this.closeButton.setOnClickListener(new LiveStreamClickListener(this, 0));
        debugSceneButton.setOnClickListener(new LiveStreamClickListener(this, 1));

        this.htmlFrameView = findViewById(R.id.livestream_html_frame_view);
        this.htmlFrameView.setClickable(true);
        this.htmlFrameNaviView = findViewById(R.id.livestream_html_frame_navi_view);
        this.htmlTitleText = (TextView) findViewById(R.id.livestream_html_title_text);
        this.htmlCloseLeftButton = findViewById(R.id.livestream_html_close_left_button);
        this.htmlCloseRightButton = findViewById(R.id.livestream_html_close_right_button);
        this.htmlCloseRightButton.setOnClickListener(new LiveStreamClickListener(this, 2));

        this.htmlWebView = (WebView) findViewById(R.id.livestream_html_webview);
        // A wide viewport with overview mode makes pages fit the view width.
        this.htmlWebView.getSettings().setUseWideViewPort(true);
        this.htmlWebView.getSettings().setLoadWithOverviewMode(true);
        // May be null. In that case updateCameraStatus ignores states and no scene-open analytics
        // event is logged.
        this.connectedCamera = CameraConnectManager.INSTANCE.bleController.connectingCamera;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            View baseView = findViewById(R.id.livestream_base_view);
            // From API level 35 on, window insets go to LiveStreamCallback with selector 6.
            LiveStreamCallback callback = new LiveStreamCallback(this, 6);
            ViewCompat.setOnApplyWindowInsetsListener(baseView, callback);
        }

        this.baseTopMarginValue = ((ViewGroup.MarginLayoutParams) this.closeButton.getLayoutParams()).topMargin;

        EventBus eventBus = EventBus.instance;
        // Removed again in finish() or onDestroy(). Both core and camera events arrive through onCameraEvent.
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        BleConnection2 bleConnection2 = this.connectedCamera;
        if (bleConnection2 != null) {
            CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
            cameraAnalytics.logEventString("cc_scene_open_livestream", "product_id", "0x".concat(bleConnection2.getProductIdHex()));
        }
    }

    @Override
    public final void onDestroy() {
        // Only when the activity is destroyed without finishing, such as on a configuration
        // change, are all queued messages cancelled and the event listeners removed.
        if (!isFinishing()) {
            TaskHolder.getInstance().cancelAll();
            EventBus.instance.removeListener(this);
        }
        super.onDestroy();
    }

    /**
     * Refreshes the screen each time the activity resumes. Option mode shows the select screen
     * without a camera. Otherwise the camera's live stream state, or CameraState.NONE when the
     * camera is not ready, goes through updateCameraStatus; while the screen is still NONE, this
     * asks the camera for TRANSITION and opens the wait screen. A pending external link is then
     * checked and reset.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (this.streamingOptionFlag) {
            showScreen(StreamState.SELECT);
            return;
        }
        BleConnection2 bleConnection2 = this.connectedCamera;
        if (bleConnection2 != null) {
            BleCameraManager.log("EOSBLECamera -> getLiveStreamStatus()");
            BleOperationState bleOperationState = bleConnection2.operationState;
            updateCameraStatus((!bleConnection2.isReady() || bleOperationState == null) ? CameraState.NONE : bleOperationState.state);
        }
        if (!ExternalAppLinkManager.getInstance().connecting) {
            return;
        }
        AccountCheckResult accountCheckResult = ExternalAppLinkManager.getInstance().lastResult;
        // Result code 111 shows the back-to-top message. Whatever the result, the link state is
        // reset afterwards.
        if (accountCheckResult != null && accountCheckResult.code == 111) {
            showInfoMessage(R.string.str_external_disable_link_mode_back_top);
        }
        ExternalAppLinkManager.getInstance().resetLinkState();
    }

    /**
     * Moves to a new screen state; setting the current state again does nothing. The field is
     * updated before showScreen, because showScreen reads screenState to choose the bar style.
     */
    public final void setScreenState(StreamState streamState) {
        if (this.screenState != streamState) {
            this.screenState = streamState;
            showScreen(streamState);
            if (streamState == StreamState.STREAMING) {
                // The close button is gone while streaming, invisible but still taking space on
                // the finish screen, and visible otherwise.
                this.closeButton.setVisibility(View.GONE);
            } else if (streamState == StreamState.FINISH) {
                this.closeButton.setVisibility(View.INVISIBLE);
            } else {
                this.closeButton.setVisibility(View.VISIBLE);
            }
            // From ordinal 2 on, the HTML page frame is closed without animation.
            if (this.screenState.ordinal() >= 2) {
                setHtmlPageVisible(false);
            }
            // Entering the ready state queues the heat caution dialog.
            if (this.screenState == StreamState.READY) {
                CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
                StreamDialogHandler streamDialogHandler = this.heatCautionCallback;
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_LIVESTREAM_CAMERA_HEAT_CAUTION, messagePriority, streamDialogHandler) && !ConnectivityCheck.show(new Message2(MessageId.MSG_ID_LIVESTREAM_CAMERA_HEAT_CAUTION), false, false, false)) {
                    AppLog appLogger = AppLog.instance;
                }
            }
        }
    }

    /**
     * Maps a camera live stream state, by its ordinal, to the next screen or message. It does
     * nothing without a connected camera, and several error cases clear connectedCamera, so later
     * states are ignored. The state name is also written to the status text.
     */
    public final void updateCameraStatus(CameraState cameraState) {
        if (this.connectedCamera != null) {
            this.cameraStatusText.setText(cameraState.toString());
            switch (cameraState.ordinal()) {
                // Ordinal 0: from NONE, the camera is asked to move to TRANSITION and the wait
                // screen opens. While streaming, the finish screen opens. In WAIT or FINISH the
                // state is ignored. From any other screen the camera is dropped and the
                // operation-canceled message is shown or kept.
                case 0:
                    StreamState streamState = this.screenState;
                    if (streamState == StreamState.NONE) {
                        this.connectedCamera.changeState(CameraState.TRANSITION, null);
                        setScreenState(StreamState.WAIT);
                        return;
                    } else if (streamState == StreamState.STREAMING) {
                        hideWaitProgress();
                        setScreenState(StreamState.FINISH);
                        return;
                    } else if (streamState == StreamState.WAIT || streamState == StreamState.FINISH) {
                        return;
                    } else {
                        this.connectedCamera = null;
                        if (showMessageResource(R.string.str_livestream_error_camera_operate_canceled_message, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE)) {
                            return;
                        }
                        this.pendingErrorMessageId = R.string.str_livestream_error_camera_operate_canceled_message;
                        return;
                    }
                case 1:
                    setScreenState(StreamState.WAIT);
                    return;
                // Ordinal 2 asks the camera for its quality list, but only while the screen
                // ordinal is below 2, and LiveStreamCallback with selector 3 receives the answer.
                // If the slot is busy, nothing is sent; a failed write frees the slot again.
                case 2:
                    if (this.screenState.ordinal() < 2) {
                        BleConnection2 bleConnection2 = this.connectedCamera;
                        LiveStreamCallback qualityListCallback = new LiveStreamCallback(this, 3);
                        if (bleConnection2.completionCallback != null) {
                            return;
                        }
                        bleConnection2.completionCallback = qualityListCallback;
                        boolean qualityListRequested = false;
                        BleCameraManager.log("EOSBLECamera -> requestGetLiveStreamQualityList()");
                        if (bleConnection2.isReady()) {
                            BleOperationState bleOperationState = bleConnection2.operationState;
                            if (bleOperationState != null) {
                                CameraCallbackRouter cameraCallbackRouter = new CameraCallbackRouter(13, bleConnection2);
                                if (bleOperationState.requestChar != null && bleOperationState.qualityCallback == null) {
                                    bleOperationState.qualityCallback = cameraCallbackRouter;
                                    // supportedQualities starts as a new empty list for each
                                    // request, so entries from an earlier request are not kept.
                                    bleOperationState.supportedQualities = new ArrayList<>();
                                    ByteBuffer payload = ByteBuffer.allocate(1);
                                    // The request is the single op code byte 3.
                                    payload.put((byte) 3);
                                    qualityListRequested = bleOperationState.connection.write(new GattRequest(bleOperationState.requestChar, new EosLiveStreamTask(5)), payload.array());
                                    BleCameraManager.log("requestGetStreamQualityList(): LIVESTREAM_CP_OP_CODE.GET_QUALITY_LIST");
                                }
                            }
                        }
                        if (!qualityListRequested) {
                            bleConnection2.completionCallback = null;
                            return;
                        }
                        return;
                    }
                    return;
                case 3:
                    hideWaitProgress();
                    setScreenState(StreamState.READY);
                    return;
                // Ordinals 4, 6 and 7 only show the wait progress.
                case 4:
                case 6:
                case 7:
                    showProcessingProgress();
                    return;
                case 5:
                    hideWaitProgress();
                    setScreenState(StreamState.STREAMING);
                    return;
                // Ordinal 8 drops the camera and shows the general camera error as a closing
                // message, or keeps it in pendingErrorMessageId.
                case 8:
                    this.connectedCamera = null;
                    if (showMessageResource(R.string.str_livestream_error_camera_other_message, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE)) {
                        return;
                    }
                    this.pendingErrorMessageId = R.string.str_livestream_error_camera_other_message;
                    return;
                // Ordinal 9 drops the camera. On the wait screen the closing message is the Wi-Fi
                // connect error with its detail; elsewhere it is the general camera error. Unlike
                // ordinal 8, nothing is kept when the dialog cannot be queued.
                case 9:
                    this.connectedCamera = null;
                    String otherMessage = getString(R.string.str_livestream_error_camera_other_message);
                    showMessageDialog(null, this.screenState == StreamState.WAIT
                            ? getString(R.string.str_livestream_error_camera_wifi_connect_message) + "\n" + getString(R.string.str_livestream_error_camera_wifi_connect_message_detail)
                            : otherMessage, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE);
                    return;
                // Ordinal 10 returns to the wait screen and shows the Wi-Fi error as a normal
                // message, keeping the camera.
                case 10:
                    setScreenState(StreamState.WAIT);
                    showMessageDialog(null, getString(R.string.str_livestream_error_camera_wifi_connect_message) + "\n" + getString(R.string.str_livestream_error_camera_wifi_connect_message_detail), MessageId.MSG_ID_LIVESTREAM_MESSAGE);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Builds a fresh view for the given state, puts it in place of the old one in contentFrameView
     * and stretches it to fill the frame. Ordinal 0 builds nothing and leaves the old view. After
     * placing the view, it moves the close button below the top inset, passes the insets on and
     * sets the bar style from screenState.
     */
    public final void showScreen(StreamState streamState) {
        Insets noInsets = Insets.NONE;
        ConstraintLayout layout = null;
        switch (streamState.ordinal()) {
            case 0:
                return;
            // Ordinal 1: the wait-for-camera view, whose selection goes to ActivityBinding.
            case 1: {
                TitleMessageView titleMessageView = new TitleMessageView(this, null, 0, 0);
                layout = titleMessageView;
                titleMessageView.selectCallback = null;
                LayoutInflater.from(this).inflate(R.layout.livestream_wait_camera_view, layout);
                titleMessageView.scrollView = (ScrollView) layout.findViewById(R.id.livestream_wait_camera_operation_scroll_view);
                titleMessageView.titleText = (TextView) layout.findViewById(R.id.livestream_wait_camera_operation_title);
                titleMessageView.messageText = (TextView) layout.findViewById(R.id.livestream_wait_camera_operation_message);
                TextView subMessageText = (TextView) layout.findViewById(R.id.livestream_wait_camera_operation_sub_message);
                layout.setBackgroundColor(layout.getResources().getColor(R.color.livestream_background, getTheme()));
                layout.setClickable(true);
                layout.findViewById(R.id.livestream_wait_camera_operation_method_button).setOnClickListener(new ClickHandler(17, layout));
                titleMessageView.setSelectCallback(new ActivityBinding(this));
                break;
            }
            case 2: {
                TwitchLoginLayout twitchLoginLayout = new TwitchLoginLayout(this, null, 0, 0);
                twitchLoginLayout.controller = null;
                LayoutInflater.from(this).inflate(R.layout.livestream_select_view, twitchLoginLayout);
                twitchLoginLayout.setBackgroundColor(twitchLoginLayout.getResources().getColor(R.color.live_stream_common_background, getTheme()));
                twitchLoginLayout.setClickable(true);
                twitchLoginLayout.scrollView = (ScrollView) twitchLoginLayout.findViewById(R.id.livestream_select_scroll_view);
                twitchLoginLayout.backButton = (Button) twitchLoginLayout.findViewById(R.id.livestream_select_youtube_button);
                twitchLoginLayout.twitchLoginButton = (Button) twitchLoginLayout.findViewById(R.id.livestream_select_facebook_button);
                twitchLoginLayout.startButton = (Button) twitchLoginLayout.findViewById(R.id.livestream_select_twitch_button);
                twitchLoginLayout.cancelButton = (Button) twitchLoginLayout.findViewById(R.id.livestream_select_manual_input_button);
                twitchLoginLayout.backButton.setOnClickListener(new TwitchLoginClickListener(twitchLoginLayout, 0));
                twitchLoginLayout.twitchLoginButton.setOnClickListener(new TwitchLoginClickListener(twitchLoginLayout, 1));
                twitchLoginLayout.startButton.setOnClickListener(new TwitchLoginClickListener(twitchLoginLayout, 2));
                twitchLoginLayout.cancelButton.setOnClickListener(new TwitchLoginClickListener(twitchLoginLayout, 3));
                // The button with id livestream_select_twitch_button is hidden for camera model
                // -2147482479 when neither the camera nor the connection history, looked up by MAC
                // address, knows an SSID.
                BleConnection2 bleConnection2 = this.connectedCamera;
                if (bleConnection2 != null && bleConnection2.getModelId() == -2147482479) {
                    BleConnection2 bleConnection22 = this.connectedCamera;
                    if (bleConnection22.getSsid() == null) {
                        CameraInfo cameraInfo = ConnectHistory.instance.findByMacAddress(bleConnection22.address);
                        if (cameraInfo == null || cameraInfo.ssid == null) {
                            twitchLoginLayout.startButton.setVisibility(View.GONE);
                        }
                    }
                }
                twitchLoginLayout.controller = new LoadRequest(9, this, this, this, false);
                layout = twitchLoginLayout;
                break;
            }
            case 3: {
                // Opening the settings screen logs cc_livestream_select with the service type
                // name.
                CameraAnalytics.INSTANCE.logEventString("cc_livestream_select", "type", ConnectionStatusProvider.getTypeName(this.selectedService));
                StreamSettingsView streamSettingsView = new StreamSettingsView(this, null, 0, 0);
                streamSettingsView.viewInsets = noInsets;
                streamSettingsView.activityHolder = null;
                LayoutInflater.from(this).inflate(R.layout.livestream_config_view, streamSettingsView);
                streamSettingsView.inputMethodManager = (InputMethodManager) getSystemService("input_method");
                streamSettingsView.setBackgroundColor(streamSettingsView.getResources().getColor(R.color.live_stream_common_background, getTheme()));
                streamSettingsView.setClickable(true);
                streamSettingsView.headerLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_message);
                streamSettingsView.helpButton = (Button) streamSettingsView.findViewById(R.id.livestream_config_logout_button);
                streamSettingsView.submitButton = (Button) streamSettingsView.findViewById(R.id.livestream_config_set_camera_button);
                streamSettingsView.scrollView = (ScrollView) streamSettingsView.findViewById(R.id.livestream_config_scroll_view);
                streamSettingsView.contentPanel = streamSettingsView.findViewById(R.id.livestream_config_set_camera_button_area);
                streamSettingsView.paddingPanel = streamSettingsView.findViewById(R.id.livestream_config_set_camera_button_background);
                streamSettingsView.footerLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_camera_setting_title);
                streamSettingsView.captionLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_privacy_status_title);
                streamSettingsView.guideLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_privacy_status_input);
                streamSettingsView.infoIcon = (ImageView) streamSettingsView.findViewById(R.id.livestream_config_privacy_status_mark);
                streamSettingsView.commentLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_stream_url_title);
                streamSettingsView.urlInput = (EditText) streamSettingsView.findViewById(R.id.livestream_config_stream_url_input);
                streamSettingsView.urlLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_stream_key_title);
                streamSettingsView.keyInput = (EditText) streamSettingsView.findViewById(R.id.livestream_config_stream_key_input);
                streamSettingsView.subHeaderLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_service_setting_title);
                streamSettingsView.bottomBar = (ConstraintLayout) streamSettingsView.findViewById(R.id.livestream_config_service_setting);
                streamSettingsView.titleInput = (EditText) streamSettingsView.findViewById(R.id.livestream_config_stream_title_input);
                streamSettingsView.titleLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_stream_comment_title);
                streamSettingsView.commentInput = (EditText) streamSettingsView.findViewById(R.id.livestream_config_stream_comment_input);
                streamSettingsView.hintLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_account_name);
                streamSettingsView.keyLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_stream_quality_input);
                streamSettingsView.statusIcon = (ImageView) streamSettingsView.findViewById(R.id.livestream_config_stream_orientation_mark);
                streamSettingsView.noteLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_kids_contents_title);
                streamSettingsView.linkLabel = (TextView) streamSettingsView.findViewById(R.id.livestream_config_kids_contents_input);
                streamSettingsView.linkIcon = (ImageView) streamSettingsView.findViewById(R.id.livestream_config_kids_contents_mark);
                streamSettingsView.scrollView.setOnTouchListener(new StreamTouchListener(2, streamSettingsView));
                streamSettingsView.helpButton.setOnClickListener(new ActionClickListener(streamSettingsView, 0));
                streamSettingsView.submitButton.setOnClickListener(new ActionClickListener(streamSettingsView, 1));
                streamSettingsView.findViewById(R.id.livestream_config_stream_quality_input_frame).setOnClickListener(new ActionClickListener(streamSettingsView, 2));
                streamSettingsView.guideLabel.setOnClickListener(new ActionClickListener(streamSettingsView, 3));
                streamSettingsView.linkLabel.setOnClickListener(new ActionClickListener(streamSettingsView, 4));
                streamSettingsView.paddingPanel.setClickable(true);
                // The URL and key inputs share one AsciiInputFilter array.
                InputFilter[] inputFilterArr = {new AsciiInputFilter()};
                streamSettingsView.urlInput.setFilters(inputFilterArr);
                streamSettingsView.keyInput.setFilters(inputFilterArr);
                // Stored before the quality lookup, so that updateQualityView below has a view to
                // write into.
                this.settingsView = streamSettingsView;
                // Restores the quality that was last chosen for the selected service.
                if (this.qualityList != null) {
                    // The first entry is the default. It is replaced by the entry whose size,
                    // frame rate, bit rate and rotation all match the values saved for the mapped
                    // service type. Example: if the saved values are size 2 and frame rate 30 but
                    // no entry has both, the first entry stays. Types other than 2, 3 and 4 also
                    // keep the first entry.
                    this.selectedQuality = (LiveStreamQuality) this.qualityList.get(0);
                    int serviceType = EventCodeMapper.toServiceType(this.selectedService);
                    if (serviceType == 2) {
                        SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
                        int size = sharedPreferences != null ? sharedPreferences.getInt("LIVESTREAM_YOUTUBE_STREAM_QUALITY_SIZE", 0) : 0;
                        SharedPreferences sharedPreferences2 = AppPreferences.instance.preferences;
                        int frameRate = sharedPreferences2 != null ? sharedPreferences2.getInt("LIVESTREAM_YOUTUBE_STREAM_QUALITY_FRAMERATE", 0) : 0;
                        SharedPreferences sharedPreferences3 = AppPreferences.instance.preferences;
                        int bitRate = sharedPreferences3 != null ? sharedPreferences3.getInt("LIVESTREAM_YOUTUBE_STREAM_QUALITY_BITRATE", 0) : 0;
                        SharedPreferences sharedPreferences4 = AppPreferences.instance.preferences;
                        boolean rotated = sharedPreferences4 != null ? sharedPreferences4.getBoolean("LIVESTREAM_YOUTUBE_STREAM_QUALITY_IS_ROTATED", false) : false;
                        for (int i = 0; i < this.qualityList.size(); i++) {
                            LiveStreamQuality liveStreamQuality = (LiveStreamQuality) this.qualityList.get(i);
                            if (liveStreamQuality.size == size && liveStreamQuality.frameRate == frameRate && liveStreamQuality.bitRate == bitRate && liveStreamQuality.rotated == rotated) {
                                this.selectedQuality = liveStreamQuality;
                                break;
                            }
                        }
                    } else if (serviceType == 3) {
                        SharedPreferences sharedPreferences5 = AppPreferences.instance.preferences;
                        int size = sharedPreferences5 != null ? sharedPreferences5.getInt("LIVESTREAM_FACEBOOK_STREAM_QUALITY_SIZE", 0) : 0;
                        SharedPreferences sharedPreferences6 = AppPreferences.instance.preferences;
                        int frameRate = sharedPreferences6 != null ? sharedPreferences6.getInt("LIVESTREAM_FACEBOOK_STREAM_QUALITY_FRAMERATE", 0) : 0;
                        SharedPreferences sharedPreferences7 = AppPreferences.instance.preferences;
                        int bitRate = sharedPreferences7 != null ? sharedPreferences7.getInt("LIVESTREAM_FACEBOOK_STREAM_QUALITY_BITRATE", 0) : 0;
                        SharedPreferences sharedPreferences8 = AppPreferences.instance.preferences;
                        boolean rotated = sharedPreferences8 != null ? sharedPreferences8.getBoolean("LIVESTREAM_FACEBOOK_STREAM_QUALITY_IS_ROTATED", false) : false;
                        for (int i = 0; i < this.qualityList.size(); i++) {
                            LiveStreamQuality liveStreamQuality2 = (LiveStreamQuality) this.qualityList.get(i);
                            if (liveStreamQuality2.size == size && liveStreamQuality2.frameRate == frameRate && liveStreamQuality2.bitRate == bitRate && liveStreamQuality2.rotated == rotated) {
                                this.selectedQuality = liveStreamQuality2;
                                break;
                            }
                        }
                    } else if (serviceType == 4) {
                        SharedPreferences sharedPreferences9 = AppPreferences.instance.preferences;
                        int size = sharedPreferences9 != null ? sharedPreferences9.getInt("LIVESTREAM_TWITCH_STREAM_QUALITY_SIZE", 0) : 0;
                        SharedPreferences sharedPreferences10 = AppPreferences.instance.preferences;
                        int frameRate = sharedPreferences10 != null ? sharedPreferences10.getInt("LIVESTREAM_TWITCH_STREAM_QUALITY_FRAMERATE", 0) : 0;
                        SharedPreferences sharedPreferences11 = AppPreferences.instance.preferences;
                        int bitRate = sharedPreferences11 != null ? sharedPreferences11.getInt("LIVESTREAM_TWITCH_STREAM_QUALITY_BITRATE", 0) : 0;
                        SharedPreferences sharedPreferences12 = AppPreferences.instance.preferences;
                        boolean rotated = sharedPreferences12 != null ? sharedPreferences12.getBoolean("LIVESTREAM_TWITCH_STREAM_QUALITY_IS_ROTATED", false) : false;
                        for (int i = 0; i < this.qualityList.size(); i++) {
                            LiveStreamQuality liveStreamQuality3 = (LiveStreamQuality) this.qualityList.get(i);
                            if (liveStreamQuality3.size == size && liveStreamQuality3.frameRate == frameRate && liveStreamQuality3.bitRate == bitRate && liveStreamQuality3.rotated == rotated) {
                                this.selectedQuality = liveStreamQuality3;
                                break;
                            }
                        }
                    }
                }
                updateQualityView(this.selectedQuality);
                int serviceType = EventCodeMapper.toServiceType(this.selectedService);
                // Mapped type 1 shows the manual input header and hides the camera setting title
                // and the service settings area.
                if (serviceType == 1) {
                    this.settingsView.headerLabel.setText(R.string.str_livestream_config_manual_input_setting);
                    this.settingsView.footerLabel.setVisibility(View.GONE);
                    this.settingsView.subHeaderLabel.setVisibility(View.GONE);
                    this.settingsView.bottomBar.setVisibility(View.GONE);
                } else if (serviceType == 2) {
                    this.settingsView.headerLabel.setText(R.string.str_livestream_config_stream_setting);
                    this.settingsView.hintLabel.setText(YoutubePresenterHolder.instance.accountName);
                    this.settingsView.guideLabel.setText(getResources().getString(((Integer) youtubePrivacyLabels.get(this.youtubePrivacyStatus)).intValue()));
                    SharedPreferences sharedPreferences13 = AppPreferences.instance.preferences;
                    // A saved title is restored. Without one, YouTube and Twitch fall back to the
                    // streaming-now text, while Facebook leaves the field as laid out.
                    if ((sharedPreferences13 != null ? sharedPreferences13.getString("LIVESTREAM_YOUTUBE_TITLE", null) : null) != null) {
                        SharedPreferences sharedPreferences14 = AppPreferences.instance.preferences;
                        this.settingsView.titleInput.setText(sharedPreferences14 != null ? sharedPreferences14.getString("LIVESTREAM_YOUTUBE_TITLE", null) : null);
                    } else {
                        this.settingsView.titleInput.setText(getResources().getString(R.string.str_livestream_streaming_now));
                    }
                    SharedPreferences sharedPreferences15 = AppPreferences.instance.preferences;
                    this.settingsView.commentInput.setText(sharedPreferences15 != null ? sharedPreferences15.getString("LIVESTREAM_YOUTUBE_COMMENT", null) : null);
                    this.settingsView.linkLabel.setText(getResources().getString(((Integer) kidsContentsLabels.get(this.youtubeKidsContents)).intValue()));
                    this.settingsView.hideOptionalFields();
                    this.settingsView.applyInputFilter(100, 1);
                    // Comments are limited to 5000 characters for YouTube and Facebook; the Twitch
                    // branch hides the comment input instead.
                    this.settingsView.commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
                } else if (serviceType == 3) {
                    this.settingsView.headerLabel.setText(R.string.str_livestream_config_stream_setting);
                        String name = (String) FacebookLoginHolder.INSTANCE.userInfo.get("name");
                    this.settingsView.hintLabel.setText(!TextUtils.isEmpty(name) ? name : "");
                    SharedPreferences sharedPreferences16 = AppPreferences.instance.preferences;
                    if ((sharedPreferences16 != null ? sharedPreferences16.getString("LIVESTREAM_FACEBOOK_TITLE", null) : null) != null) {
                        SharedPreferences sharedPreferences17 = AppPreferences.instance.preferences;
                        this.settingsView.titleInput.setText(sharedPreferences17 == null ? null : sharedPreferences17.getString("LIVESTREAM_FACEBOOK_TITLE", null));
                    }
                    SharedPreferences sharedPreferences18 = AppPreferences.instance.preferences;
                    this.settingsView.commentInput.setText(sharedPreferences18 == null ? null : sharedPreferences18.getString("LIVESTREAM_FACEBOOK_COMMENT", null));
                    this.settingsView.guideLabel.setText(getResources().getString(((Integer) facebookPrivacyLabels.get(this.facebookPrivacyStatus)).intValue()));
                    this.settingsView.hideOptionalFields();
                    this.settingsView.noteLabel.setVisibility(View.GONE);
                    this.settingsView.linkLabel.setVisibility(View.GONE);
                    this.settingsView.linkIcon.setVisibility(View.GONE);
                    this.settingsView.applyInputFilter(254, 2);
                    this.settingsView.commentInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
                } else if (serviceType == 4) {
                    this.settingsView.headerLabel.setText(R.string.str_livestream_config_stream_setting);
                    TwitchPresenter twitchPresenter = TwitchPresenterHolder.instance;
                    String displayName = (String) twitchPresenter.profile.get("display_name");
                    this.settingsView.hintLabel.setText(!TextUtils.isEmpty(displayName) ? displayName : "");
                    SharedPreferences sharedPreferences19 = AppPreferences.instance.preferences;
                    if ((sharedPreferences19 != null ? sharedPreferences19.getString("LIVESTREAM_TWITCH_TITLE", null) : null) != null) {
                        SharedPreferences sharedPreferences20 = AppPreferences.instance.preferences;
                        this.settingsView.titleInput.setText(sharedPreferences20 != null ? sharedPreferences20.getString("LIVESTREAM_TWITCH_TITLE", null) : null);
                    } else {
                        this.settingsView.titleInput.setText(getResources().getString(R.string.str_livestream_streaming_now));
                    }
                    this.settingsView.hideOptionalFields();
                    this.settingsView.captionLabel.setVisibility(View.GONE);
                    this.settingsView.guideLabel.setVisibility(View.GONE);
                    this.settingsView.infoIcon.setVisibility(View.GONE);
                    this.settingsView.titleLabel.setVisibility(View.GONE);
                    this.settingsView.commentInput.setVisibility(View.GONE);
                    this.settingsView.noteLabel.setVisibility(View.GONE);
                    this.settingsView.linkLabel.setVisibility(View.GONE);
                    this.settingsView.linkIcon.setVisibility(View.GONE);
                    this.settingsView.applyInputFilter(140, 1);
                }
                StreamSettingsView configView = this.settingsView;
                layout = configView;
                configView.activityHolder = new ActivityReference(this);
                break;
            }
            // Ordinal 4 shows streamUrlText. The area with id livestream_ready_url_copy_area is
            // hidden when either the mapped type or the raw service is 1.
            case 4: {
                LiveStreamSettingsLayout liveStreamSettingsLayout = new LiveStreamSettingsLayout(this, null, 0, 0);
                layout = liveStreamSettingsLayout;
                liveStreamSettingsLayout.viewInsets = noInsets;
                liveStreamSettingsLayout.controller = null;
                LayoutInflater.from(this).inflate(R.layout.livestream_ready_view, layout);
                layout.setBackgroundColor(layout.getResources().getColor(R.color.live_stream_common_background, getTheme()));
                layout.setClickable(true);
                liveStreamSettingsLayout.titleView = (TextView) layout.findViewById(R.id.livestream_ready_url);
                liveStreamSettingsLayout.headerView = layout.findViewById(R.id.livestream_ready_url_copy_area);
                liveStreamSettingsLayout.primaryButton = (Button) layout.findViewById(R.id.livestream_ready_liveview_button);
                liveStreamSettingsLayout.secondaryButton = (Button) layout.findViewById(R.id.livestream_ready_start_button);
                liveStreamSettingsLayout.scrollView = (ScrollView) layout.findViewById(R.id.livestream_ready_scroll_view);
                liveStreamSettingsLayout.bottomView = layout.findViewById(R.id.livestream_ready_bottom_button_area);
                liveStreamSettingsLayout.insetPaddingView = layout.findViewById(R.id.livestream_ready_bottom_button_background);
                liveStreamSettingsLayout.headerView.setOnClickListener(new LiveStreamOptionClickListener(liveStreamSettingsLayout, 0));
                liveStreamSettingsLayout.primaryButton.setOnClickListener(new LiveStreamOptionClickListener(liveStreamSettingsLayout, 1));
                liveStreamSettingsLayout.secondaryButton.setOnClickListener(new LiveStreamOptionClickListener(liveStreamSettingsLayout, 2));
                liveStreamSettingsLayout.insetPaddingView.setClickable(true);
                liveStreamSettingsLayout.titleView.setText(this.streamUrlText);
                int serviceType = EventCodeMapper.toServiceType(this.selectedService);
                if (serviceType != 1) {
                    if (this.selectedService == 1) {
                        liveStreamSettingsLayout.headerView.setVisibility(View.GONE);
                    }
                } else {
                    liveStreamSettingsLayout.headerView.setVisibility(View.GONE);
                }
                liveStreamSettingsLayout.controller = new ActivityBinding(this);
                break;
            }
            // Ordinal 5: the streaming view with the URL. Its open-URL area is hidden for mapped
            // types 0 and 1.
            case 5: {
                StreamingView streamingView = new StreamingView(this);
                layout = streamingView;
                streamingView.setUrlText(this.streamUrlText);
                int serviceType = EventCodeMapper.toServiceType(this.selectedService);
                if (serviceType == 0 || serviceType == 1) {
                    streamingView.setOpenUrlAreaVisible(false);
                }
                streamingView.setSelectCallback(new ActivityReference(this));
                break;
            }
            // Ordinal 6: the finish view with the stop title and message, whose selection goes to
            // LiveStreamCallback with selector 2.
            case 6: {
                ConfirmMessageView confirmMessageView = new ConfirmMessageView(this, null, 0, 0);
                layout = confirmMessageView;
                confirmMessageView.selectCallback = null;
                LayoutInflater.from(this).inflate(R.layout.livestream_finish_view, layout);
                confirmMessageView.titleView = (TextView) layout.findViewById(R.id.livestream_finish_streaming_title);
                confirmMessageView.messageView = (TextView) layout.findViewById(R.id.livestream_finish_streaming_message);
                confirmMessageView.bottomPanel = layout.findViewById(R.id.livestream_finish_streaming_bottom_button_area);
                layout.setBackgroundColor(layout.getResources().getColor(R.color.livestream_background, getTheme()));
                layout.setClickable(true);
                layout.findViewById(R.id.livestream_finish_streaming_button).setOnClickListener(new ClickHandler(16, layout));
                confirmMessageView.setTitle(R.string.str_livestream_finish_stop_streaming);
                confirmMessageView.setMessage(R.string.str_livestream_finish_stream_stop);
                confirmMessageView.setSelectCallback(new LiveStreamCallback(this, 2));
                EventCodeMapper.toServiceType(this.selectedService);
                break;
            }
            default:
                break;
        }
        // The view is tagged with its state and given an id if it has none, because ConstraintSet
        // addresses views by id.
        layout.setTag(streamState);
        int id = layout.getId();
        if (id == View.NO_ID) {
            id = View.generateViewId();
            layout.setId(id);
        }
        // All children of the frame are removed before the new view is added, so only the new view
        // remains.
        this.contentFrameView.removeAllViews();
        this.contentFrameView.addView(layout);
        ConstraintSet layoutConstraints = new ConstraintSet();
        layoutConstraints.clone(this.contentFrameView);
        // MATCH_CONSTRAINT with all four edges tied to the parent makes the view fill the frame.
        layoutConstraints.constrainWidth(id, ConstraintSet.MATCH_CONSTRAINT);
        layoutConstraints.constrainHeight(id, ConstraintSet.MATCH_CONSTRAINT);
        layoutConstraints.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
        layoutConstraints.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
        layoutConstraints.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
        layoutConstraints.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        layoutConstraints.applyTo(this.contentFrameView);
        this.currentScreenView = layout;
        Insets viewInsets = this.windowInsets;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) this.closeButton.getLayoutParams();
        // The margin is recomputed from the stored base each time, so repeated calls do not stack
        // the inset. Example: base 24 and inset top 40 give 64 on every call.
        marginLayoutParams.topMargin = this.baseTopMarginValue + viewInsets.top;
        this.closeButton.setLayoutParams(marginLayoutParams);
        applyViewInsets(layout, this.windowInsets);
        // Bar style follows screenState: the streaming state passes false, false; the config state
        // passes true, false; every other state passes true, true.
        if (this.screenState == StreamState.STREAMING) {
            MultiHelper.setStatusBarLight(this, false);
            MultiHelper.setSystemBarsStyle(this, false, false);
        } else if (this.screenState == StreamState.CONFIG) {
            MultiHelper.setStatusBarLight(this, true);
            MultiHelper.setSystemBarsStyle(this, true, false);
        } else {
            MultiHelper.setStatusBarLight(this, true);
            MultiHelper.setSystemBarsStyle(this, true, true);
        }
    }

    public final void setHtmlPageVisible(boolean animated) {
        // The web page is always stopped, blanked and removed from history, and the frame is
        // hidden. animated only adds the slide animation.
        this.htmlWebView.stopLoading();
        this.htmlWebView.loadUrl("about:blank");
        this.htmlWebView.clearHistory();
        this.htmlFrameView.setVisibility(View.GONE);
        if (animated) {
            // Slides the frame down by its own height over 500 ms, slowing toward the end.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            translateAnimation.setInterpolator(new DecelerateInterpolator());
            translateAnimation.setDuration(500L);
            this.htmlFrameView.startAnimation(translateAnimation);
        }
    }

    /**
     * Starts or continues YouTube sign-in. With an account name and authorization already in place
     * it goes on at once: z true shows the camera notice, false opens the settings screen.
     * Otherwise the privacy agreement comes first until it has been agreed. After that, z true
     * shows the notice, while false clears the credential and launches the account chooser.
     */
    public final void startServiceAuth(boolean z) {
        YoutubeAuthState youtubeAuthState = YoutubePresenterHolder.instance;
        if (!TextUtils.isEmpty(youtubeAuthState.accountName) && youtubeAuthState.authorized) {
            if (z) {
                showCameraNotice();
                return;
            } else {
                setScreenState(StreamState.CONFIG);
                return;
            }
        }
        SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
        // The privacy policy agreement is shown until the user has agreed once.
        if (sharedPreferences != null ? !sharedPreferences.getBoolean("LIVESTREAM_YOUTUBE_PP_AGREE", false) : true) {
            // Only one agreement view is added, and LiveStreamCallback with selector 1 receives
            // the user's answer.
            if (this.agreementView != null) {
                return;
            }
            AgreementView agreementView = new AgreementView(this, false);
            agreementView.setAgreementResultCallback(new LiveStreamCallback(this, 1));
            int id = agreementView.getId();
            if (id == -1) {
                id = View.generateViewId();
                agreementView.setId(id);
            }
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.livestream_base_view);
            constraintLayout.addView(agreementView);
            ConstraintSet layoutConstraints = new ConstraintSet();
            layoutConstraints.clone(constraintLayout);
            // In ConstraintSet, 0 is both MATCH_CONSTRAINT and PARENT_ID, and 6, 7, 3 and 4 are
            // START, END, TOP and BOTTOM. The view therefore fills the base view the same way a
            // screen fills the frame in showScreen.
            layoutConstraints.constrainWidth(id, 0);
            layoutConstraints.constrainHeight(id, 0);
            layoutConstraints.connect(id, 6, 0, 6);
            layoutConstraints.connect(id, 7, 0, 7);
            layoutConstraints.connect(id, 3, 0, 3);
            layoutConstraints.connect(id, 4, 0, 4);
            layoutConstraints.applyTo(constraintLayout);
            this.agreementView = agreementView;
            applyViewInsets(agreementView, this.windowInsets);
        } else if (z) {
            showCameraNotice();
        } else {
            // The old credential is dropped before a new one is made, so a canceled pick leaves no
            // authorization behind.
            youtubeAuthState.credential = null;
            youtubeAuthState.accountName = null;
            youtubeAuthState.authorized = false;

            List list = Arrays.asList(YoutubeAuthState.SCOPES);
            c4_2.e(list != null && list.iterator().hasNext());
            // The scope string is "oauth2: " followed by the scopes joined with single spaces.
            String scope = "oauth2: " + String.join(String.valueOf(' '), list);

            // The new credential is stored in YoutubeAuthState right away, with
            // CameraCaptureController as auth handler and this activity as context.
            // requestBroadcastUrl later passes it to YoutubeLiveTask.
            TopicInfoCallback topicInfoCallback = new TopicInfoCallback();
            topicInfoCallback.authHandler = new CameraCaptureController(this);
            topicInfoCallback.context = this;
            topicInfoCallback.scope = scope;
            n_2 backOff = new n_2();
            backOff.a = 500;
            backOff.b = System.nanoTime();
            topicInfoCallback.backOff = backOff;
            youtubeAuthState.credential = topicInfoCallback;
            Account account = topicInfoCallback.selectedAccount;
            String[] strArr = {"com.google"};
            // Account chooser intent for Google Play services that offers only com.google accounts
            // and always prompts. The pick comes back through accountLauncher.
            Intent intent = new Intent();
            intent.setAction("com.google.android.gms.common.account.CHOOSE_ACCOUNT");
            intent.setPackage("com.google.android.gms");
            intent.putExtra("allowableAccounts", (Serializable) null);
            intent.putExtra("allowableAccountTypes", strArr);
            intent.putExtra("addAccountOptions", (Bundle) null);
            intent.putExtra("selectedAccount", account);
            intent.putExtra("alwaysPromptForAccount", true);
            intent.putExtra("descriptionTextOverride", (String) null);
            intent.putExtra("authTokenType", (String) null);
            intent.putExtra("addAccountRequiredFeatures", (String[]) null);
            intent.putExtra("setGmsCoreAccount", false);
            intent.putExtra("overrideTheme", 0);
            intent.putExtra("overrideCustomTheme", 0);
            intent.putExtra("hostedDomainFilter", (String) null);
            this.accountLauncher.launch(intent);
        }
    }

    static {
        // Label maps from privacy and kids-content values to string resources, filled once when
        // the class loads.
        CameraMap privacyLabels = new CameraMap();
        privacyLabels.put(PrivacyStatus.PRIVACY_STATUS_PUBLIC, R.string.str_livestream_privacy_youtube_public);
        privacyLabels.put(PrivacyStatus.PRIVACY_STATUS_PRIVATE, R.string.str_livestream_privacy_youtube_private);
        privacyLabels.put(PrivacyStatus.PRIVACY_STATUS_UNLISTED, R.string.str_livestream_privacy_youtube_unlisted);
        youtubePrivacyLabels = privacyLabels;
        CameraMap kidsLabels = new CameraMap();
        kidsLabels.put(KidsContentType.KIDS_CONTENTS_YES, R.string.str_livestream_kids_contents_youtube_yes);
        kidsLabels.put(KidsContentType.KIDS_CONTENTS_NO, R.string.str_livestream_kids_contents_youtube_no);
        kidsContentsLabels = kidsLabels;
        CameraMap facebookLabels = new CameraMap();
        facebookLabels.put(PrivacyLevel.PRIVACY_EVERYONE, R.string.str_livestream_privacy_facebook_everyone);
        facebookLabels.put(PrivacyLevel.PRIVACY_ALL_FRIENDS, R.string.str_livestream_privacy_facebook_friends);
        facebookLabels.put(PrivacyLevel.PRIVACY_SELF, R.string.str_livestream_privacy_facebook_self);
        facebookPrivacyLabels = facebookLabels;
    }

    /**
     * Loads the saved YouTube privacy, kids-content and Facebook privacy choices, and creates the
     * dialog handlers and result launchers. The launchers are registered here because
     * registerForActivityResult must be called before the activity reaches STARTED.
     */
    public CCLiveStreamActivity() {
        SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
        PrivacyStatus youtubePrivacyStatus = PrivacyStatus.PRIVACY_STATUS_PUBLIC;
        if (sharedPreferences != null) {
            // Stored values are enum ordinals, and a value that matches no ordinal keeps the
            // default. Example: an ordinal past the last PrivacyStatus matches nothing and gives
            // PRIVACY_STATUS_PUBLIC. Without preferences, the default is used directly.
            int privacyOrdinal = sharedPreferences.getInt("LIVESTREAM_YOUTUBE_PRIVACY_STATUS", 0);
            PrivacyStatus privacyStatus = youtubePrivacyStatus;
            for (PrivacyStatus status : PrivacyStatus.values()) {
                if (status.ordinal() == privacyOrdinal) {
                    privacyStatus = status;
                    break;
                }
            }
            this.youtubePrivacyStatus = privacyStatus;
        } else {
            this.youtubePrivacyStatus = youtubePrivacyStatus;
        }

        SharedPreferences sharedPreferences2 = AppPreferences.instance.preferences;
        KidsContentType kidsContentType = KidsContentType.KIDS_CONTENTS_NO;
        if (sharedPreferences2 != null) {
            // Kids content reads ordinal 1 when nothing is saved, and falls back to
            // KIDS_CONTENTS_NO when no value matches or preferences are missing.
            int kidsOrdinal = sharedPreferences2.getInt("LIVESTREAM_YOUTUBE_KIDS_CONTENTS", 1);
            KidsContentType kidsContents = kidsContentType;
            for (KidsContentType contentType : KidsContentType.values()) {
                if (contentType.ordinal() == kidsOrdinal) {
                    kidsContents = contentType;
                    break;
                }
            }
            this.youtubeKidsContents = kidsContents;
        } else {
            this.youtubeKidsContents = kidsContentType;
        }

        SharedPreferences sharedPreferences3 = AppPreferences.instance.preferences;
        PrivacyLevel privacyLevel = PrivacyLevel.PRIVACY_ALL_FRIENDS;
        if (sharedPreferences3 != null) {
            // Facebook privacy reads ordinal 1 when nothing is saved, and falls back to
            // PRIVACY_ALL_FRIENDS when no value matches or preferences are missing.
            int levelOrdinal = sharedPreferences3.getInt("LIVESTREAM_FACEBOOK_PRIVACY_STATUS", 1);
            PrivacyLevel facebookLevel = privacyLevel;
            for (PrivacyLevel level : PrivacyLevel.values()) {
                if (level.ordinal() == levelOrdinal) {
                    facebookLevel = level;
                    break;
                }
            }
            this.facebookPrivacyStatus = facebookLevel;
        } else {
            this.facebookPrivacyStatus = privacyLevel;
        }

        this.settingsMap = null;
        this.connectedCamera = null;
        this.streamRtmpUrl = null;
        this.streamUrlText = null;
        this.qualityList = null;
        this.selectedQuality = null;
        this.hasQualityDetail = false;
        this.streamingTime = 1L;
        this.streamStopTime = 1L;
        this.qualityCautionShown = false;
        this.pendingErrorMessageId = 0;
        this.streamingOptionFlag = false;
        this.windowInsets = Insets.NONE;
        this.currentScreenView = null;
        this.baseTopMarginValue = 0;
        this.loginLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LiveStreamCallback(this, 4));

        // Each handler is bound to this activity with its own selector. They are final and created
        // once, so every TaskHolder entry made later gets the same instances.
        this.messageCallback = new StreamDialogHandler(this, 4);
        this.qualityCautionCallback = new StreamDialogHandler(this, 5);
        this.heatCautionCallback = new StreamDialogHandler(this, 6);
        this.noticeCallback = new StreamDialogHandler(this, 7);
        this.selectListener = new LiveStreamPrivacyDialog(this, 0);
        this.readyListener = new LiveStreamPrivacyDialog(this, 1);
        this.dialogHandler = new ActionHandler(13, this);
        this.stopCallback = new StreamDialogHandler(this, 0);
        this.progressCallback = new StreamDialogHandler(this, 1);
        this.errorCallback = new StreamDialogHandler(this, 2);
        this.wifiCallback = new StreamDialogHandler(this, 3);

        this.accountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LiveStreamCallback(this, 5));
        this.pendingResult = null;
        // Back presses go to CallbackHolder with selector 12, which onCreate adds to the back
        // dispatcher.
        this.backCallback = new CallbackHolder(this, 12);
    }

}
