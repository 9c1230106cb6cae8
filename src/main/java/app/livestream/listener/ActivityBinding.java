/*
 * Holds a live stream activity as an AppState, fixed at construction.
 */
package app.livestream.listener;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

public final class ActivityBinding implements AppState {
    public final CCLiveStreamActivity activity;

    public ActivityBinding(CCLiveStreamActivity activity) {
        this.activity = activity;
    }
}
