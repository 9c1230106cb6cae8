/*
 * Shows captured image thumbnails in a scrolling grid, optionally split by section header rows,
 * using a RecyclerView whose nested adapter takes every count, row type, id and item from the
 * CCImageManager singleton. updateCellSize turns the measured width and the user's multi-view type
 * into a column count, padding and margins, and the item decoration and scroll methods then read
 * them. With headers enabled, a floating header view sits over the list, and a scroll listener
 * moves it and switches its section. The same listener measures scroll speed so the adapter can
 * bind lighter cell content during fast scrolls. Cell and header taps come back through the two
 * callback interfaces this view implements and go on to the owner's ActionCallback.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fenrovex.eos.EOSItem;

import java.lang.ref.WeakReference;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;

/**
 * 撮影済み画像を区間ヘッダ付きグリッド表示するカスタムView
 *
 */
public class CCSectionImageView extends FrameLayout 
            implements CCImageHeaderView.HeaderActionCallback, CCImageThumbCell.ItemTappedCallback {

    /**
     * Receives forwarded taps; onSectionTapped gets isHeaderTapped false after an ACTION_OPEN
     * toggle and reload, and true for any other header action.
     */
    interface ActionCallback {
        void onItemTapped(@NonNull EOSItem item, int index, @NonNull CCImageManager.imageType type);
        void onSectionTapped(int sectionNo, boolean isHeaderTapped);
    }


    /**
     * Multiplied by the system's scaled minimum fling velocity to give mFastScrollThreshold in
     * px/s; for example a minimum of 50 gives a threshold of 150.
     */
    private static final int FAST_SCROLL_FACTOR = 3;
    /**
     * Converted to px with mDensity in updateCellSize, and half the vertical item spacing is then
     * taken off to give mSection_V_MarginPx.
     */
    private static final int MULTI_SECTION_MARGIN = 12;          // 複数区間表示時の各セクション間マージン dp

    // RecyclerView
    private RecyclerView mRecyclerView;
    /**
     * Set to null in onDetachedFromWindow, so callers check it before use.
     */
    private CCSectionGridAdapter mAdapter;
    private GridLayoutManager mLayoutManager;
    /**
     * Created only when headers are requested and null otherwise; every use checks for null.
     */
    private CCImageHeaderView mFloatHeaderView;         // 表示されているセクションのヘッダビューのコピー
    private final boolean mDispHeader;                 // Headerを用いる場合 true

    // Logical
    private float mDensity = 1.0f;
    /**
     * Replaced by the constructor argument; the adapter keeps its own copy of the mode.
     */
    private CCImageManager.ViewMode mViewMode = CCImageManager.ViewMode.VIEW_MODE_MULTI;
    private ActionCallback mActionCallback = null;
    /**
     * Scroll speed in px/s at or above this value marks the adapter as scrolling fast; the
     * constructor replaces this default.
     */
    private int mFastScrollThreshold = 300;

    // Thumbnail
    private int mMaxFlingVelocity;
    /**
     * These four margins are written only by updateCellSize and read by the item decoration and
     * the scroll methods, so they stay zero until a layout pass gives a positive width.
     */
    private int mSection_V_MarginPx;         // セクション上マージン px
    private int mSection_H_MarginPx;         // セクション両脇マージン px
    private int mItem_V_HalfMarginPx;           // アイテム上マージン px
    private int mItem_H_HalfMarginPx;           // アイテム両脇マージン px


    /**
     * create CCSectionImageView.
     * @param context application context.
     * @param viewMode view mode.
     * @param needsSectionHeader True if multi display with section header.
     */
    public CCSectionImageView(Context context, CCImageManager.ViewMode viewMode, boolean needsSectionHeader) {
        super(context);
        mViewMode = viewMode;
        mDispHeader = needsSectionHeader;
        mDensity = context.getResources().getDisplayMetrics().density;
        // Read later by the scroll listener when it compares the absolute scroll speed against it.
        mFastScrollThreshold = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * FAST_SCROLL_FACTOR;
        // Runs after mViewMode and mDensity are set, since the adapter is built from mViewMode and
        // updateCellSize converts dp with mDensity.
        initialize(context, viewMode, needsSectionHeader);
    }

    /**
     * Held as a strong reference, unlike the adapter's weak ones; null stops all forwarding of
     * taps and header actions.
     */
    public void setActionCallback(ActionCallback actionCallbackRef) {
        mActionCallback = actionCallbackRef;
    }

    /* create CCSectionImageView.
     * @param context application context.
     */
    private CCSectionImageView(Context context) {
        // Private default that uses multi mode without section headers.
        this(context, CCImageManager.ViewMode.VIEW_MODE_MULTI, false);
    }

    /**
     * Initialize recyclerView.
     * @param context      application context.
     * @param viewMode     view mode.
     * @param needsSectionHeader True if multi display with section header.
     */
    private void initialize(Context context, CCImageManager.ViewMode viewMode, boolean needsSectionHeader) {
        // The theme is applied to the context before the RecyclerView is created from it, so the
        // new view picks up that theme's attributes.
        context.setTheme(R.style.CCImageVerticalScrollbar);

        // RecyclerView
        mRecyclerView = new RecyclerView(context) {
            @Override
            public boolean fling(int velocityX, int velocityY) {
                if (velocityY > mMaxFlingVelocity) {
                    velocityY = mMaxFlingVelocity;
                } else if (velocityY < -mMaxFlingVelocity) {
                    velocityY = -mMaxFlingVelocity;
                }
                return super.fling(velocityX, velocityY);
            }
        };
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setClipToPadding(false);
        // Starting value only; updateMaxFlingVelocity recomputes it from the same system maximum
        // after each cell size change.
        mMaxFlingVelocity = mRecyclerView.getMaxFlingVelocity();

        // RecyclerView Cache (recycled views)
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Point res = new Point();
            wm.getDefaultDisplay().getSize(res);
            int cacheWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_width);
            int cacheHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_height);
            // Roughly how many smallest cells one screen can hold, so the pool can keep a full
            // screen of item views. For example, a 1080x1920 screen with 200x200 px small cells
            // gives 2073600 / 200 / 200 = 51 after integer division.
            int cacheCount = (res.x * res.y) / cacheWidth / cacheHeight;
            mRecyclerView.getRecycledViewPool().setMaxRecycledViews(CCSectionGridAdapter.VIEW_TYPE_ITEM, cacheCount);
        }

        // The layout manager must exist before updateCellSize, which sets its span count. At
        // construction the view has not been measured yet, so updateCellSize usually returns early
        // and onSizeChanged does the real sizing.
        initializeLayoutManager(mRecyclerView, needsSectionHeader);
        initializeAdapter(mRecyclerView, viewMode, needsSectionHeader);
        initializeDecoration(mRecyclerView, needsSectionHeader);
        updateCellSize(false);

        // Disable change animation
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // The list is added before the floating header, so the FrameLayout draws the header on top
        // of it.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Header
        if (needsSectionHeader) {
            mFloatHeaderView = new CCImageHeaderView(context, null);
            mFloatHeaderView.setHeaderActionCallbackRef(this);
            // The floating header reports its actions to this view, just as the header rows inside
            // the list do.
            addView(mFloatHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            initializeScrollListener();
            // With a section count of zero the floating header starts hidden; reloadAll and
            // scrollToPosition apply the same rule later.
            if(CCImageManager.getInstance().getSectionCount() == 0){
                /* 1区の時、表示しない */
                mFloatHeaderView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * RecyclerView LayoutManager init.
     * @param recyclerView mRecyclerView.
     * @param needsSectionHeader True if multi display with section header.
     */
    private void initializeLayoutManager(RecyclerView recyclerView, boolean needsSectionHeader) {
        if (recyclerView == null) return;

        // One span is a placeholder until updateCellSize computes the real column count.
        mLayoutManager = new GridLayoutManager(getContext(), 1);
        if (needsSectionHeader) {
            // Header rows take the whole span count, so each header fills its own row and the next
            // section starts on a new line.
            GridLayoutManager.SpanSizeLookup mSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header row
                    if (CCImageManager.getInstance().isSectionHeader(mViewMode, position)) {
                        return mLayoutManager.getSpanCount();
                    } else {
                        return 1;
                    }
                }

                /**
                 * Enables or disables caching of span indices.
                 */
                @Override
                public void setSpanIndexCacheEnabled(boolean cacheSpanIndices) {
                    // Only delegates to the base class.
                    super.setSpanIndexCacheEnabled(cacheSpanIndices);
                }

                /**
                 * Span index of the item within its section.
                 * @param adapterPosition adapterPosition
                 * @param spanCount       spanCount
                 * @return span index
                 */
                @Override
                public int getSpanIndex(int adapterPosition, int spanCount) {
                    // The in-section index decides the column: index 0 maps to span 0, and later
                    // indices are shifted by one so columns restart in each section. For example,
                    // with 4 spans index 6 gives (6 - 1) % 4 = 1, the second column.
                    int position = CCImageManager.getInstance().getIndexOfSectionSerial(adapterPosition);
                    if (position == 0) {
                        return 0;
                    }
                    return (position - 1) % spanCount;
                }
            };
            /*
             * For Header
             */
            mLayoutManager.setSpanSizeLookup(mSpanSizeLookup);
        }
        // Without headers the default span lookup applies, giving every row a single span.
        recyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Initialize RecyclerView Adapter.
     * @param recyclerView       mRecyclerView。
     * @param viewMode           viewMode。
     * @param needsSectionHeader True if multi display with section header.
     */
    private void initializeAdapter(RecyclerView recyclerView, CCImageManager.ViewMode viewMode, boolean needsSectionHeader) {
        if (recyclerView == null) return;

        CCSectionGridAdapter adapter = new CCSectionGridAdapter(getContext(), mViewMode, needsSectionHeader);
        // Stable ids are needed by findViewHolderForItemId in notifyItemChanged(EOSItem);
        // getItemId supplies them.
        adapter.setHasStableIds(true);
        // The header callback is wired only when headers exist, while item taps are always wired.
        if (needsSectionHeader) adapter.setHeaderActionCallbackRef(this);
        adapter.setItemActionCallbackRef(this);
        recyclerView.setAdapter(adapter);
        mAdapter = adapter;
    }

    /**
     * Initialize item decoration.
     * @param recyclerView       mRecyclerView
     * @param needsSectionHeader True if multi display with section header.
     */
    private void initializeDecoration(RecyclerView recyclerView, boolean needsSectionHeader) {
        if (recyclerView == null) return;

        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Header rows get a top gap of the section margin, except the one at layout
                // position 0, and negative side offsets. Items get half the horizontal gap on each
                // side, so two neighbours are a full gap apart, and half the vertical gap on top.
                // Every row gets half the vertical gap at the bottom.
                RecyclerView.ViewHolder viewHolder = parent.findContainingViewHolder(view);
                if (viewHolder instanceof HeaderViewHolder) {
                    int position = parent.getChildLayoutPosition(view);
                    if (position == 0) {
                        outRect.top = 0;
                    } else {
                        outRect.top = mSection_V_MarginPx;
                    }
                    // These negative offsets equal the side padding that updateCellSize puts on
                    // the list, so headers stretch across that padding, which clipToPadding false
                    // leaves drawable.
                    outRect.left = -mSection_H_MarginPx;
                    outRect.right = -mSection_H_MarginPx;
                } else {
                    outRect.top = mItem_V_HalfMarginPx;
                    outRect.left = mItem_H_HalfMarginPx;
                    outRect.right = mItem_H_HalfMarginPx;
                }
                outRect.bottom = mItem_V_HalfMarginPx;
            }
        };
        /*
         * For Header
         */
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * RecyclerView ScrollListener init.
     */
    private void initializeScrollListener() {
        // Needs both the list and the floating header, so it only takes effect in header mode.
        if (mRecyclerView == null || mFloatHeaderView == null) return;

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            // -1 means there is no previous sample; the first scroll event only records the time,
            // and the idle state resets it.
            private long prevTime = -1;
            double scrollSpeed;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // speed check
                if (prevTime > 0) {
                    long currentTime = System.nanoTime();
                    // Nanoseconds become whole milliseconds, and dy * 1000 / ms gives px per
                    // second. For example, dy 40 over 16 ms is 2500 px/s.
                    long deltaTimeMS = (currentTime - prevTime) / 1000 / 1000;
                    scrollSpeed = (double) dy * 1000 / (double) deltaTimeMS;
                    if (Math.abs(scrollSpeed) < mFastScrollThreshold) {
                        mAdapter.isScrollingFast = false;
                    } else {
                        mAdapter.isScrollingFast = true;
                    }
                    prevTime = currentTime;
                } else {
                    prevTime = System.nanoTime();
                }
                // The floating header is repositioned on every scroll event, fast or not.
                updateFloatHeader();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // At rest the fast flag is cleared and every row is rebound, so cells bound in
                // light mode during the fling get full content. This is skipped while the manager
                // reports a dataset change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    prevTime = -1;
                    mAdapter.isScrollingFast = false;
                    if (!CCImageManager.getInstance().isDatasetChanging()) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        mRecyclerView.addOnScrollListener(scrollListener);
    }

    // To ItemViewHolder.
    @Override
    public void onItemTapped(EOSItem eosObj, int position, CCImageManager.imageType type) {
        // Taps carrying a null item are dropped.
        if(eosObj != null){
            if(mActionCallback != null){
                mActionCallback.onItemTapped(eosObj, position, type);
            }
        }
    }

    // To mFloatHeaderView.
    public void reloadAll(boolean isScrollTop) {
        // Returns when the list is missing; the adapter is null-checked because detaching clears
        // it.
        if (mRecyclerView == null) return;

        // Scrolling to the top hides the floating header and posts its return, so the visibility
        // block below runs only when no scroll was asked for.
        if (isScrollTop) scrollToTop();
        mRecyclerView.requestLayout();
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }

        if (!isScrollTop && mFloatHeaderView != null) {
            // set float header visibility (1区の時、表示しない)
            int floatVisibility = CCImageManager.getInstance().getSectionCount() > 0 ? View.VISIBLE : View.GONE;
            mFloatHeaderView.setVisibility(floatVisibility);
            if(floatVisibility == View.VISIBLE) {
                updateFloatHeader();
                mFloatHeaderView.refresh();
            }
        }
    }

    /**
     * Update cell display type (cell size)
     */
    public void updateCellType() {
        // Recomputes sizes and then reloads the whole dataset.
        updateCellSize(true);
    }

    /**
     * ViewTypeによって適切なセルサイズを算出し、RecyclerView, LayoutManager に設定
     *
     * @param needsReload true ならセルサイズ変更後にデータセットをリロードする
     */
    private void updateCellSize(boolean needsReload) {
        if (mRecyclerView == null) return;

        // An unmeasured list (width 0) makes the whole method return without changing any value;
        // the first onSizeChanged with a new width calls it again.
        int availableWidth = mRecyclerView.getMeasuredWidth();
        if (availableWidth <= 0) return; //FAIL

        //① セルのサイズ
        int itemWidth = 0;
        int itemHeight = 0;
        boolean isDispInfoOnly = false;
        // Each view type takes its cell size from its own dimension resources; only INFO marks
        // cells as info-only.
        CCUserSetting.MultiViewType multiViewType = CCUserSetting.getInstance().getMultiViewType();
        switch (multiViewType) {
            case SMALL:
                itemWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_width);
                itemHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_small_height);
                isDispInfoOnly = false;
                break;
            case LARGE:
                itemWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_large_width);
                itemHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_large_height);
                isDispInfoOnly = false;
                break;
            case MIDDLE:
                itemWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_middle_width);
                itemHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_middle_height);
                isDispInfoOnly = false;
                break;
            case INFO:
                itemWidth = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_info_width);
                itemHeight = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_info_height);
                isDispInfoOnly = true;
                break;
            default:
                itemWidth = 0;
                itemHeight = 0;
                isDispInfoOnly = false;
                break;
        }

        //② 列数・マージン・余白
        int columnCount = 1;
        int horizontalPaddingPx = 0;
        if (multiViewType != CCUserSetting.MultiViewType.INFO) {
            //最小水平余白（これ以上の余白間隔をセル数で按分する）
            int minHorizontalSpacing = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_horizontal_min_space);
            //列数（最小余白でセルが入る列数を算出）
            while (availableWidth >= ((itemWidth + minHorizontalSpacing) * (columnCount + 1) + minHorizontalSpacing)) {
                columnCount++;
            }
            // Continuing the example, 1080 - 800 leaves 280; the half margin is 280 / 5 / 2.0 =
            // 28, and the padding is (280 - 28 * 4 * 2) / 2 = 28. With one column the half margin
            // is 0 and all leftover width becomes equal padding.
            int remainedWidth = availableWidth - (itemWidth * columnCount);
            if (columnCount == 1) {
                mItem_H_HalfMarginPx = 0;
            } else {
                //余白を列数＋１で分割
                mItem_H_HalfMarginPx = (int) ((remainedWidth / (columnCount + 1)) / 2.0);
            }
            //横余白
            horizontalPaddingPx = mSection_H_MarginPx = (remainedWidth - (mItem_H_HalfMarginPx * columnCount * 2)) / 2;
        } else {
            /* 【情報表示モード】余白なし */
            columnCount = Math.max(1, availableWidth / itemWidth);
            itemWidth = availableWidth / columnCount;
            // Info mode uses no padding or horizontal gaps; the column count above is the number
            // of whole info-cell widths that fit, never below 1, so 1080 px with 500 px cells
            // gives 2.
            horizontalPaddingPx = mSection_H_MarginPx = 0;
            mItem_H_HalfMarginPx = 0;
        }

        //縦方向余白（アイテム間）
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.image_multi_cell_vertical_space);
        // Half the spacing goes above and below each item, so rows end up a full spacing apart.
        // The section gap is the 12 dp margin minus that half, clamped at 0; for example, density
        // 2 with spacing 8 gives 24 - 4 = 20 px.
        mItem_V_HalfMarginPx = verticalSpacing / 2;
        //セクション（区間）間縦方向余白
        mSection_V_MarginPx = Math.max((int) (convertDpToPx(MULTI_SECTION_MARGIN) - verticalSpacing / 2.0), 0);

        // The padding is horizontal only; it is the value the decoration cancels for header rows.
        mRecyclerView.setPadding(horizontalPaddingPx, 0, horizontalPaddingPx, 0);
        // The span count must be set before updateMaxFlingVelocity, which reads it.
        if (mLayoutManager != null) mLayoutManager.setSpanCount(columnCount);

        //③ ViewHolder に反映
        CCImageThumbCell.setCellDisplayInfo(isDispInfoOnly, itemHeight);

        // Called after every successful size computation, so the fling cap always follows the
        // current column count.
        updateMaxFlingVelocity();

        // The constructor and onSizeChanged pass false; updateCellType passes true to force a full
        // reload.
        if (needsReload) reloadAll(false);
    }

    /**
     * スクロールの最大速度設定
     */
    private void updateMaxFlingVelocity() {
        if (mRecyclerView == null) return;
        if (mLayoutManager == null) return;


        //コラム数に従って最大速度を漸減させる
        mMaxFlingVelocity = mRecyclerView.getMaxFlingVelocity();

        // With more than two columns the cap shrinks by 6.5% per column, never below 5%. For
        // example, 4 columns give 1 - 0.26 = 0.74, so a system maximum of 8000 becomes 5920; the
        // compound assignment truncates to int.
        int columnCount = mLayoutManager.getSpanCount();
        if (columnCount > 2) {
            mMaxFlingVelocity *= Math.max(1.0 - columnCount * 0.065, 0.05);
        }
        //21未満 は速度75%に制限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop a further factor of 0.75 is applied on top of the column factor.
            mMaxFlingVelocity *= 0.75;
        }
    }


    // 先頭へスクロール
    private void scrollToTop() {
        // Offset 0 at position 0, and the floating header is not kept during the jump.
        scrollToPosition(0, 0, false);
    }

    /**
     * 指定セクション No に自動スクロールする
     *
     * @param sectionIndex 区間No
     */
    public void scrollToSection(int sectionIndex) {
        // Has no effect without section headers.
        if (!mDispHeader) return;

        int position = CCImageManager.getInstance().getHeaderSerialPosition(sectionIndex);
        // Headers after the first use an offset of minus the section margin, matching the top gap
        // the decoration gives them; the first header has no such gap.
        scrollToPosition(position, (position != 0) ? -mSection_V_MarginPx : 0, false);
    }

    /**
     * 指定アイテムの位置に自動スクロールする
     *
     * @param eosObj 対象 EOSObject
     */
    public void scrollToItem(@NonNull EOSItem eosObj) {
        // Negative means the item is not in the current display list, and nothing happens.
        final int serialPos = CCImageManager.getInstance().getSerialPosition(eosObj, mViewMode, mDispHeader);
        if (serialPos >= 0) {
            // Deferred to the view's message queue. The item is placed below the floating header,
            // offset by its measured height plus half the item gap so it is not covered, and the
            // header stays visible.
            post(new Runnable() {
                @Override
                public void run() {
                    int headerHeight = 0;
                    if (mFloatHeaderView != null) {
                        headerHeight = mFloatHeaderView.getMeasuredHeight() + mItem_V_HalfMarginPx;
                    }
                    scrollToPosition(serialPos, headerHeight, true);
                }
            });
        }
    }

    /**
     * アイテムの状態変化を RecyclerView に通知。
     *
     * @param eosObj 状態変化があった EOSObject
     */
    public void notifyItemChanged(EOSItem eosObj) {
        // Updates are dropped for a null item, when detached, or while scrolling fast; the idle
        // rebind in the scroll listener refreshes all rows anyway.
        if (eosObj == null) return;

        if (mRecyclerView == null || !mRecyclerView.isAttachedToWindow()) return;
        if (mAdapter == null || mAdapter.isScrollingFast) return;

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Looks up the row by stable id; rows that are off screen or are headers are left
                // untouched.
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForItemId(eosObj.getItemID());
                if (holder != null && holder.getItemViewType() == CCSectionGridAdapter.VIEW_TYPE_ITEM) {
                    if (holder.itemView != null) {
                        CCImageThumbCell cell = (CCImageThumbCell) holder.itemView;
                        mAdapter.setItemCellInfo(eosObj, cell);
                    }
                }
            }
        });
    }

    /**
     * notify the status of an item has changed.
     * ignored while scrolling fast or when not attached to window.
     *
     * @param serialPos    serial position。
     */
    public void notifyItemChanged(final int serialPos) {
        if (serialPos < 0) return;
        if (mRecyclerView == null || !mRecyclerView.isAttachedToWindow()) return;
        if (mAdapter == null || mAdapter.isScrollingFast) return;

        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because the adapter or the fast flag may have changed between
                // posting and running.
                if (mAdapter == null || mAdapter.isScrollingFast) return;
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(serialPos);
                if (holder != null && holder.getItemViewType() == CCSectionGridAdapter.VIEW_TYPE_ITEM) {
                    // The item is read again from the manager at run time, so the cell shows what
                    // the position holds now.
                    EOSItem dispItem = CCImageManager.getInstance().getDispItemSerial(serialPos, mViewMode, mAdapter.mNeedsSectionHeader);
                    CCImageThumbCell cell = (CCImageThumbCell) holder.itemView;
                    mAdapter.setItemCellInfo(dispItem, cell);
                }
            }
        });
    }

    /**
     * 区間ヘッダのアクションを受け、セクションごとの展開／折りたたみを実施する。
     *
     * @param action       ACTION_OPEN or ..
     * @param sectionIndex 区間No
     * @param view         タップされたヘッダビュー
     */
    @Override
    public void onHeaderAction(CCImageHeaderView.HeaderAction action, int sectionIndex, View view) {
        // With no callback set, every header action is ignored, including the open/close toggle.
        if(mActionCallback != null){
            if (action == CCImageHeaderView.HeaderAction.ACTION_OPEN) {
                CCImageManager.getInstance().changeIsSectionOpen(sectionIndex);
                // When the tapped header is the floating copy, the list jumps so that section's
                // own header is at the top.
                if (view.equals(mFloatHeaderView)) {
                    scrollToSection(sectionIndex);
                }
                reloadAll(false);
                mActionCallback.onSectionTapped(sectionIndex, false);
            }else{
                mActionCallback.onSectionTapped(sectionIndex, true);
            }
        }
    }

    /**
     * A long press on a section header is not handled here.
     */
    @Override
    public boolean onSectionLongClick(int sectionNo) {
        // Returns false so the long press is not consumed here.
        return false;
    }

    /**
     * Section shown by the floating header, or 0 when headers are disabled.
     */
    public int getCurrentSectionNo(){
        if(mFloatHeaderView != null){
            return mFloatHeaderView.getSectionNo();
        }
        return 0;
    }

    /**
     * convert dp to px.
     *
     * @param dp dp。
     * @return px
     */
    private float convertDpToPx(int dp) {
        // For example, 12 dp at density 2.0 gives 24.0 px.
        return mDensity * dp;
    }

    private float convertDpToPx(float dp) {
        return mDensity * dp;
    }

    /**
     * scroll to position.
     *
     * @param adapterPosition adapterPosition。
     * @param topOffset       top Layout(px).
     * @param needsKeepHeader True if keep headerView.
     */
    private void scrollToPosition(int adapterPosition, int topOffset, boolean needsKeepHeader) {
        if (mLayoutManager != null) {
            // Hiding the header first makes updateFloatHeader return early during the jump; the
            // posted runnable below brings it back.
            if (!needsKeepHeader && mFloatHeaderView != null) mFloatHeaderView.setVisibility(GONE);

            mLayoutManager.scrollToPositionWithOffset(adapterPosition, topOffset);
        }

        // The header returns only if the view is still attached and sections exist, and its
        // section and position are then recomputed from the new scroll state.
        if (mFloatHeaderView != null && !needsKeepHeader) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToWindow() && CCImageManager.getInstance().getSectionCount() > 0) {
                        mFloatHeaderView.setVisibility(VISIBLE);
                    }
                    updateFloatHeader();
                    mFloatHeaderView.refresh();
                }
            });
        }
    }

    /**
     * 表示区間またはDivider位置に応じて、Sectionヘッダの摺動状態を画面に適用
     */
    private void updateFloatHeader() {
        // A hidden header is never repositioned, so the hidden state set by scrollToPosition also
        // pauses scroll updates.
        if (mRecyclerView == null || mFloatHeaderView == null) return;
        if (mFloatHeaderView.getVisibility() != VISIBLE) return;
        if (mLayoutManager == null) return;

        //Header の状態を更新（最初に画面に入っているアイテム（完全表示とはかぎらない）を取得）
        int firstVisiblePosition = mLayoutManager.findFirstVisibleItemPosition();
        RecyclerView.ViewHolder firstVisibleViewHolder = null;
        if (firstVisiblePosition >= 0) {
            firstVisibleViewHolder = mRecyclerView.findViewHolderForLayoutPosition(firstVisiblePosition);
        }
        if (firstVisibleViewHolder == null) return;

        //[1] 追従させるヘッダ
        CCImageHeaderView stickyHeaderView = null;
        //[2] 表示されるヘッダ
        CCImageHeaderView floatHeaderView = null;

        //[2] 区間Divider
        if (firstVisibleViewHolder instanceof HeaderViewHolder) {
            // A header at the top of the screen decides the section. If its top is below the
            // list's top edge, rows of the previous section still show above it, and it also
            // becomes the sticky header that pushes the floating copy.
            floatHeaderView = (CCImageHeaderView) firstVisibleViewHolder.itemView;
            if (floatHeaderView.getTop() > 0) {
                //区間Dividerが途中で表示されている場合は、それをHeaderViewとして使用する
                stickyHeaderView = floatHeaderView;
            }
        }

        //[1] 追従させるヘッダ
        if (stickyHeaderView == null) {
            // Otherwise the first fully visible row, if it is a header, becomes the sticky header.
            int firstCompleteVisiblePosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForLayoutPosition(firstCompleteVisiblePosition);
            if (viewHolder instanceof HeaderViewHolder) {
                //完全に表示されているHeaderがある場合は、それを追従させるヘッダとする
                stickyHeaderView = (CCImageHeaderView) viewHolder.itemView;
            }
        }

        //※ (floatHeaderView == null && stickyHeader == null && ドラッグ中) の場合は、表示／追従させるべきヘッダがないので、ヘッダを更新しない
        if (floatHeaderView == null && stickyHeaderView == null && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING)
            return;

        //表示セクションの取得
        int newSectionIdx = 0;
        // For example, if no header is at the top and the sticky header is section 3, the rows
        // above it belong to section 2, so 2 is shown; a sticky section 0 stays at 0.
        if (floatHeaderView != null) {
            //区間Divider表示を最優先
            newSectionIdx = floatHeaderView.getSectionNo();
        } else if (stickyHeaderView != null) {
            newSectionIdx = stickyHeaderView.getSectionNo();
            if (newSectionIdx > 0) newSectionIdx--;
            //区間Dividerが存在せず、追従対象セクションがある場合は、セクションの直前のセクションにする
        } else {
            //それ以外は、基本、一番上のアイテムがいるセクションにする
            CCIndexPath indexPath = CCImageManager.getInstance().getIndexPathSerial(firstVisiblePosition, CCImageManager.ViewMode.VIEW_MODE_MULTI, true);
            // With no header in view, the section comes from the index path of the top row.
            newSectionIdx = indexPath.section;
        }

        // The header is refreshed only when its section actually changes.
        if (newSectionIdx != mFloatHeaderView.getSectionNo()) {
            mFloatHeaderView.setSectionNo(newSectionIdx);
            mFloatHeaderView.refresh();
        }

        //①常に画面上部に追従させるヘッダのY位置を取得
        int stickyHeaderY = 0;
        if (stickyHeaderView != null) {
            int headerHeight = mFloatHeaderView.getHeight();
            int headerTopY = stickyHeaderView.getTop();
            // The floating header moves up as the sticky header nears it. For example, with a
            // height of 60 and a sticky top of 20, Y becomes -40; at a top of 60 or more it stays
            // at 0.
            if (headerTopY < headerHeight) stickyHeaderY = headerTopY - headerHeight;
        }

        mFloatHeaderView.setY(stickyHeaderY);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only width changes matter, since the column count and margins depend on width alone.
        if (w != oldw) updateCellSize(false);
    }

    /* RecyclerView.View Remove */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the adapter and layout manager on detach; after this, the methods that
        // null-check them return early.
        mRecyclerView.setAdapter(null);
        mRecyclerView.setLayoutManager(null);
        mAdapter = null;
        mLayoutManager = null;
    }
    /**
     * Header holder for RecyclerView.
     *
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * An instanceof check on this type is how the decoration and updateFloatHeader tell header
         * rows from items.
         */
        HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Item for RecyclerView.
     *
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View view) {
            super(view);
        }
    }



    /**
     * Binds rows from the manager's serial positions. Header rows get a section number, and item
     * rows get an EOSItem whose loading level depends on isScrollingFast.
     */
    private static class CCSectionGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final static int VIEW_TYPE_HEADER = 1;
        final static int VIEW_TYPE_ITEM = 2;
        /**
         * Header ids set bit 32 above the section number, so section 3 gets 0x100000003; they stay
         * apart from item ids as long as those stay below that bit.
         */
        final static long SECTION_HEADER_MASK = 0x100000000L;           // 仮想ID用マスク。セクションヘッダ ID とセクション内アイテムID の衝突回避用


        /**
         * Weak references keep the adapter from holding its callbacks alive. They are attached
         * only when a holder is created, so a later change does not reach existing cells.
         */
        private WeakReference<CCImageHeaderView.HeaderActionCallback> mHeaderActionCallbackRef = null;
        private WeakReference<CCImageThumbCell.ItemTappedCallback> mItemActionCallbackRef = null;
        private final LayoutInflater mInflater;
        private final CCImageManager.ViewMode mViewMode;
        private final boolean mNeedsSectionHeader;
        /**
         * Written by the outer scroll listener and read at bind time to choose the second argument
         * of setCellInfo.
         */
        boolean isScrollingFast = false;

        // コンストラクタ
        CCSectionGridAdapter(@NonNull Context context, CCImageManager.ViewMode viewMode, boolean needsSectionHeader) {
            mInflater = LayoutInflater.from(context);
            mViewMode = viewMode;
            mNeedsSectionHeader = needsSectionHeader;
        }

        void setHeaderActionCallbackRef(CCImageHeaderView.HeaderActionCallback headerActionCallbackRef) {
            if (headerActionCallbackRef != null) {
                mHeaderActionCallbackRef = new WeakReference<>(headerActionCallbackRef);
            } else {
                mHeaderActionCallbackRef = null;
            }
        }
        void setItemActionCallbackRef(CCImageThumbCell.ItemTappedCallback itemActionCallbackRef) {
            if (itemActionCallbackRef != null) {
                mItemActionCallbackRef = new WeakReference<>(itemActionCallbackRef);
            } else {
                mItemActionCallbackRef = null;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_HEADER) {
                return createHeaderViewHolder(parent);
            } else {
                // Logs every creation of an item view, which shows how often the pool falls short.
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,"★onCreateViewHolder (type == image cell)");
                return createItemViewHolder(parent);
            }

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Header rows receive a section number; item rows first receive their position, even
            // during fast scrolls, and then their content.
            if (viewHolder.getItemViewType() == VIEW_TYPE_HEADER) {
                setHeaderCellInfo(position, (HeaderViewHolder) viewHolder);
            } else {
                CCImageThumbCell cell = (CCImageThumbCell) viewHolder.itemView;
                // 高速スクロール中も position を設定
                cell.setPosition(position);
                EOSItem dispItem = CCImageManager.getInstance().getDispItemSerial(position, mViewMode, mNeedsSectionHeader);
                setItemCellInfo(dispItem, cell);
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (CCImageManager.getInstance().isSectionHeader(mViewMode, position)) {
                return VIEW_TYPE_HEADER;
            }
            return VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return CCImageManager.getInstance().getDispItemCount(mViewMode, mNeedsSectionHeader);
        }

        @Override
        public long getItemId(int position) {
            CCIndexPath indexPath = CCImageManager.getInstance().getIndexPathSerial(position, mViewMode, mNeedsSectionHeader);
            // An index of -1 marks a header row; an item that cannot be resolved gets id -1.
            if (indexPath.index == -1) {
                return SECTION_HEADER_MASK | indexPath.section;            // セクションヘッダ
            } else {
                EOSItem eosObj = CCImageManager.getInstance().getDispItem(indexPath);
                return eosObj != null ? eosObj.getItemID() : -1;
            }
        }

        /**
         * create HeaderViewHolder view.
         *
         * @param parent parent。
         * @return HeaderViewHolder.
         */
        private HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
            CCImageHeaderView imageHeaderView = new CCImageHeaderView(parent.getContext(), null);
            if(mHeaderActionCallbackRef != null) {
                CCImageHeaderView.HeaderActionCallback headerActionCallback = mHeaderActionCallbackRef.get();
                if (headerActionCallback != null) {
                    imageHeaderView.setHeaderActionCallbackRef(headerActionCallback);
                }
            }
            return new HeaderViewHolder(imageHeaderView);
        }

        /**
         * create ItemViewHolder view.
         *
         * @param parent parent。
         * @return ItemViewHolder.
         */
        private ItemViewHolder createItemViewHolder(ViewGroup parent) {
            CCImageThumbCell itemCell = new CCImageThumbCell(parent.getContext());
            if(mItemActionCallbackRef != null){
                CCImageThumbCell.ItemTappedCallback itemTappedCallback = mItemActionCallbackRef.get();
                if(itemTappedCallback != null){
                    itemCell.setItemTappedCallbackRef(itemTappedCallback);
                }
            }
            return new ItemViewHolder(itemCell);
        }

        /**
         * set Header Cell Info.
         *
         * @param position   position。
         * @param viewHolder HeaderViewHolder。
         */
        private void setHeaderCellInfo(int position, HeaderViewHolder viewHolder) {
            if (viewHolder == null) {
                return;
            }
            CCIndexPath indexPath = CCImageManager.getInstance().getIndexPathSerial(position, mViewMode, mNeedsSectionHeader);
            CCImageHeaderView headerView = (CCImageHeaderView) viewHolder.itemView;
            // The section is applied only when the position really resolves to a header.
            if(indexPath.index == -1) {
                headerView.setSectionNo(indexPath.section);
                headerView.refresh();
            }
        }

        /**
         * set Item Cell Info.
         *
         * @param eosObj EOSObj。
         * @param cell   ItemViewCell。
         */
        private void setItemCellInfo(EOSItem eosObj, CCImageThumbCell cell) {
            if (cell == null) {
                return;
            }

            // Full cell content is asked for only when not scrolling fast.
            cell.setCellInfo(eosObj, !isScrollingFast);
        }

        /**
         * 仮想化時処理
         *
         * @param holder ViewHolder。
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Release
            if (holder.getItemViewType() == VIEW_TYPE_ITEM) {
                // Only item cells are cleared; header views are reused as they are and rebound.
                if (holder.itemView != null) {
                    CCImageThumbCell cell = (CCImageThumbCell) holder.itemView;
                    cell.clearForRecycle();
                }
            }
            super.onViewRecycled(holder);
        }

    }
}
