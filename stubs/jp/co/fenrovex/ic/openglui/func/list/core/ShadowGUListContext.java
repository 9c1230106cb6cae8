/*
 * Robolectric shadow that keeps the list's state in plain Java collections: sections in order with
 * their cell ids, hidden cells, a selection set and a stack of screen numbers. init and showMulti
 * reset the stack to the grid, and the other show calls push a screen without using their ids.
 * popScreen never removes the bottom entry. Deleting cells or sections also drops them from the
 * selection but leaves hiddenCells unchanged. setAllSelected takes only the cells of sections that
 * are not hidden and that are not hidden themselves.
 */
package jp.co.fenrovex.ic.openglui.func.list.core;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import jp.co.fenrovex.ic.openglui.common.core.ShadowGUContext;

/**
 * Stand-in for the list of the native OpenGL UI library CameraConnectUI behind GUListContext
 * (Robolectric shadow, registered in robolectric.properties): it keeps the list's model (sections
 * of cell ids, hidden and expanded flags, the selection, the info flag and the screen stack) so
 * that the list's queries answer from it. Screens: 1 the grid, 2 one cell, 3 a group, 4 a pick-up,
 * 5 one cell of a group.
 */
@Implements(className = "jp.co.fenrovex.ic.openglui.func.list.core.GUListContext", isInAndroidSdk = false)
public class ShadowGUListContext extends ShadowGUContext {
    static final int SCREEN_MULTI = 1;
    static final int SCREEN_SINGLE = 2;
    static final int SCREEN_GROUP = 3;
    static final int SCREEN_PICKUP = 4;
    static final int SCREEN_SINGLE_IN_GROUP = 5;

    private final List<Section> sections = new ArrayList<>();
    private final Set<Long> hiddenCells = new LinkedHashSet<>();
    private final Set<Long> selected = new LinkedHashSet<>();
    private final List<Integer> screens = new ArrayList<>();
    private boolean selectMode;
    private boolean showInfo;

    private static final class Section {
        final long id;
        final List<Long> cells = new ArrayList<>();
        boolean hidden;
        boolean expanded = true;

        Section(long id) {
            this.id = id;
        }
    }

    private Section section(long sectionId) {
        for (Section section : sections) {
            if (section.id == sectionId) {
                return section;
            }
        }
        return null;
    }

    private void open(int screen) {
        screens.add(screen);
    }

    @Implementation
    protected void init() {
        screens.clear();
        screens.add(SCREEN_MULTI);
    }

    @Implementation
    protected void destroy() {
        sections.clear();
        selected.clear();
        hiddenCells.clear();
        screens.clear();
    }

    @Implementation
    protected void clearFlagsOnRestart() {
        selectMode = false;
        selected.clear();
    }

    @Implementation
    protected void showSingle(long cellId) {
        open(SCREEN_SINGLE);
    }

    @Implementation
    protected void showSingleInGroup(long cellId, long groupId) {
        open(SCREEN_SINGLE_IN_GROUP);
    }

    @Implementation
    protected void showGroup(long groupId) {
        open(SCREEN_GROUP);
    }

    @Implementation
    protected void showPickup(long cellId) {
        open(SCREEN_PICKUP);
    }

    @Implementation
    protected void showMulti() {
        screens.clear();
        screens.add(SCREEN_MULTI);
    }

    /** Back to the previous screen; false on the grid, which has none. */
    @Implementation
    protected boolean popScreen() {
        if (screens.size() <= 1) {
            return false;
        }
        screens.remove(screens.size() - 1);
        return true;
    }

    @Implementation
    protected int getActiveScreen() {
        return screens.isEmpty() ? SCREEN_MULTI : screens.get(screens.size() - 1);
    }

    @Implementation
    protected boolean isSectionExpand(long sectionId) {
        Section section = section(sectionId);
        return section != null && section.expanded;
    }

    @Implementation
    protected void setSectionExpand(long sectionId, boolean expand) {
        Section section = section(sectionId);
        if (section != null) {
            section.expanded = expand;
        }
    }

    @Implementation
    protected void expandAllSection() {
        for (Section section : sections) {
            section.expanded = true;
        }
    }

    @Implementation
    protected void contractAllSection() {
        for (Section section : sections) {
            section.expanded = false;
        }
    }

    @Implementation
    protected boolean isSelectMode() {
        return selectMode;
    }

    /** Leaving select mode drops the selection. */
    @Implementation
    protected void setSelectMode(boolean isSelectMode) {
        selectMode = isSelectMode;
        if (!isSelectMode) {
            selected.clear();
        }
    }

    @Implementation
    protected void setAllSelected(boolean isAllSelected) {
        selected.clear();
        if (isAllSelected) {
            for (Section section : sections) {
                if (!section.hidden) {
                    for (long cell : section.cells) {
                        if (!hiddenCells.contains(cell)) {
                            selected.add(cell);
                        }
                    }
                }
            }
        }
    }

    @Implementation
    protected boolean isSelected(long cellId) {
        return selected.contains(cellId);
    }

    @Implementation
    protected void setSelected(long cellId, boolean isSelected) {
        if (isSelected) {
            selected.add(cellId);
        } else {
            selected.remove(cellId);
        }
    }

    @Implementation
    protected int getSelectedCellCount() {
        return selected.size();
    }

    @Implementation
    protected long getSelectedCellId(int index) {
        // Indexing follows insertion order, so with cells 7 then 3 selected, index 0 gives 7. An
        // index out of range gives -1.
        return index >= 0 && index < selected.size() ? new ArrayList<>(selected).get(index) : -1L;
    }

    @Implementation
    protected boolean isShowInfo() {
        return showInfo;
    }

    @Implementation
    protected void setShowInfo(boolean isShowInfo) {
        showInfo = isShowInfo;
    }

    @Implementation
    protected long getFirstVisibleSectionId() {
        for (Section section : sections) {
            if (!section.hidden) {
                return section.id;
            }
        }
        return -1L;
    }

    @Implementation
    protected void insertSection(int insertIndex, long sectionId) {
        if (section(sectionId) == null) {
            sections.add(Math.max(0, Math.min(insertIndex, sections.size())), new Section(sectionId));
        }
    }

    @Implementation
    protected void insertRow(int insertSectionIndex, int insertRowIndex, long cellId) {
        if (insertSectionIndex < 0 || insertSectionIndex >= sections.size()) {
            return;
        }
        List<Long> cells = sections.get(insertSectionIndex).cells;
        cells.remove(cellId);
        cells.add(Math.max(0, Math.min(insertRowIndex, cells.size())), cellId);
    }

    @Implementation
    protected void deleteEmptySections() {
        sections.removeIf(section -> section.cells.isEmpty());
    }

    @Implementation
    protected void deleteExcessSections(int maxSectionCount) {
        while (sections.size() > Math.max(0, maxSectionCount)) {
            for (long cell : sections.remove(sections.size() - 1).cells) {
                selected.remove(cell);
            }
        }
    }

    @Implementation
    protected void deleteAllCells() {
        for (Section section : sections) {
            section.cells.clear();
        }
        selected.clear();
    }

    @Implementation
    protected void deleteAllSections() {
        sections.clear();
        selected.clear();
    }

    @Implementation
    protected void deleteCell(long cellId) {
        for (Section section : sections) {
            section.cells.remove(cellId);
        }
        selected.remove(cellId);
    }

    @Implementation
    protected void deleteExcessRows(int sectionIndex, int maxRowCount) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }
        List<Long> cells = sections.get(sectionIndex).cells;
        while (cells.size() > Math.max(0, maxRowCount)) {
            selected.remove(cells.remove(cells.size() - 1));
        }
    }

    @Implementation
    protected void setSectionHidden(long sectionId, boolean isHidden) {
        Section section = section(sectionId);
        if (section != null) {
            section.hidden = isHidden;
        }
    }

    @Implementation
    protected void setCellHidden(long cellId, boolean isHidden) {
        if (isHidden) {
            hiddenCells.add(cellId);
        } else {
            hiddenCells.remove(cellId);
        }
    }

    @Implementation
    protected void setAllSectionHidden(boolean isHidden) {
        for (Section section : sections) {
            section.hidden = isHidden;
        }
    }

    @Implementation
    protected void setAllCellHidden(boolean isHidden) {
        hiddenCells.clear();
        if (isHidden) {
            for (Section section : sections) {
                hiddenCells.addAll(section.cells);
            }
        }
    }
}
