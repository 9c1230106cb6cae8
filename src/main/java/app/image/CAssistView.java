/*
 * Hosts a colour-assist editing screen for one camera image. A scrolling row of setting buttons,
 * each tagged with a camera property id, gets one child panel at a time (preset list, slider or
 * monochrome picker) attached directly above it when a button is selected. Panel edits return
 * through onValueChanged, which restarts the shared delayedTask so only the latest value reaches
 * sendDelayedSetting, and a send marks the view as developing. Camera value events are compared
 * against valueCache to fill changedIds, which drive the reset button and the close prompt. Panel
 * attachment, height changes and the reset margin all dereference viewInsets, so setViewInsets
 * must have run before them.
 */
package app.image;

import android.app.Dialog;
import android.content.Context;
import android.transition.TransitionManager;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EventBus;
import com.google.android.gms.internal.measurement.c4_2;

import app.analytics.ConnectivityCheck;
import app.callback.DialogFactory;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.touch.RatingTouchListener;
import app.gpslog2.AppCallbackHub;
import app.util.EventCodeMapper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;
import jp.co.fenrovex.ic.cameraconnect.common.RefreshListener;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.image.CCArrowScrollView;
import jp.co.fenrovex.ic.cameraconnect.top.DialogHandler;

public final class CAssistView extends RelativeLayout implements CameraEventListener2, CAssistListener, ViewInsetsListener {
    public static final int DEFAULT_VALUE;
    /**
     * Most recent system insets; new panels, the button row height and the reset button margin are
     * all computed from it.
     */
    public Insets viewInsets;
    /**
     * Reset button right margin without insets; the current right inset is added to it each time
     * the margin is applied.
     */
    public int resetButtonBaseMargin;
    /**
     * Spinner bottom margin without insets; the current bottom inset is added to it each time the
     * margin is applied.
     */
    public int indicatorBaseMargin;
    /**
     * Reused for every resize of the button row; it is cloned from rootLayout before each change,
     * so it starts from the current layout.
     */
    public ConstraintSet constraintSet;
    /**
     * Property ids this view reacts to in value and availability camera events; events for any
     * other id are ignored.
     */
    public int[] settingIds;
    public CameraItem currentCamera;
    public int currentIndex;
    public long lastActionTime;
    public int sourceId;
    /**
     * Pending timer shared by the 500 debounce of setting sends and the short timer from
     * startDelayTimer; while it is non-null updateIndicatorVisibility counts a send as pending,
     * and taps and close requests fire it first.
     */
    public TimeoutTimer delayedTask;
    /**
     * True while a develop request is outstanding; taps and close requests are ignored and setting
     * sends are rescheduled until it is cleared.
     */
    public boolean developing;
    /**
     * Baseline value per property id, recorded from value events while waitingChanges is false; a
     * missing id reads back as 0.
     */
    public SparseIntArray valueCache;
    /**
     * Ids of properties whose latest value differs from their baseline; when it is non-empty the
     * reset button can show and requestClose shows a message instead of resetting straight away.
     */
    public HashSet changedIds;
    public View selectedButton;
    /**
     * Tag (property id) of the selected button, or null when none is selected; null also means the
     * button row uses its taller 72 dp height instead of 44 dp.
     */
    public Integer selectedTag;
    /**
     * While false, value events only update the baseline; while true, they are compared against it
     * to mark changed settings.
     */
    public boolean waitingChanges;
    /**
     * Set once the preset thumbnails have been requested, so reopening the preset list does not
     * request them again.
     */
    public boolean childViewAdded;
    public boolean transparent;
    /**
     * Last result of updateIndicatorVisibility, kept so views are only touched when that result
     * changes.
     */
    public boolean clearState;
    /**
     * Used by camera-image events: 0 means no completion listeners are passed, and 2 turns on the
     * download flag.
     */
    public int mode;
    public String label;
    public int pendingMode;
    /** The resize type chosen for saving the assisted image (top/DialogHandler). */
    public int saveResizeType;
    public String textLabel;
    public RefreshListener refreshListener;
    public DialogHandler topController;
    public CassistDialogHandler settingHandler;
    public CassistDialogHandler saveResultHandler;
    public CassistDialogHandler developHandler;
    public CassistDialogHandler messageHandler;
    public DialogFactory outputListener;
    public ConstraintLayout rootLayout;
    public View headerView;
    public ImageView previewImage;
    public CCArrowScrollView arrowScrollView;
    public Button resetButton;
    public CAssistRecyclerView childSettingView;
    public CAssistSliderView childValueView;
    public AssistOverlayLayout monochromeView;
    public Dialog progressDialog;
    public ProgressBar smallIndicator;
    public ProgressBar loadingBar;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Replaces any pending timer with a short one (10, against 500 for setting sends) that reports
     * to a LiveViewListener; the old timer is stopped first so two timers never share the one
     * field.
     */
    public static void startDelayTimer(CAssistView cAssistView) {
        TimeoutTimer timeoutTimer = cAssistView.delayedTask;
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            cAssistView.delayedTask = null;
        }
        cAssistView.delayedTask = new TimeoutTimer(false, 10L);
        cAssistView.delayedTask.start(new LiveViewListener(cAssistView));
    }

    /**
     * Runs only when an item is known and the camera is connected. The listener holds the view
     * through a weak reference; its third argument, 0 here, is the value this class gives this
     * request (1 reset, 2 develop, 3 and 4 download, 5 thumbnails).
     */
    public static void requestCurrentItem(CAssistView cAssistView) {
        if (cAssistView.currentCamera != null) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                WeakReference reference = new WeakReference<>(cAssistView);
                CameraItem cameraItem = cAssistView.currentCamera;
                cAssistView.getContext();
                c4_2.s(null, cameraItem, new CassistTaskListener(cAssistView, reference, 0));
            }
        }
    }

    /**
     * Shows the save outcome only when TaskHolder accepts a mid-priority entry for this message id
     * with saveResultHandler.
     */
    public static void showSaveResult(CAssistView cAssistView, AccountCheckResult result) {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
        CassistDialogHandler handler = cAssistView.saveResultHandler;
        MessageId messageId = MessageId.MSG_ID_IMAGE_CASSIST_SAVE_RESULT;
        if (taskHolder.addEntry(messageId, priority, handler)) {
            // Mapped result 0 means success, 79 and 80 both pick the low-storage text, and any
            // other value picks the generic failure text; for example 80 gives the low-storage
            // message.
            int code = EventCodeMapper.ordinal(result.code);
            int resId = code != 0
                    ? code != 79 && code != 80 ? R.string.str_image_fail_save_image
                    : R.string.str_image_cassist_fail_save_low_storage
                    : R.string.str_image_complete_save_image;
            // Every outcome text gets a second line about returning to the original image, joined
            // with a newline.
            String text = cAssistView.getResources().getString(resId) + "\n" + cAssistView.getResources()
                    .getString(R.string.str_image_cassist_back_original_image);
            Message2 message2 = new Message2(messageId);
            message2.setCallback(cAssistView);
            message2.setMessage(text);
            if (!ConnectivityCheck.showMessage(message2, false, false, false)) {
                AppLog logger = AppLog.instance;
            }
        }
    }

    /**
     * Starts develop mode 3 for the current item; nothing happens unless the camera is connected
     * and an item is set.
     */
    public static void startCurrentDevelop(CAssistView cAssistView) {
        cAssistView.getClass();
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && cAssistView.currentCamera != null) {
            WeakReference reference = new WeakReference<>(cAssistView);
            camera.setDevelopMode(3, cAssistView.currentCamera, false, new CassistTaskListener(cAssistView, reference, 2));
        }
    }

    /**
     * Handles a tap on a setting button whose Integer tag is the property id. Tapping another
     * button swaps in the matching panel, and shrinks the row only when coming from no selection.
     */
    public static void onSettingButtonClick(CAssistView cAssistView, View view) {
        // Boxed 0 is the off value. It serves as a button tag and as the argument of
        // ArrayList.remove(Object), where a boxed Integer removes the element equal to 0 rather
        // than the item at index 0.
        Integer offValue = 0;
        if (cAssistView.developing) {
            return;
        }
        boolean pending;
        // A pending timer is fired now; if fire reports true, the tap is consumed and nothing else
        // happens.
        if (cAssistView.delayedTask != null) {
            pending = cAssistView.delayedTask.fire();
            cAssistView.delayedTask = null;
        } else {
            pending = false;
        }
        if (pending) {
            return;
        }
        Integer tag = (Integer) view.getTag();
        int intValue = tag;
        if (cAssistView.selectedButton == view) {
            // Tapping the selected button again closes its child view
            cAssistView.removeChildViews();
            cAssistView.selectedButton.setSelected(false);
            cAssistView.selectedButton = null;
            cAssistView.selectedTag = null;
            ConstraintSet set = cAssistView.constraintSet;
            set.clone(cAssistView.rootLayout);
            TransitionManager.beginDelayedTransition(cAssistView.rootLayout);
            // Restores 72 dp plus the bottom inset with an animated transition; for example
            // density 2.0 and a 48 px inset give 144 + 48 = 192 px.
            set.constrainHeight(cAssistView.arrowScrollView.getId(), cAssistView.dpToPx(72.0F) + cAssistView.viewInsets.bottom);
            set.applyTo(cAssistView.rootLayout);
        } else {
            // The row shrinks to 44 dp only on the first selection; switching from one button to
            // another keeps it short.
            if (cAssistView.selectedTag == null) {
                ConstraintSet set = cAssistView.constraintSet;
                set.clone(cAssistView.rootLayout);
                TransitionManager.beginDelayedTransition(cAssistView.rootLayout);
                set.constrainHeight(cAssistView.arrowScrollView.getId(), cAssistView.dpToPx(44.0F) + cAssistView.viewInsets.bottom);
                set.applyTo(cAssistView.rootLayout);
            }
            cAssistView.selectedTag = tag;
            switch (intValue) {
                // Colour-matrix presets appear as a horizontal list with a fixed 62 dp height.
                // removeChildViews has just cleared childSettingView, so a new list is built each
                // time this button is selected.
                case 16778128: {
                    cAssistView.removeChildViews();
                    if (cAssistView.childSettingView != null) {
                        break;
                    }
                    Context context = cAssistView.getContext();
                    if (context == null) {
                        break;
                    }
                    CAssistRecyclerView cAssistRecyclerView = new CAssistRecyclerView(context, null, 0);
                    EOSCore eosCore = EOSCore.instance;
                    EOSCamera connectedCamera = eosCore.getConnectedCamera();
                    AsyncResult colorMatrix = connectedCamera != null ? connectedCamera.cAssistColorMatrix : null;
                    // The list gets its layout manager, adapter and event registration only when
                    // the camera reports a current preset; otherwise it is attached bare.
                    if (colorMatrix != null && colorMatrix.getResult() != null) {
                        cAssistRecyclerView.currentSetting = (Integer) colorMatrix.getResult();
                        cAssistRecyclerView.setLayoutManager(new LinearLayoutManager(context, 0, false));
                        cAssistRecyclerView.setHasFixedSize(true);
                        cAssistRecyclerView.setBackgroundResource(R.color.image_cassist_child_setting_background);
                        DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) cAssistRecyclerView.getItemAnimator();
                        if (defaultItemAnimator != null) {
                            defaultItemAnimator.setSupportsChangeAnimations(false);
                        }
                        cAssistRecyclerView.setAdapter(new PresetAdapter(cAssistRecyclerView,
                                new ScreenClickListener(12, cAssistRecyclerView)));
                        // Removing before adding keeps the list registered only once for camera
                        // events.
                        EventBus eventBus = EventBus.instance;
                        eventBus.removeListener(cAssistRecyclerView);
                        eventBus.addListener(EventType.EOS_CAMERA_EVENT, cAssistRecyclerView);
                    }
                    cAssistView.childSettingView = cAssistRecyclerView;
                    cAssistRecyclerView.setCAssistSettingListener(cAssistView);
                    cAssistView.addChildSettingView(cAssistView.childSettingView, 62);
                    if (cAssistView.childViewAdded) {
                        break;
                    }
                    cAssistView.childViewAdded = true;
                    EOSCamera camera = eosCore.getConnectedCamera();
                    if (camera != null && camera.connected) {
                        AsyncResult presets = camera.cAssistColorMatrix;
                        ArrayList arrayList;
                        if (presets != null && presets.getItems() != null) {
                            // The clone is a new list, so removing the off value leaves the
                            // camera's own list unchanged.
                            arrayList = (ArrayList) camera.cAssistColorMatrix.getItems().clone();
                        } else {
                            arrayList = null;
                        }
                        if (arrayList == null) {
                            break;
                        }
                        // Developing is set before the requests, so taps stay blocked until the
                        // last thumbnail reports back.
                        cAssistView.setDevelopState(true);
                        arrayList.remove(offValue);
                        int size = arrayList.size();
                        // For presets 0, 1, 2 and 3, removing the off value leaves three requests,
                        // and only the one for 3 carries the kind-5 listener.
                        for (int index = 0; index < size; index++) {
                            int value = (Integer) arrayList.get(index);
                            CassistTaskListener listener;
                            // Only the last request reports completion
                            if (index == size - 1) {
                                WeakReference reference = new WeakReference<>(cAssistView);
                                listener = new CassistTaskListener(cAssistView, reference, 5);
                            } else {
                                listener = null;
                            }
                            camera.requestThumbnail(value, false, listener);
                        }
                    }
                    break;
                }
                // Slider properties share one slider view. The other panels are removed, an
                // existing slider is reused and only switched to the new property, and a new
                // slider wraps its content height.
                case 16778129:
                case 16778130:
                case 16778131:
                case 16778132:
                case 16778133: {
                    if (cAssistView.childSettingView != null) {
                        cAssistView.rootLayout.removeView(cAssistView.childSettingView);
                        cAssistView.childSettingView.setCAssistSettingListener(null);
                        cAssistView.childSettingView = null;
                    }
                    if (cAssistView.monochromeView != null) {
                        cAssistView.rootLayout.removeView(cAssistView.monochromeView);
                        cAssistView.monochromeView.setCAssistSetValueListener(null);
                        cAssistView.monochromeView = null;
                    }
                    if (cAssistView.childValueView == null) {
                        cAssistView.childValueView = new CAssistSliderView(cAssistView.getContext(), 0);
                        cAssistView.childValueView.setCAssistSetValueListener(cAssistView);
                        cAssistView.addChildSettingView(cAssistView.childValueView, -2);
                    }
                    cAssistView.childValueView.setProperty(intValue);
                    break;
                }
                // Builds the monochrome picker inline: its fields are reset, its layout is
                // inflated, and each tone button is tagged 0 to 6 with one shared touch listener.
                case 16778134:
                    cAssistView.removeChildViews();
                    if (cAssistView.monochromeView == null) {
                        Context context = cAssistView.getContext();
                        AssistOverlayLayout assistOverlayLayout = new AssistOverlayLayout(context, null, 0);
                        assistOverlayLayout.background = null;
                        assistOverlayLayout.mValueText = null;
                        assistOverlayLayout.listener = null;
                        assistOverlayLayout.mActionButton = null;
                        assistOverlayLayout.mTransparent = false;
                        assistOverlayLayout.mDefaultColor = 0;
                        View.inflate(context, R.layout.image_cassist_monochrome_view, assistOverlayLayout);
                        assistOverlayLayout.mValueText = (TextView) assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_text);
                        assistOverlayLayout.background = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_base_view);
                        int backgroundColor = ContextCompat.getColor(context, R.color.image_cassist_child_setting_background);
                        assistOverlayLayout.mDefaultColor = backgroundColor;
                        if (assistOverlayLayout.mTransparent) {
                            backgroundColor = 0;
                        }
                        if (assistOverlayLayout.background != null) {
                            assistOverlayLayout.background.setBackgroundColor(backgroundColor);
                        }
                        RatingTouchListener ratingTouchListener = new RatingTouchListener(2, assistOverlayLayout);
                        View findViewById = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_off_btn);
                        findViewById.setTag(offValue);
                        findViewById.setOnTouchListener(ratingTouchListener);
                        View findViewById2 = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_shooting_btn);
                        findViewById2.setTag(1);
                        findViewById2.setOnTouchListener(ratingTouchListener);
                        View findViewById3 = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_bw_btn);
                        findViewById3.setTag(2);
                        findViewById3.setOnTouchListener(ratingTouchListener);
                        View findViewById4 = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_sepia_btn);
                        findViewById4.setTag(3);
                        findViewById4.setOnTouchListener(ratingTouchListener);
                        View findViewById5 = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_blue_btn);
                        findViewById5.setTag(4);
                        findViewById5.setOnTouchListener(ratingTouchListener);
                        View findViewById6 = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_purple_btn);
                        findViewById6.setTag(5);
                        findViewById6.setOnTouchListener(ratingTouchListener);
                        View findViewById7 = assistOverlayLayout.findViewById(R.id.image_cassist_monochrome_green_btn);
                        findViewById7.setTag(6);
                        findViewById7.setOnTouchListener(ratingTouchListener);
                        // The button whose tag equals the camera's current mono value is
                        // preselected and its name shown; findViewWithTag compares tags with
                        // equals, so the boxed value matches the Integer tags.
                        EOSCamera camera2 = EOSCore.instance.camera;
                        if (camera2 != null && camera2.connected) {
                            AsyncResult monoColor = camera2.cAssistMonoColor;
                            if (monoColor != null && monoColor.getResult() != null) {
                                Integer monoValue = (Integer) monoColor.getResult();
                                int intValue2 = monoValue;
                                ImageButton imageButton = (ImageButton) assistOverlayLayout.background.findViewWithTag(monoValue);
                                if (imageButton != null) {
                                    imageButton.setSelected(true);
                                    assistOverlayLayout.mActionButton = imageButton;
                                    int textId;
                                    switch (intValue2) {
                                        case 0:
                                            textId = R.string.str_image_cassist_monochrome_type_off;
                                            break;
                                        case 1:
                                            textId = R.string.str_image_cassist_monochrome_type_shooting;
                                            break;
                                        case 2:
                                            textId = R.string.str_image_cassist_monochrome_type_black_white;
                                            break;
                                        case 3:
                                            textId = R.string.str_image_cassist_monochrome_type_sepia;
                                            break;
                                        case 4:
                                            textId = R.string.str_image_cassist_monochrome_type_blue;
                                            break;
                                        case 5:
                                            textId = R.string.str_image_cassist_monochrome_type_purple;
                                            break;
                                        case 6:
                                            textId = R.string.str_image_cassist_monochrome_type_green;
                                            break;
                                        default:
                                            textId = 0;
                                            break;
                                    }
                                    assistOverlayLayout.mValueText.setText(textId);
                                }
                            }
                        }
                        cAssistView.monochromeView = assistOverlayLayout;
                        assistOverlayLayout.setCAssistSetValueListener(cAssistView);
                        cAssistView.addChildSettingView(cAssistView.monochromeView, -2);
                    }
                    break;
                default:
                    break;
            }
            // The new button is selected before the old one is cleared; the old one cannot be this
            // view, since that case returns through the first branch.
            view.setSelected(true);
            if (cAssistView.selectedButton != null) {
                cAssistView.selectedButton.setSelected(false);
            }
            cAssistView.selectedButton = view;
        }
        // Both branches changed selectedTag, which decides whether the reset button is visible.
        cAssistView.updateResetButton();
    }

    public static void changeDevelopState(CAssistView cAssistView, boolean developing) {
        cAssistView.setDevelopState(developing);
    }

    /**
     * Classifies a size by short side over long side: equal sides give 1, above 0.7 gives 2, 0.6
     * or below gives 7, and anything else, including non-positive sizes, gives 0. For example
     * 4000x3000 is 0.75 so 2, 1920x1080 is 0.5625 so 7, and 3000x2000 is about 0.667 so 0.
     */
    public static int aspectRatioType(int width, int height) {
        if (width > 0 && height > 0) {
            if (width == height) {
                return 1;
            }
            int max = Math.max(width, height);
            // The division runs in float and is then widened, so 7x10 yields a value just under
            // 0.7 and returns 0, and 3x5 yields one just over 0.6 and also returns 0.
            double ratio = (float) Math.min(width, height) / max;
            if (ratio > 0.7) {
                return 2;
            }
            if (!(ratio > 0.6)) {
                return 7;
            }
        }
        return 0;
    }

    /**
     * Maps a button's property id to the connected camera's matching property; returns null when
     * the camera is missing or disconnected, or when the id is not one of the seven settings.
     */
    public static AsyncResult getCAssistProperty(int propertyId) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            switch (propertyId) {
                case 16778128:
                    return camera.cAssistColorMatrix;
                case 16778129:
                    return camera.assistBrightness;
                case 16778130:
                    return camera.assistContrast;
                case 16778131:
                    return camera.assistSaturation;
                case 16778132:
                    return camera.assistColorBlueAmber;
                case 16778133:
                    return camera.assistColorMagentaGreen;
                case 16778134:
                    return camera.cAssistMonoColor;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * Only one panel receives the clear state: the slider if it exists, otherwise the monochrome
     * picker; the preset list never does.
     */
    private void setChildSettingClearState(boolean transparent) {
        if (this.childValueView != null) {
            this.childValueView.setTransparentMode(transparent);
            return;
        }
        if (this.monochromeView != null) {
            this.monochromeView.setTransparentMode(transparent);
        }
    }

    /**
     * Pads only the first panel that exists, checked in the order list, slider, picker; the picker
     * receives the whole insets rather than padding.
     */
    private void setChildSettingViewPadding(Insets insets) {
        if (this.childSettingView != null) {
            this.childSettingView.setPadding(insets.left, 0, insets.right, 0);
            return;
        }
        if (this.childValueView != null) {
            this.childValueView.setPadding(insets.left, 0, insets.right, 0);
            return;
        }
        if (this.monochromeView != null) {
            this.monochromeView.setViewInsets(insets);
        }
    }

    /**
     * The small spinner is not shown while a progress dialog exists. Leaving develop state
     * dismisses that dialog and hides the spinner with GONE. Developing is an input to the clear
     * state, so that check reruns.
     */
    private void setDevelopState(boolean developing) {
        this.developing = developing;
        if (developing) {
            if (this.progressDialog == null) {
                this.smallIndicator.setVisibility(0);
            }
        } else {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
                this.progressDialog = null;
            }
            this.smallIndicator.setVisibility(8);
        }
        updateIndicatorVisibility();
    }

    /**
     * Right margin is the base plus the right inset; for example a 16 px base and a 24 px inset
     * give 40 px.
     */
    private void setResetButtonMargin(Insets insets) {
        if (this.resetButton != null) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.resetButton.getLayoutParams();
            layoutParams.rightMargin = this.resetButtonBaseMargin + insets.right;
            this.resetButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the same height rule as the tap handler but without a transition: 72 dp plus the bottom
     * inset with no selection, 44 dp plus the inset with one.
     */
    private void setSettingViewHeight(Insets insets) {
        ConstraintSet set = this.constraintSet;
        if (this.selectedTag == null) {
            set.clone(this.rootLayout);
            set.constrainHeight(this.arrowScrollView.getId(), dpToPx(72.0F) + insets.bottom);
            set.applyTo(this.rootLayout);
            return;
        }
        set.clone(this.rootLayout);
        set.constrainHeight(this.arrowScrollView.getId(), dpToPx(44.0F) + insets.bottom);
        set.applyTo(this.rootLayout);
    }

    /**
     * Keeps the spinner above the bottom inset by adding the inset to the base margin.
     */
    private void setSmallIndicatorMargin(Insets insets) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.smallIndicator.getLayoutParams();
        layoutParams.bottomMargin = this.indicatorBaseMargin + insets.bottom;
        this.smallIndicator.setLayoutParams(layoutParams);
    }

    /**
     * Type 47 stores a new assist item and starts its download; type 64 requests a thumbnail and
     * an image only once the item reports it is ready. Other types are ignored.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 event) {
        int type = EventCodeMapper.ordinal(event.value);
        IconTextButtonView settingButton = null;
        CassistTaskListener firstListener = null;
        // z is reused in each branch: the changed flag for 37, the enabled flag for 38 and the
        // download flag for 47.
        boolean z = true;
        if (type == 37) {
            // Property value changed
            AsyncResult property = (AsyncResult) event.target;
            if (property != null) {
                int propertyId = property.kind;
                for (int id : this.settingIds) {
                    if (id == propertyId) {
                        // Before tracking starts, the event only records the baseline and marks
                        // nothing.
                        if (!this.waitingChanges) {
                            this.valueCache.put(property.kind, (Integer) property.getResult());
                            return;
                        }
                        int changedId = property.kind;
                        int intValue = (Integer) property.getResult();
                        HashSet set = this.changedIds;
                        if (this.arrowScrollView != null) {
                            settingButton = (IconTextButtonView) this.arrowScrollView.findViewWithTag(changedId);
                        }
                        if (settingButton != null) {
                            // A value equal to the baseline clears the mark. A missing baseline
                            // reads as 0, so a value of 0 with no baseline also counts as
                            // unchanged. changedIds is only updated when a button with this tag
                            // exists.
                            if (this.valueCache.get(changedId) == intValue) {
                                z = false;
                            }
                            settingButton.setIsChange(z);
                            if (z) {
                                set.add(changedId);
                            } else {
                                set.remove(changedId);
                            }
                        }
                        updateResetButton();
                        return;
                    }
                }
            }
        } else if (type == 38) {
            // Available values changed
            AsyncResult property = (AsyncResult) event.target;
            if (property != null) {
                int propertyId = property.kind;
                for (int id : this.settingIds) {
                    if (id == propertyId) {
                        // A property with fewer than two allowed values cannot be changed, so its
                        // button is disabled; two or more enable it.
                        if (property.getItemCount() < 2) {
                            z = false;
                        }
                        if (this.arrowScrollView != null) {
                            View view = this.arrowScrollView.findViewWithTag(propertyId);
                            if (view != null) {
                                view.setEnabled(z);
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        } else if (type == 47) {
            // currentCamera is replaced even when the new item is null; the download flag is true
            // only in mode 2.
            CameraItem item = this.currentCamera = (CameraItem) event.target;
            if (this.mode != 2) {
                z = false;
            }
            if (item != null) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    CassistTaskListener secondListener;
                    if (this.mode != 0) {
                        WeakReference reference = new WeakReference<>(this);
                        firstListener = new CassistTaskListener(this, reference, 3);
                        secondListener = new CassistTaskListener(this, reference, 4);
                    } else {
                        secondListener = null;
                    }
                    camera.downloadAssistImage(this.currentCamera, z, false, firstListener, secondListener);
                }
            }
        } else if (type == 64) {
            CameraItem item = (CameraItem) event.target;
            this.currentCamera = item;
            if (item != null && item.getName() != null) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    CameraItem lockItem = this.currentCamera;
                    int state;
                    // fullState is read under the item's lock; only state 9 triggers the thumbnail
                    // request and the image request for currentIndex.
                    synchronized (lockItem) {
                        state = lockItem.fullState;
                    }
                    if (state == 9) {
                        camera.requestThumbnail(0, false, new AppCallbackHub(6, this));
                        ImageProcessor.markInitialized();
                        ImageProcessor.INSTANCE.requestImage(this.currentCamera.getName(), this.currentCamera, this.currentIndex, null, new LiveViewListener(this));
                    }
                }
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        this.valueCache.clear();
        this.changedIds.clear();
        super.finalize();
    }

    @Override
    public final void onTransparentChanged(boolean transparent) {
        this.transparent = transparent;
        updateIndicatorVisibility();
    }

    /**
     * Attaches a panel to rootLayout under a newly generated id. Its start and end are tied to the
     * parent and its bottom to the button row's top, so it spans the width directly above the row.
     * Nothing is added unless rootLayout and arrowScrollView exist.
     */
    public final void addChildSettingView(View view, int heightDp) {
        if (this.rootLayout != null && this.arrowScrollView != null) {
            int generateViewId = View.generateViewId();
            view.setId(generateViewId);
            this.rootLayout.addView(view);
            ConstraintSet set = new ConstraintSet();
            set.clone(this.rootLayout);
            // Positive values are dp, others are layout constants
            int height = heightDp > 0 ? dpToPx(heightDp) : heightDp;
            // Width 0 is MATCH_CONSTRAINT, stretching between the start and end connections; a
            // height of -2 is WRAP_CONTENT, while 62 becomes dpToPx(62).
            set.constrainWidth(generateViewId, 0);
            set.constrainHeight(generateViewId, height);
            set.connect(generateViewId, 6, 0, 6);
            set.connect(generateViewId, 7, 0, 7);
            set.connect(generateViewId, 4, this.arrowScrollView.getId(), 3);
            set.applyTo(this.rootLayout);
            // The monochrome picker applies the insets itself; other panels get only left and
            // right padding.
            if (view instanceof AssistOverlayLayout) {
                ((AssistOverlayLayout) view).setViewInsets(this.viewInsets);
                return;
            }
            view.setPadding(this.viewInsets.left, 0, this.viewInsets.right, 0);
        }
    }

    @Override
    public final void onValueChanged(int property, int value) {
        TimeoutTimer timeoutTimer = this.delayedTask;
        if (timeoutTimer != null) {
            timeoutTimer.stop();
            this.delayedTask = null;
        }
        startDelayedSetting(property, value);
        // A timer is now pending, so a selected slider or picker puts the row into its clear
        // state.
        updateIndicatorVisibility();
    }

    /** Starts the 500 ms timer after which {@link #sendDelayedSetting} sends the value. */
    private void startDelayedSetting(final int propertyId, final int value) {
        this.delayedTask = new TimeoutTimer(false, 500L);
        // The send is tied to the listener's onCancel callback; onTimeout does nothing.
        this.delayedTask.start(new TimeoutListener() {
            @Override
            public void onCancel() {
                sendDelayedSetting(propertyId, value);
            }

            @Override
            public void onTimeout() {
            }
        });
    }

    /**
     * Sends a debounced setting value to the camera. While developing, the pending timer is
     * replaced by a new 500 ms one with the same values, so only the latest request survives.
     */
    final void sendDelayedSetting(int propertyId, int value) {
        // A disconnected camera drops the value and clears the timer.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            this.delayedTask = null;
            return;
        }
        if (this.developing) {
            TimeoutTimer timeoutTimer = this.delayedTask;
            if (timeoutTimer != null) {
                timeoutTimer.stop();
                this.delayedTask = null;
            }
            startDelayedSetting(propertyId, value);
            updateIndicatorVisibility();
            return;
        }
        AsyncResult settingItem = getCAssistProperty(propertyId);
        // Values are sent only for properties with more than one allowed value, and sending marks
        // the view developing, so later sends and taps wait.
        if (settingItem != null && settingItem.getItemCount() > 1) {
            changeDevelopState(this, true);
            camera.setProperty(AsyncResult.create(propertyId, 3, value), false, null);
        }
        this.delayedTask = null;
    }

    /**
     * Each panel's listener is detached as the panel is removed, so a removed panel stops
     * reporting to this view.
     */
    public final void removeChildViews() {
        CAssistRecyclerView cAssistRecyclerView = this.childSettingView;
        if (cAssistRecyclerView != null) {
            this.rootLayout.removeView(cAssistRecyclerView);
            this.childSettingView.setCAssistSettingListener(null);
            this.childSettingView = null;
        }
        CAssistSliderView cAssistSliderView = this.childValueView;
        if (cAssistSliderView != null) {
            this.rootLayout.removeView(cAssistSliderView);
            this.childValueView.setCAssistSetValueListener(null);
            this.childValueView = null;
        }
        AssistOverlayLayout assistOverlayLayout = this.monochromeView;
        if (assistOverlayLayout == null) {
            return;
        }
        this.rootLayout.removeView(assistOverlayLayout);
        this.monochromeView.setCAssistSetValueListener(null);
        this.monochromeView = null;
    }

    /**
     * The cast truncates toward zero: at density 2.625, 44 dp is 115.5 and becomes 115 px.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the camera to develop mode 0 with no item; the weak reference lets the view be
     * collected before the reply arrives.
     */
    public final void resetCameraMode() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            WeakReference reference = new WeakReference<>(this);
            camera.setDevelopMode(0, null, false, new CassistTaskListener(this, reference, 1));
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        EventBus.instance.removeListener(this);
        removeChildViews();
        super.onDetachedFromWindow();
    }

    /**
     * Closes only when no develop request is running and firing a pending timer did not consume
     * the request. With no changed settings the camera mode is reset at once; otherwise a message
     * is queued through TaskHolder with messageHandler and shown.
     */
    public final void requestClose() {
        if (this.developing) {
            return;
        }
        boolean pending;
        if (this.delayedTask != null) {
            pending = this.delayedTask.fire();
            this.delayedTask = null;
        } else {
            pending = false;
        }
        if (pending) {
            return;
        }
        if (this.changedIds.isEmpty()) {
            resetCameraMode();
            return;
        }
        TaskHolder taskHolder = TaskHolder.getInstance();
        if (taskHolder.addEntry(MessageId.MSG_ID_IMAGE_CASSIST_MESSAGE, CCMessagePriority.PRIORITY_MID, this.messageHandler)) {
            Message2 message2 = new Message2(MessageId.MSG_ID_IMAGE_CASSIST_MESSAGE);
            message2.setCallback(this);
            if (!ConnectivityCheck.showMessage(message2, false, false, false)) {
                AppLog logger = AppLog.instance;
            }
        }
    }

    public final void updateResetButton() {
        if (this.resetButton == null) {
            return;
        }
        // Shown only when tracking is on, no setting is selected and at least one property differs
        // from its baseline; the margin is refreshed each time it is shown.
        if (this.waitingChanges && this.selectedTag == null && !this.changedIds.isEmpty()) {
            this.resetButton.setVisibility(0);
            setResetButtonMargin(this.viewInsets);
            return;
        }
        this.resetButton.setVisibility(8);
    }

    public final void updateIndicatorVisibility() {
        // The row becomes clear only while a slider or monochrome setting is selected and the
        // panel is transparent, a develop request is running, or a send is pending; the preset
        // list never triggers it.
        boolean clear = this.selectedTag != null && this.selectedTag.intValue() != 16778128
                && (this.transparent || this.developing || this.delayedTask != null);
        if (this.clearState == clear) {
            return;
        }
        this.clearState = clear;
        // INVISIBLE keeps the row's space, so the panel above it does not move when the row is
        // hidden.
        int i = clear ? 4 : 0;
        this.arrowScrollView.setVisibility(i);
        setChildSettingClearState(clear);
    }

    @Override
    public void setViewInsets(Insets insets) {
        // The header takes the left, top and right insets and the button row the left, right and
        // bottom ones. The row height, panel padding and both margins are then recomputed from the
        // same insets.
        this.viewInsets = insets;
        this.headerView.setPadding(insets.left, insets.top, insets.right, 0);
        this.arrowScrollView.setPadding(this.viewInsets.left, 0, this.viewInsets.right, this.viewInsets.bottom);
        setSettingViewHeight(this.viewInsets);
        setChildSettingViewPadding(this.viewInsets);
        setResetButtonMargin(this.viewInsets);
        setSmallIndicatorMargin(this.viewInsets);
    }

    public void setViewRemoveCallback(RefreshListener closeView) {
        this.refreshListener = closeView;
    }

    public CAssistView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }
}
