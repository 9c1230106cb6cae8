/*
 * Handles taps on the service-choice screen. Each action code records a service number in the
 * activity's selectedService and moves the flow forward. Code 0 picks service 3 and starts its
 * authorization. Code 1 picks service 4 and either goes to the configuration screen or begins a
 * Facebook login, possibly after a privacy caution. Code 2 checks the camera model and firmware,
 * then picks service 5 and either goes to configuration with stored credentials or opens a Twitch
 * sign-in page. Any other code picks service 2 and goes straight to configuration. Every branch
 * reads the layout's controller when the tap happens and does nothing while it is null.
 */
package app.livestream.listener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenrovex.eos.BleConnection2;

import java.security.SecureRandom;
import java.util.ArrayList;

import app.core.ServerAddress;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import facebook.FacebookLoginHolder;
import presenters.TwitchPresenter;
import presenters.TwitchPresenterHolder;
import control.LoadRequest;
import app.gpslog.TaskDispatcher;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.component.livestream.service.view.TwitchLoginActivity;
import android.text.TextUtils;

/**
 * ライブ配信撮影画面用クリック処理ID
 */
public final class TwitchLoginClickListener implements View.OnClickListener {

    /** 処理 */
    public final int action;

    @NonNull
    public final TwitchLoginLayout view;

    /**
     * コンストラクタ
     * @param view 対象View
     * @param action    処理
     */
    public TwitchLoginClickListener(@NonNull final TwitchLoginLayout view, final int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // This id is shared by the login caution and the firmware notice below.
        final MessageId msgid = MessageId.MSG_ID_LIVESTREAM_MESSAGE;
        // Every branch that moves on without a login goes to this configuration state.
        final StreamState newState = StreamState.CONFIG;
        switch (action) {
            case 0:
                final LoadRequest controller = view.controller;
                if (controller != null) {
                    final CCLiveStreamActivity activity = (CCLiveStreamActivity) controller.activity;
                    activity.selectedService = 3;
                    activity.startServiceAuth(true);
                }
                return;

            case 1:
                final LoadRequest kakakaoCtrl = view.controller;
                if (kakakaoCtrl != null) {
                    final CCLiveStreamActivity activity = (CCLiveStreamActivity) kakakaoCtrl.activity;
                    activity.selectedService = 4;
                    // An existing Facebook login skips the caution and the login, and goes
                    // straight to configuration.
                    if (FacebookLoginHolder.INSTANCE.isLoggedIn()) {
                        // ログインされているなら確認画面に
                        activity.setScreenState(newState);
                    } else {
                        // ログインされていない場合は、ログインしてもらう
                        final CCLiveStreamActivity msgCallbackArg = (CCLiveStreamActivity) kakakaoCtrl.owner;
                        // The controller's owner and listener are both cast to the activity type
                        // and handed to the dispatcher along with 22.
                        final CCLiveStreamActivity controller1 = (CCLiveStreamActivity) kakakaoCtrl.listener;
                        // connectCallback holds the login until the caution message is answered. It
                        // is cleared once the login starts, or when the caution cannot be queued,
                        // so no stale request is left behind.
                        activity.connectCallback = new TaskDispatcher(msgCallbackArg, 22, controller1);

                        final SharedPreferences preferences = AppPreferences.instance.preferences;
                        // The caution is shown unless the stored flag is explicitly false. Missing
                        // preferences, or a missing key, count as true, so a first run shows the
                        // caution.
                        final boolean isDispLoginCaution = preferences == null
                                || preferences.getBoolean("DISP_FACEBOOK_LOGIN_PRIVACY_CAUTION", true);
                        if (!isDispLoginCaution) {
                            // 確認メッセージを出さない場合はそのままログイン処理へ
                            final TaskDispatcher request = activity.connectCallback;
                            if (request != null) {
                                request.startFacebookLogin();
                                activity.connectCallback = null;
                            }
                        } else {
                            // 注意メッセージを表示
                            final TaskHolder taskHolder = TaskHolder.getInstance();
                            // The caution entry registers activity.wifiCallback as its callback.
                            if (taskHolder.addEntry(msgid, CCMessagePriority.PRIORITY_MID, activity.wifiCallback)) {
                                final app.core.message.Message2 message = new app.core.message.Message2(msgid);
                                TaskHolder.getInstance().enqueueMessage(message, false, false, true);
                            } else {
                                activity.connectCallback = null;
                            }
                        }
                    }
                }
                return;

            case 2:
                final LoadRequest regionController = view.controller;
                if (regionController != null) {
                    final CCLiveStreamActivity activity = (CCLiveStreamActivity) regionController.activity;
                    final BleConnection2 bleConnection = activity.connectedCamera;
                    if (bleConnection != null) {
                        // Only the one model id tested here gets the firmware check. Any other
                        // model goes straight to the service selection.
                        final int region = bleConnection.getModelId();
                        final String version = activity.connectedCamera.firmwareVersion;
                        boolean showUpdateFirmware = false;
                        if (region != -2147482479) {
                            // 対象機種以外はファームウェアの判定不要
                            showUpdateFirmware = false;
                        } else {
                            // 対象機種のファームウェアがアップデートの必要があるかどうか判定
                            if (version == null) {
                                // バージョンの取得ができなければエラーとして対応してもらう
                                showUpdateFirmware = true;
                            } else {
                                // The literal "1.1.0" is passed first and the camera's version
                                // second. A true result is treated as needing an update.
                                final boolean isNewer = MultiHelper.isVersionNewer("1.1.0", version);
                                if (isNewer) {
                                    // アップデートする必要がある
                                    showUpdateFirmware = true;
                                }
                            }
                        }
                        // The firmware notice leaves selectedService unchanged, so no service is
                        // chosen until the check passes.
                        if (showUpdateFirmware) {
                            // ファームウェアのアップデートを促すメッセージを表示
                            activity.showMessageResource(R.string.str_livestream_twitch_update_firmware, msgid);
                        } else {
                            // ファームウェアバージョンOK
                            activity.selectedService = 5;

                            // ログイン情報があるか
                            final TwitchPresenter token = TwitchPresenterHolder.instance;
                            // The Twitch presenter is always there. The login is skipped
                            // only when both a stream key and a non-empty display_name are stored.
                            final String streamKey = token.streamKey;
                            if (!TextUtils.isEmpty(streamKey)) {
                                // The display name is read from the profile map and cast to
                                // String. If it is missing or empty, the stored key is not enough,
                                // and the login flow below runs.
                                final String channelId = (String) token.profile.get("display_name");
                                String displayChannelId = "";
                                if (!TextUtils.isEmpty(channelId)) {
                                    displayChannelId = channelId;
                                }
                                if (!TextUtils.isEmpty(displayChannelId)) {
                                    // ストリームキーと表示名が保存されていれば確認画面に進む
                                    activity.setScreenState(newState);
                                    return;
                                }
                            }

                            // The owner, cast to Context, launches the login activity, and the
                            // listener becomes the presenter's userInfoListener.
                            final Context acitivty = (CCLiveStreamActivity) regionController.owner;
                            final CCLiveStreamActivity controller1 = (CCLiveStreamActivity) regionController.listener;
                            // The app's registration with the platform, taken again for every
                            // sign-in: signing out clears the client id.
                            token.clientId = TwitchPresenter.CLIENT_ID;
                            token.redirectUri = TwitchPresenter.REDIRECT_URI;
                            final String redirectUri = token.redirectUri;
                            final String clientId = token.clientId;
                            // Both values were just assigned from the presenter's constants, so
                            // this check passes whenever those constants are non-null.
                            if (clientId != null && redirectUri != null) {
                                // The login flag and error code are reset before a new sign-in
                                // begins.
                                token.loggedIn = false;
                                token.errorCode = 0;
                                token.userInfoListener = controller1;
                                // state生成
                                final SecureRandom secureRandom = new SecureRandom();
                                // Only the first 16 of the 32 random bytes are formatted. Each
                                // becomes two uppercase hex digits, giving a 32-character state:
                                // 0x0A gives "0A" and -1 gives "FF".
                                final byte[] bb = new byte[32];
                                final StringBuilder nonceBuilder = new StringBuilder();
                                secureRandom.nextBytes(bb);
                                // 16進数で取得
                                for (int i = 0; i < 16; i++) {
                                    nonceBuilder.append(String.format("%02X", bb[i]));
                                }
                                // The state is kept on the presenter and also sent in the request
                                // URL.
                                token.state = nonceBuilder.toString();
                                final StringBuilder url = new StringBuilder();
                                url.append("https://id.twitch.tv/oauth2/authorize?client_id=");
                                url.append(clientId);
                                url.append("&redirect_uri=");
                                url.append(redirectUri);
                                // The query asks for a token response with two fixed scopes and
                                // force_verify=true, and then appends the generated state.
                                url.append("&response_type=token&scope=channel:read:stream_key channel:manage:broadcast&force_verify=true&state=");
                                url.append(token.state);
                                final String startUrl = url.toString();
                                // WebView画面へ
                                final Intent intent = new Intent(acitivty, TwitchLoginActivity.class);
                                // The URL goes through ServerAddress.resolve before it is placed
                                // in the "TWITCH_LOGIN_URL" extra for the login activity.
                                intent.putExtra("TWITCH_LOGIN_URL", ServerAddress.resolve(startUrl));
                                acitivty.startActivity(intent);
                            }
                        }
                    }
                }
                break;

            default:
                final LoadRequest enableController = view.controller;
                if (enableController != null) {
                    final CCLiveStreamActivity activity = (CCLiveStreamActivity) enableController.activity;
                    // The default action needs no login or camera check, and moves straight to
                    // configuration.
                    activity.selectedService = 2;
                    activity.setScreenState(newState);
                }
                return;
        }
    }
}
