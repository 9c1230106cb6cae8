package jp.co.fenrovex.ic.cameraconnect.common;

import android.widget.CompoundButton;

/**
 * CheckChangeListenerクラス
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ListItem item;
    public final SettingListAdapter owner;
    public final SettingListAdapter adapter;

    /**
     * コンストラクタ
     * @param settingListAdapter    コールバックを保持する SettingListAdapter のインスタンス
     * @param listItem              ListItemクラスのインスタンス
     * @param adapter               変更を通知する SettingListAdapter のインスタンス
     */
    public CheckChangeListener(
            final SettingListAdapter settingListAdapter,
            final ListItem listItem,
            final SettingListAdapter adapter) {
        owner = settingListAdapter;
        item = listItem;
        this.adapter = adapter;
    }

    /**
     * チェックボックスがクリックされた際のスロットメソッド
     * @param compoundButton    クリックされたボックスの種類
     * @param isChecked         チェックされた/されていないの真偽値
     */
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The list's callback is the SettingListView that implements SettingListCallback.
        SettingListCallback callback = (SettingListCallback) owner.listView.callback;
        if (callback != null) {
            callback.setItemChecked(item, isChecked);
        }
        // The adapter is notified even when no callback is set.
        this.adapter.notifyDataSetChanged();
    }
}
