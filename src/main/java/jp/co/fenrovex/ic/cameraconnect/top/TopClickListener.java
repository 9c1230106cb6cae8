/*
 * Routes a click to the handover guide's finish call for kinds 0 and 1, and to CCTopTabSelectView
 * otherwise, so target must be the type that kind expects.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.view.View;

public final class TopClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public TopClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {

        switch (this.kind) {
            case 0:
                ((DialogHandler) this.target).finishHandover5GhzGuide(true);
                return;
            case 1:
                ((DialogHandler) this.target).finishHandover5GhzGuide(false);
                return;
        }
        // Every kind other than 0 and 1 ends here, so target must then be a CCTopTabSelectView or
        // the cast throws ClassCastException.
        CCTopTabSelectView.handleClick((CCTopTabSelectView) this.target, view);
    }
}
