/*
 * Runs the capture screen's setting overlays: which setting is open, the view or camera action
 * each one brings, and a flash-setting session that takes over the bottom layout. Setting views
 * report back through onItemChanged and onItemReset, and both go through showSetting. showSetting
 * either builds a view and places it with addSettingView, or changes a camera property, or queues
 * a TaskHolder message. A flash session moves captureMode from 1 to 2 in beginSettingSession, then
 * to 3 or 4 in startFlashSetting, and back to 1 in clearSettingViews. It shares state with
 * ShutterController.instance and with CameraSettings.captureMode, which mirrors currentSetting.
 * The view fields (overlayContainer, both setting bars, afTrackingView, bottomLayout, flashLayout,
 * flashIcon) must be set before these methods run, because most of them use the fields without
 * null checks.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import androidx.constraintlayout.widget.ConstraintSet;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics2.CameraAnalytics;
import app.callbacks.ActionHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.seekbar.ModeSeekBarListener;
import app.analytics.ConnectivityCheck;
import app.touch.ArrowTouchListener;
import app.image.CAssistSliderView;
import app.image.TaskHolder;
import app.libversion.MultiHelper;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EventBus;
import com.google.firebase.analytics.FirebaseAnalytics;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

/**
 * Also listens to camera events so the AF tracking view can follow changes to one camera property
 * while the AF setting is open.
 */
public final class CaptureSettingController implements DispItemListener, CameraEventListener2 {
    public CCSelectSettingView subFlashView;
    public CCSelectSettingView allFlashView;
    public FlashSettingView flashSettingPanel;
    public View flashIndicatorView;
    public ImageView flashIcon;
    public boolean landscape;
    public ViewGroup overlayContainer;
    public CCSelectSettingView primarySettingView;
    public CCSelectSettingView secondarySettingView;
    public ViewGroup currentView;
    public CCCaptureAfTrackingView afTrackingView;
    public ConstraintLayout bottomLayout;
    public ConstraintLayout flashLayout;
    public CCSelectSettingView mainFlashView;
    /**
     * The setting now open, or NONE. showSetting writes it and copies it into
     * CameraSettings.captureMode, and addSettingView reads it to decide where the view goes.
     */
    public CaptureParam currentSetting = CaptureParam.NONE;

    public boolean panelVisible = true;
    public boolean settingsHidden = false;
    // 1: idle, 2: flash setting session starting, 3: external flash, 4: built-in flash
    public int captureMode = 1;

    public CCCaptureActivity pendingActivity = null;
    /**
     * Refreshed by setCaptureMode; it may stay null, and then a mode change only updates the
     * field. Views are built with captureActivity instead.
     */
    public CCCaptureActivity activity = null;
    /** True while the capture screen shows a preview instead of live view. */
    public boolean isPreviewMode = false;
    /** 1 while the flash detail panel is open (CaptureDetailType.FLASH), 0 otherwise. */
    public int detailMode = 0;

    // ── Message handler callbacks ─────────────────────────────────────────────
    public final CaptureMessageHandler qualityCallback = new CaptureMessageHandler(this, 0);
    /**
     * These handlers go to TaskHolder.addEntry with one message id each. qualityCallback is for
     * the quality message, soundCallback for movie sound, flashFiringCallback for the firing
     * request and commonCallback for plain OK dialogs. The constructor's int tells the handler
     * which one it is.
     */
    public final CaptureMessageHandler soundCallback = new CaptureMessageHandler(this, 1);
    /**
     * Registered for the flash detail message by showDetail and by the ordinal 41/42 branch of
     * showSetting. Both of those set detailMode to 1 when addEntry accepts it.
     */
    public final ActionHandler flashDetailCallback = new ActionHandler(3, this);
    public final CaptureMessageHandler flashFiringCallback = new CaptureMessageHandler(this, 2);
    public final CaptureMessageHandler commonCallback = new CaptureMessageHandler(this, 3);

    /**
     * Context for every view this controller builds, and the source of strings for showMessage.
     */
    public final CCCaptureActivity captureActivity;

    public CaptureSettingController(CCCaptureActivity activity) {
        this.captureActivity = activity;
    }

    /**
     * A setting view picked an item. It goes through the same path as a tap on the setting bar, so
     * picking the open non-persistent setting again closes it.
     */
    @Override
    public final void onItemChanged(CaptureParam setting) {
        showSetting(setting);
    }

    /**
     * Only acts when the reset setting is the one open; a reset of any other setting is ignored.
     */
    @Override
    public final void onItemReset(CaptureParam setting) {
        if (currentSetting == setting) {
            // These are the flash detail sub-settings. Closing one of them while a flash session
            // is running returns to the FLASH setting instead of closing everything.
            if (setting == CaptureParam.FL_MODE
                    || setting == CaptureParam.FL_ZOOM
                    || setting == CaptureParam.FL_SYNCHRO_TIMING
                    || setting == CaptureParam.FL_COUNT
                    || setting == CaptureParam.FL_FREQUENCY
                    || setting == CaptureParam.FL_COMP
                    || setting == CaptureParam.FL_OUTPUT
                    || setting == CaptureParam.FL_SIMPLE_OUTPUT
                    || setting == CaptureParam.FL_FEB
                    || setting == CaptureParam.FL_RATIO_CONTROL
                    || setting == CaptureParam.FL_GROUP_DETAIL
                    || setting == CaptureParam.FL_WIRELESS_DETAIL) {
                // In idle mode (1) there is no flash session to return to, so the code falls
                // through to close.
                if (captureMode != 1) {
                    showSetting(CaptureParam.FLASH);
                    return;
                }
            }
            // Any other reset, or a flash sub-setting reset in idle mode, closes the overlay.
            showSetting(CaptureParam.NONE);
        }
    }

    /**
     * Most camera events are ignored. Only one event kind that carries an AsyncResult with one
     * property code triggers a re-check.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 event) {
        if (event.kind == 39) {
            AsyncResult props = (AsyncResult) event.target;
            // updateAfTrackingVisibility returns at once unless the EVFAF setting is open, so this
            // costs little while other settings are shown.
            if (props != null && props.kind == 16778341) {
                updateAfTrackingVisibility();
            }
        }
    }

    /**
     * Closes the open setting; outside idle mode the flash session is ended
     * instead unless it is kept or still starting.
     */
    public final void restoreSettings(boolean keepFlashSession, boolean force) {
        // A forced call, or any call in idle mode, just closes the open setting. Otherwise the
        // flash session is torn down, unless keepFlashSession is true or the session is still
        // starting (mode 2), and then nothing changes.
        if (!force && this.captureMode != 1) {
            if (!keepFlashSession && this.captureMode != 2) {
                clearSettingViews();
            }
        } else {
            showSetting(CaptureParam.NONE);
        }
    }

    /**
     * Returns the controller to idle and removes every flash-session view. This is the single exit
     * of a session: cancelFlashSetting, startFlashSetting (on no usable flash) and
     * hideSettingsIfIdle all end here.
     */
    public final void clearSettingViews() {
        // Set first so that updateFlashIcon and updateFlashIndicator further down see mode 1,
        // which hides the icon and drops the indicator.
        setCaptureMode(1);

        // Tear down the shutter controller of the flash session
        ShutterController controller = ShutterController.instance;
        if (controller != null) {
            // The timer is cancelled before the controller is dropped so that it cannot fire
            // against a cleared session.
            TimeoutTimer timer = controller.delayTimer;
            if (timer != null) {
                timer.cancel();
            }
            // Unregistered from the EventBus and its callbacks cleared, so it gets no more camera
            // events and holds no reference back here. Nulling the singleton makes
            // beginSettingSession build a fresh one.
            EventBus.instance.removeListener(controller);
            controller.shutterListener = null;
            controller.pendingCallback = null;
            ShutterController.instance = null;
        }

        // Close the active setting panel
        showSetting(CaptureParam.NONE);

        // Remove flash settings panel from bottom layout
        if (flashSettingPanel != null) {
            this.bottomLayout.removeView(flashSettingPanel);
            flashSettingPanel = null;
        }

        // Remove all inline flash views from the flash row
        flashLayout.removeAllViews();
        // References are dropped after removeAllViews, so the next session's addFlashView builds
        // new views instead of reusing detached ones.
        mainFlashView = null;
        subFlashView = null;
        allFlashView = null;

        // Remove the flash indicator
        if (flashIndicatorView != null) {
            // The indicator sits in bottomLayout but is detached from whatever parent holds it.
            if (flashIndicatorView.getParent() != null) {
                ((ViewGroup) flashIndicatorView.getParent()).removeView(flashIndicatorView);
            }
            flashIndicatorView = null;
        }

        // The whole bottom area is hidden; updateFlashViews and startFlashSetting make it visible
        // again.
        this.bottomLayout.setVisibility(View.GONE);

        // With captureMode now 1 this hides the flash icon.
        updateFlashIcon();

        // showSetting(NONE) above has already shown both setting bars; settingsHidden, set once
        // the preview has been opened, does not hide them again.
        if (!settingsHidden) {
            primarySettingView.setVisibility(View.VISIBLE);
            secondarySettingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends an active flash setting session unless the shutter is operating or its
     * timer is still running.
     */
    public final void hideSettingsIfIdle() {
        // Only modes 3 and 4, an active external or built-in session, are ended here. Idle and
        // starting sessions are left alone.
        int mode = captureMode;
        if (mode != 1 && mode != 2) {
            ShutterController controller = ShutterController.instance;
            // A shutter request still waiting for an answer keeps the session.
            if (controller == null || !controller.awaitingResponse) {
                if (controller != null) {
                    TimeoutTimer timer = controller.delayTimer;
                    // A running delay timer also keeps it. A null timer counts as not running.
                    if (timer != null ? timer.isRunning() : false) {
                        return;
                    }
                }
                clearSettingViews();
            }
        }
    }

    /**
     * Turns off flash setting mode and removes the setting views.
     */
    public final void cancelFlashSetting() {
        // Only a session that is still starting (mode 2) can be cancelled. Sessions in modes 3 and
        // 4 end through clearSettingViews or hideSettingsIfIdle instead.
        if (captureMode != 2) {
            return;
        }
        EOSCamera eosCam = EOSCore.instance.camera;
        if (eosCam != null && eosCam.connected) {
            // The unlock is only sent while a camera is connected; the views are cleared either
            // way.
            eosCam.unlockSession(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
        }
        clearSettingViews();

        // clearSettingViews has already set mode 1. This call repeats the activity refresh.
        setCaptureMode(1);
    }

    /** Starts a flash setting session. */
    public final void beginSettingSession() {
        // Each guard below returns with nothing changed: not idle, a shutter answer pending, a
        // nonzero shooting state, or no connected camera.
        if (captureMode != 1)
            return;
        ShutterController sc = ShutterController.instance;
        if (sc != null && sc.awaitingResponse)
            return;
        if (ShutterController.getShootingState() != 0)
            return;
        EOSCamera eosCam = EOSCore.instance.camera;
        if (eosCam == null || !eosCam.connected)
            return;
        // Mode 2 is set before lockUi, so the activity already shows the starting state while the
        // camera is asked.
        setCaptureMode(2);

        // A null result or a nonzero code means the lock was not taken, and the else branch
        // returns to idle without creating any views.
        CameraErrorCode result = eosCam.lockUi();
        if (result != null && result.code == 0) {
            // Forced, so it takes the showSetting(NONE) path and closes whatever setting was open
            // before the session.
            restoreSettings(false, true);
            // The ShutterController singleton is created only once per session. clearSettingViews
            // nulls it when the session ends.
            if (ShutterController.instance == null) {
                ShutterController controller = new ShutterController();
                controller.pendingCallback = null;
                controller.pendingStatus = null;
                controller.awaitingResponse = false;
                controller.releaseStarted = false;
                controller.halfPressed = true;
                controller.pendingCommand = 0;
                controller.delayTimer = null;
                controller.shutterListener = null;
                ShutterController.instance = controller;
                EventBus bus = EventBus.instance;
                // Removing before adding keeps the controller registered once on the EventBus,
                // even if it was registered before.
                bus.removeListener(controller);
                bus.addListener(EventType.EOS_CAMERA_EVENT, controller);
            }
            // FlashResultCallback kind 0 gets the answer to this shutter request. A request that
            // cannot be issued ends the session at once through cancelFlashSetting.
            if (ShutterController.instance.requestShot(8222, 1, new FlashResultCallback(this, 0))) {
                // Both setting bars are hidden for the whole session. clearSettingViews shows them
                // again unless settingsHidden is set.
                primarySettingView.setVisibility(View.INVISIBLE);
                secondarySettingView.setVisibility(View.INVISIBLE);
                updateFlashIndicator();
            } else {
                cancelFlashSetting();
            }
        } else {
            setCaptureMode(1);
        }
    }

    /** Enters the external or built-in flash setting mode once the session has begun. */
    public final void startFlashSetting() {
        if (captureMode != 2)
            return;
        ShutterController sc = ShutterController.instance;
        if (sc != null) {
            // The controller's callback moves to FlashResultCallback kind 2 for the rest of the
            // session.
            sc.pendingCallback = new FlashResultCallback(this, 2);
        }
        EOSCamera eosCam = EOSCore.instance.camera;
        if (eosCam != null && eosCam.connected) {
            // The camera is unlocked before the flash type is read, so a session that ends here
            // does not leave it locked.
            eosCam.unlockSession(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
        }
        // 1 means no usable flash. It stays 1 when there is no controller, when pendingStatus is
        // null, or when pendingStatus is neither 0 nor 1.
        int newMode = 1;
        if (sc != null) {
            Integer flashType = sc.pendingStatus;
            if (flashType != null) {
                // pendingStatus 1 selects the external flash (mode 3) and 0 the built-in flash
                // (mode 4).
                if (flashType.intValue() == 1) {
                    if (eosCam != null) {
                        // Get flash ID from StroboExchangeHistory
                        EOSData.EOSStroboExchangeHistory stroboHist = eosCam.stroboExchangeHistory;
                        Integer flashId = null;

                        // The first strobe id is used only when the history exists, reports at
                        // least one exchange and holds an id. Otherwise flashId stays null.
                        if (stroboHist != null && stroboHist.exchangeCount > 0 && !stroboHist.strobeIds.isEmpty()) {
                            flashId = stroboHist.strobeIds.get(0);
                        }

                        // Firebase logging
                        CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                        if (analytics.loggingEnabled) {
                            // A missing id is logged as -1, which the 0x%08x format prints as
                            // 0xffffffff. An id of 18 prints as 0x00000012.
                            int flashIdValue = (flashId != null) ? flashId.intValue() : -1;
                            Bundle evtParams = new Bundle();
                            evtParams.putString("flash_id", String.format("0x%08x", Integer.valueOf(flashIdValue)));
                            analytics.firebaseAnalytics.a(evtParams, "cc_capt_flash_setting_ext");
                        }
                    }
                    // Mode 3 is set even when the camera object is null; only the analytics step
                    // needs it.
                    newMode = 3;
                } else if (sc.pendingStatus.intValue() == 0) {
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    if (analytics.loggingEnabled) {
                        analytics.firebaseAnalytics.a(null, "cc_capt_flash_setting_builtin");
                    }
                    newMode = 4;
                }
            }
        }
        // No usable flash type: the session is torn down instead of entering a flash mode.
        if (newMode == 1) {
            clearSettingViews();
            return;
        }
        // Mode first, then the icon, the bottom area, the indicator and the flash views.
        // updateFlashIndicator drops the indicator now that the mode is 3 or 4, and
        // updateFlashViews needs that mode to act.
        setCaptureMode(newMode);
        updateFlashIcon();
        this.bottomLayout.setVisibility(View.VISIBLE);
        updateFlashIndicator();
        updateFlashViews();
    }

    /**
     * Decides how a starting session goes on from the camera's flash firing property. With no
     * connected camera it cancels.
     */
    public final void checkFlashFiring() {
        EOSCamera eosCam = EOSCore.instance.camera;
        if (eosCam != null && eosCam.connected) {
            AsyncResult strobe = eosCam.flashFiringProperty;
            // A current value of 0 means the firing setting has to change before the session can
            // go on. Any other value, or no value, goes straight to startFlashSetting.
            if (strobe != null && strobe.getResult() != null && ((Integer) strobe.getResult()).intValue() == 0) {
                boolean sent = false;
                // With bit value 2 set in the property state, the firing change is asked for
                // through a message. Otherwise the user is only told it can't be changed.
                if ((strobe.getState() & 2) != 0) {
                    TaskHolder tasks = TaskHolder.getInstance();
                    MessageId msgId = MessageId.MSG_ID_CAPTURE_FLASH_SET_FIRING_ON;
                    // sent becomes true only when addEntry accepts flashFiringCallback and
                    // ConnectivityCheck.send reports the message sent.
                    if (tasks.addEntry(msgId, CCMessagePriority.PRIORITY_MID, flashFiringCallback)) {
                        sent = ConnectivityCheck.send(new Message2(msgId), false, false, false);
                    }
                } else {
                    showMessage(R.string.str_capture_flash_disable_set_firing_on);
                }
                // The explanatory-message branch never sets sent, so that path always cancels the
                // session too.
                if (!sent) {
                    cancelFlashSetting();
                }
                return;
            }
            startFlashSetting();
            return;
        }
        cancelFlashSetting();
    }

    /**
     * Does nothing without a connected camera. Otherwise it queues the movie sound message with
     * the wanted state as its object.
     */
    public final void setMovieSoundEnabled(boolean enabled) {
        EOSCamera eosCam = EOSCore.instance.camera;

        if (eosCam == null || !eosCam.connected) {
            return;
        }

        TaskHolder taskHolder = TaskHolder.getInstance();
        MessageId soundMessageId = MessageId.MSG_ID_CAPTURE_PARAM_SOUND;
        // When addEntry refuses soundCallback, nothing is queued and the call has no effect.
        boolean added = taskHolder.addEntry(soundMessageId, CCMessagePriority.PRIORITY_MID, soundCallback);

        if (added) {
            Message2 msg = new Message2(soundMessageId);
            msg.put(CCMessageParameter.id.MESSAGE_ANY_OBJECT, enabled);
            TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
        }
    }

    /**
     * Only acts in flash modes 3 and 4; for idle and starting sessions it returns.
     */
    public final void updateFlashViews() {
        if (captureMode == 1 || captureMode == 2)
            return;
        this.primarySettingView.setVisibility(View.INVISIBLE);
        this.secondarySettingView.setVisibility(View.INVISIBLE);
        // Landscape uses two horizontal rows, main at the top and sub at the bottom. Portrait uses
        // one vertical view that fills flashLayout. The views of the other orientation are removed
        // and dropped, so a rotation rebuilds the right set.
        if (this.landscape) {
            if (allFlashView != null) {
                ViewGroup parent = (ViewGroup) allFlashView.getParent();
                if (parent != null)
                    parent.removeView(allFlashView);
                allFlashView = null;
            }
            addFlashView(SettingSlot.FLASH_MAIN);
            addFlashView(SettingSlot.FLASH_SUB);
        } else {
            if (mainFlashView != null) {
                ViewGroup parent = (ViewGroup) mainFlashView.getParent();
                if (parent != null)
                    parent.removeView(mainFlashView);
                mainFlashView = null;
            }
            if (subFlashView != null) {
                ViewGroup parent = (ViewGroup) subFlashView.getParent();
                if (parent != null)
                    parent.removeView(subFlashView);
                subFlashView = null;
            }
            addFlashView(SettingSlot.FLASH_ALL);
        }
        // Shown again here because clearSettingViews and the initial state leave it GONE.
        this.bottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the flash detail panel (FLASH) as the flash detail message, or closes it (NONE).
     */
    public final void showDetail(CaptureDetailType type) {
        // FLASH opens the panel only when addEntry accepts flashDetailCallback, and detailMode
        // tracks that. Any other type resets detailMode and calls processNext for the same id.
        MessageId flashDetailId = MessageId.MSG_ID_CAPTURE_PARAM_FLASH_DETAIL;
        if (type == CaptureDetailType.FLASH) {
            if (TaskHolder.getInstance().addEntry(flashDetailId, CCMessagePriority.PRIORITY_MID, flashDetailCallback)) {
                this.detailMode = 1;
                TaskHolder.getInstance().enqueueMessage(new Message2(flashDetailId), false, false, false);
            }
        } else {
            this.detailMode = 0;
            TaskHolder.getInstance().processNext(flashDetailId);
        }
    }

    /**
     * Puts one flash view into flashLayout, creating it on first use or moving an existing one,
     * and pins it with constraints. Modes other than the three flash slots are ignored.
     */
    public final void addFlashView(SettingSlot mode) {
        if (flashLayout == null)
            return;
        CCSelectSettingView targetView;
        SettingSlot viewType;
        boolean horizontal;
        if (mode == SettingSlot.FLASH_MAIN) {
            viewType = SettingSlot.FLASH_MAIN;
            targetView = mainFlashView;
            horizontal = true;
        } else if (mode == SettingSlot.FLASH_SUB) {
            viewType = SettingSlot.FLASH_SUB;
            targetView = subFlashView;
            horizontal = true;
        } else if (mode == SettingSlot.FLASH_ALL) {
            viewType = SettingSlot.FLASH_ALL;
            targetView = allFlashView;
            horizontal = false;
        } else
            return;
        // A new view gets a generated id so the ConstraintSet below can address it. It is stored
        // in the matching field so later calls reuse it.
        if (targetView == null) {
            targetView = new CCSelectSettingView(captureActivity, horizontal);
            targetView.setType(viewType);
            targetView.setDispListener(this);
            targetView.setId(View.generateViewId());
            if (mode == SettingSlot.FLASH_ALL)
                allFlashView = targetView;
            else if (viewType == SettingSlot.FLASH_MAIN)
                mainFlashView = targetView;
            else
                subFlashView = targetView;
        } else {
            // An existing view is detached first, because ViewGroup.addView throws when the child
            // already has a parent.
            if (targetView.getParent() != null) {
                ViewGroup parent = (ViewGroup) targetView.getParent();
                parent.removeView(targetView);
            }
        }
        // Added before the ConstraintSet is cloned, so the clone already contains the view's id.
        this.flashLayout.addView(targetView);
        int viewId = targetView.getId();
        float density = this.flashLayout.getResources().getDisplayMetrics().density;
        // 52dp in pixels, truncated. A density of 2.0 gives 104px, and 2.625 gives 136.
        int minSizePx = (int) (density * 52.0f);
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(this.flashLayout);
        // ConstraintSet side constants: 3 top, 4 bottom, 6 start, 7 end, with 0 as the parent.
        // FLASH_ALL is pinned on all four sides and fills the layout.
        if (viewType == SettingSlot.FLASH_ALL) {
            constraints.connect(viewId, 3, 0, 3);
            constraints.connect(viewId, 4, 0, 4);
            constraints.connect(viewId, 6, 0, 6);
            constraints.connect(viewId, 7, 0, 7);
        } else {
            int size = minSizePx;
            // Width 0 is a match-constraint width, so a row spans start to end at a fixed height.
            // Main hugs the top, sub the bottom.
            constraints.constrainWidth(viewId, 0);
            constraints.constrainHeight(viewId, size);
            constraints.connect(viewId, 6, 0, 6);
            constraints.connect(viewId, 7, 0, 7);
            if (viewType == SettingSlot.FLASH_MAIN)
                constraints.connect(viewId, 3, 0, 3);
            else
                constraints.connect(viewId, 4, 0, 4);
        }
        constraints.applyTo(this.flashLayout);
    }

    /**
     * Icon per mode: 4 built-in, 3 external, shown selected. Every other mode hides it, taking no
     * layout space.
     */
    public final void updateFlashIcon() {
        if (captureMode == 4) {
            flashIcon.setImageResource(R.drawable.capture_flash_setting_builtin);
            flashIcon.setSelected(true);
            flashIcon.setVisibility(View.VISIBLE);
        } else if (captureMode == 3) {
            flashIcon.setImageResource(R.drawable.capture_flash_setting_ext);
            flashIcon.setSelected(true);
            flashIcon.setVisibility(View.VISIBLE);
        } else
            flashIcon.setVisibility(View.GONE);
    }

    public final void updateFlashIndicator() {
        if (this.bottomLayout == null)
            return;
        // Only the starting mode (2) shows the indicator; every other mode detaches and drops it.
        if (captureMode == 2) {
            if (flashIndicatorView == null) {
                // View.inflate with a root attaches the layout to bottomLayout and returns the
                // root, so the indicator is then found by its id.
                View.inflate(
                        this.bottomLayout.getContext(),
                        R.layout.capture_flash_setting_indicator_view,
                        this.bottomLayout);
                flashIndicatorView = this.bottomLayout.findViewById(R.id.capture_flash_indicator_view);
                flashIndicatorView.setClickable(true);
            } else {
                // A kept indicator is moved back into bottomLayout, in case it was detached.
                if (flashIndicatorView.getParent() != null)
                    ((ViewGroup) flashIndicatorView.getParent()).removeView(flashIndicatorView);
                this.bottomLayout.addView(flashIndicatorView);
            }
            int viewId = R.id.capture_flash_indicator_view;
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(this.bottomLayout);
            // Width and height 0 with all four sides pinned make the indicator cover bottomLayout.
            constraints.constrainWidth(viewId, 0);
            constraints.constrainHeight(viewId, 0);
            constraints.connect(viewId, 6, 0, 6);
            constraints.connect(viewId, 7, 0, 7);
            constraints.connect(viewId, 3, 0, 3);
            constraints.connect(viewId, 4, 0, 4);
            constraints.applyTo(this.bottomLayout);
            this.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            if (flashIndicatorView != null) {
                if (flashIndicatorView.getParent() != null)
                    ((ViewGroup) flashIndicatorView.getParent()).removeView(flashIndicatorView);
                flashIndicatorView = null;
            }
        }
    }

    /**
     * Only meaningful while the EVFAF setting is open and the tracking view exists. The view
     * starts as GONE and becomes visible only when every check below passes.
     */
    public final void updateAfTrackingVisibility() {
        if (afTrackingView == null || currentSetting != CaptureParam.EVFAF)
            return;
        int vis = View.GONE;
        EOSCamera eosCam = EOSCore.instance.camera;
        if (eosCam != null && eosCam.connected) {
            AsyncResult afCache = eosCam.afTrackingProperty;
            // It needs a current value and more than one item; a single item leaves nothing to
            // choose, so the view stays hidden.
            if (afCache != null
                    && afCache.getResult() != null
                    && afCache.getItemCount() > 1) {
                // The AF info must also report a nonzero mode.
                if (eosCam.getAfInfo() != null
                        && eosCam.getAfInfo().mode != 0)
                    vis = View.VISIBLE;
            }
        }
        afTrackingView.setVisibility(vis);
    }

    /**
     * Opens a setting, closes the open one, or runs a one-shot action for it. It then logs the
     * choice and refreshes the selection marks. A null argument does nothing.
     */
    public final void showSetting(CaptureParam newSetting) {
        CaptureParam targetSetting = newSetting;
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        MessageId flashDetailId = MessageId.MSG_ID_CAPTURE_PARAM_FLASH_DETAIL;
        MessageId qualityId = MessageId.MSG_ID_CAPTURE_PARAM_QUALITY;
        EventType cameraEvent = EventType.EOS_CAMERA_EVENT;
        if (newSetting != null) {
            if (newSetting != CaptureParam.NONE) {
                // While one of the movie quality or sound settings is open, every request except
                // NONE is ignored, so those settings can only be closed.
                if (currentSetting == CaptureParam.MOVIE_QUALITY || currentSetting == CaptureParam.MOVIE_SOUND
                        || currentSetting == CaptureParam.MOVIE_SOUND_4CH
                        || currentSetting == CaptureParam.MOVIE_QUALITY_EX)
                    return;
            }

            // Picking the open setting again closes it, unless it is persistent
            // (isPersistentSetting), such as FLASH; then its action runs again.
            if (newSetting != CaptureParam.NONE && newSetting == currentSetting && !isPersistentSetting(currentSetting))
                targetSetting = CaptureParam.NONE;
            // Teardown of the previous setting comes before anything new is built: its view, the
            // AF tracking view and any flash detail panel.
            overlayContainer.removeView(currentView);
            currentView = null;
            afTrackingView.setVisibility(View.GONE);
            if (flashSettingPanel != null) {
                bottomLayout.removeView(flashSettingPanel);
                flashSettingPanel = null;
            }
            // currentSetting changes before the switch, so addSettingView and the case code read
            // the new setting.
            currentSetting = targetSetting;
            // Mirrored into CameraSettings, so the two have to be kept in step.
            CameraSettings.getInstance().captureMode = currentSetting;
            // Cases switch on the CaptureParam ordinal. Cases that build a view set currentView
            // and then call addSettingView. Action cases leave currentView null and the bars as
            // they are.
            switch (targetSetting.ordinal()) {
                // Ordinal 0 calls processNext for the quality, sound and flash detail message ids,
                // the same ids those settings queue. addSettingView then takes its default branch
                // and shows both setting bars.
                case 0:
                    TaskHolder.getInstance().processNext(qualityId);
                    TaskHolder.getInstance().processNext(MessageId.MSG_ID_CAPTURE_PARAM_SOUND);
                    TaskHolder.getInstance().processNext(flashDetailId);
                    addSettingView();
                    break;
                // Ordinals 2, 3, 4 and 6 share a scale view. addSettingView puts it in the
                // secondary bar's place.
                case 2:
                case 3:
                case 4:
                case 6: {
                    ScaleSettingView scaleView = new ScaleSettingView(captureActivity, targetSetting, landscape);
                    scaleView.setDispItemListener(this);
                    currentView = scaleView;
                    addSettingView();
                    break;
                }
                // Both ordinals share one slider layout. The WB_SHIFT setting gets two mode
                // buttons and a back button, and the others hide them.
                case 5:
                case 29: {
                    // Color slider (exposure compensation adjustment and WB shift)
                    CaptureControlLayout sliderView = new CaptureControlLayout(captureActivity, null, 0);
                    // Fields are reset by hand after construction, before the layout is inflated
                    // into the view.
                    sliderView.ignoreEvents = false;
                    sliderView.debounceTimer = null;
                    sliderView.currentSetting = targetSetting;
                    View.inflate(captureActivity,
                            landscape ? R.layout.capture_color_slider_setting_view_h
                                    : R.layout.capture_color_slider_setting_view_v,
                            sliderView);
                    sliderView.setClickable(true);
                    (sliderView.slider = new CAssistSliderView(captureActivity, 0)).setCAssistSetValueListener(sliderView);
                    sliderView.slider.setNoTextMode(true);
                    sliderView.slider.setTransparentMode(true);
                    sliderView.slider.setScaleDotRadiusLargeDp(3.0F);
                    int sliderId = View.generateViewId();
                    sliderView.slider.setId(sliderId);
                    sliderView.addView(sliderView.slider);
                    ConstraintSet constraints = new ConstraintSet();
                    constraints.clone(sliderView);
                    // 310dp by 52dp in pixels, for example 620 by 104 at density 2.0.
                    int sliderWidth = (int) MultiHelper.dpToPx(captureActivity, 310.0F);
                    int sliderHeight = (int) MultiHelper.dpToPx(captureActivity, 52.0F);
                    constraints.constrainWidth(sliderId, sliderWidth);
                    constraints.constrainHeight(sliderId, sliderHeight);
                    constraints.connect(sliderId, 6, 0, 6);
                    // Landscape keeps the slider horizontal, pinned start, end and top.
                    if (landscape) {
                        constraints.connect(sliderId, 7, 0, 7);
                        constraints.connect(sliderId, 3, 0, 3);
                        constraints.applyTo(sliderView);
                    } else {
                        constraints.connect(sliderId, 3, 0, 3);
                        constraints.connect(sliderId, 4, 0, 4);
                        constraints.connect(sliderId, 6, 0, 6);
                        // In portrait, WB_SHIFT gets an end margin of half the slider height, for
                        // example 52 at a height of 104. The slider is then turned 270 degrees so
                        // it runs vertically.
                        constraints.connect(sliderId, 7, ConstraintSet.PARENT_ID, 7,
                                targetSetting == CaptureParam.WB_SHIFT ? sliderHeight / 2 : 0);
                        constraints.applyTo(sliderView);
                        sliderView.slider.setRotation(270.0F);
                    }
                    View backButton = sliderView.findViewById(R.id.capture_color_slider_back_btn);
                    sliderView.modeOneView = sliderView.findViewById(R.id.capture_color_slider_ba_btn);
                    sliderView.modeTwoView = sliderView.findViewById(R.id.capture_color_slider_mg_btn);
                    if (targetSetting == CaptureParam.WB_SHIFT) {
                        backButton.setOnClickListener(new ColorSliderClickListener(sliderView, 0));
                        // Each mode button carries a property code in its tag for
                        // ColorSliderClickListener. WB_SHIFT starts on
                        // CameraSettings.defaultPropertyCode, and other settings start on their
                        // own property code.
                        sliderView.modeOneView.setTag(Integer.valueOf(16777736));
                        sliderView.modeTwoView.setTag(Integer.valueOf(16777737));
                        sliderView.modeOneView.setOnClickListener(new ColorSliderClickListener(sliderView, 1));
                        sliderView.modeTwoView.setOnClickListener(new ColorSliderClickListener(sliderView, 2));
                        sliderView.applyValue(CameraSettings.getInstance().defaultPropertyCode);
                    } else {
                        backButton.setVisibility(View.GONE);
                        sliderView.modeOneView.setVisibility(View.GONE);
                        sliderView.modeTwoView.setVisibility(View.GONE);
                        sliderView.applyValue(targetSetting.getPropertyCode());
                    }
                    // The slider view reports item changes back here, like the other setting
                    // views.
                    sliderView.listener = this;
                    currentView = sliderView;
                    addSettingView();
                    break;
                }
                // The zoom view is registered on the EventBus for camera events, and its range,
                // position and enabled state are read from the camera before it is shown.
                case 7: {
                    ZoomControlView zoomView = new ZoomControlView(captureActivity, null, 0);
                    zoomView.handler = new Handler();
                    LayoutInflater.from(captureActivity).inflate(R.layout.capture_zoom_view, zoomView);
                    (zoomView.zoomSeekBar = (SeekBar) zoomView.findViewById(R.id.capture_dc_zoom_slider))
                            .setOnSeekBarChangeListener(new ModeSeekBarListener(zoomView, 2));
                    (zoomView.zoomOutButton = zoomView.findViewById(R.id.capture_dc_zoom_wide))
                            .setOnClickListener(new SeekBarStepListener(zoomView, 0));
                    (zoomView.zoomInButton = zoomView.findViewById(R.id.capture_dc_zoom_tele))
                            .setOnClickListener(new SeekBarStepListener(zoomView, 1));
                    zoomView.setOnTouchListener(new ArrowTouchListener(3));
                    EventBus.instance.addListener(cameraEvent, zoomView);
                    zoomView.updateMaxFromCamera();
                    zoomView.syncProgressFromCamera();
                    zoomView.updateEnabledState();
                    // The remove listener is this controller, so the view can report back when it
                    // is taken down.
                    zoomView.setRemoveListener(this);
                    currentView = zoomView;
                    addSettingView();
                    break;
                }
                // The power zoom controls are only wired up when a camera is connected. Without
                // one, the view is still shown with its plain layout.
                case 8: {
                    GroupedItems powerZoomView = new GroupedItems(captureActivity, null, 0);
                    powerZoomView.timeoutTimer = null;
                    powerZoomView.currentMode = 1;
                    powerZoomView.currentSpeed = 0;
                    com.google.android.material.datepicker.k clickListener =
                            new com.google.android.material.datepicker.k(7, powerZoomView);
                    LayoutInflater.from(captureActivity).inflate(R.layout.capture_powerzoom_view, powerZoomView);
                    EOSCamera eosCam = EOSCore.instance.camera;
                    if (eosCam != null && eosCam.connected) {
                        powerZoomView.setOnTouchListener(new ArrowTouchListener(2));
                        CCPowerZoomControl control =
                                (CCPowerZoomControl) powerZoomView.findViewById(R.id.capture_pz_control);
                        AsyncResult speedCache = eosCam.powerZoomProperty;
                        // The speed control gets its speed count from the property's item count,
                        // and only when both the property and the control exist.
                        if (speedCache != null && control != null) {
                            control.setAvailSpeedCount(speedCache.getItemCount());
                            control.setCallback(powerZoomView);
                        }
                        powerZoomView.normalButton = powerZoomView.findViewById(R.id.capture_pza_fast);
                        powerZoomView.afButton = powerZoomView.findViewById(R.id.capture_pza_slow);
                        powerZoomView.normalButton.setOnClickListener(clickListener);
                        powerZoomView.afButton.setOnClickListener(clickListener);
                        powerZoomView.updateButtons();
                        // Not while the layout is being rebuilt (isPending): the state check shows
                        // why power zoom can't be used.
                        if (!CameraSettings.getInstance().isPending) {
                            powerZoomView.checkPowerZoomState(true);
                        }
                        // Registered for camera events only in the connected branch.
                        EventBus.instance.addListener(cameraEvent, powerZoomView);
                    }
                    powerZoomView.setRemoveListener(this);
                    currentView = powerZoomView;
                    addSettingView();
                    break;
                }
                // A one-shot action with no view: it steps the zoom property to its next value.
                case 9: {
                    CameraSettings.getInstance();
                    EOSCamera eosCam = EOSCore.instance.camera;
                    if (eosCam != null && eosCam.connected) {
                        AsyncResult cache = eosCam.dcZoomProperty;
                        if (cache != null && cache.getItems() != null && cache.getItemCount() != 0
                                && cache.getResult() != null) {
                            int curVal = ((Integer) cache.getResult()).intValue();
                            // It wraps to 0 once the value reaches the first item minus one. With
                            // a first item of 4, the value goes 0, 1, 2, 3 and back to 0.
                            int nextVal = (curVal < ((Integer) cache.getItems().get(0)).intValue() - 1) ? curVal + 1 : 0;
                            eosCam.setProperty(AsyncResult.create(1536, 3, nextVal), false, null);
                        }
                    }
                    break;
                }
                // These ordinals share a slide view that addSettingView puts in the primary bar's
                // place. The constructor gets 1 as a fixed argument.
                case 10:
                case 11:
                case 12:
                case 15:
                case 16:
                case 25: {
                    SettingSlideView settingSlideView = new SettingSlideView(captureActivity, targetSetting, 1, landscape);
                    settingSlideView.setDispItemListener(this);
                    currentView = settingSlideView;
                    addSettingView();
                    break;
                }
                // Outside flash modes 3 and 4 this starts a session. Inside a session it shows the
                // inline flash views again, which the detail panel branch had hidden.
                case 17: {
                    int curMode = captureMode;
                    if (curMode != 4 && curMode != 3) {
                        beginSettingSession();
                        break;
                    }
                    View flashMain = mainFlashView;
                    if (flashMain != null)
                        flashMain.setVisibility(View.VISIBLE);
                    View flashSub = subFlashView;
                    if (flashSub != null)
                        flashSub.setVisibility(View.VISIBLE);
                    View flashAll = allFlashView;
                    if (flashAll != null)
                        flashAll.setVisibility(View.VISIBLE);
                    break;
                }
                // A view for manual focus steps. Each of the six buttons carries a tag that
                // RepeatTouchView reads when it is pressed, three on each side.
                case 19: {
                    RepeatTouchView focusView = new RepeatTouchView(captureActivity);
                    focusView.pressedTag = 0;
                    focusView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                    int layoutId = landscape ? R.layout.capture_mf_setting_view_h
                            : R.layout.capture_mf_setting_view_v;
                    LayoutInflater.from(captureActivity).inflate(layoutId, focusView);
                    focusView.overlay = focusView.findViewById(R.id.mf_center);
                    View left3 = focusView.findViewById(R.id.mf_left_3);
                    left3.setTag(Integer.valueOf(3));
                    left3.setOnTouchListener(focusView);
                    View left2 = focusView.findViewById(R.id.mf_left_2);
                    left2.setTag(Integer.valueOf(2));
                    left2.setOnTouchListener(focusView);
                    View left1 = focusView.findViewById(R.id.mf_left_1);
                    left1.setTag(Integer.valueOf(1));
                    left1.setOnTouchListener(focusView);
                    View right3 = focusView.findViewById(R.id.mf_right_3);
                    right3.setTag(Integer.valueOf(32771));
                    right3.setOnTouchListener(focusView);
                    View right2 = focusView.findViewById(R.id.mf_right_2);
                    right2.setTag(Integer.valueOf(32770));
                    right2.setOnTouchListener(focusView);
                    View right1 = focusView.findViewById(R.id.mf_right_1);
                    right1.setTag(Integer.valueOf(32769));
                    right1.setOnTouchListener(focusView);
                    // The view takes touch events itself, and RepeatTouchView also handles the
                    // buttons' touches.
                    focusView.setOnTouchListener(new ArrowTouchListener(1));
                    EventBus.instance.addListener(cameraEvent, focusView);
                    focusView.setRemoveListener(this);
                    currentView = focusView;
                    addSettingView();
                    break;
                }
                // Queues the quality message only when a camera is connected, nothing is being
                // captured and ConnectivityCheck does not block. When either of the last two
                // fails, the recursive call closes the setting again.
                case 20:
                case 21: {
                    EOSCamera eosCamera = EOSCore.instance.camera;
                    if (eosCamera != null && eosCamera.connected) {
                        if (!CameraSettings.isCapturing() && !ConnectivityCheck.isBlocked()) {
                            if (TaskHolder.getInstance().addEntry(qualityId, priority, qualityCallback)) {
                                Message2 msg = new Message2(qualityId);
                                TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
                            }
                        } else {
                            showSetting(CaptureParam.NONE);
                        }
                    }
                    break;
                }
                // Ordinals 22 and 23 turn movie sound off and on through setMovieSoundEnabled.
                case 22:
                    setMovieSoundEnabled(false);
                    break;
                case 23:
                    setMovieSoundEnabled(true);
                    break;
                // The value toggles to 1 when it is 0 and to 0 when it is anything else, so 2
                // becomes 0.
                case 24: {
                    CameraSettings.getInstance();
                    EOSCamera eosCam = EOSCore.instance.camera;
                    if (eosCam != null && eosCam.connected) {
                        int newVal = ((Integer) eosCam.movieServoAfProperty.getResult()).intValue() != 0 ? 0 : 1;
                        eosCam.setProperty(AsyncResult.create(16778302, 3, newVal), false, null);
                    }
                    break;
                }
                // Toggles the property the same way, but only when the property has items and a
                // current value.
                case 26: {
                    CameraSettings.getInstance();
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.connected) {
                        AsyncResult preRecCache = camera.preRecProperty;
                        if (preRecCache != null && preRecCache.getItems() != null && preRecCache.getItemCount() != 0
                                && preRecCache.getResult() != null) {
                            camera.setProperty(AsyncResult.create(16778360, 3,
                                    ((Integer) preRecCache.getResult()).intValue() != 0 ? 0 : 1), false, null);
                        }
                    }
                    break;
                }
                // Uses the color filter view when the property lists items. The break inside the
                // if leaves the switch, so the slide view below is built only when the camera or
                // the items are missing.
                case 27: {
                    CameraSettings.getInstance();
                    EOSCamera cameraCFR = EOSCore.instance.camera;
                    if (cameraCFR != null && cameraCFR.connected) {
                        AsyncResult filterCache = cameraCFR.colorFilterProperty;
                        if (filterCache != null && filterCache.getItemCount() != 0) {
                            ColorFilterRatioView colorFilterView = new ColorFilterRatioView(captureActivity, landscape);
                            colorFilterView.setDispItemListener(this);
                            currentView = colorFilterView;
                            addSettingView();
                            break;
                        }
                    }
                    SettingSlideView settingSlideView = new SettingSlideView(captureActivity, targetSetting, 1, landscape);
                    settingSlideView.setDispItemListener(this);
                    currentView = settingSlideView;
                    addSettingView();
                    break;
                }
                // Toggles the property only when it offers at least two values and has a current
                // one.
                case 28: {
                    CameraSettings.getInstance();
                    EOSCamera eosCam = EOSCore.instance.camera;
                    if (eosCam != null && eosCam.connected) {
                        AsyncResult cache = eosCam.afLockProperty;
                        if (cache != null && cache.getItemCount() >= 2 && cache.getResult() != null) {
                            int value = ((Integer) cache.getResult()).intValue() != 0 ? 0 : 1;
                            eosCam.setProperty(AsyncResult.create(1152, 3, value), false, null);
                        }
                    }
                    break;
                }
                // Toggles the property the same way as the previous case, under the same two
                // checks.
                case 30: {
                    CameraSettings.getInstance();
                    EOSCamera eosCam = EOSCore.instance.camera;
                    if (eosCam != null && eosCam.connected) {
                        AsyncResult cache = eosCam.cinemaViewProperty;
                        if (cache != null && cache.getItemCount() >= 2 && cache.getResult() != null) {
                            int value = ((Integer) cache.getResult()).intValue() != 0 ? 0 : 1;
                            eosCam.setProperty(AsyncResult.create(16778437, 3, value), false, null);
                        }
                    }
                    break;
                }
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 38:
                case 39:
                // The flash detail ordinals get a panel in bottomLayout that fills it. The inline
                // flash views are hidden behind it until FLASH is shown again.
                case 64: {
                    // Flash detail setting panel in the bottom layout
                    if (flashSettingPanel != null && flashSettingPanel.getParent() != null)
                        ((ViewGroup) flashSettingPanel.getParent()).removeView(flashSettingPanel);
                    if (targetSetting == CaptureParam.NONE) {
                        flashSettingPanel = null;
                    } else if (bottomLayout != null) {
                        // A panel built for the same setting is reused, keeping its id. A
                        // different setting gets a new panel.
                        if (flashSettingPanel == null || flashSettingPanel.captureSet != targetSetting) {
                            FlashSettingView panel = new FlashSettingView(captureActivity, targetSetting, landscape, false);
                            flashSettingPanel = panel;
                            panel.dispItemListener = this;
                            panel.setId(View.generateViewId());
                        }
                        if (mainFlashView != null)
                            mainFlashView.setVisibility(View.INVISIBLE);
                        if (subFlashView != null)
                            subFlashView.setVisibility(View.INVISIBLE);
                        if (allFlashView != null)
                            allFlashView.setVisibility(View.INVISIBLE);

                        int viewId = flashSettingPanel.getId();
                        // The panel is added before the ConstraintSet is cloned, so its id is in
                        // the set when the constraints are applied.
                        bottomLayout.addView(flashSettingPanel);
                        ConstraintSet constraints = new ConstraintSet();
                        constraints.clone(bottomLayout);
                        constraints.constrainWidth(viewId, 0);
                        constraints.constrainHeight(viewId, 0);
                        constraints.connect(viewId, 6, 0, 6);
                        constraints.connect(viewId, 7, 0, 7);
                        constraints.connect(viewId, 3, 0, 3);
                        constraints.connect(viewId, 4, 0, 4);
                        constraints.applyTo(bottomLayout);
                    }
                    break;
                }
                // Opens the flash detail panel as a queued message when a camera is connected and
                // addEntry accepts flashDetailCallback.
                case 41:
                case 42: {
                    EOSCamera eosCamera = EOSCore.instance.camera;
                    if (eosCamera != null && eosCamera.connected
                            && TaskHolder.getInstance().addEntry(flashDetailId, priority, flashDetailCallback)) {
                        this.detailMode = 1;
                        Message2 msg = new Message2(flashDetailId);
                        TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
                    }
                    break;
                }
                default:
                    break;
            }

            // When logging is on, the event is logged under the opened setting's ordinal. Ordinals
            // 7 and 9 share one event, as do 20 and 21 and also 22 and 23. Ordinal 0 and the flash
            // ordinals log nothing.
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            FirebaseAnalytics firebaseAnalytics = analytics.firebaseAnalytics;
            if (analytics.loggingEnabled) {
                switch (targetSetting.ordinal()) {
                    case 2:
                        firebaseAnalytics.a(null, "cc_capt_setting_tv");
                        break;
                    case 3:
                        firebaseAnalytics.a(null, "cc_capt_setting_av");
                        break;
                    case 4:
                        firebaseAnalytics.a(null, "cc_capt_setting_comp");
                        break;
                    case 5:
                        firebaseAnalytics.a(null, "cc_capt_setting_comp_adjective");
                        break;
                    case 6:
                        firebaseAnalytics.a(null, "cc_capt_setting_iso");
                        break;
                    case 7:
                    case 9:
                        firebaseAnalytics.a(null, "cc_capt_setting_dc_zoom");
                        break;
                    case 8:
                        firebaseAnalytics.a(null, "cc_capt_setting_pza");
                        break;
                    case 10:
                        firebaseAnalytics.a(null, "cc_capt_setting_digital_zoom_rate");
                        break;
                    case 11:
                        firebaseAnalytics.a(null, "cc_capt_setting_dc_strobe");
                        break;
                    case 12:
                        firebaseAnalytics.a(null, "cc_capt_setting_wb");
                        break;
                    case 15:
                        firebaseAnalytics.a(null, "cc_capt_setting_evf_afmode");
                        break;
                    case 16:
                        firebaseAnalytics.a(null, "cc_capt_setting_drivemode");
                        break;
                    case 19:
                        firebaseAnalytics.a(null, "cc_capt_setting_mf");
                        break;
                    case 20:
                    case 21:
                        firebaseAnalytics.a(null, "cc_capt_setting_movie_format");
                        break;
                    case 22:
                    case 23:
                        firebaseAnalytics.a(null, "cc_capt_setting_movie_mic");
                        break;
                    case 24:
                        firebaseAnalytics.a(null, "cc_capt_setting_servo_af");
                        break;
                    case 26:
                        firebaseAnalytics.a(null, "cc_capt_setting_pre_rec");
                        break;
                    case 27:
                        firebaseAnalytics.a(null, "cc_capt_setting_color_filter");
                        break;
                    case 28:
                        firebaseAnalytics.a(null, "cc_capt_setting_af_lock");
                        break;
                    case 29:
                        firebaseAnalytics.a(null, "cc_capt_setting_wb_shift");
                        break;
                    case 30:
                        firebaseAnalytics.a(null, "cc_capt_setting_cinema_view");
                        break;
                    default:
                        break;
                }
            }

            // Both setting bars, and any inline flash views, redraw their selection from the new
            // currentSetting.
            primarySettingView.updateSelection();
            secondarySettingView.updateSelection();

            // Also update inline flash views if they are currently displayed
            if (mainFlashView != null) {
                mainFlashView.updateSelection();
            }
            if (subFlashView != null) {
                subFlashView.updateSelection();
            }
            if (allFlashView != null) {
                allFlashView.updateSelection();
            }
        }
    }

    /**
     * Settings that run their action again when picked a second time, instead of closing like the
     * rest (see showSetting).
     */
    public static boolean isPersistentSetting(CaptureParam value) {
        return value == CaptureParam.MOVIE_SERVO || value == CaptureParam.TOGGLE_ZOOM
                || value == CaptureParam.MOVIE_PRE_REC || value == CaptureParam.FOCUS_LOCK
                || value == CaptureParam.CINEMA_VIEW || value == CaptureParam.FLASH;
    }

    /**
     * Places currentView by currentSetting's ordinal. The view takes over the bar it covers, using
     * that bar's own LayoutParams object, and the bar is hidden. Full-screen ordinals hide both
     * bars.
     */
    public final void addSettingView() {
        RelativeLayout.LayoutParams layout;
        switch (currentSetting.ordinal()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Ordinals 2 to 6 cover the secondary bar.
                layout = (RelativeLayout.LayoutParams) this.secondarySettingView.getLayoutParams();
                this.secondarySettingView.setVisibility(View.INVISIBLE);
                break;
            case 7:
            case 8:
            case 10:
            case 11:
            case 12:
            case 15:
            case 16:
            case 19:
            case 25:
                // These ordinals cover the primary bar.
                layout = (RelativeLayout.LayoutParams) this.primarySettingView.getLayoutParams();
                this.primarySettingView.setVisibility(View.INVISIBLE);
                break;
            case 27:
                // Ordinal 27 fills the container when the color filter view was built, and
                // otherwise covers only the primary bar.
                if (currentView instanceof ColorFilterRatioView) {
                    layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    this.primarySettingView.setVisibility(View.INVISIBLE);
                    this.secondarySettingView.setVisibility(View.INVISIBLE);
                } else {
                    layout = (RelativeLayout.LayoutParams) this.primarySettingView.getLayoutParams();
                    this.primarySettingView.setVisibility(View.INVISIBLE);
                }
                break;
            // Ordinal 29 always fills the container and hides both bars.
            case 29:
                layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                this.primarySettingView.setVisibility(View.INVISIBLE);
                this.secondarySettingView.setVisibility(View.INVISIBLE);
                break;
            default:
                // Every other ordinal, including the action cases and 0, has no placement and
                // falls into the restore branch below.
                layout = null;
                break;
        }
        if (layout != null) {
            this.currentView.setLayoutParams(layout);
            this.overlayContainer.addView(this.currentView);
            // The AF tracking view depends on both the open setting and the camera, so it is
            // re-checked once the EVFAF view is in place.
            if (this.currentSetting == CaptureParam.EVFAF) {
                updateAfTrackingVisibility();
            }
        } else {
            // No placement: the view, if any, is removed and both bars come back.
            if (this.currentView != null) {
                this.overlayContainer.removeView(this.currentView);
            }
            this.primarySettingView.setVisibility(View.VISIBLE);
            this.secondarySettingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the property setting preference is off, the overlay is hidden, and an open setting is
     * closed first.
     */
    public final void updateOverlayVisibility() {
        if (AppPreferences.instance.isPropSettingOn()) {
            overlayContainer.setVisibility(View.VISIBLE);
        } else {
            if (currentSetting != CaptureParam.NONE) {
                // Not forced, so during a flash session this ends or keeps the session as
                // restoreSettings decides, instead of only closing the open setting.
                restoreSettings(false, false);
            }
            overlayContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Every mode change should go through here, so the activity can refresh its preview selection,
     * property button and preview layout.
     */
    public final void setCaptureMode(int mode) {
        captureMode = mode;
        CCCaptureActivity ca = activity;
        if (ca != null) {
            ca.updatePreviewSelected();
            ca.updateDispPropButton();
            ca.updatePreviewLayout();
        }
    }

    /**
     * Shows the string as a one-button OK dialog through the common capture message. Nothing is
     * shown when addEntry refuses commonCallback.
     */
    public final void showMessage(int resId) {
        TaskHolder tasks = TaskHolder.getInstance();
        CCMessagePriority pri = CCMessagePriority.PRIORITY_MID;
        CaptureMessageHandler cb = commonCallback;
        MessageId msgId = MessageId.MSG_ID_CAPTURE_COMMON;
        if (tasks.addEntry(msgId, pri, cb)) {
            String text = captureActivity.getString(resId);
            Message2 msg = new Message2(msgId);
            msg.setDialogParams(null, text, R.string.str_common_ok, 0, true, false);
            TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
        }
    }
}
