/*
 * Builds the camera list screen: a title, an optional message, a connection-type image and a list.
 * It also wraps the list's adapter, selector and visibility. Clicks on the list go through a
 * GridItemClickListener built with this view. The adapter, the enabled flag and the select
 * listener are kept in public fields.
 */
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

public final class CameraListView extends FrameLayout {
    public BaseAdapter adapter = null;
    /**
     * Selector captured at construction, so setListEnable can restore it after switching to a
     * transparent one.
     */
    public final Drawable defaultSelector;
    public final ListView listView;
    public boolean listEnabled = true;
    public final TextView messageText;
    public ItemSelectListener selectListener = null;

    /**
     * titleId is the title string resource, messageId the message resource (0 for none), and
     * imageId the image resource.
     */
    public CameraListView(AppCompatActivity baseActivity, int titleId, int messageId, int imageId) {
        super(baseActivity);
        ((LayoutInflater) baseActivity.getSystemService("layout_inflater")).inflate(R.layout.connection_camera_list_view, this);
        ((TextView) findViewById(R.id.camera_list_title_text)).setText(titleId);
        TextView textView = (TextView) findViewById(R.id.camera_list_message_text);
        this.messageText = textView;
        if (textView != null) {
            // The message view is shown only when a message resource is given; with messageId == 0
            // it is hidden.
            if (messageId != 0) {
                textView.setText(messageId);
                // 0 is View.VISIBLE and 8 is View.GONE, so a missing message takes no space.
                this.messageText.setVisibility(0);
            } else {
                textView.setVisibility(8);
            }
        }
        ((ImageView) findViewById(R.id.connect_type_img)).setImageResource(imageId);
        ListView listView = (ListView) findViewById(R.id.camera_list_view);
        this.listView = listView;
        listView.setOnItemClickListener(new GridItemClickListener(6, this));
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
     * Disabling swaps in a transparent selector, so taps on the list show no highlight. The
     * listEnabled flag is stored only when the list exists.
     */
    public final void setListEnable(boolean enabled) {
        ListView listView = this.listView;
        if (listView == null) {
            return;
        }
        this.listEnabled = enabled;
        if (enabled) {
            listView.setSelector(this.defaultSelector);
        } else {
            listView.setSelector(android.R.color.transparent);
        }
    }

    public final void setListVisible(boolean visible) {
        ListView listView = this.listView;
        if (listView == null) {
            return;
        }
        // Hiding uses GONE (8), so the list stops taking layout space rather than leaving a blank
        // area.
        listView.setVisibility(visible ? 0 : 8);
    }

    public final void setSelectListener(ItemSelectListener itemSelectListener) {
        this.selectListener = itemSelectListener;
    }
}
