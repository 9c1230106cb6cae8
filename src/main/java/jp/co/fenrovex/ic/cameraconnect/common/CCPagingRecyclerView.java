/*
 * Horizontal list that shows one page at a time: a PagerSnapHelper snaps scrolling to whole items,
 * and when scrolling comes to rest the first fully visible item becomes the current page.
 * setCurrentPage reports to the PositionListener only when the page really changes and is not
 * NO_POSITION; scrollToPage jumps without animation and sets the page directly.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class CCPagingRecyclerView extends RecyclerView {

    public static final int INITIAL_PAGE = 0;
    public int currentPage;
    public PositionListener pageChangedCallback;

    public CCPagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Starts one below INITIAL_PAGE, so the first page found, even page 0, counts as a change
        // and is reported.
        currentPage = INITIAL_PAGE - 1;
        pageChangedCallback = null;
        setHasFixedSize(true);

        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(this);
        // Change animations are turned off, so updating a page's item does not cross-fade it.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setSupportsChangeAnimations(false);
        }
        return;
    }

    private void setCurrentPage(int page) {
        if (currentPage != page) {
            currentPage = page;
            if (currentPage != RecyclerView.NO_POSITION && pageChangedCallback != null) {
                pageChangedCallback.onPositionChanged(page);
            }
        }
    }

    @Override
    public final void onScrollStateChanged(final int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            updateCurrentPage();
        }
    }

    @Override
    public final void scrollToPosition(int dx) {
        super.scrollToPosition(dx);
        getScrollState();
        // A jump to a position does not pass through a scroll, so the page is read here when the
        // view is already idle.
        if (getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            updateCurrentPage();
        }
    }

    /** Shows the page at once, without the snap animation, and reports it as the current page. */
    public final void scrollToPage(int page) {
        scrollToPosition(page);
        setCurrentPage(page);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public final void onAdapterDataChanged() {
        RecyclerView.Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();

            // データがなくなったらページ情報をリセットする
            if (adapter.getItemCount() == 0) {
                // Reset straight to NO_POSITION without a callback, so the next page found is
                // reported as a change.
                currentPage = RecyclerView.NO_POSITION;
            }
        }
    }

    public final void updateCurrentPage() {
        LinearLayoutManager listManager = (LinearLayoutManager)getLayoutManager();
        if (listManager != null) {
            int page = listManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION means no item is fully visible; the old page is then kept.
            if (page != RecyclerView.NO_POSITION) {
                setCurrentPage(page);
            }
        }
    }

    public void setPageChangedCallback(PositionListener listener) {
        pageChangedCallback = listener;
        return;
    }
}
