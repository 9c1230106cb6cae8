package app.syvara;

import android.view.View;
import android.widget.CompoundButton;

import app.core.message.AgreementView;

import com.google.android.material.chip.Chip;

/**
 * The type of target must match kind: 0 is CameraOperateView, 1 is Chip, otherwise AgreementView.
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
            case 1:
                // Forwards to the listener stored on the chip, if any.
                CompoundButton.OnCheckedChangeListener listener = ((Chip) this.target).x;
                if (listener != null) {
                    listener.onCheckedChanged(compoundButton, z);
                    return;
                }
                return;
            default:
                ((AgreementView) this.target).updateButtons();
                return;
        }
    }
}
