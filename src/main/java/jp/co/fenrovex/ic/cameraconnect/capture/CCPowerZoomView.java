/*
 * Shows a power zoom panel that turns input from the child CCPowerZoomControl into camera commands
 * and lets the user pick a slow or fast speed limit. The control reports direction and speed
 * through the PZControlCallback methods, and movePowerZoom tracks the current motion in
 * mDriveDirection and mSetSpeed. It sends a speed property only when the speed changes during
 * motion, and a drive command only when the direction changes. Camera events refresh the buttons,
 * may show an explanatory dialog through CCMessageManager, or start a delayed check that asks
 * mListener to remove the panel. Detaching stops any motion, unregisters from the broadcaster and
 * cancels the pending timer.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCTimer;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageManager;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

// Power Zoom操作Viewクラス
public class CCPowerZoomView extends FrameLayout implements EOSEventListener, PZControlCallback {
    // delay閉時間
    private final static int CLOSE_DELAY = 500;
    // 動作方向リミット値
    private final static int DIRECTION_LIMIT_FLAG = 0x10;
    // 閉判定Timer
    CCTimer mCloseTimer = null;
    // Control方向
    private CCPowerZoomControl.ZOOM_DIRECTION mDriveDirection = CCPowerZoomControl.ZOOM_DIRECTION.NONE;
    // Control速度
    private int mSetSpeed = 0;
    // リスナー
    private CCDispItemListener mListener;
    // UIボタン
    private View mSlowBtn;
    private View mFastBtn;

    // Alertリクエストリスナー
    private CCMessageManager.CCIRequestListener mPzaMessageRequestListener = new CCMessageManager.CCAbstractListener() {
        // Called by the message manager when the queued message is shown; it builds an OK-only
        // dialog from the text stored as the parameter's dialog detail.
        @Override
        public Object getTargetInstance(CCMessageParameter msgParam) {
            // Alertダイアログ作成
            CCDialog pzaMessageDialog = new CCDialog(null);
            String title = msgParam.getDialogDetail();
            pzaMessageDialog.create(CCPowerZoomView.this.getContext(), CCDialog.DialogStyle.DEFAULT, null, null,
                    title, R.string.str_common_ok, 0, true, false);
            return pzaMessageDialog;
        }
    };

    // 速度制限onclickListener
    private OnClickListener handleLimitStateBtn = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // 制御時は操作しない
            if (mDriveDirection != CCPowerZoomControl.ZOOM_DIRECTION.NONE) {
                // Taps are ignored while a drive is running because the limit flag is read only
                // when the direction changes, so switching mid-drive would not reach the camera.
                return;
            }
            // 速度制限設定
            if (view.equals(mSlowBtn)) {
                mFastBtn.setSelected(false);
                mSlowBtn.setSelected(true);
                // 速度制限あり
                CCCaptureManager.getInstance().setPzLimitSlow(true);
            } else if (view.equals(mFastBtn)) {
                mSlowBtn.setSelected(false);
                mFastBtn.setSelected(true);
                // 速度制限なし
                CCCaptureManager.getInstance().setPzLimitSlow(false);
            }
        }
    };

    // コンストラクタ
    public CCPowerZoomView(final Context context) {
        this(context, null);
    }

    // コンストラクタ
    public CCPowerZoomView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // コンストラクタ
    public CCPowerZoomView(final Context context, final AttributeSet attrs, final int defStyle) {
        // Both shorter constructors end here, so every instance inflates the layout and runs
        // initialize exactly once.
        super(context, attrs, defStyle);

        // Viewインフレート
        LayoutInflater.from(context).inflate(R.layout.capture_powerzoom_view, this);
        // 初期化処理
        initialize();
    }

    /**
     * Holds the only route for closing the panel; it is cleared on detach, so requestCloseView
     * does nothing afterward.
     */
    public void setRemoveListener(final CCDispItemListener listener) {
        mListener = listener;
    }

    // 初期化
    private void initialize() {
        // カメラ取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Without a connected camera this returns before any buttons, callbacks or event
        // registration are set up.
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        // タッチリスナー
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes touches that land on the panel itself, so they do not
                // pass to views behind it.
                return true;
            }
        });

        // The control learns how many speed steps the camera lists, and receives this view as its
        // callback only when that speed information exists.
        CCPowerZoomControl powerZoomControl = (CCPowerZoomControl)findViewById(
                R.id.capture_pz_control);
        // 速度設定情報を取得
        if ((camera.getPowerZoomSpeed() != null) && (powerZoomControl != null)) {
            // 速度数設定
            powerZoomControl.setAvailSpeedCount(camera.getPowerZoomSpeed().getAvailListCount());
            powerZoomControl.setCallback(this);
        }
        mFastBtn = findViewById(R.id.capture_pza_fast);
        mSlowBtn = findViewById(R.id.capture_pza_slow);
        mFastBtn.setOnClickListener(handleLimitStateBtn);
        mSlowBtn.setOnClickListener(handleLimitStateBtn);
        // VIEW更新
        updateView();

        // 設定再開処理中ではない場合
        if (!CCCaptureManager.getInstance().isReconfigurationControl()) {
            // 表示可否確認
            showDialogIfNeeded(true);
        }

        // EOSCameraのイベント受信リスナー登録
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT,
                this);
    }

    // VIEW更新
    private void updateView() {
        // When enabled, performClick re-applies the stored limit through handleLimitStateBtn to
        // sync the selected state. The handler returns early during a drive, so the selection is
        // not refreshed while zooming.
        if (CCCaptureManager.getInstance().isPzEnable()) {
            // 有効
            // valueボタン有効
            mSlowBtn.setEnabled(true);
            mFastBtn.setEnabled(true);
            // 速度制限選択されているViewのイベントを発生させる
            if (CCCaptureManager.getInstance().isPzLimitSlow()) {
                mSlowBtn.performClick();
            } else {
                mFastBtn.performClick();
            }
        } else {
            // 無効
            if (mDriveDirection != CCPowerZoomControl.ZOOM_DIRECTION.NONE) {
                // 動作中の場合は停止
                stopPowerZoom();
            }
            // valueのボタン無効
            mSlowBtn.setEnabled(false);
            mFastBtn.setEnabled(false);
        }
    }

    // 制御の速度・向き変更
    private void movePowerZoom(final CCPowerZoomControl.ZOOM_DIRECTION direction, final int speed) {
        // 速度変更あり(制御中のみ)
        if ((mSetSpeed != speed) && (direction != CCPowerZoomControl.ZOOM_DIRECTION.NONE)) {
            // 速度変更
            mSetSpeed = speed;
            setSpeed(mSetSpeed);
        }

        // 方向変更あり
        if (mDriveDirection != direction) {
            // The field is updated before the command is sent, so a dropped command, such as one
            // sent while no camera is connected, is not retried by a later identical call.
            mDriveDirection = direction;
            // 速度制限を取得
            boolean isPzLimitSpeed = CCCaptureManager.getInstance().isPzLimitSlow();
            // 動作指示
            drivePowerZoom(isPzLimitSpeed ? (mDriveDirection.value | DIRECTION_LIMIT_FLAG)
                    : mDriveDirection.value);
        }
    }

    // 制御停止
    private void stopPowerZoom() {
        // 方向指定なし、速度0で動作停止
        movePowerZoom(CCPowerZoomControl.ZOOM_DIRECTION.NONE, 0);
    }

    // 速度設定
    private void setSpeed(final int speed) {
        // カメラ取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:setSpeed(" + speed + ")");
        // プロパティ設定
        EOSProperty property = EOSProperty
                .newInstanceProperty(1092,
                EOSProperty.EOSDataType.EOS_DATA_TYPE_UINT32, speed);
        camera.setPropertyData(property, false, null);
    }

    // 動作指示
    private void drivePowerZoom(final int drivePattern) {
        // カメラ取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        // Logged in hex so the limit bit shows as a separate digit.
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT,
                "PZA:drivePowerZoom(" + Integer.toHexString(drivePattern) + ")");
        // 指示発行
        camera.drivePowerZoom(drivePattern, false, null);
    }

    // Dialog表示可否
    private void showDialogIfNeeded(final boolean isShow) {
        // 有効条件の場合抜ける
        if (CCCaptureManager.getInstance().isPzEnable()) {
            return;
        }

        // カメラ取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        // 動画デジタルズームではない場合
        if (!CCCaptureManager.getInstance().isMovieDigitalZoom()) {
            if (!CCCaptureManager.getInstance().isPzBatteryOk()) {
                // Message表示(低電圧未装着時)
                if (isShow) {
                    showDialog(R.string.str_capture_pza_disable_unattached_low_battery);
                }
            } else if (CCCaptureManager.getInstance().isPzHighTemperature()) {
                // Message表示(高温度時)
                showDialog(R.string.str_capture_pza_disable_high_temperature);
            } else {
                // LVOff時
                if ((camera.getLiveViewState() != null)
                        && (camera.getLiveViewState().getRemoteState() == 0)) {
                    // Message表示(LVOff時)
                    if (isShow && CCCaptureManager.getInstance().needsAlertPzaLvOff()) {
                        // The alert flag is cleared only when the request succeeds, so a rejected
                        // request is tried again on a later check.
                        if (showDialog(R.string.str_capture_pza_disable_lv_off)) {
                            // 表示済みクリア
                            CCCaptureManager.getInstance().setNeedsAlertPzaLvOff(false);
                        }
                    }
                } else {
                    // ズームがLock状態
                    if ((!CCCaptureManager.getInstance().isPzLensUnlock())
                            && CCCaptureManager.getInstance().needsAlertPzaLensLock()) {
                        // Message表示(ズームがLock状態の場合)
                        if (showDialog(R.string.str_capture_pza_disable_lock_zoom)) {
                            // 表示済みクリア
                            CCCaptureManager.getInstance().setNeedsAlertPzaLensLock(false);
                        }
                    }
                }
            }
        }
    }

    // Dialog表示
    private boolean showDialog(final int messageId) {
        // Both registration and the show request must succeed for this to return true. The text
        // goes into the parameter, and mPzaMessageRequestListener later builds the dialog from it.
        boolean result = false;
        // 優先度中で登録
        if (CCMessageManager.getInstance().registerAgent(
                CCMessageId.MSG_ID_CAPTURE_PZA_MESSAGE_DIALOG, CCMessagePriority.PRIORITY_MID,
                mPzaMessageRequestListener)) {
            String message = getContext().getString(messageId);
            CCMessageParameter msgParam = new CCMessageParameter(
                    CCMessageId.MSG_ID_CAPTURE_PZA_MESSAGE_DIALOG);
            msgParam.addDialogAttribute(null, message, R.string.str_common_ok, 0,
                    true, false);
            result = CCMessageManager.getInstance().requestShow(msgParam, false, false, false);
        }
        return result;
    }

    // VIEW閉処理
    private void delayCheckCloseView() {
        // Having no parent means the panel has already been removed, so no check is scheduled.
        if (getParent() == null) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:View Already Closed");
            return;
        }

        // Only one check can be pending; onStop clears mCloseTimer, so further requests are
        // ignored until the current timer ends.
        if (mCloseTimer != null) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:Already Requested");
            return;
        }

        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:delayDecideClose");
        // Timer作成
        if (mCloseTimer == null) {
            // Waiting CLOSE_DELAY (500 ms) before deciding lets conditions that recover within
            // that time keep the panel open, because checkCloseView reads the state afresh when
            // the timer fires.
            mCloseTimer = new CCTimer(CLOSE_DELAY, false);
            // Timerを開始
            mCloseTimer.start(new CCTimer.CCTimerListener() {
                @Override
                public void onFire() {
                    checkCloseView();
                }

                @Override
                public void onStop() {
                    mCloseTimer = null;
                }
            });
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:delayDecideClose");
        }
    }

    // VIEW閉可否
    private boolean checkCloseView() {
        // カメラ取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // 有効条件を満たす場合は閉じない
        if ((camera != null) && (camera.isConnected())
                && (camera.getLiveViewState() != null)
                && (camera.getLiveViewState().getRemoteState() != 0)
                && CCCaptureManager.getInstance().isPzFit()) {
            // The panel stays open only if the camera is connected, live view has a nonzero remote
            // state and isPzFit holds; any failure closes it.
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:NOT Close");
            return false;
        }
        // 閉処理実行
        requestCloseView();
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "PZA:Close");
        return true;
    }

    // VIEW閉要求
    private void requestCloseView() {
        // VIEW閉要求
        if (mListener != null) {
            // The owner removes the panel by its POWER_ZOOM key.
            mListener.removeItem(CaptureParam.POWER_ZOOM);
        }
    }

    @Override
    public void handleEvent(final EOSEvent.EventType eventType, final Object object, final EOSEvent event) {
        // A power zoom info change first refreshes the buttons, then either schedules the delayed
        // close check or runs a passive dialog check.
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_POWERZOOM_INFO_CHANGED) {
            // PowerZoom情報が変化
            // VIEW更新
            updateView();

            // 表示条件を満たさなくなった場合
            if (!CCCaptureManager.getInstance().isPzFit()) {
                delayCheckCloseView();
            } else {
                // Dialog表示チェック
                showDialogIfNeeded(false);
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            // プロパティ通知
            EOSProperty property = (EOSProperty)event.getEventArg();
            if (property == null) {
                return;
            }

            // プロパティIDにより判別
            int propertyId = property.getPropertyID();
            // Property 1046 with value 0 closes the panel at once, without the delayed check; the
            // data is cast to Integer.
            if (propertyId == 1046) {
                // 値が0の場合は終了
                if (((Integer)property.getData()).intValue() == 0) {
                    requestCloseView();
                }
            } else if (propertyId == 1280) {
                // VIEW更新
                updateView();
            } else if (propertyId == 16778275) {
                // VIEW更新
                updateView();
                // Dialog表示チェック
                showDialogIfNeeded(false);
            }
        }
    }

    /**
     * Repeated reports of the same motion are filtered out before reaching movePowerZoom.
     */
    @Override
    public void onChanged(final CCPowerZoomControl.ZOOM_DIRECTION direction, final int speed) {
        // 現在の動作が変化した場合のみ通知
        if ((mDriveDirection != direction) || (mSetSpeed != speed)) {
            movePowerZoom(direction, speed);
        }
    }

    @Override
    public void onFinished() {
        // Sends the stop only if a drive is running, so a release without motion produces no
        // camera command.
        if (mDriveDirection != CCPowerZoomControl.ZOOM_DIRECTION.NONE) {
            // 動作停止を連絡
            stopPowerZoom();
        }
    }

    /**
     * Passing true makes all reasons eligible, because the user asked by tapping.
     */
    @Override
    public void onDisableTapped() {
        // Dialog表示チェック
        showDialogIfNeeded(true);
    }

    // デタッチイベント
    @Override
    protected void onDetachedFromWindow() {
        // Stopping first keeps the lens from continuing to zoom after the panel is gone. The timer
        // is cancelled and mListener cleared, so no close request can follow detachment.
        super.onDetachedFromWindow();
        // 実行中の場合は停止
        if (mDriveDirection != CCPowerZoomControl.ZOOM_DIRECTION.NONE) {
            stopPowerZoom();
        }
        // EOSCameraのイベント受信リスナー解除
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        if (mCloseTimer != null) {
            mCloseTimer.stop();
            mCloseTimer = null;
        }

        mListener = null;
    }
}
