// Stand-in for Play's in-app review (Play Core), which needs the Play Store: the review flow ends at once.
package review;

import android.app.PendingIntent;

/** A review start: the intent that shows the review dialog, or skipFlow when none is to be shown. */
public final class ReviewInfoData extends ReviewInfo {
    public final PendingIntent confirmationIntent;
    public final boolean skipFlow;

    public ReviewInfoData(PendingIntent confirmationIntent, boolean skipFlow) {
        this.confirmationIntent = confirmationIntent;
        this.skipFlow = skipFlow;
    }
}
