/*
 * Run gets a token with getToken, then makes up to three calls through call, in order: create the
 * broadcast, create the stream only if the broadcast came back, and bind them only if both came
 * back. A null answer or any exception leaves the result at failure, and an interrupted task
 * reports 2 whatever the calls gave. The result goes to the activity held by the listener field on
 * that activity's UI thread. The listener must be set before run starts, or the result is dropped.
 */
package youtube;

import android.accounts.Account;
import android.accounts.AccountManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import app.concurrent.InterruptibleTask;
import app.core.ServerAddress;
import app.ui.ShowResultRunnable;
import auth.TopicInfoCallback;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import presenters.YoutubeAuthState;
import video.upload.model.VideoMetadata;

/**
 * Sets up a YouTube live broadcast for the chosen Google account: a broadcast with the title,
 * privacy and audience of the metadata, an RTMP stream in the chosen quality, and the binding of
 * the two; the ingest URL and the watch URL go back to the waiting live-stream screen (result 1,
 * 2 when replaced by a newer request, 6 when it failed).
 */
public final class YoutubeLiveTask extends InterruptibleTask {
    /**
     * Every path is appended to this base and passed through ServerAddress.resolve before the
     * connection opens.
     */
    private static final String API = "https://www.googleapis.com/youtube/v3/";

    /**
     * Gives getToken the account, the context and the scope.
     */
    public final TopicInfoCallback credential;
    public final VideoMetadata metadata;
    /**
     * Read once at the end of run; when it is null, the result goes nowhere.
     */
    public YoutubeAuthState listener = null;

    public YoutubeLiveTask(TopicInfoCallback credential, VideoMetadata metadata) {
        this.credential = credential;
        this.metadata = metadata;
    }

    /** The OAuth token of the chosen account for the credential's scope, or null. */
    public static String getToken(TopicInfoCallback credential) {
        Account account = credential.selectedAccount;
        // Without an account or a context there is no token, and run then makes no call and
        // reports 6.
        if (account == null || credential.context == null) {
            return null;
        }
        try {
            // blockingGetAuthToken waits for the answer, so this must not run on the main thread;
            // any exception, or no token, gives null.
            return AccountManager.get(credential.context).blockingGetAuthToken(account, credential.scope, true);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calls the YouTube API with the token: the JSON answer, or null when the call failed (the
     * HTTP status then goes to status[0]).
     */
    public static JSONObject call(String method, String path, String token, JSONObject body, int[] status) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(ServerAddress.resolve(API + path)).openConnection();
        try {
            con.setRequestMethod(method);
            con.setRequestProperty("Authorization", "Bearer " + token);
            con.setConnectTimeout(30000);
            con.setReadTimeout(30000);
            // Only requests with a JSON body send one; the bind call passes null and sends neither
            // a body nor a content type.
            if (body != null) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = con.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            status[0] = con.getResponseCode();
            // Any 2xx status counts as success: 201 gives 2 and goes on, while 403 gives 4 and
            // returns null.
            if (status[0] / 100 != 2) {
                return null;
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(chunk)) > 0) {
                data.write(chunk, 0, n);
            }
            in.close();
            String text = data.toString("UTF-8");
            // An empty 2xx body still gives a non-null object, which is all the bind step checks.
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
        } finally {
            con.disconnect();
        }
    }

    /**
     * Codes 4, 5 and 7 map to fixed heights; every other code asks for a variable resolution, so
     * the stream can still be created.
     */
    private static String resolution(int code) {
        switch (code) {
            case 4:
                return "720p";
            case 5:
                return "1080p";
            case 7:
                return "2160p";
            default:
                return "variable";
        }
    }

    /**
     * 1 maps to 30fps and 2 to 60fps; any other code asks for a variable frame rate.
     */
    private static String frameRate(int code) {
        return code == 1 ? "30fps" : code == 2 ? "60fps" : "variable";
    }

    @Override
    public final void run() {
        // Starts as failure; only the end of the full success path sets 1.
        int code = 6;
        String streamUrl = null;
        String watchUrl = null;
        String broadcastId = null;
        String token = getToken(credential);
        if (token != null) {
            try {
                int[] status = new int[1];
                // A US locale keeps the digits ASCII, and the UTC zone makes the literal Z at the
                // end true.
                SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
                iso.setTimeZone(TimeZone.getTimeZone("UTC"));
                // A null description becomes an empty string, a null kidsContent means not made
                // for kids, and auto start or stop is on only when the Boolean is TRUE (null
                // counts as off).
                JSONObject broadcast = new JSONObject()
                        .put("snippet", new JSONObject().put("title", metadata.title)
                                .put("description", metadata.streamDescription != null ? metadata.streamDescription : "")
                                .put("scheduledStartTime", iso.format(metadata.publishDate)))
                        .put("status", new JSONObject().put("privacyStatus", metadata.privacyStatus.apiValue)
                                .put("selfDeclaredMadeForKids", metadata.kidsContent != null && metadata.kidsContent.madeForKids))
                        .put("contentDetails", new JSONObject()
                                .put("enableAutoStart", Boolean.TRUE.equals(metadata.enableAutoStart))
                                .put("enableAutoStop", Boolean.TRUE.equals(metadata.enableAutoStop)));
                JSONObject createdBroadcast = call("POST", "liveBroadcasts?part=snippet,status,contentDetails", token, broadcast, status);
                JSONObject stream = new JSONObject()
                        .put("snippet", new JSONObject().put("title", metadata.title))
                        .put("cdn", new JSONObject().put("ingestionType", "rtmp")
                                .put("resolution", resolution(metadata.resolutionCode))
                                .put("frameRate", frameRate(metadata.frameRateCode)));
                // A failed broadcast call skips stream creation, and a null stream then skips the
                // bind.
                JSONObject createdStream = createdBroadcast == null ? null
                        : call("POST", "liveStreams?part=snippet,cdn", token, stream, status);
                if (createdStream != null) {
                    // getString throws when the id is missing, and the catch below turns that into
                    // 6.
                    broadcastId = createdBroadcast.getString("id");
                    String streamId = createdStream.getString("id");
                    // The bind carries both ids in the query and no body; only a non-null answer
                    // counts as bound.
                    if (call("POST", "liveBroadcasts/bind?part=id&id=" + broadcastId + "&streamId=" + streamId, token, null, status) != null) {
                        JSONObject ingestion = createdStream.getJSONObject("cdn").getJSONObject("ingestionInfo");
                        streamUrl = ingestion.getString("ingestionAddress") + "/" + ingestion.getString("streamName");
                        watchUrl = "https://www.youtube.com/watch?v=" + broadcastId;
                        code = 1;
                    }
                }
            } catch (Exception e) {
                // A broadcast or stream created by an earlier call stays on the server; only the
                // code changes.
                code = 6;
            }
        }
        // Checked after all calls, so 2 replaces even a finished success.
        if (checkInterrupted()) {
            code = 2;
        }
        YoutubeAuthState state = this.listener;
        if (state != null) {
            if (code == 1) {
                // The broadcast id is kept only on success; otherwise the state keeps what it had.
                state.broadcast = broadcastId;
            }
            CCLiveStreamActivity activity = state.listener;
            if (activity != null) {
                // The activity is cleared after posting, so it gets this result only once; the
                // URLs are null unless the code is 1.
                activity.runOnUiThread(new ShowResultRunnable(activity, code, streamUrl, watchUrl));
                state.listener = null;
            }
        }
    }
}
