package callbacks;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;

import jp.co.fenrovex.ic.cameraconnect.capture.ZoomControlView;

/**
 * The end of a property change sent from a setting view; kind 29: the digital zoom position of
 * ZoomControlView. When the camera refuses the value, the slider goes back to the camera's.
 */
public final class PropertyCallback implements CameraState2 {
    public final int kind;
    public final Object target;

    public PropertyCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        if (error != null && error.code != 0) {
            final ZoomControlView view = (ZoomControlView) target;
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.syncProgressFromCamera();
                }
            });
        }
    }
}
