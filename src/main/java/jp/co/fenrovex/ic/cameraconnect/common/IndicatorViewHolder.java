/*
 * Keeps the indicator image view of one cell, looked up once by id so binding need not search
 * again. It is null if the layout lacks that id.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.view.View;
import android.widget.ImageView;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.widget.CellViewHolder;

// インジケータ用のView保持クラス
public final class IndicatorViewHolder extends CellViewHolder {

    public final ImageView indicatorImage;

    public IndicatorViewHolder(View itemView) {
        super(itemView);
        indicatorImage = itemView.findViewById(R.id.view_pager_indicator_image_view);
    }
}
