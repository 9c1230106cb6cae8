/*
 * Shows a horizontal list of image items one full-size page at a time, taking the items and their
 * count from CCImageManager's single-display list. The adapter binds each page by tagging its
 * CCScalableImageView with an EOSItem. It then picks one of several outcomes: a cached decoded
 * preview, a thumbnail, a preview download or decode, a thumbnail download request, or a
 * placeholder. It records in CCImageManager whether the page is ready. Scroll and touch overrides
 * refresh the first visible page once scrolling stops and report item changes through
 * SingleImageCallback. Decoded previews arrive through onDecodeImage and are applied only if the
 * page's tag still holds the decoded item.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenrovex.eos.EOSItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;

/**
 * SwipeImageView
 */
public class CCSwipeImageView extends RecyclerView {

    /**
     * Gap on each side of a page, multiplied by display density in initializeView. For example,
     * density 3.0 gives 6 px per side, which is 12 px between neighbouring pages.
     */
    private final int CELL_MARGIN_PX = 2;

    /**
     * Page view that was the first completely visible item at the last ACTION_DOWN, found through
     * the layout manager.
     */
    private CCScalableImageView  targetView;

    /**
     * Receives page clicks and item changes; cleared in onDetachedFromWindow so no events reach it
     * after detach.
     */
    @Nullable
    private SingleImageCallback mSingleImageCallback = null;
    /**
     * Same adapter instance passed to setAdapter, kept with its concrete type so setImage can be
     * called directly.
     */
    @Nullable
    private CCPagerAdapter mAdapter = null;

    /**
     * X of the last ACTION_DOWN, stored as an int (truncated from the float event coordinate).
     */
    private int mLastTouchX = 0;
    private int mInitialTouchX = 0;

    /**
     * Id of the pointer that started the current gesture; -1 until the first ACTION_DOWN.
     */
    private int mPointerId = -1;
    /**
     * Device-scaled paging touch slop from ViewConfiguration.
     */
    private int mSlop;

    /**
     * All layout, adapter, snapping and decoration setup happens here at construction.
     */
    public CCSwipeImageView(Context context) {
        super(context);
        initializeView(context);
    }

    /**
     * Image Callback
     */
    public interface SingleImageCallback {
        /**
         * Called with the item taken from the tapped page's tag, which is null on a page that has
         * been recycled and not rebound.
         */
        void onSingleItemClicked(@Nullable EOSItem item);
        /**
         * Called when the page found after a jump or scroll holds an item other than
         * CCImageManager's current item (compared by reference).
         */
        void onSingleItemChanged(@Nullable EOSItem item);
    }

    /**
     * Passing null stops both click and change notifications.
     */
    public void setSingleImageCallback(@Nullable SingleImageCallback callback) {
        mSingleImageCallback = callback;
    }

    private void initializeView(@NonNull Context context) {
        // Declares that adapter content changes never alter this view's own size.
        setHasFixedSize(true);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledPagingTouchSlop();

        // Horizontal and not reversed, so position 0 is the leftmost page.
        LayoutManager layout = new LinearLayoutManager(context, HORIZONTAL, false);
        setLayoutManager(layout);
        // The callback field is read at click time, so a callback set after construction still
        // receives clicks.
        CCPagerAdapter adapter = new CCPagerAdapter() {
            @Override
            protected void onItemClicked(@Nullable EOSItem item) {
                if (mSingleImageCallback != null) {
                    mSingleImageCallback.onSingleItemClicked(item);
                }
            }
        };
        setAdapter(adapter);
        mAdapter = adapter;

        // Makes flings and drags settle on a single page instead of stopping between pages.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(this);

        // The cast truncates, so a fractional density rounds the margin down.
        final int margin = (int) (CELL_MARGIN_PX * context.getResources().getDisplayMetrics().density);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect offset, View view, RecyclerView parent, State state) {
                // Only horizontal offsets are set, so pages keep no vertical gap.
                offset.left = margin;
                offset.right = margin;
            }
        });
        ((DefaultItemAnimator) getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Does nothing for null or when the manager returns a negative index. scrollToPosition jumps
     * without animation; the change check then compares the target item with the current item.
     */
    public void scrollToItem(@Nullable EOSItem item) {
        if (item == null) return;
        int pos = CCImageManager.getInstance().getItemIndex(item);
        if (pos >= 0) {
            scrollToPosition(pos);
            changedNotifyIfNeeded(item);
        }
    }

    /**
     * Refreshes the page showing the given item. The index is resolved inside the posted Runnable,
     * so it reflects the list at run time. If no holder is laid out at that position, nothing
     * happens and onBindViewHolder handles the page when it appears.
     */
    public void notifyItemChanged(@NonNull final EOSItem item) {
        if (mAdapter != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    int pos = CCImageManager.getInstance().getItemIndex(item);
                    if (pos >= 0) {
                        RecyclerView.ViewHolder holder = findViewHolderForLayoutPosition(pos);
                        if (holder != null) {
                            // The cast holds because every item view comes from ViewHolder.create;
                            // a null bitmap makes setImage load the thumbnail itself if needed.
                            mAdapter.setImage(item, null, (CCScalableImageView) holder.itemView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Position-based variant used by the scroll handlers; the item is looked up for the position
     * only when the posted Runnable runs.
     */
    private void notifyItemChanged(final int position) {
        if (mAdapter != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Negative positions (nothing visible) are ignored.
                    if (position >= 0) {
                        RecyclerView.ViewHolder holder = findViewHolderForLayoutPosition(position);
                        if (holder != null) {
                            EOSItem item = CCImageManager.getInstance().getSingleDispItem(position);
                            mAdapter.setImage(item, null, (CCScalableImageView) holder.itemView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Full rebind of every page. Each bind reads the item and count from CCImageManager again, so
     * changes to the manager's list show only after this call.
     */
    public void notifyDataSetChanged() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does not set the current item itself. If the callback does not update CCImageManager, the
     * same item is reported again on the next check.
     */
    private void changedNotifyIfNeeded(@Nullable EOSItem item) {
        if (CCImageManager.getInstance().getCurrentItem() != item) {
            if (mSingleImageCallback != null) {
                mSingleImageCallback.onSingleItemChanged(item);
            }
        }
    }

    /**
     * onScrolled also fires mid-drag, so work is limited to the idle state. That state is reached
     * after a scrollToPosition jump, which scrolls without dragging or settling.
     */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);

        if (getScrollState() == SCROLL_STATE_IDLE) {
            LinearLayoutManager  layout = (LinearLayoutManager) getLayoutManager();
            int firstVisiblePos = layout.findFirstVisibleItemPosition();

            if(firstVisiblePos >= 0) {
                notifyItemChanged(firstVisiblePos);
            }

            changedNotifyIfNeeded(CCImageManager.getInstance().getSingleDispItem(firstVisiblePos));
        }
    }

    /**
     * Runs for every state transition. The item-change check happens on each one, but the page
     * image is only refreshed once scrolling has stopped.
     */
    @Override
    public void onScrollStateChanged(int newState) {
        super.onScrollStateChanged(newState);

        LinearLayoutManager  layout = (LinearLayoutManager) getLayoutManager();
        int firstVisiblePos = layout.findFirstVisibleItemPosition();
        // The cast holds because the adapter creates only this class's ViewHolder. A -1 position
        // yields a null holder and the method does nothing.
        ViewHolder holder = (ViewHolder) findViewHolderForLayoutPosition(firstVisiblePos);
        if (holder != null && holder.imageView != null) {
            // Uses the item stored in the view's tag by setImage, so it reports the item actually
            // bound to the page.
            changedNotifyIfNeeded((EOSItem) holder.imageView.getTag());

            // スクロールが完了している場合、表示中の画像を更新
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifyItemChanged(firstVisiblePos);
            }
        }
    }

    /**
     * On ACTION_DOWN with a fully visible page, the touch is never intercepted, so the zoomable
     * page view receives the start of the gesture. If there is no layout manager or no fully
     * visible page (mid-settle), break leads to super's result, which may intercept. Other actions
     * get the default behaviour.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();

        // ドラッグ開始時点では、完全に見えているアイテムがあればTouchEventをinterceptしない
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mInitialTouchX = (int) event.getX();
                mLastTouchX = mInitialTouchX;
                // At ACTION_DOWN, index 0 is the only pointer.
                mPointerId = event.getPointerId(0);

              	// layoutManager にアクセスし、現在完全に見えているアイテムのビューを取得
                final LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if(layoutManager != null) {
                    final int firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    if (firstVisibleItemPosition != -1) {
                        // Cast assumes every item view is a CCScalableImageView, as
                        // ViewHolder.create guarantees.
                        targetView = (CCScalableImageView) layoutManager.findViewByPosition(firstVisibleItemPosition);
                    } else {
                        break;
                    }
                } else {
                    break;
                }

                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "★CCSwipe_Layout_baseSubView: " + action + "  ☆IC:" + (false));
                // The return value is ignored, but the call lets RecyclerView record the down
                // position so it can still take over on later MOVE events once a drag passes its
                // slop.
                super.onInterceptTouchEvent(event);

                return false;
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * A null bitmap is ignored. Otherwise the page is resolved by getItemIndexPath(item).index
     * when the Runnable runs, and the bitmap is dropped if that page is not laid out. setImage
     * uses the bitmap only when it chooses to show a thumbnail.
     */
    public void setBitmap(final EOSItem item, final Bitmap bitmap) {
        if (bitmap != null) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    int position = CCImageManager.getInstance().getItemIndexPath(item).index;
                    ViewHolder holder = (ViewHolder) findViewHolderForLayoutPosition(position);
                    if (holder != null) {
                        CCPagerAdapter adapter = (CCPagerAdapter) getAdapter();
                        if(adapter != null) {
                            adapter.setImage(item, bitmap, holder.imageView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Teardown on detach: all image downloads are cancelled with no completion callback and the
     * click/change callback is dropped. setAdapter(null) makes the adapter's
     * onDetachedFromRecyclerView release its cached decoded bitmap. Nothing in this class
     * reinstalls the adapter or layout manager after a later reattach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // cancel download
        CCDownloadManager.getInstance().cancelDownloadAllImage(false, null);

        mSingleImageCallback = null;
        setAdapter(null);
        setLayoutManager(null);
    }

    //------------------------------------------------------------------------------------
    // Nested Class: ViewHolder
    private static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * The same object as itemView, kept with its concrete type.
         */
        final CCScalableImageView imageView;

        /**
         * MATCH_PARENT in both directions makes each page fill the view; MATRIX scale type leaves
         * image placement to CCScalableImageView's matrix.
         */
        static ViewHolder create(@NonNull ViewGroup parent) {
            CCScalableImageView imageView = new CCScalableImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ViewHolder(imageView);
        }

        private ViewHolder(@NonNull CCScalableImageView itemView) {
            super(itemView);
            this.imageView = itemView;
        }
    }
    //------------------------------------------------------------------------------------

    //------------------------------------------------------------------------------------
    // Nested Class: CCPagerAdapter
    private static class CCPagerAdapter extends RecyclerView.Adapter<ViewHolder>
            implements CCImageHandlingHelper.CCDecodeImageHandler {

        /**
         * Set only while attached. It is read for scroll state, and after a download it serves as
         * a liveness check before decoding.
         */
        private RecyclerView mRecyclerView = null;

        /**
         * One listener shared by all pages; the item is read from the view's tag at click time and
         * may be null after recycling.
         */
        private View.OnClickListener handleItemClicked = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                EOSItem item = o != null ? (EOSItem) o : null;
                onItemClicked(item);
            }
        };

        // デコード完了したイメージ
        private Bitmap mDecodeImage = null;
        // デコード完了したアイテム
        private EOSItem mDecodeItem = null;

        /**
         * Item IDs from getItemId serve as stable ids, letting RecyclerView match existing views
         * to items across notifyDataSetChanged.
         */
        public CCPagerAdapter() {
            setHasStableIds(true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = ViewHolder.create(parent);
            holder.imageView.setOnClickListener(handleItemClicked);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "CCSwipeImageView:onBindViewHolder:");
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "Bind view -> position:" + position);

            // Passes a null bitmap, so any thumbnail needed is loaded synchronously by
            // setItemThumbnail.
            EOSItem item = CCImageManager.getInstance().getSingleDispItem(position);
            setImage(item, null, holder.imageView);
        }

        /**
         * Clearing the tag makes the next setImage on this view see no previous item and treat the
         * binding as new. It also makes an in-flight decode result for the old item fail the tag
         * check in onDecodeImage.
         */
        @Override
        public void onViewRecycled(ViewHolder holder) {
            super.onViewRecycled(holder);

            // 非表示になったセルの画像とタグを初期化する
            holder.imageView.setImageBitmap(null);
            holder.imageView.setTag(null);

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "CCSwipeImageView:onViewRecycled");
        }

        /**
         * Zoom is reset when the page leaves the window, so it reappears at its default scale.
         */
        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // 見えなくなったときに元のｻｲｽﾞに戻す
            holder.imageView.resetZoom();
        }

        @Override
        public int getItemCount() {
            // The adapter keeps no copy of the list; count, items and ids all come from
            // CCImageManager on every call.
            return CCImageManager.getInstance().getSingleDispItemCount();
        }

        @Override
        public long getItemId(int position) {
            // Positions whose item is null get id -1.
            EOSItem item = CCImageManager.getInstance().getSingleDispItem(position);
            return item != null ? item.getItemID() : -1;
        }

        /**
         * 画像デコード完了コールバック
         */
        @Override
        public void onDecodeImage(CCImageHandlingHelper.DecodeImageResult result) {

            // 元としていたViewが存在していれば完了した画像に差し替える
            if (result.getBitmap() != null) {
                // The result is cached even if its view no longer matches. setImage can then reuse
                // it without decoding again when a page with the same item ID is bound. The cache
                // holds one bitmap, so a newer result overwrites an older unused one.
                mDecodeImage = result.getBitmap();
                mDecodeItem = result.getItem();

                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "☆decode End -> invalidateImage:" + mDecodeItem.getItemName());

                WeakReference<View> wrVi = result.getViewRef();
                if (wrVi != null) {
                    // If the page view has been garbage-collected, the bitmap stays cached.
                    CCScalableImageView target = (CCScalableImageView) wrVi.get();
                    // デコードした画像が表示するべきアイテムであるか比較
                    if (target != null && mDecodeItem == target.getTag()) {
                        // デコードした画像をプレビュー画像として表示し、isDispImageReadyにTRUEをセットする
                        target.setImageBitmap(mDecodeImage, CCScalableImageView.DISP_IMAGE_TYPE.PREVIEW, true);
                        // Marks the item ready only when the preview was actually placed on its
                        // page.
                        CCImageManager.getInstance().setIsDispImageReady(mDecodeItem, true);

                        // Clearing after use frees the one-slot cache for the next decode.
                        mDecodeImage = null;
                        mDecodeItem = null;
                    }
                }
            }
        }

        /**
         * このアダプタを所有するコンポーネントから呼び出される
         */
        private void setImage(@Nullable final EOSItem item, @Nullable Bitmap bitmap,
                CCScalableImageView target) {

            // Read before the tag is overwritten; compared by reference with the new item.
            EOSItem lastItem = (EOSItem) target.getTag();

            // display item を target にセット
            target.setTag(item);

            // readyDisp ends up stored for the item. canUseDispImage becomes false only when the
            // page switches to a different item and is passed as setImageBitmap's flag.
            // isAllreadyDecoded becomes true only when a shown preview is invalidated by bit 2,
            // which forces a new decode.
            boolean readyDisp = false;
            boolean canUseDispImage = true;
            boolean isAllreadyDecoded = false;

            if (item != null) {
                // 前回のアイテムと異なる場合、画像を解除
                if (item != lastItem) {
                    // A different item invalidates the display type, so the checks below load a
                    // picture for it instead of keeping the previous item's.
                    target.setDispImageTypeInvalid();
                    isAllreadyDecoded = false;
                    canUseDispImage = false;
                } else {
                    // 指定のアイテムが存在する場合、イメージの有効性を確認する
                    int orientationState = item.getTag();
                    // 初回アクセス時 orientationState: 0
                    if (orientationState != 0) {
                        // The item's tag is read as bit flags. Bit 2 invalidates a shown preview
                        // and forces a decode; bit 1 invalidates a shown thumbnail. For example,
                        // tag 3 with a preview shown invalidates it and forces a decode, while tag
                        // 1 with a preview shown changes nothing. The tag is reset to 0
                        // afterwards.
                        switch (target.getDispImageType()) {
                            case PREVIEW:
                                if ((orientationState & 2) != 0) {
                                    target.setDispImageTypeInvalid();
                                    isAllreadyDecoded = true;
                                }
                                break;
                            case THUMBNAIL:
                                if ((orientationState & 1) != 0) {
                                    target.setDispImageTypeInvalid();
                                }
                                break;
                        }
                    }
                }
                // orientationStateをクリアする
                item.setTag(0);

                // プレビュー画像が有効であるか、imagePathがnullでないかを確認する
                if (item.getImagePath() != null && CCImageManager.getInstance().isAvailablePreview(item)) {
                    // 表示画像がセットできていない場合
                    if (target.getDispImageType() != CCScalableImageView.DISP_IMAGE_TYPE.PREVIEW) {
                        // デコード済み画像とIDが同じ場合
                        if (mDecodeItem != null && item.getItemID() == mDecodeItem.getItemID()) {
                            // This branch runs only when the item has a local image path, its
                            // preview is available, no preview is shown yet, and the cached decode
                            // matches.
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,"★use Decoded Image!:" + item.getItemID() + ", currentOrient:"+item.getOrientation());
                            // The cached decode is matched by item ID, not reference, so an
                            // equal-ID EOSItem object also reuses it; it is consumed here.
                            target.setImageBitmap(mDecodeImage, CCScalableImageView.DISP_IMAGE_TYPE.PREVIEW, canUseDispImage);

                            // 使用したので保持解除
                            item.setTag(0);
                            mDecodeItem = null;
                            mDecodeImage = null;

                            readyDisp = true;

                        } else {
                            // 現在サムネイルが表示されていない場合は、サムネイルを設定
                            if (target.getDispImageType() != CCScalableImageView.DISP_IMAGE_TYPE.THUMBNAIL) {
                                // The thumbnail stands in while the preview decodes.
                                setItemThumbnail(item, bitmap, target, canUseDispImage);
                            }

                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,"★request Decode!:" + item.getItemName() + ", currentOrient:"+item.getOrientation());
                            // デコードを開始する
                            decodeImageIfNeeded(item, isAllreadyDecoded, target);
                            // Not ready until onDecodeImage places the preview.
                            readyDisp = false;
                        }
                    } else {
                        // Preview already on screen: ready with no further work.
                        readyDisp = true;
                    }
                }
                // プレビュー画像が無ければサムネイル画像
                else if (item.getThumbnailPath() != null) {
                    // 表示画像がセットできていない場合
                    if (target.getDispImageType() != CCScalableImageView.DISP_IMAGE_TYPE.THUMBNAIL) {
                        // Reached when there is no usable preview image yet but a thumbnail path
                        // exists.
                        setItemThumbnail(item, bitmap, target, canUseDispImage);
                    }

                    // 現在のアイテムでスクロール中でない場合、プレビュー画像のダウンロード処理に移行する
                    if (item == CCImageManager.getInstance().getCurrentItem()
                            && mRecyclerView != null
                            && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        // Here the image path is null while a preview is available, so the preview
                        // still has to be downloaded. For the current item in the idle state, the
                        // download starts and the page waits. Otherwise only the thumbnail shows,
                        // and the idle refresh after scrolling retries.
                        if (CCImageManager.getInstance().isAvailablePreview(item)) {
                            // ダウンロード処理
                            downloadImageIfNeeded(item, target);

                            readyDisp = false;

                        } else {
                            // プレビュー画像が使えない場合はサムネイルのまま表示完了とする
                            readyDisp = true;
                        }
                    } else {
                        // Not ready for non-current items or while scrolling.
                        readyDisp = false;
                    }
                }
                // サムネイルがない場合
                else {
                    // For any support value other than 2, a thumbnail download is requested and
                    // readiness stays false. For 2, a fixed question-mark image is shown and the
                    // page counts as ready.
                    if (item.getItemSupport() != 2) {
                        // サムネイルを取得し、表示する
                        CCImageManager.getInstance().requestDownloadThumbnail(item);
                    } else {
                        // 未サポートのアイテムには代替画像を表示する
                        target.setImageResource(R.drawable.image_question, CCScalableImageView.DISP_IMAGE_TYPE.THUMBNAIL);
                        readyDisp = true;
                    }
                }

                // Readiness is recorded for every non-null item on each bind.
                CCImageManager.getInstance().setIsDispImageReady(item, readyDisp);
            }
            else {
                // A null item only clears the picture; no readiness is recorded.
                target.setImageBitmap(null);
            }

            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,
                    String.format("  item:%b, thumbPath:%b",
                            item != null,
                            item != null && item.getThumbnailPath() != null));
        }

        /**
         * サムネイルを設定する
         */
        private void setItemThumbnail(@NonNull EOSItem item, @Nullable Bitmap bitmap,
                @NonNull CCScalableImageView target, boolean isCanceled) {
            // サムネイルを同期で読み込む
            if (bitmap == null) {
                // Runs synchronously on the calling thread, which is the UI thread for binds and
                // posted refreshes.
                bitmap = CCImageManager.getInstance().loadThumbBitmap(item);
            }

            // If no thumbnail could be loaded, the page keeps whatever it showed.
            if (bitmap != null) {
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, " setThumbBitmap");
                target.setImageBitmap(bitmap, CCScalableImageView.DISP_IMAGE_TYPE.THUMBNAIL, isCanceled);
            }
        }


        /**
         * 指定のアイテムにプレビュー画像がダウンロードされていない場合、
         * 画像ダウンロード処理を開始する
         * 画像ダウンロード完了後にデコードを行う
         */
        private void downloadImageIfNeeded(@NonNull EOSItem item, @NonNull View view) {
            // While downloads are not permitted, nothing starts and readiness stays as setImage
            // set it (false).
            if (!CCImageManager.getInstance().getIsPermitDownload()) {
                return;
            }

            // プレビュー画像が登録されていないもの
            // ※プレビューが有効なアイテムのみダウンロードする
            if (item.getImagePath() == null && CCImageManager.getInstance().isAvailablePreview(item)) {

                // Weak references keep a pending download from holding the adapter or page view
                // alive.
                final WeakReference<RecyclerView.Adapter> adapterRef = new WeakReference<RecyclerView.Adapter>(this);
                final WeakReference<View> targetRef = new WeakReference<View>(view);

                // Single-element list in the form startDownloadImage takes; the cancel callback
                // reads the item back from it.
                final List<EOSItem> itemList = new ArrayList<EOSItem>();
                itemList.add(0, item);

                // 一度キャンセルを行う
                CCDownloadManager.getInstance().cancelDownloadAllImage(false, new CCDownloadManager.DownloadCancelCallback() {
                    @Override
                    public void onCanceled() {
                        // The download starts only after all other image downloads are cancelled,
                        // and only if the item is still current at that moment. A swipe away in
                        // between starts nothing.
                        EOSItem item = itemList.get(0);
                        if (item != null && item == CCImageManager.getInstance().getCurrentItem()) {
                            // ダウンロードの開始
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,
                                    String.format("▼ Download Image Start ---------------------itemID:0x%08x %s",
                                        item.getItemID(), item.getItemName()));
                            CCDownloadManager.getInstance().startDownloadImage(itemList, CCDownloadItem.DL_MODE.SINGLE_VIEW, null, new CCDownloadManager.DownloadCallback() {
                                @Override
                                public void onResult(CCError error, EOSItem item, CCDownloadItem.DL_IMG_TYPE dlImgType) {
                                    // Every result is logged at error level, successful or not.
                                    CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.IMG, "DownloadCallback # onResult: errType : " + error.getError() + " eosItemId : " + item.getItemID());
                                    // After success, the decode is forced only if the item is
                                    // still current and the adapter is still attached to a
                                    // RecyclerView.
                                    if (error.getError() == CCError.TYPE.CC_ERROR_OK) {
                                        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,
                                                String.format("▲ Download Image End ---------------------itemID:0x%08x %s",
                                                        item.getItemID(), item.getItemName()));

                                        // ダウンロード完了後、アイテムが現在選択されているものであるか確認
                                        // 選択されているものであれば画像のデコードを行う
                                        if (item == CCImageManager.getInstance().getCurrentItem()) {
                                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "CCSwipeImageView:request decode(after dl) =>" + item.getItemName());

                                            CCPagerAdapter adapter = (CCPagerAdapter) adapterRef.get();
                                            if (adapter != null && adapter.mRecyclerView != null) {
                                                CCImageHandlingHelper.getInstance().startDecodeImage(item,
                                                        true, targetRef, adapter);
                                            }
                                        }
                                    } else {
                                        // On failure the item is marked ready so the page is
                                        // treated as finished with its thumbnail.
                                        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG,
                                                String.format("▲ Download Image End(Can't Download) ---------------------itemID:0x%08x %s",
                                                        item.getItemID(), item.getItemName()));

                                        // ダウンロードが正常に行えなかったため、表示準備完了とする
                                        CCImageManager.getInstance().setIsDispImageReady(item, true);
                                    }
                                }
                            });
                        }
                    }
                });
                // Logged as soon as the cancel is requested, whether or not the download later
                // starts.
                CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("downloadDetailImage -> itemName:%s", item.getItemName()));
            }
        }


        /**
         * 指定のアイテムについてデコードを行う(既に開始されている場合は何もしない)
         */
        void decodeImageIfNeeded(@NonNull EOSItem item, boolean isForceDecode, @NonNull View view) {
            // Pages not in the window are skipped, so no decode is requested for them.
            if (!view.isAttachedToWindow()) {
                return;
            }

            // スクロール中はデコードを行わない
            if(mRecyclerView != null
                    && mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                // 現在選択されているアイテム以外の場合何もしない
                if (item == CCImageManager.getInstance().getCurrentItem()) {

                    // プレビュー画像が登録されている場合
                    // すでにデコード中の場合は、強制指定時のみ再デコードを行う
                    if (item.getImagePath() != null
                            && (isForceDecode || item != CCImageHandlingHelper.getInstance().getDecodingItem())) {
                        // Decodes only when idle, for the current item, with a local image path,
                        // and either forced or not already the helper's decoding item.
                        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "CCSwipeImageView:request decode =>" + item.getItemName());

                        // The view is passed weakly; onDecodeImage later checks it is still alive
                        // and still tagged with this item.
                        CCImageHandlingHelper.getInstance().startDecodeImage(item, true, new WeakReference<View>(view), this);
                    }
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Attach is what enables scroll-state checks and post-download decoding.
            this.mRecyclerView = recyclerView;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
            // Clearing this makes later decode and download callbacks skip their work.
            this.mRecyclerView = null;

            // デコード画像の開放
            if(mDecodeImage != null && !mDecodeImage.isRecycled()) {
                // The cached decoded bitmap is recycled only if it is still live, then both cache
                // fields are cleared.
                mDecodeImage.recycle();
            }
            mDecodeImage = null;
            mDecodeItem = null;
        }

        /**
         * No-op hook; the RecyclerView's anonymous subclass overrides it to forward clicks to the
         * callback.
         */
        protected void onItemClicked(@Nullable EOSItem item) {
        }

    }
}
