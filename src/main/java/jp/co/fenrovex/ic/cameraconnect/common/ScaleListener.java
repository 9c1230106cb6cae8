/*
 * Applies pinch gestures to a CCScalableImageView by multiplying its zoomFactor by each scale step
 * and clamping the result to 1 through 3; the view rebuilds its matrix afterwards.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.view.ScaleGestureDetector;

/**
 * ScaleListenerクラス
 */
public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final CCScalableImageView view;

    /**
     * コンストラクタ
     * @param view      画像表示用クラスのインスタンス
     */
    public ScaleListener(CCScalableImageView view) {
        this.view = view;
    }

    /**
     * ピンチ操作によるズーム処理
     * @param detector      ScaleGestureDetectorのインスタンス
     */
    @Override
    public final boolean onScale(final ScaleGestureDetector detector) {
        final float scaleFactor = detector.getScaleFactor();
        view.zoomFactor *= scaleFactor;
        // Zoom 2.5 and a step of 1.4 give 3.5, stored as 3.
        if (view.zoomFactor < 1.0f) {
            view.zoomFactor = 1.0f;
        }
        else if (view.zoomFactor > 3.0f) {
            view.zoomFactor = 3.0f;
        }
        return true;
    }
}
