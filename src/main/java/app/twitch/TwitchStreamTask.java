/*
 * Prepares a Twitch live stream in one background run. It validates the access token, sets the
 * channel title with a PATCH request, fetches the broadcaster's stream key, and takes the URL
 * template of the first ingest server. From these it builds the publish URL and the channel's
 * watch URL. Each step runs only if the previous one produced its result, and every failure writes
 * its exception message into the inherited resultMap. The final status code goes to
 * ConnectionStatusProvider and, when a callback activity is set, to a ShowResultRunnable posted on
 * that activity's UI thread.
 */
package app.twitch;

import app.connection.ConnectionStatusProvider;
import app.core.ServerAddress;
import app.ui.ShowResultRunnable;
import presenters.TwitchPresenter;
import android.text.TextUtils;
import video.upload.model.TextValue;

import java.io.DataOutputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
  * Get stream key and stream url
  */
public final class TwitchStreamTask extends TwitchApiTask {

	/* ************************************************ */

	public final String broadcasterId;
	public final TextValue title;

	public final String channelLogin;

	/* ************************************************ */

	/**
	 *  Create instance using the access token
	 *
	 * @param clientId    ClientID provided by Twitch
	 * @param accessToken Access Token
	 * @param title       the title of live stream
	 * @param channelUserId    broadcaster ID
	 * @param channelUserName  broadcaster name
	 */
	public TwitchStreamTask(String clientId, String accessToken, TextValue title, String channelUserId, String channelUserName) {
		super(clientId, accessToken);

		this.title = title;
		this.broadcasterId = channelUserId;

		this.channelLogin = channelUserName;
	}

	/* ************************************************ */

	public TwitchPresenter callback = null;

	/**
	 * This method is actually run the thread.
	 *
	 */
	@Override
	public final void run() {

		boolean succeeded = false;
		int code;
		String streamKey = null;
		String ingestUrl = null;
		String streamUrl = null;
		String streamVideoUrl = null;
		String responseData = null;


		// Local copies used by every request below; map is the same object as resultMap, so all
		// steps share its "message" key.
		String clientId = this.clientId;
		String boardId  = this.broadcasterId;
		HashMap map = resultMap;

		/* ------------------------------------- */

		String bearer = "Bearer " + accessToken;
		HashMap<String, String> valid = validateToken(bearer);

		// validateToken returns null on any non-200 status, network error or missing JSON key, so
		// each of those cases ends here.
		if (valid == null) {
			// the access token is not valid
			code = 7;
		} else {
			succeeded = true;
			// failure unless both stream URLs are obtained
			code = 6;
		}

		/* ================================================= */
		if (succeeded) {
			succeeded = false;

			HttpURLConnection con = null;
			String httpMethod     = "PATCH";
			String apiUrl  = "https://api.twitch.tv/helix/channels?broadcaster_id=" + boardId;
			// JSONObject.quote escapes the title and adds the surrounding quotes, so quotes or
			// backslashes in the title cannot break the JSON body.
			String changeData = "{\"game_id\":\"\", \"title\":" + JSONObject.quote(title.text) + "}";

			try {
				URL url = new URL(ServerAddress.resolve(apiUrl));
				con = (HttpURLConnection) url.openConnection();

				con.setRequestMethod(httpMethod);
				con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				con.setRequestProperty("Authorization", bearer);
				con.setRequestProperty("Client-Id", clientId);
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);
				con.setDoOutput(true);

				DataOutputStream dos = new DataOutputStream(con.getOutputStream());
				byte[] data = changeData.getBytes(StandardCharsets.UTF_8);

				// The body is written before the response code is read, which is what sends it
				// with the PATCH request.
				dos.write(data, 0, data.length);

				con.connect();
				int status = con.getResponseCode();

				// The title update counts as done only on 204. A 200 or any other status stops the
				// run before the stream key is requested.
				if (status == HttpURLConnection.HTTP_NO_CONTENT) {
					succeeded = true;
				}
				else {
					con.getResponseMessage();
				}

			} catch (InterruptedIOException e) {
				interrupted = true;
				e.printStackTrace();
				map.put("message", e.getMessage());

			} catch (Exception e) {
				e.printStackTrace();
				map.put("message", e.getMessage());

			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}

		/* ================================================= */
		if (succeeded) {
			succeeded = false;

			HttpURLConnection con = null;
			String httpMethod     = "GET";
			String urlStr  = "https://api.twitch.tv/helix/streams/key?broadcaster_id=" + boardId;

			try {
				URL url = new URL(ServerAddress.resolve(urlStr));
				con = (HttpURLConnection) url.openConnection();

				con.setRequestMethod(httpMethod);
				con.setRequestProperty("Content-Type", "application/text; charset=utf-8");
				con.setRequestProperty("Authorization", bearer);
				con.setRequestProperty("Client-Id", clientId);
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);

				responseData = readResponse(con);

			} catch (InterruptedIOException e) {
				interrupted = true;
				e.printStackTrace();
				map.put("message", e.getMessage());

			} catch (Exception e) {
				e.printStackTrace();
				map.put("message", e.getMessage());

			} finally {
				if (con != null) {
					con.disconnect();
				}
			}

			if (responseData != null) {
				// Extracting the stream key from the response data
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					JSONArray  dataArray = jsonObj.getJSONArray("data");

					// An empty data array leaves streamKey null, which skips the ingest lookup and
					// leaves the code at 6.
					if ( dataArray.length() > 0 ) {
						JSONObject obj = dataArray.getJSONObject(0);
						streamKey = obj.getString("stream_key");
					}

				} catch (Exception e) {
					e.printStackTrace();
					map.put("message", e.getMessage());
				}
			}
		}

		/* ================================================= */
		if ( !TextUtils.isEmpty(streamKey) ) {

			HttpURLConnection con = null;
			String httpMethod     = "GET";
			String urlStr  = "https://ingest.twitch.tv/ingests";
			responseData = null;

			try {
				URL url = new URL(ServerAddress.resolve(urlStr));
				con = (HttpURLConnection) url.openConnection();

				con.setRequestMethod(httpMethod);
				con.setConnectTimeout(30000);
				con.setReadTimeout(30000);

				responseData = readResponse(con);

			} catch (InterruptedIOException e) {
				interrupted = true;
				e.printStackTrace();
				map.put("message", e.getMessage());

			} catch (Exception e) {
				e.printStackTrace();
				map.put("message", e.getMessage());

			} finally {
				if (con != null) {
					con.disconnect();
				}
			}

			if (responseData != null) {
				try {
					JSONObject jsonObj = new JSONObject(responseData);
					JSONArray arrayObj = jsonObj.getJSONArray("ingests");

					if ( arrayObj.length() > 0 ) {
						// Select the first entry
						JSONObject obj = arrayObj.getJSONObject(0);
						ingestUrl = obj.getString("url_template");
					}

				} catch (Exception e) {
					e.printStackTrace();
					map.put("message", e.getMessage());
				}
			}
		}

		if ( !TextUtils.isEmpty(streamKey) && !TextUtils.isEmpty(ingestUrl) ) {
			streamUrl      = ingestUrl.replace("{stream_key}", "") + streamKey;
			streamVideoUrl = "https://www.twitch.tv/" + channelLogin;
		}

		// Only here does the code become 1; every earlier failure keeps 7 or 6.
		if ( !TextUtils.isEmpty(streamUrl) && !TextUtils.isEmpty(streamVideoUrl) ) {
			code = 1;
		}

		// A true result from checkInterrupted replaces whatever code was set before, even 1.
		if ( checkInterrupted() ) {
			code = 2;
		}


		ConnectionStatusProvider.updateStatus(code);

		// The activity reference is cleared after posting, so a later run through the same
		// callback posts nothing until a new activity is assigned.
		if (callback != null) {
			CCLiveStreamActivity liveStreamActivity = callback.activity;
			if (liveStreamActivity != null) {
				liveStreamActivity.runOnUiThread( new ShowResultRunnable(liveStreamActivity, code, streamUrl, streamVideoUrl) );
				callback.activity = null;
			}
		}
	}
}
