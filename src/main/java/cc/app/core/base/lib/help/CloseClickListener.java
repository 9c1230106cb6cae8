package cc.app.core.base.lib.help;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.help.CCHelpActivity;

/**
 * The guide's close button: asks whether to leave the guide.
 */
public class CloseClickListener implements View.OnClickListener {
    private final CCHelpActivity activity;

    public CloseClickListener(CCHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CCHelpActivity.requestClose(activity);
    }
}
