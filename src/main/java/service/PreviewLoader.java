package service;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.capture.CapturePreviewController;

/**
 * Holds the preview controller that asked for an item weakly, so a result arriving after the
 * screen is gone is dropped.
 */
public final class PreviewLoader {
    public final WeakReference ownerRef;

    public PreviewLoader(CapturePreviewController owner) {
        this.ownerRef = new WeakReference(owner);
    }
}
