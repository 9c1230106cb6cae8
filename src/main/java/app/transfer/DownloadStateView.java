/*
 * A full-screen panel that shows how image transfers from the camera progress and end, driven by
 * the shared DownloadController singleton. Attaching to a window finds the views, registers for
 * core and camera events, and installs a RemoteWorker as the controller's observer. update then
 * redraws the current-item or finish view and rebuilds the history list. Camera events that report
 * recording or a mode change cancel the running download, and a failed cancel raises a
 * high-priority dialog through TaskHolder. The finish buttons either open an image viewer or hand
 * the saved image URIs to the app chosen in ExternalAppLinkManager, sometimes disconnecting the
 * camera first. Both detach and stopDownloadAndReset clear the observer and call reportAndReset.
 */
package app.transfer;

import transfer.DownloadController;
import app.callbacks.ActionHandler;
import app.camera.ui.RemoteWorker;
import app.connect.CameraConnectManager;
import app.connect.WifiConnectionManager;
import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.listeners.ClickHandler;
import app.scene.SceneController;
import androidx.core.graphics.Insets;
import app.util.EventCodeMapper;
import app.touch.ArrowTouchListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.AsyncResult;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CCTintImageView;
import jp.co.fenrovex.ic.cameraconnect.common.RefreshListener;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the history list's click listener, the event-bus camera listener and the insets
 * receiver. The constructor finds only three views; all other views and buttons are looked up in
 * onAttachedToWindow, so they are null until the view is attached.
 */
public final class DownloadStateView extends FrameLayout implements AdapterView.OnItemClickListener, CameraEventListener2, ViewInsetsListener {
    /**
     * Passed to setKeepScreenOn on attach, on camera event 3 and on detach, and nulled on detach,
     * so it stays null after a detach until setActivity runs again.
     */
    public Activity activity;
    public Button canonButton;
    public Button launchAppButton;

    /**
     * Called by stopDownloadAndReset after the controller has been reset, so the owner can close
     * or refresh this panel.
     */
    public RefreshListener closeCallback;
    public View currentImageStateView;
    public View currentView;
    /**
     * Rebuilt on every attach; update clears it and refills it from the controller's queue each
     * time.
     */
    public DownloadListAdapter listAdapter;
    public ListView listView;
    public View topBarView;
    /**
     * Set by update once the batch finished with a picture saved; cleared by stopDownloadAndReset
     * and onDetachedFromWindow. It gates the launch and share buttons in updateFinishButtons.
     */
    public boolean isCameraAvailable = false;
    public boolean isInitialized;
    public boolean isLaunching = false;
    public TextView titleView;
    public Button shareButton;

    public View finishView;

    public TextView toastView;
    /**
     * Set to true just before any cancel that a camera event triggers, so that a caller can tell
     * such an end apart from a normal finish through getIsFinishingByRecord.
     */
    public boolean isFinishingByRecord = false;

    public CCTintImageView closeButton;

    public androidx.emoji2.text.s_2 lifecycleHelper = new androidx.emoji2.text.s_2(19);

    /**
     * Process-wide controller; its observer, phase, counters and queue are shared state, so this
     * view's attach and detach change what the controller reports to.
     */
    public final DownloadController cameraController = DownloadController.getInstance();

    /**
     * Starts in the waiting phase; setViewMode switches between the wait pane and the download
     * pane.
     */
    public DownloadPhase viewMode = DownloadPhase.OPERATION_WAIT;

    /**
     * These handlers differ only in the integer passed with this view. showShareCancelDialog,
     * showNoLinkAppMessage and showRecordingCancelDialog register shareCancelCallback,
     * noLinkAppCallback and recordingCancelCallback with TaskHolder under their message IDs.
     */
    public final DialogHandler onCameraStateCallback = new DialogHandler(this, 1);
    public final DialogHandler recordingCancelCallback = new DialogHandler(this, 2);
    public final DialogHandler shareCancelCallback = new DialogHandler(this, 3);

    public final ActionHandler externalAppCallback = new ActionHandler(7, this);
    public final DialogHandler finishCallback = new DialogHandler(this, 4);
    public final DialogHandler noLinkAppCallback = new DialogHandler(this, 0);

    public DownloadStateView(Context context) {
        super(context, null, 0);
        // In a layout preview the constructor stops here, so topBarView, currentImageStateView and
        // listView stay null and nothing is inflated.
        if (isInEditMode()) {
            return;
        }
        LayoutInflater.from(context).inflate(R.layout.download_state_view, this);
        this.topBarView = findViewById(R.id.download_top_bar);
        this.currentImageStateView = findViewById(R.id.download_current_image_state_view);
        this.listView = (ListView) findViewById(R.id.download_list_view);
    }

    /**
     * The dialog is queued only when addEntry accepts shareCancelCallback for this message ID at
     * mid priority; if addEntry returns false, nothing is shown.
     */
    public static void showShareCancelDialog(DownloadStateView downloadStateView) {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        DialogHandler dialogHandler = downloadStateView.shareCancelCallback;
        MessageId messageId = MessageId.MSG_ID_DOWNLOAD_CANCEL_SHARE;
        if (taskHolder.addEntry(messageId, messagePriority, dialogHandler)) {
            Message2 message2 = new Message2(messageId);
            TaskHolder.getInstance().enqueueMessage(message2, false, true, false);
        }
    }

    /**
     * Outside link mode 4 this first builds ExternalAppLinkManager.pendingIntent for the selected
     * app, and stops with a no-link message if that intent cannot be resolved. It then decides
     * whether the connected camera must be disconnected before the image or app is opened, and how
     * to order openDownloadedImage and stopDownloadAndReset.
     */
    public static void launchLinkedApp(DownloadStateView downloadStateView) {
        // Mode 4 skips building the intent; openDownloadedImage then opens a generic image viewer
        // instead of a linked app.
        if (ExternalAppLinkManager.getInstance().linkMode != 4) {
            ExternalAppLinkManager linkManager = ExternalAppLinkManager.getInstance();
            ExternalAppInfo appInfo = ExternalAppLinkManager.getInstance().selectedApp;
            // With no app selected, pendingIntent keeps whatever was stored before, and that
            // stored intent is what the check after this block tests.
            if (appInfo != null) {
                String packageName = appInfo.packageName;
                Intent intent = new Intent();
                intent.setFlags(appInfo.intentFlags);
                intent.setAction(appInfo.action);
                // The intent carries only the app's flags and action; the package name is used
                // just for the version lookup and the URI grants.
                boolean canResolve = MultiHelper.canResolveIntent(intent);
                JSONObject object = null;
                if (canResolve) {
                    PackageManager packageManager = CCApp.getInstance().getPackageManager();
                    int versionCode;
                    if (packageManager != null) {
                        try {
                            // The long version code is masked to its low 32 bits and cast to int.
                            // A missing package or package manager gives -1, which sends the code
                            // to the format-1 branch whenever minVersionCode is 0 or higher.
                            versionCode = (int) (PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(appInfo.packageName, 1)) & 0xffffffffL);
                        } catch (PackageManager.NameNotFoundException e) {
                            versionCode = -1;
                        }
                    } else {
                        versionCode = -1;
                    }
                    int minVersionCode = appInfo.minVersionCode;
                    int index = 0;
                    ArrayList<String> imagePaths;
                    int formatVersion;
                    // Example: installed version 120 and minVersionCode 100 select format 2 with
                    // real paths; installed version 90 selects format 1.
                    if (versionCode >= minVersionCode) {
                        // Newer app versions receive the saved image URIs and read access to them
                        RemoteWorker remoteWorker = DownloadController.getInstance().queue;
                        imagePaths = new ArrayList<>();
                        // Every item of every group in the controller's queue is visited, in group
                        // order. Each non-null content URI is kept as a string, and duplicates are
                        // dropped by a linear contains check, so a URI that appears in two batches
                        // is sent once.
                        for (int i = 0; i < remoteWorker.groupCount(); i++) {
                            ArrayList items = remoteWorker.getGroup(i).items;
                            int size = items.size();
                            int j = 0;
                            while (j < size) {
                                Object item = items.get(j);
                                j++;
                                Uri contentUri = ((ImageItem) item).uri;
                                String path;
                                if (contentUri != null) {
                                    path = contentUri.toString();
                                } else {
                                    path = null;
                                }
                                if (path != null && !imagePaths.contains(path)) {
                                    imagePaths.add(path);
                                }
                            }
                        }
                        if (!imagePaths.isEmpty()) {
                            Context applicationContext = CCApp.getInstance().getApplicationContext();
                            if (applicationContext != null) {
                                int size = imagePaths.size();
                                int i = 0;
                                while (i < size) {
                                    String path = imagePaths.get(i);
                                    i++;
                                    // Flag 3 is read plus write URI permission, granted to the
                                    // target package for each unique URI. If there is no
                                    // application context, no grants are made but the paths still
                                    // go into the JSON.
                                    applicationContext.grantUriPermission(packageName, Uri.parse(path), 3);
                                }
                            }
                        }
                        formatVersion = 2;
                    } else {
                        // Older app versions get an empty image list
                        RemoteWorker remoteWorker = DownloadController.getInstance().queue;
                        imagePaths = new ArrayList<>();
                        for (int i = 0; i < remoteWorker.groupCount(); i++) {
                            ArrayList items = remoteWorker.getGroup(i).items;
                            int size = items.size();
                            int j = 0;
                            while (j < size) {
                                items.get(j);
                                j++;
                            }
                        }
                        formatVersion = 1;
                    }
                    String text = "NO DATA";
                    if (formatVersion == 1 || formatVersion == 2) {
                        try {
                            object = new JSONObject();
                            object.put("FormatVersion", formatVersion);
                            String executionId = linkManager.linkedExecutionId;
                            if (executionId != null) {
                                object.put("ExecutionID", executionId);
                            }
                            JSONArray array = new JSONArray();
                            int size = imagePaths.size();
                            while (index < size) {
                                String path = imagePaths.get(index);
                                index++;
                                JSONObject imageObject = new JSONObject();
                                imageObject.put("Path", path);
                                array.put(imageObject);
                            }
                            object.put("ImageList", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // object is assigned before the first put, so a JSONException part-way
                        // through still yields the partly filled object as text.
                        if (object != null) {
                            text = object.toString();
                        }
                    }
                    // The JSON string travels as the standard EXTRA_TEXT extra of the intent.
                    intent.putExtra("android.intent.extra.TEXT", text);
                    // The list is emptied only after the JSON has copied every path string.
                    imagePaths.clear();
                } else {
                    // A null pendingIntent makes the resolve check below fail, which leads to the
                    // no-link message.
                    intent = null;
                }
                linkManager.pendingIntent = intent;
            }
            if (!MultiHelper.canResolveIntent(ExternalAppLinkManager.getInstance().pendingIntent)) {
                downloadStateView.showNoLinkAppMessage();
                // Link mode 3 also drops the selected app, so the next attempt starts without a
                // selection.
                if (ExternalAppLinkManager.getInstance().linkMode == 3) {
                    ExternalAppLinkManager.getInstance().resetSelection();
                }
                return;
            }
        }
        EOSCore core = EOSCore.instance;
        EOSCamera eOSCamera = core.camera;
        // Without a connected camera there is nothing to disconnect; the panel is reset first and
        // the viewer or app is opened afterwards.
        if (eOSCamera != null && eOSCamera.connected) {
            // Leaving this block keeps the camera connected; falling through disconnects it first
            keepConnection:
            {
                if (ExternalAppLinkManager.getInstance().linkMode != 4) {
                    if (eOSCamera.isUsbConnection()) {
                        break keepConnection;
                    }
                    CameraConnectManager cameraConnectManager = CameraConnectManager.INSTANCE;
                    if (cameraConnectManager.handoverState != 4) {
                        Context context = downloadStateView.getContext();
                        if (!WifiConnectionManager.getCurrentSsid(context).contains("_Canon0")) {
                            break keepConnection;
                        }
                    }
                } else if (CameraConnectManager.INSTANCE.handoverState != 4) {
                    break keepConnection;
                }
                CameraErrorCode cameraErrorCodeDisconnectCamera = core.disconnectCamera(eOSCamera);
                // The viewer or app opens after the disconnect only when it reports code 0, or
                // when the camera is in mode 3. Any other result, including a null error code,
                // leaves the panel open and opens nothing.
                if (cameraErrorCodeDisconnectCamera != null && (cameraErrorCodeDisconnectCamera.code == 0 || eOSCamera.getCameraMode() == 3)) {
                    downloadStateView.openDownloadedImage();
                    downloadStateView.stopDownloadAndReset();
                    return;
                }
                // Error code 129 in link mode 3 also drops the selected app.
                if (cameraErrorCodeDisconnectCamera != null && cameraErrorCodeDisconnectCamera.code == 129 && ExternalAppLinkManager.getInstance().linkMode == 3) {
                    ExternalAppLinkManager.getInstance().resetSelection();
                }
                return;
            }
            // The camera stays connected: the image or app opens first, then the panel resets.
            downloadStateView.openDownloadedImage();
            downloadStateView.stopDownloadAndReset();
        } else {
            downloadStateView.stopDownloadAndReset();
            downloadStateView.openDownloadedImage();
        }
    }

    /**
     * Ends the transfer shown by this panel. When the controller phase is 7, the camera is
     * connected and the debug GUI menu is off, each listed model ID is switched to mode 3 and then
     * mode 2. After that the observer is dropped, reportAndReset runs, the launch and share
     * buttons lose availability, the owner is notified and link selection is enabled again.
     */
    public final void stopDownloadAndReset() {
        if (this.cameraController.phase == 7) {
            EOSCamera eOSCamera = EOSCore.instance.camera;
            if (eOSCamera != null && eOSCamera.connected && !AppPreferences.instance.isDebugGuiMenuEnabled()) {
                // The model IDs are matched as listed; both mode changes run without a callback,
                // in the order 3 then 2.
                switch (eOSCamera.modelId) {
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
                        eOSCamera.changeMode(3, false, null);
                        eOSCamera.changeMode(2, false, null);
                        break;
                    default:
                        break;
                }
            }
        }
        DownloadController downloadController = this.cameraController;
        // The observer is cleared before reportAndReset, so this view's RemoteWorker is no longer
        // attached while the controller resets.
        downloadController.observer = null;
        this.cameraController.reportAndReset();
        this.isCameraAvailable = false;
        RefreshListener refreshListener = this.closeCallback;
        if (refreshListener != null) {
            refreshListener.refresh();
        }
        // Reverses the disable done in onAttachedToWindow.
        ExternalAppLinkManager.getInstance().enabled = true;
    }

    public final void openDownloadedImage() {
        if (ExternalAppLinkManager.getInstance().linkMode != 4) {
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            int appType = ExternalAppLinkManager.getInstance().selectedApp.type;
            int linkMode = ExternalAppLinkManager.getInstance().linkMode;
            if (analytics.loggingEnabled) {
                // App types 1, 2 and 3 map to fixed names, and any other type is logged as "null";
                // app_link_mode is 1 when the mapped ordinal of the link mode is 0, else 0.
                String appName = appType != 1 ? appType != 2 ? appType != 3 ? "null" : "TEST" : "SPL" : "CPIS";
                long appLinkMode = EventCodeMapper.ordinal(linkMode) != 0 ? 0L : 1L;
                Bundle bundle = new Bundle();
                bundle.putLong("app_link_mode", appLinkMode);
                bundle.putString("app_name", appName);
                analytics.firebaseAnalytics.a(bundle, "cc_external_app_launch");
            }
            Intent intent = ExternalAppLinkManager.getInstance().pendingIntent;
            if (MultiHelper.canResolveIntent(intent)) {
                getContext().startActivity(intent);
            }
            ExternalAppLinkManager.getInstance().resetSelection();
            return;
        }
        CameraAnalytics.INSTANCE.logEvent("cc_download_open_photo");
        Context context2 = getContext();
        Intent intent2 = new Intent();
        // 268435456 is FLAG_ACTIVITY_NEW_TASK; the viewer intent names only an action and a MIME
        // type, so any matching app may handle it.
        intent2.setFlags(268435456);
        intent2.setAction("android.intent.action.VIEW");
        intent2.setType("image/*");
        if (MultiHelper.canResolveIntent(intent2)) {
            context2.startActivity(intent2);
            return;
        }
    }

    /**
     * Uses the generic download message dialog at mid priority and fills it with the no-link-app
     * text; it is shown only if addEntry accepts noLinkAppCallback.
     */
    public final void showNoLinkAppMessage() {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_MID;
        DialogHandler dialogHandler = this.noLinkAppCallback;
        MessageId messageId = MessageId.MSG_ID_DOWNLOAD_MESSAGE_DIALOG;
        if (taskHolder.addEntry(messageId, messagePriority, dialogHandler)) {
            Message2 message2 = new Message2(messageId);
            message2.setMessage(getResources().getString(R.string.str_external_no_link_app));
            TaskHolder.getInstance().enqueueMessage(message2, false, true, false);
        }
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 cameraEventTask2) {
        int value = cameraEventTask2.value;
        if (value == 3) {
            MultiHelper.getInstance().setKeepScreenOn(this.activity, false);
            EventBus.instance.removeListener(this);
            return;
        }
        if (value == 38) {
            AsyncResult asyncResult = (AsyncResult) cameraEventTask2.target;
            int kind = asyncResult.kind;
            DownloadController downloadController = this.cameraController;
            if (kind != 1281) {
                if (kind != 1296) {
                    if (kind == 16778360 && ((Integer) asyncResult.getResult()).intValue() == 1) {
                        this.isFinishingByRecord = true;
                        // When cancelDownload returns false, the high-priority recording-cancel
                        // dialog is shown with the text that matches the event kind.
                        if (!downloadController.cancelDownload(new StatusMessageAction(this, 1))) {
                            showRecordingCancelDialog(R.string.str_image_back_top_pre_rec);
                            return;
                        }
                    }
                } else {
                    int iIntValue = (Integer) asyncResult.getResult();
                    if (iIntValue == 4 || iIntValue == -2147483644) {
                        this.isFinishingByRecord = true;
                        if (!downloadController.cancelDownload(new StatusMessageAction(this, 0))) {
                            showRecordingCancelDialog(R.string.str_image_back_top_recording);
                            return;
                        }
                    }
                }
            } else if (CameraSettings.getInstance().isPhotoModeActive()) {
                this.isFinishingByRecord = true;
                if (!downloadController.cancelDownload(new StatusMessageAction(this, 2))) {
                    showRecordingCancelDialog(R.string.str_image_back_top_pre_rec);
                }
            }
        }
    }

    /**
     * Same queuing pattern as the other dialogs, but at high priority and with true as the last
     * enqueueMessage argument. The message text is set only when a context is available.
     */
    public final void showRecordingCancelDialog(int titleResId) {
        TaskHolder taskHolder = TaskHolder.getInstance();
        CCMessagePriority messagePriority = CCMessagePriority.PRIORITY_HIGH;
        DialogHandler dialogHandler = this.recordingCancelCallback;
        MessageId messageId = MessageId.MSG_ID_DOWNLOAD_CANCEL_RECORDING;
        if (taskHolder.addEntry(messageId, messagePriority, dialogHandler)) {
            Message2 message2 = new Message2(messageId);
            Context context = getContext();
            if (context != null) {
                message2.setMessage(context.getString(titleResId));
            }
            TaskHolder.getInstance().enqueueMessage(message2, false, true, true);
        }
    }

    public boolean getIsFinishingByRecord() {
        return this.isFinishingByRecord;
    }

    public DownloadPhase getViewMode() {
        return this.viewMode;
    }

    /**
     * Redraws the panel for the controller's current transfer: while a batch runs (or nothing was
     * counted yet) the current-item view shows; once the active counter is finished and no batch
     * runs, the finish view shows with its message and buttons. Does nothing before
     * onAttachedToWindow has found the views.
     */
    public final void update() {
        if (this.listView == null || this.currentView == null || this.finishView == null) {
            return;
        }
        DownloadController controller = this.cameraController;
        TransferCounters counter = controller.activeCounter;
        // Example: queueState 1, total 5, and a counter that reports finished selects the finish
        // view. A total of 0, a null counter or queueState 2 keeps the current-item view.
        boolean finished = controller.queueState != 2 && counter != null
                && counter.getTotal() > 0 && counter.isFinished();
        if (finished) {
            // A batch that saved at least one picture enables the finish view's launch and share
            // buttons until the view closes.
            if (counter.getDone() > 0) {
                this.isCameraAvailable = true;
            }
            // Visibility 4 is INVISIBLE and 0 is VISIBLE, so both views keep their layout space
            // while they swap.
            this.currentView.setVisibility(4);
            this.finishView.setVisibility(0);
            updateFinishMessage();
            updateFinishButtons();
        } else {
            this.finishView.setVisibility(4);
            updateCurrentViewVisibility();
        }
        // The external-app bar is refreshed in both branches, because the link mode can change
        // independently of the transfer state.
        updateExternalBar();
        if (this.listAdapter != null) {
            // The rows come from the download history, the latest batch first: a header with its
            // start date, then a row per picture (type 2) in its place in the batch.
            this.listAdapter.clear();
            RemoteWorker queue = controller.queue;
            for (int i = queue.groupCount() - 1; i >= 0; i--) {
                // Header rows get only the batch start date; only picture rows set type 2 and an
                // entry.
                DownloadItem header = new DownloadItem();
                header.date = queue.getGroup(i).startDate;
                this.listAdapter.add(header);
                for (Object item : queue.getGroup(i).items) {
                    DownloadItem row = new DownloadItem();
                    row.type = 2;
                    row.entry = (ImageItem) item;
                    this.listAdapter.add(row);
                }
            }
            // The adapter is notified once, after the whole list has been rebuilt.
            this.listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps queueState through EventCodeMapper.ordinal: ordinals 1 and 2 show the current-item
     * view, and ordinal 0 or any other value hides it as INVISIBLE.
     */
    public final void updateCurrentViewVisibility() {
        int iD = EventCodeMapper.ordinal(this.cameraController.queueState);
        if (iD != 0) {
            if (iD != 1) {
                if (iD != 2) {
                    this.currentView.setVisibility(4);
                    return;
                }
                this.currentView.setVisibility(0);
                return;
            }
            this.currentView.setVisibility(0);
            return;
        }
        this.currentView.setVisibility(4);
    }

    /**
     * The bar is shown only in link modes 1 and 2, where it names the selected app; any other mode
     * hides it with GONE. If the layout has no bar, nothing happens.
     */
    public final void updateExternalBar() {
        View viewFindViewById = findViewById(R.id.download_external_bar);
        if (viewFindViewById == null) {
            return;
        }
        int i = ExternalAppLinkManager.getInstance().linkMode;
        TextView textView = (TextView) viewFindViewById.findViewById(R.id.external_app_name_title);
        if (i != 1 && i != 2) {
            viewFindViewById.setVisibility(8);
            return;
        }
        ExternalAppInfo externalAppInfo = ExternalAppLinkManager.getInstance().selectedApp;
        String appName = null;
        if (externalAppInfo != null) {
            int nameResId = externalAppInfo.nameResId;
            // A nameResId of 0 selects the fixed placeholder label. A null app or a null
            // application context leaves appName null, which clears the text.
            if (nameResId == 0) {
                appName = "Test App 1";
            } else {
                Context applicationContext = CCApp.getInstance().getApplicationContext();
                if (applicationContext != null) {
                    appName = applicationContext.getString(nameResId);
                }
            }
        }
        textView.setText(appName);
        viewFindViewById.setVisibility(0);
    }

    public final void updateFinishButtons() {
        boolean available = this.isCameraAvailable;
        int visible = 0;
        if (available) {
            Intent intent = new Intent();
            intent.setFlags(268435456);
            intent.setAction("android.intent.action.VIEW");
            intent.setType("image/*");
            if (MultiHelper.canResolveIntent(intent)) {
                this.launchAppButton.setEnabled(true);
            } else {
                this.launchAppButton.setEnabled(false);
            }
        } else {
            this.launchAppButton.setEnabled(false);
        }
        this.shareButton.setEnabled(available);
        int i = ExternalAppLinkManager.getInstance().linkMode;
        if (SceneController.instance.sceneId == 2 && (i == 4 || i == 3)) {
            if (ExternalAppLinkManager.getInstance().hasAvailableApp()) {
                this.shareButton.setVisibility(0);
            } else {
                this.shareButton.setVisibility(8);
            }
        } else {
            this.shareButton.setVisibility(8);
        }
        // The third finish button is hidden with GONE when image linking is disabled or the link
        // mode is 1 or 2; otherwise visible stays 0, which is VISIBLE.
        int canonVisibility = !ExternalAppLinkManager.getInstance().isImageLinkEnabled() || i == 1 || i == 2 ? 8 : visible;
        this.canonButton.setVisibility(canonVisibility);
    }

    public final void updateFinishMessage() {
        TextView textView = (TextView) findViewById(R.id.download_finish_message_text);
        // Status ordinal 0 means all images saved, 1 some failed, 2 all failed and 3 canceled; any
        // other ordinal leaves the previous text in place.
        int i = EventCodeMapper.ordinal(this.cameraController.getStatus());
        if (i != 0) {
            if (i == 1) {
                textView.setText(R.string.str_image_fail_save_some_image);
            } else if (i == 2) {
                textView.setText(R.string.str_image_fail_save_image);
            } else if (i == 3) {
                textView.setText(R.string.str_image_state_canceled);
            }
        } else {
            textView.setText(R.string.str_image_complete_save_image);
        }
        TextView textView2 = (TextView) findViewById(R.id.download_finish_next_message);
        // The "next" hint is visible only in pull mode (the camera picks the images, so it can send
        // more), with auto-save off and the camera still connected.
        if (this.cameraController.isPullMode() && !this.cameraController.autoSaveEnabled) {
            EOSCamera eOSCamera = EOSCore.instance.camera;
            // With no camera, or a disconnected one, the hint is hidden as INVISIBLE even in pull
            // mode.
            if (eOSCamera != null && eOSCamera.connected) {
                textView2.setVisibility(0);
                return;
            }
            textView2.setVisibility(4);
            return;
        }
        textView2.setVisibility(4);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.listAdapter = new DownloadListAdapter(this, getContext());
        ListView listView = this.listView;
        if (listView == null) {
            return;
        }
        EventBus eventBus = EventBus.instance;
        eventBus.addListener(EventType.EOS_CORE_EVENT, this);
        eventBus.addListener(EventType.EOS_CAMERA_EVENT, this);
        setOnTouchListener(new ArrowTouchListener(4));
        listView.setAdapter(this.listAdapter);
        listView.setOnItemClickListener(this);
        this.titleView = (TextView) findViewById(R.id.download_state_view_title);
        // setViewMode may already have found the close button if it ran before attach, so the
        // button is looked up only when missing.
        if (this.closeButton == null) {
            this.closeButton = (CCTintImageView) findViewById(R.id.cc_download_state_view_close_image_btn);
        }
        this.closeButton.setOnClickListener(new ClickActionListener(this, 2));
        this.isInitialized = false;
        View viewFindViewById = findViewById(R.id.download_current_view);
        this.currentView = viewFindViewById;
        viewFindViewById.setVisibility(0);
        View viewFindViewById2 = findViewById(R.id.download_finish_view);
        this.finishView = viewFindViewById2;
        viewFindViewById2.setVisibility(4);
        Button button = (Button) findViewById(R.id.download_finish_launch_app_btn);
        this.launchAppButton = button;
        button.setOnClickListener(new ClickActionListener(this, 0));
        // In mode 4 the launch button opens images in a viewer; in any other mode it opens the
        // linked app.
        if (ExternalAppLinkManager.getInstance().linkMode != 4) {
            this.launchAppButton.setText(R.string.str_external_open_link_app);
        } else {
            this.launchAppButton.setText(R.string.str_image_look_image);
        }
        Button button2 = (Button) findViewById(R.id.download_finish_share_select_btn);
        this.shareButton = button2;
        button2.setOnClickListener(new ClickActionListener(this, 1));
        Button button3 = (Button) findViewById(R.id.download_finish_image_canon_btn);
        this.canonButton = button3;
        button3.setOnClickListener(new ClickHandler(12, this));
        TextView textView = (TextView) findViewById(R.id.download_toast);
        this.toastView = textView;
        textView.setClickable(true);
        if (findViewById(R.id.download_current_image_state_view) != null) {
            int linkMode = ExternalAppLinkManager.getInstance().linkMode;
            int sceneId = SceneController.instance.sceneId;
            int gone = 8;
            // Same visibility rules as updateFinishButtons, except that the share button here does
            // not require an available app.
            if (sceneId == 2 && (linkMode == 4 || linkMode == 3)) {
                this.shareButton.setVisibility(0);
            } else {
                this.shareButton.setVisibility(8);
            }
            int canonVisibility = ExternalAppLinkManager.getInstance().isImageLinkEnabled() && linkMode != 1 && linkMode != 2 ? 0 : gone;
            this.canonButton.setVisibility(canonVisibility);
        }
        updateExternalBar();
        MultiHelper.getInstance().setKeepScreenOn(this.activity, true);
        // Link selection stays disabled while the panel is attached, until stopDownloadAndReset or
        // onDetachedFromWindow enables it again.
        ExternalAppLinkManager.getInstance().enabled = false;
        View cancelButton = (Button) findViewById(R.id.download_current_cancel);
        // The cancel button starts INVISIBLE and is handed to the RemoteWorker that becomes the
        // controller's observer.
        cancelButton.setVisibility(4);
        cancelButton.setOnClickListener(new GpsLogClickListener(this, cancelButton, 0));
        RemoteWorker remoteWorker = new RemoteWorker(17, this, cancelButton, false);
        DownloadController downloadController = this.cameraController;
        downloadController.observer = remoteWorker;
        // A previous detach nulls lifecycleHelper, so a new one is made before registering.
        if (this.lifecycleHelper == null) {
            this.lifecycleHelper = new androidx.emoji2.text.s_2(19);
        }
        this.lifecycleHelper.z("CC_NOTIFY_APP_LIFE_STATE", getContext(), new MultiCallback(17, this));
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DownloadController downloadController = this.cameraController;
        downloadController.reportAndReset();
        EventBus.instance.removeListener(this);
        downloadController.observer = null;
        this.isCameraAvailable = false;
        MultiHelper.getInstance().setKeepScreenOn(this.activity, false);
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL);
        ExternalAppLinkManager.getInstance().enabled = true;
        this.lifecycleHelper.F();
        // lifecycleHelper is nulled after release. It is created at field initialisation and
        // again on a later attach.
        this.lifecycleHelper = null;
        this.activity = null;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        ImageItem imageItem = ((DownloadItem) ((ListView) adapterView).getItemAtPosition(position)).entry;
        if (imageItem != null && imageItem.resolveLabel() != null) {
            imageItem.resolveLabel();
        }
        if (imageItem != null && imageItem.error != null) {
            // Any toast still visible is hidden, and the listener of its animation is detached so
            // that the old fade's end handling no longer runs for the new message.
            this.toastView.setVisibility(8);
            Animation animation = this.toastView.getAnimation();
            if (animation != null) {
                animation.setAnimationListener(null);
                this.toastView.setAnimation(null);
            }
            int errorCode = imageItem.error.code;
            // Error code 1 produces a toast only when the source reports 4 audio channels, and is
            // then treated as code 96; otherwise the click does nothing.
            if (errorCode == 1) {
                if (imageItem.source.getAudioChannels() != 4) {
                    return;
                }
                errorCode = 96;
            }
            // The mapped ordinal selects the message; any ordinal missing from both switches
            // returns with the toast hidden.
            int index = EventCodeMapper.ordinal(errorCode);
            int messageId;
            switch (index) {
                case 11:
                    messageId = R.string.str_image_unsupport_image;
                    break;
                case 12:
                    messageId = R.string.str_download_fail_save_file_format;
                    break;
                case 13:
                    messageId = R.string.str_download_fail_save_2g_hdr;
                    break;
                case 14:
                    messageId = R.string.str_download_fail_save_movie_raw;
                    break;
                case 15:
                    messageId = R.string.str_download_fail_save_movie_canonlog;
                    break;
                case 16:
                    messageId = R.string.str_download_fail_save_movie_hdrpq;
                    break;
                case 17:
                    messageId = R.string.str_download_fail_save_movie_8K;
                    break;
                case 18:
                    messageId = R.string.str_download_fail_save_movie_xf_avc_s_422_10bit;
                    break;
                case 19:
                    messageId = R.string.str_download_fail_save_movie_xf_hevc_s;
                    break;
                case 21:
                    messageId = R.string.str_download_fail_save_movie_this_camera;
                    break;
                case 93:
                    messageId = R.string.str_image_fail_delete_gps_image;
                    break;
                case 95:
                    messageId = R.string.str_download_4ch_audio_alert;
                    break;
                default:
                    switch (index) {
                        case 79:
                        case 80:
                            messageId = R.string.str_download_fail_save_low_storage_smartphone;
                            break;
                        case 81:
                        case 82:
                        case 83:
                        case 84:
                        case 85:
                        case 86:
                        case 89:
                            messageId = R.string.str_download_fail_save_internal_error;
                            break;
                        case 90:
                            messageId = R.string.str_download_fail_transcode_card_locked;
                            break;
                        case 91:
                            messageId = R.string.str_download_fail_transcode_card_full_camera;
                            break;
                        default:
                            return;
                    }
            }
            // The toast fades in over 1 s and, with fillAfter set, stays opaque. The fade-out (1
            // s, starting after a 3.5 s offset) is built here and handed to the fade-in's end
            // listener, and it carries its own end listener.
            this.toastView.setText(messageId);
            this.toastView.setVisibility(0);
            Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(1000L);
            alphaAnimation.setFillAfter(true);
            Animation alphaAnimation2 = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation2.setDuration(1000L);
            alphaAnimation2.setStartOffset(3500L);
            alphaAnimation2.setAnimationListener(new AnimationEndListener(0, this));
            alphaAnimation.setAnimationListener(new app.gpslog.AnimationEndListener(this, alphaAnimation2, 2));
            this.toastView.startAnimation(alphaAnimation);
        }
    }

    /**
     * Needed before attach, since onAttachedToWindow passes this activity to setKeepScreenOn.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDownloadStateViewCloseCallback(RefreshListener refreshListener) {
        this.closeCallback = refreshListener;
    }

    @Override
    public void setViewInsets(Insets viewInsets) {
        int left = viewInsets.left;
        int top = viewInsets.top;
        int right = viewInsets.right;
        this.topBarView.setPadding(left, top, right, 0);
        this.currentImageStateView.setPadding(left, 0, right, 0);
        this.listView.setPadding(left, 0, right, viewInsets.bottom);
        this.listView.setClipToPadding(false);
    }

    /**
     * The waiting phase shows the wait pane and hides the download pane; if a connected camera is
     * in mode 3, the close button is also disabled and hidden. Any other phase shows the close
     * button and the download pane. The button is looked up here because this can run before
     * onAttachedToWindow.
     */
    public void setViewMode(DownloadPhase downloadPhase) {
        EOSCamera eOSCamera;
        this.viewMode = downloadPhase;
        if (this.closeButton == null) {
            this.closeButton = (CCTintImageView) findViewById(R.id.cc_download_state_view_close_image_btn);
        }
        if (downloadPhase == DownloadPhase.OPERATION_WAIT) {
            findViewById(R.id.download_state_download_view).setVisibility(8);
            findViewById(R.id.download_state_wait_view).setVisibility(0);
            eOSCamera = EOSCore.instance.camera;
            if (eOSCamera != null && eOSCamera.connected && eOSCamera.getCameraMode() == 3) {
                this.closeButton.setEnabled(false);
                this.closeButton.setVisibility(8);
                return;
            }
            return;
        }
        this.closeButton.setVisibility(0);
        findViewById(R.id.download_state_download_view).setVisibility(0);
        findViewById(R.id.download_state_wait_view).setVisibility(8);
    }
}
