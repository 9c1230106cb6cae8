/*
 * Custom ConstraintLayout whose public fields hold child views, buttons and a capture callback for
 * the top screen's bottom area; the constructor sets none of them, so each stays null until
 * something assigns it.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;

public final class CCTopBottomLayout extends ConstraintLayout {
    public View firstView;
    public View secondView;
    public Button firstButton;
    public ImageView firstImage;
    public ImageView secondImage;
    public TextView titleText;
    public View thirdView;
    public View fourthView;
    public View fifthView;
    public Button secondButton;
    /**
     * CCTopWifiListener reads this at click time and casts its target to TopNavigator, whose
     * view.host it casts to CCTopActivity, so whatever is stored here must fit that chain.
     */
    public MultiCallback captureFragment;

    /**
     * Only the four-argument constructor exists, and it just passes everything to
     * ConstraintLayout.
     */
    public CCTopBottomLayout(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
    }
}
