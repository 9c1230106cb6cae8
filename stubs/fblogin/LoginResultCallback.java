// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fblogin;

import android.content.Intent;

import fbinternal.CallbackRegistryImpl;

/** The login's activity-result callback for any registry: finishes the login without a caller to tell. */
public final class LoginResultCallback implements CallbackRegistryImpl.Callback {
    public final LoginController controller;

    public LoginResultCallback(LoginController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent data) {
        return controller.onActivityResult(resultCode, data, null);
    }
}
