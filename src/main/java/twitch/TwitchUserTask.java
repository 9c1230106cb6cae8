/*
 * Validates the access token, then uses the user id it yields to ask the Helix users endpoint for
 * the profile. The profile is copied into the presenter only when that request succeeds. The
 * result code is then posted to the screen waiting in userInfoListener, and that field is cleared.
 */
package twitch;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.livestream.listener.LiveStreamLoginRunnable;
import app.twitch.TwitchApiTask;
import app.core.ServerAddress;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import presenters.TwitchPresenter;

/**
 * Gets the profile of the logged-in Twitch user (id, login and display name) into the presenter
 * and tells the waiting live-stream screen: result 1 done, 2 replaced by a newer request, 6 failed.
 */
public final class TwitchUserTask extends TwitchApiTask {
    public TwitchPresenter listener = null;

    public TwitchUserTask(String clientId, String accessToken) {
        super(clientId, accessToken);
    }

    @Override
    public final void run() {
        // Starts as failure, so a failed validation, an empty response, an empty data array or any
        // exception leaves 6.
        int code = 6;
        HashMap profile = null;
        // A null validation result skips the profile request.
        HashMap valid = validateToken("Bearer " + accessToken);
        if (valid != null) {
            HttpURLConnection con = null;
            try {
                con = (HttpURLConnection) new URL(ServerAddress.resolve("https://api.twitch.tv/helix/users?id=" + valid.get("user_id"))).openConnection();
                con.setRequestMethod("GET");
                con.setRequestProperty("Authorization", "Bearer " + accessToken);
                con.setRequestProperty("Client-Id", clientId);
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                String responseData = readResponse(con);
                if (responseData != null) {
                    JSONArray users = new JSONObject(responseData).getJSONArray("data");
                    if (users.length() > 0) {
                        JSONObject user = users.getJSONObject(0);
                        profile = new HashMap();
                        profile.put("id", user.getString("id"));
                        profile.put("login", user.getString("login"));
                        // A missing display_name gives an empty string, while a missing id or
                        // login throws and leaves code 6.
                        profile.put("display_name", user.optString("display_name"));
                        code = 1;
                    }
                }
            } catch (Exception e) {
                // The exception's message is kept in resultMap, and the code stays at the failure
                // value.
                resultMap.put("message", e.getMessage());
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }
        // Checked after the request, so a replaced run reports 2 even if the profile arrived, and
        // then the presenter's profile is left untouched.
        if (checkInterrupted()) {
            code = 2;
        }
        TwitchPresenter presenter = this.listener;
        if (presenter != null) {
            if (code == 1) {
                // The old profile is cleared first, so no keys of an earlier user survive the
                // copy.
                presenter.profile.clear();
                presenter.profile.putAll(profile);
            }
            CCLiveStreamActivity activity = presenter.userInfoListener;
            if (activity != null) {
                activity.runOnUiThread(new LiveStreamLoginRunnable(activity, code, 0));
                // Cleared after posting, so the same screen is told only once per registration.
                presenter.userInfoListener = null;
            }
        }
    }
}
