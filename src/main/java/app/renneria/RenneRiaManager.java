package app.renneria;

import app.core.ServerAddress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import account.IdAuthenticator;
import app.fcm.InAppNoticeManager;
import app.fcm.UserDataTask;
import app.libversion.MultiHelper;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;

/**
 * The user's cloud account: login through the account service's web page (authorization code
 * with PKCE), the tokens, the user information and the cameras registered to the account. The
 * service's answers are stored in the app's preferences under the RENNERIA_* keys.
 */
public final class RenneRiaManager {
    public static final String REDIRECT_URI = "com.example.cameraapp.scheme.accountid://redirect";
    public static final String SIGNOUT_URI = "com.example.cameraapp.scheme.accountid://signout";
    public static final String SERVICE_URL = "https://accounts.example";
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    /** Register states of a camera on the account. */
    public static final int REGISTER_STATE_REGISTERED = 1;
    public static final int REGISTER_STATE_NOT_REGISTERED = 2;
    public static final int REGISTER_STATE_REGISTERING = 3;

    public static RenneRiaManager instance = null;

    public Context appContext = null;
    /** The screen that started the login; it gets the result. */
    public Activity activity = null;
    public boolean loggingIn = false;
    /** PKCE secret of the login under way. */
    public String codeVerifier = null;
    public String nonce = null;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized RenneRiaManager getInstance() {
        if (instance == null) {
            instance = new RenneRiaManager();
            CCApp app = CCApp.getInstance();
            instance.appContext = app != null ? app.getApplicationContext() : null;
        }
        return instance;
    }

    /** One name=value pair of a form body, followed by the separator. */
    public static String formParam(String name, String value) {
        return name + "=" + value + "&";
    }

    public static boolean isRedirectUri(String uri) {
        return uri != null && uri.startsWith(REDIRECT_URI);
    }

    public static boolean isSignoutUri(String uri) {
        return uri != null && uri.startsWith(SIGNOUT_URI);
    }

    /** Account registration was declined for this phone, so the account features stay hidden. */
    public static boolean isRegistBlocked() {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        return preferences != null && preferences.getBoolean("RENNERIA_IS_REGIST_BROCKED", false);
    }

    /** 2 while a user is logged in, else 1. */
    public int getLoginStatus() {
        return AppPreferences.instance.isLoggedIn() ? 2 : 1;
    }

    public void clearTokens() {
        AppPreferences preferences = AppPreferences.instance;
        SharedPreferences.Editor editor = preferences.editor;
        if (editor == null) {
            return;
        }
        editor.remove("RENNERIA_IDTOKEN");
        editor.remove("RENNERIA_ACCESSTOKEN");
        editor.remove("RENNERIA_REFRESHTOKEN");
        editor.remove("RENNERIA_TOKEN_LAST_UPDATE_TIME");
        editor.remove("RENNERIA_TOKEN_EXP_TIME");
        editor.remove("RENNERIA_EMAIL");
        editor.remove("RENNERIA_MY_CAMERA_LIST");
        editor.putString("RENNERIA_UUID", "");
        editor.putBoolean("RENNERIA_IS_LOGIN", false);
        editor.commit();
    }

    /** The login page needs a browser; its absence is reported as error 127. */
    public AccountCheckResult checkChromeVersion() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SERVICE_URL));
        return MultiHelper.canResolveIntent(intent) ? AccountCheckResult.OK : AccountCheckResult.fromCode(127);
    }

    /** Opens a page of the account service in the browser. */
    public AccountCheckResult openLoginPage(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!MultiHelper.canResolveIntent(intent)) {
            return AccountCheckResult.fromCode(127);
        }
        activity.startActivity(intent);
        return AccountCheckResult.SUCCESS;
    }

    /**
     * Starts a login: the service's authorization page opens in the browser and comes back to
     * REDIRECT_URI with a code, which startLogin exchanges for the tokens.
     */
    public AccountCheckResult startAuthorization(Activity activity) {
        SecureRandom random = new SecureRandom();
        byte[] secret = new byte[32];
        random.nextBytes(secret);
        this.codeVerifier = Base64.encodeToString(secret, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        byte[] nonceBytes = new byte[16];
        random.nextBytes(nonceBytes);
        this.nonce = Base64.encodeToString(nonceBytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        String challenge;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(this.codeVerifier.getBytes("US-ASCII"));
            challenge = Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (Exception e) {
            return AccountCheckResult.fromCode(121);
        }
        String url = Uri.parse(SERVICE_URL + "/oauth2/authorize").buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", "openid")
                .appendQueryParameter("code_challenge", challenge)
                .appendQueryParameter("code_challenge_method", "S256")
                .appendQueryParameter("nonce", this.nonce)
                .build().toString();
        AccountCheckResult result = openLoginPage(activity, url);
        if (AccountCheckResult.isSuccess(result)) {
            this.activity = activity;
            this.loggingIn = true;
        }
        return result;
    }

    /** Opens the service's sign-out page; it comes back to SIGNOUT_URI. */
    public AccountCheckResult startSignout(Activity activity) {
        String url = Uri.parse(SERVICE_URL + "/oauth2/signout").buildUpon()
                .appendQueryParameter("client_id", CLIENT_ID)
                .appendQueryParameter("redirect_uri", SIGNOUT_URI)
                .build().toString();
        return openLoginPage(activity, url);
    }

    /** Exchanges the code of the redirect for the tokens, on a worker thread. */
    public void startLogin(String redirectUri) {
        this.loggingIn = true;
        new Thread(new DispatchRunnable(this, 2, redirectUri)).start();
    }

    /** Runs an account request on the manager's worker thread. */
    public void execute(Runnable task) {
        this.executor.execute(task);
    }

    /** Brings the access token up to date and hands it to the listener. */
    public void runAsync(SettingsListener listener) {
        execute(new TokenRequest(this, listener));
    }

    /**
     * A valid access token: the stored one while it has not expired, else a refreshed one. The
     * status is 1 on success and 121 when there is no login or the refresh failed.
     */
    public static AccountCheckResult refreshToken(RenneRiaManager manager) {
        AppPreferences preferences = AppPreferences.instance;
        SharedPreferences stored = preferences.preferences;
        if (!preferences.isLoggedIn() || stored == null) {
            return AccountCheckResult.fromCode(121);
        }
        long now = System.currentTimeMillis() / 1000L;
        long expiry = 0L;
        try {
            expiry = Long.parseLong(stored.getString("RENNERIA_TOKEN_EXP_TIME", "0"));
        } catch (NumberFormatException e) {
            expiry = 0L;
        }
        if (now < expiry) {
            return AccountCheckResult.SUCCESS;
        }
        String refreshToken = IdAuthenticator.decrypt(stored.getString("RENNERIA_REFRESHTOKEN", ""));
        if (refreshToken == null || refreshToken.isEmpty()) {
            return AccountCheckResult.fromCode(121);
        }
        try {
            String body = formParam("grant_type", "refresh_token")
                    + formParam("refresh_token", URLEncoder.encode(refreshToken, "UTF-8"))
                    + formParam("client_id", CLIENT_ID);
            JSONObject response = request(SERVICE_URL + "/oauth2/access_token", "POST", body, null);
            if (response == null) {
                return AccountCheckResult.fromCode(121);
            }
            SharedPreferences.Editor editor = preferences.editor;
            if (editor != null) {
                editor.putString("RENNERIA_ACCESSTOKEN", IdAuthenticator.encrypt(response.getString("access_token")));
                if (response.has("refresh_token")) {
                    editor.putString("RENNERIA_REFRESHTOKEN", IdAuthenticator.encrypt(response.getString("refresh_token")));
                }
                editor.putString("RENNERIA_TOKEN_LAST_UPDATE_TIME", Long.toString(now));
                editor.putString("RENNERIA_TOKEN_EXP_TIME", Long.toString(now + response.getInt("expires_in")));
                editor.commit();
            }
            notifyTokenUpdated();
            return AccountCheckResult.SUCCESS;
        } catch (Exception e) {
            return AccountCheckResult.fromCode(121);
        }
    }

    /** New tokens may belong to another user: the notice topics follow the account. */
    public static void notifyTokenUpdated() {
        new Thread(new UserDataTask(InAppNoticeManager.instance, 1)).start();
    }

    /** Reads the user's e-mail address from the service into RENNERIA_EMAIL. */
    public static void fetchUserInfo() {
        if (!AccountCheckResult.isSuccess(refreshToken(getInstance()))) {
            return;
        }
        JSONObject user = request(SERVICE_URL + "/account/users/me", "GET", null, IdAuthenticator.loadAccessToken());
        AppPreferences preferences = AppPreferences.instance;
        if (user != null && preferences.editor != null) {
            preferences.editor.putString("RENNERIA_EMAIL", user.optString("email", ""));
            preferences.editor.commit();
        }
    }

    /**
     * Whether the camera is on the account, from the product list fetched last: registered,
     * being registered from this phone, or not registered.
     */
    public static int getRegisterState(int modelId, String productName, String serialNumber, String address) {
        SharedPreferences preferences = AppPreferences.instance.preferences;
        if (preferences == null || serialNumber == null) {
            return REGISTER_STATE_NOT_REGISTERED;
        }
        try {
            JSONArray products = new JSONObject(preferences.getString("RENNERIA_MY_CAMERA_LIST", "{\"products\":[]}")).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                if (serialNumber.equals(products.getJSONObject(i).optString("serialNumber"))) {
                    return REGISTER_STATE_REGISTERED;
                }
            }
        } catch (Exception e) {
            // An unreadable list counts as no registered camera.
        }
        String registering = preferences.getString("RENNERIA_MY_CAMERA_REGISTERING", "");
        if (address != null && !address.isEmpty() && registering.contains(address)) {
            return REGISTER_STATE_REGISTERING;
        }
        return REGISTER_STATE_NOT_REGISTERED;
    }

    /**
     * The product name that a registration sends. One model id can carry several regional names
     * joined by a line break (see CameraHelper.registerCameraModels); the first one is sent.
     */
    public static String encodeProductName(String productName, int modelId) {
        String name = productName;
        int lineBreak = name.indexOf('\n');
        if (lineBreak >= 0) {
            name = name.substring(0, lineBreak);
        }
        return name.trim();
    }

    /** Drops the camera with this MAC address from the list of cameras being registered. */
    public static void removeRegisteringCamera(String macAddress) {
        AppPreferences preferences = AppPreferences.instance;
        SharedPreferences stored = preferences.preferences;
        String registering = stored != null ? stored.getString("RENNERIA_MY_CAMERA_REGISTERING", "") : "";
        if (registering.isEmpty() || macAddress == null) {
            return;
        }
        try {
            JSONObject list = new JSONObject(registering);
            JSONArray cameras = list.getJSONArray("RegisteringCameraList");
            JSONArray kept = new JSONArray();
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject camera = cameras.getJSONObject(i);
                if (!macAddress.equals(camera.optString("macAddress"))) {
                    kept.put(camera);
                }
            }
            list.put("RegisteringCameraList", kept);
            preferences.setMyCameraRegistering(kept.length() == 0 ? "" : list.toString());
        } catch (Exception e) {
            // An unreadable list is left as it is.
        }
    }

    /**
     * The result code for an error code in the service's answer to a registration: an expired
     * or rejected token counts as no login (121), anything else as a failed request (126).
     */
    public static int errorCodeToStatus(RenneRiaManager manager, String errorCode) {
        if (errorCode != null && (errorCode.contains("token") || errorCode.contains("TOKEN") || errorCode.contains("unauthorized"))) {
            return 121;
        }
        return 126;
    }

    /** The message text for an error code in the service's answer, in the form of "error_OK". */
    public static String errorCodeToMessage(RenneRiaManager manager, String errorCode) {
        return "error_" + errorCode;
    }

    /** A JSON request to the service; null for any answer but 200 or a failure. */
    public static JSONObject request(String url, String method, String body, String accessToken) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setRequestMethod(method);
            if (accessToken != null) {
                connection.setRequestProperty("Authorization", "Bearer ".concat(accessToken));
            }
            if (body != null) {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(bytes.length);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            if (connection.getResponseCode() != 200) {
                connection.disconnect();
                return null;
            }
            StringBuilder text = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            }
            return new JSONObject(text.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /** runAsync's work: the token check, then the answer to the listener. */
    public static final class TokenRequest implements Runnable {
        public final RenneRiaManager manager;
        public final SettingsListener listener;

        public TokenRequest(RenneRiaManager manager, SettingsListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        @Override
        public void run() {
            AccountCheckResult result = refreshToken(this.manager);
            String token = AccountCheckResult.isSuccess(result) ? IdAuthenticator.loadAccessToken() : null;
            if (this.listener != null) {
                this.listener.onResponse(result, token);
            }
        }
    }
}
