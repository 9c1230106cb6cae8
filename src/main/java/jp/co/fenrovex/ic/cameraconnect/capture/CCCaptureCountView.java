/*
 * Shows either the elapsed recording time or a bulb-related number or time, depending on the mode
 * set by setType. The view registers for camera events at construction and removes itself and its
 * timer on detach. In RECORD mode a property change starts or stops a repeating TimeoutTimer,
 * created only when none exists, and stores the recording start time in CameraSettings. In
 * TIMER_BULB mode size events set the text directly, and a second event clears it when its value
 * changes. The private setTimeText formats seconds as hh:mm:ss.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.SizeInfo;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;

import app.util.EventCodeMapper;

import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

import app.analytics.ConnectivityCheck;

import java.util.Locale;

/**
 * 撮影可能枚数表示クラス
 */
public class CCCaptureCountView extends AppCompatTextView implements CameraEventListener2 {

    /** タイマー */
    public TimeoutTimer countdownTimer;

    /** 録画中を検知済みの場合はtrue */
    public boolean isRecordingTimerStarted = false;

    /** 前回通知された値 */
    public int lastBulbValue = -1;

    /**
     * 表示種別
     */
    public ShutterMode captureMode = ShutterMode.NONE;

    /**
     * コンストラクタ
     * @param context アプリケーションのコンテキスト
     * @param attrs レイアウト上で指定する属性値
     */
    public CCCaptureCountView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        EventBus evtBus = EventBus.instance;
        // Events arrive from construction on, but in the initial NONE mode every event is ignored.
        evtBus.addListener(EventType.EOS_CAMERA_EVENT,this);

    }

    /**
     * 経過時間を表示する
     * @param view 表示先のビュー
     * @param sec 秒数
     */
    public static void updateTimeText(CCCaptureCountView view, int sec) {
        view.setTimeText(sec);
    }

    @Override
    public final void onDetachedFromWindow() {
        // The timer is stopped before detaching so that no tick reaches a removed view.
        if(null != countdownTimer){
            countdownTimer.stop();
            countdownTimer = null;
        }
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * 表示種別を設定する
     * @param captureType 表示種別
     */
    public void setType(ShutterMode captureType) {
        captureMode = captureType;
        // Setting RECORD while already recording starts the timer but leaves recordingStartTime
        // alone; the flag stops a later event from overwriting it.
        if( (captureMode == ShutterMode.RECORD) && ConnectivityCheck.isRecording()) {
            isRecordingTimerStarted = true;
            if (null == countdownTimer) {
                countdownTimer = new TimeoutTimer(true,200);
                MultiCallback mc = new MultiCallback(1, this);
                countdownTimer.start(mc);
            }
        }
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 event) {
        if(captureMode == ShutterMode.RECORD) {
            if(event.value == 38){
                AsyncResult ar = (AsyncResult) event.target;
                if(ar.kind == 1296){
                    boolean isTimerStart = ConnectivityCheck.isRecording();
                    if(isTimerStart){
                        // The start time is taken only on the first detection, so repeated events
                        // during one recording keep the original start.
                        if(false == isRecordingTimerStarted) {
                            isRecordingTimerStarted = true;
                            CameraSettings.getInstance().recordingStartTime = System.currentTimeMillis();
                        }
                        if (null == countdownTimer) {
                            countdownTimer = new TimeoutTimer(true,200);
                            MultiCallback mc = new MultiCallback(1, this);
                            countdownTimer.start(mc);
                        }
                    }else{
                        // When recording stops, the text is cleared and the flag reset, so the
                        // next recording stores a fresh start time.
                        isRecordingTimerStarted = false;
                        setText("");
                        if(null != countdownTimer){
                            countdownTimer.stop();
                            countdownTimer = null;
                        }
                    }
                }
            }
        } else if (captureMode == ShutterMode.TIMER_BULB) {
            int event_value = event.value;
            Object target =  event.target;

            // Cases 66 and 67 are indices from EventCodeMapper.toIndex, not raw event values.
            switch (EventCodeMapper.toIndex(event_value)) {
                case 66:
                    SizeInfo ret = (SizeInfo) target;
                    if (ret.type == 7) {
                        EOSCamera camera = EOSCore.instance.camera;
                        int cameraMode = camera.getCameraMode();
                        // Camera mode 7 shows width as a plain number and mode 6 formats it as a
                        // time; any other mode leaves the text unchanged.
                        if (cameraMode == 7) {
                            int buff;
                            synchronized (ret) {
                                buff = ret.width;
                            }
                            setText(Integer.toString(buff));
                        } else if (cameraMode == 6) {
                            int buff;
                            synchronized (ret) {
                                buff = ret.width;
                            }
                            setTimeText(buff);
                        }
                    }
                    break;
                case 67:
                    int value = (Integer)target;
                    // A value of 7 never clears the text; any other value clears it only when it
                    // differs from the previous one, and lastBulbValue is updated in every case.
                    if(value != 7 ) {
                        if (value != lastBulbValue) {
                            setText(null);
                        }
                    }
                    lastBulbValue = value;
                    break;
            }
        }
    }

    /**
     * Example: 3725 s gives 3725/3600 = 1, (3725/60)%60 = 2 and 3725%60 = 5, shown as 01:02:05;
     * Locale.ENGLISH keeps the digits ASCII.
     */
    private void setTimeText(int sec) {
        setText(String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                sec / 3600, (sec / 60) % 60, sec % 60));
    }
}
