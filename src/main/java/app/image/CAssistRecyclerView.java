/*
 * A RecyclerView for C-Assist presets that listens for camera events and refreshes the one preset
 * cell whose value the camera reports. onCameraEvent reads the new value from the event target,
 * finds it in the connected camera's cAssistColorMatrix item list and notifies the adapter of that
 * position only. When the view leaves the window, it removes itself from the EventBus and drops
 * its adapter and layout manager. PresetAdapter reads currentSetting to decide which cell shows
 * its select bar.
 */
package app.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.IntValueHolder;

import java.util.ArrayList;

/******************************************************************************************************************
 * C-Assist表示することを想定したレイアウト
 ******************************************************************************************************************/
public final class CAssistRecyclerView extends RecyclerView implements CameraEventListener2 {

    /**
     * PresetAdapter compares each preset value with this field to choose the single cell whose
     * select bar is visible. It starts at 0.
     */
    public int currentSetting = 0;  // 現在選択されている設定値

    public CAssistListener settingListener = null;   // リスナー

    public CAssistRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCAssistSettingListener(CAssistListener listener) {
        settingListener = listener;
    }

    /**
     * <pre>
     * カメライベント通知
     * </pre>
     * @param source 		イベントの送信元を表すインスタンス
     * @param cameraEvent 	イベント
     */
    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 cameraEvent) {
        // Only events whose value is 64 are handled. Every other event is ignored.
        if (cameraEvent.value == 64) {

            // The target is cast without a type check, so for this event it must be an
            // IntValueHolder or a ClassCastException is thrown.
            IntValueHolder holder = (IntValueHolder)cameraEvent.target;

            if (holder != null) {
                int newValue = holder.value;

                if (getAdapter() != null) {
                    EOSCamera mCamera = EOSCore.instance.camera;
                    if ((mCamera != null) && (mCamera.connected)) {


                        if (mCamera.cAssistColorMatrix != null) {
                            ArrayList items = mCamera.cAssistColorMatrix.getItems();
                            if (items != null) {
                                // newValue is autoboxed and indexOf matches it by equals. The
                                // result is the adapter position of that preset, or -1 when the
                                // camera list lacks it, which skips the refresh.
                                int index = items.indexOf(newValue);

                                if (index >= 0) {
                                    // Only this one cell is rebound, not the whole list.
                                    getAdapter().notifyItemChanged(index);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onDetachedFromWindow() {

        // カメライベントリスナー解除
        EventBus.instance.removeListener(this);
        // アダプター解除
        setAdapter(null);
        // LayoutManager解除
        setLayoutManager(null);

        // The superclass call comes last, after the event listener, adapter and layout manager
        // have been released.
        super.onDetachedFromWindow();
    }

}
