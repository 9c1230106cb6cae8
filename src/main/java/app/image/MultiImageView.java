/*
 * Frame layout that shows camera items in a scrolling grid, optionally split into sections with a
 * sticky header drawn over the top. The constructor builds the recycler view, a grid layout
 * manager, the adapter and an item decoration, and in section mode also a span lookup, the header
 * view and a scroll listener, all of which are given this view. updateCellSize derives the span
 * count, padding and spacing fields from the measured width and the preferred cell size. The
 * adapter and layout manager are dropped on detach and rebuilt on attach, which is why methods
 * here check them for null.
 */
package app.image;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.fenrovex.eos.CameraItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.MultiViewType;

public final class MultiImageView extends FrameLayout implements SectionHeaderHost, ItemTapListener {
    public ImageGridAdapter adapter;
    public ImageActionCallback actionCallback = null;
    public GridLayoutManager layoutManager;
    public ImageSectionHeaderView headerView;
    /**
     * Display density, used to turn the 12 dp header gap into pixels in updateCellSize.
     */
    public float density = 1.0f;
    /**
     * The default of 300 holds only until the constructor sets three times the platform's scaled
     * minimum fling velocity.
     */
    public int flingVelocity = 300;
    /**
     * Fling ceiling, lowered by updateCellSize as the column count grows.
     */
    public int maxFlingVelocity;
    /**
     * Offset used when jumping to a section: 12 dp minus half the vertical cell space, never
     * negative.
     */
    public int topOffset;
    /**
     * Left and right padding of the recycler view, which takes up the width left over after the
     * cells and their spacing.
     */
    public int horizontalPadding;
    /**
     * Space added on each side of every cell. It is 0 with one column and in INFO mode.
     */
    public int horizontalSpacing;
    public int halfVerticalSpace;
    public final ViewMode viewMode;
    /**
     * When true, a span lookup is installed, the adapter gets a header callback, and the sticky
     * header and its scroll listener are created.
     */
    public final boolean sectionMode;
    public final LimitedFlingRecyclerView recyclerView;

    public MultiImageView(Context context, ViewMode viewMode, boolean sectionMode) {
        super(context);
        this.viewMode = viewMode;
        this.sectionMode = sectionMode;
        this.density = context.getResources().getDisplayMetrics().density;
        this.flingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 3;
        // The theme is set before the recycler view is created on the next line, so that view is
        // built with this style.
        context.setTheme(R.style.CCImageVerticalScrollbar);
        this.recyclerView = new LimitedFlingRecyclerView(this, context);
        LimitedFlingRecyclerView limitedFlingRecyclerView = this.recyclerView;
        if (limitedFlingRecyclerView != null) {
            limitedFlingRecyclerView.setHasFixedSize(true);
            this.recyclerView.setClipToPadding(false);
            this.maxFlingVelocity = this.recyclerView.getMaxFlingVelocity();
            WindowManager windowManager = (WindowManager) context.getSystemService("window");
            if (windowManager != null) {
                Point point = new Point();
                windowManager.getDefaultDisplay().getSize(point);
                int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_width);
                int dimensionPixelSize2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_height);
                // The pool size is the screen area divided by one small cell's area. Example: a
                // 1080x1920 screen with 120x120 cells gives 2073600 / 120 = 17280, then / 120 =
                // 144 views.
                int areaPerCellWidth = (point.x * point.y) / dimensionPixelSize;
                int viewType = 2;
                int poolSize = areaPerCellWidth / dimensionPixelSize2;
                // Keep enough recycled cells to fill the screen with the smallest cell size
                RecyclerView.RecycledViewPool recycledViewPool = this.recyclerView.getRecycledViewPool();
                recycledViewPool.setMaxRecycledViews(viewType, poolSize);
            }
            LimitedFlingRecyclerView limitedFlingRecyclerView2 = this.recyclerView;
            if (limitedFlingRecyclerView2 != null) {
                getContext();
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
                this.layoutManager = gridLayoutManager;
                if (sectionMode) {
                    // Without this lookup, every row uses the library's default span size of one.
                    gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this));
                }
                limitedFlingRecyclerView2.setLayoutManager(this.layoutManager);
            }
            LimitedFlingRecyclerView limitedFlingRecyclerView3 = this.recyclerView;
            if (limitedFlingRecyclerView3 != null) {
                ImageGridAdapter imageGridAdapter = new ImageGridAdapter(getContext(), this.viewMode, sectionMode);
                // Stable ids let the grid match views to the same items across
                // notifyDataSetChanged.
                imageGridAdapter.setHasStableIds(true);
                if (sectionMode) {
                    // Callbacks are held weakly so the adapter does not keep this view alive.
                    imageGridAdapter.headerCallbackRef = new WeakReference<>(this);
                }
                imageGridAdapter.itemTapCallbackRef = new WeakReference<>(this);
                limitedFlingRecyclerView3.setAdapter(imageGridAdapter);
                this.adapter = imageGridAdapter;
            }
            LimitedFlingRecyclerView limitedFlingRecyclerView4 = this.recyclerView;
            if (limitedFlingRecyclerView4 != null) {
                limitedFlingRecyclerView4.addItemDecoration(new GridItemDecoration(this));
            }
            // The recycler view is not measured yet, so this call returns without computing
            // anything. onSizeChanged later sets up the real grid.
            updateCellSize(false);
            ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // The recycler view fills the layout (-1 is MATCH_PARENT). The header, added after it,
            // draws on top at full width and wrapped height (-2).
            addView(this.recyclerView, new FrameLayout.LayoutParams(-1, -1));
            if (!sectionMode) {
                return;
            }
            this.headerView = new ImageSectionHeaderView(context);
            this.headerView.setHeaderActionCallbackRef(this);
            addView(this.headerView, new FrameLayout.LayoutParams(-1, -2));
            LimitedFlingRecyclerView limitedFlingRecyclerView5 = this.recyclerView;
            if (limitedFlingRecyclerView5 != null && this.headerView != null) {
                limitedFlingRecyclerView5.addOnScrollListener(new GridScrollListener(this));
            }
            // With no sections yet, the header starts hidden (8 is GONE).
            if (GalleryManager.sInstance.getSectionCount() == 0) {
                this.headerView.setVisibility(8);
            }
        }
    }

    public final void refreshItem(CameraItem item) {
        LimitedFlingRecyclerView limitedFlingRecyclerView;
        ImageGridAdapter imageGridAdapter;
        // Skipped for a null item, while detached, without an adapter, or during fast scrolling.
        // Otherwise the refresh is posted to the recycler view's queue instead of running now.
        if (item != null && (limitedFlingRecyclerView = this.recyclerView) != null && limitedFlingRecyclerView.isAttachedToWindow() && (imageGridAdapter = this.adapter) != null && !imageGridAdapter.fastScrolling) {
            limitedFlingRecyclerView.post(new DispatchRunnable(this, 14, item));
        }
    }

    /**
     * If toTop is true, jumps to the top and leaves header visibility to the scroll's posted work.
     * Otherwise it shows the header only when sections exist.
     */
    public final void updateLayout(boolean toTop) {
        LimitedFlingRecyclerView limitedFlingRecyclerView = this.recyclerView;
        if (limitedFlingRecyclerView != null) {
            if (toTop) {
                scrollToPosition(0, 0, false);
            }
            // Layout is requested and the whole data set is rebound, so changes to items or cell
            // size show up.
            limitedFlingRecyclerView.requestLayout();
            ImageGridAdapter imageGridAdapter = this.adapter;
            if (imageGridAdapter != null) {
                imageGridAdapter.notifyDataSetChanged();
            }
            if (!toTop && this.headerView != null) {
                int sectionCount = GalleryManager.sInstance.getSectionCount();
                int visibility = 0;
                if (sectionCount <= 0) {
                    visibility = 8;
                }
                this.headerView.setVisibility(visibility);
                if (visibility == 0) {
                    // The sticky header's section is recomputed from the current scroll before it
                    // redraws.
                    updateSectionHeader();
                    this.headerView.updateHeader();
                }
            }
        }
    }

    /**
     * Jumps the layout manager to position with offset. If keepHeader is false, the header is
     * hidden for the jump and follow-up work is posted.
     */
    public final void scrollToPosition(int position, int offset, boolean keepHeader) {
        // With no layout manager, for example while detached, no jump happens, but the header
        // follow-up below is still posted.
        if (this.layoutManager != null) {
            if (!keepHeader) {
                View view = this.headerView;
                if (view != null) {
                    view.setVisibility(8);
                }
            }
            GridLayoutManager gridLayoutManager2 = this.layoutManager;
            gridLayoutManager2.scrollToPositionWithOffset(position, offset);
        }
        if (this.headerView != null && !keepHeader) {
            post(new ActionRunnable(27, this));
        }
    }

    public final void scrollToSection(int section) {
        if (!this.sectionMode) {
            return;
        }
        GalleryManager galleryManager = GalleryManager.sInstance;
        int index;
        synchronized (galleryManager.sections) {
            // The section index is added to the section's item offset. Example: section 2 with
            // offset 40 gives position 42. The section must be a valid index, or get throws.
            index = ((SectionInfo) galleryManager.sections.get(section)).offset + section;
        }
        // For every position but 0, the target row is placed topOffset pixels above the top edge;
        // position 0 lands flush.
        scrollToPosition(index, index != 0 ? -this.topOffset : 0, false);
    }

    /**
     * Sets the span count, padding and spacing from the measured width and the preferred multi
     * view type. It then updates the cell view's shared thumbnail settings and the fling ceiling,
     * and optionally relayouts. It does nothing while the measured width is 0.
     */
    public final void updateCellSize(boolean relayout) {
        LimitedFlingRecyclerView limitedFlingRecyclerView = this.recyclerView;
        if (limitedFlingRecyclerView != null) {
            int measuredWidth = limitedFlingRecyclerView.getMeasuredWidth();
            if (measuredWidth > 0) {
                AppPreferences appPreferences = AppPreferences.instance;
                MultiViewType multiViewType = appPreferences.getMultiViewType();
                int cellWidth = 0;
                int cellHeight = 0;
                // Ordinals 0 to 3 pick the info, large, middle and small dimension pairs. Any
                // other ordinal leaves both sizes at 0.
                switch (multiViewType.ordinal()) {
                    case 0:
                        cellWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_info_width);
                        cellHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_info_height);
                        break;
                    case 1:
                        cellWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_large_width);
                        cellHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_large_height);
                        break;
                    case 2:
                        cellWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_middle_width);
                        cellHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_middle_height);
                        break;
                    case 3:
                        cellWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_width);
                        cellHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_height);
                        break;
                }
                int thumbHeight = cellHeight;
                int max;
                if (multiViewType == MultiViewType.INFO) {
                    // INFO mode fits as many whole cells as the width allows, at least one.
                    // Example: a width of 1080 with 500 px cells gives 2 columns.
                    max = Math.max(1, measuredWidth / cellWidth);
                    measuredWidth /= max;
                    this.horizontalPadding = 0;
                    this.horizontalSpacing = 0;
                } else {
                    int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_horizontal_min_space);
                    // As many columns as fit with at least the minimum space around each cell
                    int columns = 1;
                    // Example: width 1080, cell 200 and minimum space 16. The test passes at 448,
                    // 664 and 880 and fails at 1096, so the loop stops at 4 columns.
                    while (measuredWidth >= (dimensionPixelSize + cellWidth) * (columns + 1) + dimensionPixelSize) {
                        columns++;
                    }
                    int slack = measuredWidth - (columns * cellWidth);
                    if (columns == 1) {
                        this.horizontalSpacing = 0;
                    } else {
                        // With the numbers above, the slack is 280, spacing is 280 / 5 / 2 = 28,
                        // and padding is (280 - 224) / 2 = 28. Every gap, edges included, is then
                        // 56 px, and 56 + 4 * (200 + 56) = 1080.
                        this.horizontalSpacing = (int) (slack / (columns + 1) / 2.0d);
                    }
                    this.horizontalPadding = ((slack - (columns * (this.horizontalSpacing * 2))) / 2) + 0;
                    max = columns;
                }
                int dimensionPixelSize2 = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_vertical_space);
                this.halfVerticalSpace = dimensionPixelSize2 / 2;
                // Example: density 3 and a 12 px vertical space give 36 - 6 = 30.
                this.topOffset = Math.max((int) ((this.density * 12) - (dimensionPixelSize2 / 2.0d)), 0);
                int padding = this.horizontalPadding;
                limitedFlingRecyclerView.setPadding(padding, 0, padding, 0);
                this.layoutManager.setSpanCount(max);
                MultiViewType multiViewType3 = MultiViewType.INFO;
                boolean isInfo = multiViewType == multiViewType3;
                boolean isSmall = multiViewType == MultiViewType.SMALL;
                // These static fields of the cell view are shared by every cell and are written
                // only when a value differs.
                if (!(isInfo == ImageCellView.sWideLayout && isSmall == ImageCellView.sLimited && thumbHeight == ImageCellView.sThumbHeight)) {
                    ImageCellView.sThumbHeight = thumbHeight;
                    ImageCellView.sWideLayout = isInfo;
                    ImageCellView.sLimited = isSmall;
                }
                if (this.recyclerView != null && this.layoutManager != null) {
                    // The ceiling is read fresh from the recycler view each time, so reductions do
                    // not compound.
                    int maxFlingVelocity = limitedFlingRecyclerView.getMaxFlingVelocity();
                    this.maxFlingVelocity = maxFlingVelocity;
                    int spanCount = this.layoutManager.getSpanCount();
                    // Slow down flinging as more columns are shown
                    if (spanCount > 2) {
                        // Example: with 4 columns the ceiling is 1 - 0.26 = 0.74 of the maximum.
                        // The factor stays at its 0.05 floor from 15 columns on.
                        this.maxFlingVelocity = (int) (Math.max(1.0d - (spanCount * 0.065d), 0.05d) * maxFlingVelocity);
                    }
                }
                if (relayout) {
                    // Passing false keeps the scroll position and refreshes the header.
                    updateLayout(false);
                }
            }
        }
    }

    /**
     * Picks the section the sticky header shows, and how far it is pushed up, from the header rows
     * near the top of the visible grid.
     */
    public final void updateSectionHeader() {
        if (this.recyclerView != null) {
            ImageSectionHeaderView imageSectionHeaderView = this.headerView;
            if (imageSectionHeaderView != null) {
                if (imageSectionHeaderView.getVisibility() != 0) {
                    return;
                }
                LinearLayoutManager gridLayoutManager = this.layoutManager;
                if (gridLayoutManager != null) {
                    ImageSectionHeaderView nextHeader = null;
                    int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    RecyclerView.ViewHolder holder = firstPosition >= 0 ? this.recyclerView.findViewHolderForLayoutPosition(firstPosition) : null;
                    if (holder != null) {
                        ImageSectionHeaderView topHeader;
                        if (holder instanceof SectionHeaderHolder) {
                            topHeader = (ImageSectionHeaderView) holder.itemView;
                            // A header row starting below the top edge is also treated as the next
                            // header, which pushes the sticky header up.
                            if (topHeader.getTop() > 0) {
                                nextHeader = topHeader;
                            }
                        } else {
                            topHeader = null;
                        }
                        if (nextHeader == null) {
                            GridLayoutManager gridLayoutManager2 = this.layoutManager;
                            // Otherwise the first fully visible row is checked for a header.
                            int position = gridLayoutManager2.findFirstCompletelyVisibleItemPosition();
                            RecyclerView.ViewHolder nextHolder = this.recyclerView.findViewHolderForLayoutPosition(position);
                            if (nextHolder instanceof SectionHeaderHolder) {
                                nextHeader = (ImageSectionHeaderView) nextHolder.itemView;
                            }
                        }
                        // While the user drags (scroll state 1) and no header row is near the top,
                        // the header is left unchanged.
                        if (topHeader == null && nextHeader == null && this.recyclerView.getScrollState() == 1) {
                            return;
                        }
                        int sectionNo;
                        if (topHeader != null) {
                            sectionNo = topHeader.getSectionNo();
                        } else if (nextHeader != null) {
                            // When only the next header is visible, the rows above it belong to
                            // the previous section, hence the minus one, never going below 0.
                            sectionNo = nextHeader.getSectionNo();
                            if (sectionNo > 0) {
                                sectionNo--;
                            }
                        } else {
                            // With no header row in view, the section is derived from the first
                            // visible position.
                            sectionNo = GalleryManager.sInstance.calcIndexPosition(firstPosition, ViewMode.VIEW_MODE_MULTI, true).left;
                        }
                        if (sectionNo != this.headerView.getSectionNo()) {
                            this.headerView.setSectionNo(sectionNo);
                            this.headerView.updateHeader();
                        }
                        // Push the sticky header up while the next section's header reaches it
                        float f = 0.0f;
                        if (nextHeader != null) {
                            int height = this.headerView.getHeight();
                            if (nextHeader.getTop() < height) {
                                // Example: a header height of 60 and a next-header top of 40 give
                                // y = -20, sliding the header up 20 px. In all other cases y
                                // resets to 0.
                                f = nextHeader.getTop() - height;
                            }
                        }
                        this.headerView.setY(f);
                    }
                }
            }
        }
    }

    /**
     * Returns the section shown in the sticky header, or 0 when not in section mode.
     */
    public int getCurrentSectionNo() {
        ImageSectionHeaderView imageSectionHeaderView = this.headerView;
        if (imageSectionHeaderView != null) {
            return imageSectionHeaderView.getSectionNo();
        }
        return 0;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the adapter and layout manager on detach; onAttachedToWindow rebuilds them.
        this.recyclerView.setAdapter(null);
        this.recyclerView.setLayoutManager(null);
        this.adapter = null;
        this.layoutManager = null;
    }

    @Override // android.view.ViewGroup, android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the layout manager and adapter the same way the constructor does. It then
        // recomputes the cell size so the new layout manager gets the right span count.
        if (this.layoutManager == null || this.adapter == null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
            if (this.sectionMode) {
                gridLayoutManager.setSpanSizeLookup(new GridSpanSizeLookup(this));
            }
            this.layoutManager = gridLayoutManager;
            this.recyclerView.setLayoutManager(gridLayoutManager);
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(getContext(), this.viewMode, this.sectionMode);
            imageGridAdapter.setHasStableIds(true);
            if (this.sectionMode) {
                imageGridAdapter.headerCallbackRef = new WeakReference<>(this);
            }
            imageGridAdapter.itemTapCallbackRef = new WeakReference<>(this);
            this.recyclerView.setAdapter(imageGridAdapter);
            this.adapter = imageGridAdapter;
            updateCellSize(false);
        }
    }

    @Override // android.view.View
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only a width change affects columns and spacing, so changes to height alone are ignored.
        if (width == oldWidth) {
            return;
        }
        updateCellSize(false);
    }

    public void setActionCallback(ImageActionCallback imageActionCallback) {
        this.actionCallback = imageActionCallback;
    }
}
