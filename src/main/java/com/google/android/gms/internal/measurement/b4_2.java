package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import app.scroll.DispatchRunnable;

import jp.co.fenrovex.ic.cameraconnect.capture.CapturePreviewController;

/**
 * A completion callback handed to the camera, or the holder of a registered listener.
 * Kind 3 (stop of live view finished): stopLiveView runs again on the main thread (DispatchRunnable
 * case 27 reads s and q). Kind 4 (a shot's thumbnail downloaded): the capture preview shows it.
 * As a listener holder, q is "still registered", r the listener state and s the reporter.
 */
public final class b4_2 implements CameraState2 {
    public final int kind;
    public boolean q;
    public Object r;
    public Object s;
    public Object t;

    /** Kind 3: (3, capture activity, camera, keep live view). */
    public b4_2(int kind, Object owner, Object camera, boolean flag) {
        this.kind = kind;
        this.s = owner;
        this.t = camera;
        this.q = flag;
    }

    /** Kind 4: (preview controller, item, show result, 4). */
    public b4_2(Object owner, Object item, boolean flag, int kind) {
        this.kind = kind;
        this.s = owner;
        this.t = item;
        this.q = flag;
    }

    public androidx.emoji2.text.e_2 h() {
        return (androidx.emoji2.text.e_2) r;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        switch (kind) {
            case 3:
                new Handler(Looper.getMainLooper()).post(new DispatchRunnable(27, (Object) this));
                break;
            case 4:
                if (error != null && error.code == 0) {
                    final CapturePreviewController controller = (CapturePreviewController) s;
                    final com.fenrovex.eos.CameraItem item = (com.fenrovex.eos.CameraItem) t;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The preview button shows the newest shot, its cell is drawn, and
                            // the item on show gets its picture.
                            controller.updateCurrentItem();
                            if (controller.thumbnailView != null && controller.thumbnailView.adapter != null) {
                                controller.thumbnailView.adapter.notifyDataSetChanged();
                            }
                            if (item == controller.currentItem) {
                                controller.loadPreviewImage(item, q);
                            }
                        }
                    });
                }
                break;
            default:
                break;
        }
    }
}
