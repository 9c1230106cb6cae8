package listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView;
import jp.co.fenrovex.ic.cameraconnect.common.ItemState;
import jp.co.fenrovex.ic.cameraconnect.common.ListItem;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListCallback;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;

/**
 * Hands a tap on a list row to the list's owner. Kind 2: ActionSelectView selects the tapped item
 * and redraws the rows (an item's enabled flag only marks the one selected when the view opens).
 * Kind 3: SettingListView passes the tapped setting row to its callback's onItemSelected.
 */
public final class ClickForwarder implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object owner;

    public ClickForwarder(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.kind == 2) {
            ActionSelectView selectView = (ActionSelectView) this.owner;
            if (position < 0 || position >= selectView.items.size()) {
                return;
            }
            ItemState item = (ItemState) selectView.items.get(position);
            selectView.selectItem = item;
            selectView.selectIndex = position;
            ((BaseAdapter) selectView.adapter).notifyDataSetChanged();
            return;
        }
        SettingListView listView = (SettingListView) this.owner;
        Object item = parent.getItemAtPosition(position);
        if (listView.callback instanceof SettingListCallback && item instanceof ListItem) {
            ((SettingListCallback) listView.callback).onItemSelected((ListItem) item);
        }
    }
}
