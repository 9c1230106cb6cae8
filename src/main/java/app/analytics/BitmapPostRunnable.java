package app.analytics;

import android.graphics.Bitmap;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import app.image.ImageAdapter;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;

/**
 * Hands a freshly decoded image to a view on the UI thread (post it to that view). Kind 11: view
 * is the single-image pager of the image screen; the page that currently shows item is bound
 * again with the bitmap (ImageAdapter.bindImage, which keeps a preview that is already shown).
 * Pages showing other items, and other kinds, are left alone.
 */
public final class BitmapPostRunnable implements Runnable {
    public final View view;
    public final CameraItem item;
    public final Bitmap bitmap;
    public final int kind;

    public BitmapPostRunnable(View view, CameraItem item, Bitmap bitmap, int kind) {
        this.view = view;
        this.item = item;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (this.kind != 11 || !(this.view instanceof RecyclerView)) {
            return;
        }
        RecyclerView pager = (RecyclerView) this.view;
        if (!(pager.getAdapter() instanceof ImageAdapter)) {
            return;
        }
        ImageAdapter adapter = (ImageAdapter) pager.getAdapter();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof CCScalableImageView && child.getTag() == this.item) {
                adapter.bindImage(this.item, this.bitmap, (CCScalableImageView) child);
                return;
            }
        }
    }
}
