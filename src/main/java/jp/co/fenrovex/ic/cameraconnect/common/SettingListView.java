/*
 * An abstract ListView base whose setup happens in setCallback. That method stores the callback,
 * takes its item list, builds a SettingListAdapter over that list and installs a click forwarder.
 * updateItems and refresh then work through that adapter.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.List;

import listener.ClickForwarder;

/**
 * class
 * 設定リスト用view
 */
public abstract class SettingListView extends ListView {
    public List items;
    // コールバック（SettingListCallbackを実装したSettingListView）
    public SettingListView callback = null;

    /**
     * constructor
     */
    public SettingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * アイテムのリスト更新
     *
     * @param itemList item list
     */
    public final void updateItems(List itemList) {
        // This needs setCallback to have run first, since the adapter it casts and clears is
        // created there.
        SettingListAdapter adapter = (SettingListAdapter) this.getAdapter();
        adapter.clear();
        adapter.addAll(itemList);
        adapter.notifyDataSetChanged();
    }

    /**
     * アイテムのリフレッシュ
     */
    public final void refresh() {
        SettingListAdapter adapter = (SettingListAdapter) this.getAdapter();
        // Unlike updateItems, refresh does nothing when no adapter is attached yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * コールバック登録
     *
     * @param settingListCallback コールバック
     */
    public final void setCallback(SettingListCallback settingListCallback) {
        // The callback object must also be a SettingListView, or this cast throws
        // ClassCastException.
        this.callback = (SettingListView) settingListCallback;
        // The item list is read once here, and later list changes go through updateItems.
        this.items = settingListCallback.getItems();
        SettingListAdapter settingListAdapter = new SettingListAdapter(
                this,
                this.getContext(),
                this.items);
        this.setAdapter(settingListAdapter);
        // The click forwarder is registered after the adapter is set.
        this.setOnItemClickListener(new ClickForwarder(3, this));
    }
}
