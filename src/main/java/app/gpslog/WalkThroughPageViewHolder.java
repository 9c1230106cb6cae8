/*
 * Holds the image, title and description views of one walkthrough page. It looks them up once from
 * the inflated page, so the adapter can fill them on each bind.
 */
package app.gpslog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.widget.CellViewHolder;

public final class WalkThroughPageViewHolder extends CellViewHolder {
    public final ImageView imageView;
    public final TextView titleView;
    public final TextView textView;

    /**
     * Lookups by id assume the walkthrough page layout; a missing id leaves that field null.
     */
    public WalkThroughPageViewHolder(View itemView) {
        super(itemView);
        this.imageView = (ImageView) itemView.findViewById(R.id.walkthrough_page_view_image);
        this.titleView = (TextView) itemView.findViewById(R.id.walkthrough_page_view_title);
        this.textView = (TextView) itemView.findViewById(R.id.walkthrough_page_view_text);
    }
}
