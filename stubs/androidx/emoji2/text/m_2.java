// Stand-in for the emoji2 library's font loading, which fetches the emoji font from a font provider that this host lacks: the load reports a failure.
package androidx.emoji2.text;

import android.content.Context;

/** The loader of the default emoji data of the app (a its context). */
public final class m_2 {
    public final Context a;

    public m_2(Context context) {
        this.a = context.getApplicationContext();
    }
}
