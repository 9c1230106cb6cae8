package androidx.emoji2.text;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import app.gpslog2.AppCallbackHub;
import app.image.CellRecyclerView;
import app.image.GalleryManager;
import app.image.ImageAdapter;
import app.image.MultiImageView;
import app.image.ScalableImageViewHolder;
import app.transfer.TransferListener;

import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;

import transfer.DownloadController;

/**
 * A step posted with one number q for the object r, chosen by kind: 3 hands the transfer queue's
 * status to the controller's observer, 6 (run on its own thread) deletes the q selected images,
 * reporting each step to the image screen r through an AppCallbackHub that holds this step,
 * 7 moves the new multi-image view to list position q, 8 loads the image of the cell that the
 * single-image list settled on (position q).
 */
public final class i_2 implements Runnable {
    public final int q;
    public final int kind;
    public final Object r;

    public i_2(int q, int kind, Object r) {
        this.q = q;
        this.kind = kind;
        this.r = r;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3: {
                TransferListener listener = ((DownloadController) r).observer;
                if (listener != null) {
                    listener.onProgress(q);
                }
                return;
            }
            case 6:
                GalleryManager.sInstance.deleteSelectedItems(new AppCallbackHub(6, this));
                return;
            case 7:
                ((MultiImageView) r).scrollToPosition(q, 0, false);
                return;
            case 8: {
                CellRecyclerView list = (CellRecyclerView) r;
                ImageAdapter adapter = list.cellSelectListener;
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(q);
                if (adapter != null && holder instanceof ScalableImageViewHolder) {
                    CCScalableImageView imageView = ((ScalableImageViewHolder) holder).scalableImageView;
                    adapter.bindImage((CameraItem) imageView.getTag(), null, imageView);
                }
                return;
            }
            default:
                return;
        }
    }
}
