package jp.co.fenrovex.ic.cameraconnect.common;

import java.util.List;

/**
 * interface
 * 設定リストコールバック
 */
public interface SettingListCallback {

    /**
     * スイッチの状態を返す（1: 非表示, 2: OFF, それ以外: ON）
     *
     * @param listItem listItem
     * @return スイッチの状態
     */
    int getSwitchState(ListItem listItem);

    /**
     * 設定アイテムリストを返す
     *
     * @return 設定アイテムリスト
     */
    List<ListItem> getItems();

    /**
     * state状態更新
     *
     * @param listItem listItem
     */
    void updateState(ListItem listItem);

    /**
     * 詳細テキスト取得
     *
     * @param listItem listItem
     */
    void loadDetail(ListItem listItem);

    /**
     * 次へイメージ取得
     *
     * @param listItem listItem
     */
    void loadNextImage(ListItem listItem);

    /**
     * アイコン
     *
     * @param listItem listItem
     */
    void loadImage(ListItem listItem);

    /**
     * Item選択
     *
     * @param listItem listItem
     */
    void onItemSelected(ListItem listItem);

    /**
     * SW OnOff
     *
     * @param checked   checked
     * @param listItem  listItem
     */
    void setItemChecked(ListItem listItem, boolean checked);
}
