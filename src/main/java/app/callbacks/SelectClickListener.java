/*
 * Routes a click to the owner view's SelectCallback3, choosing which method to call by the id
 * fixed at construction.
 */
package app.callbacks;

import android.view.View;

public final class SelectClickListener implements View.OnClickListener {
    public final int callbackId;
    public final WifiSettingStartView owner;

    public SelectClickListener(WifiSettingStartView owner, int callbackId) {
        this.callbackId = callbackId;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        WifiSettingStartView wifiSettingStartView = this.owner;
        // Id 0 calls onPasswordToggleClick, and every other id calls onSecurityClick. The callback
        // is read from the owner on each click, so one set later still takes effect, and a null
        // callback makes the click do nothing.
        switch (this.callbackId) {
            case 0:
                SelectCallback3 selectCallback3 = wifiSettingStartView.selectCallback;
                if (selectCallback3 != null) {
                    selectCallback3.onPasswordToggleClick();
                    return;
                }
                return;
            default:
                SelectCallback3 callback = wifiSettingStartView.selectCallback;
                if (callback != null) {
                    callback.onSecurityClick();
                    return;
                }
                return;
        }
    }
}
