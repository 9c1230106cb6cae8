/*
 * Provides a zoom slider with wide and tele step buttons bound to the connected camera's zoom
 * property, code 1536. The slider range and thumb come from that property's avail list and current
 * data, and the controls are enabled only when values exist and the capture manager reports the
 * zoom position initialized. Every user change first moves the thumb; a shared handler then sends
 * the thumb's value to the camera after a 500 ms quiet period, so rapid taps send only the last
 * position. Camera events for property 1536 refresh the range, thumb and enabled state, and on
 * detach pending sends and the event registration are cleared.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.R;

public class CCZoomView extends FrameLayout implements EOSEventListener {
    // スライダー設定時の遅延時間
    private static final int SETTING_DELAY = 500;

    // タップによる変更ステップ
    private static final int TAP_CHANGE_STEP = 1;

    // 遅延実行用ハンドラ
    private Handler mDelayHandler = new Handler();

    /**
     * Its max is the zoom range and its progress the position to send; the wide and tele buttons
     * step from its current progress.
     */
    private SeekBar mZoomSlider;

    private View mWideBtn;
    private View mTeleBtn;

    /**
     * Inflation must come before initializeView, which looks up the slider and buttons in the
     * inflated layout.
     */
    public CCZoomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // レイアウトの読み込み
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.capture_zoom_view, this);

        initializeView();
    }

    public CCZoomView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CCZoomView(Context context) {
        this(context, null);
    }

    private void initializeView() {
        // ズームスライダ
        mZoomSlider = (SeekBar) findViewById(R.id.capture_dc_zoom_slider);

        // スライダの変更リスナ
        mZoomSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Only the end of a drag sends a value; intermediate progress changes are ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // カメラに設定
                setToCameraWithDelay(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Wideボタン
        mWideBtn = findViewById(R.id.capture_dc_zoom_wide);
        mWideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 値が小さい方がWide
                int value = mZoomSlider.getProgress() - TAP_CHANGE_STEP;
                // Example: at progress 0 the step gives -1 and the tap is ignored; at progress 3
                // it sends 2.
                if (value < 0) {
                    return;
                }

                setToCameraWithDelay(value);
            }
        });

        // Teleボタン
        mTeleBtn = findViewById(R.id.capture_dc_zoom_tele);
        mTeleBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // 値が大きい方がTele
                int value = mZoomSlider.getProgress() + TAP_CHANGE_STEP;
                // Example: with max 9, progress 9 gives 10, which exceeds the max, so nothing is
                // sent.
                if (value > mZoomSlider.getMax()) {
                    return;
                }

                setToCameraWithDelay(value);
            }
        });

        // イベント飲み
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Consumes every touch on the panel so it does not reach views behind it.
                return true;
            }
        });

        // Only camera events are subscribed, and handleEvent further limits them to property 1536.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

        // 表示の初期化
        initializeDisp();
    }

    private void initializeDisp() {
        // 最小・最大値設定
        updateZoomStep();

        // スライダー位置更新
        updateThumbPosition();

        // 有効/無効の設定
        updateEnabled();
    }

    /*
     * スライダーの動作段数設定
     */
    private void updateZoomStep() {
        EOSProperty property = getZoomProperty();
        if (property == null) {
            return;
        }

        // A missing or empty avail list leaves the slider's current max unchanged.
        if (property.getAvailList() == null || property.getAvailListCount() <= 0) {
            return;
        }

        // 設定可能データリスト先頭の値の一つ前までが設定範囲
        int steps = (Integer) property.getAvailList().get(0);
        // The first avail-list entry is taken as the step count and the max is one less, so
        // positions run from 0; for example a first entry of 10 gives a max of 9.
        mZoomSlider.setMax(steps - 1);
    }

    private void updateThumbPosition() {
        EOSProperty property = getZoomProperty();
        if (property == null) {
            return;
        }

        Integer currentPos = (Integer) property.getData();
        if (currentPos != null) {
            // A null current value leaves the thumb where it is.
            mZoomSlider.setProgress(currentPos.intValue());
        }
    }

    /*
     * ズーム関連UIの有効/無効切り替え
     */
    private void updateEnabled() {
        EOSProperty prop = getZoomProperty();

        boolean enabled = false;
        // Enabled only when the zoom property exists, has at least one avail entry and
        // CCCaptureManager reports the zoom position initialized; otherwise the slider and both
        // buttons are disabled.
        if (prop != null && prop.getAvailList() != null && prop.getAvailListCount() > 0
                && CCCaptureManager.getInstance().isInitializedZoomPos()) {
            // ズーム設定可能データが存在すれば有効化
            enabled = true;
        }

        // ズーム関連UIの有効/無効切り替え
        mZoomSlider.setEnabled(enabled);
        mWideBtn.setEnabled(enabled);
        mTeleBtn.setEnabled(enabled);
    }

    /*
     * ズーム位置のカメラへの設定（遅延あり）
     */
    private void setToCameraWithDelay(int pos) {
        // つまみの位置更新
        mZoomSlider.setProgress(pos);

        // カメラに適用
        mDelayHandler.removeCallbacksAndMessages(null);
        // Clearing all pending callbacks first means only the last request within 500 ms is sent,
        // and the runnable reads the slider when it fires rather than the pos passed in.
        mDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setToCamera(mZoomSlider.getProgress());
            }
        }, SETTING_DELAY);
    }

    /*
     * ズーム位置のカメラへの設定
     */
    private void setToCamera(int pos) {
        // カメラの取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || !camera.isConnected()) {
            return;
        }

        // プロパティの設定
        EOSProperty prop = EOSProperty.newInstanceProperty(
                1536, EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, (Integer) pos);

        // On a nonzero error the thumb is reloaded from the property's current data, undoing the
        // move made in setToCameraWithDelay.
        camera.setPropertyData(prop, false, new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError err) {
                //設定エラー（つまみ位置が飛んでしまった)の場合にはつまみ位置の再設定
                if (err.getErrorID() != 0) {
                    updateThumbPosition();
                }
            }
        });
    }

    private EOSProperty getZoomProperty() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Returns null when no camera is connected; every caller checks for that before use.
        return (camera != null && camera.isConnected()
                ? camera.getDCZoom() : null);
    }

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object context, EOSEvent event) {
        // プロパティ変更通知
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            // ズームの現在位置の更新
            if (event.getEventArg() != null
                    && ((EOSProperty) event.getEventArg()).getPropertyID() == 1536) {
                // プロパティがズームである
                updateThumbPosition();

                // Rechecked on each position change, so the controls follow the capture manager's
                // zoom-position flag as well as the avail list.
                updateEnabled();
            }
        }
        // 設定値項目の更新通知
        else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_AVAILLIST_CHANGED) {
            // ズーム項目が更新されている
            if (event.getEventArg() != null
                    && ((EOSProperty) event.getEventArg()).getPropertyID() == 1536) {
                // ズームのステップ数更新
                updateZoomStep();

                // スライダー位置更新
                updateThumbPosition();

                // 有効/無効の設定
                updateEnabled();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending delayed sends are dropped here, so no value reaches the camera after the view
        // leaves the window.
        super.onDetachedFromWindow();

        // 全てのハンドラをクリアする
        mDelayHandler.removeCallbacksAndMessages(null);

        // EOSイベントリスナーのクリア
        EOSEventBroadcaster.getInstance().removeEventListener(this);
    }
}
