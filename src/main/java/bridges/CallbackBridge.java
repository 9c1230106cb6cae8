package bridges;

import com.facebook.FacebookException;

import facebook.FacebookLoginHelper;

/**
 * Tells the app the outcome of a Facebook login. Kind 18: the login helper in target learns
 * whether the user is signed in (onLoggedIn).
 */
public final class CallbackBridge {
    public final int kind;
    public final Object target;

    public CallbackBridge(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void onSuccess(Object result) {
        ((FacebookLoginHelper) target).onLoggedIn(true);
    }

    public void onCancel() {
        ((FacebookLoginHelper) target).onLoggedIn(false);
    }

    public void onError(FacebookException error) {
        ((FacebookLoginHelper) target).onLoggedIn(false);
    }
}
