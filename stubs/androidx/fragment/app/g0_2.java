// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package androidx.fragment.app;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.activity.result.contract.ActivityResultContract;

/**
 * Activity-result contract of the app's login flow (kind 3, registered as "facebook-login" by
 * TaskDispatcher): the launch input is the intent to start, the result is a Pair of the result
 * code and the returned intent, as TaskDispatcher kind 8 reads it.
 */
public final class g0_2 extends ActivityResultContract<Intent, Object> {
    public final int kind;

    public g0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return Pair.create(Integer.valueOf(resultCode), intent);
    }
}
