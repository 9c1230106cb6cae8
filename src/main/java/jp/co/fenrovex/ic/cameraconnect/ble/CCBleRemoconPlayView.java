/*
 * Provides the playback-mode remote-control panel as a custom RelativeLayout with nine image
 * buttons, each bound to a RemoteKey through a touch listener. The buttons start disabled and are
 * enabled from a FlagRegistry of key flags. Those flags arrive either through a key-state event on
 * the EventBus or are read from the connecting camera when the panel becomes visible.
 * updateButtonStates applies the flags, sends a key-up for any button that was disabled while
 * still being held, and swaps four icon images between normal and disabled drawables. Listeners
 * are added at construction and on attach, and removed on detach.
 */
package jp.co.fenrovex.ic.cameraconnect.ble;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleRemoteControlService;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.FlagRegistry;
import com.fenrovex.eos.RemoteKey;

import h9.ButtonTouchListener;

import jp.co.fenrovex.ic.cameraconnect.R;

import app.connect.BleCameraManager;
import app.connect.CameraConnectManager;

import app.analytics2.CameraAnalytics;

import app.util.EventCodeMapper;

public class CCBleRemoconPlayView extends RelativeLayout implements CameraEventListener2
{
    public final static int ZERO = 0;
    /**
     * The shared controller used to send key-up commands to the camera.
     */
    public final CameraConnectManager remoconController= CameraConnectManager.INSTANCE;

    public ImageView	upButton;
    public ImageView    downButton;
    public ImageView    leftButton;
    public ImageView    rightButton;
    public ImageView    teleButton;
    public ImageView    wideButton;
    public ImageView    setButton;
    public ImageView    backButton;
    public ImageView    slideshowButton;
    /**
     * These image views hold the icons for the tele, wide, back and slideshow buttons. Their
     * drawables follow the enabled state of the matching button.
     */
    public ImageView    teleImageView;
    public ImageView    wideImageView;
    public ImageView    backImageView;
    public ImageView    slideshowImageView;

    /**
     * コンストラクタ
     * @param context	コンテキスト
     * @param attrs	属性
     */
    public CCBleRemoconPlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        // AndroidStudioでのプレビュー表示時の処理
        if (this.isInEditMode()) {
            // In the layout preview the constructor returns before inflating, so every button
            // field stays null and no listener is registered.
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this panel as the root makes the layout's children direct children of the
        // panel, which the following findViewById calls rely on.
        inflater.inflate(R.layout.ble_remocon_play_view, this);

        // ボタンを取得する
        this.upButton = (ImageView)findViewById(R.id.ble_rc_up_btn);
        this.downButton = (ImageView)findViewById(R.id.ble_rc_down_btn);
        this.leftButton = (ImageView)findViewById(R.id.ble_rc_left_btn);
        this.rightButton = (ImageView)findViewById(R.id.ble_rc_right_btn);
        this.teleButton = (ImageView)findViewById(R.id.ble_rc_tele_btn);
        this.wideButton = (ImageView)findViewById(R.id.ble_rc_wide_btn);
        this.setButton = (ImageView)findViewById(R.id.ble_rc_set_btn);
        this.backButton = (ImageView)findViewById(R.id.ble_rc_back_btn);
        this.slideshowButton = (ImageView)findViewById(R.id.ble_rc_slide_btn);
        this.teleImageView = (ImageView)findViewById(R.id.ble_rc_tele_ImageView);
        this.wideImageView = (ImageView)findViewById(R.id.ble_rc_wide_ImageView);
        this.backImageView = (ImageView)findViewById(R.id.ble_rc_back_ImageView);
        this.slideshowImageView = (ImageView)findViewById(R.id.ble_rc_slideshow_ImageView);

        // ボタンを無効状態にする
        this.upButton.setEnabled(false);
        // All buttons stay disabled until the first key flags arrive, either through an event or
        // through onVisibilityChanged.
        this.downButton.setEnabled(false);
        this.leftButton.setEnabled(false);
        this.rightButton.setEnabled(false);
        this.teleButton.setEnabled(false);
        this.wideButton.setEnabled(false);
        this.setButton.setEnabled(false);
        this.backButton.setEnabled(false);
        this.slideshowButton.setEnabled(false);

        // 各ボタンにタッチリスナーを設定する
        this.bindButton(this.upButton, RemoteKey.UP);
        this.bindButton(this.downButton, RemoteKey.DOWN);
        this.bindButton(this.leftButton, RemoteKey.LEFT);
        this.bindButton(this.rightButton, RemoteKey.RIGHT);
        this.bindButton(this.teleButton, RemoteKey.TELE);
        this.bindButton(this.wideButton, RemoteKey.WIDE);
        // The set button sends RemoteKey.OK, and the other buttons send the key matching their
        // direction or function.
        this.bindButton(this.setButton, RemoteKey.OK);
        this.bindButton(this.backButton, RemoteKey.BACK);
        this.bindButton(this.slideshowButton, RemoteKey.SLIDESHOW);

        // リスナーの登録
        EventBus.INSTANCE.addListener(EventType.EOS_CORE_EVENT, this);
        EventBus.INSTANCE.addListener(EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * ボタンの押下状態による、キー送信指示処理
     * @param view	ボタンのView
     * @param key	キーコード
     */
    public final void handleButtonRelease(ImageView view, RemoteKey key){
        // Handles a button that lost its enabled state while the user was still holding it. For
        // example, if UP is held and new flags arrive without UP set, setEnabled(false) runs
        // first, then this sends (UP, 1) and clears the pressed state, so the key-up is sent once.
        if(view.isPressed() && !view.isEnabled()){
            // アップの指示
            remoconController.sendBleButtonCommand(key, 1);
            view.setPressed(false);
        }
    }

    /**
     * ボタンに対して、タッチイベント処理のリスナーを登録する
     */
    public final void bindButton(ImageView view, RemoteKey key){

        ButtonTouchListener mButtonTouchListener = new ButtonTouchListener(this, key, view );
        view.setOnTouchListener(mButtonTouchListener);
    }

    /**
     * View状態更新
     */
    public final void updateButtonStates(FlagRegistry statusItems) {

        // With null flags the enabled states are left unchanged, but the icons below are still
        // refreshed from whatever the buttons currently show.
        if (statusItems != null) {
            // ボタンの有効状態設定
            boolean isSetEnabled = statusItems.isSet(RemoteKey.OK);
            boolean isUpEnabled = statusItems.isSet(RemoteKey.UP);
            boolean isDownEnabled = statusItems.isSet(RemoteKey.DOWN);
            boolean isLeftEnabled = statusItems.isSet(RemoteKey.LEFT);
            boolean isRightEnabled = statusItems.isSet(RemoteKey.RIGHT);
            boolean isTeleEnabled = statusItems.isSet(RemoteKey.TELE);
            boolean isWideEnabled = statusItems.isSet(RemoteKey.WIDE);
            boolean isBackEnabled = statusItems.isSet(RemoteKey.BACK);
            boolean isSlideEnabled = statusItems.isSet(RemoteKey.SLIDESHOW);

            this.setButton.setEnabled(isSetEnabled);
            this.upButton.setEnabled(isUpEnabled);
            this.downButton.setEnabled(isDownEnabled);
            this.leftButton.setEnabled(isLeftEnabled);
            this.rightButton.setEnabled(isRightEnabled);
            this.teleButton.setEnabled(isTeleEnabled);
            this.wideButton.setEnabled(isWideEnabled);
            this.backButton.setEnabled(isBackEnabled);
            this.slideshowButton.setEnabled(isSlideEnabled);

            // 押下中に無効になったボタンのアップ送信
            this.handleButtonRelease(this.upButton, RemoteKey.UP);
            this.handleButtonRelease(this.downButton, RemoteKey.DOWN);
            this.handleButtonRelease(this.leftButton, RemoteKey.LEFT);
            this.handleButtonRelease(this.rightButton, RemoteKey.RIGHT);
            this.handleButtonRelease(this.teleButton, RemoteKey.TELE);
            this.handleButtonRelease(this.wideButton, RemoteKey.WIDE);
            this.handleButtonRelease(this.setButton, RemoteKey.OK);
            this.handleButtonRelease(this.backButton, RemoteKey.BACK);
            this.handleButtonRelease(this.slideshowButton, RemoteKey.SLIDESHOW);
        }
        // ボタンの表示切替
        int tele, wide, back, slideshow;

        // Only these four buttons have separate icon views. The arrow and set buttons show no
        // disabled icon here.
        if(this.teleButton.isEnabled()) {
            tele = R.drawable.ble_rc_play_reduce;
        }else{
            tele = R.drawable.ble_rc_play_reduce_disable;
        }

        if(this.wideButton.isEnabled()) {
            wide = R.drawable.ble_rc_play_mag;
        }else{
            wide = R.drawable.ble_rc_play_mag_disable;
        }

        if(this.backButton.isEnabled()) {
            back = R.drawable.ble_rc_back;
        }else{
            back = R.drawable.ble_rc_back_disable;
        }

        if(this.slideshowButton.isEnabled()) {
            slideshow = R.drawable.ble_rc_slideshow;
        }else{
            slideshow = R.drawable.ble_rc_slideshow_disable;
        }

        this.teleImageView.setImageResource( tele );
        this.wideImageView.setImageResource( wide );
        this.backImageView.setImageResource( back );
        this.slideshowImageView.setImageResource( slideshow );
    }

    /**
     * 接続時処理
     */
    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        // リスナーの登録（切断時に解除されるため）
        if (!this.isInEditMode()) {
            // Registration is skipped in the layout preview, where the panel is not connected to a
            // camera.
            EventBus.INSTANCE.addListener(EventType.EOS_CORE_EVENT, this);
            EventBus.INSTANCE.addListener(EventType.EOS_CAMERA_EVENT, this);
        }
    }

    /**
     * 切断時処理
     */
    @Override
    public final void onDetachedFromWindow() {
        // リスナーの解除
        EventBus.INSTANCE.removeListener(this);

        super.onDetachedFromWindow();
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 eventTask) {

        int event = eventTask.value;

        // Only index 26 is handled, and its target must be a FlagRegistry for the cast to succeed.
        switch (EventCodeMapper.toIndex(event)) {
            case 26: // キー状態の通知
                FlagRegistry statusItems = (FlagRegistry)eventTask.target;
                if (statusItems != null) {
                    // ボタンの押下状態フラグにより、ボタンの表示変更
                    this.updateButtonStates(statusItems);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {

        super.onVisibilityChanged(changedView, visibility);

        // onVisibilityChanged also fires when an ancestor's visibility changes. The check limits
        // the refresh to changes of this panel itself, and only when it becomes VISIBLE.
        if(changedView == this && this.getVisibility() == VISIBLE) {

            BleCameraManager manager = BleCameraManager.getInstance();
            BleConnection2 camera = manager.connectingCamera;
            // With no connecting camera or no stored button state, the buttons keep their current
            // states, but the analytics event is still logged.
            if (camera != null){

                BleRemoteControlService connectionManager = camera.connectionManager;
                FlagRegistry buttonState = null;

                if(connectionManager != null) {
                    buttonState = connectionManager.buttonState;
                }

                if(buttonState != null) {
                    // ボタンの押下状態フラグにより、ボタンの表示変更
                    buttonState = connectionManager.buttonState;
                    this.updateButtonStates(buttonState);
                }
            }

            // Logged every time the panel becomes visible, then logging is enabled on the shared
            // analytics instance.
            CameraAnalytics.INSTANCE.logEvent("cc_ble_rc_play");
            CameraAnalytics.INSTANCE.loggingEnabled = true;
        }
    }
}
