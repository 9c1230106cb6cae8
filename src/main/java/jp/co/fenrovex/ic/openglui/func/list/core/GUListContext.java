/*
 * Java side of a native list engine: apart from the constructor and updateConfig, every method is
 * native, so the behavior lives in the loaded library. The constructor builds a GUListViewConfig
 * with defaults derived from the Context and pushes it with reflect(). updateConfig pushes a
 * config the caller has adjusted. The native calls cover switching between single, group, multi
 * and pickup screens, section expansion, selection, hiding, inserting, deleting and scrolling. The
 * native library must already be loaded when an instance is built, because the constructor calls a
 * native method.
 */
package jp.co.fenrovex.ic.openglui.func.list.core;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.co.fenrovex.ic.openglui.common.core.GUContext;

public class GUListContext extends GUContext {

    /**
     * The Context is used only to turn the default dp sizes into pixels. The config object is not
     * kept, so later changes have to go through updateConfig.
     */
    public GUListContext(@NonNull final Context context) {
        final GUListViewConfig config = new GUListViewConfig(context);
        config.reflect();
    }

    /**
     * A null config is ignored without any error. Changes made to a config after it was reflected
     * have no effect until reflect runs again.
     */
    public void updateConfig(@Nullable final GUListViewConfig config) {
        if (config != null) {
            config.reflect();
        }
    }

    // NativeContext系メソッド----------------------------------------------------------
    @Override
    public native void init();
    @Override
    public native void destroy();
    @Override
    public native void clearFlagsOnRestart();
    // ---------------------------------------------------------------------------

    // GUListContext系メソッド-----------------------------------------------------------
    public native void setCellHeightPerWidth(final float cellHeightPerWidth);
    /**
     * IDs are long, so GUConst.IMAGE_ID_DUMMY (int -1) can be passed as -1L.
     */
    public native void invalidateImage(final int imageSize  // action : recv
            , final long imageId  // action : recv
            , final int orientation  // action : recv
    );
    public native void invalidateAllImages();
    public native void showSingle(final long cellId  // action : recv
    );
    public native void showSingleInGroup(final long cellId  // action : recv
            , final long groupId  // action : recv
    );
    public native void showGroup(final long groupId  // action : recv
    );
    public native void showMulti();

    public native void showPickup(final long cellId  // action : recv
    );
    public native boolean isSectionExpand(final long sectionId    // action : recv
    );
    public native void setSectionExpand(final long sectionId  // action : recv
            , final boolean expand // action : recv
    );
    public native void expandAllSection();
    public native void contractAllSection();
    public native boolean isSelectMode();
    public native void setSelectMode(final boolean isSelectMode);
    public native void setAllSelected(final boolean isAllSelected);
    public native boolean isSelected(final long cellId);
    public native void setSelected(final long cellId, final boolean isSelected);
    /**
     * Read the selection by first calling getSelectedCellCount, then passing indexes from 0 up to
     * one less than that count to getSelectedCellId.
     */
    public native int getSelectedCellCount();
    public native long getSelectedCellId(final int index);
    public native void setShowAttributeIconOfCell(final boolean isShow, final long sectionId, final long cellId);
    public native void setShowAttributeIcons(final boolean isShow, final long sectionId);
    /**
     * Unlike the long section IDs used by the other methods, this one takes an int, so the ID has
     * to fit in int range.
     */
    public native void setShowSectionHeader(final boolean isShow, final int sectionId);

    public native boolean popScreen();
    public native boolean isShowInfo();
    public native void setShowInfo(final boolean isShowInfo);

    public native void reloadNormalCell(final long cellId);
    public native void reloadGroupCell(final long cellId, final long groupId);
    public native void refreshCellInfoAll();

    public native void scrollToSection(final long sectionId);
    public native void scrollToCell(final long cellId);
    public native long getFirstVisibleSectionId();

    /**
     * The insert methods place items by index position and tag them with an ID, while the delete,
     * hide and scroll calls address items by ID.
     */
    public native void insertSection(final int insertIndex, final long sectionId);
    public native void insertRow(final int insertSectionIndex, final int insertRowIndex, final long cellId);

    public native void deleteEmptySections();
    /**
     * This takes a count limit rather than an ID, like deleteExcessRows below.
     */
    public native void deleteExcessSections(final int maxSectionCount);

    public native void deleteAllCells();

    public native void deleteAllSections();

    public native void deleteCell(final long cellId);

    // 指定した枚数を超えた Cell を削除
    public native void deleteExcessRows(final int sectionIndex, final int maxRowCount);

    public native int getActiveScreen();

    public native void setSectionHidden(final long sectionId, final boolean isHidden);
    public native void setCellHidden(final long cellId, final boolean isHidden);

    public native void setAllSectionHidden(final boolean isHidden);
    public native void setAllCellHidden(final boolean isHidden);

    public native void setupCellIds();

    public native void setForceToCalcLayoutInSingle(final boolean isForce);

    public native void setPaddingTop(final float padding);
    public native void setPaddingBottom(final float padding);
    // ---------------------------------------------------------------------------
}
