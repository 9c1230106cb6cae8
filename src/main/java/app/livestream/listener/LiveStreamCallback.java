/*
 * Handles the results that arrive while a live stream screen is open, each time writing back into
 * the CCLiveStreamActivity passed in. A stream-start result saves the chosen quality, privacy,
 * title and comment under per-service preference keys. A quality-list result fills the activity's
 * quality fields and then hands off to LiveStreamStepRunnable on the UI thread. Activity results
 * either close the camera link before showing the pending error, or pass a picked account into
 * YoutubeAuthState and route a login check. The agreement result removes the agreement view and,
 * on acceptance, records it and restarts service authentication, while inset changes move the top
 * controls down.
 */
package app.livestream.listener;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.graphics.Insets;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import app.core.message.AgreementResultCallback;
import app.core.message.AgreementView;
import app.core.message.MessageId;
import app.connect.CameraConnectManager;
import app.livestream.TokenRequest;
import com.fenrovex.eos.CameraMap;
import com.fenrovex.eos.ResultListener;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.LiveStreamQuality;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import video.upload.model.KidsContentType;
import video.upload.model.PrivacyLevel;
import video.upload.model.PrivacyStatus;
import routing.EventRouter;
import presenters.YoutubeAuthState;
import presenters.YoutubePresenterHolder;
import app.util.EventCodeMapper;

import androidx.core.view.WindowInsetsCompat;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import auth.TopicInfoCallback;

/**
 * callbackId chooses the branch in onResult and onActivityResult. onApplyWindowInsets and the
 * agreement onResult ignore it.
 */
public final class LiveStreamCallback implements

        ResultListener,

        AgreementResultCallback,



        LiveStreamEventListener,

        ActivityResultCallback,




        OnApplyWindowInsetsListener {


    /**
     * Set once in the constructor, so a given instance always takes the same branch; in onResult
     * only 0 is special and in onActivityResult only 4, and every other value runs the default
     * branches.
     */
    public final int callbackId;


    /**
     * Activity whose fields every callback here reads and writes; it is used without a null check.
     */
    public final CCLiveStreamActivity activity;


    public LiveStreamCallback(CCLiveStreamActivity activity, int callbackId) {

        this.callbackId = callbackId;
        this.activity = activity;
    }




    /**
     * Stores the insets on the activity before adjusting any view, because the second margin and
     * applyViewInsets read them back from activity.windowInsets rather than from the local value.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        CameraMap cameraMap =
                CCLiveStreamActivity.youtubePrivacyLabels;
        // Keep the top controls clear of the system bars
        Insets insets =
                windowInsets.getInsets(7);
        CCLiveStreamActivity activity = this.activity;

        activity.windowInsets = insets;


        ViewGroup.MarginLayoutParams topParams;

        topParams = (ViewGroup.MarginLayoutParams) activity.closeButton.getLayoutParams();

        // closeButton gets baseTopMargin plus insets.top, and cameraStatusText gets insets.top alone.
        // A base of 16 and b of 24 give 40 and 24.
        topParams.topMargin = activity.baseTopMarginValue + insets.top;

        // The layout params are edited in place and then set again; setLayoutParams is what makes
        // the view lay itself out again with the changed margin.
        activity.closeButton.setLayoutParams(topParams);

        Insets padded =
                activity.windowInsets;

        ViewGroup.MarginLayoutParams statusParams =
                (ViewGroup.MarginLayoutParams) activity.cameraStatusText.getLayoutParams();

        statusParams.topMargin = padded.top;

        activity.cameraStatusText.setLayoutParams(statusParams);

        // Hands the same stored insets to the view of the screen currently shown, through the
        // activity's static helper.
        CCLiveStreamActivity.applyViewInsets(activity.currentScreenView, activity.windowInsets);

        // Returning CONSUMED stops these insets from being dispatched further to child views, so
        // only the adjustments made above apply.
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Called with the outcome of a camera request and an optional result object; a nonzero
     * errorCode.code makes both branches return without changing anything.
     */
    @Override
    public void onResult(CameraErrorCode cameraErrorCode, Object result) {

        switch (this.callbackId) {

            case 0:


                CameraMap cameraMap =
                        CCLiveStreamActivity.youtubePrivacyLabels;

                CameraErrorCode errorCode =
                        cameraErrorCode;

                CCLiveStreamActivity activity = this.activity;

                if (errorCode.code != 0) {

                    return;
                }
                // Store the current stream settings for the selected service
                int serviceId = EventCodeMapper.mapServiceId(activity.selectedService);
                // mapServiceId turns selectedService into the code tested here: 2 writes the
                // LIVESTREAM_YOUTUBE_* keys, 4 writes the LIVESTREAM_TWITCH_* keys, 3 falls past
                // both checks and writes the LIVESTREAM_FACEBOOK_* keys, and any other code saves
                // nothing.
                if (serviceId == 2) {

                    // Every put is followed by its own commit, so each key reaches storage
                    // separately and in the order written; when preferences.editor is null that
                    // key is skipped without error.
                    AppPreferences preferences =AppPreferences.instance;

                    // selectedQuality is read without a null check; the default branch below sets
                    // it from the first entry of the quality list.
                    int size = activity.selectedQuality.size;

                    SharedPreferences.Editor editor =   preferences.editor;
                    if (editor != null) {
                        editor.putInt("LIVESTREAM_YOUTUBE_STREAM_QUALITY_SIZE", size);
                        preferences.editor.commit();
                    }

                    int framerate = activity.selectedQuality.frameRate;

                    editor =  preferences.editor;
                    if (editor != null) {
                        editor.putInt("LIVESTREAM_YOUTUBE_STREAM_QUALITY_FRAMERATE", framerate);
                        preferences.editor.commit();
                    }

                    int bitrate = activity.selectedQuality.bitRate;

                    editor =  preferences.editor;
                    if (editor != null) {
                        editor.putInt("LIVESTREAM_YOUTUBE_STREAM_QUALITY_BITRATE", bitrate);
                        preferences.editor.commit();
                    }

                    boolean rotated =   activity.selectedQuality.rotated;

                    editor =   preferences.editor;
                    if (editor != null) {
                        editor.putBoolean("LIVESTREAM_YOUTUBE_STREAM_QUALITY_IS_ROTATED", rotated);
                        preferences.editor.commit();
                    }


                    PrivacyStatus privacyStatus = activity.youtubePrivacyStatus;

                   editor =   preferences.editor;
                    if (editor != null) {
                        // The privacy status is stored by its ordinal, so reordering the
                        // PrivacyStatus constants would change what an already saved number means;
                        // a saved 1 maps to whichever constant is second.
                        editor.putInt("LIVESTREAM_YOUTUBE_PRIVACY_STATUS", privacyStatus.ordinal());
                        preferences.editor.commit();
                    }

                    String liveStreamTitle =  activity.liveStreamTitle;

                    editor =  preferences.editor;
                    if (editor != null) {
                        editor.putString("LIVESTREAM_YOUTUBE_TITLE", liveStreamTitle);
                        preferences.editor.commit();
                    }


                    String liveStreamComment =  activity.liveStreamComment;

                    editor =  preferences.editor;
                    if (editor != null) {
                        editor.putString("LIVESTREAM_YOUTUBE_COMMENT",  liveStreamComment);
                        preferences.editor.commit();
                    }

                    KidsContentType youtubeKidsContents =
                            activity.youtubeKidsContents;

                    editor =  preferences.editor;
                    if (editor != null) {
                        // The kids-content setting is also saved by ordinal, and only code 2
                        // writes it.
                        editor.putInt("LIVESTREAM_YOUTUBE_KIDS_CONTENTS", youtubeKidsContents.ordinal());
                        preferences.editor.commit();
                    }
                    return;
                }
                // The nested checks order the cases: code 4 is handled inside, any code other than
                // 3 or 4 returns, and only 3 reaches the block after them.
                if (serviceId != 3) {
                    if (serviceId != 4) {

                        return;
                    }


                    // Code 4 saves the four quality values and the title only; no privacy level,
                    // comment or kids setting is kept for it.
                    AppPreferences preferences =   AppPreferences.instance;

                    int size =    activity.selectedQuality.size;

                    SharedPreferences.Editor editor =   preferences.editor;
                    if (editor != null) {
                        editor.putInt("LIVESTREAM_TWITCH_STREAM_QUALITY_SIZE", size);
                        preferences.editor.commit();
                    }

                    int framerate =  activity.selectedQuality.frameRate;

                    editor =    preferences.editor;
                    if (editor != null) {
                        editor.putInt("LIVESTREAM_TWITCH_STREAM_QUALITY_FRAMERATE", framerate);
                        preferences.editor.commit();
                    }

                    int bitrate =  activity.selectedQuality.bitRate;

                    editor =   preferences.editor;
                    if (editor != null) {
                        editor.putInt("LIVESTREAM_TWITCH_STREAM_QUALITY_BITRATE", bitrate);
                        preferences.editor.commit();
                    }

                    boolean rotated =    activity.selectedQuality.rotated;

                   editor =  preferences.editor;
                    if (editor != null) {
                        editor.putBoolean("LIVESTREAM_TWITCH_STREAM_QUALITY_IS_ROTATED", rotated);
                        preferences.editor.commit();
                    }


                    String liveStreamTitle =   activity.liveStreamTitle;

                    editor =   preferences.editor;
                    if (editor != null) {
                        editor.putString("LIVESTREAM_TWITCH_TITLE", liveStreamTitle);
                        preferences.editor.commit();
                    }
                    return;
                }


                // Reached only for code 3: the four quality values, the privacy level, title and
                // comment are saved, but no kids setting.
                AppPreferences preferences = AppPreferences.instance;

                int size =     activity.selectedQuality.size;

                SharedPreferences.Editor editor =  preferences.editor;
                if (editor != null) {
                    editor.putInt("LIVESTREAM_FACEBOOK_STREAM_QUALITY_SIZE", size);
                    preferences.editor.commit();
                }

                int framerate =
                        activity.selectedQuality.frameRate;

               editor =  preferences.editor;
                if (editor != null) {
                    editor.putInt("LIVESTREAM_FACEBOOK_STREAM_QUALITY_FRAMERATE", framerate);
                    preferences.editor.commit();
                }

                int bitrate =
                        activity.selectedQuality.bitRate;

               editor =   preferences.editor;
                if (editor != null) {
                    editor.putInt("LIVESTREAM_FACEBOOK_STREAM_QUALITY_BITRATE", bitrate);
                    preferences.editor.commit();
                }

                boolean rotated =  activity.selectedQuality.rotated;

                editor =  preferences.editor;
                if (editor != null) {
                    editor.putBoolean("LIVESTREAM_FACEBOOK_STREAM_QUALITY_IS_ROTATED", rotated);
                    preferences.editor.commit();
                }

                PrivacyLevel facebookPrivacyStatus =  activity.facebookPrivacyStatus;

               editor =    preferences.editor;
                if (editor != null) {
                    // PrivacyLevel is saved by ordinal under its own key, separate from the
                    // PrivacyStatus ordinal kept for code 2, so the two enums can change
                    // independently.
                    editor.putInt("LIVESTREAM_FACEBOOK_PRIVACY_STATUS", facebookPrivacyStatus.ordinal());
                    preferences.editor.commit();
                }


                String liveStreamTitle =   activity.liveStreamTitle;

                editor =     preferences.editor;
                if (editor != null) {
                    editor.putString("LIVESTREAM_FACEBOOK_TITLE", liveStreamTitle);
                    preferences.editor.commit();
                }


                String liveStreamComment =   activity.liveStreamComment;

                editor =    preferences.editor;
                if (editor != null) {
                    editor.putString("LIVESTREAM_FACEBOOK_COMMENT", liveStreamComment);
                    preferences.editor.commit();
                }
                return;
            // Expects result to be an ArrayList whose entries are LiveStreamQuality.
            default:
                cameraMap =
                        CCLiveStreamActivity.youtubePrivacyLabels;

                errorCode =
                        cameraErrorCode;

                activity = this.activity;

                if (errorCode.code == 0) {
                    ArrayList qualities =
                            (ArrayList) result;

                    // The list is stored even when null or empty; in that case selectedQuality and
                    // hasQualityDetail keep their earlier values.
                    activity.qualityList = qualities;

                    if (qualities != null && !qualities.isEmpty()) {

                        // The first entry becomes the default selection, then the loop only looks
                        // for any rotated entry: with [A, B] where only B is rotated,
                        // selectedQuality is A and hasQualityDetail becomes true. This branch only
                        // ever sets the flag, never clears it.
                        activity. selectedQuality = (LiveStreamQuality) qualities.get(0);
                        Iterator iterator = qualities.iterator();
                        while (iterator.hasNext()) {

                            LiveStreamQuality quality = (LiveStreamQuality) iterator.next();

                            if (quality.rotated) {

                               activity.hasQualityDetail = true;
                                break;
                            }
                        }


                    }

                    // On success the next step runs on the UI thread as LiveStreamStepRunnable
                    // step 2, which picks the CONFIG or SELECT screen; it is posted even when the
                    // list was empty.
                    activity.runOnUiThread(new LiveStreamStepRunnable(activity, 2));
                    return;
                }
                break;
        }


    }


    /**
     * Receives the result of a launched activity; for callbackId 4 the event object is not looked
     * at, otherwise it is cast to ActivityResult.
     */
    @Override
    public void onActivityResult(Object event) {
        ActivityResult eventData;
        int resultCode;
        String account;
        int result=1;

        switch (this.callbackId) {

            case 4:
                CameraMap cameraMap = CCLiveStreamActivity.youtubePrivacyLabels;
                EOSCamera camera = EOSCore.instance.camera;

                // When the camera is still connected, the disconnect runs on a new thread: step 1
                // of LiveStreamStepRunnable disconnects, resumes the BLE link and posts step 0
                // back to the UI thread to hide the wait progress and show the pending message.
                // Otherwise the same message and BLE resume happen right here.
                if (camera != null &&

                        (camera.connected)) {
                    CCLiveStreamActivity activity = this.activity;
                    activity.showProcessingProgress();

                    Thread thread =
                            new Thread(new LiveStreamStepRunnable(activity, 1));

                    thread.start();
                    return;
                }
                CCLiveStreamActivity activity = this.activity;
                activity.showMessageResource(activity.pendingErrorMessageId, MessageId.MSG_ID_LIVESTREAM_CLOSE_MESSAGE);
                // Reset to 0 after the message is shown, the same way step 0 of
                // LiveStreamStepRunnable does.
                activity.pendingErrorMessageId = 0;

                CameraConnectManager manager =   CameraConnectManager.INSTANCE;

                manager.resumeBleConnect();
                return;
            default:
                cameraMap =
                        CCLiveStreamActivity.youtubePrivacyLabels;

                eventData =
                        (ActivityResult) event;

                resultCode = eventData.getResultCode();

                AppLog appLogger =
                        AppLog.instance;

                activity = this.activity;

                Intent intent = eventData.getData();

                // Proceeds only when the result code is -1 and the returned intent carries extras;
                // anything else just shows the login error and leaves YoutubeAuthState as it was.
                if (resultCode == -1 &&
                        intent != null &&

                        intent.getExtras() != null) {
                    YoutubeAuthState authState =
                            YoutubePresenterHolder.instance;

                    // The picked account name is read from the authAccount extra and may be null.
                    account = intent.getStringExtra("authAccount");

                    TopicInfoCallback authSession = authState.credential;

                    // Without a stored credential the account name is not recorded and no account
                    // lookup is made.
                    if (authSession != null) {
                        authState.accountName =account;


                    CameraCaptureController controller = authSession.authHandler;


                        // Select the Google account whose name was picked
                        Account selectedAccount = null;


                        if (account == null) {

                            controller.getClass();


                        } else {
                            // Looks the name up among accounts of type com.google on the
                            // AccountManager held by the credential's handler; the first equal
                            // name wins, so for a picked name x and accounts [a, x] the second is
                            // chosen.
                            Account[] accounts = ((AccountManager) controller.target).getAccountsByType("com.google");

                            int length = accounts.length;
                            for (int i = 0; i < length; i++) {

                                if (account.equals(accounts[i].name)) {
                                    selectedAccount = accounts[i];
                                    break;
                                }
                            }

                            }
                        // A null name or a name with no match stores null for both fields, so here
                        // the credential keeps a name only together with its Account.
                        authSession.selectedAccount = selectedAccount;
                        authSession.accountName = selectedAccount == null ? null : account;

                        }

                    // credential is read again; result stays 1 only when a credential exists and
                    // the login check is posted, otherwise it becomes 6.
                    authSession = authState.credential;

                    if (authSession != null) {

                        // The activity is set as the auth state's listener before the
                        // TokenRequest, carrying the credential and the auth state, is posted on
                        // EventRouter.
                        authState.listener = activity;
                        TokenRequest request = new TokenRequest(authSession);

                        request.presenter = authState;

                        EventRouter.post("youtubelive_request_login_verification", request);

                    }else {
                        result = 6;
                    }

                    appLogger =   AppLog.instance;

                    // On result 1 the method shows processing progress and returns, leaving the
                    // auth state in place.
                    if (result == 1) {
                        activity.showProcessingProgress();

                        return;
                    }
                    activity.showInfoMessage(R.string.str_livestream_error_service_login_message);



                    // On result 6 the error is shown and each YoutubeAuthState field touched here
                    // is reset, so a later attempt starts with no credential, account name,
                    // authorization, broadcast or listener.
                    YoutubeAuthState state =
                            YoutubePresenterHolder.instance;

                    state.credential = null;
                    state.accountName = null;

                    state.authorized = false;
                    state.broadcast = null;
                    state.listener = null;

                    return;
                }
                activity.showInfoMessage(R.string.str_livestream_error_service_login_message);
                return;
        }
    }




    /**
     * Closes the agreement view whatever the answer: the callback is detached before the view is
     * removed and the field nulled, and only a true data value records agreement and restarts
     * authentication.
     */
    @Override
    public void onResult(boolean data, boolean confirmed) {

        CameraMap cameraMap =
                CCLiveStreamActivity.youtubePrivacyLabels;




        CCLiveStreamActivity activity = this.activity;

        AgreementView view = activity.agreementView;

        if (view != null) {
            view.setAgreementResultCallback(null);
            activity.agreementView.removeFromParent();
           activity.agreementView = null;
        }

        if (data) {

            AppPreferences preferences =
                    AppPreferences.instance;

            SharedPreferences.Editor editor =
                    preferences.editor;

            if (editor != null) {
                // The flag is only ever written as true here; a false answer leaves any earlier
                // value in place.
                editor.putBoolean("LIVESTREAM_YOUTUBE_PP_AGREE", true);
                preferences.editor.commit();
            }

            // startServiceAuth(true) runs even when the preference could not be written because
            // the editor was null.
            activity.startServiceAuth(true);


    }
}
}
