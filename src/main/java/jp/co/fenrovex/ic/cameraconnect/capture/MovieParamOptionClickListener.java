package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;
import android.widget.ImageButton;

/**
 * Click on one option button of the movie quality grid: the button's tag value becomes the
 * selection of its category.
 */
public final class MovieParamOptionClickListener implements View.OnClickListener {
    public final MovieQualitySettingView settingView;
    public final int category;
    public final ImageButton button;

    public MovieParamOptionClickListener(MovieQualitySettingView settingView, int category, ImageButton button) {
        this.settingView = settingView;
        this.category = category;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        MovieQualitySettingView.onOptionClicked(this.settingView, this.category, this.button);
    }
}
