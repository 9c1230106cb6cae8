// Stand-in for Play's install referrer client, which needs the Play Store: no referrer is ever reported.
package state;

import android.content.Context;

import fbcore.SdkConfig;
import referrer.ReferrerClient;

/**
 * Follows one install-referrer request: client asked the Play Store, callback takes the referrer.
 * Code 2 (not supported) marks the referrer as settled, so it is not asked for again.
 */
public final class StateHolder {
    public final ReferrerClient client;
    public final Object callback;

    public StateHolder(ReferrerClient client, Object callback) {
        this.client = client;
        this.callback = callback;
    }

    public void onSetupFinished(int responseCode) {
        if (responseCode == 2) {
            SdkConfig.getContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE)
                    .edit().putBoolean("is_referrer_updated", true).apply();
        }
        client.endConnection();
    }
}
