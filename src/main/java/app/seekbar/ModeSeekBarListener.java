/*
 * Sends one seek bar's events to the view in target, cast according to kind. While the thumb is
 * dragged, kind 1 passes the volume through the delayed setter and kind 3 reports the value at the
 * progress index. On touch start the assist slider turns transparent, and on release it turns
 * opaque again. On release, kind 0 switches mode by the half the thumb ends in, kind 1 sends the
 * final volume and kind 2 applies the zoom.
 */
package app.seekbar;

import android.widget.SeekBar;

import app.image.CAssistListener;
import app.image.CAssistSliderView;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconRecView;
import jp.co.fenrovex.ic.cameraconnect.capture.MovieSoundSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.ZoomControlView;

/**
 * Seek bar listener of the sliders; kind tells which one: 0 the BLE remote's still/movie switch,
 * 1 the movie sound volume, 2 the digital zoom, 3 the creative-assist value slider.
 * Only changes made by the user reach the camera.
 */
public final class ModeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final Object target;
    public final int kind;

    public ModeSeekBarListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false, so such updates are never sent on.
        if (!fromUser) {
            return;
        }
        switch (kind) {
            case 1: {
                // While dragging, the volume goes out 500 ms after the last move
                MovieSoundSettingView view = (MovieSoundSettingView) target;
                // The drag and the release of kind 1 both build the setting id as
                // getSettingId(currentMode, 2), so they write the same setting and differ only in
                // the final flag.
                MovieSoundSettingView.setCameraSettingDelayed(view, view.getSettingId(view.currentMode, 2), progress, false);
                break;
            }
            case 3: {
                CAssistSliderView slider = (CAssistSliderView) target;
                CAssistListener listener = slider.valueListener;
                // Progress is an index into values, so values of length 5 accept 0 to 4 and
                // progress 5 is dropped. A null listener or null values also drops the change.
                if (listener != null && slider.values != null && progress < slider.values.length) {
                    listener.onValueChanged(slider.property, slider.values[progress]);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Only the assist slider reacts to the start of a touch.
        if (kind == 3) {
            CAssistListener listener = ((CAssistSliderView) target).valueListener;
            if (listener != null) {
                listener.onTransparentChanged(true);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (kind) {
            case 0:
                ((CCBleRemoconRecView) target).onModeSwitched(seekBar.getProgress() * 2 >= seekBar.getMax());
                break;
            case 1: {
                MovieSoundSettingView view = (MovieSoundSettingView) target;
                MovieSoundSettingView.setCameraSettingDelayed(view, view.getSettingId(view.currentMode, 2), seekBar.getProgress(), true);
                break;
            }
            case 2:
                ZoomControlView.applyProgressWithDelay((ZoomControlView) target, seekBar.getProgress());
                break;
            // Kind 3 and every kind above 3 land here, so target must be a CAssistSliderView.
            default: {
                CAssistListener listener = ((CAssistSliderView) target).valueListener;
                if (listener != null) {
                    listener.onTransparentChanged(false);
                }
                break;
            }
        }
    }
}
