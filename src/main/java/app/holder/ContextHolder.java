package app.holder;

import android.content.Context;

/** Holds the application context the measurement code works in. */
public final class ContextHolder {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
