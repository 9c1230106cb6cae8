package app.syvara;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;

import app.camera.ui.RemoteWorker;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

/**
 * The connection guide's permission step: which permission the chosen connection needs (icon,
 * name, description), the state message, a detail line, the request button and, once the
 * permission was denied, the area with the button that opens the app's settings. The activity
 * fills it (CCSyvaRaActivity.updatePermissionView); the buttons act through worker, which holds
 * the activity.
 */
public final class PermissionCheckView extends ConstraintLayout implements ViewInsetsListener {
    public final TextView titleText;
    public final ImageView iconImage;
    public final TextView permissionNameText;
    public final TextView descriptionText;
    public final TextView messageText;
    public final TextView detailText;
    public final View deniedArea;
    public final Button requestButton;
    public final ScrollView scrollView;
    /** Set by the activity after construction; the buttons do nothing while it is null. */
    public RemoteWorker worker;
    public Insets insets = Insets.NONE;

    public PermissionCheckView(CCSyvaRaActivity activity) {
        super(activity, null, 0, 0);
        LayoutInflater.from(activity).inflate(R.layout.syvara_permission_check_view, this);
        setBackgroundColor(getResources().getColor(R.color.syvara_background, activity.getTheme()));
        setClickable(true);
        this.titleText = (TextView) findViewById(R.id.syvara_permission_check_title);
        this.iconImage = (ImageView) findViewById(R.id.syvara_permission_check_icon);
        this.permissionNameText = (TextView) findViewById(R.id.syvara_permission_check_permission_name);
        this.descriptionText = (TextView) findViewById(R.id.syvara_permission_check_description);
        this.messageText = (TextView) findViewById(R.id.syvara_permission_check_message);
        this.detailText = (TextView) findViewById(R.id.syvara_permission_check_detail);
        this.deniedArea = findViewById(R.id.syvara_permission_check_denied_area);
        this.requestButton = (Button) findViewById(R.id.syvara_permission_check_request_button);
        this.scrollView = (ScrollView) findViewById(R.id.syvara_permission_check_scroll_view);
        this.requestButton.setOnClickListener(new ConnectNextClickListener(this, 0));
        findViewById(R.id.syvara_permission_check_setting_button).setOnClickListener(new ConnectNextClickListener(this, 1));
        this.deniedArea.setVisibility(View.GONE);
    }

    /** Shows or hides the detail line under the message. */
    public final void setDetailVisible(boolean visible) {
        this.detailText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Lays the view out again after the texts or the denied area changed. */
    public final void updateLayout() {
        this.scrollView.setClipToPadding(false);
        this.scrollView.setPadding(this.scrollView.getPaddingLeft(), this.scrollView.getPaddingTop(),
                this.scrollView.getPaddingRight(), this.insets.bottom);
        requestLayout();
    }

    @Override
    public final void setViewInsets(Insets viewInsets) {
        this.insets = viewInsets;
        updateLayout();
    }
}
