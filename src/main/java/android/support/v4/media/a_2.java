package android.support.v4.media;

import android.content.Context;
import android.util.TypedValue;

import java.util.concurrent.Future;

import app.futures.PendingResult;

/** Theme helpers of the app's text and media formatting, and the caller's view of background work. */
public final class a_2 {
    private a_2() {
    }

    /** The result of the running work, as a PendingResult. */
    public static PendingResult a(Future work) {
        return new PendingResult(work);
    }

    /** The value of a theme attribute of the context, or null when the theme doesn't set it. */
    public static TypedValue d(Context context, int attrId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attrId, value, true)) {
            return value;
        }
        return null;
    }
}
