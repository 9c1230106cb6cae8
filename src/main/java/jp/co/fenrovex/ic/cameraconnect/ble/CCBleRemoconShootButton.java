/*
 * Drives the release button of the BLE remote. It tracks the camera's drive and sub mode codes,
 * picks the button image and enabled state from them, and sends remote shoot commands on touch. In
 * handleTouch, ACTION_DOWN sends a start command and shows the button pressed, and ACTION_UP calls
 * finishRelease, which sends command 6 only when a still-mode press left pendingRelease set.
 * applyRemoconState is the shared path for the camera snapshot in refreshFromCamera and for event
 * 27, and it drops the pressed look once neither a held touch nor an active shot needs it.
 * CCBleRemoconRecView calls setMovieMode before refreshFromCamera.
 */
package jp.co.fenrovex.ic.cameraconnect.ble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.ImageQualityCodec;

import app.touch.RatingTouchListener;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.connect.CameraConnectManager;
import app.connect.BleCameraManager;

import app.analytics2.CameraAnalytics;

import app.util.EventCodeMapper;

/**
 * REC操作ボタン
 */
public class CCBleRemoconShootButton extends FrameLayout implements CameraEventListener2 {

    public final CameraConnectManager cameraState = CameraConnectManager.INSTANCE;

    public boolean movieMode = false;

    public boolean releaseHeld = false; // release button is held down
    public boolean shootingActive = false; // button stays shown as pressed
    /**
     * Only a still-mode press sets this flag, and finishRelease clears it after sending command 6.
     */
    public boolean pendingRelease = false; // stop is sent when the button is released

    /**
     * Secondary and primary codes of the last image-quality state. The defaults 5 and 1 match the
     * rec view's initial recMode and shootMode.
     */
    public int driveMode = 5;
    public int subMode = 1;

    public ImageView releaseButtonImage = null;
    public ImageView releaseBaseImage = null;

    public CCBleRemoconShootButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        LayoutInflater.from(context).inflate(R.layout.ble_remocon_shoot_button, this);

        // リリースボタン
        releaseButtonImage = findViewById(R.id.ble_rc_release_button_imageview);
        releaseBaseImage = findViewById(R.id.ble_rc_release_button_base_imageview);

        final ImageView mask = findViewById(R.id.ble_rc_release_button_base_mask);
        // Touches are taken by the mask over the base, not by the button images, and the listener
        // is given tag 0 and this button.
        mask.setOnTouchListener(new RatingTouchListener(0, this));

        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    public void setMovieMode(boolean movieMode) {
        this.movieMode = movieMode;
    }

    /**
     * Also overwrites driveMode and subMode, which onCameraEvent has just set from the same value
     * through applyRemoconState. In still mode, mapped drive code 6 logs a bulb shot and 7 logs a
     * timer shot. In movie mode, mapped sub code 2 logs a timer shot. Any other code logs nothing.
     */
    private void setAnalyticsRemoconEvent(ImageQualityCodec sendImageQuality) {
        driveMode = sendImageQuality.secondaryCode();
        subMode = sendImageQuality.primaryCode();
        if(!movieMode) {
            switch(EventCodeMapper.mapCode(driveMode)) {
                case 6:
                    final CameraAnalytics analytics1 = CameraAnalytics.INSTANCE;
                    analytics1.logEvent("cc_ble_rc_still_bulb_shooting");
                    analytics1.sendEnabled = true;
                    break;
                case 7:
                    final CameraAnalytics analytics2 = CameraAnalytics.INSTANCE;
                    analytics2.logEvent("cc_ble_rc_timer_shooting");
                    analytics2.sendEnabled = true;
                    break;
            }
        } else {
            switch(EventCodeMapper.mapCode(subMode)) {
                case 2:
                    final CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    analytics.logEvent("cc_ble_rc_timer_shooting");
                    analytics.sendEnabled = true;
                    break;
            }
        }
    }

    /**
     * The pressed state of the release image is what the class reads as "button shown pressed",
     * through releaseButtonImage.isPressed().
     */
    private void setIsSelecting(boolean isSelecting) {
        releaseButtonImage.setPressed(isSelecting);
        releaseBaseImage.setPressed(isSelecting);
    }

    /**
     * Does nothing unless the button looks pressed. releaseHeld is cleared first, so whether the
     * pressed look is removed depends only on shootingActive; a still shot in driveMode 6 keeps
     * it. Command 6 is sent only after a still-mode press.
     */
    public final void finishRelease() {
        if(releaseButtonImage.isPressed()){
            releaseHeld = false;
            if(releaseButtonImage.isPressed() && !releaseHeld && !shootingActive) {
                setIsSelecting(false);
            }
            if(pendingRelease) {
                cameraState.sendBleRemoteShoot(6);
                pendingRelease = false;
            }
        }
    }

    /**
     * The mapped state picks the image: 1 is still, or movie stop when driveMode is 7 or 9; 2 is
     * movie start; 3 is self-timer; 4 is movie stop. Any other mapped value leaves rdResId at 0.
     */
    public final void updateButtonState(int state, int enable) {
        int rdResId = 0;
        switch (EventCodeMapper.mapCode(state)) {
            case 1:
                switch(driveMode) {
                    case 7:
                    case 9:
                        rdResId = R.drawable.selector_ble_rc_rel_movie_stop_img;
                        break;
                    default:
                        rdResId = R.drawable.selector_ble_rc_rel_still_img;
                        break;
                }
                break;
            case 2:
                rdResId = R.drawable.selector_ble_rc_rel_movie_start_img;
                break;
            case 3:
                rdResId = R.drawable.selector_ble_rc_rel_selftimer_img;
                break;
            case 4:
                rdResId = R.drawable.selector_ble_rc_rel_movie_stop_img;
                break;
        }
        releaseButtonImage.setImageResource(rdResId);
        // ボタン枠
        releaseBaseImage.setImageResource(R.drawable.selector_ble_rc_rel_base);

        // The mapped enable value 0 enables both images, 1 disables them, and 2 shows them pressed
        // without touching enabled. Other mapped values leave both states as they were.
        switch (EventCodeMapper.mapCode(enable)) {
            case 0:
                releaseButtonImage.setEnabled(true);
                releaseBaseImage.setEnabled(true);
                break;
            case 1:
                releaseButtonImage.setEnabled(false);
                releaseBaseImage.setEnabled(false);
                break;
            case 2:
                setIsSelecting(true);
                break;
        }
    }

    /**
     * Reads the live shoot state of the connecting camera on each call. With no camera, connection
     * or shoot state, nothing changes.
     */
    public final void refreshFromCamera() {
        final BleConnection2 camera = BleCameraManager.getInstance().connectingCamera;
        if((camera != null) &&
                (camera.connectionManager != null) && (camera.connectionManager.shootState != null)) {
            ImageQualityCodec imageQuality = (camera.connectionManager.shootState);
            applyRemoconState(imageQuality);
        }
    }

    /**
     * In still mode the mapped drive code picks the button state, and in movie mode the mapped sub
     * code does. Codes outside the cases leave the image unchanged but still update
     * shootingActive.
     */
    public final void applyRemoconState(ImageQualityCodec imageQuality) {
        driveMode = imageQuality.secondaryCode();
        subMode = imageQuality.primaryCode();
        if(!movieMode) {
            switch(EventCodeMapper.mapCode(driveMode)) {
                case 4:
                    updateButtonState(2, 1);
                    break;
                case 5:
                    updateButtonState(2, 3);
                    break;
                case 6:
                    updateButtonState(5, 1);
                    break;
                case 7:
                    updateButtonState(4, 2);
                    break;
                case 8:
                    updateButtonState(5, 1);
                    break;
                case 9:
                    updateButtonState(2, 2);
                    break;
            }

            // Only raw driveMode 6 keeps a shot active in still mode, so its pressed look outlasts
            // the finger's release; in movie mode shootingActive is always cleared.
            if(driveMode == 6) {
                shootingActive = true;
            } else {
                shootingActive = false;

            }
        } else {
            switch(EventCodeMapper.mapCode(subMode)) {
                case 0:
                    updateButtonState(3, 1);
                    break;
                case 1:
                    updateButtonState(5, 1);
                    break;
                case 2:
                    updateButtonState(4, 2);
                    break;
                case 3:
                    updateButtonState(3, 2);
                    break;
            }
            shootingActive = false;
        }

        // Drops the pressed look once the finger is up and no shot is active; a held touch keeps
        // it.
        if(releaseButtonImage.isPressed() && !releaseHeld && !shootingActive) {
            setIsSelecting(false);
        }
    }

    // ============================================================================================
    /**
     * イベント通知を受信する.
     * @param context  通知生成元
     * @param dp       イベント情報
     */
    @Override
    public final void onCameraEvent(Object context, CameraEventTask2 dp) {
        // Only mapped event 27 is handled. The state is applied before the analytics call, and
        // both store the same codes.
        final int ev = EventCodeMapper.mapCode(dp.value);
        final Object data = dp.target;

        switch(ev) {
            case 27:
                ImageQualityCodec imageQuality = (ImageQualityCodec) data;
                applyRemoconState(imageQuality);
                setAnalyticsRemoconEvent(imageQuality);
                break;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding avoids a second registration on top of the one made in the
        // constructor.
        EventBus.instance.removeListener(this);
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Unregisters before the superclass call, so the listener is already removed even if that
        // call throws.
        EventBus.instance.removeListener(this);
        try {
            super.onDetachedFromWindow();
        }
        catch(NullPointerException ex){
            // a NullPointerException while detaching is ignored
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Any change to VISIBLE, including a parent's, restores the pressed look from
        // shootingActive; only this view's own change re-reads the camera.
        if(visibility == VISIBLE) {
            setIsSelecting(shootingActive);
        }
        if((changedView == this) && (getVisibility() == VISIBLE)) {
            refreshFromCamera();
        }
    }

    /**
     * Static entry point that takes the button as a parameter. A DOWN while the button already
     * looks pressed is ignored, so repeated presses send no second command.
     */
    public static void handleTouch(CCBleRemoconShootButton self, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(!self.releaseButtonImage.isPressed()) {
                    self.releaseHeld = true;
                    // Traced outcomes: a still press sends 5 and shows state 2; in movie mode,
                    // subMode 2 sends 8 with state 5, and any other subMode sends 7 with state 3.
                    int releaseCommand = 7;
                    int recActionMode = 2;
                    if(!self.movieMode) {
                        self.pendingRelease = true;
                        // In still mode, a raw driveMode of 7 skips the still-shooting log.
                        if (self.driveMode != 7) {
                            final CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                            analytics.logEvent("cc_ble_rc_still_shooting");
                            analytics.sendEnabled = true;
                        }
                        releaseCommand = 5;
                    } else {
                        // subMode is compared raw here, unlike the mapped code in
                        // applyRemoconState.
                        switch(self.subMode) {
                            case 2:
                                releaseCommand = 8;
                                recActionMode = 5;
                                break;
                            default:
                            {
                                final CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                analytics.logEvent("cc_ble_rc_movie_shooting");
                                analytics.sendEnabled = true;
                                recActionMode = 3;
                            } break;
                        }
                    }
                    self.updateButtonState(recActionMode, 3);
                    // Marked active before the command is sent; a later event 27 recomputes this
                    // flag in applyRemoconState.
                    self.shootingActive = true;
                    CameraConnectManager.INSTANCE.sendBleRemoteShoot(releaseCommand);
                }
                break;
            // Actions other than DOWN and UP, including ACTION_CANCEL, are ignored.
            case MotionEvent.ACTION_UP:
                self.finishRelease();
                break;
        }
    }
}
