/*
 * Forwards a button click to the static MovieQualitySettingView.onOptionClicked with the owner
 * view, option index and button it was built with, so one class can serve every option button.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.view.View;
import android.widget.ImageButton;

/**
 * 動画設定のボタンクリックリスナー
 */
public final class ImageButtonClickListener implements View.OnClickListener {
    public final MovieQualitySettingView owner;
    public final int index;
    public final ImageButton button;

    public ImageButtonClickListener(MovieQualitySettingView owner, int index, ImageButton button) {
        this.owner = owner;
        this.index = index;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        MovieQualitySettingView.onOptionClicked(owner, index, button);
    }
}
