/*
 * Holds a gallery cell whose root view is itself the scalable image view, so scroll handlers can
 * reach the image through the holder.
 */
package app.image;

import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ScalableImageViewHolder extends RecyclerView.ViewHolder {

    /**
     * View type id for this holder.
     */
    public static final int VIEW_TYPE = 0;

    public final CCScalableImageView scalableImageView;

    /** コンストラクタ */
    public ScalableImageViewHolder(CCScalableImageView itemView) {
        super(itemView);
        scalableImageView = itemView;
    }
}
