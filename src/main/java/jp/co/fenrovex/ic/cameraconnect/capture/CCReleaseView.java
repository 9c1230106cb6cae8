/*
 * Capture panel holding an AF button, a release button and an AF guide; it reacts to camera events
 * from the shared EventBus and sends focus or release commands to the connected EOSCamera. The
 * constructor inflates the layout, wires the touch handlers and registers for core and camera
 * events, and onDetachedFromWindow unregisters. Camera event code 68 carries a state integer that
 * drives the static flags releasePressed, bulbDisplayed and afPending. resetCaptureState replays
 * release and focus commands from those flags and CameraSettings, then refreshes the buttons
 * through updateReleaseButton and updateAfButton.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.ImageHeader;

import app.analytics.CameraEventHandler;
import app.callback.DialogFactory;
import app.image.TaskHolder;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

public class CCReleaseView extends FrameLayout implements CameraEventListener2 {

    /**
     * Set through setViewMode; FIXED_AF makes updateReleaseButton hide and disable the release
     * button.
     */
    public AfMode afMode = AfMode.NORMAL;
    /**
     * Cleared by updateReleaseButton on its non-bulb path; while true, lock states 1 to 3 and 8 do
     * not bring a gone AF button back.
     */
    public boolean hideAfButton = false;

    public final View afButton;
    public final View releaseButton;
    public final View afGuide;
    /**
     * Static like bulbDisplayed and afPending, so every instance shares one value; set by lock
     * states 5 and 6, and cleared by lock states 1 to 3 and 8, by an AsyncResult of kind 1046 with
     * result 0, or by event code 3.
     */
    public static boolean releasePressed = false;

    /**
     * Set by lock state 7 only while long-tap bulb is enabled and the menu lock is on; it is
     * always cleared together with releasePressed.
     */
    public static boolean bulbDisplayed = false;
    /**
     * Set by handleAfRequest when it starts focusing, which blocks further AF starts until event
     * code 3 clears it; while set, resetCaptureState and updateViewState call startAutoFocus.
     */
    public static boolean afPending = false;

    public final DialogFactory afCallback;

    public CCReleaseView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        // Two handlers of the same class, told apart only by the integer passed in, serve the AF
        // and release buttons.
        ReleaseTouchListener afTouchHandler = new ReleaseTouchListener(this, 0);
        ReleaseTouchListener releaseTouchHandler = new ReleaseTouchListener(this, 1);
        afCallback = new DialogFactory(this, 3);

        // Inflation must come before the lookups below, because findViewById only finds children
        // already added to this view.
        LayoutInflater.from(context).inflate(R.layout.capture_release_view, this);

        afButton      = this.findViewById(R.id.capture_af_button);
        releaseButton = this.findViewById(R.id.capture_release_button);
        afGuide       = this.findViewById(R.id.capture_af_guide);

        afButton     .setOnTouchListener(afTouchHandler);
        releaseButton.setOnTouchListener(releaseTouchHandler);

        // With no connected camera this leaves the inflated defaults untouched.
        updateReleaseButton();

        EventBus eventBus = EventBus.instance;
        // Registration happens once here and is undone in onDetachedFromWindow, so events reach
        // this view from construction until it is detached.
        eventBus.addListener(EventType.EOS_CORE_EVENT,    this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT,  this);
    }

    public void setViewMode(AfMode mode) {
        afMode = mode;
        updateReleaseButton();
    }

    /**
     * True only when a connected camera has an image header result present and its type is 1.
     */
    public static boolean isCameraReadyForAf(CCReleaseView view) {
        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj != null && cameraObj.connected) {
            AsyncResult asyncResult = cameraObj.imageHeaderResult;
            if (asyncResult != null) {
                ImageHeader result = (ImageHeader) asyncResult.getResult();
                if (result != null && result.type == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true for a connected camera that supports bulb shooting unless the
     * CAPTURE_SET_LONG_TAP_BULB_SHOOT preference is stored as true; with no preferences object it
     * also returns true.
     */
    public static boolean isLongTapBulbEnabled() {
        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj != null && cameraObj.connected) {
            if (cameraObj.supportsBulbShooting()) {
                SharedPreferences prefs = AppPreferences.instance.preferences;
                return prefs == null || !prefs.getBoolean("CAPTURE_SET_LONG_TAP_BULB_SHOOT", false);
            }
            return false;
        }
        return false;
    }

    public static boolean isAfButtonVisible() {
        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj != null && cameraObj.connected) {
            SharedPreferences prefs = AppPreferences.instance.preferences;
            // All three must hold: the CAPTURE_SET_DISP_AF_BTN preference is true, the camera is a
            // special model, and the long-tap bulb movie layout used by updateReleaseButton is not
            // in effect.
            return (prefs != null && prefs.getBoolean("CAPTURE_SET_DISP_AF_BTN", false))
                    && cameraObj.isSpecialModel()
                    && (!isLongTapBulbEnabled() || !CameraSettings.isMovieModeType());
        }
        return false;
    }

    /**
     * Re-issues the release for an AF lock while the release button holds no lock of its own (its
     * lift sends its own release), and focus for whatever pending state the settings record.
     */
    public static void updateViewState(CCReleaseView view) {
        CameraSettings settings = CameraSettings.getInstance();
        if (settings.isAfLocked && !settings.isMenuLocked) {
            view.startReleaseShutter();
        }
        if (settings.isRecordingPaused || afPending) {
            view.startAutoFocus();
        }
    }

    /**
     * Unlike the static queries above, this checks only that a camera object exists, not that it
     * is connected.
     */
    public final void startReleaseShutter() {
        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj == null) return;

        cameraObj.pressShutterButton(1, true, new ReleaseViewCallback(this, 1));
    }

    public final void startAutoFocus() {
        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj == null) return;

        cameraObj.setAutoFocus(0, new ReleaseViewCallback(this, 0));
    }

    /**
     * Returns true, after passing 129 and CC_NOTIFY_CAPTURE_APP_ERROR to the call below, when the
     * shutter controller is awaiting a response or its delay timer's fire() returns true;
     * handleAfRequest then drops the AF request.
     */
    public final boolean showAppError() {
        ShutterController shutterController = ShutterController.instance;
        if ((shutterController != null)
                && (shutterController.awaitingResponse
                || (shutterController.delayTimer != null
                && shutterController.delayTimer.fire()))) {
            androidx.emoji2.text.s_2.B(getContext(), 129, "CC_NOTIFY_CAPTURE_APP_ERROR");
            return true;
        }
        return false;
    }

    /**
     * When shootFromUi is false the request is a no-op unless CameraSettings reports the camera
     * ready; when true that check is skipped.
     */
    public final void handleAfRequest(boolean shootFromUi) {
        EOSCamera cameraObj = EOSCore.instance.camera;
        if (cameraObj == null) return;

        if (!shootFromUi) {
            CameraSettings settings = CameraSettings.getInstance();
            if (!CameraSettings.isCameraReady()) {
                return;
            }
        }

        int modeId = cameraObj.modelId;
        boolean abPendingCustomWb = false;
        // Custom function 1804 is consulted only for the listed model ids; every other model
        // leaves abPendingCustomWb false.
        switch (modeId) {
            case -2147482999:
            case -2147482878:
            case -2147482843:
            case -2147482840:
            case -2147482807:
            case -2147482800:
            case -2147482750:
            case -2147482623: {
                // The map is read while holding its monitor.
                synchronized (cameraObj.customFunctions) {
                    EOSData.EOSCustomFunction aebFunc =
                            cameraObj.customFunctions.get(1804);
                    // At least four settings are needed; for example settings [0, 0, 0, 1] make
                    // abPendingCustomWb true, while a list of three entries leaves it false.
                    if (aebFunc != null && aebFunc.settings != null && aebFunc.settings.size() > 3) {
                        abPendingCustomWb = aebFunc.settings.get(3).intValue() != 0;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }

        // A nonzero setting refuses the AF request: a message is queued only if image quality is
        // allowed and TaskHolder accepts the MSG_ID_CAPTURE_AF_CUSTOMIZED entry, and no focus
        // command is sent either way.
        if (abPendingCustomWb) {
            CameraSettings settings = CameraSettings.getInstance();
            if (settings.isImageQualityAllowed && TaskHolder.getInstance()
                    .addEntry(
                            MessageId.MSG_ID_CAPTURE_AF_CUSTOMIZED,
                            CCMessagePriority.PRIORITY_MID,
                            afCallback
                    )) {
                Message2 message = new Message2(MessageId.MSG_ID_CAPTURE_AF_CUSTOMIZED);
                message.setContents(
                        null,
                        this.getResources().getString(R.string.str_capture_disable_af_button_customize),
                        R.string.str_common_ok, 0, true, false
                );
                TaskHolder.getInstance().enqueueMessage(message, false, false, false);
            }
            return;
        }

        // afPending is set before setAutoFocus, so a second request that arrives before event code
        // 3 does nothing; isRecordingPaused is also set, which makes resetCaptureState and
        // updateViewState issue startAutoFocus later.
        if (!afPending) {
            if (showAppError()) {
                return;
            }
            afPending = true;
            CameraSettings.getInstance().isRecordingPaused = true;
            // Focus starts with argument 1 here, while startAutoFocus sends 0.
            cameraObj.setAutoFocus(1, new CameraEventHandler(17));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        // Removes both registrations made in the constructor.
        EventBus.instance.removeListener(CCReleaseView.this);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 task) {
        int code = task.value;
        Object data = task.target;

        // Code 68 carries an Integer lock state; values outside 1 to 3 and 5 to 8 are ignored.
        if (code == 68) {
            int lockState = (Integer) data;
            switch (lockState) {
                default:
                    return;
                // State 8 is ignored when long-tap bulb is off, only triggers a release while the
                // menu lock is on, and otherwise falls through to the handling of states 1 to 3.
                case 8:
                    if (!isLongTapBulbEnabled()) {
                        return;
                    }
                    if (CameraSettings.getInstance().isMenuLocked) {
                        CCReleaseView.this.startReleaseShutter();
                        return;
                    }
                    // Otherwise handled like the cases below.
                case 1:
                case 2:
                case 3:
                    // The flags are cleared before resetCaptureState, so one press resets only
                    // once: a later state 1 to 3 finds both flags false.
                    if (CCReleaseView.releasePressed || CCReleaseView.bulbDisplayed) {
                        bulbDisplayed = false;
                        releasePressed = false;
                        resetCaptureState();
                    }
                    if (releaseButton.isSelected()) {
                        releaseButton.setSelected(false);
                    }
                    // Brings back an AF button hidden by the bulb layout, unless hideAfButton is
                    // set.
                    if (afButton.getVisibility() == GONE && !hideAfButton) {
                        updateAfButton();
                    }
                    return;
                case 7:
                    if (CCReleaseView.this.isLongTapBulbEnabled()
                            && CameraSettings.getInstance().isMenuLocked) {
                        CCReleaseView.bulbDisplayed = true;
                    }
                    return;
                case 5:
                case 6:
                    // Recorded even when long-tap bulb is off, but the release button is refreshed
                    // only when it is on.
                    CCReleaseView.releasePressed = true;
                    if (!isLongTapBulbEnabled()) {
                        return;
                    }
                    CCReleaseView.this.updateReleaseButton();
                    return;
            }
        } else {
            // Code 38 carries an AsyncResult; only kind 1046 with result 0, arriving while a press
            // or bulb flag is set, clears the flags and runs resetCaptureState.
            if (code == 38) {
                if (!(((AsyncResult) data).kind == 1046)) {
                    return;
                }
                if (((Integer) ((AsyncResult) data).getResult()) != 0
                        || !(releasePressed || bulbDisplayed)) {
                    return;
                }
                bulbDisplayed = false;
                releasePressed = false;
                resetCaptureState();
                return;
            }
            if (code != 3) {
                return;
            }
            // Code 3 clears all three shared flags without touching the buttons or sending
            // commands.
            bulbDisplayed = false;
            releasePressed = false;
            afPending = false;
        }
    }

    /**
     * Replays release and focus commands from the CameraSettings flags and afPending, then
     * refreshes the buttons; for example, a pending AF with no locks sends only startAutoFocus
     * before the refresh.
     */
    public final void resetCaptureState() {
        CameraSettings settings = CameraSettings.getInstance();
        if (settings.isMenuLocked || settings.isAfLocked) {
            startReleaseShutter();
        }
        if (settings.isRecordingPaused || afPending) {
            startAutoFocus();
        }
        updateReleaseButton();
    }

    public final void updateReleaseButton() {
        EOSCamera cameraObj = EOSCore.instance.camera;
        // With no connected camera the buttons keep their current state.
        if (cameraObj != null && cameraObj.connected) {
            // In the long-tap bulb movie layout the release button shows as selected and both AF
            // views are gone; otherwise hideAfButton is cleared and updateAfButton decides.
            if (this.isLongTapBulbEnabled() && CameraSettings.isMovieModeType()) {
                this.releaseButton.setSelected(true);
                this.afButton.setVisibility(GONE);
                this.afGuide.setVisibility(GONE);
            } else {
                hideAfButton = false;
                updateAfButton();
            }
            // INVISIBLE rather than GONE keeps the release button's slot in the layout.
            if (this.afMode == AfMode.FIXED_AF) {
                this.releaseButton.setVisibility(INVISIBLE);
                this.releaseButton.setEnabled(false);
            } else {
                this.releaseButton.setVisibility(VISIBLE);
                this.releaseButton.setEnabled(true);
            }
        }
    }

    public final void updateAfButton() {

        // The guide is hidden on every call, whichever branch follows.
        this.afGuide.setVisibility(GONE);

        if (!isAfButtonVisible()) {
            this.afButton.setVisibility(GONE);
        }
        else {
            // setY(getTop()) or setX(getLeft()) zeroes the translation on one axis: the vertical
            // one when the AF button's top lies past the release button's bottom, the horizontal
            // one otherwise.
            if (this.afButton.getTop() > this.releaseButton.getBottom()) {
                this.afButton.setY(this.afButton.getTop());
            } else {
                this.afButton.setX(this.afButton.getLeft());
            }
            this.afButton.setSelected(false);

            if (this.afButton.getVisibility() != VISIBLE) {
                this.afButton.setVisibility(VISIBLE);
            }
        }
    }
}
