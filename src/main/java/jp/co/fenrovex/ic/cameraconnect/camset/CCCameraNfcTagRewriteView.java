package jp.co.fenrovex.ic.cameraconnect.camset;

import listeners.ButtonClickListener;

import handlers.CameraEventHandler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.fenrovex.eos.EventData;
import com.fenrovex.eos.EosEventType;
import com.fenrovex.eos.EventCenter;
import com.fenrovex.eos.EosEventId;
import com.fenrovex.eos.CameraEventListener;
import com.fenrovex.eos.CameraEventTask2;
import com.google.android.gms.internal.measurement.F1_2;

import dialogs.Camera;
import dialogs.MessageDialog;
import dialogs.Priority;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * Panel for NFC tag rewriting that receives camera events only while it is attached to a window.
 */
public class CCCameraNfcTagRewriteView extends FrameLayout implements CameraEventListener {
    public final Context context;
    public ButtonClickListener clickListener = null;
    public final CameraEventHandler handler = new CameraEventHandler(this, 0);

    public CCCameraNfcTagRewriteView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The layout must be inflated into this view before the findViewById lookups below, or
        // both buttons come back null.
        LayoutInflater.from(context).inflate(R.layout.cc_camera_nfctagrewrite, this);
        this.context = context;

        Button button_reload = findViewById(R.id.nfctag_reload_button);
        Button button_rewrite = findViewById(R.id.nfctag_rewrite_button);

        // The rewrite button starts hidden. Both buttons share the one click listener created
        // below.
        button_rewrite.setVisibility(View.GONE);

        this.clickListener = new ButtonClickListener(1, this);
        button_reload.setOnClickListener(this.clickListener);
        button_rewrite.setOnClickListener(this.clickListener);
    }

    public final void showMessage(String message, Camera camera, boolean useFirstText, boolean useSecondText) {
        F1_2 dialogManager = F1_2.w();
        Priority priority = Priority.PRIORITY_MID;
        CameraEventHandler cameraEventHandler = this.handler;
        // The dialog is built and shown only when this call returns true. Otherwise the message is
        // dropped.
        if (dialogManager.G(camera, priority, cameraEventHandler)) {
            MessageDialog messageDialog = new MessageDialog(camera);
            int secondTextId = 0;
            int firstTextId = useFirstText ? R.string.IDS_AppName_CCa : 0;
            if (useSecondText) {
                secondTextId = R.string.IDD_ButtonCancel;
            }
            messageDialog.configure(null, message, firstTextId, secondTextId, true, true);
            F1_2.w().J(messageDialog, false, false, false);
        }
    }


    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 cameraEvent) {
        EosEventType eosEventType = (EosEventType) cameraEvent.eventType;
        // Matching by ordinal depends on the declaration order of EosEventType, so reordering that
        // enum changes which event matches.
        if (eosEventType.ordinal() == 35) {
            // The event value is read but not acted upon.
            int eventValue = ((EventData) cameraEvent.eventData).value;
        }

    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        EosEventId eosEventId = EosEventId.EOS_CAMERA_EVENT;
        EventCenter centerC = EventCenter.instance;
        // This is paired with removeListener in onDetachedFromWindow so events stop reaching the
        // view once it leaves the window.
        centerC.addListener(eosEventId, this);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventCenter centerC = EventCenter.instance;
        centerC.removeListener(this);
    }
}
