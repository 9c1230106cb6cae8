/*
 * Callbacks the list makes into the host. Image requests pass a GUDataImageInfo for the host to
 * fill and return an int. The rest report taps, image moves, selection and section expansion
 * changes, deletions and screen push or pop. Tap callbacks pass indices, while deletion, expansion
 * and image requests pass ids.
 */
package jp.co.fenrovex.ic.openglui.func.list.interfaces;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.fenrovex.ic.openglui.common.interfaces.GUDelegate;

/**
 * Extends GUDelegate, so an implementation also has to provide that interface's methods.
 */
public interface GUViewDelegate extends GUDelegate {

    /**
     * データソースから、アイコン画像情報を引き出します。
     * ＡＢエンジンにくるデータは、キャッシュ処理などで座標などは格納しないでください。
     * ＡＢエンジン側が保持する場合があるので混乱する可能性があります。
     */
    int requestImageIcon(int cellId, int imageId, @NonNull GUDataImageInfo info);

    // データソースから、画像本体の情報を引き出します。
    int requestImagePicture(int cellId, int imageId, @NonNull GUDataImageInfo info);

    // シングル画像の移動開始。
    void willMoveSingleImage(int cellId, int imageId);

    // シングル画像の移動終了
    void didMoveSingleImage(int cellId, int imageId);

    /*
     以下は全てデータソースへの変更予告通知
     */
    // マルチ画面 セルTap処理
    void onMultiCellTapped(int cellIndex);

    // ピックアップのセルＴＡＰ
    void onPickupCellTapped(int cellIndex, int imageIndex);

    // マルチ、ピックアップからグループ遷移領域
    void onMultiGroupTapped(int groupIndex);

    // グループ個別 グループセルTap
    void onGroupCellTapped(int groupIndex, int groupCellIndex);

    // セル画像TAP
    void onCellImageTapped(int cellIndex, int imageIndex, int attributeId);

    // セクションヘッダーTAP
    void onSectionImageTapped(int sectionIndex, int imageIndex, int attributeId);

    // シングル画面Tap処理
    void onSingleScreenTapped(int cellIndex);

    // 選択状態変更の通知
    void onSelectChanged(int changeCount, boolean isOn);

    // セクションの開閉変更の通知
    void onSectionExpandChanged(int sectionId, boolean isExpand);

    // イベント(削除一つ)
    void onOneCellDeleted(int deleteId);

    // イベント(削除多数)
    void onOtherCellDeleted(@NonNull List<Integer> deleteIds);

    // 次画面へのPUSHまたは戻る
    void onScreenPush(int screen);

    /**
     * Pop counterpart of onScreenPush; its argument is named as the base screen rather than the
     * new one.
     */
    void onScreenPop(int baseScreen);

    // シングル画面でのセル切り替え
    void onSingleCellIdChanged(int cellIndexCurrent);
}
