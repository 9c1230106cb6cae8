/*
 * Receives detail and next button taps from the camera operation view.
 */
package app.syvara;

public interface CameraOperateCallback {
    void onDetailClick();
    void onNextClick();
}
