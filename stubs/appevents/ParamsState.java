// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package appevents;

import java.util.HashMap;
import java.util.Map;

/** Parameters kept aside from an event's bundle (defaults: none). */
public final class ParamsState {
    public static final Map defaults = new HashMap();

    public final Map values = new HashMap();
}
