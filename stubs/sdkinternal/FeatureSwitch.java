// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package sdkinternal;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/** Which SDK features are on: those the server switched on (enabled); none can be fetched here. */
public final class FeatureSwitch {
    public static final Set<FeatureKey> enabled = Collections.synchronizedSet(EnumSet.noneOf(FeatureKey.class));

    private FeatureSwitch() {
    }

    public static boolean isEnabled(FeatureKey key) {
        return enabled.contains(key);
    }
}
