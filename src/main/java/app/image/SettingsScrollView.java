/*
 * ScrollView that holds references to a check box and to the GPS, movie and resize rows with their
 * switches, exposing each through a getter.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Switch;

public final class SettingsScrollView extends ScrollView {
    /**
     * These fields are public and not set in this class; each getter returns whatever was last
     * assigned, or null if nothing was.
     */
    public CheckBox checkBox;
    public Switch gpsSwitch;
    public View gpsView;
    public Switch movieSwitch;
    public View movieView;
    public Switch resizeSwitch;
    public View resizeView;

    public final CheckBox getCheckBox() {
        return this.checkBox;
    }

    public final View getGpsView() {
        return this.gpsView;
    }

    public final View getMovieView() {
        return this.movieView;
    }

    public final View getResizeView() {
        return this.resizeView;
    }

    public final Switch getGpsSwitch() {
        return this.gpsSwitch;
    }

    public final Switch getMovieSwitch() {
        return this.movieSwitch;
    }

    public final Switch getResizeSwitch() {
        return this.resizeSwitch;
    }

    /**
     * Only the three-argument constructor exists, and it just forwards to ScrollView with no other
     * setup.
     */
    public SettingsScrollView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
