package jp.co.fenrovex.ic.cameraconnect.gps;

import android.content.Context;
import androidx.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * CCGpsLogAttachProgressView is shown during the progress process while GPS log data is being
 * added to the captured images.
 *
 */
public class CCGpsLogAttachProgressView extends FrameLayout {
    /**
     * Constructor of CCGpsLogAttachProgressView
     * @param context The Context the view is running in.
     */
    public CCGpsLogAttachProgressView(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * Constructor of CCGpsLogAttachProgressView
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public CCGpsLogAttachProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Constructor of CCGpsLogAttachProgressView
     * @param context The Context the view is running in
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     * resource that supplies default values for the view
     */
    public CCGpsLogAttachProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    /**
     * Called from every constructor, since they do not chain to each other. Inflating with this as
     * root adds the layout's children straight into this FrameLayout, where the setters find them.
     */
    private void initialize(@NonNull Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.gpslog_attach_progress_view, this);
    }

    /**
     * Set the progress percentage to the view.
     * @param progress The range is from 0 to the maximum value.
     */
    public void setProgress(int progress) {
        // The bar's maximum comes from the layout; ProgressBar clamps values below its minimum or
        // above its maximum.
        ProgressBar progressBar = this.findViewById(R.id.gps_attach_progress);
        progressBar.setProgress(progress);
    }

    /**
     * Set the message in the text area of progress view.
     * @param message Message.
     */
    public void setMessage(String message) {
        // Both setters look the child up on every call, so they work at any time after
        // construction.
        TextView textView = this.findViewById(R.id.gps_attach_text);
        textView.setText(message);
    }
}
