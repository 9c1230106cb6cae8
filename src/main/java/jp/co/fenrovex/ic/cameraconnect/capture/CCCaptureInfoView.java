/*
 * Shows the camera's status indicators on the capture screen. These cover battery, remaining
 * shots, temperature alert, audio meter, record and self-timer marks, HDR and view-assist icons,
 * flash charge, power-zoom position and mode, zoom label, VR lens marks and pre-recording. The
 * constructor inflates the layout and caches each child view. refreshAll then registers the view
 * on the shared EventBus and pulls every value from the connected EOSCamera at once, while
 * onCameraEvent redraws only the indicator whose property or frame changed. Becoming visible calls
 * refreshAll, and hiding or detaching removes the listener, so events are handled only while the
 * view is shown. Most update methods do nothing when no camera is connected, which leaves the last
 * shown state on screen.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.LiveViewFrame;

import app.analytics.ConnectivityCheck;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CaptureDisplayMapper;

import app.util.EventCodeMapper;

public class CCCaptureInfoView extends FrameLayout implements CameraEventListener2
{
    public final TextView availShotText;
    public final ImageView batteryImage;
    public final ImageView highTempRecImage;
    public final CCAudioMeterView audioMeter;
    public final View recordImage;
    public final View selfTimerText;
    public final View hdrImage;
    public final ImageView vAssistImage;
    public final View flashChargeImage;
    public final TextView zoomText;
    public final View zoomLayout;
    public final ImageView vrLensLeftMark;
    public final ImageView vrLensRightMark;
    public final ImageView preRecImage;
    /**
     * Zoom level of the last live-view frame that carried VR lens data. A value of 1 makes
     * updateVrLensMarks show both marks, and it starts at 1.
     */
    public int lensId = 1;
    /**
     * VR lens data of the last frame that changed the marks. While it is null, updateVrLensMarks
     * hides both marks.
     */
    public EOSData.EOSVRLensData lensData = null;

    /**
     * zoomPositionBack is the full-height track. zoomPositionFore's height is set to the current
     * zoom position scaled to that track's height.
     */
    public final View zoomPositionFore;
    public final View zoomPositionBack;
    public final ImageView zoomPzMzImage;

    public CCCaptureInfoView(final Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.capture_info_view, this);

        availShotText = (TextView) findViewById(R.id.disp_avail_shot_text);
        batteryImage = (ImageView) findViewById(R.id.disp_battery_img);
        highTempRecImage = (ImageView) findViewById(R.id.disp_high_temp_rec_img);
        
        audioMeter = (CCAudioMeterView) findViewById(R.id.capture_info_audio_meter);
        // Sets the meter up for horizontal drawing with a scale text of 7 dp, for example 21 px at
        // density 3. In a constructor the child has not been laid out yet, so getWidth returns 0
        // here.
        audioMeter.horizontal = true;
        audioMeter.scalePaint.setTextSize(audioMeter.density * 7.0f);
        audioMeter.layoutMeter(audioMeter.getWidth());
        audioMeter.invalidate();                                        // 再描画
        recordImage = findViewById(R.id.capture_info_record_img);

        zoomLayout = findViewById(R.id.capture_info_zoom);
        zoomPositionFore = zoomLayout.findViewById(R.id.capture_info_zoom_position_fore);
        zoomPositionBack = zoomLayout.findViewById(R.id.capture_info_zoom_position_back);
        zoomPzMzImage = (ImageView) zoomLayout.findViewById(R.id.capture_info_zoom_pz_mz);

        selfTimerText = findViewById(R.id.capture_disp_self_timer_text);
        hdrImage = findViewById(R.id.capture_disp_hdr_img);
        vAssistImage = (ImageView) findViewById(R.id.capture_disp_vassist_img);
        zoomText = (TextView) findViewById(R.id.capture_disp_zoom_text);
        flashChargeImage = findViewById(R.id.capture_info_flash_charge_img);
        vrLensLeftMark = (ImageView) findViewById(R.id.disp_vr_lens_lr_mark_1);
        vrLensRightMark = (ImageView) findViewById(R.id.disp_vr_lens_lr_mark_2);
        preRecImage = (ImageView) findViewById(R.id.capture_info_pre_rec_img);

        // Both counters use the same view class; setType makes one show recording time and the
        // other the timer-bulb time.
        CCCaptureCountView view = (CCCaptureCountView) findViewById(R.id.disp_rec_time);
        view.setType(ShutterMode.RECORD);

        CCCaptureCountView view2 = (CCCaptureCountView) findViewById(R.id.disp_timer_bulb_time);
        view2.setType(ShutterMode.TIMER_BULB);

        // A view inflated as visible fills its indicators right away. A hidden one waits until
        // onVisibilityChanged reports it visible.
        if(this.getVisibility() == View.VISIBLE) {
            refreshAll();
        }
    }

    /**
     * Registers for camera events, then redraws every indicator from the camera's cached property
     * values. It runs from the constructor and each time this view becomes visible;
     * onVisibilityChanged and onDetachedFromWindow remove the listener again.
     */
    public final void refreshAll()
    {
        EventBus.INSTANCE.addListener(EventType.EOS_CAMERA_EVENT, this);
        updateBattery();
        updateAvailShots();
        updateTempAlert();
        updateAudioMeter();
        // Uses the same rule as the event with kind 1296: the record mark shows only while
        // ConnectivityCheck.isBtServer is true.
        if (ConnectivityCheck.isBtServer()) {
            recordImage.setVisibility(View.VISIBLE);
        } else {
            recordImage.setVisibility(View.INVISIBLE);
        }
        updatePzMzMode();
        updateSelfTimer();
        updateHdrImage();
        updateVAssist();
        updateZoomText();
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected) {
            // Flash charge is read from the cached flashChargeState. A missing result passes null,
            // and updateFlashCharge hides the icon for null.
            if (camera.isFlashSupported()) {
                AsyncResult result = camera.flashChargeState;
                Integer status = null;
                if (null != result && null != result.getResult()) {
                    status = (Integer) result.getResult();
                }
                updateFlashCharge(status);
            }
        }
        updateVrLensMarks();
        // Passing null makes updatePreRecImage read the pre-record status from the camera itself.
        updatePreRecImage(null);
    }

    /**
     * Both marks are hidden when there is no lens data or lensType is 0. A frame that was not
     * translated (not valid: its halves are in the camera's order, which translation swaps) swaps
     * which view gets the left-mark drawable. When lensId is 1 both marks show. Otherwise lens
     * state 0 shows only mark1 and any other value only mark2.
     */
    public final void updateVrLensMarks()
    {
        ImageView mark1;
        ImageView mark2;
        if(lensData == null || lensData.lensType == 0) {
            vrLensLeftMark.setVisibility(View.GONE);
            vrLensRightMark.setVisibility(View.GONE);
            return;
        }

        if(lensData.valid) {
            mark1 = vrLensLeftMark;
            mark2 = vrLensRightMark;
        }
        else {
            mark1 = vrLensRightMark;
            mark2 = vrLensLeftMark;
        }

        // The drawables are set on every call because which view counts as mark1 depends on valid,
        // so a view may switch from the left drawable to the right one.
        mark1.setImageResource(R.drawable.capture_lv_left_mark);
        mark2.setImageResource(R.drawable.capture_lv_right_mark);

        if (lensId != 1) {
            if (lensData.lensState == 0) {
                mark1.setVisibility(View.VISIBLE);
                mark2.setVisibility(View.GONE);
            } else {
                mark1.setVisibility(View.GONE);
                mark2.setVisibility(View.VISIBLE);
            }
        }
        else {
            mark1.setVisibility(View.VISIBLE);
            mark2.setVisibility(View.VISIBLE);
        }
    }

    public final void updatePzMzMode()
    {
        // 適用条件を満たさない
        if( isPowerZoomActive() == false ){
            return;
        }

        // Bit 0x2 of getYLevel selects the PZ icon, and a clear bit the MZ icon. For example, 0x42
        // gives PZ and 0x40 gives MZ.
        if ((CameraSettings.getInstance().getYLevel() & 2) != 0) {
            zoomPzMzImage.setImageResource( R.drawable.capture_pza_mode_pz );
        }
        else{
            zoomPzMzImage.setImageResource( R.drawable.capture_pza_mode_mz );
        }
    }

    /**
     * Sets the foreground bar's height in pixels. The cast requires zoomPositionFore's layout
     * params to be RelativeLayout params.
     */
    private void setZoomPositionHeight(int height)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) zoomPositionFore.getLayoutParams();
        layoutParams.height = height;
        zoomPositionFore.setLayoutParams(layoutParams);
    }

    @Override
    public final void onDetachedFromWindow()
    {
        // The listener is removed before super so that no camera event reaches a view that is
        // leaving the window.
        EventBus.INSTANCE.removeListener(this);
        super.onDetachedFromWindow();
    }
    
    @Override
    public final void onVisibilityChanged(View changedView, int visibility) 
    {
        super.onVisibilityChanged(changedView, visibility);

        // This callback also fires when an ancestor's visibility changes. Only this view's own
        // change refreshes or unregisters it.
        if (changedView != this) {
            return;
        }

        if(this.getVisibility() == View.VISIBLE) {
            refreshAll();
        }
        else {
            // A hidden view stops listening, and refreshAll registers it again once it is shown.
            EventBus.INSTANCE.removeListener(this);
        }
    }

    public final void updateAvailShots()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected) {
            // With the touch panel disabled, the text is left as it was. In remote mode it is
            // hidden.
            if ( !CameraSettings.getInstance().isTouchPanelEnabled ) {
                return;
            }

            if (CameraSettings.getInstance().isRemoteModeActive() ) {
                availShotText.setVisibility( View.INVISIBLE );
                return;
            }

            int avail_shots = 0;
            // Reads the cached result while holding its monitor. A missing result counts as 0
            // shots, which is still displayed.
            synchronized(camera.availableShots) {
                if (null != camera.availableShots.getResult()) {
                    avail_shots = (Integer)camera.availableShots.getResult();
                }
            }
            // A value of -1 hides the count, and any other value is shown in brackets. For
            // example, 125 displays "[ 125 ]".
            if(avail_shots == -1) {
                availShotText.setVisibility( View.INVISIBLE );
            }
            else {
                availShotText.setText(String.format("[ %d ]", avail_shots));
                availShotText.setVisibility( View.VISIBLE );
            }
        }
    }

    public final void updateBattery()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected) {
            int battery_level = 0;
            // Reads the cached level under its monitor. A missing result counts as level 0.
            synchronized(camera.batteryLevel) {
                if (null != camera.batteryLevel.getResult()) {
                    battery_level = (Integer)camera.batteryLevel.getResult();
                }
            }
    
            CaptureDisplayMapper mapper = CaptureDisplayMapper.INSTANCE;
            // The mapper turns the level into an icon resource using lookup key 8, which is also
            // one of the event kinds that triggers this refresh.
            batteryImage.setImageResource( mapper.getIconResId( 8, battery_level ) );
        }
    }

    public final void updateAudioMeter()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        // Only the listed model ids have their meter state changed. For other models, or for a
        // camera without movie support, the meter keeps its current visibility.
        if (null != camera && camera.connected && camera.supportsMovie()) {
            switch (camera.modelId) {
                case -2147482807:
                case -2147482619:
                case -2147482618:
                case -2147482616:
                case -2147482601:
                case -2147482591:
                case -2147482588:
                case -2147482584:
                case -2147482573:
                case -2147482571:
                case -2147482570:
                case -2147482569:
                case -2147482544:
                case -2147482541:
                case -2147482524:
                case -2147482523:
                case -2147482520:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case -2147482479:
                case -2147482475:
                case -2147482474:
                case -2147482473:
                case -2147482472:
                case -2147482346:
                case -2147482345:
                case -2147482344:
                case -2147482301:
                case 1042:
                case 2053:
                case 2056:
                case 2065:
                case 2066:
                {
                    // movieMode stays -1 outside remote mode, and that hides the meter. In remote
                    // mode a dial value of 3 or 0 shows it, while any other value or a missing
                    // dial value hides it.
                    int movieMode = -1;
                    if (CameraSettings.getInstance().isRemoteModeActive()) {
                        if (camera.dialModeProperty != null && camera.dialModeProperty.getResult() != null) {
                            movieMode = (Integer) camera.dialModeProperty.getResult();
                        }
                    }
                    if (movieMode != 3 &&
                            movieMode != 0) {
                        audioMeter.setEnabled(false);
                        audioMeter.setVisibility(View.INVISIBLE);
                        return;
                    }
                    audioMeter.setEnabled(true);
                    audioMeter.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    public final void updateTempAlert()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected) {
            CameraSettings.getInstance();
            // The feature level is mapped through EventCodeMapper.ordinal. Code 2 shows the red
            // alert, 1 the disabled-movie icon and 3 the white alert; any other code leaves res at
            // 0 and hides the image.
            int focus_mode = EventCodeMapper.ordinal(CameraSettings.getFeatureLevel());
            int res = 0;
    
            switch (focus_mode) {
                case 2:
                    res = R.drawable.capture_temp_movie_alert_red;
                    break;
                case 1:
                    res = R.drawable.capture_temp_disable_movie;
                    break;
                case 3:
                    res = R.drawable.capture_temp_movie_alert_white;
                    break;
                default:
                    res = 0;
                    break;
            }
    
            if (res != 0) {
                highTempRecImage.setImageResource(res);
                highTempRecImage.setVisibility(View.VISIBLE);
            }
            else {
                highTempRecImage.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    /**
     * Dispatches on the mapped event id. Ids 37 and 38 carry an AsyncResult routed by its property
     * kind, 56 carries a live-view frame, and 67 refreshes the self-timer text. Any other id, or
     * any unlisted kind, redraws nothing.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 eventTask)
    {
        int eventId = EventCodeMapper.ordinal(eventTask.value);
        Object target = eventTask.target;

        switch (eventId) {
            case 37:
            case 38:
            {
                AsyncResult asyncResult = (AsyncResult) target;
                if (null != asyncResult) {
                    switch (asyncResult.kind) {
                        case 8:
                        case 16777254:
                            updateBattery();
                            break;
                        case 1034:
                            updateAvailShots();
                            break;
                        case 1280:
                            updateZoomVisibility();
                            break;
                        case 1281:
                        case 16778279:
                            updateAudioMeter();
                            break;
                        case 1296:
                            boolean isBtServer = ConnectivityCheck.isBtServer();
                            if ( isBtServer == true ) {
                                recordImage.setVisibility(View.VISIBLE);
                            }
                            else {
                                recordImage.setVisibility(View.INVISIBLE);
                            }
                            break;
                        case 1536:
                            updateZoomText();
                            break;
                        case 16778261:
                        case 16778366:
                            updateTempAlert();
                            break;
                        case 16778272:
                        {
                            EOSCamera camera = EOSCore.INSTANCE.camera;
                            if (camera != null && camera.isFlashSupported()) {
                                // This uses the event's own result as the charge status rather
                                // than the camera's cached flashChargeState.
                                updateFlashCharge((Integer) asyncResult.getResult());
                            }
                        }
                            break;
                        case 16778275:
                            updateZoomVisibility();
                            break;
                        // These kinds redraw both icons because updateVAssist also reads
                        // hdrPqProp.
                        case 16778329:
                        case 16778331:
                            updateHdrImage();
                            updateVAssist();
                            break;
                        case 16778360:
                        case 16778361:
                            // These two kinds re-read the status from the camera. Kind 16778362
                            // instead passes its own result as the new status.
                            updatePreRecImage(null);
                            break;
                        case 16778362:
                            updatePreRecImage((Integer) asyncResult.getResult());
                            break;
                        case 16778402:
                        case 16778415:
                        case 16778417:
                            updateVAssist();
                            break;
                    }
                }
            }
                break;
            case 56:
            {
                LiveViewFrame frame = (LiveViewFrame) target;
                if(frame != null) {
                    // Every frame rechecks whether the power-zoom indicator should be visible,
                    // even when power zoom is inactive.
                    updateZoomVisibility();
                    if (isPowerZoomActive()) {
                        int height = 0;
                        // Zoom mode 2 scales the frame's position into the track. Mode 1 fills the
                        // whole track, and any other mode leaves the height at 0, which gives an
                        // empty bar.
                        int zoomMode = EventCodeMapper.ordinal(CameraSettings.getModelCategory());
                        if (zoomMode == 2) {
                            final int POSITION_MAX = frame.imageFormat;
                            final int POSITION_MIN = frame.afStatus;
                            final float HEIGHT_MAX = zoomPositionBack.getHeight();

                            // The position is linear between frame.afStatus as the minimum and
                            // frame.imageFormat as the maximum. For example, min 0, max 100,
                            // imageIndex 25 and a 200 px track give 25 * 200 / 100 = 50 px.
                            // Multiplying before the integer division keeps the fraction from
                            // truncating to 0.
                            height = (frame.imageIndex - POSITION_MIN) * (int) HEIGHT_MAX / (POSITION_MAX - POSITION_MIN);
                        }
                        else if (zoomMode == 1) {
                            height = zoomPositionBack.getHeight();
                        }
                        setZoomPositionHeight(height);
                    }
                    updatePzMzMode();

                    // Frames without VR lens data leave the marks alone. A changed zoomLevel
                    // always redraws them. With the same zoomLevel, an identical lensType,
                    // lensState and valid break out of the switch and skip the redraw.
                    if(frame.vrLens != null)
                    {
                        if(lensId != frame.zoomLevel)
                        {
                            lensId = frame.zoomLevel;
                        }
                        else if(lensData != null
                                && lensData.lensType == frame.vrLens.lensType
                                && lensData.lensState == frame.vrLens.lensState
                                && lensData.valid == frame.vrLens.valid){
                            break;
                        }

                        lensData = frame.vrLens;
                        updateVrLensMarks();
                    }
                }
            }
                break;
            case 67:
                updateSelfTimer();
                break;
        }
    }

    /**
     * hdrMode is the pre-record status, and null means it is read from camera.preRecStatus. The
     * icon is hidden when the status, preRecMode or preRecProperty is missing, and also when the
     * camera has no movie support.
     */
    public final void updatePreRecImage(Integer hdrMode)
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null == camera || !camera.connected) {
            return;
        }

        if (!camera.supportsMovie()) {
            preRecImage.setVisibility(View.GONE);
            return;
        }

        if (null == hdrMode) {
            AsyncResult result = camera.preRecStatus;
            if (null != result && null != result.getResult()) {
                hdrMode = (Integer) result.getResult();
            }
            else {
                preRecImage.setVisibility(View.GONE);
                return;
            }
        }

        AsyncResult remoteResult = camera.preRecMode;
        if (null == remoteResult || null == remoteResult.getResult()) {
            preRecImage.setVisibility(View.GONE);
            return;
        }
        int remote = (Integer) remoteResult.getResult();

        int prerec = 0;
        AsyncResult precodingResult = camera.preRecProperty;
        if (null != precodingResult && null != precodingResult.getResult()) {
            prerec = (Integer) precodingResult.getResult();
        }
        else {
            preRecImage.setVisibility(View.GONE);
            return;
        }

        // The icon shows only when preRecProperty is non-zero and the status is neither 0 nor 3;
        // status 4 also makes it blink. For example, prerec 1 with status 4 shows a blinking icon,
        // and status 3 hides it.
        boolean availImage = true;
        boolean blink = false;
        if (0 == prerec) {
            availImage = false;
        }
        else {
            if (0 == hdrMode || 3 == hdrMode) {
                availImage = false;
            }
            else if (4 == hdrMode) {
                blink = true;
            }
        }

        if (availImage) {
            CaptureDisplayMapper mapper = CaptureDisplayMapper.INSTANCE;
            // The drawable comes from preRecMode through the mapper. A resource id of 0 keeps the
            // previous drawable, but the view is still shown.
            int resId = mapper.getIconResId(16778361, remote);
            if (0 != resId) {
                preRecImage.setImageResource(resId);
            }
        }

        if (availImage) {
            preRecImage.setVisibility(View.VISIBLE);
            if (blink) {
                // The blink is started only when no animation is attached, so repeated events do
                // not restart it mid-cycle.
                if (null == preRecImage.getAnimation()) {
                    preRecImage.startAnimation( AnimationUtils.loadAnimation(this.getContext(), R.anim.cc_blink) );
                }
            }
            else {
                preRecImage.clearAnimation();
            }
        }
        else {
            preRecImage.clearAnimation();
            preRecImage.setVisibility(View.GONE);
        }
    }

    public final void updateSelfTimer()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected) {
            // Capture state 7 shows the self-timer text. Event id 67 triggers this refresh.
            if (camera.captureState == 7) {
                selfTimerText.setVisibility(View.VISIBLE);
            }
            else {
                selfTimerText.setVisibility(View.INVISIBLE);
            }
        }
    }

    public final void updateHdrImage()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected) {
            AsyncResult asyncResult = camera.hdrPqProp;
            // A missing HDR value leaves the icon as it was. A value of 1 shows it and any other
            // value hides it.
            if (null != asyncResult && null!= asyncResult.getResult()) {
                int value = (Integer) asyncResult.getResult();
                if (1 == value) {
                    hdrImage.setVisibility(View.VISIBLE);
                }
                else {
                    hdrImage.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * When vAssistSetting has no Integer, visibility follows hdrPqProp == 1 and the icon follows
     * vAssistLevel. Otherwise a setting code of 1 hides the image and HDR 1 shows it. Failing
     * both, it shows only when the focus mode maps to code 2 and the zoom mode maps to code 1 or
     * 2. Every other path hides it.
     */
    public final void updateVAssist()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null == camera || !camera.connected ) {
            return;
        }

        AsyncResult asyncResult = camera.vAssistSetting;
        if (null == asyncResult || null == asyncResult.getResult() || !(asyncResult.getResult() instanceof Integer) ) {
            asyncResult = camera.hdrPqProp;
            if( null != asyncResult && null!= asyncResult.getResult() && (Integer) asyncResult.getResult() == 1 ){
                asyncResult = camera.vAssistLevel;
                if (null != asyncResult && null!= asyncResult.getResult() ) {
                    int value = (Integer) asyncResult.getResult();
                    // A level of 1 picks the vassist_2 icon, 0 the vassist_1 icon, and anything
                    // else the plain icon. A missing level keeps the current icon but still shows
                    // the view.
                    if( value == 1 ){
                        vAssistImage.setImageResource(R.drawable.capture_lv_vassist_2);
                    }
                    else if( value == 0 ){
                        vAssistImage.setImageResource(R.drawable.capture_lv_vassist_1);
                    }
                    else{
                        vAssistImage.setImageResource(R.drawable.capture_lv_vassist);
                    }
                }
                vAssistImage.setVisibility(View.VISIBLE);
                return;
            }
            else{
                vAssistImage.setVisibility(View.GONE);
                return;
            }
        }

        // 設定値に対応するモードを検索 (見つからなければ 0)
        int mode = (Integer) asyncResult.getResult();
        int val = 0;
        // EventCodeMapper.values(4) supplies the candidate codes. The code whose ordinal equals
        // the raw setting is used, and the loop stops at the first match.
        for (int code : EventCodeMapper.values(4)) {
            if (EventCodeMapper.ordinal(code) == mode) {
                val = code;
                break;
            }
        }
        if (val == 1) {
            vAssistImage.setVisibility(View.GONE);
            return;
        }

        asyncResult = camera.hdrPqProp;
        if (null != asyncResult && null != asyncResult.getResult()) {
            int value = (Integer) asyncResult.getResult();
            if (1 == value) {
                vAssistImage.setVisibility(View.VISIBLE);
                return;
            }
        }

        // This point is reached when HDR is missing or not 1. The focus mode must map to code 2,
        // and the zoom mode to 1 or 2, for the icon to show.
        asyncResult = camera.focusMode;
        if (null != asyncResult && null != asyncResult.getResult() && (asyncResult.getResult() instanceof Integer)) {
            mode = (Integer) asyncResult.getResult();
            val = 0;
            for (int code : EventCodeMapper.values(3)) {
                if (EventCodeMapper.ordinal(code) == mode) {
                    val = code;
                    break;
                }
            }
            if (val != 2) {
                vAssistImage.setVisibility(View.GONE);
                return;
            }

            asyncResult = camera.zoomMode;
            if (null != asyncResult && null != asyncResult.getResult() && (asyncResult.getResult() instanceof Integer)) {
                mode = (Integer) asyncResult.getResult();
                val = 0;
                for (int code : EventCodeMapper.values(4)) {
                    if (EventCodeMapper.ordinal(code) == mode) {
                        val = code;
                        break;
                    }
                }
                if (val == 1 || val == 2) {
                    vAssistImage.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }

        vAssistImage.setVisibility(View.GONE);
    }

    /**
     * Status 1 shows a steady icon, 2 a blinking one, and null or any other value hides it and
     * stops the blink. It does not check the camera, so its callers check flash support first.
     */
    public final void updateFlashCharge(Integer status)
    {
        View view = flashChargeImage;
        if (null != status && 1 == status) {
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
        }
        else if (null != status && 2 == status) {
            view.setVisibility(View.VISIBLE);
            if (null == view.getAnimation()) {
                view.startAnimation( AnimationUtils.loadAnimation(getContext(), R.anim.cc_blink) );
            }
        }
        else {
            view.setVisibility(View.INVISIBLE);
            view.clearAnimation();
        }
    }

    // パワーズーム位置表示の条件判定
    public static boolean isPowerZoomActive()
    {
        // Returns true only for the listed model ids, and only when all of these hold: captureMode
        // is POWER_ZOOM, exposure lock is off, power-zoom info exists with a non-zero type and a
        // state other than 2, the flag bit is set, and getYLevel has both 0x40 and 0x80 set. For
        // example, 0xC0 passes the bit test and 0x40 fails it.
        EOSCamera camera = EOSCore.INSTANCE.camera;
        if (null != camera && camera.connected ){
            switch (camera.modelId) {
                case -2147482800:
                case -2147482619:
                case -2147482616:
                case -2147482601:
                case -2147482591:
                case -2147482571:
                case -2147482570:
                case -2147482569:
                case -2147482544:
                case -2147482475:
                case -2147482474:
                case -2147482346:
                case -2147482345:
                case -2147482344:
                case -2147482301:
                case 1073742360:
                case 1073742375:
                    if (CameraSettings.getInstance().captureMode != CaptureParam.POWER_ZOOM ||
                        CameraSettings.getInstance().isExposureLockActive() ||
                        null == camera.getPowerZoomInfo() ||
                        camera.getPowerZoomInfo().type == 0 ||
                        camera.getPowerZoomInfo().state.get() == 2 ||
                        !CameraSettings.getInstance().isFlagBitSet() ||
                        (CameraSettings.getInstance().getYLevel() & 0x40) == 0 ||
                        (CameraSettings.getInstance().getYLevel() & 0x80) == 0) {
                        return false;
                    }
                    else{
                        return true;
                    }
                default:
                    break;
            }
        }

        return false;
    }

    public final void updateZoomVisibility()
    {
        // Uses INVISIBLE rather than GONE, so the zoom layout keeps its space when hidden.
        if( isPowerZoomActive() ){
            zoomLayout.setVisibility(View.VISIBLE);
        }
        else{
            zoomLayout.setVisibility(View.INVISIBLE);
        }
    }

    public final void updateZoomText()
    {
        EOSCamera camera = EOSCore.INSTANCE.camera;
        // Only applies when getOptionalFunction returns 6. Steps 0, 1 and 2 map to the 100mm,
        // 400mm and 800mm labels; any other step passes null, which TextView shows as empty text.
        if (null != camera && camera.connected && camera.getOptionalFunction() == 6) {
            AsyncResult asyncResult = camera.dcZoomProperty;
            if (null != asyncResult && null != asyncResult.getResult() && null != zoomText) {
                int step = (Integer) camera.dcZoomProperty.getResult();
                String label = null;
                switch (step) {
                    case 0:  label = "100mm"; break;
                    case 1:  label = "400mm"; break;
                    case 2:  label = "800mm"; break;
                }
                zoomText.setText(label);
            }
        }
    }
}
