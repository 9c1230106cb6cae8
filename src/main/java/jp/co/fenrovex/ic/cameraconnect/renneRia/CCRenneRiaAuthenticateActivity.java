package jp.co.fenrovex.ic.cameraconnect.renneRia;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.renneria.AuthAction;
import app.renneria.RenneRiaManager;

import androidx.appcompat.app.AppCompatActivity;

import jp.co.fenrovex.ic.cameraconnect.capture.DeferredAction;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Logs in to or out of the user's cloud account through the service's web pages. The browser
 * comes back here with the service's redirect; a login ends with result 100 when it succeeded, a
 * logout with 200 (done) or 201 (not done).
 */
public class CCRenneRiaAuthenticateActivity extends AppCompatActivity {
    public static final int RESULT_LOGIN_SUCCESS = 100;

    public AuthAction authAction = AuthAction.LOGIN;
    /** True once the browser page is open, so that coming back without an answer cancels. */
    public boolean pageOpened = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        AuthAction action = (AuthAction) intent.getSerializableExtra("RENNERIA_AUTH_ACTION");
        if (action != null) {
            this.authAction = action;
        }
        // The browser's redirect may start this screen by itself.
        if (intent.getDataString() != null) {
            handleRedirect(intent.getDataString());
            return;
        }
        RenneRiaManager manager = RenneRiaManager.getInstance();
        AccountCheckResult result = this.authAction == AuthAction.LOGOUT
                ? manager.startSignout(this) : manager.startAuthorization(this);
        if (!AccountCheckResult.isSuccess(result)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        this.pageOpened = true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getDataString() != null) {
            handleRedirect(intent.getDataString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the browser with no redirect: the user left the page.
        RenneRiaManager manager = RenneRiaManager.getInstance();
        if (this.pageOpened && !manager.loggingIn && getIntent().getDataString() == null
                && manager.activity != this) {
            setResult(this.authAction == AuthAction.LOGOUT ? 201 : RESULT_CANCELED);
            finish();
        }
    }

    public void handleRedirect(String uri) {
        this.pageOpened = false;
        RenneRiaManager manager = RenneRiaManager.getInstance();
        if (RenneRiaManager.isSignoutUri(uri)) {
            manager.clearTokens();
            new Handler(Looper.getMainLooper()).post(new DeferredAction(2, true, this));
        } else if (RenneRiaManager.isRedirectUri(uri)) {
            if (manager.activity == null) {
                manager.activity = this;
            }
            manager.startLogin(uri);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The login has been checked (DispatchRunnable kind 2). */
    public void onLoginResult(AccountCheckResult result) {
        setResult(AccountCheckResult.isSuccess(result) ? RESULT_LOGIN_SUCCESS : RESULT_CANCELED);
        finish();
    }
}
