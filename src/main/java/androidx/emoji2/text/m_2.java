package androidx.emoji2.text;

import android.content.Context;

/** The loader of the default emoji data of the app (a its context). */
public final class m_2 {
    public final Context a;

    public m_2(Context context) {
        this.a = context.getApplicationContext();
    }
}
