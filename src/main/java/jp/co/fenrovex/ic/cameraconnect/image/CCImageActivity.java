/*
 * Runs the camera image browser screen. onCreate resets the shared GalleryManager singleton: its
 * view-mode stack, filters, selection and a heap-sized thumbnail cache. It then wires each toolbar
 * and bottom-bar button to an ImageActionClickListener variant. If a camera is online it refreshes
 * the list; otherwise it starts loading the camera's directory tree. Camera and core events from
 * the EventBus reach onCameraEvent, which finishes the screen, queues a status message, or
 * refreshes the views. Save, delete, movie and Creative Assist flows block touches or disable
 * loading, queue dialogs through TaskHolder, and end in finishOperation, which undoes those steps.
 * onResume and onPause attach and detach the activity from GalleryManager and the EventBus, and
 * onDestroy clears the manager's shared state.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import app.listeners.ClickHandler;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Space;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji2.text.s_2;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventHandler2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.DeferredUiAction;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosFormat;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.GetObjectUrlCommand;
import com.fenrovex.eos.StorageTarget;
import com.fenrovex.eos.ThumbnailEntry;
import com.google.android.gms.internal.measurement.x4_2;

import app.analytics.ConnectivityCheck;
import app.analytics.UiActionRunnable;

import app.callbacks.ActionHandler;


import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import jp.co.fenrovex.ic.cameraconnect.top.DialogHandler;

import androidx.core.graphics.Insets;

import app.transfer.DownloadStateView;

import app.analytics2.CameraAnalytics;

import app.gpslog2.SharedMessageHandler;

import app.image.ActivityEventHandler;
import app.image.ScreenClickListener;
import app.image.ActivityItemPair;
import app.image.BitmapLruCache;
import app.image.CAssistView;
import app.image.CCImageActivityActions;
import app.image.CellTypeSetView;
import app.image.CreativeAssistCallback;
import app.image.FilterMode;
import app.image.GalleryManager;
import app.image.ImageActionClickListener;
import app.image.ImageActionListener;
import app.image.ImageDialogHandler;
import app.image.ImageHost;
import app.image.ImageSettingHandler;
import app.image.ImageSettingLayout;
import app.image.ImageViewAction;
import app.image.ImageViewTask;
import app.image.ImageViewUpdater;
import app.image.ImageLoadThread;
import app.image.MovieErrorListener;
import app.image.MoviePreparedListener;
import app.image.TaskHolder;
import app.image.VideoController;
import app.image.VideoPreviewLayout;
import app.image.ViewMode;


import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import app.gpslog.CallbackAdapter;
import app.gpslog.CallbackHolder;
import app.gpslog.ImageEventListener;
import app.gpslog.TaskDispatcher;

import app.nordatra.NordatraActionRunnable;

import app.libversion.MultiHelper;

import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;

import app.touch.ArrowTouchListener;

import androidx.constraintlayout.widget.ConstraintSet;

import app.util.EventCodeMapper;

/**
 * Many helpers get this activity in their constructors, and most fields are public. Renaming or
 * changing the meaning of a field can therefore affect code outside this class. The EventBus
 * delivers onCameraEvent only between onResume, which adds the activity as a listener, and
 * onPause, which removes it.
 */
public class CCImageActivity extends AppCompatActivity implements CameraEventListener2, ImageHost {
    public static final int NO_REQUEST_CODE = 0;

    public final s_2 notifier = new s_2(19);

    public ImageButton settingButton;
    public CellTypeSetView cellTypeView = null;
    public CCImageShowingView showingView;
    public CAssistView assistView = null;

    public View detailInfoView = null;
    public View detailIconLayout = null;
    public View operationLayout = null;

    /**
     * Set by onRequestPermissionsResult for request code 1000 (save) and 2000 (Creative Assist).
     * onResume consumes them: a pending save wins over a pending assist, and both flags are
     * cleared after either runs.
     */
    public boolean pendingSaveRequest = false;
    public boolean pendingCassistRequest = false;
    /**
     * Starts as Insets.NONE. applyInsets passes it to the movie preview and settings panels when
     * they are added full screen.
     */
    public Insets viewInsets = Insets.NONE;
    /**
     * The Creative Assist button's right margin as first inflated, captured in onCreate before
     * anything else can change it.
     */
    public int cassistBaseMargin = 0;

    public Button selectButton;
    public ImageButton detailCheckButton;
    public CCImageLabelButton ratingButton;
    public CCImageRatingView ratingView;
    public CCImageLabelButton viewChangeButton;
    public CCImageLabelButton jumpButton;
    public CCImageLabelButton sortButton;
    public CCImageLabelButton filterButton;
    public CCImageLabelButton saveButton;
    public CCImageLabelButton deleteButton;
    public CCImageLabelButton shareButton;
    public ImageButton cassistButton;

    public ImageSettingLayout settingLayout;

    /**
     * Views of the toolbar and panels that follow the system bar insets (CallbackAdapter), the
     * select-all mark beside the select button, and the rotate mark of the single view.
     */
    public View toolbarView;
    public View filterPanel;
    public View selectAllIcon;
    public View rotateButton;
    /** End margin of the detail info panel, read once from the layout's guideline. */
    public int detailInfoPosition = 0;

    /** True while the rating panel replaces the operation panel in the single view. */
    public boolean ratingEditMode = false;
    /** True while a section task started from a header long press or select-all runs. */
    public boolean taskRunning = false;
    /** True while the delete confirmation is showing. */
    public boolean deleteDialogShowing = false;
    /** True between onPause and onResume. */
    public boolean isPaused = false;

    /**
     * When true, dispatchTouchEvent swallows every touch. playMovie and deleteImages set it, and
     * their early exits clear it again, as does finishOperation. It is volatile so a write made
     * off the UI thread is seen by the UI thread's next touch dispatch.
     */
    public volatile boolean touchBlocked = false;

    public boolean pendingFinish = false;

    /**
     * The wait dialog. onEnterAnimationComplete reveals its progress bar, and closeWaitDialog
     * drops it.
     */
    public Dialog progressDialog;
    public final ImageDialogHandler movieDialogHandler = new ImageDialogHandler(this, 6);
    public DownloadStateView downloadView = null;

    public VideoPreviewLayout videoPreviewLayout = null;

    public final ActionHandler actionHandler = new ActionHandler(9, this);
    public final ActionHandler secondActionHandler = new ActionHandler(10, this);

    /**
     * Five instances that differ only in the index given to ImageSettingHandler. Each is created
     * once with the activity, so the same object is reused every time it is handed out.
     */
    public final ImageSettingHandler firstImageListener = new ImageSettingHandler(this, 0);
    public final ImageSettingHandler secondImageListener = new ImageSettingHandler(this, 1);
    public final ImageSettingHandler thirdImageListener = new ImageSettingHandler(this, 2);
    public final ImageSettingHandler fourthImageListener = new ImageSettingHandler(this, 3);
    public final ImageSettingHandler fifthImageListener = new ImageSettingHandler(this, 4);
    /**
     * Queued by deleteImages with PRIORITY_HIGH, unlike the other dialogs here, which use
     * PRIORITY_MID.
     */
    public final ImageDialogHandler deleteDialogHandler = new ImageDialogHandler(this, 0);
    /**
     * showStatusMessage sets this and refuses any further status message while it stays true. This
     * keeps a burst of camera events from queuing the same notice many times.
     */
    public boolean pendingStatusCheck = false;
    /**
     * Handles the resize-choice dialog that saveImages queues when the resize setting is "select".
     */
    public final DialogHandler resizeDialogHandler = new DialogHandler(1, this);
    /**
     * Set by startResize before the background load thread starts.
     */
    public boolean resizing = false;
    /**
     * While true, onResume skips its refresh of the views and the showing view.
     */
    public boolean suppressRefresh = false;
    public final DialogHandler auxDialogHandler = new DialogHandler(2, this);
    public final ImageDialogHandler auxImageDialogHandler = new ImageDialogHandler(this, 4);
    /**
     * Handles the save-option dialog that saveImages queues in link mode 4 when the
     * DISP_IMAGE_SAVE_OPTION_SETTING preference is on.
     */
    public final ActionHandler saveOptionHandler = new ActionHandler(this, 11);
    /**
     * Handles the movie-preview notice that previewMovie queues with a "don't show again" style
     * checkbox item.
     */
    public final ImageDialogHandler checkboxDialogHandler = new ImageDialogHandler(this, 5);
    /**
     * Added to the OnBackPressedDispatcher in onCreate.
     */
    public final CallbackHolder backPressedCallback = new CallbackHolder(this, 10);
    /**
     * Used by showMessage for the plain OK dialog.
     */
    public final SharedMessageHandler messageDialogHandler = new SharedMessageHandler(this, 1);

    /**
     * Builds the screen and resets GalleryManager's shared state for a fresh browse. Each button
     * is looked up and stored in its field before refreshViews runs, because refreshViews and
     * updateCassistButton write to those fields. Without a connected camera the list is not
     * refreshed here; initCameraState loads the directory tree instead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        EOSCamera camera;
        super.onCreate(savedInstanceState);
        // Passing the activity as LifecycleOwner ties the callback to this activity's lifecycle,
        // so the dispatcher drops it when the activity is destroyed.
        this.getOnBackPressedDispatcher().addCallback(this, this.backPressedCallback);
        setContentView(R.layout.image_activity);

        // onCreate runs on the UI thread, so runOnUiThread executes this ImageViewTask at once
        // rather than posting it.
        runImageTask(true);

        //---------------------------------------------------------------------
        //	イメージセットマネージャ設定
        //---------------------------------------------------------------------
        GalleryManager galleryManager = GalleryManager.sInstance;
        // GalleryManager.sInstance is static and outlives any one activity. Every flag and counter
        // it keeps is reset here, so none carries over from an earlier visit to this screen.
        galleryManager.pendingRefresh = false;
        galleryManager.pendingReload = false;
        galleryManager.inTransition = false;
        galleryManager.activeRequests = 0;

        // The stack starts holding only MULTI, matching setViewMode. handleBack finishes the
        // activity in MULTI and otherwise pops back along this stack.
        ArrayList viewModeStack = galleryManager.viewModeStack = new ArrayList<>();
        viewModeStack.add(ViewMode.VIEW_MODE_MULTI);

        galleryManager.setViewMode(ViewMode.VIEW_MODE_MULTI);
        // imageMode 1 is the mode in which toggleImageMode, finishOperation and
        // updateCassistButton clear or test the selection. See toggleImageMode for how it changes.
        galleryManager.imageMode = 1;
        galleryManager.filterMode = FilterMode.FILTER_MODE_NONE;

        // サムネイルキャッシュ作成
        CameraCaptureController thumbnailCache = new CameraCaptureController(27);
        thumbnailCache.target = null;
        // maxMemory is in bytes. Dividing by 1024 gives kilobytes and then by 8 gives one eighth
        // of the heap. For example, a 268435456-byte heap gives 262144, then 32768. The cast to
        // int happens before the division by 8.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
        thumbnailCache.target = new BitmapLruCache(thumbnailCache, cacheSize);
        galleryManager.bitmapCache = thumbnailCache;

        galleryManager.allowLoad = true;

        EOSCore core = EOSCore.instance;
        EOSCamera camera2 = core.camera;
        // A camera reporting connection type 3 leaves the gallery disabled. With no camera at all,
        // or any other type, it is enabled.
        if (camera2 != null && camera2.getConnectionType() == 3) {
            galleryManager.enabled = false;
        } else {
            galleryManager.enabled = true;
        }

        // 初期ソート種別処理
        galleryManager.zeroRatingLabel = getString(R.string.str_image_rating_off);
        // Rating, auto-rating and format filters start empty on each visit.
        galleryManager.selectedRatings = null;
        galleryManager.selectedAutoRating = null;
        galleryManager.selectedFormats = null;

        // This check applies only to a connected camera whose connection type is not 3 and whose
        // isFeatureSupported returns false. For such a camera, a saved rating sort is replaced by
        // sort type 2 with order type 1. Each putInt is committed on its own, and a null editor
        // leaves that key unchanged.
        EOSCamera camera3 = core.camera;
        if (camera3 != null && camera3.connected) {
            if (camera3.getConnectionType() != 3) {
                if (!camera3.isFeatureSupported()) {
                    AppPreferences appPreferences = AppPreferences.instance;
                    if (appPreferences.getSortType() == DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
                        SharedPreferences.Editor editor = appPreferences.editor;
                        if (editor != null) {
                            editor.putInt("IMAGE_SET_SORT_TYPE", 2);
                            appPreferences.editor.commit();
                        }
                        SharedPreferences.Editor editor2 = appPreferences.editor;
                        if (editor2 != null) {
                            editor2.putInt("IMAGE_SET_ORDER_TYPE", 1);
                            appPreferences.editor.commit();
                        }
                    }
                }
            }
        }

        EventBus eventBus = EventBus.instance;
        // Removing first keeps the manager from being registered twice when a previous activity
        // left it on the bus. onDestroy removes it again.
        eventBus.removeListener(galleryManager);
        // The same GalleryManager object listens to both core and camera events. The activity
        // itself only registers in onResume.
        eventBus.addListener(EventType.EOS_CORE_EVENT, galleryManager);

        // カメライベントハンドラの設定
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, galleryManager);
        camera = core.camera;

        // イメージセットGUIのセットアップ
        this.showingView = (CCImageShowingView) findViewById(R.id.cc_image_showing_view);

        this.detailInfoView = findViewById(R.id.image_detail_info_view);
        this.detailIconLayout = findViewById(R.id.image_detail_icon_layout);

        // The guideline's guideEnd in pixels, kept for layoutDetailInfoView.
        this.detailInfoPosition = ((ConstraintLayout.LayoutParams) findViewById(R.id.image_info_guideline_end).getLayoutParams()).guideEnd;

        // For a connected camera of connection type 3, the volume list is refreshed before
        // anything is listed. The returned error code does not change the flow.
        if (camera != null && camera.connected && camera.getConnectionType() == 3) {
            EOSCamera camera5 = core.camera;
            if (camera5 != null && camera5.connected) {
                CameraErrorCode cameraErrorCode = camera5.updateVolumes();
                if (cameraErrorCode != null) {
                    int errorCode = cameraErrorCode.code;
                }
            }
        }

        // Online: the list is refreshed and the busy indicator is turned on. The showing view gets
        // a weak reference to the activity so it does not hold the activity in memory after it
        // finishes. The select-mode coach is shown or hidden from its preference. Offline:
        // initCameraState requests the directory tree and retries itself on one error code.
        if (GalleryManager.isConnected()) {
            // オンラインならビュー更新
            galleryManager.refreshList(false);
            CCImageShowingView showingView = this.showingView;
            showingView.getClass();
            showingView.activityRef = new WeakReference<>(this);
            showingView.showViewForMode(null);
            setBusy(true);
            updateCoachVisibility();
        } else {
            initCameraState();
        }

        // 戻るボタンのリスナー設定
        ImageButton button = findViewById(R.id.image_toolbar_return_btn);
        button.setOnClickListener(new ImageActionClickListener(this, 10));

        // 選択モードボタンのリスナー設定 (選択/キャンセル)
        Button button2 = findViewById(R.id.image_toolbar_select_btn);
        this.selectButton = button2;
        button2.setOnClickListener(new ImageActionClickListener(this, 2));

        // 設定ボタンのリスナー設定
        ImageButton button3 = findViewById(R.id.image_toolbar_setting_btn);
        this.settingButton = button3;
        button3.setOnClickListener(new ImageActionClickListener(this, 15));

        // The toolbar's views are looked up before the two updaters: on the UI thread
        // runOnUiThread runs them at once, and updater 3 shows or hides selectAllIcon.
        this.operationLayout = findViewById(R.id.image_operation_layout);
        this.toolbarView = findViewById(R.id.image_toolbar_layout);
        this.filterPanel = findViewById(R.id.image_filter_item_message_layout);
        this.selectAllIcon = findViewById(R.id.image_toolbar_select_all_icon);
        this.rotateButton = findViewById(R.id.image_detail_rotate_icon_view);

        runOnUiThread(new ImageViewUpdater(this, 1));
        runOnUiThread(new ImageViewUpdater(this, 3));

        //---------------------------------------------------------------------
        //	レーティングボタン
        //---------------------------------------------------------------------
        CCImageLabelButton button4 = findViewById(R.id.image_rating_btn);
        this.ratingButton = button4;
        button4.setOnClickListener(new ImageActionClickListener(this, 5));

        //---------------------------------------------------------------------
        //	レーティングビュー
        //---------------------------------------------------------------------
        CCImageRatingView ratingView = findViewById(R.id.image_rating_view);
        this.ratingView = ratingView;
        // The rating view also gets only a weak reference to the activity, through
        // ImageEventListener.
        WeakReference activityRef = new WeakReference<>(this);
        ratingView.setRatingActionCallback(new ImageEventListener(activityRef));

        CCImageLabelButton button5 = findViewById(R.id.image_view_change_btn);
        this.viewChangeButton = button5;
        button5.setOnClickListener(new ImageActionClickListener(this, 6));

        //---------------------------------------------------------------------
        //	画像ジャンプボタン
        //---------------------------------------------------------------------
        CCImageLabelButton button6 = findViewById(R.id.image_jump_btn);
        this.jumpButton = button6;
        button6.setOnClickListener(new ImageActionClickListener(this, 7));

        CCImageLabelButton button7 = findViewById(R.id.image_sort_btn);
        this.sortButton = button7;
        button7.setOnClickListener(new ImageActionClickListener(this, 8));

        CCImageLabelButton button8 = findViewById(R.id.image_filter_btn);
        this.filterButton = button8;
        button8.setOnClickListener(new ImageActionClickListener(this, 9));

        //---------------------------------------------------------------------
        //	保存ボタン
        //---------------------------------------------------------------------
        CCImageLabelButton button9 = findViewById(R.id.image_save_btn);
        this.saveButton = button9;
        // The save button is the only bottom-bar button wired through ClickHandler instead of an
        // ImageActionClickListener.
        button9.setOnClickListener(new ClickHandler(15, this));

        //---------------------------------------------------------------------
        //	削除ボタン
        //---------------------------------------------------------------------
        CCImageLabelButton button10 = findViewById(R.id.image_delete_btn);
        this.deleteButton = button10;
        button10.setOnClickListener(new ImageActionClickListener(this, 14));

        // 詳細情報
        ImageButton button11 = findViewById(R.id.image_detail_check_btn);
        this.detailCheckButton = button11;
        button11.setOnClickListener(new ImageActionClickListener(this, 11));

        CCImageLabelButton button12 = findViewById(R.id.image_share_btn);
        this.shareButton = button12;
        button12.setOnClickListener(new ImageActionClickListener(this, 12));

        //---------------------------------------------------------------------
        //	GUI更新
        //---------------------------------------------------------------------
        runOnUiThread(new ImageViewUpdater(this, 2));

        //---------------------------------------------------------------------
        //	フィルタキャンセルボタン
        //---------------------------------------------------------------------
        ImageButton button13 = findViewById(R.id.image_filter_cancel_btn);
        button13.setOnClickListener(new ImageActionClickListener(this, 0));
        // Runs immediately on the UI thread, after the filter cancel button has its listener.
        runOnUiThread(new ImageViewUpdater(this, 6));

        //---------------------------------------------------------------------
        //	グループ選択コーチビューの背景
        //---------------------------------------------------------------------
        View coachBackView = findViewById(R.id.image_coach_background);
        coachBackView.setOnClickListener(new ImageActionClickListener(this, 1));
        //---------------------------------------------------------------------
        //	Creative Assistボタン
        //---------------------------------------------------------------------
        this.cassistButton = (ImageButton) findViewById(R.id.image_cassist_btn);
        // Read before any insets are applied, so this is the layout's own margin.
        this.cassistBaseMargin = ((ViewGroup.MarginLayoutParams) this.cassistButton.getLayoutParams()).rightMargin;
        this.cassistButton.setOnClickListener(new ImageActionClickListener(this, 13));

        // First full refresh, once every view field above is non-null. It runs updaters 1, 3, 2
        // and 6 again and sets the external-app name and Creative Assist button.
        refreshViews();

        // システムバーの表示管理
        if (Build.VERSION.SDK_INT >= 35) {
            View topView = findViewById(R.id.image_top_view);
            CallbackAdapter insetsListener = new CallbackAdapter(23, this);
            ViewCompat.setOnApplyWindowInsetsListener(topView, insetsListener);
        }
        //---------------------------------------------------------------------
        //	ライトステータスバーを無効にしておく
        //---------------------------------------------------------------------
        MultiHelper.setStatusBarLight(this, false);

        MultiHelper.setSystemBarsStyle(this, false, false);

        this.notifier.z("CC_NOTIFY_APP_LIFE_STATE", this, new ActivityEventHandler(this));
    }

    /**
     * Dispatches on the event's value, with target as its payload; payloads are cast without
     * checks, so each type's sender must supply the matching class. Types 1, 2, 43 and 59 are
     * ignored. Type 3, and type 68 with payload 24, finish the activity. Type 38 may queue a
     * status message, and 55 refreshes the open settings panel. Types 40 and 41 refresh the views
     * for an item in the active database. Type 60 updates the Creative Assist button when the
     * thumbnail belongs to the current item.
     */
    @Override
    public final void onCameraEvent(Object sender, CameraEventTask2 cameraEventTask2) {
        int type = cameraEventTask2.value;
        Object data = cameraEventTask2.target;
        if (type != 2) {
            if (type == 3) {
                finish();
                return;
            }
            if (type != 1) {
                if (type == 68) {
                    if (((Integer) data).intValue() == 24) {
                        finish();
                        return;
                    }
                } else if (type == 38) {
                    AsyncResult asyncResult = (AsyncResult) data;
                    int propertyId = asyncResult.kind;
                    // Example: kind 1296 with result 4 queues the recording notice, while the same
                    // kind with result 2 falls through and does nothing.
                    if (propertyId == 1296) {
                        if (((Integer) asyncResult.getResult()).intValue() == 4) {
                            showStatusMessage(R.string.str_image_back_top_recording);
                            return;
                        }
                    } else if (propertyId == 16778360) {
                        if (((Integer) asyncResult.getResult()).intValue() == 1) {
                            showStatusMessage(R.string.str_image_back_top_pre_rec);
                            return;
                        }
                    } else if (propertyId == 1281 && CameraSettings.getInstance().isPreRecording()) {
                        showStatusMessage(R.string.str_image_back_top_pre_rec);
                        return;
                    }
                } else {
                    if (type == 55) {
                        refreshSettingView();
                        return;
                    }
                    if (type != 43) {
                        if (type == 41) {
                            CameraItem item = (CameraItem) data;
                            GalleryManager.sInstance.getClass();
                            if (GalleryManager.isFromActiveDatabase(item)) {
                                refreshViews();
                                CCImageShowingView showingView = this.showingView;
                                // refreshViews has already run by here, so a null item only skips
                                // notifyImageChanged.
                                if (showingView != null && item != null) {
                                    showingView.notifyImageChanged(item);
                                    return;
                                }
                            }
                        } else if (type == 60) {
                            ThumbnailEntry thumbnailEntry = (ThumbnailEntry) data;
                            if (thumbnailEntry != null && thumbnailEntry.item == GalleryManager.sInstance.currentItem) {
                                updateCassistButton();
                                return;
                            }
                        } else if (type != 59 && type == 40) {
                            CameraItem item = (CameraItem) data;
                            GalleryManager galleryManager = GalleryManager.sInstance;
                            galleryManager.getClass();
                            if (GalleryManager.isFromActiveDatabase(item)) {
                                // The rating panel is reloaded only when the changed item is the
                                // one on screen. Other items just refresh the lists.
                                if (item == galleryManager.currentItem) {
                                    this.ratingView.setItem(item);
                                }
                                refreshViews();
                                CCImageShowingView showingView = this.showingView;
                                if (showingView != null && item != null) {
                                    showingView.notifyImageChanged(item);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true marks the event as consumed, so no child view receives it, including the
        // down event that would start a gesture.
        if (this.touchBlocked) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void finish() {
        // Pending tasks are cancelled before the camera is told to change mode. In link mode 2,
        // the external-app selection is reset only when no download view exists.
        TaskHolder.getInstance().cancelAll();
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null) {
            if (camera.connected) {
                camera.changeMode(1, false, null);
            }
        }
        if (ExternalAppLinkManager.getInstance().linkMode == 2
                && this.downloadView == null) {
            ExternalAppLinkManager.getInstance().resetSelection();
        }
        super.finish();
    }

    @Override
    public final void onDestroy() {
        // Tears down GalleryManager's per-visit state: event registration, sections, group tasks,
        // grouped items, current and anchor items, selection, batch loader, thumbnail cache and
        // view-mode stack. Each is cleared and the cache and stack are set to null, so onCreate
        // must rebuild them before the next use.
        super.onDestroy();
        boolean hasDownloadView = false;
        setBusy(false);
        GalleryManager galleryManager = GalleryManager.sInstance;
        galleryManager.getClass();
        EventBus.instance.removeListener(galleryManager);
        ArrayList sections = galleryManager.sections;
        if (sections != null) {
            sections.clear();
        }
        // The group state's secondary list is emptied and its primary slot set to null. The
        // TaskHolder object itself stays in place.
        TaskHolder taskHolder = galleryManager.groupState;
        if (taskHolder != null) {
            LinkedList secondary = (LinkedList) taskHolder.secondary;
            if (secondary != null) {
                secondary.clear();
            }
            taskHolder.primary = null;
        }
        ArrayList groupedItems = galleryManager.groupedItems;
        if (groupedItems != null) {
            groupedItems.clear();
        }
        galleryManager.currentItem = null;
        galleryManager.anchorItem = null;
        galleryManager.clearSelection();
        galleryManager.batchLoader = null;
        CameraCaptureController cameraCaptureController = galleryManager.bitmapCache;
        if (cameraCaptureController != null) {
            cameraCaptureController.clearCache();
            galleryManager.bitmapCache = null;
        }
        ArrayList viewModeStack = galleryManager.viewModeStack;
        if (viewModeStack != null) {
            viewModeStack.clear();
            galleryManager.viewModeStack = null;
        }
        // External linking is re-enabled no matter which flow disabled it.
        ExternalAppLinkManager.getInstance().enabled = true;
        if (this.downloadView != null) {
            hasDownloadView = true;
        }
        // Unlike finish, the mode change here passes whether a download view exists as its second
        // argument.
        EOSCamera camera2 = EOSCore.instance.camera;
        if (camera2 != null && camera2.connected) {
            camera2.changeMode(1, hasDownloadView, null);
        }
        // finishOperation unlocks the camera UI and clears touchBlocked, so a flow cut short by
        // destruction does not leave the camera locked.
        finishOperation();
        this.assistView = null;
        this.notifier.F();
    }

    @Override
    public final void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        Dialog dialog = this.progressDialog;
        // The progress bar stays hidden until the enter animation ends, and is only revealed if
        // the dialog is still showing.
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Only the activity leaves the EventBus here. GalleryManager stays registered until
        // onDestroy.
        this.isPaused = true;
        EventBus.instance.removeListener(this);
        // Lets TaskHolder move past the two external-app messages when the screen goes to the
        // background.
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL);
        GalleryManager galleryManager = GalleryManager.sInstance;
        // All four activity slots are cleared, and onResume fills them again with this activity.
        galleryManager.mainActivity = null;
        galleryManager.imageActivity = null;
        galleryManager.viewerActivity = null;
        galleryManager.previewActivity = null;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request codes 1000 and 2000 are recorded, and the grant results are not read.
        // saveImages and startCassist check the permission state again when onResume calls them.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1000)
        {
            // 戻ってから処理
            this.pendingSaveRequest = true;
        }
        else if (requestCode == 2000)
        {
            // 戻ってから処理
            this.pendingCassistRequest = true;
        }
    }

    @Override
    public final void onResume()
    {
        // Without a connected camera or an open download view the screen finishes at once.
        // Otherwise the activity re-registers, refreshes unless the manager is busy or
        // suppressRefresh is set, and runs any deferred save or assist. It then reports a pending
        // external-app link result if one exists.
        super.onResume();
        this.isPaused = false;
        EOSCamera camera = EOSCore.instance.camera;
        if ((camera != null && camera.connected) || this.downloadView != null) {
            GalleryManager galleryManager = GalleryManager.sInstance;
            galleryManager.mainActivity = this;
            galleryManager.imageActivity = this;
            galleryManager.viewerActivity = this;
            galleryManager.previewActivity = this;
            EventBus eventBus = EventBus.instance;
            eventBus.addListener(EventType.EOS_CORE_EVENT, this);
            eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);

            // setBusy(true) is used only when GalleryManager reports a connection. The refresh
            // itself runs either way.
            if (!galleryManager.isBusy()) {
                if (!this.suppressRefresh) {
                    if (GalleryManager.isConnected()) {
                        setBusy(true);
                    }
                    refreshViews();
                    refreshShowingView();
                }
            }

            // Checked after the refresh, so setBusy(false) here overrides the busy state just set.
            // The user then sees the recording notice instead of a spinner.
            boolean recording = ConnectivityCheck.isRecording();
            if (recording) {
                setBusy(false);
                showStatusMessage(R.string.str_image_back_top_recording);
            }
            else if (CameraSettings.getInstance().isPreRecording()) {
                setBusy(false);
                showStatusMessage(R.string.str_image_back_top_pre_rec);
            }

            if (this.pendingSaveRequest) {
                // Passing true skips the permission request inside saveImages, so returning from
                // the permission dialog cannot start another request. It also skips adding the
                // current single-view item to the selection.
                saveImages(true);
            }
            else if (this.pendingCassistRequest) {
                startCassist();
            }
            // Both flags are cleared even when neither branch ran, so a deferred request is
            // attempted at most once.
            this.pendingSaveRequest = false;
            this.pendingCassistRequest = false;

            CCMessagePriority priorityMid = CCMessagePriority.PRIORITY_MID;
            if (ExternalAppLinkManager.getInstance().connecting) {
                AccountCheckResult result = ExternalAppLinkManager.getInstance().lastResult;
                if (result != null) {
                    String msg = ExternalAppLinkManager.getInstance().getLinkMessage(result);
                    if (msg != null) {
                        // ordinalOf 0 leads to the start-link notice, gated by the
                        // DISP_EXTERNAL_START_LINK_MODE preference. Code 112 leads to the replace
                        // dialog. Any other code shows the link message as a plain dialog.
                        int code = EventCodeMapper.ordinalOf(result.type);
                        if (code != 0) {
                            if (code != 112) {
                                showMessage(msg);
                            } else {
                                TaskHolder p = TaskHolder.getInstance();
                                MessageId messageId = MessageId.MSG_ID_TOP_EXTERNAL_LINK_REPLACE;
                                // If the replace dialog cannot be registered or shown, the pending
                                // link is cleared rather than left waiting.
                                if (!p.addEntry(messageId, priorityMid, linkReplaceHandler)
                                        || !ConnectivityCheck.showMessage(new Message2(messageId), false, false, false)) {
                                    ExternalAppLinkManager.getInstance().clearPending();
                                }
                            }
                        } else {
                            SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
                            boolean showStartMessage = true;
                            if (sharedPreferences != null) {
                                showStartMessage = sharedPreferences.getBoolean("DISP_EXTERNAL_START_LINK_MODE", true);
                            }
                            if (showStartMessage) {
                                TaskHolder p = TaskHolder.getInstance();
                                MessageId messageId = MessageId.MSG_ID_IMAGE_EXTERNAL_LINK_START;
                                if (p.addEntry(messageId, priorityMid, linkStartHandler)) {
                                    Message2 message2 = new Message2(messageId);
                                    message2.setMessage(msg);
                                    TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                                }
                            }
                        }
                        // The link state is reset only when a message was produced. A result with
                        // no message stays for the next resume.
                        ExternalAppLinkManager.getInstance().resetLinkState();
                    }
                }
            }
        }
        else
        {
            finish();
        }
    }

    public final void setBusy(boolean busy)
    {
        // The busy change is applied by UiActionRunnable on the UI thread. From the UI thread it
        // runs at once.
        runOnUiThread(new UiActionRunnable(2, busy, this));
    }

    /**
     * Each bottom-bar button has its own Space, and both get the same visibility. GONE collapses
     * the gap along with the button, where INVISIBLE would keep the gap. The detail-check button
     * and any other view find no space, and the call returns without changing anything.
     */
    public static void setSpaceVisibility(CCImageActivity activity, View view, boolean visible) {
        Space space;
        if (view == activity.viewChangeButton) {
            space = (Space) activity.findViewById(R.id.image_view_change_space);
        } else if (view == activity.ratingButton) {
            space = (Space) activity.findViewById(R.id.image_rating_space);
        } else if (view == activity.sortButton) {
            space = (Space) activity.findViewById(R.id.image_sort_space);
        } else if (view == activity.jumpButton) {
            space = (Space) activity.findViewById(R.id.image_jump_space);
        } else if (view == activity.filterButton) {
            space = (Space) activity.findViewById(R.id.image_filter_space);
        } else if (view == activity.saveButton) {
            space = (Space) activity.findViewById(R.id.image_save_space);
        } else if (view == activity.deleteButton) {
            space = (Space) activity.findViewById(R.id.image_delete_space);
        } else if (view == activity.shareButton) {
            space = (Space) activity.findViewById(R.id.image_share_space);
        } else {
            space = null;
        }
        if (view == null || space == null) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        view.setVisibility(visibility);
        space.setVisibility(visibility);
    }

    //=========================================================================
    //	メッセージダイアログ表示
    //=========================================================================
    public final void showMessage(String message) {
        // A dialog goes on screen only if TaskHolder accepts the message id. When addEntry refuses
        // it, the message is dropped. TaskHolder.hasAnchor decides the third enqueue argument.
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        SharedMessageHandler messageHandler = this.messageDialogHandler;
        MessageId messageId = MessageId.MSG_ID_IMAGE_MESSAGE_DIALOG;
        if (taskHolder.addEntry(messageId, messagePriority, messageHandler)) {
            Message2 message2 = new Message2(messageId);
            message2.setContext(this);
            message2.setDialogContent(null, message, R.string.str_common_ok, 0, true, false);
            TaskHolder.getInstance().getClass();
            boolean booleanValue = TaskHolder.hasAnchor();
            TaskHolder.getInstance().enqueueMessage(message2, false, booleanValue, false);
        }
    }

    //=========================================================================
    //	メッセージダイアログ表示
    //=========================================================================
    public final void showMessageRes(int resourceId) {
        showMessage(getString(resourceId));
    }

    /**
     * movieMode is read under the item's lock because other threads may update it. One value shows
     * the "cannot play" message instead. With no connected camera nothing happens and touches stay
     * unblocked. Otherwise the wait dialog opens, touches are blocked, and a URL request for the
     * item is queued with 2 retries. The TaskHolder built here carries the item to the reply
     * handler.
     */
    public final void playMovie(CameraItem item) {
        int i;
        synchronized (item) {
            i = item.movieMode;
        }
        if (i == 67143864) {
            showMessageRes(R.string.str_image_not_play_movie);
            return;
        }
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        runImageTask(false);
        this.touchBlocked = true;
        TaskHolder taskHolder = new TaskHolder(this, 0, item);
        try {
            GetObjectUrlCommand getObjectUrlCommand = new GetObjectUrlCommand(camera);
            getObjectUrlCommand.target = item;
            getObjectUrlCommand.retryCount = 2;
            getObjectUrlCommand.listener = new CameraEventHandler2(camera, 17, taskHolder);
            TaskQueue.instance.enqueue(getObjectUrlCommand);
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in this order: the item is from another camera (silent return), link mode is not
     * 4, CameraHelper.isConnectedToCamera is true, then permission state. State 1 asks for
     * permission with code 2000, and the result comes back through onRequestPermissionsResult and
     * onResume. State 2 queues the storage-permission dialog. Any other state continues to the
     * develop request.
     */
    public final void startCassist() {
        CameraItem imageSet;
        GalleryManager galleryManager = GalleryManager.sInstance;
        CameraItem currentItem = galleryManager.currentItem;
        if (currentItem != null && currentItem.isOtherCamera()) {
            return;
        }
        if (ExternalAppLinkManager.getInstance().linkMode != 4) {
            showMessageRes(R.string.str_external_disable_func_app_link_mode);
            return;
        }

        if (CameraHelper.isConnectedToCamera()) {
            showMessageRes(R.string.str_connect_enable_func_connected_wifi);
            return;
        }

        MultiHelper.getInstance().getClass();
        int state1 = MultiHelper.getPermissionState(5, this);

        if (state1 == 1) {
            MultiHelper.getInstance().getClass();
            MultiHelper.requestPermissions(this, 5, 2000);
            return;
        }
        MultiHelper.getInstance().getClass();
        int state = MultiHelper.getPermissionState(5, this);

        if (state == 2) {
            TaskHolder t = TaskHolder.getInstance();
            MessageId id = MessageId.MSG_ID_IMAGE_STORAGE_NOT_PERMISSION;
            if (t.addEntry(id, CCMessagePriority.PRIORITY_MID, this.storageDialogHandler))
                TaskHolder.getInstance().enqueueMessage(new Message2(id), false, false, false);
            return;
        }

        CameraItem cameraItem = currentItem;

        int orientation = cameraItem.getOrientation();
        // A CR3 item is developed itself. Any other item is developed through its parent, and an
        // item with neither is left alone.
        if (cameraItem.format == EosFormat.EOS_FORMAT_CR3) {
            imageSet = cameraItem;
        } else if (cameraItem.getParent() != null) {
            imageSet = cameraItem.getParent();
        } else {
            imageSet = null;
        }

        if (imageSet != null) {
            long longValue = imageSet.fileSize.longValue();
            // The phone must have room for an image of the item's size.
            if (!AccountCheckResult.isSuccess(x4_2.b(longValue))) {
                showMessageRes(R.string.str_image_cassist_fail_start_low_storage);
            } else if (cameraItem.getLabel() != null) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    ExternalAppLinkManager.getInstance().enabled = false;
                    Bitmap bitmap = galleryManager.getThumbnail(cameraItem);
                    runImageTask(false);
                    if (camera.setDevelopMode(1, imageSet, false, new CreativeAssistCallback(this, new WeakReference<>(this), orientation, longValue, bitmap)).code != 0) {
                        setBusy(true);
                        ExternalAppLinkManager.getInstance().enabled = true;
                    }
                }
            }
        }
    }

    public final void runImageTask(boolean shouldUpdateLayout) {
        // The task gets a weak reference so a queued task does not keep a finished activity alive.
        // The flag is true only from onCreate.
        WeakReference activityRef = new WeakReference<>(this);
        ImageViewTask task = new ImageViewTask(this, activityRef, shouldUpdateLayout);
        runOnUiThread(task);
    }

    public final void startResize(ImageResizeType type)
    {
        // resizing is set before the thread starts, and the thread holds the activity only through
        // a weak reference. A new ImageLoadThread is started on every call.
        this.resizing = true;
        runImageTask(false);
        WeakReference activityRef = new WeakReference<>(this);

        new ImageLoadThread(this, activityRef, type).start();
    }

    /**
     * Saves the selection to the phone. isMultiMode false in a single view with link mode 4 first
     * adds the current item to the selection. The resize setting may be forced from "select" to
     * "on", as the loop below shows. The flow then stops at a busy manager, a failed storage
     * check, or a permission request. Otherwise it disables linking and loading and opens the
     * option dialog, the resize dialog, or the resize thread. Any path that shows nothing ends in
     * finishOperation.
     */
    public final void saveImages(boolean isMultiMode)
    {
        CCMessagePriority priorityMid = CCMessagePriority.PRIORITY_MID;
        ImageResizeType resizeSelect = ImageResizeType.IMAGE_RESIZE_TYPE_SELECT;
        removeCellTypeView();

        EOSCamera camera = EOSCore.instance.camera;
        GalleryManager galleryManager = GalleryManager.sInstance;
        ViewMode viewMode = galleryManager.viewMode;

        if (camera != null && camera.connected)
        {
            ImageResizeType imageResizeType = AppPreferences.instance.getResizeType();

            if (viewMode == ViewMode.VIEW_MODE_SINGLE || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)
            {
                if (!isMultiMode)
                {
                    CameraItem currentItem = galleryManager.currentItem;
                    if (currentItem != null && ExternalAppLinkManager.getInstance().linkMode == 4)
                    {
                        galleryManager.selectedItems.add(currentItem);
                    }
                }
            }

            //---------------------------------------------------------------------
            //	設定がオンの場合でJPEG画像以外の場合は否にする
            //---------------------------------------------------------------------
            checkFormats:
            {
                // The loop keeps "select" as soon as one item qualifies, and forces "on" only if
                // none do. Example: a lone CR2 on an unlisted model falls to default and is not
                // HEIF, so the loop ends and resize becomes "on". For [CR2, JPEG], the JPEG breaks
                // out and "select" stays.
                if (imageResizeType == resizeSelect &&
                        !galleryManager.selectedItems.isEmpty())
                {
                    for (CameraItem imageSet : (LinkedList<CameraItem>) galleryManager.selectedItems) {
                        EosFormat format = imageSet.format;
                        if (format == EosFormat.EOS_FORMAT_JPEG) {
                            //	JPEGの場合は終了
                            break checkFormats;
                        }
                        // For the listed modelId values, a CR3 item from this camera qualifies
                        // unless it is a raw burst of more than one frame. The plain breaks here
                        // only leave the switch, so such an item goes on to the HEIF check.
                        switch (camera.modelId) {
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
                            case -2147482521:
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
                            case 2049:
                            case 2052:
                            case 2053:
                            case 2056:
                            case 2065:
                            case 2066:
                            case 1073742360:
                            case 1073742375:
                                if (format == EosFormat.EOS_FORMAT_CR3 && !imageSet.isOtherCamera()) {
                                    boolean burst;
                                    synchronized (imageSet) {
                                        burst = imageSet.isRawBurst;
                                    }
                                    if (burst) {
                                        int burstCount;
                                        synchronized (imageSet) {
                                            burstCount = imageSet.rawBurstFrameCount;
                                        }
                                        if (burstCount > 1) {
                                            break;
                                        }
                                    }
                                    break checkFormats;
                                }
                                break;
                            default:
                                break;
                        }
                        EosFormat format2 = imageSet.format;
                        // HEIF and HDR CR3 items qualify only when the isDebugSave2gHdr preference
                        // is on. Every other item moves to the next one.
                        if (format2 != EosFormat.EOS_FORMAT_HEIF && format2 != EosFormat.EOS_FORMAT_HDR_CR3
                                || !AppPreferences.instance.isDebugSave2gHdr()) {
                            continue;
                        }
                        break checkFormats;
                    }
                    //	一度でも通らなかった場合は、リサイズをTypeOn
                    imageResizeType = ImageResizeType.IMAGE_RESIZE_TYPE_ON;
                }
            }

            if (galleryManager.isBusy()) {
                finishOperation();
                return;
            }
            if (!checkStoragePermission()) {
                finishOperation();
                return;
            }
            // The single-item save asks for storage permission with code 1000 and returns without
            // finishOperation. onResume then calls saveImages(true) once the result is recorded.
            if (!isMultiMode) {
                MultiHelper.getInstance().getClass();
                if (MultiHelper.getPermissionState(5, this) == 1) {
                    MultiHelper.getInstance().getClass();
                    MultiHelper.requestPermissions(this, 5, 1000);
                    return;
                }
            }
            // Both are restored by finishOperation, which every path that does not go on to a
            // dialog or resize reaches.
            ExternalAppLinkManager.getInstance().enabled = false;
            galleryManager.allowLoad = false;

            SharedPreferences sharedPreferences = AppPreferences.instance.preferences;
            boolean shouldShowOptionDialog = true;
            if (sharedPreferences != null)
                shouldShowOptionDialog = sharedPreferences.getBoolean("DISP_IMAGE_SAVE_OPTION_SETTING", true);

            // The option dialog needs both the preference and link mode 4. If either is missing,
            // the resize setting decides between starting the resize at once and asking the user.
            if (shouldShowOptionDialog && ExternalAppLinkManager.getInstance().linkMode == 4)
            {
                TaskHolder p = TaskHolder.getInstance();
                MessageId id = MessageId.MSG_ID_IMAGE_CUSTOM_DIALOG;
                if (p.addEntry(id, priorityMid, this.saveOptionHandler) &&
                                ConnectivityCheck.showMessage(new Message2(id), false, false, false))
                    return;
            }
            else
            {
                if (imageResizeType != resizeSelect)
                {
                    startResize(imageResizeType);
                    return;
                }
                TaskHolder p = TaskHolder.getInstance();
                MessageId id = MessageId.MSG_ID_IMAGE_RESIZE_SELECT_AT_SAVING;
                if (p.addEntry(id, priorityMid, this.resizeDialogHandler) &&
                                ConnectivityCheck.showMessage(new Message2(id), false, false, false))
                    return;
            }
            finishOperation();
        }
        else
        {
            finishOperation();
        }
    }

    /**
     * The share's chosen app is kept in link mode 2: the selection is saved as in a partner link,
     * and the download state's finish view hands the saved pictures to the app.
     */
    public final void onExternalAppLaunched(boolean isMultiMode) {
        // isMultiMode passes through unchanged. True skips both the current-item add and the
        // permission request in saveImages.
        saveImages(isMultiMode);
    }

    public final boolean checkStoragePermission()
    {
        // Returns true only when all of these hold: no download view, a non-empty selection, and a
        // connected camera. The first selected item must also pass the single-view movie check,
        // and the permission state must not be 2. Example: state 0 with one JPEG selected gives
        // true. An open download view always gives false, so saveImages ends the operation.
        if (this.downloadView == null)
        {
            GalleryManager galleryManager = GalleryManager.sInstance;
            LinkedList selectedImages = galleryManager.selectedItems;
            if (selectedImages != null && !selectedImages.isEmpty())
            {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected)
                {
                    ViewMode viewMode = galleryManager.viewMode;
                    if ((viewMode == ViewMode.VIEW_MODE_SINGLE || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)
                            && CameraHelper.isSpecialState(camera.modelId))
                    {
                        CameraItem imageSet = (CameraItem) selectedImages.get(0);
                        // In a single view on a camera for which CameraHelper.isSpecialState is
                        // true, a first item with videoCodecType 3 cannot be saved, and a message
                        // says so.
                        if (imageSet != null && imageSet.videoCodecType == 3)
                        {
                            showMessageRes(R.string.str_download_fail_save_movie_this_camera);
                            return false;
                        }
                    }

                    MultiHelper.getInstance().getClass();
                    if (MultiHelper.getPermissionState(5, this) != 2)
                    {
                        return true;
                    }
                    TaskHolder t = TaskHolder.getInstance();
                    MessageId id = MessageId.MSG_ID_IMAGE_STORAGE_NOT_PERMISSION;
                    // Permission state 2 queues the storage-permission dialog. The result is false
                    // whether or not the dialog could be queued.
                    if (t.addEntry(id, CCMessagePriority.PRIORITY_MID, this.storageDialogHandler))
                    {
                        Message2 message2 = new Message2(id);
                        TaskHolder.getInstance().enqueueMessage(message2, false, false, false);
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public final boolean removeCellTypeView()
    {
        // Returns true only when the view was attached and is now removed. A cell-type view with
        // no parent stays referenced and the method returns false.
        View view = this.cellTypeView;
        if (view != null)
        {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(this.cellTypeView);
                this.cellTypeView = null;
                return true;
            }
        }
        return false;
    }

    public final void showStatusMessage(int msgId)
    {
        // Ignored while another status check is pending, for message id 0, or while a download
        // view is open. Otherwise DeferredUiAction shows the message on the UI thread and holds
        // the activity only weakly.
        if (this.pendingStatusCheck || msgId == 0 || this.downloadView != null)
        {
            return;
        }
        this.pendingStatusCheck = true;
        WeakReference activityRef = new WeakReference<>(this);
        runOnUiThread(new DeferredUiAction(this, activityRef, msgId, 4));
    }

    //=========================================================================
    //	外部連携状態変化のダイアログ表示
    //=========================================================================
    public final ImageDialogHandler linkStartHandler = new ImageDialogHandler(this, 2);

    //=========================================================================
    //	外部連携2重選択時のダイアログ表示
    //=========================================================================
    public final ImageDialogHandler linkReplaceHandler = new ImageDialogHandler(this, 3);

    //=========================================================================
    //	外部App連携、ストレージ利用許可 再設定ダイアログ表示
    //=========================================================================
    public final ImageDialogHandler storageDialogHandler = new ImageDialogHandler(this, 1);

    // カメラ側の操作をロックする
    public static boolean lockCameraUi(boolean forced) {
        // Locks only a connected camera with lock type 1 that is not already locked (lockCount 0).
        // An existing lock, or another lock type, returns true without a call. For the listed
        // modelId values, forced uses lockSession(true). Without forced, the case falls through to
        // lockUi, which every other model uses. A non-zero result code means the lock failed and
        // false is returned.
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            if (camera.getLockType() == 1 && camera.lockCount == 0) {
                CameraErrorCode result;
                switch (camera.modelId) {
                    case -2147482591:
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
                    case -2147482473:
                    case -2147482472:
                    case -2147482346:
                    case -2147482301:
                    case 2052:
                    case 2053:
                    case 2056:
                    case 2065:
                    case 2066:
                        if (forced) {
                            result = camera.lockSession(true);
                            break;
                        }
                    // Reached by the listed models when forced is false, as well as by every other
                    // model.
                    default:
                        result = camera.lockUi();
                        break;
                }
                if (result.code != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    // カメラ側の操作ロックを解除する
    public static boolean unlockCameraUi() {
        // Short-circuit order means unlockSession is called only for lock type 1 with a positive
        // lockCount. Example: type 1 with count 2 calls it once and returns whether it succeeded.
        // Count 0 returns true with no call. No connected camera returns false.
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected
                && (camera.getLockType() != 1 || camera.lockCount <= 0 || camera.unlockSession(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL).code == 0);
    }

    public static void handleBack(CCImageActivity activity) {
        // The multi view is the base of the stack built in onCreate, so back there leaves the
        // screen. Every other mode pops one level.
        if (GalleryManager.sInstance.viewMode == ViewMode.VIEW_MODE_MULTI) {
            activity.finish();
            return;
        }
        activity.showingView.popViewMode();
    }

    public static void deleteImages(CCImageActivity activity) {
        // Touches are blocked for the whole check. Each exit before the confirmation dialog clears
        // them again. After the dialog is queued they stay blocked, with the camera UI locked.
        activity.touchBlocked = true;
        activity.removeCellTypeView();
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            GalleryManager galleryManager = GalleryManager.sInstance;
            ViewMode viewMode = galleryManager.viewMode;
            if (viewMode == ViewMode.VIEW_MODE_MULTI) {
                // Nothing to delete: an empty selection in the multi view, or no current item in a
                // single view.
                if (galleryManager.selectedItems.size() == 0) {
                    activity.touchBlocked = false;
                    return;
                }
            } else if ((viewMode == ViewMode.VIEW_MODE_SINGLE || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)
                    && galleryManager.currentItem == null) {
                activity.touchBlocked = false;
                return;
            }
            int modelId = camera.modelId;
            // For the listed modelId values, deletion is refused when the package named below is
            // installed, and an analytics event is logged. A missing package throws
            // NameNotFoundException, and the break lets the delete continue. A null package
            // manager also continues.
            switch (modelId) {
                case -2147482840:
                case -2147482591:
                case -2147482584:
                case -2147482544:
                case -2147482541:
                case -2147482495:
                case 1073742360:
                    {
                        MultiHelper.getInstance().getClass();
                        PackageManager packageManager = CCApp.getInstance().getPackageManager();
                        if (packageManager != null) {
                            try {
                                packageManager.getPackageInfo("jp.co.fenrovex.ic.mft", 1);
                            } catch (PackageManager.NameNotFoundException e) {
                                break;
                            }
                            activity.showMessageRes(R.string.str_image_delete_operate_camera);
                            activity.touchBlocked = false;
                            CameraAnalytics.INSTANCE.logEvent("cc_image_delete_unavailable");
                            return;
                        }
                        break;
                    }
                default:
                    break;
            }
            // A write-protected card stops the delete before the camera is locked. A failed lock
            // stops it silently.
            if (camera.isWriteProtected(StorageTarget.EOS_STORAGE_TARGET)) {
                activity.showMessageRes(R.string.str_common_fail_func_card_locked);
                activity.touchBlocked = false;
            } else if (!lockCameraUi(false)) {
                activity.touchBlocked = false;
            } else {
                TaskHolder taskHolder = TaskHolder.getInstance();
                MessageId messageId = MessageId.MSG_ID_IMAGE_DELETE;
                // If the confirmation cannot be registered or shown, the lock taken just above is
                // released so the camera is not left locked.
                if (!taskHolder.addEntry(messageId, CCMessagePriority.PRIORITY_HIGH, activity.deleteDialogHandler)
                        || !ConnectivityCheck.showMessage(new Message2(messageId), false, false, false)) {
                    unlockCameraUi();
                    activity.touchBlocked = false;
                }
            }
            return;
        }
        activity.touchBlocked = false;
    }

    /**
     * Does nothing while a preview is already open. The player is built at once when the notice
     * preference is off or showNotice is false. Otherwise the notice dialog is queued, carrying an
     * ActivityItemPair so the preview can start from its reply. Example: with preferences null,
     * the first test is false, so showNotice true leads to the dialog, and defaultShow makes it
     * show.
     */
    public static void previewMovie(CCImageActivity activity, CameraItem item, boolean showNotice) {
        if (activity.videoPreviewLayout == null) {
            AppPreferences appPreferences = AppPreferences.instance;
            SharedPreferences preferences = appPreferences.preferences;
            boolean defaultShow = true;
            if ((preferences != null ? !preferences.getBoolean("DISP_IMAGE_MOVIE_PREVIEW_MESSAGE", true) : false) || !showNotice) {
                VideoPreviewLayout previewLayout = new VideoPreviewLayout(activity);
                // The layout's fields are cleared, then filled from the inflated children. state
                // -1 and a null movieItem mark a player with nothing loaded yet.
                previewLayout.controlsLayout = null;
                previewLayout.contentView = null;
                previewLayout.videoView = null;
                previewLayout.overlay = null;
                previewLayout.state = -1;
                previewLayout.movieItem = null;
                LayoutInflater.from(activity).inflate(R.layout.image_movie_play_view, previewLayout);
                previewLayout.contentView = (FrameLayout) previewLayout.findViewById(R.id.image_movie_play_video_frame);
                previewLayout.controlsLayout = (FrameLayout) previewLayout.findViewById(R.id.movie_play_toolbar_layout);
                previewLayout.videoView = (VideoView) previewLayout.findViewById(R.id.image_movie_play_video_view);
                previewLayout.overlay = new VideoController(activity);
                previewLayout.setOnTouchListener(new ArrowTouchListener(7));
                // The VideoController is the media controller, and closeMoviePreview hides and
                // detaches it again.
                previewLayout.videoView.setMediaController(previewLayout.overlay);
                previewLayout.videoView.setOnPreparedListener(new MoviePreparedListener(previewLayout));
                ((ImageButton) previewLayout.findViewById(R.id.movie_play_toolbar_home_back))
                        .setOnClickListener(new ScreenClickListener(13, previewLayout));
                activity.videoPreviewLayout = previewLayout;
                // Added full screen first and then given the current insets, so on API 35 and up
                // the controls clear the system bars.
                activity.addFullScreenView(previewLayout);
                applyInsets(activity.videoPreviewLayout, activity.viewInsets);
                VideoPreviewLayout playLayout = activity.videoPreviewLayout;
                playLayout.getClass();
                Uri uri = item.uri;
                // Playback starts only for an item with a URI. Without one, the preview opens
                // empty but still gets its callback and the analytics event.
                if (uri != null) {
                    playLayout.videoView.setVideoURI(uri);
                    playLayout.videoView.start();
                    playLayout.videoView.setOnErrorListener(new MovieErrorListener());
                    uri.toString();
                }
                activity.videoPreviewLayout.setCallback(new CCImageActivityActions(activity));
                CameraAnalytics.INSTANCE.logEvent("cc_image_movie_preview");
                return;
            }
            ActivityItemPair checkboxCallback = new ActivityItemPair(activity, item);
            String detail = activity.getResources().getString(R.string.str_image_play_movie_problem);
            SharedPreferences preferences2 = appPreferences.preferences;
            if (preferences2 != null ? preferences2.getBoolean("DISP_IMAGE_MOVIE_PREVIEW_MESSAGE", true) : defaultShow) {
                TaskHolder taskHolder = TaskHolder.getInstance();
                CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                ImageDialogHandler handler = activity.checkboxDialogHandler;
                MessageId messageId = MessageId.MSG_ID_IMAGE_CHECKBOX_ITEM;
                if (taskHolder.addEntry(messageId, priority, handler)) {
                    // The option message carries the action and callback. It is attached as the
                    // child of the dialog message that holds the null title and the detail text.
                    Message2 option = new Message2();
                    HashMap optionParams = option.params;
                    if (optionParams != null) {
                        optionParams.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_ACTION, ImageViewAction.MOVIE_PREVIEW);
                    }
                    if (optionParams != null) {
                        optionParams.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_CBR, checkboxCallback);
                    }
                    Message2 message = new Message2(messageId);
                    HashMap params = message.params;
                    if (params != null) {
                        params.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_TITLE, null);
                    }
                    if (params != null) {
                        params.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_DETAIL, detail);
                    }
                    message.setChild(option);
                    TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                }
            }
        }
    }

    public static void closeMoviePreview(CCImageActivity activity) {
        // Teardown order matters: the controller is hidden and dropped, playback is stopped, and
        // the controller is detached from the VideoView before the layout leaves its parent.
        // Setting the field to null lets previewMovie build a new player next time.
        VideoPreviewLayout previewLayout = activity.videoPreviewLayout;
        if (previewLayout != null) {
            MediaController controller = previewLayout.overlay;
            if (controller != null) {
                controller.hide();
                previewLayout.overlay = null;
            }
            VideoView videoView = previewLayout.videoView;
            if (videoView != null) {
                videoView.stopPlayback();
                previewLayout.videoView.setMediaController(null);
            }
            activity.videoPreviewLayout.setCallback(null);
            ViewGroup parent = (ViewGroup) activity.videoPreviewLayout.getParent();
            if (parent != null) {
                parent.removeView(activity.videoPreviewLayout);
            }
            activity.videoPreviewLayout = null;
        }
    }

    public static void applyInsets(View view, Insets insets) {
        // Only views implementing ViewInsetsListener take insets, and only on API 35 and up.
        // Anything else is left unchanged.
        if (Build.VERSION.SDK_INT >= 35 && view instanceof ViewInsetsListener) {
            ((ViewInsetsListener) view).setViewInsets(insets);
        }
    }

    public final void toggleImageMode() {
        GalleryManager galleryManager = GalleryManager.sInstance;
        // 1 becomes 2, and 2 or 3 become 1. Any other value stays as it is. Returning to 1 also
        // clears the selection before both views refresh.
        int imageMode = galleryManager.imageMode;
        if (imageMode != 2 && imageMode != 3) {
            if (imageMode == 1) {
                galleryManager.imageMode = 2;
            }
        } else {
            galleryManager.imageMode = 1;
        }
        if (galleryManager.imageMode == 1) {
            galleryManager.clearSelection();
        }
        refreshViews();
        refreshShowingView();
    }

    public final void toggleSettingView() {
        ViewGroup topView = (ViewGroup) findViewById(R.id.image_top_view);
        // Opens the settings panel when none exists and closes it otherwise. The open panel uses
        // the alternate system-bar style, and closing restores the style. It is removed from
        // image_top_view, the same parent addFullScreenView added it to.
        if (settingLayout == null) {
            ImageSettingLayout layout = new ImageSettingLayout(this);
            layout.settingsContainer = null;
            LayoutInflater.from(this).inflate(R.layout.image_setting_frame_view, layout);
            layout.settingsContainer = layout.findViewById(R.id.image_setting_toolbar_layout);
            layout.imageSettingView = (CCImageSettingView) layout.findViewById(R.id.image_setting_view);
            layout.findViewById(R.id.image_setting_toolbar_home_back)
                    .setOnClickListener(new ScreenClickListener(14, layout));
            layout.setOnTouchListener(new ArrowTouchListener(8));
            settingLayout = layout;
            layout.setImageActionHandler(new CCImageActivityActions(this));
            addFullScreenView(settingLayout);
            applyInsets(settingLayout, viewInsets);
            MultiHelper.setSystemBarsStyle(this, true, false);
            return;
        }
        MultiHelper.setSystemBarsStyle(this, false, false);
        settingLayout.setImageActionHandler(null);
        topView.removeView(settingLayout);
        settingLayout = null;
    }

    public final void initCameraState() {
        // With no request running, the current volume's directory tree is requested. On success
        // the callback is stored as GalleryManager's shootRequest. No connected camera gives
        // NOT_CONNECTED, and a running request gives BUSY.
        WeakReference activityRef = new WeakReference<>(this);
        GalleryManager galleryManager = GalleryManager.sInstance;
        TaskDispatcher callback = new TaskDispatcher(this, 17, activityRef);
        galleryManager.getClass();
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        CameraErrorCode result;
        if (camera != null && camera.connected) {
            if (camera.getRunningRequest() == null) {
                result = camera.loadDirectoryTree(core.camera.findCurrentVolume());
                if (result.code == 0) {
                    galleryManager.shootRequest = callback;
                }
            } else {
                result = CameraErrorCode.BUSY;
            }
        } else {
            result = CameraErrorCode.NOT_CONNECTED;
        }
        // 失敗時は少し待ってから再実行
        if (result.code == 268436227) {
            new Handler().postDelayed(new NordatraActionRunnable(2, this), 100L);
        }
    }

    public final boolean updateCoachVisibility() {
        View backgroundView = findViewById(R.id.image_coach_background);
        View coachGroup = findViewById(R.id.group_coach_select);
        SharedPreferences preferences = AppPreferences.instance.preferences;
        // A missing preferences object counts as "show". The background and the coach group always
        // change together, and the return value says whether they are shown.
        if (preferences != null ? preferences.getBoolean("DISP_IMAGE_COACH_SELECT", true) : true) {
            coachGroup.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
            return true;
        }
        coachGroup.setVisibility(View.GONE);
        backgroundView.setVisibility(View.GONE);
        return false;
    }

    public final void updateCassistButton() {
        // Updaters 5 and 4 are posted first. For the listed modelId values the button is then set
        // again here. Visible requires imageMode 1 and a current item of file type 1 that is CR2
        // or CR3 or has a parent. It is disabled for items from another camera or raw bursts.
        // Example: a CR3 raw burst is shown but disabled. A camera not in the list, or no camera,
        // keeps whatever the updaters set.
        runOnUiThread(new ImageViewUpdater(this, 5));
        runOnUiThread(new ImageViewUpdater(this, 4));
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null) {
            switch (camera.modelId) {
                case -2147482571:
                case -2147482524:
                case -2147482523:
                case -2147482520:
                case -2147482496:
                case -2147482495:
                case -2147482489:
                case -2147482473:
                case -2147482472:
                case -2147482346:
                case -2147482345:
                case -2147482344:
                case -2147482301:
                case 2066:
                case 1073742375:
                    {
                        GalleryManager galleryManager = GalleryManager.sInstance;
                        int imageMode = galleryManager.imageMode;
                        boolean enabled = true;
                        int visibility;
                        if (imageMode == 1) {
                            CameraItem currentItem = galleryManager.currentItem;
                            if (currentItem != null && currentItem.getFileType() == 1) {
                                EosFormat format = currentItem.format;
                                if (format == EosFormat.EOS_FORMAT_CR2 || format == EosFormat.EOS_FORMAT_CR3
                                        || currentItem.getParent() != null) {
                                    boolean processed = currentItem.isOtherCamera();
                                    visibility = View.VISIBLE;
                                    if (!processed) {
                                        boolean burst;
                                        synchronized (currentItem) {
                                            burst = currentItem.isRawBurst;
                                        }
                                        if (burst) {
                                            enabled = false;
                                        }
                                    } else {
                                        enabled = false;
                                    }
                                } else {
                                    visibility = View.GONE;
                                }
                            } else {
                                visibility = View.GONE;
                            }
                        } else {
                            visibility = View.GONE;
                        }
                        cassistButton.setEnabled(enabled);
                        cassistButton.setVisibility(visibility);
                        break;
                    }
                default:
                    break;
            }
        }
    }

    public final void updateExternalAppName() {
        View nameView = findViewById(R.id.image_external_app_name_text_view);
        TextView titleView = (TextView) findViewById(R.id.external_app_name_title);
        if (nameView == null) {
            return;
        }
        // Shown only in link mode 1. A selected app whose nameResId is 0 gets fixed text, and no
        // selected app leaves the title null while still showing the row.
        if (ExternalAppLinkManager.getInstance().linkMode == 1) {
            ExternalAppInfo appInfo = ExternalAppLinkManager.getInstance().selectedApp;
            String appName = null;
            if (appInfo != null) {
                int nameResId = appInfo.nameResId;
                if (nameResId == 0) {
                    appName = "Test App 1";
                } else {
                    Context applicationContext = CCApp.getInstance().getApplicationContext();
                    if (applicationContext != null) {
                        appName = applicationContext.getString(nameResId);
                    }
                }
            }
            titleView.setText(appName);
            nameView.setVisibility(View.VISIBLE);
            return;
        }
        nameView.setVisibility(View.GONE);
    }

    public final void refreshShowingView() {
        CCImageShowingView view = showingView;
        if (view != null) {
            view.refresh(false);
        }
    }

    public final void updateViewChangeButton() {
        ViewMode viewMode = GalleryManager.sInstance.viewMode;
        int iconRes;
        int textRes;
        // Single views show the info button. The multi and group views show the view-type button,
        // with its icon chosen by the ordinal of the multi view type. 0 gives the thumbnail-info
        // icon, 1 large, 2 medium and 3 small; any other ordinal gives resource 0.
        if (viewMode != ViewMode.VIEW_MODE_MULTI && viewMode != ViewMode.VIEW_MODE_GROUP) {
            iconRes = R.drawable.image_bottom_bar_info_view_btn;
            textRes = R.string.str_image_info;
        } else {
            int ordinal = AppPreferences.instance.getMultiViewType().ordinal();
            iconRes = ordinal != 0
                    ? ordinal != 1
                    ? ordinal != 2
                    ? ordinal != 3 ? 0 : R.drawable.image_bottom_bar_thumb_small_btn
                    : R.drawable.image_bottom_bar_thumb_medium_btn
                    : R.drawable.image_bottom_bar_thumb_large_btn
                    : R.drawable.image_bottom_bar_thumb_info_btn;
            textRes = R.string.str_image_view;
        }
        viewChangeButton.setText(textRes);
        viewChangeButton.setImageResource(iconRes);
    }

    public final void refreshSettingView() {
        ImageSettingLayout layout = settingLayout;
        // Only refreshes when the settings panel is open.
        if (layout != null) {
            layout.imageSettingView.refresh();
        }
    }

    public final void refreshViews() {
        // Updaters 1, 3, 2 and 6 are posted in this order. The external-app name and the Creative
        // Assist button are updated between and after them, and the button update posts updaters 5
        // and 4 too.
        runOnUiThread(new ImageViewUpdater(this, 1));
        runOnUiThread(new ImageViewUpdater(this, 3));
        runOnUiThread(new ImageViewUpdater(this, 2));
        updateExternalAppName();
        runOnUiThread(new ImageViewUpdater(this, 6));
        updateCassistButton();
    }

    public final void addFullScreenView(View view) {
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.image_top_view);
        if (layout != null) {
            int id = view.getId();
            // ConstraintSet addresses views by id, so a view without one is given a generated id
            // before it is added.
            if (id == -1) {
                id = View.generateViewId();
                view.setId(id);
            }
            layout.addView(view);
            // 親レイアウト全体に広げる
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(layout);
            // Size 0 is MATCH_CONSTRAINT. Sides 6, 7, 3 and 4 (START, END, TOP, BOTTOM) are tied
            // to the parent id 0, so the view fills the parent. With no image_top_view the view is
            // not added at all.
            constraints.constrainWidth(id, 0);
            constraints.constrainHeight(id, 0);
            constraints.connect(id, 6, 0, 6);
            constraints.connect(id, 7, 0, 7);
            constraints.connect(id, 3, 0, 3);
            constraints.connect(id, 4, 0, 4);
            constraints.applyTo(layout);
        }
    }

    /**
     * Closes the wait dialog that runImageTask opened, if one is showing.
     */
    public final void closeWaitDialog(boolean dismiss) {
        // The reference is dropped even when dismiss is false. A dialog that is still showing is
        // then no longer reachable through progressDialog.
        Dialog dialog = this.progressDialog;
        if (dialog != null) {
            if (dismiss && dialog.isShowing()) {
                dialog.dismiss();
            }
            this.progressDialog = null;
        }
    }

    /**
     * Drops the thumbnail requests still queued, so a save transfer has the camera to itself.
     * Returns false without a connected camera, in which case nothing is saved.
     */
    public static boolean cancelImageRequests(boolean clearQueue) {
        // The queue object itself is locked while it is cleared. The connection test runs whether
        // or not the queue was cleared.
        GalleryManager galleryManager = GalleryManager.sInstance;
        if (clearQueue) {
            synchronized (galleryManager.loadQueue) {
                galleryManager.loadQueue.clear();
            }
        }
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected;
    }

    /**
     * Keeps the detail info panel clear of the guideline: position is its end margin in pixels.
     */
    public static void layoutDetailInfoView(View view, int position) {
        // Views whose layout params carry no margins are skipped. setLayoutParams makes the new
        // end margin take effect on the next layout pass.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMarginEnd(position);
            view.setLayoutParams(params);
        }
    }

    /**
     * Pads a panel by the left and right system bar insets; a missing panel is skipped.
     */
    public static void applyHorizontalInsets(View view, Insets insets) {
        // Only the left and right padding change. Top and bottom keep their current values.
        if (view != null) {
            view.setPadding(insets.left, view.getPaddingTop(), insets.right, view.getPaddingBottom());
        }
    }

    /**
     * This is the common end of the save, delete and assist flows. unlockCameraUi makes no unlock
     * call when nothing is locked. The selection is cleared only in imageMode 1 and reset only in
     * link mode 2. Loading is re-enabled, with a refresh when the manager is idle, only if a flow
     * had disabled it. touchBlocked is cleared last, after the other state is restored.
     */
    public final void finishOperation() {
        unlockCameraUi();
        if (ExternalAppLinkManager.getInstance().linkMode == 2) {
            ExternalAppLinkManager.getInstance().resetSelection();
        }
        ExternalAppLinkManager.getInstance().enabled = true;
        GalleryManager galleryManager = GalleryManager.sInstance;
        if (galleryManager.imageMode == 1) {
            galleryManager.clearSelection();
        }
        if (!galleryManager.allowLoad) {
            galleryManager.allowLoad = true;
            if (!galleryManager.isBusy()) {
                refreshShowingView();
            }
        }
        touchBlocked = false;
    }
}
