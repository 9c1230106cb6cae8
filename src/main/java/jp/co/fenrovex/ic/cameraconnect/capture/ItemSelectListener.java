/*
 * Handles taps in the sound sub-list. A tap selects the row in the adapter and sends the row's
 * Integer value as the setting given by kind. Then the sub view is closed.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;
import android.widget.AdapterView;

public final class ItemSelectListener implements AdapterView.OnItemClickListener {

    public final MovieSoundSettingView owner;
    public final int kind;

    public ItemSelectListener(MovieSoundSettingView owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MovieSoundSettingView owner = this.owner;
        MovieSoundAdapter adapter = (MovieSoundAdapter) owner.subItemListView.getAdapter();
        // With no adapter it returns at once, and the sub view stays open.
        if (adapter == null) return;

        // Tapping the row that is already selected sends nothing, but still closes the sub view.
        if (adapter.selectedPosition != position) {
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            ListItem item = adapter.getItem(position);
            Integer data = (Integer) item.value;
            // A row with a null value moves the selection without sending a setting.
            if (data != null) {
                MovieSoundSettingView.sendCameraSetting(this.kind, data);
            }
        }

        owner.hideSubView();
    }
}
