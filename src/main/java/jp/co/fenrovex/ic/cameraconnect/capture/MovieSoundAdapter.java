/*
 * Turns ListItem entries into list rows inflated from one layout, each row holding a label and a
 * check indicator. getView reuses recycled rows through an ItemViewHolder kept in the row's tag.
 * It marks both views selected on the row whose position equals selectedPosition.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

public final class MovieSoundAdapter extends ArrayAdapter<ListItem> {

    @LayoutRes
    public final int itemLayoutId;

    public final LayoutInflater inflater;

    /**
     * -1 matches no position, so no row is marked. After this field changes, rows show the new
     * state only when the list calls getView again.
     */
    public int selectedPosition = -1;

    public final int nameViewId, checkViewId;


    /**
     * コンストラクタ
     */
    public MovieSoundAdapter(Context context, ArrayList<ListItem> items) {
        super(context, R.layout.capture_movie_sound_sub_item, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.itemLayoutId = R.layout.capture_movie_sound_sub_item;
        this.nameViewId = R.id.item_name;
        this.checkViewId = R.id.item_check;
    }

    /**
     * View 取得/再利用
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemViewHolder holder;

        if (convertView == null) {
            // attachToRoot is false because the list view adds the returned row itself. Passing
            // parent lets the row's layout params be resolved.
            convertView = inflater.inflate(itemLayoutId, parent, false);
            holder = new ItemViewHolder();
            holder.label = (TextView) convertView.findViewById(nameViewId);
            holder.indicator = convertView.findViewById(checkViewId);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final ListItem selectedItem = getItem(position);
        boolean isSelected = selectedPosition == position;
        // Views missing from the layout are skipped. When text is null, the label falls back to
        // the resId string read through the application context. When the item itself is null, the
        // label is set to null.
        if (holder.label != null) {
            String esName = null;
            if (selectedItem != null) {
                esName = selectedItem.text;
                if (esName == null) {
                    esName = CCApp.getInstance().getApplicationContext().getResources().getString(selectedItem.resId);
                }
            }
            holder.label.setText(esName);
            holder.label.setSelected(isSelected);
        }
        if (holder.indicator != null) {
            holder.indicator.setSelected(isSelected);
        }
        return convertView;
    }
}
