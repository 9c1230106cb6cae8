// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package appevents;

import org.json.JSONObject;

/** One app event: its name, whether the SDK logged it by itself (isImplicit), and its JSON form. */
public final class AppEventRecord {
    public final String name;
    public final boolean isImplicit;
    public final JSONObject jsonObject;

    public AppEventRecord(String name, boolean isImplicit, JSONObject jsonObject) {
        this.name = name;
        this.isImplicit = isImplicit;
        this.jsonObject = jsonObject;
    }
}
