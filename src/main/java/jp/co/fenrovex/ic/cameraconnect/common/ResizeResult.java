/*
 * Mutable result record. ImageProcessor.resizeJpeg sets only success on it and leaves bitmap, item
 * and listener null.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.graphics.Bitmap;

import com.fenrovex.eos.CameraItem;

import java.lang.ref.WeakReference;

// リサイズ結果の情報を保持しているクラス
public final class ResizeResult {
    public WeakReference listenerRef;
    public CameraItem  imageInfo;
    public boolean     success;
    public Bitmap      bitmap;
}
