// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package indexer;

import android.os.Handler;
import android.util.Log;

import java.lang.ref.Reference;

/**
 * The view-tree indexer of one activity: activityRef is the activity, handler the thread its
 * screenshot is drawn on. The Graph API that takes the tree can't be reached here, so the last
 * tree sent is kept in lastViewTree.
 */
public final class ScreenshotTask {
    private static final String TAG = "ScreenshotTask";

    public Reference activityRef;
    public Handler handler;
    public String lastViewTree;

    public static void logError() {
        Log.e(TAG, "Failed to take screenshot or build the view tree.");
    }

    public void sendViewTree(String viewTree) {
        this.lastViewTree = viewTree;
    }
}
