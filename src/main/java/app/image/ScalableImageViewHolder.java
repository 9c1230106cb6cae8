package app.image;

import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;

import z1.y0_2;

public final class ScalableImageViewHolder extends y0_2 {

    public static final int VIEW_TYPE = 0;

    public final CCScalableImageView scalableImageView;

    /** コンストラクタ */
    public ScalableImageViewHolder(CCScalableImageView itemView) {
        super(itemView);
        scalableImageView = itemView;
    }
}
