package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * サムネイル画像用ビュホルダー
 * Adapterで使用するView等を保持しておく
 */
public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public ProgressBar protectionProgress;
    public ImageView protectIcon;
    public ImageView ratingIcon;
    public ImageView playIcon;
    public ImageView hdrIcon;
    public ImageView multishotLIcon;

    public ThumbnailViewHolder(View view){
        super( view);
    }

    /**
     * Drops bitmaps and the click listener. Every icon field must be assigned, because each is
     * dereferenced without a null check, and protectionProgress is left untouched.
     */
    @Override
    public final void finalize() throws Throwable {
        ImageView imageView = this.imageView;
        imageView.setImageBitmap(null);
        imageView.setOnClickListener(null);
        protectIcon.setImageBitmap(null);
        ratingIcon.setImageBitmap(null);
        playIcon.setImageBitmap(null);
        hdrIcon.setImageBitmap(null);
        multishotLIcon.setImageBitmap(null);
        super.finalize();
    }
}
