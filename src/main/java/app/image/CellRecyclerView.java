/*
 * Keeps the gallery's anchor item in step with the page the user scrolls to. Both scroll callbacks
 * take the first completely visible position from the LinearLayoutManager, resolve its CameraItem
 * and pass it to selectCell. When the item differs from GalleryManager's anchor and a single-image
 * callback is set, selectCell swaps the anchor and asks the owning image activity to refresh. A
 * runnable built from that position is also posted to the view's queue, from onScrollStateChanged
 * once scrolling is idle and from onScrolled for positions above 0. Detaching resets the download
 * controller's transfer state and releases the callback, adapter and layout manager.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraItem;

import transfer.DownloadController;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;


public final class CellRecyclerView extends RecyclerView {

    /**
     * Must be a CCImageShowingView, since selectCell casts it to that type.
     */
    public ImageSelectionCallback singleImageCallback;
    /**
     * Only checked for null before posting the per-position runnable.
     */
    public ImageAdapter cellSelectListener;

    /** コンストラクタ */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public CellRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onScrollStateChanged(int state) {
        CCScalableImageView scalableImageView;

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        int findFirstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        ScalableImageViewHolder scalableImageViewHolder = (ScalableImageViewHolder) findViewHolderForLayoutPosition(findFirstCompletelyVisibleItemPosition);
        // With no completely visible item, or a holder without an image view, nothing happens. The
        // item comes from the image view's tag.
        if (scalableImageViewHolder != null && (scalableImageView = scalableImageViewHolder.scalableImageView) != null) {
            CameraItem item = (CameraItem) scalableImageView.getTag();
            selectCell(item);

            // The position runnable is posted only once scrolling has come to rest.
            if (state == RecyclerView.SCROLL_STATE_IDLE && cellSelectListener != null) {
                post(new androidx.emoji2.text.i_2(findFirstCompletelyVisibleItemPosition, 8, this));
            }
        }
    }

    @Override
    public final void onScrolled(int dx, int dy) {
        // Runs only while the scroll state is idle and the movement is horizontal. This catches
        // position changes that never pass through the dragging or settling states.
        if (getScrollState() == 0 && dx != 0) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            int findFirstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Position 0 never posts the runnable here, though selection below still happens.
            if (findFirstCompletelyVisibleItemPosition > 0 && cellSelectListener != null) {
                post(new androidx.emoji2.text.i_2(findFirstCompletelyVisibleItemPosition, 8, this));
            }
            CameraItem item = GalleryManager.sInstance.getItemForPosition(findFirstCompletelyVisibleItemPosition);
            selectCell(item);
        }
    }

    /**
     * アイテムを選択状態にする
     *
     * @param selectItem 選択アイテム
     */
    public void selectCell(CameraItem selectItem) {
        GalleryManager galleryManager = GalleryManager.sInstance;
        // Reselecting the current anchor does nothing.
        if (galleryManager.anchorItem != selectItem) {
            if (singleImageCallback != null) {
                // 選択されたセルを表示する画像に設定する
                CCImageShowingView imageShowingView = (CCImageShowingView) singleImageCallback;
                String.format("onSingleCellIdChanged(cellId = 0x%x)", selectItem.itemId);
                AppLog.instance.getClass();

                // A null activity skips both the anchor change and the refresh.
                CCImageActivity ccImageActivity = (CCImageActivity) imageShowingView.activityRef.get();

                if (ccImageActivity != null) {
                    //アンカーを差し替え
                    galleryManager.anchorItem = selectItem;

                    //画面更新用に通知
                    ccImageActivity.refreshViews();
                    // The remaining view update is queued on the UI thread.
                    ccImageActivity.runOnUiThread(new ImageViewUpdater(ccImageActivity, 4));
                }
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears transfer state and drops references so the detached view no longer holds the
        // callback, adapter or layout manager.
        DownloadController.getInstance().setTransferState(false, false, null);
        this.singleImageCallback = null;
        setAdapter(null);
        setLayoutManager(null);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent e) {
        // 0 is ACTION_DOWN.
        if (e.getActionMasked() == 0) {
            e.getX();
            e.getPointerId(0);

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            if (linearLayoutManager != null) {
                int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                int i = position != -1 ? position : -1;
                if (i != -1) {
                    CCScalableImageView scalableImageView = (CCScalableImageView) linearLayoutManager.findViewByPosition(i);
                    AppLog.instance.getClass();
                    // super still sees the down event so RecyclerView records its start, but its
                    // result is ignored. A down is never intercepted while an item is fully
                    // visible, so the child receives it.
                    super.onInterceptTouchEvent(e);
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    /** 単一画像コールバックを設定 */
    public void setSingleImageCallback(ImageSelectionCallback singleImageCallback) {
        this.singleImageCallback = singleImageCallback;
    }
}
