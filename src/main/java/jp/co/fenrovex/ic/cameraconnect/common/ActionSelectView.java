/*
 * Shows a list of ItemState entries inside this LinearLayout, with the layout inflated into
 * itself, and records an initial selection. That selection is the first enabled entry, or index 0
 * with no item when none are enabled.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.CameraListAdapter;
import jp.co.fenrovex.ic.cameraconnect.R;
import listener.ClickForwarder;

/**
 * class
 * アクション選択ビュー
 */
public final class ActionSelectView extends LinearLayout {
    public final CameraListAdapter adapter;

    public List items;
    public ItemState selectItem;
    public int selectIndex;

    public final ListView listView;

    public int state = 1;

    /**
     * selectIndex and selectItem start at 0 and null, and the loop replaces them with the first
     * enabled entry only. For example, enabled flags [false, true, true] give selectIndex 1 and
     * the second item.
     */
    public ActionSelectView(Context context, ArrayList itemStateList, Marker marker) {
        super(context);
        this.selectIndex = 0;
        this.selectItem = null;
        this.adapter = new CameraListAdapter(3, this);
        LayoutInflater.from(context).inflate(R.layout.common_action_select_view, this);
        this.listView = (ListView) findViewById(R.id.image_action_list);
        this.items = itemStateList;

        for (int i = 0; i < itemStateList.size(); i++) {
            ItemState itemState = (ItemState) itemStateList.get(i);
            if (itemState.enabled) {
                this.selectItem = itemState;
                this.selectIndex = i;
                break;
            }
        }


        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(new ClickForwarder(2, this));
        // state starts at 1 from its initializer and becomes 3 only after the adapter and click
        // listener are attached.
        this.state = 3;

    }

    /**
     * アイテムのリストを取得する。
     */
    public List<ItemState> getItems() {
        return this.items;
    }

    /**
     * Only the list reference changes here; selectIndex and selectItem are not recomputed against
     * the new list.
     */
    public void setItems(List<ItemState> items) {
        this.items = items;
    }

    /**
     * 現在選択されているインデックスを取得する。
     */
    public int getSelectIndex() {
        return this.selectIndex;
    }

    /**
     * 現在選択されている Item を取得する。
     */
    public ItemState getSelectItem() {
        return this.selectItem;
    }

}
