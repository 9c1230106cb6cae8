/*
 * Operations a host can call on the list controller, extending GUOperate. They cover screen
 * transitions, selection, hiding and expanding sections and cells, scrolling, reloads at several
 * scopes, image invalidation and release locks, GL surface opacity, padding, and visibility of
 * section headers and attribute icons. Most methods name cells, sections and groups by id;
 * invalidateImagePicture and invalidateImageIcon take indices instead.
 */
package jp.co.fenrovex.ic.openglui.func.list.interfaces;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import jp.co.fenrovex.ic.openglui.common.interfaces.GUOperate;
import jp.co.fenrovex.ic.openglui.func.list.core.GUListViewConfig;

/**
 * コントローラの操作一覧とコントローラクラスの拡張用インターフェースです。
 */
public interface GUListOperate extends GUOperate {

    // 画像キャッシュにリフレッシュをかけます。
    void refreshCellInfoAll();

    // データソースから参照して再表示します.
    void reloadAll();

    /**
     * リストビューの設定を取得します
     *
     * @param currentContext コンテキスト
     */
    GUListViewConfig getConfigInterface(Context currentContext);

    /**
     * Sets the lower height bound for the multi screen; the Context may be null.
     */
    void setMultiMinHeight(@Nullable Context context, float newMultiMinHeight);

    /**
     * Upper height counterpart of setMultiMinHeight, with the same nullable Context.
     */
    void setMultiMaxHeight(@Nullable Context context, float newMultiMaxHeight);

    /**
     * 画面遷移系
     */
    void showSingle(int cellId);            // 個別

    /**
     * Unlike showSingle, this needs both the cell id and the id of the group containing it.
     */
    void showSingleInGroup(int cellId, int groupId); // グループ内個別

    void showGroup(int groupId);            // グループ

    void showPickup(int cellId);            // ピックアップ

    /**
     * The boolean lets a caller tell whether the pop was handled here or must be handled
     * elsewhere.
     */
    boolean popScreen();                    // 前画面 画面遷移を実現したらTrue

    int getActiveScreen(); // アクティブ画面ID取得

    /*******************
     * 選択
     *******************/
    void setSelectMode(boolean isSelect);    // 選択モード

    boolean isSelectMode();

    boolean isShowInfo();   // インフォ表示中か

    void setShowInfo(boolean isInfo);   // インフォ表示

    /**
     * Selects or clears every cell in one call, instead of calling setSelected per id.
     */
    void setAllSelected(boolean selected);

    int getSelectedCellCount();

    @NonNull
    List<Integer> getSelectedCellIds();

    boolean isSelected(int cellId);    // セル選択判定

    /**
     * Per-id form of setAllSelected; isSelected reads back the same per-cell state.
     */
    void setSelected(int cellId, boolean set);    // セル選択

    void setAllSectionHidden(boolean isHidden);    // セクション　全隠す

    void setAllCellHidden(boolean isHidden);    // セル 全隠す

    /*******************
     * 自動スクロール
     *******************/
    void scrollToCell(int cellId);        // セル

    void scrollToSection(int sectionId);    // セクション

    /**
     * セクション
     */
    void setSectionHidden(int sectionId, boolean hidden);    // セクション 隠す

    void setCellHidden(int cellId, boolean hidden);    // セル 隠す

    /**
     * isSectionExpand reads back the state this sets, and expandAllSection and contractAllSection
     * apply it to every section.
     */
    void setSectionExpand(int sectionId, boolean expand);

    boolean isSectionExpand(int sectionId);

    void expandAllSection();

    void contractAllSection();

    /**
     * Returns a section id, not an index, so it can be passed straight to scrollToSection or
     * setSectionExpand.
     */
    int findVisibleSectionId();

    /****************
     * 画像Mgr連携
     *****************/
    // 画像を削除
    void deleteCell(int cellId);

    // 画像を更新(インフォ時用)
    void reloadCell(int cellId);

    // 表示するセクションを再生成
    void reloadSection(int sectionId);

    // 表示するセクションをすべて再生成
    void reloadAllSection();

    // 表示範囲のみ再生成
    void reloadWithClearSections();

    // アニメーション指定付きリロード
    void reloadAll(boolean animation);

    // 位置情報のみリロード
    void reloadOnlyPositions();

    // 追加分のみリロード
    void reloadOnlyAdd();

    // 画像の無効化メソッド(モデル側で変更があった場合なので、上位から反映)
    void invalidateImagePicture(int cellIndex, int imageIndex);

    /**
     * Icon counterpart of invalidateImagePicture, taking the same cell and image indices.
     */
    void invalidateImageIcon(int cellIndex, int imageIndex);

    // 画像解放ロック
    boolean isLockThisImageId(int id);

    /**
     * Locks an id; unlockImageId releases it, and isLockThisImageId reports its current state.
     */
    void lockImageId(int id);

    void unlockImageId(int id);

    // ＧＬＳｕｒｆａｃｅ系
    void setOpacityZeroToGLSurface();

    /**
     * Counterpart of setOpacityZeroToGLSurface.
     */
    void resumeOpacityOfGLSurface();

    // パディング
    void setPaddingTop(float paddingTop);

    void setPaddingBottom(float paddingBottom);

    // セクションヘッダ表示
    void setShowSectionHeader(boolean isShow, int sectionID);

    // セルの付加情報表示
    void setShowAttributeIcons(boolean isShow, int attributeID);

    /**
     * Per-cell form of setShowAttributeIcons, adding a cell id to the attribute id.
     */
    void setShowAttributeIconOfCell(boolean isShow, int cellID, int attributeID);
}
