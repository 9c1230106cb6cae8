/*
 * Echoes back the integer that the image link service passes to onResponse, whatever the data, so
 * the service receives exactly the value it sent.
 */
package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

public final class PassThroughResponseListener implements ImageLinkService.ResponseListener {
    @Override
    public final int onResponse(int testConnectionReject, Object data) {
        return testConnectionReject;
    }
}
