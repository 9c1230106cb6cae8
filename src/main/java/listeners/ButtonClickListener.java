package listeners;

import android.view.View;

import app.callback.NfcWriteHandler;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraNfcTagRewriteView;

/**
 * The two buttons of the camera's NFC tag rewrite panel (CCCameraNfcTagRewriteView, kind 1):
 * reload shows the rewrite button only while the camera's tag needs rewriting for this app;
 * rewrite writes the app's record to the tag and tells the user when it was sent.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final CCCameraNfcTagRewriteView view;

    public ButtonClickListener(int kind, CCCameraNfcTagRewriteView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onClick(View clicked) {
        View rewriteButton = this.view.findViewById(R.id.nfctag_rewrite_button);
        if (clicked.getId() == R.id.nfctag_reload_button) {
            rewriteButton.setVisibility(NfcWriteHandler.isNfcReady() ? View.VISIBLE : View.GONE);
        } else if (clicked.getId() == R.id.nfctag_rewrite_button) {
            if (NfcWriteHandler.writeNfcTag(this.view.context.getPackageName(), NfcWriteHandler.APP_TAG_URI)) {
                rewriteButton.setVisibility(View.GONE);
                this.view.showMessage(this.view.context.getString(R.string.str_camset_nfc_success_rewrite),
                        MessageId.MSG_ID_CAMSET_MESSAGE, true, false);
            }
        }
    }
}
