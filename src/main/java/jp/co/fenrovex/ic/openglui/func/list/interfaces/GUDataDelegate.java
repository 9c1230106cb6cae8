/*
 * Callbacks through which the list pulls its contents from the host. The list first asks for
 * section and cell counts and ids, then has the host fill a GUDataSectionHeader or GUDataCell for
 * each id. Cells inside a group have their own count, id and fill trio. The per-section cell count
 * and cell id requests take a section id rather than an index, so they need ids already returned
 * by requestSectionId.
 */
package jp.co.fenrovex.ic.openglui.func.list.interfaces;

import androidx.annotation.NonNull;

import jp.co.fenrovex.ic.openglui.func.list.parts.GUDataCell;
import jp.co.fenrovex.ic.openglui.func.list.parts.GUDataSectionHeader;

public interface GUDataDelegate {

    /**
     * セクションとセルに配置する情報を設定します。
     * （セルの複数並びがセクションです、一列の場合もセルの複数を参照してください）
     * 各セクション、セルはid値を保持しないといけません。
     */

    // セクション数
    int requestSectionCount();

    // セクションid
    int requestSectionId(int sectionIndex);

    // セクションのセル数
    int requestCellCountForSection(int sectionId);

    // セルid
    int requestCellId(int sectionId, int cellIndex);

    /**
     * 割り当てられたcellIdを元に情報を設定します。
     * （ＣｅｌｌにＴａｇ属性を持っています、そこにidを格納してもＯＫです）
     */
    void updateCellInfo(int cellId, int index, int sectionId, @NonNull GUDataCell cell);

    /**
     * セクションの設定を行います。
     * 各セクションに格納したい情報を設定してください。
     * （セクションにＴａｇ属性を持っています、そこにidを格納してもＯＫです）
     */
    void updateSectionHeaderInfo(int sectionId, int index, @NonNull GUDataSectionHeader section);

    /**
     * グループセルの総数を返します
     */
    int requestGroupCellCount(int groupId);

    /**
     * 一つのグループセルのIDを返します
     * groupId    - グループID
     * groupIndex - グループ番号
     */
    int requestGroupCellId(int groupId, int groupIndex);

    /*
        一つグループセルの配置情報を設定します
        groupId    - グループID
        groupIndex - グループ番号
        cell       - セル配置情報格納先(引数渡しの新しいGUDataCellを理由なくは保持しないでください)
     */
    void updateGroupCellInfo(int groupId, int groupIndex, GUDataCell cell);

}
