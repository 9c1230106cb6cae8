// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.util.n_2;

import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * The Google account credential of the YouTube login: the account look-up (authHandler, the
 * AccountManager in a CameraCaptureController of kind 20), the screen's context, the OAuth scope
 * ("oauth2: " and the scopes), the retry back-off, and the account the user picked (selectedAccount,
 * accountName; both null until one is picked).
 */
public final class TopicInfoCallback {
    public CameraCaptureController authHandler;
    public Context context;
    public String scope;
    public n_2 backOff;
    public Account selectedAccount;
    public String accountName;
}
