// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package fbcore;

import android.content.Intent;

/** Hands an activity result to the Facebook flow that started that activity. */
public interface CallbackRegistry {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
