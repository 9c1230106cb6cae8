/*
 * Shows a short capture error message for selected error codes. Codes come from camera events and
 * from a CaptureErrorReceiver registered with receiverRegistry under the name
 * CC_NOTIFY_CAPTURE_APP_ERROR. Each message makes the view visible and schedules a delayed
 * runnable 3000 ms later, replacing any one still pending. On detach the pending runnable, the
 * registration and the event listener are all removed.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import callback.CaptureErrorReceiver;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import app.scroll.DispatchRunnable;

import jp.co.fenrovex.ic.cameraconnect.R;

/**
 * 撮影エラー表示クラス
 */
public class CCCaptureErrTextView extends AppCompatTextView implements CameraEventListener2 {

    /**
     * 0 is not a case in showErrorCode, so passing it shows nothing.
     */
    public static final int NO_ERROR = 0;

    /**
     * ハンドラ
     */
    public final Handler hideHandler = new Handler();

    /**
     * コンストラクタ
     * @param context アプリケーションのコンテキスト
     * @param attrs レイアウト上で指定する属性値
     */
    public CCCaptureErrTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        EventBus evtBus = EventBus.instance;
        evtBus.addListener(EventType.EOS_CAMERA_EVENT,this);

        // receiverRegistry is declared below, but field initializers run before the constructor
        // body, so it already exists here.
        receiverRegistry.z("CC_NOTIFY_CAPTURE_APP_ERROR", context, new CaptureErrorReceiver(27, this));
    }

    /**
     * 受信レジストリ
     */
    public final androidx.emoji2.text.s_2 receiverRegistry = new androidx.emoji2.text.s_2(19);

    @Override
    public final void onDetachedFromWindow() {
        hideHandler.removeCallbacksAndMessages(null);
        receiverRegistry.F();
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        // The event target is cast to CameraErrorCode, and its code selects the message.
        if (event.value == 34) {
            Object target = event.target;
            CameraErrorCode result = (CameraErrorCode)target;
            int errorCode = result.code;
            showErrorCode(errorCode);
        }
    }

    /**
     * エラーコードをもとにメッセージ表示を行う
     */
    public final void showErrorCode(int errorCode) {
        // Unlisted codes leave the current text and visibility as they are.
        switch (errorCode){
            case 129:
            case 41225:
                showErrorText(R.string.str_capture_busy);
                break;
            case 36098:
            case 36099:
            case 36100:
            case 36102:
            case 36103:
            case 36104:
            case 36105:
            case 36106:
            case 36107:
            case 36108:
            case 36109:
            case 36110:
                showErrorText(R.string.str_capture_take_picture_ng);
                break;
            case 36097:
                showErrorText(R.string.str_capture_af_ng);
                break;
            case 36112:
                showErrorText(R.string.str_capture_take_picture_ng);
                break;
        }
    }

    /**
     * メッセージ表示
     * @param resId リソースID
     */
    public final void showErrorText(int resId) {
        setText(resId);
        setVisibility(View.VISIBLE);

        // Cancelling first means the delayed runnable always runs 3000 ms after the latest message
        // rather than after an earlier one.
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(new DispatchRunnable(28, this), 3000);
    }
}
