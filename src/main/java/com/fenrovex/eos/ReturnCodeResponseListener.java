/*
 * A response listener that passes the return code through unchanged and ignores param.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class ReturnCodeResponseListener implements ImageLinkService.ResponseListener {
    @Override
    public final int onResponse(int returnCode, Object param) {
        return returnCode;
    }
}
