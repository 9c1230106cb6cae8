/*
 * Returns the response type unchanged for every image link service response and does nothing with
 * the data.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class NoopResponseListener implements ImageLinkService.ResponseListener {
    @Override
    public final int onResponse(int responseType, Object data) {
        return responseType;
    }
}
