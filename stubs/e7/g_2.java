// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package e7;

import android.content.Context;

/**
 * The app instance that installation data belongs to: a its context, c() the key its files are
 * named by. a() fails once the instance was deleted.
 */
public final class g_2 {
    public final Context a;
    public final String name;
    public boolean deleted;

    public g_2(Context a, String name) {
        this.a = a;
        this.name = name;
    }

    public void a() {
        if (deleted) {
            throw new IllegalStateException("the app instance was deleted");
        }
    }

    public String c() {
        return name;
    }
}
