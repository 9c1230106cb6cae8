/*
 * Holds one preview request's path, item, state and listener. The listener is weakly held, so a
 * waiting request does not keep it alive.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import com.fenrovex.eos.CameraItem;

import java.lang.ref.WeakReference;

// 画像リクエストの情報を保持しているクラス
public final class ImageRequest {
    public String                  path;
    public CameraItem              imageInfo;
    public int                     state;
    public WeakReference           listenerRef;
}
