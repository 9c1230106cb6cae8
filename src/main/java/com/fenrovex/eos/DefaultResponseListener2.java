/*
 * Answers every image link service response by returning the response type it was given, ignoring
 * the data.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class DefaultResponseListener2 implements ImageLinkService.ResponseListener {
    @Override
    public final int onResponse(int responseType, Object data) {
        return responseType;
    }
}
