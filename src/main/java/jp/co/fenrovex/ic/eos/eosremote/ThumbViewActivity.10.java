package jp.co.fenrovex.ic.eos.eosremote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThumbViewActivity extends Activity implements EOSEventListener
{
    Object drawLock = new Object();

    private Context mContext;
    private Handler mHandler = null;

    int mnDispListType = 1;
    int mnDispListLayout = 0;

    int mnRowItemCount;     // line
    int mnItemSize;
    int mnSpacerOffset;
    int mnEdgeOffset;

    List<Map<String,Object>> mListEx = new ArrayList<Map<String,Object>>();

    private int mnListThumbnailSize;
    private int mnListLeftSpacer;
    private int mnListTopSpacer;

    Bitmap mbmpPictInfoISO;
    Bitmap mbmpPictInfoExposure;

    class ThumbListEntry
    {
        ThumbItemView mItemView;
        int mnGroup, mnItemIndex, mnItemCount;

        ThumbListEntry(ThumbItemView iItemView, int inGroup, int inItemIndex, int inItemCount)
        {
            mItemView = iItemView;
            mnGroup = inGroup;
            mnItemIndex = inItemIndex;
            mnItemCount = inItemCount;
        }
    }

    private static class ThumbViewHolder
    {
        int mnViewType;
        int mnViewLayout;
        int mnViewHeight;
        int mnRowCount;
    }

    public class ThumbListViewAdapter extends BaseExpandableListAdapter implements EOSEventListener, Runnable
    {
        public ThumbListViewAdapter(Activity activity)
        {
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are positions, so they change whenever the list changes.
            return false;
        }

        @Override
        public int getGroupCount()
        {
            int nReturn;
            if (mListEx == null)
                nReturn = 0;
            else
                nReturn = mListEx.size();
            return nReturn;
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return (long)groupPosition;
        }

        @Override
        public Object getGroup(int groupPosition)
        {
            return null;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            int nReturn;
            List<EOSItem> listEntry = getEOSItemList(groupPosition);
            if (listEntry == null)
                nReturn = 0;
            else
                nReturn = listEntry.size();

            if (0 < mnRowItemCount)
            {
                // Ceiling division turns the item count into a row count, e.g. 7 items at 3 per
                // row give (3 - 1 + 7) / 3 = 3 rows. An empty group gives 0 rows.
                nReturn = (mnRowItemCount - 1 + nReturn) / mnRowItemCount;
            }
            else
            {
                // With no row width set yet, one row is reported so the group still shows a child.
                nReturn = 1;
            }

            return nReturn;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            return (long)childPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition)
        {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            View views = convertView;
            int nHeight = MyUtilLib.scrDPI(27);
            // Only the first header in list type 1 gets the extra 5 dp.
            if ((mnDispListType == 1)&&(groupPosition == 0))
            {
                nHeight += MyUtilLib.scrDPI(5);
            }
            // A recycled header is reused only if it was built for the same list type and height.
            // The cast assumes every convertView carries the ThumbViewHolder tag set below.
            if ((views != null) &&
                    ((((ThumbViewHolder)views.getTag()).mnViewType != mnDispListType ||
                            (((ThumbViewHolder)views.getTag()).mnViewHeight != nHeight))))
            {
                views = null;
            }
            if (views == null)
            {
                LinearLayout layout = new LinearLayout(mContext);
                layout.setBackgroundColor(Color.rgb(0x14, 0x14, 0x14));
                ThumbSectionView label = new ThumbSectionView(mContext);
                label.setId(R.id.textTitle);
                layout.addView(label, LinearLayout.LayoutParams.FILL_PARENT, nHeight);
                views = layout;

                ThumbViewHolder viewHolder = new ThumbViewHolder();
                viewHolder.mnViewType = mnDispListType;
                viewHolder.mnViewLayout = mnDispListLayout;
                viewHolder.mnViewHeight = nHeight;
                views.setTag(viewHolder);
            }
            // get view
            ThumbSectionView label = (ThumbSectionView)views.findViewById(R.id.textTitle);
            label.setText((String)(mListEx.get(groupPosition).get("Title")));

            return views;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent)
        {
            View views = convertView;

            if (views != null)
            {
                // A recycled row is rebuilt when the list type, layout or items per row changed,
                // since its height and slot count were fixed when it was made.
                if ((((ThumbViewHolder)views.getTag()).mnViewType != mnDispListType) ||
                        (((ThumbViewHolder)views.getTag()).mnViewLayout != mnDispListLayout) ||
                        (((ThumbViewHolder)views.getTag()).mnRowCount != mnRowItemCount))
                {
                    views = null;
                }
            }
            if (views == null)
            {
                int nColor = getResources().getColor(R.color.CommonBackground);
                int nHeight;
                int nHeightSource, nOffsetSource;

                if (mnDispListType == 0)
                {
                    nHeightSource = mnListThumbnailSize;
                    nOffsetSource = mnListTopSpacer;
                }
                else
                {
                    nHeightSource = mnItemSize;
                    nOffsetSource = mnSpacerOffset;
                }
                // On phones in layout 0 the row is two thirds of the thumbnail height plus a
                // spacer above and below. For example, size 120 and spacer 6 give 120 * 2 / 3 + 12
                // = 92. Integer division truncates, so 100 gives 66.
                if ((MyUtilLib.isTabletDevice() == false) && (mnDispListLayout == 0))
                {
                    nHeight = nHeightSource * 2 / 3 + nOffsetSource * 2;
                }
                else
                {
                    nHeight = nHeightSource + nOffsetSource * 2;
                }

                LinearLayout layout = new LinearLayout(mContext);
                layout.setBackgroundColor(nColor);
                ThumbItemView label = new ThumbItemView(mContext);
                label.setId(R.id.textTitle);
                layout.addView(label, LinearLayout.LayoutParams.FILL_PARENT, nHeight);
                views = layout;

                ThumbViewHolder viewHolder = new ThumbViewHolder();
                viewHolder.mnViewType = mnDispListType;
                viewHolder.mnViewLayout = mnDispListLayout;
                viewHolder.mnRowCount = mnRowItemCount;
                views.setTag(viewHolder);
            }

            // get view
            ThumbItemView label = (ThumbItemView)views.findViewById(R.id.textTitle);

            List<EOSItem> listEntry = getEOSItemList(groupPosition);
            int nCount = (listEntry == null) ? 0 : listEntry.size();
            int nItemIndex = childPosition * mnRowItemCount;
            // Items in this row, capped by what is left, e.g. 7 items at 3 per row put child 2 at
            // index 6 with a count of 1. When mnRowItemCount is 0 the count is never above 0, so
            // the first branch is taken and the divisions below are never reached with a zero
            // divisor.
            int nItemCount = Math.min(mnRowItemCount, nCount - nItemIndex);
            if (nItemCount < 1)
            {
                // The row starts past the end of the list, so the list has shrunk since the row
                // count was reported. The adapter is told to re-query its counts.
                notifyDataSetChanged();
            }
            else if ((0 < ((nCount - nItemIndex) / mnRowItemCount)) &&
                    (getChildrenCount(groupPosition) > ((nCount - nItemIndex) / mnRowItemCount)))
            {
                notifyDataSetChanged();
            }
            ThumbListEntry thumbEntry = new ThumbListEntry(label, groupPosition, nItemIndex, nItemCount);
            // The entry is registered even when its count is below 1.
            registEntry(thumbEntry);

            return views;
        }

        @Override
        public void run()
        {
        }

        @Override
        public void handleEvent(EOSEvent.EventType inEventType, Object inObject, EOSEvent inEvent)
        {
        }

    }

    class ThumbSectionView extends View
    {
        String mstrLabel;
        int mnViewType;

        public ThumbSectionView(Context context)
        {
            super(context);

            mnViewType = 0;
            setText("");
        }

        public void setText(String text)
        {
            // A null label is stored as an empty string, so onDraw never draws null.
            mstrLabel = new String((text == null) ? "" : text);
            invalidate();
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas)
        {
            final int nHeight = getHeight();

            //  text
            Paint paintText = new Paint();
            paintText.setAntiAlias(true);	//  アンチエイリアス
            paintText.setTextSize(MyUtilLib.scrDPI(15));
            paintText.setTypeface(Typeface.DEFAULT_BOLD);
            //  テキスト左位置
            paintText.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fontMetrics = paintText.getFontMetrics();

            //  line
            Paint paintLine = new Paint();
            paintLine.setStyle(Paint.Style.STROKE);
            paintLine.setStrokeWidth(2);

            //  テキストの色を指定
            paintText.setColor(Color.rgb(0xff, 0xff, 0xff));
            // The baseline is the height less 22 dp less the ascent. Ascent is negative, so the
            // top of the text sits about 22 dp above the bottom edge.
            canvas.drawText(mstrLabel, MyUtilLib.scrDPI(17), nHeight - MyUtilLib.scrDPI(22) - fontMetrics.ascent, paintText);
        }
    }

    class ThumbItemView extends View
    {
        class ThumbItemEntry
        {
            Bitmap mbmpThumb;
            RectF mrcThumb;
            String mstrItemMovieTime;
            Boolean mfSupported;
            String mstrItemName;
            String mstrItemFormat;
            String mstrItemDate;
            String mstrItemTv;
            String mstrItemAv;
            String mstrItemISO;
            String mstrItemExp;
            String mstrItemRaring;
            int mnItem, mnItemType;
        }
        ThumbItemEntry mThumbItemEntry[];
        int mnGroup;

        float   m_start_px, m_start_py;
        int     m_start_item, m_click_item;

        public ThumbItemView(Context context)
        {
            super(context);
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onDraw(Canvas canvas)
        {
            // Drawing holds drawLock, so it cannot run at the same time as other code that holds
            // the same lock.
            synchronized (drawLock)
            {
                final int nWidth = getWidth();
                final int nHeight = getHeight();

                if (mnDispListType == 0)
                {
                    EOSCamera eosCamera = EOSCore.getInstance().getConnectedCamera();

                    for (int ii = 0; ii < mThumbItemEntry.length; ii++)
                    {
                        int nIndex = mThumbItemEntry[ii].mnItem;
                        // A slot whose item is -1 is empty and draws nothing.
                        if (nIndex != -1)
                        {
                            // Slot ii starts at the edge offset plus ii whole item widths and
                            // spacers.
                            int m_item_xoffset = mnEdgeOffset + (mnItemSize + mnSpacerOffset) * ii;

                            // Text starts to the right of the thumbnail, two left spacers past its
                            // slot origin.
                            int nInfoLeftOrigin = m_item_xoffset + mnListThumbnailSize + (mnListLeftSpacer * 2);

                            // On tablets the lower info lines move 17 units down.
                            int tabletOffset = (MyUtilLib.isTabletDevice() == true) ? 17 : 0;

                            //  canvas for Text
                            Paint paintText = new Paint();
                            paintText.setAntiAlias(true);	//  アンチエイリアス
                            paintText.setTextSize(MyUtilLib.scrDPI(14));
                            paintText.setColor(Color.WHITE);
                            paintText.setTextAlign(Paint.Align.LEFT);
                            Paint.FontMetrics fontMetrics = paintText.getFontMetrics();

                            paintText.setTypeface(Typeface.DEFAULT_BOLD);
                            canvas.drawText(mThumbItemEntry[ii].mstrItemName, nInfoLeftOrigin, getYoffset(10, fontMetrics), paintText);
                            canvas.drawText(mThumbItemEntry[ii].mstrItemFormat, nInfoLeftOrigin + MyUtilLib.scrDPI(80), getYoffset(10, fontMetrics), paintText);

                            paintText.setTypeface(Typeface.DEFAULT);
                            paintText.setTextSize(MyUtilLib.scrDPI(14));
                            canvas.drawText(mThumbItemEntry[ii].mstrItemDate, nInfoLeftOrigin, getYoffset(27, fontMetrics), paintText);

                            paintText.setTextSize(MyUtilLib.scrDPI(14));
                            if (mThumbItemEntry[ii].mnItemType == 1)
                            {
                                // only supported item
                                if (mThumbItemEntry[ii].mfSupported)
                                {
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemTv, nInfoLeftOrigin, getYoffset(tabletOffset + 44, fontMetrics), paintText);
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemAv, nInfoLeftOrigin + MyUtilLib.scrDPI(88), getYoffset(tabletOffset + 44, fontMetrics), paintText);

                                    canvas.drawBitmap(mbmpPictInfoISO, nInfoLeftOrigin, getYoffset(tabletOffset + 62, null), null);
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemISO, nInfoLeftOrigin + MyUtilLib.scrDPI(24), getYoffset(tabletOffset + 64, fontMetrics), paintText);

                                    canvas.drawBitmap(mbmpPictInfoExposure, nInfoLeftOrigin + MyUtilLib.scrDPI(84), getYoffset(tabletOffset + 62, null), null);
                                    canvas.drawText(mThumbItemEntry[ii].mstrItemExp, nInfoLeftOrigin + MyUtilLib.scrDPI(108), getYoffset(tabletOffset + 64, fontMetrics), paintText);
                                }
                            }
                            else if (mThumbItemEntry[ii].mnItemType == 2)
                            {
                                canvas.drawText(mThumbItemEntry[ii].mstrItemMovieTime, nInfoLeftOrigin, getYoffset(tabletOffset + 44, fontMetrics), paintText);
                            }
                            // The rating line is drawn only while a connected camera reports
                            // rating support.
                            if ((eosCamera != null) && (eosCamera.getIsSupportSetRating()))
                            {
                                paintText.setTextSize(MyUtilLib.scrDPI(14));
                                canvas.drawText(mThumbItemEntry[ii].mstrItemRaring, nInfoLeftOrigin, getYoffset(tabletOffset + 82, fontMetrics), paintText);
                            }

                            {
                                int nListThumbnailHeight = mnListThumbnailSize;
                                if ((MyUtilLib.isTabletDevice() == false) &&
                                        (mnDispListLayout == 0))
                                {
                                    // Same two-thirds phone height as the row height in
                                    // getChildView, so the thumbnail fits the row.
                                    nListThumbnailHeight = mnListThumbnailSize * 2 / 3;
                                }

                                int nWi = mnListThumbnailSize + mnListLeftSpacer;
                                int nHi = nListThumbnailHeight + mnListTopSpacer;
                                int thumb_x_offset = mnEdgeOffset + (mnItemSize + mnSpacerOffset) * ii;
                                // The rectangle is mnListThumbnailSize wide, starting one left
                                // spacer into the slot and one top spacer down.
                                Rect rc = new Rect(mnListLeftSpacer + thumb_x_offset, mnListTopSpacer, thumb_x_offset + nWi, nHi);

                                boolean isSupportedItem = mThumbItemEntry[ii].mfSupported;
                                Bitmap bmpThumb = mThumbItemEntry[ii].mbmpThumb;
                                EOSItem itemEntry = getEOSItem(mnGroup, mThumbItemEntry[ii].mnItem);
                                if (itemEntry != null)
                                {
                                    // mrcThumb is kept for hit testing in onTouchEvent. It is set
                                    // only when the item is found, so a slot with no item keeps
                                    // its previous rectangle or null.
                                    mThumbItemEntry[ii].mrcThumb = new RectF(rc);
                                    drawListViewThumb(canvas, mThumbItemEntry[ii].mrcThumb, itemEntry, bmpThumb, isSupportedItem, mThumbItemEntry[ii].mstrItemMovieTime, ii);
                                }
                            }
                        }
                    }

                    // bottom line
                    //  line for Item
                    Paint paintLine = new Paint();
                    paintLine.setStyle(Paint.Style.STROKE);
                    paintLine.setStrokeWidth(1);
                    //  線を指定
                    paintLine.setColor(Color.rgb(0x4d, 0x4d, 0x4d));

                    // The divider is drawn at the last pixel row, nHeight - 1.
                    canvas.drawLine(0, nHeight - 2 + 1, nWidth, nHeight - 2 + 1, paintLine);
                }
                else if (mnDispListType == 1)
                {
                    int nSpace = mnEdgeOffset;
                    int nSpace2 = mnSpacerOffset;
                    int nSpace3 = mnSpacerOffset;
                    int nItemHeight = mnItemSize;
                    if ((MyUtilLib.isTabletDevice() == false) &&
                            (mnDispListLayout == 0))
                    {
                        nItemHeight = mnItemSize * 2 / 3;
                    }
                    for (int ii = 0; ii < mThumbItemEntry.length; ii++)
                    {
                        int nIndex = mThumbItemEntry[ii].mnItem;
                        if (nIndex != -1)
                        {
                            Rect rc = new Rect(0, 0, mnItemSize, nItemHeight);
                            // Grid slots are item size plus a spacer on each side. For example,
                            // edge 4, spacer 6 and size 100 put slot 2 at x = 4 + 6 + 112 * 2 =
                            // 234, and y sits one spacer down.
                            rc.offset(nSpace + nSpace2 + ((mnItemSize + nSpace2 * 2) * ii), nSpace3);
                            boolean isSupportedItem = mThumbItemEntry[ii].mfSupported;
                            Bitmap bmpThumb = mThumbItemEntry[ii].mbmpThumb;

                            EOSItem itemEntry = getEOSItem(mnGroup, nIndex);
                            if (itemEntry != null)
                            {
                                RectF rectIO = new RectF(rc);
                                drawListViewThumb(canvas, rectIO, itemEntry, bmpThumb, isSupportedItem, mThumbItemEntry[ii].mstrItemMovieTime, ii);

                                mThumbItemEntry[ii].mrcThumb = rectIO;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public boolean performClick()
        {
            super.performClick();
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float px = event.getX();
            float py = event.getY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                {
                    m_start_item = -1;
                    m_start_px = m_start_py = -1.0f;
                    // This reads mnRowItemCount slots, so mThumbItemEntry must have at least that
                    // many entries.
                    for(int ii = 0 ; ii < mnRowItemCount ; ii++)
                    {
                        int iIndex = mThumbItemEntry[ii].mnItem;
                        if(iIndex != -1)
                        {
                            RectF rcThumb = mThumbItemEntry[ii].mrcThumb;
                            if(rcThumb != null)
                            {
                                if(mnDispListType == 1)
                                {
                                    // The hit area is the thumbnail widened by 12 px on each side
                                    // and 4 px above and below. If areas overlap, the later slot
                                    // wins.
                                    if(((rcThumb.left-12.0f <= px) && (px < rcThumb.right+12.0f)) &&
                                        ((rcThumb.top-4.0f <= py) && (py < rcThumb.bottom+4.0f)))
                                    {
                                        m_start_item = ii;
                                        m_start_px = px;
                                        m_start_py = py;
                                    }
                                }
                                else 
                                {
                                    boolean isRightCheck = true;
                                    
                                    // In list mode with more than one item per row, a hit ends one
                                    // item width plus spacer past the thumbnail's left edge, so it
                                    // cannot reach the next slot. With one item per row the right
                                    // side is unbounded.
                                    if(mnRowItemCount > 1)
                                    {
                                        isRightCheck = (px < (rcThumb.left+mnItemSize+mnSpacerOffset)) ? true : false;
                                    }

                                    if(((rcThumb.left-12.0f <= px) && isRightCheck) &&
                                        ((rcThumb.top-4.0f <= py) && (py < rcThumb.bottom+4.0f)))
                                    {
                                        m_start_item = ii;
                                        m_start_px = px;
                                        m_start_py = py;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    {
                    if((m_start_item != -1))
                    {
                        // It counts as a tap only if the finger moved less than 16 dp across and 8
                        // dp down.
                        if((Math.abs(px-m_start_px) < MyUtilLib.scrDPI(16)) &&
                            (Math.abs(py-m_start_py) < MyUtilLib.scrDPI(8)))
                        {
                            m_click_item = mThumbItemEntry[m_start_item].mnItem;
                            // clickedItem runs later on mHandler, not inside touch dispatch. It
                            // reads m_click_item when it runs, so mHandler must be non-null here.
                            mHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    clickedItem(ThumbItemView.this, mnGroup, m_click_item);
                                }
                            });
                        }
                        m_start_item = -1;
                        m_start_px = m_start_py = -1.0f;
                    }
                    // Calling performClick on every up keeps accessibility click handling in step
                    // with this custom touch handling.
                    performClick();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                {
                    if(m_start_item != -1)
                    {
                        // Once the finger leaves the tap threshold the press is dropped and is not
                        // re-armed on the same gesture.
                        if((Math.abs(px-m_start_px) >= MyUtilLib.scrDPI(16)) ||
                           (Math.abs(py-m_start_py) >= MyUtilLib.scrDPI(8)))
                        {
                            m_start_item = -1;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                {
                    m_start_item = -1;
                    break;
                }
                default:
                    break;
            }
            // Every event is consumed, so the parent list never handles touches on these rows.
            // isChildSelectable is false for the same reason.
            return true;
        }
    }
}
