/*
 * Receives the result of a camera operation and, on success, builds the creative assist screen and
 * shows it over the image activity. onComplete resolves the activity from activityRef and clears
 * its busy flag. On success it builds a CAssistView: it resets the view's fields, inflates its
 * layout, wires its buttons, fills in camera details, the stored position, item id and thumbnail,
 * and attaches the view. On failure it sets ExternalAppLinkManager enabled. The strong activity
 * field supplies the insets and the full-screen host, while activityRef decides whether anything
 * happens at all.
 */
package app.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics2.CameraAnalytics;
import app.callback.DialogFactory;
import app.externallink.ExternalAppLinkManager;
import app.gpslog2.AppCallbackHub;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import androidx.constraintlayout.widget.ConstraintSet;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.image.CCArrowScrollView;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.top.DialogHandler;

import androidx.core.graphics.Insets;

public final class CreativeAssistCallback implements CameraState2 {
    public final CCImageActivity activity;
    public final WeakReference activityRef;
    public final int position;
    public final long itemId;
    public final Bitmap thumbnail;

    public CreativeAssistCallback(CCImageActivity activity, WeakReference activityRef, int position, long itemId, Bitmap thumbnail) {
        this.activity = activity;
        this.activityRef = activityRef;
        this.position = position;
        this.itemId = itemId;
        this.thumbnail = thumbnail;
    }

    @Override
    public final void onComplete(CameraErrorCode result) {
        // If the activity has been collected, the callback does nothing at all, so the activity's
        // busy flag is left as it was.
        CCImageActivity activity = (CCImageActivity) this.activityRef.get();
        if (activity == null) {
            return;
        }

        activity.setBusy(false);
        if (result.code == 0) {
            // Every field is set right after construction, so each new view starts from the same
            // values whatever the constructor left.
            CAssistView assistView = new CAssistView(activity, null, 0);
            assistView.viewInsets = Insets.NONE;
            assistView.resetButtonBaseMargin = 0;
            assistView.indicatorBaseMargin = 0;
            assistView.constraintSet = new ConstraintSet();
            // Seven fixed ids are stored as the view's settingIds.
            assistView.settingIds = new int[]{16778128, 16778129, 16778130, 16778131, 16778132, 16778133, 16778134};
            assistView.currentCamera = null;
            assistView.pendingMode = 0;
            assistView.lastActionTime = 0L;
            assistView.currentIndex = 0;
            assistView.delayedTask = null;
            assistView.developing = false;
            assistView.valueCache = new SparseIntArray();
            assistView.changedIds = new HashSet<>();
            assistView.selectedButton = null;
            assistView.selectedTag = null;
            assistView.waitingChanges = false;
            assistView.childViewAdded = false;
            assistView.transparent = false;
            assistView.clearState = false;
            assistView.mode = 0;
            assistView.label = null;
            assistView.sourceId = 0;
            assistView.textLabel = null;
            assistView.refreshListener = null;
            // Each handler and listener wraps the view together with a selector number that tells
            // instances of the same class apart.
            assistView.topController = new DialogHandler(3, assistView);
            assistView.settingHandler = new CassistDialogHandler(assistView, 0);
            assistView.saveResultHandler = new CassistDialogHandler(assistView, 1);
            assistView.developHandler = new CassistDialogHandler(assistView, 2);
            assistView.messageHandler = new CassistDialogHandler(assistView, 3);
            assistView.outputListener = new DialogFactory(assistView, 5);

            Context context = assistView.getContext();
            // The wait dialog is created only once and only when a context exists. It is not
            // cancelable, so it stays up until other code dismisses it.
            if (assistView.progressDialog == null && context != null) {
                assistView.progressDialog = new Dialog(context, R.style.CCStyleNoTitleNoBackDialogStyle);
                assistView.progressDialog.setContentView(R.layout.image_wait_view);
                assistView.progressDialog.setCancelable(false);
                assistView.progressDialog.show();
            }

            // Inflates the assist layout into the view itself, which must happen before the
            // findViewById lookups below.
            View.inflate(activity, R.layout.image_cassist_view, assistView);
            ((ImageView) assistView.findViewById(R.id.image_cassist_close_btn)).setOnClickListener(new CassistClickListener(assistView, 0));
            assistView.rootLayout = (ConstraintLayout) assistView.findViewById(R.id.image_cassist_base);
            assistView.headerView = assistView.findViewById(R.id.image_cassist_title_bar);
            assistView.previewImage = (ImageView) assistView.findViewById(R.id.image_cassist_image);
            assistView.arrowScrollView = (CCArrowScrollView) assistView.findViewById(R.id.image_cassist_prop_setting_area);
            assistView.smallIndicator = (ProgressBar) assistView.findViewById(R.id.image_cassist_small_indicator);
            // Replaces the 0 set above with the indicator's bottom margin from the layout. The
            // reset button's right margin is captured the same way.
            assistView.indicatorBaseMargin = ((ViewGroup.MarginLayoutParams) assistView.smallIndicator.getLayoutParams()).bottomMargin;
            ((Button) assistView.findViewById(R.id.image_cassist_save_btn)).setOnClickListener(new CassistClickListener(assistView, 1));
            assistView.resetButton = (Button) assistView.findViewById(R.id.image_cassist_reset_btn);
            assistView.resetButtonBaseMargin = ((ViewGroup.MarginLayoutParams) assistView.resetButton.getLayoutParams()).rightMargin;
            assistView.resetButton.setOnClickListener(new CassistClickListener(assistView, 2));

            EOSCamera camera = EOSCore.instance.camera;
            // Without a connected camera, label, textLabel and sourceId keep null, null and 0.
            if (camera != null && camera.connected) {
                // label gets the camera name only for mapped models other than one excluded model
                // id.
                assistView.label = camera.isMappedModel && camera.modelId != 1074258372 ? camera.cameraName : null;
                assistView.textLabel = camera.nickName;
                assistView.sourceId = camera.modelId;
            }

            // Registers the view for camera events on the shared EventBus before it is shown.
            EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, assistView);
            CCImageActivity.applyInsets(assistView, this.activity.viewInsets);
            this.activity.addFullScreenView(assistView);
            int position = this.position;
            long itemId = this.itemId;
            Bitmap thumbnail = this.thumbnail;
            // The stored position goes into pendingMode and the item id into lastActionTime.
            assistView.pendingMode = position;
            assistView.lastActionTime = itemId;
            assistView.previewImage.setImageBitmap(thumbnail);
            // A null thumbnail leaves currentIndex at 0; otherwise currentIndex comes from the
            // thumbnail's width and height.
            if (thumbnail != null) {
                assistView.currentIndex = CAssistView.aspectRatioType(thumbnail.getWidth(), thumbnail.getHeight());
            }

            // This callback runs when the view is removed, and it wraps this object.
            assistView.setViewRemoveCallback(new AppCallbackHub(5, this));
            CameraAnalytics.INSTANCE.logEvent("cc_image_creative_assist");
            // The view is stored on the activity only after it is fully set up and attached.
            activity.assistView = assistView;
        } else {
            // On failure no view is built, and ExternalAppLinkManager is set enabled.
            ExternalAppLinkManager.getInstance().enabled = true;
        }

    }
}
