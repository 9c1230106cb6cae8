// Stand-in for Play's install referrer client, which needs the Play Store: no referrer is ever reported.
package referrer;

import android.content.Context;
import android.content.pm.PackageManager;

import state.StateHolder;

/**
 * Asks the Play Store for the referrer that installed the app. The Play Store's referrer service
 * can't be bound here: without the Play Store the answer is 1 (service unavailable), with it 2
 * (feature not supported).
 */
public final class ReferrerClient {
    private final Context context;
    public boolean connected;

    public ReferrerClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startConnection(StateHolder listener) {
        int code;
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            code = 2;
        } catch (PackageManager.NameNotFoundException e) {
            code = 1;
        }
        listener.onSetupFinished(code);
    }

    public void endConnection() {
        connected = false;
    }
}
