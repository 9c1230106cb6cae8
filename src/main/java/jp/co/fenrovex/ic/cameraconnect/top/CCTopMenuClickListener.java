/*
 * Click listener that sends a fixed AppScreen to the top activity as a tab selection, going
 * through the owning HomeTabsLayout's selectCallback. Nothing happens while that callback is null.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

/**
 * Both values of kind do the same thing: they pass the stored AppScreen to the activity's
 * onTabItemSelected with true.
 */
public final class CCTopMenuClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Only the owner's selectCallback is used, and it is read at click time rather than stored
     * here, so a callback assigned after construction still takes effect.
     */
    public final HomeTabsLayout owner;
    public final AppScreen operation;

    public CCTopMenuClickListener(HomeTabsLayout owner, AppScreen operation, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.operation = operation;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TopSelectCallback selectCallback = owner.selectCallback;
                if (selectCallback != null) {
                    // The cast assumes the callback is a TopActivityCallback; any other
                    // TopSelectCallback implementation would throw ClassCastException here.
                    TopActivityCallback ccTopActivity = (TopActivityCallback) selectCallback;
                    AppScreen operation = this.operation;
                    ccTopActivity.activity.onTabItemSelected(operation, true);
                }
                break;
            default:
                selectCallback = owner.selectCallback;
                if (selectCallback != null) {
                    TopActivityCallback ccTopActivity = (TopActivityCallback) selectCallback;
                    AppScreen operation = this.operation;
                    ccTopActivity.activity.onTabItemSelected(operation, true);
                }
               break;
        }
    }
}
