/*
 * Groups the power-zoom setting views and reacts to camera events to keep them in step. On camera
 * events the two mode buttons are enabled and one is clicked, or both are disabled and zoom mode 1
 * is forced. checkPowerZoomState then decides whether to show a power-zoom dialog through
 * TaskHolder. setZoomMode caches the last mode and speed so each is sent to the camera only when
 * it changes. On detach the view restores mode 1, leaves the EventBus, stops its timer and drops
 * its item listener.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.ResponseHandler;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.SendCameraCommand;

import app.callback.DialogFactory;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.image.TaskHolder;
import app.analytics.ConnectivityCheck;
import app.util.EventCodeMapper;

/**
 * 電動ズームに連動した設定のための複数Viewをグループ化する
 */
public final class GroupedItems extends FrameLayout implements CameraEventListener2, CaptureMarker {

    /**
     * Created only on event 72 while attached and while none exists; it is stopped and cleared on
     * detach, so at most one 500 ms timer is pending.
     */
    public TimeoutTimer timeoutTimer;
    /**
     * normalButton and afButton must be assigned before any camera event arrives, because
     * updateButtons uses both without null checks.
     */
    public View normalButton;
    public View afButton;
    /**
     * Starts at 0, so the first setZoomMode call with mode 1 still sends a command.
     */
    public int currentMode;
    /**
     * Updated only when a speed is actually sent, which never happens for mode 1.
     */
    public int currentSpeed;
    public DispItemListener listener;
    /**
     * Passed to addEntry as the callback for power-zoom dialog messages.
     */
    public final DialogFactory dialogFactory = new DialogFactory(this, 1);

    /**
     * 電動ズームの速度をカメラへ設定する
     */
    private void setSpeed( int index ){
        // Writes index as property 1092 through setProperty; without a connected camera the call
        // is skipped silently.
        EOSCamera camera = EOSCore.instance.camera;
        boolean connected = ( camera != null );
        if(connected)
        {
            connected = camera.connected;
        }
        if( connected ){
            camera.setProperty( AsyncResult.create( 1092, 3, index ), false, null );
        }
    }

    public final void setZoomMode( int mode, int speed ){
        // ズーム速度指定
        if( (currentSpeed != speed) && ( mode != 1 ) ){
            currentSpeed = speed;
            setSpeed( currentSpeed );
        }
        // currentMode is updated before the connection check, so a mode set while disconnected is
        // cached and is not resent later.
        if( currentMode != mode ){
            currentMode = mode;
            int command;
            // Bit 0x10 is added when the cached feature is enabled; for example an ordinal of 2
            // becomes 0x12, which is 18.
            if( CameraSettings.getInstance().isCachedFeatureEnabled() ){
                command = EventCodeMapper.ordinal( mode ) | 0x00000010;
            } else {
                command = EventCodeMapper.ordinal( mode );
            }
            EOSCamera camera = EOSCore.instance.camera;
            boolean connected = ( camera != null );
            if(connected) {
                connected = camera.connected;
            }
            if( connected ) {
                Integer.toHexString(command);
                try {
                    // Checks the connection again; this exception, and any other thrown while
                    // building or enqueueing the command, is swallowed.
                    SdkException.throwIf( !camera.connected, CameraErrorCode.NOT_CONNECTED );
                    SendCameraCommand sendCommand = new SendCameraCommand( camera );
                    sendCommand.value = command;
                    sendCommand.retryCount = 2;
                    sendCommand.listener = new ResponseHandler( camera, null, 4 );
                    TaskQueue.instance.enqueue( sendCommand );
                } catch (Exception e) {
                    // 送信失敗は無視する
                }
            }
        }
    }

    /**
     * Returns false when TaskHolder refuses the entry, and otherwise whatever showMessage returns.
     * Callers use true to clear their one-time flags.
     */
    public final boolean showPzaMessage( int nMessage ){
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        DialogFactory callback = dialogFactory;
        MessageId messageId = MessageId.MSG_ID_CAPTURE_PZA_MESSAGE_DIALOG;
        boolean dispExecCommandList = taskHolder.addEntry( messageId, priority, callback );
        if( !dispExecCommandList ){
            return false;
        }
        String message = getContext().getString( nMessage );
        Message2 dialogMessage = new Message2( messageId );
        dialogMessage.setDialogContent( null, message, R.string.str_common_ok, 0, true, false );
        return ConnectivityCheck.showMessage( dialogMessage, false, false, false );
    }

    /**
     * The checks run in a fixed order and stop at the first match. They skip when live view is
     * usable, there is no connected camera, or exposure lock is active. Bit 64 clear gives the
     * low-battery message, on a manual check only. Bit 1024 set always gives the high-temperature
     * message. A live-view status of 0 gives the lv-off message once per isMeteringAllowed. Bit
     * 128 set ends silently. Otherwise the lock-zoom message shows once per isFlashAllowed.
     */
    public final void checkPowerZoomState( boolean manualCheck ){
        if( CameraSettings.getInstance().canUseLiveView() ){
            return;
        }
        EOSCamera camera = EOSCore.instance.camera;
        boolean connected = ( camera != null );
        if( connected ){
            connected = camera.connected;
        }
        if( !connected ){
            return;
        }
        if( CameraSettings.getInstance().isExposureLockActive() ){
            return;
        }
        if( ( CameraSettings.getYLevel() & 64 ) == 0 ){ // 0x00000040
            if( manualCheck ){
                showPzaMessage( R.string.str_capture_pza_disable_unattached_low_battery );
            }
            return;
        }

        if( ( CameraSettings.getYLevel() & 1024 ) != 0 ){ // 0x00000400
            showPzaMessage( R.string.str_capture_pza_disable_high_temperature );
            return;
        }

        // Status 0 counts only when getLiveViewStatus returns non-null.
        boolean lcdPanel = ( camera.getLiveViewStatus() != null && camera.getLiveViewStatus().status == 0 );
        if( lcdPanel ){
            if( !manualCheck || !CameraSettings.getInstance().isMeteringAllowed ){
                return;
            }
            if( showPzaMessage( R.string.str_capture_pza_disable_lv_off ) ){
                CameraSettings.getInstance().isMeteringAllowed = false;
            }
            return;
        }

        if( ( CameraSettings.getYLevel() & 128 ) != 0 ){ // 0x00000080
            return;
        }

        if( !CameraSettings.getInstance().isFlashAllowed ){
            return;
        }
        if( showPzaMessage( R.string.str_capture_pza_disable_lock_zoom ) ){
            CameraSettings.getInstance().isFlashAllowed = false;
        }
    }

    /**
     * When live view is usable, both buttons are enabled and one is clicked so its own listener
     * applies the mode: the AF button when the cached feature is on, the normal one otherwise.
     * Otherwise mode 1 is forced before both are disabled.
     */
    public final void updateButtons(){
        boolean canUseLiveView = CameraSettings.getInstance().canUseLiveView();
        if( canUseLiveView ){
            afButton.setEnabled( true );
            normalButton.setEnabled( true );
            if( CameraSettings.getInstance().isCachedFeatureEnabled() ){
                afButton.performClick();
                return;
            }
            normalButton.performClick();
            return;
        }
        if( currentMode != 1 ){
            setZoomMode( 1, 0 );
        }
        afButton.setEnabled( false );
        normalButton.setEnabled( false );
    }

    @Override
    public final void onCameraEvent( Object eventSource, CameraEventTask2 event ){
        int eventID = event.value;
        switch (eventID) {
            case 72:
                {
                    updateButtons();
                    // With the flag bit set the state is checked at once as a non-manual check.
                    // Otherwise a 500 ms timer is started, but only while attached and when no
                    // timer is pending.
                    if( CameraSettings.isFlagBitSet() ){
                        checkPowerZoomState( false );
                        return;
                    }
                    if( getParent() == null ) {
                        return;
                    }
                    TimeoutTimer timer = timeoutTimer;
                    if( timer != null ){
                        return;
                    }
                    if( timer == null ) {
                        timeoutTimer = new TimeoutTimer( false, 500L );
                        timeoutTimer.start( new MultiCallback( 3, this ));
                        return;
                    }
                }
                break;
            case 38:
                {
                    // Event 38 carries an AsyncResult whose kind is the property ID; a null target
                    // is ignored.
                    AsyncResult result = (AsyncResult) event.target;
                    if( result != null ){
                        int propertyID = result.kind;
                        switch (propertyID){
                            case 1046:
                                // The result must be an Integer; a value of 0 for property 1046
                                // clears the POWER_ZOOM item through the listener, if one is set.
                                if (((Integer) result.getResult()).intValue() == 0) {
                                    DispItemListener itemListener = listener;
                                    if (null != itemListener) {
                                        // クリア
                                        itemListener.onItemReset(CaptureParam.POWER_ZOOM);
                                    }
                                }
                                break;
                            case 1280:
                                updateButtons();
                                return;
                            case 16778275:
                                updateButtons();
                                checkPowerZoomState( false );
                                return;
                            default:
                                break;
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Mode 1 is restored while the view is still registered, and the listener is cleared so no
        // resets reach it after detach.
        if( currentMode != 1 ){
            setZoomMode( 1, 0 );
        }
        EventBus.instance.removeListener(this );
        TimeoutTimer timer = timeoutTimer;
        if( (null != timer) ){
            timer.stop();
            timeoutTimer = null;
        }
        listener = null;
        super.onDetachedFromWindow();
    }

    /**
     * Sets the listener that receives item resets; it is cleared on detach.
     */
    public void setRemoveListener(DispItemListener listener) {
        this.listener = listener;
    }

    public GroupedItems(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
