package web;

import android.content.Intent;
import android.net.Uri;

/**
 * The camera guide web pages that the connection help opens. The model pages are picked in
 * ActionHandler; this is the general page for a model without one of its own (and in the China
 * region).
 */
public final class CameraGuideLinks {
    public static final String DEFAULT_URL = "https://start.example/m.html?utm_source=a&utm_medium=cc";

    private CameraGuideLinks() {
    }

    /** A browser intent for the general camera guide page, started as a new task. */
    public static Intent defaultIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DEFAULT_URL));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
