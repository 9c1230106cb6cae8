/*
 * Caches the views of one inflated image row so the adapter can refill a recycled row without
 * looking them up again.
 */
package app.transfer;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DownloadItemHolder {
    public ImageView stateImage;
    public ImageView thumbnailImage;
    public TextView nameText = null;
    public TextView dateText = null;
    public ProgressBar progressBar = null;
}
