/*
 * Runs the remote shooting screen for the camera in EOSCore.instance: it starts, cancels and stops
 * the camera's live view, shows the LiveView and preview, and keeps buttons, tabs and constraints
 * in step with captureMode and the shared CameraSettings flags. Camera and core events reach
 * onCameraEvent through EventBus and feed handleShootingState, the update methods and TaskHolder
 * alerts. onCreate builds both controllers before initViews binds views into them. onResume
 * registers for events and decides on live view, onPause stops or cancels it, and onDestroy
 * unregisters and resets CameraSettings. Once handleBack sets finishing, start requests are
 * refused and stopLiveView ends with finish.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import app.util.EventCodeMapper;

import app.analytics2.CameraAnalytics;
import app.gpslog.CallbackAdapter;
import app.gpslog.CallbackHolder;
import command.LvModeCallback;
import app.connect.CameraConnectManager;
import app.analytics.ConnectivityCheck;
import app.image.TaskHolder;
import app.externallink.ExternalAppLinkManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import runner.PostRunnable;
import app.scene.SceneController;
import app.listeners.DelayedCallRunnable;
import transfer.DownloadController;
import app.libversion.MultiHelper;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.BitFlagsDecoder;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventHandler2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.SizeInfo;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSSendCommand;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.FirmwareVersion;
import com.fenrovex.eos.LiveViewFrame;
import com.fenrovex.eos.PackedFieldsLong;
import com.fenrovex.eos.PressCommand;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.StorageTarget;
import com.fenrovex.eos.StorageVolume;
import com.google.android.gms.internal.measurement.b4_2;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCScalableImageView;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageRatingView;

/**
 * Implements CameraEventListener2 so that onCameraEvent receives core and camera events once
 * onResume registers this instance on EventBus; onDestroy removes it again.
 */
public class CCCaptureActivity extends AppCompatActivity implements CameraEventListener2, ViewMarker, CaptureHook {
    public static final int DEFAULT_MODE = 0;
    /**
     * Screen mode. 1 is live view, which resetToLiveView restores. 2 hides the release and
     * property areas to show the preview. 3 and 4 show the preview/live-view tab, and 4 underlines
     * the live-view tab. setCaptureMode keeps CameraSettings.exposureMode equal to it.
     */
    public int captureMode;
    /**
     * Set in onCreate from camera.isFeatureSupported. initViews creates a rating view only when
     * this is true and the launch is not LIMITED. updateRatingButton shows the rating button only
     * when this is true, in captureMode 2 and outside full screen.
     */
    public boolean ratingSupported = false;

    public LiveView liveView = null;
    public View releaseArea = null;
    public View viewModeButton = null;
    public View mirrorButton = null;
    public View rotateButton = null;
    public View lvSettingButton = null;
    public View stillMovieButton = null;
    public View dispPropSettingButton = null;
    public View previewShootButton = null;
    public View previewSelectTabView = null;
    public View previewSelectPreviewButton = null;
    public View previewSelectLiveViewButton = null;

    public ImageView previewImageButton = null;
    public View propertySettingArea = null;
    public LvSettingView rotateProhibitLayout = null;
    public ImageView flashButton = null;

    public View ratingButton = null;
    /**
     * True unless the camera's product type is 3; only then does initViews bind the file name text
     * view to the preview controller.
     */
    public boolean fileNameSupported = false;
    /**
     * Set by onConfigurationChanged before initViews, so that refreshLiveView removes the old
     * LiveView and attaches it into the new layout's frame; refreshLiveView clears it at the
     * removal.
     */
    public boolean pendingLayoutRefresh = false;
    /**
     * Pause state of the live view image. Event 58 sets it and the next live view frame (event 57)
     * clears it. attachLiveView copies it onto a newly created LiveView, so a rebuilt view keeps
     * the state.
     */
    public boolean liveViewPaused = false;

    /**
     * Null until the first live view frame arrives. Then it is true when a frame carries VR lens
     * data with a nonzero status code and false otherwise. Null counts as no VR lens in the
     * rotate, AF and select button updates, while updateMirrorButton enables mirroring only on an
     * explicit false.
     */
    public Boolean lensRotateState = null;
    /**
     * True when the VR lens status code is nonzero and (code & 5) == 1. Example: code 3 gives 3 &
     * 5 = 1, so true; code 5 gives 5, so false. Only while it is true is the TRANS EQ button
     * shown.
     */
    public Boolean lensFlag = null;
    /**
     * Zoom level of the last frame that had VR lens data. Value 1 shows the swap and EQ buttons;
     * any other value shows the jump button instead (updateSelectButtons).
     */
    public int lastLensId = 1;

    public Button lvSwapLrButton = null;
    public Button lvTransEqButton = null;
    public Button lvVrClearButton = null;
    public Button lvJumpLrButton = null;

    /**
     * Bound to the thread that creates the activity. startShooting and stopLiveView clear every
     * callback and message queued on it before they send a new live view request.
     */
    public final Handler handler = new Handler();
    /**
     * Read from the CAPTURE_LAUNCH_MODE intent extra in onCreate. LIMITED hides the preview image
     * button, rating view, rotate control, release view and record button, and it stops
     * requestLvMode and the movie save alerts.
     */
    public LimitType captureLaunchMode = LimitType.NORMAL;
    /**
     * Taken from the CAPTURE_NO_LV_FRAME_MODE extra and handed to each new LiveView. While it is
     * true, the live view settings button stays hidden.
     */
    public boolean noLvFrameMode = false;
    public boolean liveViewRotateSupported = false;
    /**
     * True from the moment startShooting sends a start request until a 1280 status event reports a
     * nonzero output device. While it is true and live view mode is 0, startShooting sends no
     * second request, so repeated calls do not queue duplicate starts.
     */
    public boolean captureStarting = false;
    /**
     * Set once, by handleBack, when closing begins. While it is set, startShooting, endShooting,
     * handleShootingState and toggleRemoteLiveView return at once, and stopLiveView calls finish
     * instead of leaving the screen open.
     */
    public boolean finishing = false;
    /**
     * Starts true, is cleared in onPause and set again in onResume. handleShootingState and the
     * 1280 event start shooting only while resumed, and a nonzero 1296 result in focusMode 3
     * releases AF only while not resumed.
     */
    public boolean resumed = true;
    /**
     * Last configuration applied. onConfigurationChanged diffs against it to detect an orientation
     * change, and onCreate and onResume reset it to the current resources configuration.
     */
    public final Configuration lastConfiguration = new Configuration();

    public CaptureSettingController settingController = null;
    public CCScalableImageView previewImageView = null;
    public boolean isPortrait;
    public boolean previewFullScreen;

    /**
     * Callbacks handed to TaskHolder.addEntry together with their messages. Each instance is
     * created once and reused for every entry of its kind: saveAlertCallback serves all movie save
     * alerts including the 8K one, and messageCallback serves every dialog from showDialog.
     */
    public final CaptureActionHandler stateCallback = new CaptureActionHandler(this, 3);
    public boolean thumbnailExpanded = false;

    public final CaptureActionHandler removeCaptureCallback = new CaptureActionHandler(this, 4);
    public final CaptureActionHandler removeCaptureCallbackHigh = new CaptureActionHandler(this, 5);
    public final CaptureActionHandler digitalZoomCallback = new CaptureActionHandler(this, 6);
    public final CaptureActionHandler saveAlertCallback = new CaptureActionHandler(this, 0);
    public final CaptureActionHandler recordQualityCallback = new CaptureActionHandler(this, 1);
    /**
     * Non-cancelable wait dialog. setWaitDialogShown creates at most one and nulls the field on
     * dismiss, and onDestroy dismisses any that remains.
     */
    public Dialog waitDialog = null;
    /**
     * Set by handleBack together with finishing. From then on dispatchTouchEvent consumes every
     * touch, so no control reacts while the screen closes.
     */
    public boolean touchBlocked = false;
    public final CallbackHolder backPressCallback = new CallbackHolder(this, 5);
    public final CaptureActionHandler messageCallback = new CaptureActionHandler(this, 2);

    /**
     * Created in onCreate and bound to views in initViews. onDestroy releases its views and lists
     * and sets this field to null, so no method may use it after onDestroy.
     */
    public CapturePreviewController previewController;

    /**
     * Static, so it can be read without an activity. Example: a connected camera with support type
     * 1 and live view mode 1 gives true, while mode 0 or a missing or disconnected camera gives
     * false. The result is the third argument of setLiveView when starting and stopping.
     */
    public static boolean isCameraReadyForShoot() {
        EOSCamera eosCamera = EOSCore.instance.camera;
        if (eosCamera == null || !eosCamera.connected) {
            return false;
        }
        return eosCamera.getLiveViewSupportType() == 1 && eosCamera.getLiveViewMode() == 1;
    }

    public final void startShooting() {
        // Clearing the handler first drops queued callbacks, so none of them runs after this new
        // start request.
        handler.removeCallbacksAndMessages(null);

        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || this.finishing) {
            return;
        }

        EOSCamera eosCamera = EOSCore.instance.camera;
        // Output device value 2 when the camera is connected over USB, otherwise 8.
        // stopLiveView picks the value the same way, so start and stop always address the same
        // device.
        int mode = (eosCamera != null && eosCamera.isUsbConnection()) ? 2 : 8;
        // A request is sent whenever live view mode is nonzero. In mode 0 it is sent only if no
        // start is pending and the status is missing or names another output device. Example over
        // USB: mode 0, captureStarting false, status device 8; 8 differs from 2, so the request
        // goes out and captureStarting becomes true.
        if (camera.getLiveViewMode() != 0 || !this.captureStarting
                && (camera.getLiveViewStatus() == null || camera.getLiveViewStatus().outputDevice != mode)) {
            this.captureStarting = true;
            camera.setLiveView(true, mode, isCameraReadyForShoot(), false, new MultiHelper(26, this));
        }
    }

    /**
     * Sets live view state 0, restarts shooting when needed, and puts the LiveView back into the
     * layout. fromRecordMode lets a camera in live view mode 1 be restarted even when its status
     * reports a nonzero output device.
     */
    public final void endShooting(boolean fromRecordMode) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || this.finishing) {
            return;
        }

        camera.setLiveViewState(0);
        // A restart is also sent when there is no status or it reports output device 0.
        // startShooting then applies its own conditions before sending anything.
        if ((camera.getLiveViewMode() == 1 && fromRecordMode) || camera.getLiveViewStatus() == null || camera.getLiveViewStatus().outputDevice == 0) {
            startShooting();
        }
        attachLiveView();
    }

    /**
     * Counterpart of endShooting: sets live view state 2 and takes the LiveView out of the layout.
     * It does not check finishing, so onPause and handleShutterButton can cancel while the screen
     * closes.
     */
    public final void cancelShooting() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }

        camera.setLiveViewState(2);
        // Shooting is restarted only in live view mode 1 with output device 0, remote mode active
        // and property low bits other than 3; handleShootingState treats low bits 3 as a stop.
        if (camera.getLiveViewMode() == 1 && camera.getLiveViewStatus().outputDevice == 0
                && CameraSettings.getInstance().isRemoteModeActive() && CameraSettings.getPropertyLowBits() != 3) {
            startShooting();
        }
        removeLiveView();
    }

    public final void setCaptureMode(int mode) {
        this.captureMode = mode;
        CameraSettings.getInstance().exposureMode = mode;
    }

    /**
     * autofocus true presses and false releases. focusMode becomes 2 or 4 first, and the 16778274
     * event later turns 2 into 3 and 4 into 1. handleBack refuses to close while focusMode is 2 or
     * 4, so a close waits for these transitions.
     */
    public final void sendAfCommand(boolean autofocus) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }

        if (autofocus) {
            CameraSettings.getInstance().focusMode = 2;
        } else {
            CameraSettings.getInstance().focusMode = 4;
        }
        CaptureEventHandler handler = new CaptureEventHandler(0, autofocus, this);

        // The command goes onto TaskQueue with two retries and mode 1 to press or 0 to release,
        // and its result reaches a CaptureEventHandler through CameraEventHandler2. If the camera
        // is disconnected, the guard throws, the catch ends the call and nothing is queued.
        try {
            SdkException.throwIfConditionMet(!camera.connected, CameraErrorCode.ERROR_COMMON_4);
            PressCommand commandShutter = new PressCommand(camera);
            commandShutter.mode = autofocus ? 1 : 0;
            commandShutter.retryCount = 2;
            commandShutter.listener = new CameraEventHandler2(camera, 5, handler);
            TaskQueue.instance.enqueue(commandShutter);
        } catch (Exception e) {
        }
    }

    public final void showSave8kAlert() {
        // The message is built and enqueued only when addEntry returns true; every alert in this
        // class follows the same pattern.
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_8K_SAVE_ALERT, CCMessagePriority.PRIORITY_MID, this.saveAlertCallback)) {
            Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_8K_SAVE_ALERT);
            messageData.setMessage(getString(R.string.str_capture_disable_save_8k_recording));
            TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
        }
    }

    public final void removeCaptureScreen() {
        // Uses PRIORITY_HIGH and removeCaptureCallbackHigh. removeCaptureScreenNow queues the same
        // message id with removeCaptureCallback instead.
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_REMOVE_CAPTURE_SCREEN, CCMessagePriority.PRIORITY_HIGH, this.removeCaptureCallbackHigh)) {
            Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_REMOVE_CAPTURE_SCREEN);
            TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
        }
    }

    public final void showLocalDialog(String text) {
        showDialog(text, MessageId.MSG_ID_CAPTURE_LOCAL_DIALOG);
    }

    /**
     * Null or empty text shows nothing. The dialog has no title and an OK button, and it uses
     * messageCallback whatever messageId is given.
     */
    public final void showDialog(String dialogText, MessageId messageId) {
        if (dialogText == null || dialogText.isEmpty()) {
            return;
        }

        if (TaskHolder.getInstance().addEntry(messageId, CCMessagePriority.PRIORITY_MID, this.messageCallback)) {
            Message2 messageData = new Message2(messageId);
            messageData.setDialog(null, dialogText, R.string.str_common_ok, 0, true, true);
            TaskHolder.hasQueuedMessages();
            TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
        }
    }

    /**
     * fromCallback true only defers: a DelayedCallRunnable is posted on the main looper to run one
     * second later, and nothing else happens now. onResume calls with false, and camera events
     * call with true.
     */
    public final void checkDigitalZoom(boolean fromCallback) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }

        if (fromCallback) {
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedCallRunnable(19, this), 1000L);
            return;
        }

        // Runs only outside both movie quality capture modes and only in remote mode. The digital
        // zoom message needs isStillModeAllowed and live view auto start; any other case goes on
        // to the movie save alerts.
        if (CameraSettings.getInstance().captureMode != CaptureParam.MOVIE_QUALITY
                && CameraSettings.getInstance().captureMode != CaptureParam.MOVIE_QUALITY_EX
                && CameraSettings.getInstance().isRemoteModeActive()) {
            if (CameraSettings.getInstance().isStillModeAllowed && CameraSettings.getInstance().isLiveViewAutoStart()) {
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_DIGITAL_ZOOMING, CCMessagePriority.PRIORITY_MID, this.digitalZoomCallback)) {
                    Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_DIGITAL_ZOOMING);
                    TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
                }
            } else {
                checkMovieSaveAlerts();
            }
        }
    }

    /**
     * Same pattern as showSave8kAlert, with the raw movie text. It is reached from movie format 5
     * and from quality sizes 10 and 11.
     */
    public final void showRawMovieAlert() {
        if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_RAW_MOVIE_SAVE_ALERT, CCMessagePriority.PRIORITY_MID, this.saveAlertCallback)) {
            Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_RAW_MOVIE_SAVE_ALERT);
            messageData.setMessage(getString(R.string.str_capture_disable_save_movie_raw));
            TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
        }
    }

    /**
     * At most one save alert is queued per call, chosen in this order: movie format, then HDR PQ,
     * then Canon Log, then the quality of property 16778275, and last the size of property
     * 17827014. Each alert needs both its preference key (which counts as on when preferences are
     * null) and its CameraSettings allowance flag. onDestroy sets every allowance flag back to
     * true.
     */
    public final void checkMovieSaveAlerts() {
        boolean shouldShow2;
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || CameraSettings.getInstance().captureMode == CaptureParam.MOVIE_QUALITY
                || CameraSettings.getInstance().captureMode == CaptureParam.MOVIE_QUALITY_EX
                || this.captureLaunchMode == LimitType.LIMITED || !CameraSettings.getInstance().isRemoteModeActive()) {
            return;
        }

        // A movie format of 1 or 2, 4 or 5 decides alone and always returns. Any other format
        // value skips the HDR PQ and canonLogProp checks, which run only when the format is
        // missing, and goes on to the quality properties.
        AsyncResult movieFormat = camera.recordFormatInfo;
        if (movieFormat != null && movieFormat.getResult() != null) {
            int intValue = ((Integer) movieFormat.getResult()).intValue();
            if (intValue == 1 || intValue == 2) {
                // The allowance flag differs per alert: XF HEVC uses isDriveModeAllowed, XF AVC
                // 10-bit isShutterAllowed, raw isWhiteBalanceAllowed, HDR PQ isApertureAllowed,
                // canonLogProp isFocusAllowed, MOV isMovieModeAllowed and 8K isExposureAllowed.
                boolean shouldShow3 = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_XF_HEVC_S_MOVIE_MESSAGE", true) : true;
                boolean isDriveModeAllowed = CameraSettings.getInstance().isDriveModeAllowed;
                if (!shouldShow3 || !isDriveModeAllowed) {
                    return;
                }

                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_XF_HEVC_SAVE_ALERT, priority, this.saveAlertCallback)) {
                    Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_XF_HEVC_SAVE_ALERT);
                    messageData.setMessage(getString(R.string.str_capture_disable_save_xf_hevc_s));
                    TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
                }
                return;
            }
            if (intValue == 4) {
                boolean shouldShow4 = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_XF_AVC_S_422_10BIT_MOVIE_MESSAGE", true) : true;
                boolean isShutterAllowed = CameraSettings.getInstance().isShutterAllowed;
                if (!shouldShow4 || !isShutterAllowed) {
                    return;
                }

                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_XF_AVC_S_10BIT_SAVE_ALERT, priority, this.saveAlertCallback)) {
                    Message2 messageData2 = new Message2(MessageId.MSG_ID_CAPTURE_XF_AVC_S_10BIT_SAVE_ALERT);
                    messageData2.setMessage(getString(R.string.str_capture_disable_save_xf_avc_s_422_10bit));
                    TaskHolder.getInstance().enqueueMessage(messageData2, false, false, false);
                }
                return;
            }
            if (intValue == 5) {
                boolean rawMovieMsgEnabled = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_RAW_MOVIE_MESSAGE", true) : true;
                boolean rawMovieAllowed = CameraSettings.getInstance().isWhiteBalanceAllowed;
                if (!rawMovieMsgEnabled || !rawMovieAllowed) {
                    return;
                }

                showRawMovieAlert();
                return;
            }
        } else {
            // The HDR PQ alert needs property value 1 and a model id other than -2147482584;
            // otherwise canonLogProp is checked next.
            if (camera.hdrPqProp != null && camera.hdrPqProp.getResult() != null && ((Integer) camera.hdrPqProp.getResult()).intValue() == 1 && camera.modelId != -2147482584) {
                boolean hdrpqEnabled = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_HDRPQ_MOVIE_MESSAGE", true) : true;
                boolean exposureAllowed = CameraSettings.getInstance().isApertureAllowed;
                if (!hdrpqEnabled || !exposureAllowed) {
                    return;
                }

                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_HDRPQ_MOVIE_SAVE_ALERT, priority, this.saveAlertCallback)) {
                    Message2 messageData3 = new Message2(MessageId.MSG_ID_CAPTURE_HDRPQ_MOVIE_SAVE_ALERT);
                    messageData3.setMessage(getString(R.string.str_capture_disable_save_hdrpq_recording));
                    TaskHolder.getInstance().enqueueMessage(messageData3, false, false, false);
                }
                return;
            }
            // A nonzero canonLogProp value leads to an alert only for the model ids listed. For
            // any other model the method returns here without checking the quality properties.
            if (camera.canonLogProp != null && camera.canonLogProp.getResult() != null && ((Integer) camera.canonLogProp.getResult()).intValue() != 0) {
                switch (camera.modelId) {
                    case -2147482591:
                    case -2147482584:
                    case -2147482544:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1073742360:
                    case 1073742375:
                        shouldShow2 = true;
                        break;
                    default:
                        shouldShow2 = false;
                        break;
                }
                if (!shouldShow2) {
                    return;
                }

                boolean canonLogMsgEnabled = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_CANON_LOG_MOVIE_MESSAGE", true) : true;
                boolean focusAllowed = CameraSettings.getInstance().isFocusAllowed;
                if (!canonLogMsgEnabled || !focusAllowed) {
                    return;
                }

                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_CANON_LOG_SAVE_ALERT, priority, this.saveAlertCallback)) {
                    Message2 messageData4 = new Message2(MessageId.MSG_ID_CAPTURE_CANON_LOG_SAVE_ALERT);
                    messageData4.setMessage(getString(R.string.str_capture_disable_save_movie_canonlog));
                    TaskHolder.getInstance().enqueueMessage(messageData4, false, false, false);
                }
                return;
            }
        }
        // Property 16778275 is read as a FirmwareVersion. Format 0 gives the MOV alert. Otherwise
        // size 10 or 11 gives the raw alert and size 8 or 9 the 8K alert, and any other size gives
        // none. Property 17827014 is checked only when 16778275 is absent.
        if (camera.hasProperty(16778275)) {
            FirmwareVersion propData = (FirmwareVersion) camera.movieQualityProperty.getResult();
            if (propData.format == 0) {
                boolean movMovieMsgEnabled = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_MOV_MOVIE_MESSAGE", true) : true;
                boolean movAlertAllowed = CameraSettings.getInstance().isMovieModeAllowed;
                if (!movMovieMsgEnabled || !movAlertAllowed) {
                    return;
                }

                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_MOV_SAVE_ALERT, priority, this.saveAlertCallback)) {
                    Message2 messageData5 = new Message2(MessageId.MSG_ID_CAPTURE_MOV_SAVE_ALERT);
                    messageData5.setMessage(getString(R.string.str_capture_disable_save_mov_recording));
                    TaskHolder.getInstance().enqueueMessage(messageData5, false, false, false);
                }
                return;
            }
            if (propData.size != 10 && propData.size != 11) {
                if (propData.size == 8 || propData.size == 9) {
                    boolean isShow8kAlert = false;
                    // Here the allowance flag is checked before the preference; when the flag is
                    // false, the preference is never read.
                    if (CameraSettings.getInstance().isExposureAllowed) {
                        isShow8kAlert = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_8K_MOVIE_MESSAGE", true) : true;
                    }

                    if (isShow8kAlert) {
                        showSave8kAlert();
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only for sizes 10 and 11, which share the raw movie preference and
            // showRawMovieAlert with movie format 5.
            boolean shouldShow5 = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_RAW_MOVIE_MESSAGE", true) : true;
            boolean whiteBalanceAllowed2 = CameraSettings.getInstance().isWhiteBalanceAllowed;
            if (!shouldShow5 || !whiteBalanceAllowed2) {
                return;
            }

            showRawMovieAlert();
            return;
        }
        if (camera.hasProperty(17827014)) {
            // Only the packed size matters here: 8 or 9 gives the 8K alert, as it does for
            // property 16778275.
            int propData2 = ((PackedFieldsLong) camera.movieQualityExProperty.getResult()).size;
            if (propData2 == 8 || propData2 == 9) {
                boolean isShow8kAlert2 = false;
                if (CameraSettings.getInstance().isExposureAllowed) {
                    isShow8kAlert2 = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("DISP_CAPTURE_8K_MOVIE_MESSAGE", true) : true;
                }

                if (isShow8kAlert2) {
                    showSave8kAlert();
                }
            }
        }
    }

    /**
     * isFinishing() is the platform's flag and differs from this.finishing, which only handleBack
     * sets.
     */
    public final void removeCaptureScreenNow() {
        if (!isFinishing() && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_REMOVE_CAPTURE_SCREEN, CCMessagePriority.PRIORITY_HIGH, this.removeCaptureCallback)) {
            Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_REMOVE_CAPTURE_SCREEN);
            TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
        }
    }

    /**
     * The LiveView is created only when none exists; removeLiveView drops it, so the next call
     * creates a new one. It is inserted at index 0 of the frame so the frame's other children draw
     * above it. Without the frame in the layout it stays detached, but pause, mirror and rotation
     * are still applied.
     */
    public final void attachLiveView() {
        ViewGroup liveViewFrame;
        if (liveView == null) {
            liveView = new LiveView(this, noLvFrameMode);
            liveView.setRequestAFCallback(this);
        }
        if (liveView.getParent() == null && (liveViewFrame = (ViewGroup) findViewById(R.id.cc_capture_live_view_frame)) != null) {
            liveViewFrame.addView(liveView, 0);
        }
        liveView.setIsPauseLiveView(liveViewPaused);

        updateLiveViewMirror();
        updateLiveViewRotate();
    }

    /**
     * Leaves the release view unchanged while long-tap bulb is enabled and the menu is locked.
     * onPause and orientation changes call this.
     */
    public final void resetReleaseView() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }

        CCReleaseView releaseView = (CCReleaseView) findViewById(R.id.capture_release_view);
        if (releaseView == null || (CCReleaseView.isLongTapBulbEnabled() && CameraSettings.getInstance().isMenuLocked)) {
            return;
        }

        releaseView.resetCaptureState();
    }

    /**
     * Three outcomes. A disabled touch panel or a LIMITED launch hides both the release view and
     * the record button. Remote mode shows both, with FIXED_AF. Otherwise the release view shows
     * in NORMAL mode and the record button is hidden.
     */
    public final void updateReleaseView() {
        CCReleaseView releaseView = (CCReleaseView) findViewById(R.id.capture_release_view);
        CCRecordButton recordButton = (CCRecordButton) findViewById(R.id.capture_record_button);
        if (releaseView == null || recordButton == null) {
            return;
        }
        if (!CameraSettings.getInstance().isTouchPanelEnabled || this.captureLaunchMode == LimitType.LIMITED) {
            releaseView.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            return;
        }
        if (CameraSettings.getInstance().isRemoteModeActive()) {
            releaseView.setViewMode(AfMode.FIXED_AF);
            releaseView.setVisibility(View.VISIBLE);
            recordButton.updateSelectedState();
            recordButton.setVisibility(View.VISIBLE);
            return;
        }
        releaseView.setViewMode(AfMode.NORMAL);
        releaseView.setVisibility(View.VISIBLE);
        recordButton.setVisibility(View.GONE);
    }

    /**
     * Output device 0 always removes the LiveView and never re-attaches it. Otherwise it is
     * removed only when pendingLayoutRefresh is set and then attached again, which moves it into
     * the new frame after a rotation. With neither condition, attachLiveView just reapplies its
     * settings.
     */
    public final void refreshLiveView() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null) {
            return;
        }
        boolean isLiveViewShown = camera.getLiveViewStatus() != null && camera.getLiveViewStatus().outputDevice == 0;
        if (this.pendingLayoutRefresh || isLiveViewShown) {
            removeLiveView();
            this.pendingLayoutRefresh = false;
        }
        if (!isLiveViewShown) {
            attachLiveView();
        }
    }

    /**
     * Hidden (GONE) when there is no camera or the camera has no flash. Otherwise it is INVISIBLE,
     * keeping its space, when the property setting display is off, captureMode is 1 or 2, or the
     * shooting state is 1. State 2 shows it disabled, and any other state shows it enabled.
     */
    public final void updateFlashButton() {
        boolean showButton;

        boolean enableIcon;
        if (!AppPreferences.instance.isPropSettingOn() || captureMode == 1 || captureMode == 2) {
            showButton = false;
            enableIcon = false;
        } else {
            int shootingState = ShutterController.getShootingState();
            if (shootingState == 1) {
                showButton = false;
                enableIcon = false;
            } else if (shootingState == 2) {
                showButton = true;
                enableIcon = false;
            } else {
                showButton = true;
                enableIcon = true;
            }
        }

        EOSCamera camera = EOSCore.instance.camera;
        boolean isConnected = camera != null && camera.isFlashSupported();
        flashButton.setEnabled(enableIcon);
        flashButton.setVisibility(!isConnected ? View.GONE : !showButton ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The argument is stored as CameraSettings.isTouchPanelEnabled. true dismisses and drops the
     * dialog. false shows one only when none exists, so repeated false calls never stack dialogs.
     * onCreate passes false in still/movie mode 2, and the 1024 event later passes true.
     */
    public final void setWaitDialogShown(boolean dismiss) {
        CameraSettings.getInstance().isTouchPanelEnabled = dismiss;
        if (dismiss) {
            if (waitDialog != null) {
                waitDialog.dismiss();
                waitDialog = null;
                return;
            }
            return;
        }
        if (waitDialog == null) {
            waitDialog = new Dialog(this, R.style.CCStyleNoTitleNoBackDialogStyle);
            waitDialog.setContentView(R.layout.image_wait_view);
            waitDialog.setCancelable(false);
            waitDialog.show();
        }
    }

    public final void initViews() {
        // Rebuilds the whole view tree. onCreate calls it once and onConfigurationChanged calls it
        // after each orientation change, so every view field is rebound here and nothing from the
        // old layout may be kept.
        setContentView(R.layout.capture_activity);
        View backButton = findViewById(R.id.capture_back_btn);
        backButton.setOnClickListener(new CaptureClickListener(this, 0));
        mirrorButton = findViewById(R.id.capture_mirror_btn);
        mirrorButton.setOnClickListener(new CaptureClickListener(this, 1));
        rotateButton = findViewById(R.id.capture_rotate_btn);
        rotateButton.setOnClickListener(new CaptureClickListener(this, 2));
        viewModeButton = findViewById(R.id.capture_view_mode_btn);
        viewModeButton.setOnClickListener(new CaptureClickListener(this, 3));
        viewModeButton.setSelected(AppPreferences.instance.isFullViewMode());
        lvSettingButton = findViewById(R.id.capture_lv_setting_btn);
        lvSettingButton.setOnClickListener(new CaptureClickListener(this, 4));
        previewShootButton = findViewById(R.id.capture_preview_shoot_btn);
        previewShootButton.setOnClickListener(new CaptureClickListener(this, 5));
        ratingButton = findViewById(R.id.capture_rating_btn);
        ratingButton.setOnClickListener(new CaptureClickListener(this, 6));
        // Called this early because the buttons it touches (view mode, mirror, live view setting,
        // rating and rotate) are all bound above.
        updateSelectTabs();
        previewSelectTabView = findViewById(R.id.cc_capture_preview_select_tab_view);
        previewSelectTabView.setOnClickListener(new AfTrackingClickListener(2));
        previewSelectPreviewButton = findViewById(R.id.capture_preview_select_preview_btn);
        previewSelectPreviewButton.setOnClickListener(new CaptureClickListener(this, 10));
        previewSelectLiveViewButton = findViewById(R.id.capture_preview_select_liveview_btn);
        previewSelectLiveViewButton.setOnClickListener(new CaptureClickListener(this, 13));
        flashButton = (ImageView) findViewById(R.id.capture_flash_thumbnail_area_flash_btn);
        flashButton.setOnClickListener(new CaptureClickListener(this, 14));
        releaseArea = findViewById(R.id.cc_capture_release_area);
        dispPropSettingButton = findViewById(R.id.capture_disp_prop_setting_btn);
        dispPropSettingButton.setOnClickListener(new CaptureToggleListener(this, 0));
        stillMovieButton = findViewById(R.id.capture_still_movie_btn);
        stillMovieButton.setOnClickListener(new CaptureClickListener(this, 7));
        propertySettingArea = findViewById(R.id.capture_property_setting_area);
        View flashSettingButton = findViewById(R.id.capture_flash_setting_area_flash_btn);
        flashSettingButton.setOnClickListener(new CaptureClickListener(this, 8));

        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        CaptureSettingController settingController = this.settingController;
        settingController.landscape = isPortrait;
        AppCompatActivity captureActivity = settingController.captureActivity;
        settingController.overlayContainer = (ViewGroup) captureActivity.findViewById(R.id.capture_property_setting_area);
        settingController.primarySettingView = (CCSelectSettingView) captureActivity.findViewById(R.id.cc_main_select_setting_view);
        settingController.primarySettingView.setType(SettingSlot.MAIN);
        settingController.primarySettingView.setDispListener(settingController);
        settingController.secondarySettingView = (CCSelectSettingView) captureActivity.findViewById(R.id.cc_sub_select_setting_view);
        settingController.secondarySettingView.setType(SettingSlot.SUB);
        settingController.secondarySettingView.setDispListener(settingController);
        settingController.afTrackingView = (CCCaptureAfTrackingView) captureActivity.findViewById(R.id.capture_af_tracking_view);
        if (settingController.bottomLayout != null) {
            settingController.bottomLayout.removeAllViews();
        }
        settingController.bottomLayout = (ConstraintLayout) captureActivity.findViewById(R.id.capture_flash_setting_area);
        settingController.flashLayout = (ConstraintLayout) settingController.bottomLayout.findViewById(R.id.capture_flash_setting_inner_view);
        settingController.flashIcon = (ImageView) settingController.bottomLayout.findViewById(R.id.capture_flash_setting_area_flash_btn);
        settingController.updateOverlayVisibility();
        // If the setting panel was visible, it is marked hidden and the controller is removed from
        // EventBus before it is added again for camera events.
        if (settingController.panelVisible) {
            settingController.panelVisible = false;
            EventBus eventBus = EventBus.instance;
            eventBus.removeListener(settingController);
            eventBus.addListener(EventType.EOS_CAMERA_EVENT, settingController);
        } else {
            // Otherwise the current setting is cleared to NONE and shown again, so showSetting
            // sees a change and builds it into the new layout. In the controller's captureMode 1,
            // a persistent setting only refreshes the secondary view's selection.
            CaptureParam none = CaptureParam.NONE;
            if (settingController.captureMode != 1) {
                settingController.updateFlashIndicator();
                settingController.updateFlashViews();
                settingController.updateFlashIcon();
                CaptureParam currentSetting = settingController.currentSetting;
                if (currentSetting != none) {
                    settingController.currentSetting = none;
                    settingController.showSetting(currentSetting);
                }
            } else {
                CaptureParam currentSetting = settingController.currentSetting;
                if (currentSetting != none) {
                    if (CaptureSettingController.isPersistentSetting(currentSetting)) {
                        settingController.secondarySettingView.updateSelection();
                    } else {
                        settingController.currentSetting = none;
                        settingController.showSetting(currentSetting);
                    }
                }
            }
        }
        lvSwapLrButton = (Button) findViewById(R.id.capture_lv_swap_lr_btn);
        lvSwapLrButton.setOnClickListener(new CaptureClickListener(this, 9));
        lvTransEqButton = (Button) findViewById(R.id.capture_lv_trans_eq_btn);
        lvTransEqButton.setOnClickListener(new CaptureClickListener(this, 11));
        lvJumpLrButton = (Button) findViewById(R.id.capture_lv_jump_lr_btn);
        lvJumpLrButton.setOnClickListener(new AfTrackingClickListener(3));
        lvVrClearButton = (Button) findViewById(R.id.capture_lv_vr_clear_btn);
        lvVrClearButton.setOnClickListener(new CaptureToggleListener(this, 1));
        previewImageButton = (ImageView) findViewById(R.id.capture_preview_img_btn);
        if (this.captureLaunchMode == LimitType.LIMITED) {
            previewImageButton.setVisibility(View.GONE);
        } else {
            previewImageButton.setOnClickListener(new CaptureClickListener(this, 15));
        }
        // A rating view exists only when rating is supported and the launch is not LIMITED, and a
        // file name view only when fileNameSupported. A null view turns that feature off in the
        // preview controller.
        CCImageRatingView ratingView = (!this.ratingSupported || this.captureLaunchMode == LimitType.LIMITED) ? null : (CCImageRatingView) findViewById(R.id.capture_rating_view);
        TextView fileNameView = this.fileNameSupported ? (TextView) findViewById(R.id.capture_preview_file_name_text) : null;
        this.previewController.previewItem = null;
        // The lists are created, and the controller registered on EventBus, only on the first
        // call. A rebuild after rotation keeps the existing thumbnails and registration.
        if (this.previewController.items == null) {
            this.previewController.items = new ArrayList<>();
            EventBus eventBus = EventBus.instance;
            eventBus.addListener(EventType.EOS_CORE_EVENT, this.previewController);
            eventBus.addListener(EventType.EOS_CAMERA_EVENT, this.previewController);
        }
        if (this.previewController.pairedItems == null) {
            this.previewController.pairedItems = new SparseArray<>();
        }
        if (this.previewController.hiddenItems == null) {
            this.previewController.hiddenItems = new ArrayList<>();
        }
        this.previewController.updateAutoLoad();
        EOSCamera camera = EOSCore.instance.camera;
        StorageVolume storage;
        int storageId;
        // The storage id is the current volume index of a connected camera, and 0 otherwise.
        if (camera != null && camera.connected && (storage = camera.findCurrentVolume()) != null) {
            storageId = storage.index;
        } else {
            storageId = 0;
        }
        this.previewController.cameraId = storageId;
        this.previewController.container = findViewById(R.id.capture_thumbnail_frame);
        this.previewController.thumbnailView = (CCCaptureThumbnailView) findViewById(R.id.capture_thumbnail_view);
        this.previewController.ratingEnabled = ratingView != null;
        // The new rating view takes selection, enabled state and visibility from the old one, so a
        // rotation does not reset them. The old view's callback is then cleared, so only the new
        // view reports ratings.
        if (ratingView != null) {
            ratingView.setDeleteBtnVisible(false);
            ratingView.setCloseBtnVisible(false);
            ratingView.setItemTargetStorage(StorageTarget.EOS_STORAGE_CURRENT);
            ratingView.setItem(this.previewController.currentItem);
            if (this.previewController.ratingView != null) {
                ratingView.setSelected(this.previewController.ratingView.isSelected());
                ratingView.setEnabled(this.previewController.ratingView.isEnabled());
                ratingView.setVisibility(this.previewController.ratingView.getVisibility());
            }
            ratingView.setRatingActionCallback(new CallbackAdapter(15, this.previewController));
        }
        if (this.previewController.ratingView != null) {
            this.previewController.ratingView.setRatingActionCallback(null);
        }
        this.previewController.ratingView = ratingView;
        // Same hand-over for the file name view: the text comes from the current item and the
        // visibility from the previous view.
        if (fileNameView != null) {
            fileNameView.setText(this.previewController.getFileName(this.previewController.currentItem));
            if (this.previewController.fileNameView != null) {
                fileNameView.setVisibility(this.previewController.fileNameView.getVisibility());
            }
        }
        this.previewController.fileNameView = fileNameView;
        this.previewController.counterView = (TextView) findViewById(R.id.capture_preview_empty_state_text);
        this.previewController.thumbnailView.setIsSupportSetRating(this.previewController.ratingEnabled);
        this.previewController.thumbnailView.setThumbnails(this.previewController.items, this.previewController.pairedItems);
        this.previewController.thumbnailView.setUpdatePreviewCallback(this.previewController);
        // An active preview shows its thumbnails again. isPending is true only while
        // onConfigurationChanged runs, so the cached bitmap is redrawn only when rebuilding after
        // a rotation.
        if (this.previewController.active) {
            this.previewController.showThumbnails(true);
            if (CameraSettings.getInstance().isPending) {
                Bitmap bitmap = this.previewController.currentBitmap;
                if (bitmap != null) {
                    this.previewController.showPreviewBitmap(bitmap, false);
                }
            }
        }
        this.previewController.captureActivity = this;
        // With thumbnails present, a PostRunnable is posted to this thread's looper, so it runs
        // after initViews returns.
        if (this.previewController.items.size() != 0) {
            new Handler().post(new PostRunnable(29, this.previewController, this, false));
        }
        // Adds the preview image view beneath the area's other children. It must have no parent
        // here, since adding a view that already has a parent throws; onConfigurationChanged
        // removes it from the old area before calling this.
        ViewGroup previewArea = (ViewGroup) findViewById(R.id.cc_capture_preview_area);
        previewArea.addView(this.previewImageView, 0);
        // Live view and view states are refreshed only when the layout has this root view.
        if (findViewById(R.id.cc_capture_layout) != null) {
            refreshLiveView();
            updateAllViews();
        }
        updatePreviewConstraint(AppPreferences.instance.isFullViewMode());
        updateConstraintLayout(this.captureMode);
        // On API level 35 and above, an insets listener is set on the root layout;
        // updatePreviewLayout requests the insets again after each change.
        if (Build.VERSION.SDK_INT >= 35) {
            View layoutView = findViewById(R.id.cc_capture_layout);
            ViewCompat.setOnApplyWindowInsetsListener(layoutView, new CallbackAdapter(13, this));
        }
        MultiHelper.setStatusBarLight(this, false);
        MultiHelper.setSystemBarsStyle(this, false, false);
    }

    /**
     * Chooses a live view request from the camera's live view mode, the shared settings and the
     * lifecycle state. isShootingReq turns the neutral target 1 into request 2. isRecordModeReq
     * lets the chosen branch act even when the running state alone would not call for it.
     */
    public final void handleShootingState(boolean isShootingReq, boolean isRecordModeReq) {
        int targetState;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && !this.finishing) {
            // For a nonzero mode, the checks run in order: property low bits 3 stop (4), a visible
            // preview cancels (3), and remote mode gives 3 with auto start, or 2 when the lens is
            // attached and the screen is resumed. Shooting mode 28 stops, and shooting mode 50
            // starts while resumed.
            int mode = camera.getLiveViewMode();
            // Request: 1 none, 2 start live view, 3 cancel shooting, 4 stop live view
            int requestState = 4;
            // In mode 0, a camera without movie support is left alone. Auto start leads to 3, and
            // a pending request 2 while resumed leads to 2; any other case does nothing.
            if (mode == 0) {
                if (!camera.supportsMovie()) {
                    targetState = 1;
                } else if (CameraSettings.getInstance().isLiveViewAutoStart()) {
                    targetState = 3;
                } else if (camera.getLiveViewStatus().requestState.get() == 2 && this.resumed) {
                    targetState = 2;
                } else {
                    targetState = 1;
                }
                if (targetState == 1) {
                    return;
                }
            } else if (CameraSettings.getPropertyLowBits() == 3) {
                targetState = 4;
            } else if (this.previewController.isPreviewVisible()) {
                targetState = 3;
            } else if (CameraSettings.getInstance().isRemoteModeActive()) {
                if (CameraSettings.getInstance().isLiveViewAutoStart()) {
                    targetState = 3;
                } else {
                    if (camera.getLensAttachState() != 1 || !this.resumed) {
                        return;
                    }
                    targetState = 2;
                }
            } else if (camera.hasProperty(1024) && ((Integer) camera.shootingModeProperty.getResult()).intValue() == 28) {
                targetState = 4;
            } else if (!camera.hasProperty(1024) || ((Integer) camera.shootingModeProperty.getResult()).intValue() != 50 || !this.resumed) {
                // When property 1046 exists and the lens state is 0, nothing is requested;
                // otherwise the target is the neutral 1.
                if (camera.hasProperty(1046) && camera.getLensAttachState() == 0) {
                    return;
                }
                targetState = 1;
            } else {
                targetState = 2;
            }

            // Target 1 does nothing while paused. Otherwise the request stays 4 unless
            // isShootingReq makes it 2. Example: target 1 with isShootingReq false ends in request
            // 4, not in doing nothing.
            if (targetState == 1) {
                if (!this.resumed) {
                    return;
                }
                if (isShootingReq) {
                    requestState = 2;
                }
            } else {
                requestState = targetState;
            }
            // The request passes through EventCodeMapper.ordinal. The first branch ends shooting
            // when the status request state is 2, and otherwise starts it if isRecordModeReq is
            // set or live view is not running. The second branch cancels. The third calls
            // stopLiveView(false) when isRecordModeReq is set or live view is running.
            switch (EventCodeMapper.ordinal(requestState)) {
                case 1:
                    if (camera.getLiveViewStatus().requestState.get() == 2) {
                        endShooting(isRecordModeReq);
                        break;
                    } else if (isRecordModeReq || !camera.getLiveViewStatus().running) {
                        startShooting();
                    }
                    break;
                case 2:
                    cancelShooting();
                    break;
                case 3:
                    if (isRecordModeReq || camera.getLiveViewStatus().running) {
                        stopLiveView(false);
                        break;
                    }
                    break;
            }
        }
    }

    /**
     * Shown only outside a LIMITED launch, outside captureMode 2 and 3, and while live view is not
     * auto-rotated with the device. When shown, it is enabled unless a VR lens is known to be
     * active; a null lens state, before any frame, leaves it enabled.
     */
    public final void updateRotateButton() {
        boolean isEnableRotateButton;

        boolean isShow;
        if (this.captureLaunchMode != LimitType.LIMITED && this.captureMode != 2 && this.captureMode != 3
                && (!this.liveViewRotateSupported || !AppPreferences.instance.isLvAutoRotate())) {
            isShow = true;
            isEnableRotateButton = this.lensRotateState == null || !this.lensRotateState.booleanValue();
        } else {
            isEnableRotateButton = false;
            isShow = false;
        }
        rotateButton.setVisibility(isShow ? View.VISIBLE : View.GONE);
        rotateButton.setEnabled(isEnableRotateButton);
    }

    public final void updateLiveViewRotate() {
        if (liveView != null) {
            int rotateDegree = 0;
            boolean isRotateLvByDeviceRotation = false;
            if (this.captureLaunchMode != LimitType.LIMITED) {
                // The stored rotation preference, default 0, is used only outside a LIMITED
                // launch; a LIMITED launch always gets 0 degrees and no device rotation.
                rotateDegree = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getInt("CAPTURE_SET_LV_ROTATE_ORIENTATION", 0) : 0;
                if (this.liveViewRotateSupported && AppPreferences.instance.isLvAutoRotate()) {
                    isRotateLvByDeviceRotation = true;
                }
            }
            liveView.fixedRotation = rotateDegree;
            liveView.useDeviceRotation = isRotateLvByDeviceRotation;
            // An active VR lens always gives 0 degrees. Otherwise the camera's rotation is used
            // when auto-rotate applies, and the stored degree when it does not.
            if (liveView.vrLensActive) {
                liveView.displayRotation = 0;
            } else if (isRotateLvByDeviceRotation) {
                liveView.displayRotation = liveView.rotationDegrees;
            } else {
                liveView.displayRotation = rotateDegree;
            }
            // matrixDirty is reset whenever the rotation fields change, so the matrices are rebuilt.
            liveView.matrixDirty = false;
        }
        updateRotateButton();
    }

    /**
     * Mirroring is possible only after a frame has shown no VR lens (state false). With null or
     * true, the button is disabled and unselected, whatever the preference says.
     */
    public final void updateMirrorButton() {
        boolean isVariAngleLcd = false;
        boolean isEnableMirrorView;
        if (this.lensRotateState != null && !this.lensRotateState.booleanValue()) {
            isVariAngleLcd = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("CAPTURE_SET_MIRROR_LV", false) : false;
            isEnableMirrorView = true;
        } else {
            isEnableMirrorView = false;
        }
        mirrorButton.setSelected(isVariAngleLcd);
        mirrorButton.setEnabled(isEnableMirrorView);
    }

    /**
     * Applies the same rule as updateMirrorButton to the LiveView itself, then updates the button,
     * so both always agree.
     */
    public final void updateLiveViewMirror() {
        boolean isMirror = false;
        if (this.lensRotateState != null && !this.lensRotateState.booleanValue()) {
            isMirror = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("CAPTURE_SET_MIRROR_LV", false) : false;
        }
        if (liveView != null) {
            liveView.setIsMirrorLvDisp(isMirror);
        }
        updateMirrorButton();
    }

    /**
     * Enabled only when both this activity and the setting controller are in captureMode 1.
     * Selected shows the inverse of the property setting preference: the button is selected while
     * that display is off.
     */
    public final void updateDispPropButton() {
        if (dispPropSettingButton == null) {
            return;
        }
        if (captureMode == 1 && settingController.captureMode == 1) {
            dispPropSettingButton.setEnabled(true);
        } else {
            dispPropSettingButton.setEnabled(false);
        }
        if (AppPreferences.instance.isPropSettingOn()) {
            dispPropSettingButton.setSelected(false);
        } else {
            dispPropSettingButton.setSelected(true);
        }
    }

    /**
     * A press in captureMode 4 first clicks the preview tab's preview button. A press records
     * whether live view should start again and cancels shooting. A release restarts shooting:
     * through handleShootingState with the recorded flag in live view mode 1, and through
     * endShooting otherwise.
     */
    public final void handleShutterButton(boolean pressed) {
        if (pressed && this.captureMode == 4) {
            previewSelectPreviewButton.callOnClick();
        }
        EOSCamera eosCamera = EOSCore.instance.camera;
        if (eosCamera == null || !eosCamera.connected) {
            return;
        }
        if (pressed) {
            boolean isLiveViewAutoStart;
            if (eosCamera.getLiveViewMode() == 1) {
                // Example: in live view mode 1 with output device 0 the flag becomes false; in any
                // other mode or with another device it is true.
                isLiveViewAutoStart = eosCamera.getLiveViewStatus().outputDevice != 0;
            } else {
                isLiveViewAutoStart = true;
            }
            CameraSettings.getInstance().liveViewAutoStart = isLiveViewAutoStart;
            cancelShooting();
            return;
        }
        if (eosCamera.getLiveViewMode() == 1) {
            handleShootingState(CameraSettings.getInstance().liveViewAutoStart, true);
            return;
        }
        endShooting(false);
    }

    /**
     * ConstraintSet sides are 3 TOP, 4 BOTTOM, 6 START and 7 END, and 0 is the parent. The preview
     * area's top always sits below the tab view. In portrait it spans the parent's width and ends
     * above the release area; in landscape it reaches the parent bottom between the navigation bar
     * and the release area. Modes 1 and 2 use the operate area as the release area.
     */
    public final void updateConstraintLayout(int mode) {
        int releaseAreaResId;
        ConstraintSet set = new ConstraintSet();
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.cc_capture_layout);
        set.clone(layout);
        if (mode == 1 || mode == 2) {
            releaseAreaResId = R.id.capture_operate_area;
        } else {
            releaseAreaResId = R.id.cc_capture_release_area;
        }
        set.connect(R.id.cc_capture_preview_area, 3, R.id.cc_capture_preview_select_tab_view, 4);
        if (this.isPortrait) {
            set.connect(R.id.cc_capture_preview_area, 6, 0, 6);
            set.connect(R.id.cc_capture_preview_area, 7, 0, 7);
            set.connect(R.id.cc_capture_preview_area, 4, releaseAreaResId, 3);
        } else {
            set.connect(R.id.cc_capture_preview_area, 4, 0, 4);
            set.connect(R.id.cc_capture_preview_area, 6, R.id.cc_capture_navibar, 7);
            set.connect(R.id.cc_capture_preview_area, 7, releaseAreaResId, 6);
        }
        set.applyTo(layout);
    }

    /**
     * Visibility constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE. captureMode 2 is the preview. Full
     * screen hides the navigation bar, thumbnails and shoot button, and it hides the rating view
     * while keeping thumbnailExpanded, so leaving full screen reopens that view when there are
     * items and collapses it when there are none.
     */
    public final void updatePreviewLayout() {
        int visibility;
        View backMask = findViewById(R.id.capture_preview_image_back_mask_view);
        View backColor = findViewById(R.id.capture_preview_image_back_color_view);
        if (this.captureMode == 2) {
            backMask.setVisibility(View.VISIBLE);
            findViewById(R.id.capture_preview_image_back_color_view).setVisibility(View.GONE);
            if (this.previewFullScreen) {
                visibility = 4;
            } else {
                visibility = 0;
            }
            findViewById(R.id.cc_capture_navibar).setVisibility(visibility);
            findViewById(R.id.capture_thumbnail_frame).setVisibility(visibility);
            findViewById(R.id.capture_thumbnail_view).setVisibility(visibility);
            previewShootButton.setVisibility(visibility);
            this.previewController.setNameVisible(!this.previewFullScreen);
            if (this.previewFullScreen) {
                View v = this.previewController.ratingView;
                if (v != null && v.getVisibility() == View.VISIBLE) {
                    restoreThumbnailView(true);
                }
            } else if (this.thumbnailExpanded) {
                if (!this.previewController.hasItems()) {
                    restoreThumbnailView(false);
                } else {
                    this.thumbnailExpanded = true;
                    this.ratingButton.setSelected(true);
                    View v2 = this.previewController.ratingView;
                    if (v2 != null) {
                        v2.setVisibility(View.VISIBLE);
                    }
                }
            }
            updateRatingButton();
            this.releaseArea.setVisibility(View.INVISIBLE);
            this.propertySettingArea.setVisibility(View.INVISIBLE);
        } else if (this.captureMode == 3 || this.captureMode == 4) {
            // Modes 3 and 4 show the tab view and the release area. The thumbnail frame and the
            // property area swap places depending on the setting controller's captureMode. Mode 4
            // underlines the live-view tab and mode 3 the preview tab.
            if (this.captureMode == 3) {
                backMask.setVisibility(View.VISIBLE);
                backColor.setVisibility(View.VISIBLE);
            } else {
                backMask.setVisibility(View.GONE);
                backColor.setVisibility(View.GONE);
            }
            findViewById(R.id.cc_capture_navibar).setVisibility(View.VISIBLE);
            this.previewShootButton.setVisibility(View.GONE);
            this.previewSelectTabView.setVisibility(View.VISIBLE);
            this.releaseArea.setVisibility(View.VISIBLE);
            if (this.settingController.captureMode != 1) {
                findViewById(R.id.capture_thumbnail_frame).setVisibility(View.INVISIBLE);
                this.propertySettingArea.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.capture_thumbnail_frame).setVisibility(View.VISIBLE);
                this.propertySettingArea.setVisibility(View.INVISIBLE);
            }
            if (this.captureMode == 4) {
                this.previewSelectTabView.findViewById(R.id.capture_preview_select_preview_underline).setVisibility(View.INVISIBLE);
                this.previewSelectTabView.findViewById(R.id.capture_preview_select_liveview_underline).setVisibility(View.VISIBLE);
            } else {
                this.previewSelectTabView.findViewById(R.id.capture_preview_select_preview_underline).setVisibility(View.VISIBLE);
                this.previewSelectTabView.findViewById(R.id.capture_preview_select_liveview_underline).setVisibility(View.INVISIBLE);
            }
        } else {
            // Any other mode is live view: no thumbnails, tabs or preview shoot button, and the
            // property area follows the property setting preference.
            backMask.setVisibility(View.GONE);
            backColor.setVisibility(View.GONE);
            findViewById(R.id.cc_capture_navibar).setVisibility(View.VISIBLE);
            findViewById(R.id.capture_thumbnail_frame).setVisibility(View.GONE);
            findViewById(R.id.capture_thumbnail_view).setVisibility(View.GONE);
            this.previewShootButton.setVisibility(View.GONE);
            this.previewSelectTabView.setVisibility(View.GONE);
            this.releaseArea.setVisibility(View.VISIBLE);
            if (AppPreferences.instance.isPropSettingOn()) {
                visibility = 0;
            } else {
                visibility = 8;
            }
            this.propertySettingArea.setVisibility(visibility);
        }
        if (Build.VERSION.SDK_INT >= 35) {
            findViewById(R.id.cc_capture_layout).requestApplyInsets();
        }
    }

    public final void updateRatingButton() {
        if (this.ratingButton == null) {
            return;
        }
        // Visible only when rating is supported, in captureMode 2 and outside full screen. It is
        // enabled only while the preview controller has items, and selected while the thumbnail is
        // expanded.
        int vis = this.ratingSupported && this.captureMode == 2 && !this.previewFullScreen ? 0 : 8;
        this.ratingButton.setSelected(this.thumbnailExpanded);
        this.ratingButton.setEnabled(this.previewController.hasItems());
        this.ratingButton.setVisibility(vis);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as consumed, so once touchBlocked is set no view in the
        // activity receives it.
        if (this.touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Does nothing when no camera is connected, the touch panel is disabled or the launch is
     * LIMITED, so the button keeps its previous state.
     */
    public final void updateRecordButton() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || !CameraSettings.getInstance().isTouchPanelEnabled || this.captureLaunchMode == LimitType.LIMITED) {
            return;
        }
        // Product type 7 never shows the still/movie button. In remote mode, focusMode 1
        // outside trusted mode disables it while it stays selected.
        if (camera.supportsMovie() && camera.getProductType() != 7) {
            stillMovieButton.setVisibility(View.VISIBLE);
            if (CameraSettings.getInstance().isRemoteModeActive()) {
                if (!CameraSettings.getInstance().isTrustedMode && CameraSettings.getInstance().focusMode == 1) {
                    stillMovieButton.setEnabled(false);
                    stillMovieButton.setSelected(true);
                    return;
                }
                stillMovieButton.setEnabled(true);
                stillMovieButton.setSelected(true);
                return;
            }
            stillMovieButton.setEnabled(true);
            stillMovieButton.setSelected(false);
            return;
        }
        stillMovieButton.setVisibility(View.GONE);
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 eventTask) {
        // Event value 38 carries an AsyncResult whose kind selects the handling below, and kinds
        // with bit 0x2000 set are ignored. Value 68 carries an integer, and all other values go to
        // the last switch.
        if (eventTask.value == 38) {
            EOSCore eosCore = EOSCore.instance;
            EOSCamera camera = eosCore.camera;
            AsyncResult ar = (AsyncResult) eventTask.target;
            int kind = ar.kind;
            if ((kind & 0x2000) == 0) {
                switch (kind) {
                    // Kind 1024: a valid shooting mode closes the screen. Otherwise live view is
                    // decided again and the flash button updated. In still/movie mode 2 the wait
                    // dialog from onCreate is dismissed, and setVrLensState gets true only for
                    // property value 20.
                    case 1024:
                        if (camera != null && camera.connected) {
                            if (CameraSettings.getInstance().isShootingModeValid()) {
                                removeCaptureScreen();
                                return;
                            }
                            handleShootingState(CameraSettings.defaultLiveViewAutoStart(), false);
                            updateFlashButton();
                            if (camera.supportsMovie() && camera.getStillMovieMode() == 2) {
                                setWaitDialogShown(true);
                                if (((Integer) ar.getResult()).intValue() == 20) {
                                    setVrLensState(true);
                                    return;
                                }
                                setVrLensState(false);
                                return;
                            }
                        }
                        break;
                    // Kind 1046 with value 0 releases AF unless focusMode is already 1. Any other
                    // value starts shooting when remote mode is active.
                    case 1046:
                        if (((Integer) ar.getResult()).intValue() == 0) {
                            if (CameraSettings.getInstance().focusMode != 1) {
                                sendAfCommand(false);
                                return;
                            }
                            break;
                        }
                        if (CameraSettings.getInstance().isRemoteModeActive()) {
                            handleShootingState(true, false);
                            return;
                        }
                        break;
                    case 1280: {
                        // The LiveView is refreshed on every status event, before the status is
                        // read. A nonzero output device ends a pending start (captureStarting).
                        refreshLiveView();
                        BitFlagsDecoder status = (BitFlagsDecoder) ar.getResult();
                        if (status != null) {
                            int outputDevice = status.outputDevice;
                            if (this.captureStarting && outputDevice != 0) {
                                this.captureStarting = false;
                            }
                            if (camera != null && camera.connected) {
                                // When finishing with product type 3, the close is handed to
                                // SceneController instead of ending the shooting.
                                if (this.finishing) {
                                    if (camera.getProductType() == 3) {
                                        SceneController.instance.prepareCapture(new MultiCallback(0, this));
                                        return;
                                    }
                                    break;
                                }
                                // While resumed and not finishing, a ready camera whose status
                                // reports status 1 on output device 0 restarts shooting through
                                // endShooting(true).
                                if (isCameraReadyForShoot() && status.status == 1 && status.outputDevice == 0 && this.resumed) {
                                    endShooting(true);
                                    return;
                                }
                            }
                        }
                        break;
                    }
                    case 1296:
                        if (camera != null && camera.connected) {
                            // Every result clears the stop request flag. Results 4 and -2147483644
                            // return to live view. A nonzero result while not resumed in focusMode
                            // 3 releases AF and stops there. Integer.MIN_VALUE queues the record
                            // quality message, and -2147483632 calls startRecordIfReady and shows
                            // the card full dialog.
                            CameraSettings.getInstance().isRequestedStop = false;
                            int result = ((Integer) ar.getResult()).intValue();
                            if (result == 4 || result == -2147483644) {
                                resetToLiveView();
                            }
                            if (result != 0 && CameraSettings.getInstance().focusMode == 3 && !this.resumed) {
                                sendAfCommand(false);
                                return;
                            }
                            if (result == Integer.MIN_VALUE) {
                                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_CAPTURE_RECORD_QUALITY, CCMessagePriority.PRIORITY_MID, this.recordQualityCallback)) {
                                    Message2 messageData = new Message2(MessageId.MSG_ID_CAPTURE_RECORD_QUALITY);
                                    TaskHolder.getInstance().enqueueMessage(messageData, false, false, false);
                                    return;
                                }
                                break;
                            }
                            if (result == -2147483632) {
                                CCRecordButton recordButton = (CCRecordButton) findViewById(R.id.capture_record_button);
                                if (recordButton != null) {
                                    recordButton.startRecordIfReady();
                                }
                                showLocalDialog(getString(R.string.str_capture_disable_func_card_full));
                                return;
                            }
                        }
                        break;
                    case 1536:
                        if (ar.getResult() != null) {
                            // Any non-null result sets isSpecialModeFallback; onDestroy clears it.
                            CameraSettings.getInstance().isSpecialModeFallback = true;
                            return;
                        }
                        break;
                    // Kinds 16777241 and 16778329 only schedule checkDigitalZoom with its
                    // one-second delay.
                    case 16777241:
                        checkDigitalZoom(true);
                        return;
                    case 16778261:
                        // Only with property low bits 3: product type 1 stops and removes live
                        // view, while types 2, 4, 6 and 7 disconnect and close the screen.
                        if (CameraSettings.getPropertyLowBits() == 3) {
                            // The disconnect path sets isDisconnected before handleBack, so
                            // handleBack finishes at once. Product type 1 instead stops live view
                            // and then releases AF unless focusMode is 1.
                            int state = camera.getProductType();
                            if (state == 1) {
                                stopLiveView(false);
                                removeLiveView();
                                if (CameraSettings.getInstance().focusMode != 1) {
                                    sendAfCommand(false);
                                    return;
                                }
                                break;
                            }
                            if (state != 4 && state != 2 && state != 6 && state != 7) {
                                break;
                            }
                            eosCore.disconnectCamera(camera);
                            CameraSettings.getInstance().isDisconnected = true;
                            handleBack();
                            return;
                        }
                        break;
                    case 16778274:
                        // Completes the AF transitions started by sendAfCommand. In remote mode 2
                        // becomes 3, and 4 or any other value becomes 1. When 4 becomes 1 during
                        // finishing, stopLiveView(true) continues the close that handleBack began
                        // with the AF release. Outside remote mode only 4 becomes 1, and finishing
                        // stops live view instead of deciding it again.
                        if (CameraSettings.getInstance().isRemoteModeActive()) {
                            if (CameraSettings.getInstance().focusMode == 2) {
                                CameraSettings.getInstance().focusMode = 3;
                            } else if (CameraSettings.getInstance().focusMode == 4) {
                                CameraSettings.getInstance().focusMode = 1;
                                if (this.finishing) {
                                    stopLiveView(true);
                                    return;
                                }
                            } else {
                                CameraSettings.getInstance().focusMode = 1;
                            }
                            handleShootingState(true, false);
                            checkDigitalZoom(true);
                        } else {
                            if (CameraSettings.getInstance().focusMode == 4) {
                                CameraSettings.getInstance().focusMode = 1;
                            }
                            if (this.finishing) {
                                stopLiveView(false);
                            } else {
                                handleShootingState(CameraSettings.defaultLiveViewAutoStart(), true);
                            }
                        }
                        // After either path, the release view is updated and a valid shooting mode
                        // closes the screen; otherwise the record and flash buttons follow.
                        updateReleaseView();
                        if (CameraSettings.getInstance().isShootingModeValid()) {
                            removeCaptureScreen();
                            return;
                        }
                        updateRecordButton();
                        updateFlashButton();
                        return;
                    case 16778275:
                    case 17827014:
                        // In remote mode only, the two movie quality properties decide live view
                        // again and schedule the digital zoom check.
                        if (CameraSettings.getInstance().isRemoteModeActive()) {
                            handleShootingState(CameraSettings.defaultLiveViewAutoStart(), false);
                            checkDigitalZoom(true);
                            return;
                        }
                        break;
                    case 16778329:
                        checkDigitalZoom(true);
                        return;
                    case 16778343:
                        // Kinds 16778343 and 16778393 both reset sourceResult to true and
                        // sourceChecked to false; 16778393 first runs the movie save alerts again.
                        CameraSettings.getInstance().sourceResult = true;
                        CameraSettings.getInstance().sourceChecked = false;
                        return;
                    case 16778393:
                        checkMovieSaveAlerts();
                        CameraSettings.getInstance().sourceResult = true;
                        CameraSettings.getInstance().sourceChecked = false;
                        return;
                    case 16778445:
                        updateAfButton();
                        return;
                    case 16778756:
                        // An automatic mode change closes the screen right away. While
                        // ConnectivityCheck is active, property 1296 is first set with
                        // AsyncResult.create(1296, 3, 0).
                        if (CameraSettings.isAutoModeChange()) {
                            if (ConnectivityCheck.isActive()) {
                                camera.setProperty(AsyncResult.create(1296, 3, 0), false, null);
                            }
                            removeCaptureScreenNow();
                            return;
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (eventTask.value == 68) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                // With product type 3, events 4 to 6 cancel shooting. Any other event ends
                // shooting unless the preview is showing.
                if (camera.getProductType() == 3) {
                    int event = ((Integer) eventTask.target).intValue();
                    if (event == 4 || event == 5 || event == 6) {
                        cancelShooting();
                    } else if (!this.previewController.isPreviewVisible()) {
                        endShooting(false);
                    }
                }
                // In still/movie mode 2 with isTrustedMode set and CameraSettings.isLiveViewMode()
                // true, setVrLensState(false) clears isTrustedMode and refreshes the record,
                // release and setting views.
                if (camera.getStillMovieMode() == 2 && CameraSettings.getInstance().isTrustedMode && CameraSettings.isLiveViewMode()) {
                    setVrLensState(false);
                    return;
                }
            }
        } else {
            switch (eventTask.value) {
                case 3:
                    handleBack();
                    return;
                case 34:
                    // Only error code 36111 shows the lens position dialog; other codes are
                    // ignored.
                    if (((CameraErrorCode) eventTask.target).code == 36111) {
                        showLocalDialog(getString(R.string.str_capture_disable_shooting_lens_position));
                        return;
                    }
                    return;
                case 39:
                    AsyncResult ar3 = (AsyncResult) eventTask.target;
                    // Value 39 updates the VR clear button only for kind 16778445, the same kind
                    // that value 38 handles.
                    if (ar3 != null && ar3.kind == 16778445) {
                        updateAfButton();
                        return;
                    }
                    return;
                case 57:
                    // Value 57 delivers a live view frame, and any frame clears the pause set by
                    // value 58.
                    LiveViewFrame lvFrame = (LiveViewFrame) eventTask.target;
                    if (lvFrame != null) {
                        this.liveViewPaused = false;
                        if (this.liveView != null) {
                            this.liveView.setIsPauseLiveView(false);
                        }
                        EOSData.EOSVRLensData vrLens = lvFrame.vrLens;
                        if (vrLens != null) {
                            int flags = vrLens.statusCode;
                            boolean isEnable = flags != 0;
                            // isEnable means any nonzero status code. Example: code 1 is enabled
                            // and prohibits rotation (1 & 5 = 1); code 4 is enabled but 4 & 5 = 4,
                            // so it does not prohibit.
                            boolean isLvRotateProhibitMode = isEnable && (flags & 5) == 1;
                            // A frame with the same zoom level and lens state as the last one
                            // returns here, so the views are recomputed only when something
                            // changed.
                            if (this.lastLensId == lvFrame.zoomLevel && this.lensRotateState != null && this.lensFlag != null
                                    && isEnable == this.lensRotateState.booleanValue() && isLvRotateProhibitMode == this.lensFlag.booleanValue()) {
                                return;
                            }
                            // Log only when a VR lens is newly detected
                            boolean shouldLog = isEnable && (this.lensRotateState == null || !this.lensRotateState.booleanValue());
                            this.lensRotateState = Boolean.valueOf(isEnable);
                            this.lensFlag = Boolean.valueOf(isLvRotateProhibitMode);
                            this.lastLensId = lvFrame.zoomLevel;
                            updateLiveViewRotate();
                            updateLiveViewMirror();
                            updateSelectButtons();
                            updateAfButton();
                            if (this.rotateProhibitLayout != null) {
                                this.rotateProhibitLayout.setIsLvRotateProhibit(this.lensRotateState.booleanValue());
                            }
                            if (shouldLog) {
                                // The type is "O" when rotation is prohibited and bit 2 is set,
                                // "P" when prohibited without bit 2, and "J" otherwise. Example:
                                // code 3 gives "O" and code 1 gives "P".
                                String facingType = isLvRotateProhibitMode ? (flags & 2) == 2 ? "O" : "P" : "J";
                                CameraAnalytics.INSTANCE.logEventString("cc_capt_vr_lens", "type", facingType);
                                return;
                            }
                            return;
                        }
                        // A frame without VR lens data sets the state to false only the first
                        // time, which enables the mirror control. Later such frames change
                        // nothing, so a true state stays until a VR frame with status 0 arrives.
                        if (this.lensRotateState == null) {
                            this.lensRotateState = Boolean.FALSE;
                            this.lensFlag = this.lensRotateState;
                            updateLiveViewMirror();
                            if (this.rotateProhibitLayout != null) {
                                this.rotateProhibitLayout.setIsLvRotateProhibit(this.lensRotateState.booleanValue());
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                case 58:
                    // Value 58 shows the live view movie quality dialog and pauses the LiveView
                    // until the next frame.
                    showLocalDialog(getString(R.string.str_capture_disable_lv_movie_quality));
                    this.liveViewPaused = true;
                    if (this.liveView != null) {
                        this.liveView.setIsPauseLiveView(true);
                        return;
                    }
                    return;
                case 67:
                    SizeInfo info = (SizeInfo) eventTask.target;
                    // Value 67 updates the flash button only for a SizeInfo of type 8.
                    if (info == null || info.type != 8) {
                        return;
                    }
                    updateFlashButton();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shown whenever the launch is not LIMITED. It is selected only while the preview is active
     * and the setting controller is in captureMode 1.
     */
    public final void updatePreviewSelected() {
        if (this.previewImageButton == null || this.captureLaunchMode == LimitType.LIMITED) {
            return;
        }
        this.previewImageButton.setVisibility(View.VISIBLE);
        if (this.previewController.active && this.settingController.captureMode == 1) {
            this.previewImageButton.setSelected(true);
        } else {
            this.previewImageButton.setSelected(false);
        }
    }

    @Override
    public final void finish() {
        // Cancels all TaskHolder entries before the activity finishes.
        TaskHolder.getInstance().cancelAll();
        super.finish();
    }

    public final void updateSelectTabs() {
        int vis;
        // Live view controls show only in captureMode 1 and 4. The live view settings button also
        // needs noLvFrameMode false and at least one of the listed options available.
        if (this.captureMode == 1 || this.captureMode == 4) {
            this.viewModeButton.setVisibility(View.VISIBLE);
            updateMirrorButton();
            this.mirrorButton.setVisibility(View.VISIBLE);
            if (!this.noLvFrameMode && (LvSettingView.isAvailable(LiveViewOption.REMOTE_LV) || LvSettingView.isAvailable(LiveViewOption.LV_AUTO_START) || LvSettingView.isAvailable(LiveViewOption.LV_AUTO_ROTATE) || LvSettingView.isAvailable(LiveViewOption.ZOOM_LV) || LvSettingView.isAvailable(LiveViewOption.TOUCH_AF) || LvSettingView.isAvailable(LiveViewOption.DISP_AF_BTN) || LvSettingView.isAvailable(LiveViewOption.LONG_TAP_BULB_SHOOT))) {
                vis = 0;
            } else {
                vis = 8;
            }
            this.lvSettingButton.setVisibility(vis);
        } else {
            this.viewModeButton.setVisibility(View.GONE);
            this.mirrorButton.setVisibility(View.GONE);
            this.lvSettingButton.setVisibility(View.GONE);
        }
        updateRatingButton();
        updateRotateButton();
    }

    /**
     * Called with the full view preference. true pins the image area to all four parent edges.
     * false places it below the tab view and next to the release area: above that area in
     * portrait, and between the navigation bar and that area in landscape.
     */
    public final void updatePreviewConstraint(boolean isMovieThumbnail) {
        ConstraintSet set = new ConstraintSet();
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.cc_capture_layout);
        set.clone(layout);
        if (isMovieThumbnail) {
            set.connect(R.id.cc_capture_image_area, 3, 0, 3);
            set.connect(R.id.cc_capture_image_area, 4, 0, 4);
            set.connect(R.id.cc_capture_image_area, 6, 0, 6);
            set.connect(R.id.cc_capture_image_area, 7, 0, 7);
        } else {
            if (this.isPortrait) {
                set.connect(R.id.cc_capture_image_area, 3, R.id.cc_capture_preview_select_tab_view, 4);
                set.connect(R.id.cc_capture_image_area, 4, R.id.cc_capture_release_area, 3);
                set.connect(R.id.cc_capture_image_area, 6, 0, 6);
                set.connect(R.id.cc_capture_image_area, 7, 0, 7);
            } else {
                set.connect(R.id.cc_capture_image_area, 3, R.id.cc_capture_preview_select_tab_view, 4);
                set.connect(R.id.cc_capture_image_area, 4, 0, 4);
                set.connect(R.id.cc_capture_image_area, 6, R.id.cc_capture_navibar, 7);
                set.connect(R.id.cc_capture_image_area, 7, R.id.cc_capture_release_area, 6);
            }
        }
        set.applyTo(layout);
    }

    public final void updateAllViews() {
        // Skips everything while the layout lacks the root view. captureMode 2 hides the release
        // and property areas, and updatePreviewLayout at the end may change them again.
        if (findViewById(R.id.cc_capture_layout) == null) {
            return;
        }
        updateSelectTabs();
        if (this.captureMode == 2) {
            this.releaseArea.setVisibility(View.INVISIBLE);
            this.propertySettingArea.setVisibility(View.INVISIBLE);
        } else {
            this.releaseArea.setVisibility(View.VISIBLE);
            this.propertySettingArea.setVisibility(View.VISIBLE);
        }
        updateReleaseView();
        updateRecordButton();
        updatePreviewSelected();
        updateDispPropButton();
        updateFlashButton();
        updateSelectButtons();
        updateAfButton();
        updateLiveViewMirror();
        updatePreviewLayout();
    }

    /**
     * Drives the VR clear button. It is hidden unless a VR lens is active. With a VR lens, a
     * missing property shows it disabled and unselected, and a property without items hides it;
     * otherwise more than one item enables it and value 1 selects it.
     */
    public final void updateAfButton() {
        if (this.lensRotateState == null || !this.lensRotateState.booleanValue()) {
            this.lvVrClearButton.setVisibility(View.GONE);
            return;
        }
        EOSCamera camera = EOSCore.instance.camera;
        boolean isEnable = false;
        boolean isSelected = false;
        if (camera != null && camera.connected) {
            AsyncResult vrDisp = camera.vrClearModeProperty;
            if (vrDisp != null) {
                if (vrDisp.getItems() == null) {
                    this.lvVrClearButton.setSelected(false);
                    this.lvVrClearButton.setVisibility(View.GONE);
                    return;
                }
                isEnable = vrDisp.getItemCount() > 1;
                isSelected = vrDisp.getResult() != null && ((Integer) vrDisp.getResult()).intValue() == 1;
            }
        }
        this.lvVrClearButton.setVisibility(View.VISIBLE);
        this.lvVrClearButton.setSelected(isSelected);
        this.lvVrClearButton.setEnabled(isEnable);
    }

    /**
     * Only with an active VR lens: zoom level 1 shows the swap button and, when rotation is
     * prohibited, the EQ button, both selected from their preferences. Any other zoom level shows
     * only the jump button. Without a VR lens all three are hidden.
     */
    public final void updateSelectButtons() {
        if (this.lensRotateState != null && this.lensRotateState.booleanValue()) {
            if (this.lastLensId != 1) {
                this.lvSwapLrButton.setVisibility(View.GONE);
                this.lvTransEqButton.setVisibility(View.GONE);
                this.lvJumpLrButton.setVisibility(View.VISIBLE);
                return;
            }
            boolean isLrSelected = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("CAPTURE_LV_TRANS_LR", false) : false;
            this.lvSwapLrButton.setSelected(isLrSelected);
            boolean isEqSelected = AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("CAPTURE_LV_TRANS_EQ", false) : false;
            this.lvTransEqButton.setSelected(isEqSelected);
            this.lvSwapLrButton.setVisibility(View.VISIBLE);
            if (this.lensFlag == null || !this.lensFlag.booleanValue()) {
                this.lvTransEqButton.setVisibility(View.GONE);
            } else {
                this.lvTransEqButton.setVisibility(View.VISIBLE);
            }
            this.lvJumpLrButton.setVisibility(View.GONE);
            return;
        }
        this.lvSwapLrButton.setVisibility(View.GONE);
        this.lvTransEqButton.setVisibility(View.GONE);
        this.lvJumpLrButton.setVisibility(View.GONE);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        // Bit 128 is the orientation bit of Configuration.diff, and only an orientation change
        // rebuilds the layout. isPending stays true for the whole rebuild, so initViews redraws
        // the cached preview bitmap.
        int diff = this.lastConfiguration.diff(newConfig);
        if ((diff & 128) != 0) {
            CameraSettings.getInstance().isPending = true;
            // The release view is reset while the old layout still exists.
            resetReleaseView();
            super.onConfigurationChanged(newConfig);
            ViewGroup previewArea = (ViewGroup) findViewById(R.id.cc_capture_preview_area);
            // The preview image view is detached from the old area so that initViews can add it to
            // the new one.
            if (this.previewImageView != null && previewArea != null) {
                previewArea.removeView(this.previewImageView);
            }
            this.pendingLayoutRefresh = true;
            // Any orientation other than landscape counts as portrait.
            this.isPortrait = newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE;
            initViews();
            CameraSettings.getInstance().isPending = false;
        } else {
            super.onConfigurationChanged(newConfig);
        }
        // Stored on both paths, so the next diff compares against this configuration.
        this.lastConfiguration.setTo(newConfig);
    }

    /**
     * Order matters here: both controllers must exist before initViews binds views into them, and
     * the wait dialog state is set before initViews runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getOnBackPressedDispatcher().addCallback(this, this.backPressCallback);
        Configuration config = getResources().getConfiguration();
        this.lastConfiguration.setTo(config);
        this.isPortrait = config.orientation != Configuration.ORIENTATION_LANDSCAPE;
        Intent intent = getIntent();
        // Without the extra, the launch stays NORMAL. A LIMITED launch also sets
        // isLegacyFocusSupported, which onDestroy clears.
        LimitType limitType = (LimitType) intent.getSerializableExtra("CAPTURE_LAUNCH_MODE");
        if (limitType != null) {
            this.captureLaunchMode = limitType;
            if (limitType == LimitType.LIMITED) {
                CameraSettings.getInstance().isLegacyFocusSupported = true;
            }
        }
        this.noLvFrameMode = intent.getBooleanExtra("CAPTURE_NO_LV_FRAME_MODE", false);
        this.captureStarting = false;
        this.settingController = new CaptureSettingController(this);
        this.settingController.activity = this;
        setCaptureMode(1);
        this.previewImageView = new CCScalableImageView(this, null);
        this.previewImageView.setVisibility(View.GONE);
        this.previewImageView.setCropToPadding(false);
        // -1 is MATCH_PARENT for both width and height.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        this.previewImageView.setLayoutParams(lp);
        this.previewImageView.setOnClickListener(new CaptureClickListener(this, 12));
        CCScalableImageView imageView = this.previewImageView;
        CapturePreviewController controller = new CapturePreviewController();
        controller.previewItem = null;
        controller.currentItem = null;
        controller.currentBitmap = null;
        controller.active = false;
        controller.resetZoom = true;
        controller.ratingEnabled = false;
        controller.autoLoadEnabled = false;
        controller.imageView = imageView;
        this.previewController = controller;
        // Format 1 is PixelFormat.RGBA_8888.
        getWindow().setFormat(1);
        EOSCamera camera = EOSCore.instance.camera;
        // In still/movie mode 2 the wait dialog stays up and the touch panel stays disabled until
        // a 1024 event arrives; otherwise the touch panel is enabled at once.
        if (camera != null && camera.connected && camera.supportsMovie() && camera.getStillMovieMode() == 2) {
            setWaitDialogShown(false);
        } else {
            setWaitDialogShown(true);
        }
        if (camera != null) {
            this.liveViewRotateSupported = camera.supportsLvRotate();
            this.ratingSupported = camera.isFeatureSupported();
            this.fileNameSupported = camera.getProductType() != 3;
            // Analytics and the flash property request happen only for a NORMAL launch, while the
            // live view transform preferences are pushed to the camera for any launch.
            if (this.captureLaunchMode == LimitType.NORMAL) {
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                analytics.logEventString("cc_scene_open_capture", "product_id", analytics.toProductId(CameraHelper.getCameraProperty(camera.modelId)));
                if (camera.isFlashSupported()) {
                    camera.requestProperty(16778315, false, new CallbackAdapter(14, camera));
                }
            }
            camera.setLvTransLr(AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("CAPTURE_LV_TRANS_LR", false) : false);
            camera.setLvTransEq(AppPreferences.instance.preferences != null ? AppPreferences.instance.preferences.getBoolean("CAPTURE_LV_TRANS_EQ", false) : false);
        }
        initViews();
    }

    @Override
    public final void onDestroy() {
        // Listeners are removed first, so no event reaches the activity or its controllers while
        // they are being cleared.
        EventBus eventBus = EventBus.instance;
        eventBus.removeListener(this);
        CaptureSettingController settingController = this.settingController;
        settingController.activity = null;
        eventBus.removeListener(settingController);
        EOSCamera camera = EOSCore.instance.camera;
        // The shared ShutterController is torn down only when the camera is gone; with a connected
        // camera it is left as it is.
        if (camera == null || !camera.connected) {
            ShutterController shutterController = ShutterController.instance;
            if (shutterController != null) {
                TimeoutTimer delayTimer = shutterController.delayTimer;
                if (delayTimer != null) {
                    delayTimer.stop();
                }
                eventBus.removeListener(shutterController);
                shutterController.pendingCallback = null;
                shutterController.shutterListener = null;
                ShutterController.instance = null;
            }
        }
        this.settingController = null;
        CapturePreviewController previewController = this.previewController;
        eventBus.removeListener(previewController);
        previewController.captureActivity = null;
        previewController.imageView = null;
        previewController.thumbnailView.setThumbnails(null, null);
        previewController.thumbnailView = null;
        previewController.container = null;
        CCImageRatingView ratingView = previewController.ratingView;
        if (ratingView != null) {
            ratingView.setRatingActionCallback(null);
            previewController.ratingView = null;
        }
        previewController.fileNameView = null;
        previewController.counterView = null;
        // The DownloadController observer is cleared and the preview lists are emptied and
        // dropped. The bitmap is recycled, so it must not be drawn after this.
        DownloadController transferManager = DownloadController.getInstance();
        transferManager.observer = null;
        previewController.items.clear();
        previewController.items = null;
        previewController.pairedItems.clear();
        previewController.pairedItems = null;
        previewController.hiddenItems.clear();
        previewController.hiddenItems = null;
        Bitmap bitmap = previewController.currentBitmap;
        if (bitmap != null) {
            bitmap.recycle();
            previewController.currentBitmap = null;
        }
        this.previewController = null;
        if (this.waitDialog != null) {
            this.waitDialog.dismiss();
            this.waitDialog = null;
        }
        // CameraSettings is a shared instance that outlives this activity. Its flags are set back
        // to their defaults here so the next capture screen starts from a known state.
        CameraSettings status = CameraSettings.getInstance();
        status.isMovieModeAllowed = true;
        status.isExposureAllowed = true;
        status.isWhiteBalanceAllowed = true;
        status.isFocusAllowed = true;
        status.isApertureAllowed = true;
        status.isStillModeAllowed = true;
        status.isShutterAllowed = true;
        status.isDriveModeAllowed = true;
        status.isIsoAllowed = true;
        status.isMeteringAllowed = true;
        status.isFlashAllowed = true;
        status.isSpecialModeFallback = false;
        status.liveViewAutoStart = CameraSettings.defaultLiveViewAutoStart();
        // cachedFlag is rebuilt from bit 0x100 of CameraSettings.getYLevel(), and
        // defaultPropertyCode returns to 16777736.
        status.cachedFlag = (CameraSettings.getYLevel() & 0x100) != 0;
        status.isCachedValid = false;
        status.isTrustedMode = false;
        status.isMenuLocked = false;
        status.isAfLocked = false;
        status.isRecordingPaused = false;
        status.isRequestedStop = false;
        status.isTouchPanelEnabled = false;
        status.focusMode = 1;
        status.sourceResult = true;
        status.sourceChecked = false;
        status.defaultPropertyCode = 16777736;
        status.isLegacyFocusSupported = false;
        status.wirelessConnectedCache = null;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // resumed is cleared first, so every shooting decision from here on treats the screen as
        // paused.
        this.resumed = false;
        // restoreSettings gets true when the activity is only pausing and false when it is
        // finishing.
        this.settingController.restoreSettings(!isFinishing(), false);
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        // When no preview is visible, the auto start flag records whether live view should come
        // back: it is false only in live view mode 1 with output device 0.
        if (!this.previewController.isPreviewVisible()) {
            CameraSettings.getInstance().liveViewAutoStart = camera.getLiveViewMode() != 1 || camera.getLiveViewStatus().outputDevice != 0;
        }
        // resetToLiveView returns the screen to captureMode 1 even from a preview, so onResume
        // starts from live view.
        resetToLiveView();
        if (this.settingController != null) {
            this.settingController.pendingActivity = null;
        }
        // When only pausing, AF is released unless focusMode is 1 or a stop was requested. Live
        // view is stopped outside remote mode, keeping it for shooting mode 50, and cancelled
        // otherwise. The LiveView is then removed.
        if (!isFinishing()) {
            if (CameraSettings.getInstance().focusMode != 1 && !CameraSettings.getInstance().isRequestedStop) {
                sendAfCommand(false);
            }
            resetReleaseView();
            if (camera.getLiveViewMode() != 0 && !CameraSettings.getInstance().isRemoteModeActive()) {
                if (camera.hasProperty(1024) && ((Integer) camera.shootingModeProperty.getResult()).intValue() == 50) {
                    stopLiveView(true);
                } else {
                    stopLiveView(false);
                }
            } else {
                cancelShooting();
            }
            removeLiveView();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed and lastConfiguration are set before anything can call back into
        // handleShootingState.
        this.resumed = true;
        this.lastConfiguration.setTo(getResources().getConfiguration());
        EOSCamera camera = EOSCore.instance.camera;
        // Without a connected camera, handleBack runs, which finishes the activity.
        if (camera == null || !camera.connected) {
            handleBack();
            return;
        }
        EventBus eventBus = EventBus.instance;
        // Registered here and removed in onDestroy.
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        // Live view mode 0 ends shooting. Status 1 on output device 0 requests shooting in record
        // mode. Any other status uses the auto start flag stored by onPause or
        // handleShutterButton.
        if (camera.getLiveViewMode() == 0) {
            endShooting(false);
        } else if (camera.getLiveViewStatus() != null && camera.getLiveViewStatus().status == 1 && camera.getLiveViewStatus().outputDevice == 0) {
            handleShootingState(true, true);
        } else {
            handleShootingState(CameraSettings.getInstance().liveViewAutoStart, true);
        }
        updateAllViews();
        // An automatic mode change closes the screen at once; otherwise a valid shooting mode
        // closes it through the high priority message.
        if (CameraSettings.isAutoModeChange()) {
            removeCaptureScreenNow();
        } else if (CameraSettings.getInstance().isShootingModeValid()) {
            removeCaptureScreen();
        }
        if (this.settingController != null) {
            this.settingController.pendingActivity = this;
        }
        checkDigitalZoom(false);
        // Only while an external link is connecting: result code 111 shows the link mode dialog,
        // and the link state is reset in either case.
        if (!ExternalAppLinkManager.getInstance().connecting) {
            return;
        }
        AccountCheckResult lastResult = ExternalAppLinkManager.getInstance().lastResult;
        if (lastResult != null && lastResult.code == 111) {
            String msg = getString(R.string.str_external_disable_link_mode_back_top);
            showDialog(msg, MessageId.MSG_ID_COMMON_EXTERNAL_ERR);
        }
        ExternalAppLinkManager.getInstance().resetLinkState();
    }

    /**
     * false collapses the thumbnail by clearing thumbnailExpanded. true only hides the rating view
     * and keeps the flag, so updatePreviewLayout can reopen it after full screen.
     */
    public final void restoreThumbnailView(boolean restoreSize) {
        if (!restoreSize) {
            this.thumbnailExpanded = false;
        }
        updateRatingButton();
        if (this.previewController.ratingView != null) {
            this.previewController.ratingView.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches the LiveView from its parent and drops it, so the next attachLiveView creates a
     * fresh one with the current noLvFrameMode.
     */
    public final void removeLiveView() {
        if (this.liveView != null) {
            ViewGroup parent = (ViewGroup) this.liveView.getParent();
            if (parent != null) {
                parent.removeView(this.liveView);
            }
            this.liveView = null;
        }
    }

    /**
     * Counterpart of resetToLiveView for the preview modes: the setting controller leaves live
     * view handling, and the buttons that work only in live view follow.
     */
    public final void prepareForPreview() {
        this.settingController.isPreviewMode = true;
        updateDispPropButton();
        updateFlashButton();
    }

    public final void resetToLiveView() {
        // Already in live view, nothing happens. Otherwise the preview is hidden along with its
        // thumbnails, container and name, the setting controller leaves preview mode and restores
        // its settings, and every button and constraint is refreshed for captureMode 1.
        if (this.captureMode == 1) {
            return;
        }
        setCaptureMode(1);
        CapturePreviewController previewController = this.previewController;
        previewController.hidePreview();
        previewController.thumbnailView.setVisibility(View.GONE);
        previewController.container.setVisibility(View.GONE);
        previewController.active = false;
        this.previewController.setNameVisible(false);
        restoreThumbnailView(false);
        CaptureSettingController settingController = this.settingController;
        settingController.isPreviewMode = false;
        settingController.restoreSettings(false, false);
        updateSelectTabs();
        updateDispPropButton();
        updatePreviewSelected();
        updateFlashButton();
        updatePreviewLayout();
        updateConstraintLayout(1);
    }

    /**
     * Closes the screen in stages. Without a camera, or after a disconnect, it finishes at once.
     * Otherwise it returns without closing while live view mode, a connectivity check or a stop
     * request is active, and for product types 2, 3, 4, 6 and 7 until their live view state allows
     * it.
     */
    public final void handleBack() {
        EOSCore eosCore = EOSCore.instance;
        EOSCamera camera = eosCore.camera;
        if (camera == null || !camera.connected) {
            finish();
            return;
        }
        if (CameraSettings.getInstance().isDisconnected) {
            finish();
            return;
        }
        if (CameraSettings.isLiveViewMode() || ConnectivityCheck.isActive() || CameraSettings.getInstance().isRequestedStop) {
            return;
        }
        if (!CameraSettings.isAutoModeChange()) {
            EOSCamera eosCamera = eosCore.camera;
            if (eosCamera != null && eosCamera.connected) {
                int state = eosCamera.getProductType();
                if (state == 3 || state == 4 || state == 6 || state == 7) {
                    // Types 3, 4, 6 and 7 need live view running and a stop requested; type 2 only
                    // needs live view running.
                    if (!eosCamera.getLiveViewStatus().running || !CameraSettings.getInstance().isStopRequested()) {
                        return;
                    }
                } else if (state == 2 && !eosCamera.getLiveViewStatus().running) {
                    return;
                }
            }
        }
        int focusMode = CameraSettings.getInstance().focusMode;
        // focusMode 2 or 4 means an AF command is in flight; a repeated close attempt also returns
        // here because finishing is already set.
        if (focusMode == 4 || focusMode == 2 || this.finishing) {
            return;
        }
        // From here the close goes on. A movie-capable camera in still/movie mode 1 first releases
        // AF, and the 16778274 event then stops live view; in remote mode it instead stops while
        // keeping live view. Shooting mode 50 also keeps it, and any other case stops fully.
        // stopLiveView calls finish directly when no stop request is needed.
        this.finishing = true;
        this.touchBlocked = true;
        if (camera.supportsMovie() && camera.getStillMovieMode() == 1) {
            if (CameraSettings.getInstance().focusMode != 1) {
                sendAfCommand(false);
                return;
            } else if (CameraSettings.getInstance().isRemoteModeActive()) {
                stopLiveView(true);
                return;
            }
        }
        if (camera.hasProperty(1024) && ((Integer) camera.shootingModeProperty.getResult()).intValue() == 50) {
            stopLiveView(true);
            return;
        }
        stopLiveView(false);
    }

    /**
     * The remote live view switch of the live-view settings: a running live view is stopped, and
     * otherwise it is started again (startShooting).
     */
    public final void toggleRemoteLiveView() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || this.finishing) {
            return;
        }
        // A missing status counts as not running, so the start path is taken.
        BitFlagsDecoder status = camera.getLiveViewStatus();
        if (status != null && status.running) {
            stopLiveView(true);
        } else {
            startShooting();
        }
    }

    /**
     * Only for a connected camera that supports live view rotation, outside a LIMITED launch. mode
     * true sends parameter 0 and false sends 1, with two retries, and the result goes to
     * LvModeCallback. A failed guard ends the call with nothing queued.
     */
    public final void requestLvMode(boolean mode) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected || !camera.supportsLvRotate() || this.captureLaunchMode == LimitType.LIMITED) {
            return;
        }
        LvModeCallback handler = new LvModeCallback(this, mode);
        int commandParam = !mode ? 1 : 0;
        try {
            SdkException.throwIfConditionMet(!camera.connected, CameraErrorCode.ERROR_COMMON_4);
            EOSSendCommand command = new EOSSendCommand(camera);
            command.commandParam = commandParam;
            command.retryCount = 2;
            command.listener = new CameraEventHandler2(camera, 3, handler);
            TaskQueue.instance.enqueue(command);
        } catch (Exception e) {
        }
    }

    /**
     * The argument becomes CameraSettings.isTrustedMode. The record and release views and both
     * setting lists are refreshed, an open setting panel is closed, and the info view recomputes
     * the available shots.
     */
    public final void setVrLensState(boolean isTrustedMode) {
        CameraSettings.getInstance().isTrustedMode = isTrustedMode;
        updateRecordButton();
        updateReleaseView();
        CaptureSettingController settingController = this.settingController;
        settingController.primarySettingView.refreshItems();
        settingController.secondarySettingView.refreshItems();
        if (settingController.panelVisible) {
            settingController.panelVisible = false;
            settingController.showSetting(CaptureParam.NONE);
        }
        CCCaptureInfoView infoView = (CCCaptureInfoView) findViewById(R.id.cc_capture_info_view);
        if (infoView != null) {
            infoView.updateAvailShots();
        }
    }

    public final void stopLiveView(boolean keepLiveView) {
        // Pending handler callbacks are cleared first, as in startShooting. Without a camera, a
        // closing screen finishes at once.
        this.handler.removeCallbacksAndMessages(null);
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            if (this.finishing) {
                finish();
            }
            return;
        }
        // isLiveShowing is true when the camera is ready and live view is not kept. A stop request
        // goes out when there is no status, when showing and running, or when not showing and the
        // output device is nonzero; the callback receives the camera and keepLiveView. Example:
        // keepLiveView true with device 0 sends nothing, and a finishing screen closes.
        boolean isLiveShowing = isCameraReadyForShoot() && !keepLiveView;
        BitFlagsDecoder info = camera.getLiveViewStatus();
        if (info == null || (isLiveShowing && info.running) || (!isLiveShowing && info.outputDevice != 0)) {
            EOSCamera eosCamera = EOSCore.instance.camera;
            int mode = eosCamera != null && eosCamera.isUsbConnection() ? 2 : 8;
            camera.setLiveView(false, mode, isLiveShowing, false, new b4_2(3, this, camera, keepLiveView));
            return;
        }
        if (this.finishing) {
            finish();
        }
    }
}
