package app.connect;

import androidx.appcompat.app.AppCompatActivity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.GridItemClickListener;
import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Camera list with a title, an optional message and a connection-type image. Item clicks reach
 * selectListener.
 */
public final class CameraListView extends FrameLayout {
    public BaseAdapter adapter = null;
    public final Drawable defaultSelector;
    public final ListView listView;
    public boolean listEnabled = true;
    public final TextView messageText;
    public ItemSelectListener selectListener = null;

    /**
     * i is the title string resource, i2 the message resource (0 for none), and i3 the image
     * resource.
     */
    public CameraListView(AppCompatActivity baseActivity, int i, int i2, int i3) {
        super(baseActivity);
        ((LayoutInflater) baseActivity.getSystemService("layout_inflater")).inflate(R.layout.connection_camera_list_view, this);
        ((TextView) findViewById(R.id.camera_list_title_text)).setText(i);
        TextView textView = (TextView) findViewById(R.id.camera_list_message_text);
        this.messageText = textView;
        if (textView != null) {
            // The message view is shown only when a message resource is given; with i2 == 0 it
            // is hidden.
            if (i2 != 0) {
                textView.setText(i2);
                this.messageText.setVisibility(0);
            } else {
                textView.setVisibility(8);
            }
        }
        ((ImageView) findViewById(R.id.connect_type_img)).setImageResource(i3);
        ListView listView = (ListView) findViewById(R.id.camera_list_view);
        this.listView = listView;
        listView.setOnItemClickListener(new GridItemClickListener(6, this));
        // Kept so setListEnable(true) can restore it after the transparent selector.
        this.defaultSelector = listView.getSelector();
    }

    public final void setAdapter(BaseAdapter baseAdapter) {
        this.adapter = baseAdapter;
        ListView listView = this.listView;
        if (listView != null) {
            listView.setAdapter(baseAdapter);
        }
    }

    /**
     * Only the selector highlight changes and listEnabled is recorded. The ListView itself stays
     * enabled.
     */
    public final void setListEnable(boolean z) {
        ListView listView = this.listView;
        if (listView == null) {
            return;
        }
        this.listEnabled = z;
        if (z) {
            listView.setSelector(this.defaultSelector);
        } else {
            listView.setSelector(android.R.color.transparent);
        }
    }

    public final void setListVisible(boolean z) {
        ListView listView = this.listView;
        if (listView == null) {
            return;
        }
        // 8 is GONE, so a hidden list takes no space.
        listView.setVisibility(z ? 0 : 8);
    }

    public final void setSelectListener(ItemSelectListener itemSelectListener) {
        this.selectListener = itemSelectListener;
    }
}
