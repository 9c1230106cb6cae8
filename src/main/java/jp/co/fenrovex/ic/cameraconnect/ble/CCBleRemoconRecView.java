/*
 * Builds the BLE remote-control shooting screen. It inflates its layout, reads the connecting
 * camera's shoot state and feature bits once at construction, then keeps recMode, shootMode,
 * movieMode, zoomVisible and modeSwitchEnabled in step with camera events from the shared
 * EventBus. updateLayout is the hub: it picks which status mark to show, derives the hold and bulb
 * flags, pushes movieMode to the embedded shoot button, and then refreshes the mode switch and the
 * zoom controls. Events 23, 25 and 27 and onModeSwitched each change one piece of state and then
 * call updateLayout or updateZoomVisibility. The view registers with the bus on construction and
 * on attach, and removes itself on detach.
 */
package jp.co.fenrovex.ic.cameraconnect.ble;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.ByteValueHolder;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.CameraMode;
import com.fenrovex.eos.ImageQualityCodec;

import listeners.HoldTouchListener;
import app.seekbar.ModeSeekBarListener;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;

import app.connect.CameraConnectManager;
import app.connect.BleCameraManager;

import app.analytics2.CameraAnalytics;

import app.util.EventCodeMapper;

/**
 * REC画面View
 */
public class CCBleRemoconRecView extends RelativeLayout implements CameraEventListener2 {

    public final CameraConnectManager cameraState = CameraConnectManager.INSTANCE;

    public TextView errMsgText = null;

    public BleConnection2 cameraInfo = null;
    /**
     * True while the shoot button works in movie mode. It is set from connection state 4 at
     * construction, by event 25 and by onModeSwitched, and updateLayout can overwrite it for some
     * shoot and rec modes.
     */
    public boolean movieMode = false;
    /**
     * isHoldMode and bulbMode are derived only in updateLayout. bulbMode is cleared only in that
     * method's final else branch, so it stays true through the rec mode 6 to 10 branches.
     */
    public boolean isHoldMode = false;
    public boolean bulbMode = false;

    public TextView holdMarkText = null;
    public TextView selfTimerMarkText = null;
    public ImageView bulbMarkImage = null;
    public View recMarkLayout = null;

    public CCBleRemoconShootButton shootButton = null;

    public ImageView wideBaseImage = null;
    public ImageView zoomBaseImage = null;
    public ImageView zoomTeleImage = null;
    public ImageView zoomWideImage = null;
    public SeekBar modeSwitchSeekBar = null;
    public ImageView modeSwitchBaseImage;
    public View modeSwitchIconImage;

    /**
     * With the defaults 5 and 1, updateModeSwitch enables the switch even without the feature bit.
     * Both are replaced by the secondary and primary codes of the shoot state.
     */
    public int recMode = 5;
    public int shootMode = 1;
    public boolean zoomVisible = false;
    public boolean modeSwitchEnabled = false;

    /**
     * In the layout editor preview the constructor returns before inflating, so every view field
     * stays null and no bus listener is added.
     */
    @SuppressWarnings("ConstantConditions")
    public CCBleRemoconRecView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if(isInEditMode()) {
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.ble_remocon_rec_view, this);

        // Snapshot of the connecting camera; updateLayout later reads this same connection
        // object's state again.
        cameraInfo = BleCameraManager.getInstance().connectingCamera;
        if((cameraInfo != null) &&
                (cameraInfo.connectionManager != null) && (cameraInfo.connectionManager.shootState != null)) {
            recMode = cameraInfo.connectionManager.shootState.secondaryCode();
            shootMode = cameraInfo.connectionManager.shootState.primaryCode();
            // Bit 0x2 of the feature value shows the zoom controls, and bit 0x20 lets the mode
            // switch be used in any shoot mode; for example, a value of 0x22 sets both flags.
            zoomVisible = (cameraInfo.connectionManager.features.value & 0x00000002) == 0x00000002;
            modeSwitchEnabled = (cameraInfo.connectionManager.features.value & 0x00000020) == 0x00000020;
        }
        // Connection state 4 means movie mode; in any other state movieMode keeps its false
        // default.
        if((cameraInfo != null) &&
                (cameraInfo.connectionManager != null) && (cameraInfo.connectionManager.state == 4 /*MovieState*/)) {
            movieMode = true;
        }

        holdMarkText = findViewById(R.id.ble_rc_hold_mark_textView);
        selfTimerMarkText = findViewById(R.id.ble_rc_selftimer_mark_textView);
        bulbMarkImage = findViewById(R.id.ble_rc_bulb_mark_imageView);

        recMarkLayout = findViewById(R.id.ble_rc_rec_mark_layout);

        shootButton = findViewById(R.id.ble_rc_shoot_button);

        bulbMarkImage = findViewById(R.id.ble_rc_bulb_mark_imageView);

        // Zoomボタン
        wideBaseImage = findViewById(R.id.ble_rc_wide_base_ImageView);
        zoomBaseImage = findViewById(R.id.ble_rc_zoom_base_ImageView);
        zoomTeleImage = findViewById(R.id.ble_rc_zoom_tele_imageView);
        zoomWideImage = findViewById(R.id.ble_rc_zoom_wide_imageView);
        // Each of the two zoom base images gets a hold-touch listener, tagged 0 for the wide base
        // and 1 for the zoom base.
        wideBaseImage.setOnTouchListener(new HoldTouchListener(this, 0));
        zoomBaseImage.setOnTouchListener(new HoldTouchListener(this, 1));

        // ModeSwitchボタン
        modeSwitchBaseImage = findViewById(R.id.ble_rc_mode_sw_base_imageView);
        modeSwitchIconImage = findViewById(R.id.ble_rc_mode_sw_icon_imageView);
        modeSwitchSeekBar = findViewById(R.id.ble_rc_mode_sw_seekbar);

        // The mode switch is hidden for models that CameraHelper flags as special and for one
        // specific model id. updateModeSwitch then returns early on every call, because it checks
        // the seek bar's visibility.
        if(cameraInfo != null && (CameraHelper.isSpecialState(cameraInfo.getModelId())
                || cameraInfo.getModelId() == -2147482479)) {
            modeSwitchBaseImage.setVisibility(GONE);
            modeSwitchIconImage.setVisibility(GONE);
            modeSwitchSeekBar.setVisibility(GONE);
        } else {
            modeSwitchSeekBar.setOnSeekBarChangeListener(new ModeSeekBarListener(this, 0));
            updateModeSwitch(movieMode);
        }
        // One full layout pass makes the marks, switch and zoom controls match the initial state
        // before any event arrives.
        updateLayout();

        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * エラーメッセージの表示
     * @param defStr エラーメッセージテキスト
     */
    public final void showErrorMessage(int defStr){
        // The message view is looked up on each call. Each call posts its own hide 3000 ms later,
        // and an earlier pending hide is not cancelled.
        errMsgText = findViewById(R.id.disp_err_msg);
        errMsgText.setText(defStr);
        errMsgText.setVisibility(VISIBLE);
        //エラーメッセージを表示
        postDelayed(() -> errMsgText.setVisibility(GONE), 3000);
    }

    /**
     * 画面モード変化の通知を処理する.
     */
    public final void updateLayout() {
        // This first chain picks one status mark, checked in this order: shootMode 2 shows the rec
        // mark, recMode 7 the bulb mark, recMode 9 the hold mark with the shooting text, and
        // recMode 8 or shootMode 3 the self-timer mark. For example, shootMode 3 with recMode 7
        // shows the bulb mark, because recMode 7 is checked first.
        if(shootMode == 2) {
            recMarkLayout.setVisibility(VISIBLE);
            bulbMarkImage.setVisibility(INVISIBLE);
            holdMarkText.setVisibility(INVISIBLE);
            selfTimerMarkText.setVisibility(INVISIBLE);
        }
        else if(recMode == 7) {
            recMarkLayout.setVisibility(INVISIBLE);
            bulbMarkImage.setVisibility(VISIBLE);
            holdMarkText.setVisibility(INVISIBLE);
            selfTimerMarkText.setVisibility(INVISIBLE);
        }
        else if (recMode == 9) {
            holdMarkText.setText(R.string.str_capture_shooting);
            recMarkLayout.setVisibility(INVISIBLE);
            bulbMarkImage.setVisibility(INVISIBLE);
            holdMarkText.setVisibility(VISIBLE);
            selfTimerMarkText.setVisibility(INVISIBLE);
        }
        else if (recMode == 8 || shootMode == 3) {
            selfTimerMarkText.setText(R.string.str_capture_self_timer);
            recMarkLayout.setVisibility(INVISIBLE);
            bulbMarkImage.setVisibility(INVISIBLE);
            holdMarkText.setVisibility(INVISIBLE);
            selfTimerMarkText.setVisibility(VISIBLE);
        }
        else {
            // Otherwise all marks are hidden, unless the switch feature is on, the camera is in
            // state 4 and shootMode is not 1. In that case the marks keep their previous
            // visibility.
            if((modeSwitchEnabled == false) ||
                    (cameraInfo.connectionManager == null || cameraInfo.connectionManager.state != 4 /*MovieState*/) ||
                    (shootMode == 1)) {
                recMarkLayout.setVisibility(INVISIBLE);
                bulbMarkImage.setVisibility(INVISIBLE);
                holdMarkText.setVisibility(INVISIBLE);
                selfTimerMarkText.setVisibility(INVISIBLE);
            }
        }

        // This second chain derives the flags. shootMode 2 or 3 clears hold, sets bulb, and forces
        // movie mode when the switch feature is off. rec modes 6 to 9 force still mode and set
        // hold, 10 sets hold, and 4 sets bulb. Any other combination clears both flags.
        if((shootMode == 2) ||
                (shootMode == 3)) {
            isHoldMode = false;
            if(modeSwitchEnabled == false) {
                movieMode = true;
            }
            bulbMode = true;
        }
        else if ((recMode == 6) ||
                    recMode == 7 ||
                    recMode == 8 ||
                    recMode == 9) {
            movieMode = false;
            isHoldMode = true;
        }
        else if(recMode == 10) {
            isHoldMode = true;
        }
        else if(recMode == 4) {
            bulbMode = true;
        }
        else {
            isHoldMode = false;
            bulbMode = false;
        }
        // movieMode must be settled before it reaches the button, because refreshFromCamera uses
        // it to choose the button image.
        shootButton.setMovieMode(movieMode);
        shootButton.refreshFromCamera();

        // The switch follows movieMode, so a mode forced above moves the slider to the matching
        // end.
        updateModeSwitch(movieMode);
        updateZoomVisibility();
    }

    /**
     * The user has let go of the mode switch at the still (false) or movie (true) end: the shoot
     * button then records movies or takes stills.
     */
    public final void onModeSwitched(boolean movie) {
        movieMode = movie;
        // updateLayout can override this choice; for example, recMode 6 sets movieMode back to
        // false.
        updateLayout();
    }

    //==============================================================================================
    /**
     * モードスイッチのUI表示を更新する.
     * @param movie REC設定(true:動画、false:静止画)
     */
    public final void updateModeSwitch(boolean movie) {
        if(modeSwitchSeekBar.getVisibility() != VISIBLE) {
            // Not displayed
            return;
        }

        if(movie) {
            // Movie mode sits at the seek bar's maximum and still mode at 0.
            modeSwitchSeekBar.setProgress(modeSwitchSeekBar.getMax());
        } else {
            modeSwitchSeekBar.setProgress(0);
        }

        // Without the feature bit the switch works only with recMode 5 and shootMode 1. For
        // example, recMode 4 disables it and tints the thumb and base grey.
        boolean enable = (recMode == 5) &&
                (shootMode == 1);
        if(modeSwitchEnabled) {
            enable = true;
        }
        modeSwitchSeekBar.setEnabled(enable);
        if(enable) {
            modeSwitchSeekBar.getThumb().clearColorFilter();
            modeSwitchBaseImage.getBackground().clearColorFilter();
        } else {
            // SRC_IN replaces the drawable's colours with the tint but keeps its shape;
            // clearColorFilter above restores the original colours.
            modeSwitchSeekBar.getThumb().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            modeSwitchBaseImage.getBackground().setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
        }

        CameraAnalytics.INSTANCE.sendEnabled = true;
    }

    /**
     * 表示有効/無効の更新
     */
    public final void updateZoomVisibility() {
        // GONE rather than INVISIBLE, so hidden zoom images take no layout space.
        final int visibility = (zoomVisible? VISIBLE: GONE);
        wideBaseImage.setVisibility(visibility);
        zoomBaseImage.setVisibility(visibility);
        zoomTeleImage.setVisibility(visibility);
        zoomWideImage.setVisibility(visibility);

        // The shoot button is re-read from the camera's current state after every zoom visibility
        // change.
        shootButton.refreshFromCamera();
    }

    // ============================================================================================
    /**
     * イベント通知を受信する.
     * @param context  通知生成元
     * @param dp       イベント情報
     */
    @Override
    public final void onCameraEvent(Object context, CameraEventTask2 dp) {
        // Raw event values go through EventCodeMapper first, so the case numbers below are mapped
        // codes.
        final int ev = EventCodeMapper.mapCode(dp.value);
        final Object data = dp.target;

        switch(ev) {
            case 23:
                // Update Zoom
                zoomVisible = (((ByteValueHolder)data).value & 0x00000002) == 0x00000002;
                updateZoomVisibility();
                break;
            case 25:
                // Payloads that are not a CameraMode are ignored. REC_MOV selects movie mode, and
                // any other mode selects still.
                if(data instanceof CameraMode) {
                    movieMode = (data == CameraMode.REC_MOV);
                    updateLayout();
                }
                break;
            case 27:
                ImageQualityCodec imageQuality = (ImageQualityCodec) data;
                // Replaces both codes from the new image quality, as the constructor does from
                // shootState.
                recMode = imageQuality.secondaryCode();
                shootMode = imageQuality.primaryCode();
                updateLayout();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(isInEditMode()) {
            return;
        }
        // Removing before adding leaves one registration per event type, even though the
        // constructor has already registered the view.
        EventBus.instance.removeListener(this);
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // REC操作ボタンを強制解除
        shootButton.finishRelease();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops bus events from reaching a detached view; onAttachedToWindow registers it again.
        EventBus.instance.removeListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own change to VISIBLE triggers a layout pass and the screen log. A
        // parent's visibility change and the editor preview are skipped.
        if(!isInEditMode() && (changedView == this) && (getVisibility() == VISIBLE)) {
            updateLayout();
            final CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            analytics.logEvent("cc_ble_rc_shoot");
            analytics.sendEnabled = true;
        }
    }
}
