/*
 * Shows an On/Off selector for a camera tracking setting and keeps the selection in step with the
 * camera. While visible it listens for camera events and refreshes the buttons from the stored
 * property value and from property-change events; it stops listening when hidden or detached.
 * Button clicks go to AfTrackingClickListener with 0 for On and 1 for Off, and sendTrackingSetting
 * writes a value to the camera.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import jp.co.fenrovex.ic.cameraconnect.R;

/** AF枠追従設定表示レイアウト */
class CCCaptureAfTrackingView extends ConstraintLayout implements CameraEventListener2 {

    /** Onボタンのビュー */
    public final View onButton;
    /** Offボタンのビュー */
    public final View offButton;

    /**
     * コンストラクタ
     * @param context Context
     * @param attrs 属性セット
     */
    public CCCaptureAfTrackingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater inflater = LayoutInflater.from(context);

        inflater.inflate(R.layout.capture_af_tracking_view, this);

        // 背後のレイアウトがタッチされないようにタッチ可能に設定する
        setClickable(true);
        setBackgroundColor(getResources().getColor(R.color.grayscale_40, getContext().getTheme()));
        onButton = this.findViewById(R.id.capture_af_tracking_on_btn);
        // The codes 0 and 1 match updateButtons, where 0 selects On.
        onButton.setOnClickListener(new AfTrackingClickListener(this, 0));
        offButton = this.findViewById(R.id.capture_af_tracking_off_btn);
        offButton.setOnClickListener(new AfTrackingClickListener(this, 1));
    }

    @Override
    public final void setVisibility(int visibility) {
        // Only visibility transitions act, and the test must run before super.setVisibility
        // because getVisibility still returns the old value here.
        if (getVisibility() != View.VISIBLE && visibility == View.VISIBLE) {
            // ビューの表示時
            EventBus evtBus = EventBus.instance;
            // Removing before adding keeps a single registration if the view is shown again.
            evtBus.removeListener(this);
            evtBus.addListener(EventType.EOS_CAMERA_EVENT, this);

            EOSCamera camera = EOSCore.instance.camera;
            // The buttons are initialised from the last known property value only while a camera
            // is connected; otherwise both keep their current selection.
            if (camera != null && camera.connected) {
                AsyncResult result = camera.afTrackingProperty;
                if (result != null) {
                    updateButtons(result);
                }
            }
        } else if (getVisibility() == View.VISIBLE && visibility != View.VISIBLE) {
            // ビューの非表示時
            EventBus.instance.removeListener(this);
        }

        super.setVisibility(visibility);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.instance.removeListener(this);
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {

        if (event.value == 38) {
            AsyncResult ar = (AsyncResult) event.target;
            // Only property changes of the same kind that sendTrackingSetting writes update the
            // buttons.
            if (ar.kind == 16778341) {
                updateButtons(ar);
            }
        }

    }

    /**
     * AF枠追従設定を転送
     * @param tracking AF枠追従設定
     */
    public static void sendTrackingSetting(int tracking) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            // The write is skipped without notice unless the property exists and its state is at
            // least 2.
            if (camera.afTrackingProperty != null && camera.afTrackingProperty.getState() >= 2) {
                camera.setProperty(
                        AsyncResult.create(16778341, 3, tracking), false, null);
            }
        }
    }

    /**
     * ボタンの選択状態を更新する
     * @param ar AF枠追従設定
     */
    public final void updateButtons(AsyncResult ar) {
        if (ar != null) {
            if (ar.getResult() != null) {
                // AF枠追従設定を取得
                int tracking = (int) ar.getResult();
                // 0 means On; any other value selects Off.
                boolean isOn = (tracking == 0);

                onButton.setSelected(isOn);
                offButton.setSelected(!isOn);
            }
        }
    }
}
