/*
 * Base for tasks that call Twitch HTTP endpoints. It keeps the client ID and access token that
 * subclasses send, and a shared map where a failed request leaves its exception message. It also
 * offers a helper that turns a prepared connection into a response body, and a token check built
 * on that helper. Because the map is shared, a later failure overwrites the message of an earlier
 * one.
 */
package app.twitch;

import app.concurrent.InterruptibleTask;
import app.core.ServerAddress;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Common base of the Twitch API callers
 */
public abstract class TwitchApiTask extends InterruptibleTask {

	/**
	 * Holds the error message of a failed request under the key "message".
	 */
	public final HashMap resultMap = new HashMap();

	/* ************************************************ */

	public final String accessToken;
	public final String clientId;

	/* ************************************************ */

	public TwitchApiTask(String clientId, String accessToken) {
		this.accessToken = accessToken;
		this.clientId    = clientId;
	}

	/* ************************************************ */

	public static String readResponse(HttpURLConnection con) throws IOException {
		// Connects with whatever method, headers and timeouts the caller already set on the
		// connection, so all of those must be configured before this call.
		con.connect();

		String responseData = null;
		// Only status 200 produces a body. Any other status, including 204, returns null, so
		// callers treat null as a failed request.
		int  status = con.getResponseCode();

		if (status == HttpURLConnection.HTTP_OK) {

			InputStream    is = con.getInputStream();
			String cEncoding = "UTF-8";

			InputStreamReader isr = new InputStreamReader(is, cEncoding);
			BufferedReader    reader = new BufferedReader(isr);

			StringBuilder builder = new StringBuilder();
			String s = reader.readLine();
			// Lines are joined without separators, so a multi-line body comes back as one line;
			// JSON parsing is not affected by this.
			while (s != null) {
				builder.append(s);
				s = reader.readLine();
			}
			reader.close();
			isr.close();
			is.close();

			responseData = builder.toString();
		}
		else {
			con.getResponseMessage();
		}

		return responseData;
	}

	/* ************************************************ */

	/**
	 *  Validating an access token
	 *
	 * @param  authStr Authorization String
	 * @return         token information, or null on failure
	 */
	public final HashMap validateToken(String authStr) {

		HashMap<String, String> result = null;

		HttpURLConnection con = null;

		String urlStr = "https://id.twitch.tv/oauth2/validate";

		try {

			URL url = new URL(ServerAddress.resolve(urlStr));
			con = (HttpURLConnection) url.openConnection();

			con.setRequestMethod("GET");
			con.setRequestProperty("Authorization", authStr);
			con.setConnectTimeout(30000);
			con.setReadTimeout(30000);

			String responseData = readResponse(con);

			if (responseData != null) {

				JSONObject jsonObject = new JSONObject(responseData);
				// getString throws if any of these keys is missing. That falls to the generic
				// catch below, so result stays null and the message is stored; a partly filled map
				// is never returned.
				String clientId  = jsonObject.getString("client_id");
				String loginId   = jsonObject.getString("login");
				String userId    = jsonObject.getString("user_id");
				String expiresIn = jsonObject.getString("expires_in");

				result = new HashMap<String, String>();
				result.put("client_id" , clientId);
				result.put("login"     , loginId);
				result.put("user_id"   , userId);
				result.put("expires_in", expiresIn);
			}

		} catch (InterruptedIOException e) {
			// An interrupted connect or read marks the task as interrupted in addition to
			// recording the message.
			interrupted = true;
			e.printStackTrace();
			resultMap.put("message", e.getMessage());

		} catch (Exception e) {
			e.printStackTrace();
			resultMap.put("message", e.getMessage());

		} finally {
			// The connection is released whether the request succeeded, failed or threw.
			if (con != null) {
				con.disconnect();
			}
		}

		return result;
	}
}
