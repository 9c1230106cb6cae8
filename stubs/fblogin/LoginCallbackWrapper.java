// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fblogin;

import android.content.Intent;

import fbinternal.CallbackRegistryImpl;

/** The login's activity-result callback that tells the given callback (a bridges.CallbackBridge) the outcome. */
public final class LoginCallbackWrapper implements CallbackRegistryImpl.Callback {
    public final LoginController controller;
    public final Object callback;

    public LoginCallbackWrapper(LoginController controller, Object callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return controller.onActivityResult(resultCode, data, callback);
    }
}
