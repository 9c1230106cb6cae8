/*
 * Hosts one child at a time: a multi-image view, or a horizontally paging single-image
 * RecyclerView, chosen from GalleryManager's current view mode. Taps arrive through handleAction,
 * which either toggles an item's selection or opens it. Opening pushes the next mode onto
 * GalleryManager.viewModeStack, and popViewMode later removes it and falls back to the new top.
 * After either, showViewForMode compares GalleryManager's mode with this view's own viewMode and
 * rebuilds the child only when they differ. Both views are released through removeViews. Insets
 * are stored and reapplied to each new multi view.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.emoji2.text.i_2;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.SettingValueSyncer;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.GridSpacingDecoration;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.analytics2.CameraAnalytics;

import app.image.GalleryManager;
import app.image.ImageActionCallback;
import app.image.ImageAdapter;
import app.image.ImageSelectionCallback;
import app.image.ImageViewUpdater;
import app.image.MultiImageView;
import app.image.SectionInfo;
import app.image.CellRecyclerView;
import app.image.ViewMode;


public class CCImageShowingView extends FrameLayout implements ImageActionCallback, ImageSelectionCallback, ViewInsetsListener {

    /**
     * Held weakly so this view does not keep the activity alive. handleAction and popViewMode
     * check for null and skip the activity calls once it has been collected.
     */
    public WeakReference activityRef = null;

    /**
     * Mode whose child view showViewForMode last built. It starts null, so the first call with any
     * gallery mode builds a view.
     */
    public ViewMode viewMode = null;
    /**
     * showViewForMode calls removeViews before building either view, so after a build only one of
     * these two fields is set.
     */
    public MultiImageView multiView = null;
    public CellRecyclerView singleView = null;

    /**
     * Kept so that a multi view built later gets the same padding through setViewInsets.
     */
    public Insets viewInsets = Insets.NONE;

    public CCImageShowingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    /**
     * Chooses the mode to enter when an item is opened from the current mode, records it in
     * GalleryManager, then logs a screen event.
     */
    private void setNextView(CameraItem cameraItem) {

        if (cameraItem == null) {
            return;
        }

        ViewMode nextMode;

        // Only the multi mode can lead into a burst group, and entering one first records the
        // item's object and group ids in groupState. A group leads to a single view inside the
        // group, and every other mode leads to a plain single view.
        if (viewMode == ViewMode.VIEW_MODE_MULTI) {

            GalleryManager galleryManager = GalleryManager.sInstance;
            if (GalleryManager.isGroupedBurst(cameraItem)) {
                galleryManager.groupState.enterBurstGroup(cameraItem.objectId, cameraItem.groupId);
                nextMode = ViewMode.VIEW_MODE_GROUP;
            } else {
                nextMode = ViewMode.VIEW_MODE_SINGLE;
            }
        } else if (viewMode == ViewMode.VIEW_MODE_GROUP) {
            nextMode = ViewMode.VIEW_MODE_SINGLE_IN_GROUP;
        } else {
            nextMode = ViewMode.VIEW_MODE_SINGLE;
        }

        GalleryManager galleryManager2 = GalleryManager.sInstance;
        // The mode is pushed before it is set, so the stack's top always matches GalleryManager's
        // mode for popViewMode to remove.
        galleryManager2.viewModeStack.add(nextMode);
        galleryManager2.setViewMode(nextMode);

        CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
        FirebaseAnalytics firebaseAnalytics = cameraAnalytics.firebaseAnalytics;
        // With logging disabled the mode change still happens and only the event is skipped.
        if (!cameraAnalytics.loggingEnabled) {
            return;
        }

        // Ordinals 1 and 4 log the single-view event, ordinal 2 the group-view event, and ordinal
        // 3 or any other logs nothing.
        int ordinal = nextMode.ordinal();
        if (ordinal == 1) {
            firebaseAnalytics.a(null, "cc_image_single_view");

        } else if (ordinal != 2) {
            if (ordinal != 3) {
                if (ordinal == 4) {
                    firebaseAnalytics.a(null, "cc_image_single_view");
                }
            }
        } else {
            firebaseAnalytics.a(null, "cc_image_group_view");
        }
    }

    /**
     * Action 10 (the protect mark), action 9, operation mode 1, or a grouped burst in multi mode
     * opens the item. Anything else toggles the item's selection. Nothing happens once the
     * activity has been released.
     */
    public final void handleAction(int action, CameraItem cameraItem) {

        // Nothing happens once the activity has been collected, not even a selection change.
        CCImageActivity activity = (CCImageActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        if (action == 10 || action == 9 || GalleryManager.sInstance.imageMode == 1
                || (GalleryManager.sInstance.viewMode == ViewMode.VIEW_MODE_MULTI && GalleryManager.isGroupedBurst(cameraItem))) {
            // Open the item (or its burst group) instead of toggling its selection
            setNextView(cameraItem);
            // Must follow setNextView, because showViewForMode reads the new GalleryManager mode
            // and returns without building when it equals this view's viewMode.
            showViewForMode(cameraItem);
            activity.refreshViews();
        } else {
            GalleryManager sGalleryManager = GalleryManager.sInstance;
            // Passes the opposite of the current membership: an item already selected is
            // deselected, any other is selected.
            GalleryManager.updateSelection(cameraItem, !sGalleryManager.selectedItems.contains(cameraItem));

            MultiImageView multiImageView = multiView;
            if (multiImageView != null) {
                multiImageView.refreshItem(cameraItem);
            }

            // The activity-wide update is queued on the UI thread after the grid cell has already
            // been redrawn.
            activity.runOnUiThread(new ImageViewUpdater(activity, 1));
        }
    }

    /**
     * Leaves the current mode, shows the mode now on top of the stack, and focuses the item the
     * left mode was built around.
     */
    public final void popViewMode() {

        CameraItem cameraItem;
        GalleryManager galleryManager = GalleryManager.sInstance;
        // Uses this view's mode, the one being left: ordinals 1 and 4 return to anchorItem,
        // ordinal 2 to the group's primary item, and any other focuses nothing.
        int ordinal = viewMode.ordinal();
        if (ordinal == 1) {
            cameraItem = galleryManager.anchorItem;
        } else if (ordinal != 2) {
            if (ordinal != 3) {
                cameraItem = (ordinal == 4) ? galleryManager.anchorItem : null;
            } else {
                cameraItem = null;
            }
        } else {
            cameraItem = (CameraItem) galleryManager.groupState.primary;
        }
        ArrayList viewModeStack = galleryManager.viewModeStack;
        if (viewModeStack != null) {
            // ArrayList.remove(Object) drops the first equal entry. If the stack is left empty,
            // GalleryManager keeps its mode, so showViewForMode finds nothing to change while that
            // mode still matches this view's.
            viewModeStack.remove(galleryManager.viewMode);
            if (!galleryManager.viewModeStack.isEmpty()) {
                ArrayList modes = galleryManager.viewModeStack;
                // For example, a stack of [MULTI, GROUP, SINGLE_IN_GROUP] loses SINGLE_IN_GROUP,
                // and GROUP becomes the mode.
                galleryManager.setViewMode((ViewMode) modes.get(modes.size() - 1));
            }
        }
        showViewForMode(cameraItem);

        CCImageActivity activity = (CCImageActivity) activityRef.get();
        if (activity != null) {
            activity.refreshViews();
        }
    }

    /**
     * Redraws one item in whichever child this view's mode belongs to. Modes with other ordinals
     * ignore the change.
     */
    public final void notifyImageChanged(CameraItem cameraItem) {

        // Ordinals 0 and 2 are shown in the multi view, 1 and 4 in the single view
        int ordinal = viewMode.ordinal();
        if (ordinal != 0 && ordinal != 2) {
            if (ordinal != 1) {
                if (ordinal != 4) {
                    return;
                }
            }
            CellRecyclerView cellRecyclerView = singleView;
            // cellSelectListener is the adapter set in showViewForMode, so a null listener means
            // the single view is not ready to take the update.
            if (cellRecyclerView == null || cellRecyclerView.cellSelectListener == null) {
                return;
            }
            // The update is posted, so it runs on the single view's next message-queue turn rather
            // than during the caller's stack.
            cellRecyclerView.post(new DispatchRunnable(cellRecyclerView, 15, cameraItem));
            return;
        }

        MultiImageView multiImageView = multiView;
        if (multiImageView != null) {
            multiImageView.refreshItem(cameraItem);
        }
    }

    /**
     * Reacts according to GalleryManager's current mode, not this view's field. multiViewBounds is
     * passed on only to the multi view's updateLayout.
     */
    public final void handleBack(boolean multiViewBounds) {

        GalleryManager galleryManager = GalleryManager.sInstance;
        ViewMode galleryViewMode = galleryManager.viewMode;
        boolean isEmpty;
        // Sections are read under their own lock, the same monitor showViewForMode holds while
        // reading them.
        synchronized (galleryManager.sections) {
            isEmpty = galleryManager.sections.isEmpty();
        }
        // A single view with no sections left has no pages to rebind, so it is closed by popping
        // back to the previous mode.
        if (isEmpty && galleryViewMode == ViewMode.VIEW_MODE_SINGLE) {
            popViewMode();
            return;
        }
        int ordinal = galleryViewMode.ordinal();
        if (ordinal != 0 && ordinal != 2) {
            if (ordinal != 1) {
                if (ordinal != 4) {
                    return;
                }
            }
            if (this.singleView != null) {
                RecyclerView.Adapter adapter = this.singleView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The item to refocus is currentItem, or anchorItem when that is null. currentItem
                // is then cleared, so the next call falls back to the anchor.
                CameraItem cameraItem = galleryManager.currentItem;

                if (cameraItem == null) {
                    cameraItem = galleryManager.anchorItem;
                }
                galleryManager.currentItem = null;

                CellRecyclerView cellRecyclerView = this.singleView;
                if (cameraItem != null) {
                    int itemIndex = galleryManager.getItemIndex(cameraItem);
                    // An item no longer found gives a negative index and keeps the rebound view at
                    // its current scroll position.
                    if (itemIndex >= 0) {
                        cellRecyclerView.scrollToPosition(itemIndex);
                        cellRecyclerView.selectCell(cameraItem);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }

        MultiImageView multiImageView = this.multiView;
        if (multiImageView != null) {
            multiImageView.updateLayout(multiViewBounds);
        }

    }

    /**
     * Each callback is cleared before the view is detached, so a removed view no longer reports
     * actions to this one. Nulling the fields makes refresh, notifyImageChanged and handleBack
     * skip the removed view.
     */
    public final void removeViews() {
        MultiImageView multiImageView = this.multiView;
        if (multiImageView != null) {
            multiImageView.setActionCallback(null);
            ViewGroup viewGroup = (ViewGroup) this.multiView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(this.multiView);
            }
            this.multiView = null;
        }
        CellRecyclerView cellRecyclerView = this.singleView;
        if (cellRecyclerView != null) {
            cellRecyclerView.setSingleImageCallback(null);
            ViewGroup viewGroup2 = (ViewGroup) this.singleView.getParent();
            if (viewGroup2 != null) {
                viewGroup2.removeView(this.singleView);
            }
            this.singleView = null;
        }
    }

    /**
     * Rebuilds the child to match GalleryManager's mode and scrolls it to cameraItem when one is
     * given. The local viewMode is updated before building, so a repeated call with the same mode
     * returns at once.
     */
    public final void showViewForMode(CameraItem cameraItem) {

        GalleryManager sGalleryManager = GalleryManager.sInstance;
        ViewMode galleryViewMode = sGalleryManager.viewMode;
        if (galleryViewMode == this.viewMode) {
            return;
        }
        this.viewMode = galleryViewMode;
        int ordinal = galleryViewMode.ordinal();
        int offset = -1;

        if (ordinal != 0 && ordinal != 2) {
            if (ordinal != 1) {
                if (ordinal != 4) {
                    return;
                }
            }
            if (galleryViewMode == ViewMode.VIEW_MODE_SINGLE || galleryViewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                // Single mode: a horizontal list with PagerSnapHelper shows one full-width image
                // per page.
                removeViews();

                CellRecyclerView cellRecyclerView = new CellRecyclerView(getContext(), null);
                cellRecyclerView.singleImageCallback = null;
                cellRecyclerView.cellSelectListener = null;
                cellRecyclerView.setHasFixedSize(true);
                ViewConfiguration.get(getContext()).getScaledPagingTouchSlop();
                cellRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                ImageAdapter imageAdapter = new ImageAdapter(cellRecyclerView);
                cellRecyclerView.setAdapter(imageAdapter);
                // The adapter doubles as the cell-select listener, and notifyImageChanged checks
                // this listener.
                cellRecyclerView.cellSelectListener = imageAdapter;

                PagerSnapHelper snapHelper = new PagerSnapHelper();
                snapHelper.attachToRecyclerView(cellRecyclerView);

                // 2dp spacing between the pages
                cellRecyclerView.addItemDecoration(new GridSpacingDecoration((int) (getContext().getResources().getDisplayMetrics().density * 2.0f), 1));

                SimpleItemAnimator itemAnimator = (SimpleItemAnimator) cellRecyclerView.getItemAnimator();
                // With change animations off, rebinding one page redraws it in place and does not
                // cross-fade it.
                itemAnimator.setSupportsChangeAnimations(false);

                cellRecyclerView.setSingleImageCallback(this);
                // The two -1 values are MATCH_PARENT, so the child fills this FrameLayout.
                addView(cellRecyclerView, new FrameLayout.LayoutParams(-1, -1));
                singleView = cellRecyclerView;

                // The list jumps to the item's index without animating, then marks that cell as
                // selected. An item not found leaves the list at its start.
                if (cameraItem != null) {
                    int itemIndex = sGalleryManager.getItemIndex(cameraItem);
                    if (itemIndex >= 0) {
                        cellRecyclerView.scrollToPosition(itemIndex);
                        cellRecyclerView.selectCell(cameraItem);
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }

        if (galleryViewMode == ViewMode.VIEW_MODE_MULTI || galleryViewMode == ViewMode.VIEW_MODE_GROUP) {
            removeViews();

            // Section headers are enabled only in the top-level multi mode, and only when
            // GalleryManager's enabled flag is set.
            boolean sectionEnabled = galleryViewMode == ViewMode.VIEW_MODE_MULTI && sGalleryManager.enabled;
            MultiImageView multiImageView = new MultiImageView(getContext(), galleryViewMode, sectionEnabled);
            addView(multiImageView, new FrameLayout.LayoutParams(-1, -1));
            multiImageView.setActionCallback(this);
            multiView = multiImageView;

            if (cameraItem != null) {
                ViewMode multiViewMode = multiImageView.viewMode;
                boolean sectionMode = multiImageView.sectionMode;
                SettingValueSyncer itemPosition = sGalleryManager.getPositionOf(cameraItem);
                // In the grid, left is the section index and top the index within that section. In
                // a group only top is used, as a plain index.
                if (multiViewMode != ViewMode.VIEW_MODE_GROUP && multiViewMode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                    synchronized (sGalleryManager.sections) {
                        try {
                            // A section index out of range is caught and leaves offset at -1, so
                            // the grid does not scroll.
                            SectionInfo sectionInfo = (SectionInfo) sGalleryManager.sections.get(itemPosition.left);
                            if (!sectionInfo.selected) {
                                offset = -1;
                            } else {
                                // For example, left 2, top 3 and a section offset of 10 give 13.
                                // In section mode, the 3 header rows of sections 0 to 2 make it
                                // 16.
                                offset = sectionInfo.offset + itemPosition.top;
                                // Count the header rows of the preceding sections
                                if (sectionMode) {
                                    offset += itemPosition.left + 1;
                                }
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                    }
                } else {
                    offset = itemPosition.top;
                }
                // Only a position found in a selected section, or any group position, is posted to
                // the new grid.
                if (offset >= 0) {
                    multiImageView.post(new i_2(offset, 7, multiImageView));
                }
            }
            // A new grid needs the stored side insets again, because setViewInsets pads only the
            // multi view that exists when it is called.
            setViewInsets(this.viewInsets);

        }
    }

    /**
     * Redraws the shown list from GalleryManager's current sections. With toTop the grid also
     * jumps back to its first item. The single view only rebinds its pages.
     */
    public final void refresh(boolean toTop) {
        if (this.multiView != null) {
            this.multiView.updateLayout(toTop);
        } else if (this.singleView != null && this.singleView.getAdapter() != null) {
            this.singleView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when only the single view is shown or no child has been built.
     */
    public int getCurrentSectionNo() {

        MultiImageView multiImageView = this.multiView;
        if (multiImageView != null) {
            return multiImageView.getCurrentSectionNo();
        }

        return 0;
    }

    /**
     * Only the left and right insets are applied, as padding on the multi view. The single view
     * gets none.
     */
    @Override
    public void setViewInsets(Insets viewInsets) {
        this.viewInsets = viewInsets;

        MultiImageView multiImageView = this.multiView;
        if (multiImageView != null) {
            multiImageView.setPadding(viewInsets.left, 0, viewInsets.right, 0);
        }
    }

}
