/*
 * Creates a live video through the Facebook Graph API, then looks up that video's permalink and
 * hands the outcome to the presenter's activity. run builds the request body from the
 * PrivacySetting, posts it, reads the stream URL and video id, and makes a second request for the
 * permalink. The numeric result is reported to ConnectionStatusProvider and then posted once to
 * the UI thread, after which the presenter drops its activity reference.
 */
package app.livestream;

import android.os.Bundle;

import app.analytics.GraphClient;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

import app.status.ConnectionStatusProvider;

import org.json.JSONObject;

import app.concurrent.InterruptibleTask;

import app.presenter.LiveStreamPresenter;

import app.ui.ShowResultRunnable;

import android.text.TextUtils;

import video.upload.model.PrivacyLevel;
import video.upload.model.PrivacySetting;

public final class CreateLiveVideoTask extends InterruptibleTask {
    public final PrivacySetting params;
    public final AccessToken session;
    public LiveStreamPresenter listener = null;

    public CreateLiveVideoTask(AccessToken accessToken, PrivacySetting privacySetting) {
        this.session = accessToken;
        this.params = privacySetting;
    }

    @Override
    public final void run() {
        AccessToken accessToken = this.session;
        PrivacySetting privacySetting = this.params;
        HashMap hashMap = new HashMap();
        String streamUrl = null;
        String permalinkUrl = null;
        // Starts at 6, which every failure path not matched below keeps.
        int tempResult = 6;
        try {
            JSONObject requestBody = new JSONObject();
            String sharingName = privacySetting.sharingName;
            // Titles longer than 254 characters are dropped rather than cut, so the video is
            // created with no title.
            if (sharingName != null && sharingName.length() <= 254) {
                requestBody.put("title", privacySetting.sharingName);
            }
            String sharingNote = privacySetting.sharingNote;
            if (sharingNote != null) {
                requestBody.put("description", sharingNote);
            }
            String destinationId = accessToken.getUserId();
            PrivacyLevel privacyLevel = privacySetting.privacyLevel;
            String fallback = privacySetting.customName;
            // A privacy level wins over the custom name: the custom name becomes the target id
            // only when no level is set, and with neither set the video goes to the token's own
            // user id.
            if (privacyLevel != null) {
                JSONObject privacyObject = new JSONObject();
                privacyObject.put("value", privacyLevel.apiValue);
                // The privacy value is sent as serialized JSON text, not as a nested object.
                requestBody.put("privacy", privacyObject.toString());
            } else if (fallback != null) {
                destinationId = fallback;
            }
            String path = "/" + destinationId + "/live_videos";
            String ignored = GraphRequest.j;
            GraphResponse response = GraphClient.executeAndWait(GraphClient.newPostRequest(accessToken, path, requestBody, null));
            FacebookRequestError error = response.c;
            JSONObject responseObject;
            if (error == null) {
                responseObject = response.d;
            } else {
                hashMap.put("message", error.a());
                int statusCode = error.q;
                int errorCode = error.r;
                // Only these two error codes under statusCode 200 get their own results, 4 and 5;
                // any other error keeps 6.
                if (statusCode == 200) {
                    if (errorCode == 1363120) {
                        tempResult = 4;
                    } else if (errorCode == 1363144) {
                        tempResult = 5;
                    }
                }
                responseObject = null;
            }
            String videoId = null;
            if (responseObject != null) {
                // getString throws when a key is missing, which jumps to the catch and keeps the
                // current result.
                streamUrl = responseObject.getString("stream_url");
                videoId = responseObject.getString("id");
            }
            // The permalink lookup runs only once a stream URL was obtained, and it uses the video
            // id from the same response.
            if (streamUrl != null) {
                Bundle bundle = new Bundle();
                bundle.putString("fields", "permalink_url");
                GraphResponse permalinkResponse = GraphClient.executeAndWait(new GraphRequest(accessToken, "/" + videoId, bundle));
                FacebookRequestError permalinkError = permalinkResponse.c;
                JSONObject permalinkObject;
                if (permalinkError == null) {
                    permalinkObject = permalinkResponse.d;
                } else {
                    hashMap.put("message", permalinkError.a());
                    permalinkObject = null;
                }
                if (permalinkObject != null) {
                    // The returned value is prefixed with the site root, so it is expected to
                    // begin with a slash.
                    permalinkUrl = "https://www.facebook.com" + permalinkObject.getString("permalink_url");
                }
            }
            // Result 1 needs both URLs non-empty; a stream URL without a permalink still ends as
            // 6, yet the stream URL is passed on below.
            if (!TextUtils.isEmpty(streamUrl) && !TextUtils.isEmpty(permalinkUrl)) {
                tempResult = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            hashMap.put("message", e.getMessage());
        }
        int result;
        // Interruption overrides every other outcome with 2, checked after the requests finish.
        if (checkInterrupted()) {
            result = 2;
        } else {
            result = tempResult;
        }

        ConnectionStatusProvider.reportResult(result);
        LiveStreamPresenter liveStreamPresenter = this.listener;
        if (liveStreamPresenter != null) {
            CCLiveStreamActivity activity = liveStreamPresenter.liveVideoActivity;
            if (activity != null) {
                activity.runOnUiThread(new ShowResultRunnable(activity, result, streamUrl, permalinkUrl));
                // Clearing the reference lets the presenter deliver at most one result to this
                // activity.
                liveStreamPresenter.liveVideoActivity = null;
            }
        }
    }
}
