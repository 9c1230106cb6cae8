// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package params;

import android.os.Bundle;
import android.util.Pair;

import appevents.ParamsState;

/** Sets and reads one parameter of an app event: in its bundle, else in the kept-aside state. */
public final class ParamFilter {
    private ParamFilter() {
    }

    /** The bundle with key set to value (a new bundle when there was none), and the state. */
    public static Pair apply(String key, String value, Bundle bundle, ParamsState state) {
        Bundle result = bundle == null ? new Bundle() : bundle;
        result.putString(key, value);
        return new Pair(result, state);
    }

    public static Object get(String key, Bundle bundle, ParamsState state) {
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.get(key);
        }
        return state == null ? null : state.values.get(key);
    }
}
