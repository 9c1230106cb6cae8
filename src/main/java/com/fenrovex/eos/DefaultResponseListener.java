/*
 * A response listener that returns the code it receives and ignores param.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DefaultResponseListener implements ImageLinkService.ResponseListener {
    @Override
    public final int onResponse(int code, Object param) {
        return code;
    }
}
