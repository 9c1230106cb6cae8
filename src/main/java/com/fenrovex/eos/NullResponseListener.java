/*
 * Accepts any ImageLink response and returns its result code without using the data.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class NullResponseListener implements ImageLinkService.ResponseListener {

    @Override
    public final int onResponse(int result, Object data) {
        return result;
    }
}
