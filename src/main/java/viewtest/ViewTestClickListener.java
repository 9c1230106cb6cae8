package viewtest;

import android.view.View;

import jp.co.fenrovex.ic.cameraconnect.viewTest.CCViewTestActivity;

/**
 * Buttons of the view test screen: kind 0 closes the screen, kind 1 takes the top view off the
 * stack and shows the one beneath; the back button stays only while two or more views are
 * stacked.
 */
public final class ViewTestClickListener implements View.OnClickListener {
    public final CCViewTestActivity activity;
    public final int kind;

    public ViewTestClickListener(CCViewTestActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        CCViewTestActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.finish();
                return;
            default: {
                if (activity.viewStack.size() < 2) {
                    return;
                }
                View top = (View) activity.viewStack.pop();
                activity.contentFrame.removeView(top);
                View shown = (View) activity.viewStack.peek();
                activity.currentMode = shown.getTag() instanceof ViewTestMode ? (ViewTestMode) shown.getTag() : ViewTestMode.NONE;
                activity.backButton.setVisibility(activity.viewStack.size() < 2 ? View.GONE : View.VISIBLE);
                return;
            }
        }
    }
}
