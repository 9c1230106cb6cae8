package callback;

import android.content.Context;

import java.io.Serializable;

import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureErrTextView;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;

/**
 * Passes an app notification on to the view that registered for it; kind selects the type of
 * target. Kind 27 shows the error code of "CC_NOTIFY_CAPTURE_APP_ERROR" on the capture error text.
 */
public final class CaptureErrorReceiver implements MessageReceiver {
    public final int kind;
    public final Object target;

    public CaptureErrorReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void deliver(Context context, String messageId, Serializable attach) {
        switch (this.kind) {
            default:
                if ("CC_NOTIFY_CAPTURE_APP_ERROR".equals(messageId) && attach instanceof Integer) {
                    ((CCCaptureErrTextView) this.target).showErrorCode((Integer) attach);
                }
                return;
        }
    }
}
