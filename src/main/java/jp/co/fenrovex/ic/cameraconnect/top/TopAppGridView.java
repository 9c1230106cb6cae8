/*
 * Lists the apps available for the connected camera model as a single-column grid on the top
 * screen. bindItem takes the app list for the camera's modelId from CameraHelper, hides the view
 * when that list is empty, and otherwise hands the list and the model id to its AppListAdapter.
 * Bottom padding is the constructor's extra amount plus the bottom system inset. onMeasure applies
 * the column, padding and spacing settings once for each new width, and setViewInsets reapplies
 * the padding whenever the insets change.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import app.connect.CameraInfo;
import androidx.core.graphics.Insets;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import app.ui.GridItemClickListener;

public final class TopAppGridView extends GridView implements HomeTabsView, ViewInsetsListener {
    public final AppListAdapter adapter;
    public ArrayList<AppScreen> items;
    /**
     * Width seen by the last onMeasure that applied settings; it starts at 0, so the first
     * non-zero width applies them.
     */
    public int lastWidth;
    public final int paddingTop;
    public final int paddingSide = getResources().getDimensionPixelSize(R.dimen.top_app_tab_padding_left_right);
    /**
     * Extra bottom padding from the constructor, added below the grid on top of the bottom inset.
     */
    public int extraPadding = 0;
    public final int cellMargin = getResources().getDimensionPixelSize(R.dimen.top_app_tab_margin_btn);
    public TopSelectCallback selectCallback;
    public Insets viewInsets = Insets.NONE;

    public TopAppGridView(CCTopActivity activity, int extra) {
        super(activity, null, 0, 0);
        this.lastWidth = 0;
        this.paddingTop = getResources().getDimensionPixelSize(R.dimen.top_app_tab_padding_top);
        setClickable(true);
        setSelector(android.R.color.transparent);
        // -1 is View.NO_ID, so an id is generated only when the view has none yet.
        if (getId() == -1) {
            setId(View.generateViewId());
        }
        AppListAdapter appListAdapter = new AppListAdapter();
        appListAdapter.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        appListAdapter.layoutRes = R.layout.top_app_tab_view_cell;
        this.adapter = appListAdapter;
        setAdapter(this.adapter);
        setOnItemClickListener(new GridItemClickListener(4, this));
        this.extraPadding = extra;
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.top.HomeTabsView
    public final void bindItem(CameraInfo camera) {
        // A null camera leaves the current list and visibility unchanged.
        if (camera != null) {
            this.adapter.viewMode = camera.modelId;
            this.items = CameraHelper.getAppFunctions(camera.modelId);
            // An empty list hides the grid and leaves the adapter holding its previous apps.
            if (this.items.isEmpty()) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(View.VISIBLE);
            this.adapter.apps = this.items;
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.top.HomeTabsView
    public final void refreshEnabledState() {
    }

    @Override // android.widget.AbsListView, android.view.View
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        if (this.lastWidth != size) {
            // A zero width is skipped without being recorded, so the next real width still applies
            // the settings.
            if (size == 0) {
                return;
            }
            this.lastWidth = size;
            setNumColumns(1);
            // Bottom padding is extraPadding plus the bottom inset; for example 16 + 48 gives 64
            // px. Turning off clip-to-padding lets rows scroll into the padded area.
            setPadding(this.paddingSide, this.paddingTop, this.paddingSide, this.extraPadding + this.viewInsets.bottom);
            setClipToPadding(false);
            setVerticalSpacing(this.cellMargin);
        }
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.top.HomeTabsView
    public void setSelectCallback(TopSelectCallback cb) {
        this.selectCallback = cb;
    }

    @Override // jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener
    public void setViewInsets(Insets viewInsets) {
        this.viewInsets = viewInsets;
        // Padding is updated at once, because onMeasure reapplies it only when the width changes.
        setPadding(this.paddingSide, this.paddingTop, this.paddingSide, this.extraPadding + viewInsets.bottom);
    }
}
