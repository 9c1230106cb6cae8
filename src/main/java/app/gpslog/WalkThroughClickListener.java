/*
 * Handles clicks on walkthrough screen buttons, with the type choosing what one listener class
 * does. Types 0 to 3 mark the walkthrough done and then finish, proceed, or record agreement as
 * false or true. Type 4 clears opt-in, resets the usage type and changes the footer's visibility.
 * Any other type asks for permission 1 with request code 2000 when its state is 1, and otherwise
 * finishes the activity.
 */
package app.gpslog;

import android.view.View;

import app.libversion.MultiHelper;

import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

public final class WalkThroughClickListener implements View.OnClickListener {
    public final int type;
    public final CCWalkThroughActivity activity;

    public WalkThroughClickListener(CCWalkThroughActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        CCWalkThroughActivity activity = this.activity;
        switch (this.type) {
            case 0:
                {
                    activity.getClass();
                    // Storing the done flag before leaving means the walkthrough counts as
                    // completed whichever of types 0 to 3 was clicked.
                    AppPreferences.instance.setWalkThroughDone(true);
                    activity.finish();
                    return;
                }
            case 1:
                {
                    activity.getClass();
                    AppPreferences.instance.setWalkThroughDone(true);
                    activity.proceed();
                    return;
                }
            case 2:
                {
                    activity.getClass();
                    AppPreferences.instance.setWalkThroughDone(true);
                    activity.setAgreement(false);
                    return;
                }
            case 3:
                {
                    activity.getClass();
                    AppPreferences.instance.setWalkThroughDone(true);
                    activity.setAgreement(true);
                    return;
                }
            case 4:
                {
                    AppPreferences preferences = AppPreferences.instance;
                    preferences.setOptIn(false);
                    preferences.setUsageType(0);
                    activity.setFooterVisibility(8);
                    return;
                }
            default:
                {
                    MultiHelper.getInstance().getClass();
                    // Unlike type 0, finishing here does not mark the walkthrough done.
                    if (MultiHelper.getPermissionState(1, activity) == 1) {
                        MultiHelper.getInstance().getClass();
                        MultiHelper.requestPermission(activity, 1, 2000);
                    } else {
                        activity.finish();
                    }
                    return;
                }
        }
    }
}
