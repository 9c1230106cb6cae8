/*
 * Wraps a live stream activity as an ActivityHolder; StreamSettingsView keeps one in
 * activityHolder.
 */
package app.livestream.listener;

import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

public final class ActivityReference implements ActivityHolder {
    public final CCLiveStreamActivity activity;

    public ActivityReference(CCLiveStreamActivity activity) {
        this.activity = activity;
    }
}
