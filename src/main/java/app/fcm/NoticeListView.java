/*
 * Holds the notice list: it passes an adapter to its inner ListView, stores a selection callback
 * and pads the list for the bottom window inset.
 */
package app.fcm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;

public final class NoticeListView extends ConstraintLayout implements ViewInsetsListener {
    public ListView listView;
    public app.gpslog2.AppCallbackHub selectCallback;

    public final void setAdapter(BaseAdapter baseAdapter) {
        this.listView.setAdapter(baseAdapter);
    }

    public final void setSelectCallback(app.gpslog2.AppCallbackHub noticeSelectCallback) {
        this.selectCallback = noticeSelectCallback;
    }

    @Override // ViewInsetsListener
    public final void setViewInsets(Insets viewInsets) {
        // Only the bottom inset is applied. Turning off clip-to-padding lets rows scroll through
        // the padded area while the last row can still scroll clear of it.
        this.listView.setPadding(0, 0, 0, viewInsets.bottom);
        this.listView.setClipToPadding(false);
    }

    public NoticeListView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }
}
