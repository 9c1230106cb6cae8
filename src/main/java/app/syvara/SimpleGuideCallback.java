/*
 * Receives main and sub button taps from SimpleGuideView.
 */
package app.syvara;

public interface SimpleGuideCallback {
    void onMainClick();
    void onSubClick();
}
