package app.syvara;

import android.view.View;
import android.widget.CompoundButton;

import app.core.message.AgreementView;

/**
 * The type of target must match kind: 0 is CameraOperateView, otherwise AgreementView.
 * A mismatch throws ClassCastException on the first check change.
 */
public final class CheckedChangeDispatcher implements CompoundButton.OnCheckedChangeListener {

    public final View target;
    public final int kind;

    public CheckedChangeDispatcher(View target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                ((CameraOperateView) this.target).updateNextButtonState();
                break;
            default:
                ((AgreementView) this.target).updateButtons();
                return;
        }
    }
}
