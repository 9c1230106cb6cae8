/*
 * Maps taps in the sound setting view by kind. Kinds 1, 2, 3 and 5 switch the sound mode to 2, 3,
 * 4 and 5. Kind 4 selects an input-source button, kind 0 opens a sub view with a fixed ID, and any
 * other kind opens the sub view for the current mode.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;

public final class ModeClickListener implements View.OnClickListener {
    public final int kind;
    public final MovieSoundSettingView owner;

    public ModeClickListener(MovieSoundSettingView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                this.owner.setSoundMode(2);
                return;
            }
            case 2: {
                this.owner.setSoundMode(3);
                return;
            }
            case 3: {
                this.owner.setSoundMode(4);
                return;
            }
            case 4: {
                MovieSoundSettingView msv = this.owner;
                // Clears every source selection first, so only the tapped view stays selected.
                // That view's tag must be an Integer holding the value to send.
                msv.clearSourceSelection();
                view.setSelected(true);
                // Kind 4 uses index 1 for the current mode's setting ID, while the default branch
                // uses index 4 to pick which sub view to open.
                MovieSoundSettingView.sendCameraSetting(
                        msv.getSettingId(msv.currentMode, 1),
                        (Integer) view.getTag()
                );
                return;
            }
            case 5: {
                this.owner.setSoundMode(5);
                return;
            }
            case 0: {
                this.owner.showSubView(16778279);
                return;
            }
            default: {
                MovieSoundSettingView msv = this.owner;
                msv.showSubView(msv.getSettingId(msv.currentMode, 4));
                return;
            }
        }
    }
}
