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
    public ProgressBar progressBar;
    public ImageView downloadedView;
    public ImageView ratingView;
    public ImageView formatView;
    public ImageView hdrView;
    public ImageView rawMovieView;

    public ThumbnailViewHolder(View view){
        super( view);
    }

    /**
     * Drops bitmaps and the click listener. Every icon field must be assigned, because each is
     * dereferenced without a null check, and progressBar is left untouched.
     */
    @Override
    public final void finalize() throws Throwable {
        ImageView imageView = this.imageView;
        imageView.setImageBitmap(null);
        imageView.setOnClickListener(null);
        downloadedView.setImageBitmap(null);
        ratingView.setImageBitmap(null);
        formatView.setImageBitmap(null);
        hdrView.setImageBitmap(null);
        rawMovieView.setImageBitmap(null);
        super.finalize();
    }
}
