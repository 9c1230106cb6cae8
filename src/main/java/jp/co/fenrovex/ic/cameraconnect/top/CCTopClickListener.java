/*
 * Click listener that carries a fixed kind and a CCTopActivity, and on each click runs one
 * top-screen action chosen by that kind. Depending on the kind, it opens the connect guide,
 * selects a tab, starts the in-app notice activity under the activity's operation lock, or hides
 * the camera swipe coach mark and stores that choice in AppPreferences.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Intent;
import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.inAppNotice.CCInAppNoticeActivity;

/**
 * kind picks the action. 0 opens the connect guide and 1 selects the SETTING screen. 2 and 3 open
 * CCInAppNoticeActivity, and any other value hides the camera swipe coach mark.
 */
public final class CCTopClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; one class serves several buttons, and each button tells its
     * action apart only through this value.
     */
    public final int kind;
    public final CCTopActivity activity;

    public CCTopClickListener(CCTopActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.activity.openSyvaRa(null, null);
                break;
            case 1:
                this.activity.onTabItemSelected(AppScreen.SETTING, true);
                break;
            case 2:
                // The Intent is only started when no operation is in progress and tryLockOperation
                // succeeds, so a tap that arrives while another operation holds the lock does
                // nothing.
                if (this.activity.operationInProgress || !this.activity.tryLockOperation()) {
                    break;
                }
                CCTopActivity ccTopActivity = this.activity;
                ccTopActivity.startActivity(new Intent(ccTopActivity, CCInAppNoticeActivity.class));
                break;
            case 3:
                // Same guard as kind 2; both kinds start the same activity with no extras.
                if (this.activity.operationInProgress || !this.activity.tryLockOperation()) {
                    break;
                }
                CCTopActivity ccTopActivity2 = this.activity;
                ccTopActivity2.startActivity(new Intent(ccTopActivity2, CCInAppNoticeActivity.class));
                break;
            default:
                // The view is hidden even when the editor is null, so the coach mark disappears
                // for now while the stored flag stays unchanged.
                this.activity.findViewById(R.id.top_group_coach_camera_swipe).setVisibility(View.GONE);
                if (AppPreferences.INSTANCE.editor != null) {
                    AppPreferences.INSTANCE.editor.putBoolean("DISP_TOP_COACH_CAMERA_SWIPE", false);
                    // SharedPreferences.Editor.commit writes synchronously on the calling thread,
                    // here the UI thread.
                    AppPreferences.INSTANCE.editor.commit();
                }
                break;
        }
    }
}
