/*
 * Singleton camera-event listener that forwards firmware progress and completion to a
 * TaskDispatcher. An event whose code EventCodeMapper maps to 74 carries an Integer percentage in
 * target, which is stored in progressValue and reported with status 2. The code mapped to 2
 * reports the final outcome from that stored value, then clears callback and resets progressValue.
 * callback must be set before events arrive, because both cases do nothing while it is null.
 */
package app.nordatra;

import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import app.util.EventCodeMapper;
import app.gpslog.TaskDispatcher;

public final class CameraEventHandler implements CameraEventListener2 {

    public static final CameraEventHandler INSTANCE;

    public Boolean updateFlag;
    public int progressValue;
    public TaskDispatcher callback;

    static {
        CameraEventHandler handler = new CameraEventHandler();
        handler.updateFlag = Boolean.FALSE;
        new ArrayList<>();
        handler.progressValue = 0;
        handler.callback = null;
        INSTANCE = handler;
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 dvdDeviceEvent) {
        switch (EventCodeMapper.ordinal(dvdDeviceEvent.value)) {
            // 進捗通知
            case 74:
                if (this.callback != null) {
                    // target must be an Integer here; any other type throws ClassCastException.
                    int intValue = ((Integer) dvdDeviceEvent.target).intValue();
                    this.progressValue = intValue;
                    this.callback.onNordatraResult(intValue, 2, AccountCheckResult.of(1));
                }
                return;
            // 完了通知
            case 2:
                if (this.callback != null) {
                    // Success means the last progress was exactly 100, giving status 3 with result
                    // 1. Anything else gives status 4 with result 3. callback is cleared, and
                    // progressValue is reset for the next run.
                    this.callback.onNordatraResult(this.progressValue, this.progressValue == 100 ? 3 : 4, this.progressValue == 100 ? AccountCheckResult.of(1) : AccountCheckResult.of(3));
                    this.callback = null;
                    this.progressValue = 0;
                    return;
                }
                // Without a callback the completion is dropped and progressValue keeps its last
                // value.
                return;
            default:
                return;
        }
    }

}
