/*
 * A FrameLayout whose two setters write a message into a text child and a value into a progress
 * bar child.
 */
package app.gpslog2;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

public final class GpsAttachView extends FrameLayout {

    /**
     * Both setters look up their child by id on every call, so the layout with gps_attach_text and
     * gps_attach_progress must already be inside this view.
     */
    public void setMessage(String message) {
        TextView view = (TextView) findViewById(R.id.gps_attach_text);
        view.setText(message);
    }

    public void setProgress(int progress) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.gps_attach_progress);
        progressBar.setProgress(progress);
    }

    public GpsAttachView(Context context) {
        super(context);
    }
}
