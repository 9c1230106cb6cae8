/*
 * Shows a guide screen with a title, a message, an optional sub-message, a main button and an
 * optional sub button, whose taps reach the SimpleGuideCallback given to setSelectCallback. The
 * constructor does not look up the child views, so they must be assigned before any setter is
 * called.
 */
package app.syvara;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.core.graphics.Insets;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

public final class SimpleGuideView extends ConstraintLayout implements ViewInsetsListener {

    public SimpleGuideCallback callback;
    public Button mainButton;
    public TextView messageView;
    public View bottomArea;
    public Button subButton;
    public TextView subMessageView;
    public TextView titleView;

    public void setMainButtonTitle(int resId){
        mainButton.setText(resId);
    }

    public void setMessage(int resId){
        // Resource id 0 clears the text instead of loading a resource.
        if(resId == 0) {
            messageView.setText(null);
        } else {
            messageView.setText(resId);
        }
    }

    public void setMessage(String message){
        messageView.setText(message);
    }

    public void setSelectCallback(SimpleGuideCallback callback){
        this.callback = callback;
    }

    public void setSubButtonTitle(int resId){
        subButton.setText(resId);
    }

    public void setSubButtonVisible(boolean visible){
        // A hidden sub button uses GONE, so it frees its space.
        subButton.setVisibility(visible? View.VISIBLE: View.GONE);
    }

    public void setSubMessage(int resId){
        // Id 0 clears and collapses the sub-message; any other id fills it and shows it.
        if(resId == 0) {
            subMessageView.setText(null);
            subMessageView.setVisibility(View.GONE);
        } else {
            subMessageView.setText(resId);
            subMessageView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    public void setViewInsets(Insets insets) {
        // Only the bottom area takes the bottom inset, and its other padding sides are set to 0.
        bottomArea.setPadding(0,0,0,insets.bottom);
    }

    public SimpleGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
