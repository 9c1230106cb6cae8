/*
 * Feeds a RecyclerView of captured-item thumbnails from items, drawing each cell's picture and its
 * format, HDR, RAW-movie and rating badges. A tap finds the cell's adapter position and makes that
 * item the single selection. The adapter then reports it to selectionListener as a
 * CapturePreviewController and rebinds every cell so the selected state is redrawn. An item whose
 * getLabel() is null gets no bitmap, and binding instead asks the same controller for the full
 * image. The attached RecyclerView is held from attach until detach, when the lists are also
 * dropped.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.connect.CameraConnectManager;
import app.media.MediaFormatUtils;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EosFormat;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;

/**
 * Extends the raw Adapter type, so onBindViewHolder casts each holder to the ThumbnailViewHolder
 * built in onCreateViewHolder.
 */
public final class CaptureThumbnailAdapter
        extends RecyclerView.Adapter
implements View.OnClickListener {

    /**
     * Backing list: bound positions index straight into it, and selection matches entries by
     * reference.
     */
    public ArrayList<CameraItem> items;
    /**
     * Keyed by groupId. A JPEG-ordinal or HEIF-ordinal item whose groupId has an entry here gets
     * the combined RAW badge.
     */
    public SparseArray<CameraItem> pairedRaws;
    /**
     * Current selection, or null when nothing is selected; it is compared with == and never by
     * equals().
     */
    public CameraItem selectedItem;
    public RecyclerView recyclerView;
    /**
     * Must be a CapturePreviewController, because each use casts it to that type.
     */
    public CaptureCallback selectionListener;
    /**
     * When false, no rating badge is shown for any item.
     */
    public boolean showRating;

    /**
     * Returns 0 while items is null, so no cells are bound after onDetachedFromRecyclerView() clears the list.
     */
    @Override
    public final int getItemCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    /**
     * Keeps the attached list. onCreateViewHolder() reads its layout manager, and onClick() ignores taps while this
     * is null.
     */
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        ThumbnailViewHolder holder = (ThumbnailViewHolder)viewHolder;

        ImageView imgView = holder.imageView;

        CameraItem item = this.items.get(position);
        Bitmap bitmap;
        // A labelled item is decoded through ImageProcessor right after markInitialized(). An
        // unlabelled one shows no picture, and requestFullImage is called with false as the second
        // argument.
        if (item.getLabel() != null) {
            ImageProcessor.markInitialized();
            bitmap = ImageProcessor.decodeRotatedImage(item);
        } else {
            bitmap = null;
            if (selectionListener != null) {
                ((CapturePreviewController) selectionListener).requestFullImage(item, false);
            }
        }

        ImageView formatView = holder.formatView;
        ImageView hdrView = holder.hdrView;
        ImageView rawMovieView = holder.rawMovieView;
        ImageView ratingView = holder.ratingView;

        imgView.setImageBitmap(bitmap);

        int formatResId = 0;
        // Cases follow the EosFormat ordinals
        switch (item.format.ordinal()) {
            // Ordinal 1 shows the RAW+JPEG badge only when a paired RAW exists; a lone item keeps
            // 0, so its badge is hidden.
            case 1:
                CameraItem rawItem = this.pairedRaws.get(item.groupId);
                if( rawItem != null ) formatResId = R.drawable.image_thumb_rawjpeg;
                break;
            // Ordinal 6 always gets a badge: the RAW+HEIF one when paired, and the plain HEIF one
            // otherwise.
            case 6:
                {
                    CameraItem pairedRawItem = this.pairedRaws.get(item.groupId);
                    if( pairedRawItem != null ) formatResId = R.drawable.image_thumb_rawheif;
                    else                          formatResId = R.drawable.image_thumb_heif; }
                break;
            // Ordinals 2, 3, 5 and 10 share the RAW badge. Ordinals not listed in this switch keep
            // 0 and hide the badge.
            case 2:
            case 3:
            case 5:
            case 10:
                formatResId = R.drawable.image_thumb_raw;
                break;
            case 7:
                formatResId = R.drawable.image_thumb_movie_avi;
                break;
            case 8:
                formatResId = R.drawable.image_thumb_movie_mov;
                break;
            case 9:
                // Only labelled items get a badge. MP4 is the default, replaced only when chroma
                // sampling and codec type are both non-zero and the codec is 0x01
                // (image_thumb_xf_avc) or 0x03 (image_thumb_xf_hevc). For example, codec 0x02
                // stays MP4.
                if( item.getLabel() != null )
                {
                    formatResId =  R.drawable.image_thumb_movie_mp4;
                    if( item.getChromaSampling() != 0 && item.getVideoCodecType() != 0 )
                    {
                        int videoCodecType = item.getVideoCodecType();
                        if( videoCodecType == 0x01 )
                        {
                            formatResId =  R.drawable.image_thumb_xf_avc;
                        }
                        else if( videoCodecType == 0x03 )
                        {
                            formatResId =  R.drawable.image_thumb_xf_hevc;
                        }
                    }
                }
                break;
        }

        // INVISIBLE keeps the format badge's space in the layout, whereas the HDR, RAW-movie and
        // rating badges use GONE and give their space up.
        if (formatResId != 0) {
            formatView.setImageResource(formatResId);
            formatView.setVisibility(View.VISIBLE);
        } else {
            formatView.setVisibility(View.INVISIBLE);
        }

        if (item.isHdr) {
            hdrView.setVisibility(View.VISIBLE);
        } else {
            hdrView.setVisibility(View.GONE);
        }

        if (item.format == EosFormat.EOS_FORMAT_CRM) {
            rawMovieView.setVisibility(View.VISIBLE);
        } else {
            rawMovieView.setVisibility(View.GONE);
        }

        int ratingResId = 0;
        // Priority values 1 and 7 suppress the rating badge even when showRating is true.
        // Otherwise MediaFormatUtils picks the icon, and a 0 result hides the badge.
        if (this.showRating && item.getPriority() != 1 && item.getPriority() != 7) {
            ratingResId = MediaFormatUtils.getRatingIconResId(item);
        }

        if (ratingResId != 0) {
            ratingView.setImageResource(ratingResId);
            ratingView.setVisibility(View.VISIBLE);
        } else {
            ratingView.setVisibility(View.GONE);
        }

        // The comparison is by reference, so an equal but distinct CameraItem instance is not
        // marked selected.
        imgView.setSelected(selectedItem == items.get(position));

        CameraConnectManager.getCameraStandbyMode();
        // The downloaded marker and progress bar are hidden on every bind, whatever the item is.
        ImageView downloadedImg = holder.downloadedView;
        downloadedImg.setVisibility(View.GONE);

        ProgressBar progressBar = holder.progressBar;
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Requires the adapter to be attached, because it reads recyclerView's layout manager, which
     * must be a LinearLayoutManager.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.capture_thumbnail_img_btn, parent, false);
        ImageView imgView = contentView.findViewById(R.id.capture_thumbnail_img);
        // The adapter itself handles taps, finding the cell from the clicked view instead of
        // storing a position in the holder.
        imgView.setOnClickListener(this);

        // Stretch the cell across the list's cross axis
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams)contentView.getLayoutParams();

        // When the layout manager's orientation is 0 (horizontal) the cell fills the list height, otherwise its width.
        if (((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation() == 0) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        contentView.setLayoutParams(layoutParams);

        // Child views are looked up once here, so binding never calls findViewById.
        ThumbnailViewHolder holder = new ThumbnailViewHolder(contentView);
        holder.imageView = contentView.findViewById(R.id.capture_thumbnail_img);
        holder.formatView = contentView.findViewById(R.id.capture_thumbnail_format_img);
        holder.hdrView = contentView.findViewById(R.id.capture_thumbnail_hdr_img);
        holder.rawMovieView = contentView.findViewById(R.id.capture_thumbnail_raw_movie_img);
        holder.ratingView = contentView.findViewById(R.id.capture_thumbnail_rating_img);
        holder.downloadedView = contentView.findViewById(R.id.capture_thumbnail_downloaded_Img);
        holder.progressBar = contentView.findViewById(R.id.capture_thumbnail_progress);

        return holder;
    }

    /**
     * Drops the list, the pairing map and the view reference, so getItemCount() then reports 0.
     */
    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        items = null;
        pairedRaws = null;

        this.recyclerView = null;
    }

    /**
     * Takes an adapter position; any position outside the list, such as -1, selects null and so
     * clears the selection. Reselecting the current item returns early, without notifying the
     * listener or redrawing.
     */
    public final void selectItem(int position) {

        CameraItem newItem = null;
        if (0 <= position && position < this.items.size()) {
            newItem = this.items.get(position);
        }
        if (this.selectedItem == newItem) {
            return;
        }
        this.selectedItem = newItem;

        if (selectionListener != null) {
            ((CapturePreviewController) selectionListener).setCurrentItem(newItem);
        }

        // Rebinds every cell, because both the old and the new selection need their selected state
        // redrawn.
        notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        // Taps that arrive after detach are ignored.
        if (this.recyclerView == null) {
            return;
        }
        ImageView image = (ImageView) view;
        BitmapDrawable drawable = (BitmapDrawable) image.getDrawable();
        // A thumbnail whose drawable holds no bitmap cannot be selected.
        if (drawable.getBitmap() == null) {
            return;
        }

        // クリック位置がRecyclerView のセル位置の判定
        RecyclerView.ViewHolder cellHolder = this.recyclerView.findContainingViewHolder(view);
        // Stays -1 when the view is no longer inside a cell; selectItem treats -1 as out of range
        // and clears the selection.
        int position = -1;
        if (cellHolder != null) {
            position = cellHolder.getAbsoluteAdapterPosition();
        }

        this.selectItem(position);
    }
}
