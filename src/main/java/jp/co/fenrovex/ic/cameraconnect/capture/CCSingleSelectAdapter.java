/*
 * Adapts a list of CCSingleSelectListData to rows in which at most one row is marked selected.
 * setSelectedIndex stores the chosen position and triggers a redraw, and getView then calls
 * setSelected on the row's text and indicator views, true only for that position. Rows are
 * recycled through a view holder kept in each row's tag, and any of the layout's view ids may be
 * absent.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CCSingleSelectAdapter extends ArrayAdapter<CCSingleSelectListData> {

    private final int INVALID_ID = -1;

    private int mLayoutId;
    private int mTextResId;
    private int mSelectResId;

    private int mSelectedIndex = -1;
    private Object mSelectObject = null;
    private LayoutInflater mInflater;


    /**
     * Passing the layout to super as the resource does not inflate rows here; getView inflates
     * mLayoutId itself.
     */
    private CCSingleSelectAdapter(Context context, int resource, ArrayList<CCSingleSelectListData> items) {
        super(context, resource, items);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public CCSingleSelectAdapter(Context context, int resource, int textViewId, int selectViewId, ArrayList<CCSingleSelectListData> items) {
        this(context, resource, items);
        mLayoutId = resource;
        mTextResId = textViewId;
        mSelectResId = selectViewId;
    }


    public void setSelectedIndex(int index) {
        // -1, the initial value, or any index outside the list leaves every row unselected.
        mSelectedIndex = index;

        notifyDataSetChanged();
    }
    public int getSelectedIndex() {
        return mSelectedIndex;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        CCSingleSelectViewHolder viewHolder;

        if(convertView == null) {
            // A newly inflated row gets its child views looked up once and stored in its tag;
            // recycled rows reuse them.
            convertView = mInflater.inflate(mLayoutId, parent, false);

            viewHolder = new CCSingleSelectViewHolder();
            viewHolder.textView = (TextView)convertView.findViewById(mTextResId);
            viewHolder.selectView = convertView.findViewById(mSelectResId);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (CCSingleSelectViewHolder)convertView.getTag();
        }

        CCSingleSelectListData item = getItem(position);
        boolean isSelected = (mSelectedIndex == position);

        // テキスト
        if(viewHolder.textView != null) {
            // A null item clears the text instead of leaving a recycled row's old label.
            String strText = (item != null) ? item.getText() : null;
            viewHolder.textView.setText(strText);
            viewHolder.textView.setSelected(isSelected);    // テキスト色(通常・選択中)
        }

        // 選択表示
        if(viewHolder.selectView != null) {
            // Selection is shown through the view's selected state, so its look depends on the
            // layout's state drawables.
            viewHolder.selectView.setSelected(isSelected);  // 表示・非表示
        }

        return convertView;
    }


    /*-----------------------------------*
     * ViewHolderクラス
     *-----------------------------------*/
    static class CCSingleSelectViewHolder {
        TextView textView;
        View selectView;
    }

}
