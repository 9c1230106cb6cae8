/*
 * A view that inflates the NFC tag rewrite layout, connects its reload and rewrite buttons to one
 * click listener, and can raise a message dialog through a handler held in a field. It registers
 * on the EventBus for camera events when attached to a window and unregisters when detached.
 */
package jp.co.fenrovex.ic.cameraconnect.camset;

import listeners.ButtonClickListener;

import h9.CCMessageDialogHandler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.google.android.gms.internal.measurement.F1_2;

import app.core.message.Message2;
import app.core.message.MessageId;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCCameraNfcTagRewriteView extends FrameLayout implements CameraEventListener2 {
    public final Context context;
    public ButtonClickListener clickListener = null;
    /**
     * Created once per view and passed as the click callback on every showMessage call.
     */
    public final CCMessageDialogHandler handler = new CCMessageDialogHandler(3);

    public CCCameraNfcTagRewriteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater.from(context).inflate(R.layout.cc_camera_nfctagrewrite, this);
        this.context = context;

        Button button_reload = findViewById(R.id.nfctag_reload_button);
        Button button_rewrite = findViewById(R.id.nfctag_rewrite_button);

        // The rewrite button starts as GONE, so it takes no layout space.
        button_rewrite.setVisibility(View.GONE);

        // Both buttons share this single listener instance, which is built with this view.
        this.clickListener = new ButtonClickListener(1, this);
        button_reload.setOnClickListener(this.clickListener);
        button_rewrite.setOnClickListener(this.clickListener);
    }

    /**
     * A dialog is built only when the G check, given PRIORITY_MID and the handler, returns true.
     * Each flag picks a string resource or 0; for example, useFirstText true and useSecondText
     * false give firstTextId IDS_AppName_CCa and secondTextId 0.
     */
    public final void showMessage(String message, MessageId messageId, boolean useFirstText, boolean useSecondText) {
        F1_2 dialogManager = F1_2.w();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        CCMessageDialogHandler clickCallback = this.handler;
        if (dialogManager.G(messageId, priority, clickCallback)) {
            Message2 messageDialog = new Message2(messageId);
            int secondTextId = 0;
            int firstTextId = useFirstText ? R.string.IDS_AppName_CCa : 0;
            if (useSecondText) {
                secondTextId = R.string.IDD_ButtonCancel;
            }
            // The context is set before configure, and the dialog goes to J only after both steps.
            messageDialog.setContext(this.context);
            messageDialog.configure(null, message, firstTextId, secondTextId, true, true);
            F1_2.w().J(messageDialog, false, false, false);
        }
    }


    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 cameraEvent) {
        // Only event index 35 is looked at.
        if (EventCodeMapper.toIndex(cameraEvent.value) == 35) {
            // The event value is read but not acted upon.
            int eventValue = cameraEvent.value;
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with removeListener in onDetachedFromWindow, so a detached view stops receiving
        // camera events.
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.instance.removeListener(this);
    }
}
