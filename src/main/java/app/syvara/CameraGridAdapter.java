package app.syvara;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * The grid of camera models on the guide's model step: one cell per model name (names of one
 * model in several regions are shown on separate lines). The lists are SelectCameraView's
 * filtered copies; row i of modelNames belongs to id i of cameraIds.
 */
public final class CameraGridAdapter extends BaseAdapter {
    public final Context context;
    public ArrayList<String> modelNames = new ArrayList<>();
    public ArrayList<Integer> cameraIds = new ArrayList<>();

    public CameraGridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return modelNames != null ? modelNames.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return modelNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return cameraIds != null && position < cameraIds.size() ? cameraIds.get(position) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : null;
        if (cell == null) {
            cell = new TextView(context);
            int width = context.getResources().getDimensionPixelSize(R.dimen.syvara_select_camera_btn_width);
            cell.setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT));
            cell.setGravity(Gravity.CENTER);
            int padding = width / 10;
            cell.setPadding(padding, padding, padding, padding);
            cell.setMinHeight(width / 2);
        }
        cell.setText(modelNames.get(position));
        return cell;
    }
}
