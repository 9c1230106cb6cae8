/*
 * Dispatches a row tap by kind: each case casts owner to that kind's view type and reads that
 * view's state, so kind and owner must agree or the cast throws ClassCastException. The movie
 * format case moves the adapter's selection, asks for the new format and returns from the sub list
 * to the main view. The top screen cases hand the tapped item to the activity held by the grid's
 * TopActivityCallback. The camera list passes the bare position to its select listener.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.connect.CameraListView;
import app.externallink.ExternalAppSelectView;

import jp.co.fenrovex.ic.cameraconnect.capture.MovieQualitySettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.MovieSoundAdapter;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.top.CameraFunctionTabView;
import jp.co.fenrovex.ic.cameraconnect.top.TopActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.top.TopAppGridView;

/**
 * A tap on a row of one of the app's lists and grids; kind names the list that owner is: 1 the
 * movie format rows of MovieQualitySettingView, 4 the top screen's app list, 5 its camera
 * functions, 6 a camera list, 8 the list of linked apps.
 */
public final class GridItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public GridItemClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 1: {
                MovieQualitySettingView settingView = (MovieQualitySettingView) this.owner;
                MovieSoundAdapter adapter = (MovieSoundAdapter) settingView.subItemList.getAdapter();
                // Tapping the row that is already selected sends no request, yet the sub list
                // still closes below.
                if (adapter != null && adapter.selectedPosition != position) {
                    adapter.selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    Object value = adapter.getItem(position).value;
                    // A row whose value is null only moves the highlight.
                    if (value != null) {
                        MovieQualitySettingView.requestFormatChange(settingView, (Integer) value);
                    }
                }
                settingView.subView.setVisibility(View.GONE);
                settingView.mainView.setVisibility(View.VISIBLE);
                return;
            }
            case 4: {
                TopAppGridView grid = (TopAppGridView) this.owner;
                // A position past the end of items, or a missing callback, makes the tap do
                // nothing.
                if (grid.selectCallback != null && grid.items != null && position < grid.items.size()) {
                    ((TopActivityCallback) grid.selectCallback).activity.onTabItemSelected(grid.items.get(position), true);
                }
                return;
            }
            case 5: {
                CameraFunctionTabView grid = (CameraFunctionTabView) this.owner;
                // The top screen checks whether the camera can do it.
                if (grid.selectCallback != null && grid.visibleFunctions != null && position < grid.visibleFunctions.size()) {
                    // Positions count within visibleFunctions, so only a function shown in the
                    // grid can be chosen.
                    AppScreen screen = grid.visibleFunctions.get(position);
                    ((TopActivityCallback) grid.selectCallback).activity.onTabItemSelected(screen, true);
                }
                return;
            }
            case 6: {
                CameraListView listView = (CameraListView) this.owner;
                // Taps are ignored while listEnabled is false.
                if (listView.listEnabled && listView.selectListener != null) {
                    listView.selectListener.onItemSelected(position);
                }
                return;
            }
            // Kind 8 and any other kind not listed above land here.
            default:
                ExternalAppSelectView.selectPosition((ExternalAppSelectView) this.owner, position);
        }
    }
}
