/*
 * Horizontal row of page indicators: count sets how many icons exist, each page has an icon
 * resource id that is the default page drawable unless setPageIcon changes it, and currentPosition
 * marks the selected page. Changes refresh only the affected adapter items where they can.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gpslog.MultiPageAdapter;
import app.libversion.MultiHelper;
import app.listeners.DelayedCallRunnable;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCViewPagerIndicator extends RecyclerView {

    public final MultiPageAdapter adapter;
    public int count;
    public int currentPosition;
    public boolean forceLightColor;
    /**
     * One icon id per page; setCount keeps its size equal to count.
     */
    public final ArrayList<Integer> pageIcons;

    public CCViewPagerIndicator(final Context context, final AttributeSet set) {
        super(context, set);
        pageIcons = new ArrayList<Integer>();
        forceLightColor = false;
        currentPosition = -1;
        adapter = new MultiPageAdapter(this, 1);
        setLayoutManager(new LinearLayoutManager(context, 0, false));
        this.addItemDecoration(new GridSpacingDecoration((int) MultiHelper.dpToPx(context, 8.0f), 0));
        addOnItemTouchListener(new NoOpTouchListener());
        setAdapter(this.adapter);
    }

    public final void setPageIcon(int iconResId, final int position) {
        // Positions outside 0 to count - 1 are ignored.
        if (position < 0) {
            return;
        }
        if (position >= this.count) {
            return;
        }
        // 0 restores the default page icon.
        if (iconResId == 0) {
            iconResId = R.drawable.top_pagecontrol_page;
        }
        this.pageIcons.set(position, iconResId);
        this.adapter.notifyItemChanged(position);
    }

    public void setCount(final int count) {
        if (this.count == count) {
            return;
        }
        final int count2 = this.count;
        this.count = count;
        // Shrinking drops icons from the end; growing appends default icons, so 3 to 5 adds two.
        if (count2 > count) {
            this.pageIcons.subList(count, count2).clear();
        }
        else {
            for (int i = 0; i < count - count2; ++i) {
                this.pageIcons.add(R.drawable.top_pagecontrol_page);
            }
        }
        this.adapter.notifyDataSetChanged();
    }

    public void setCurrentPosition(int position) {
        // Clamp to the last page, or 0 with no pages; count 4 and position 9 give 3.
        if (position >= count) {
            position = Math.max(count - 1, 0);
        }
        final int currentPosition = this.currentPosition;
        this.currentPosition = position;
        // With no pages the position is stored but nothing is refreshed.
        if (this.count > 0) {
            final MultiPageAdapter adapter = this.adapter;
            // Both the old and the new item are redrawn so each reflects the new position.
            adapter.notifyItemChanged(currentPosition);
            adapter.notifyItemChanged(position);
            this.post(new DelayedCallRunnable(24, this));
        }
    }

    public void setForceLightColor(final boolean forceLightColor) {
        this.forceLightColor = forceLightColor;
    }
}
