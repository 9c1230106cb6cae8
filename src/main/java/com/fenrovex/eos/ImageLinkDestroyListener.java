package com.fenrovex.eos;

import jp.co.fenrovex.android.imagelink.ImageLinkService;

/**
 * Receives the ImageLink service's destroy-end notification and ignores it, because onDestroyEnd
 * does nothing.
 */
public final class ImageLinkDestroyListener implements ImageLinkService.DestroyEndListener {
    public ImageLinkDestroyListener() {
    }

    @Override
    public final void onDestroyEnd() {
    }
}
