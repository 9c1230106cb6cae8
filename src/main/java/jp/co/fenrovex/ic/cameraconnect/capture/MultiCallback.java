/*
 * One class stands in for many listener interfaces. The kind number fixed at construction decides
 * how the untyped target is cast and what each callback does, so a kind must always be paired with
 * a target of the type its branch expects. Some flows chain instances together. A kind-20
 * transcode progress callback creates a kind-19 instance to report a cancel, and a kind-21
 * instance to take the download's end through a RemoteWorker that carries the job and the target
 * path. Other callbacks serve firmware-list results, shutter and scale-setting results, handover
 * phases, UPC-A barcode encoding, timer stops and cancels, and task completion.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;


import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.ByteMatrixHolder;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ResultCallback;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import app.connect.CameraConnectController;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.ConnectionHandoverView;
import app.connect.ConnectionPhase;
import connection.ConnectionPhaseListener;
import app.connect.HandoverController;
import app.transfer.DownloadQueue;
import app.transfer.ResultListener;
import app.scene.CommandCallback;


import app.nordatra.FirmInfo;
import firmware.FirmListCallback;
import app.nordatra.FirmwareManager;
import app.nordatra.NordatraProgressLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResultListener;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.top.TopActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

import app.core.message.MessageId;

import app.scene.AppVisibility;

import org.json.JSONObject;

import service.PreviewLoader;
import service.ResultRelay;
import service.StringResultCallback;

import tasks.OnCompleteListener;
import tasks.Task;

import app.image.TaskHolder;

import app.transfer.DownloadStateView;
import app.camera.ui.RemoteWorker;
import app.transfer.DownloadSizeCallback;
import app.transfer.ImageItem;
import app.transfer.ItemReadyListener;

import app.libversion.MultiHelper;
import app.util.EventCodeMapper;

/**
 * Callback shared by several screens; {@link #kind} selects the type of {@link #target} and the behaviour.
 */
public final class MultiCallback implements MessageReceiver, TimeoutListener, ResultCallback,
        ResultListener, ConnectionPhaseListener, DialogResultListener, CameraState2, Writer,
        Supplier, OnCompleteListener, FirmListCallback, app.fcm.ResultCallback, CommandCallback {

    /**
     * Set once by a constructor. It picks the branch in the callbacks that test it, and so the
     * type that target must hold. Callbacks that do not test it ignore it.
     */
    public final int kind;
    /**
     * Public and reassignable. Its runtime type must match kind, for example CCCaptureCountView
     * for kind 1, GroupedItems for 3, CameraConnectController for 10, DownloadSizeCallback for 20
     * and RemoteWorker for 21. Otherwise the cast in the callback throws ClassCastException.
     */
    public Object target;

    /**
     * Stores both values without checks, so a mismatched pair only fails when a callback later
     * casts target.
     */
    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    private final void noOp() {}

    private final void skip() {}

    @Override
    public void onResult(AccountCheckResult error) {
        // Kind 11 passes the result on to a ResultRelay. Every other kind hands it to a
        // HandoverController.
        switch (this.kind) {
            case 11:
                ((ResultRelay) this.target).onResult(error);
                return;
            default:
                ((HandoverController) this.target).handleResult(error);
                return;
        }
    }

    public void c(int value) {
    }

    @Override
    public void onTimeout() {
        // Its timer was stopped: each kind clears the state its timer left on the target. Kinds
        // other than 1, 3 and 10 ignore the stop.
        switch (this.kind) {
            case 1:
                ((CCCaptureCountView) this.target).setText(null);
                return;
            case 3:
                ((GroupedItems) this.target).timeoutTimer = null;
                return;
            case 10:
                CameraConnectController cameraConnectController = (CameraConnectController) this.target;
                cameraConnectController.pendingStart = false;
                cameraConnectController.progressDialog = null;
                return;
            default:
                return;
        }
    }

    /**
     * Transcode progress of the movie download that DownloadSizeCallback step 0 starts (kind 20,
     * target: that DownloadSizeCallback). At 100 the converted file is downloaded.
     */
    @Override
    public void onResult(ByteMatrixHolder event) {
        // The job supplies both the controller that receives progress (sink) and the ImageItem
        // whose percent and state this method updates.
        DownloadSizeCallback job = (DownloadSizeCallback) this.target;
        CameraCaptureController listener = job.sink;
        ImageItem transcodeItem = job.item;
        // The event packs the camera's answer: height holds the status, width the percent done,
        // and data the CameraItem being transcoded.
        int status = event.height;
        // A nonzero status cancels the transcode on the camera without a callback, and the
        // progress handling below is skipped.
        if (status != 0) {
            String.format("Cancel Transcode:Status = %d", Integer.valueOf(status));
            EOSCore.instance.camera.cancelTranscode((CameraItem) event.data, false, null);
            return;
        }
        // While the item's state matches 8 under EventCodeMapper, progress events are dropped
        // entirely.
        if (!EventCodeMapper.matches(transcodeItem.state, 8)) {
            // State 7 cancels on the camera. The kind-19 callback then reports the cancel through
            // the job's controller.
            if (transcodeItem.state == 7) {
                EOSCore.instance.camera.cancelTranscode((CameraItem) event.data, false, new MultiCallback(19, this));
                return;
            }
            Object[] args = new Object[1];
            int progress = event.width;
            args[0] = progress;
            String.format("Transcode Progress %d", args);
            // Every event is reported once at its percent. A value of 100 is then reported a
            // second time, with percent reset to 0 and state 2, before the download starts. So for
            // 40 the sink sees one call, and for 100 it sees two.
            transcodeItem.percent = progress;
            listener.handleCaptureResult(transcodeItem);
            if (progress == 100) {
                transcodeItem.percent = 0;
                transcodeItem.setState(2);
                listener.handleCaptureResult(transcodeItem);
                CameraItem item = (CameraItem) event.data;
                // With no local file the path is null and is still passed on. The worker carries
                // it so that kind 21 can tell this case apart.
                String path = transcodeItem.file != null ? transcodeItem.file.getPath() : null;
                // The download's end goes to kind 21 through a worker that holds the job and the
                // target path; its progress to the controller (kind 14) that reads this callback.
                EOSCore.instance.camera.downloadImage(item, false, path, false, false,
                        new MultiCallback(21, new RemoteWorker(19, job, path, false)),
                        new CameraCaptureController(14, this));
            }
        }
    }

    @Override
    public Object get() {
        // Each call builds and returns a new object from the target's context; nothing is cached
        // between calls.
        Context context = (Context) ((e6.f_2) this.target).p;
        return new androidx.emoji2.text.s_2(29, context, new r8.a_2(12), new r9.b_2(), false);
    }

    @Override
    public void onPhaseStarted(ConnectionPhase phase) {
    }

    /**
     * Answers the top screen that waits on a firmware list, with either a camera or null.
     * cameraTop is cleared after each answer, so the screen is answered at most once per wait.
     * Along the way, listed versions that qualify are written into the stored connection history.
     */
    @Override
    public void onFirmListReceived(ArrayList list, AccountCheckResult error) {
        FirmwareManager firmwareManager = (FirmwareManager) this.target;
        // Any code other than 1 counts as a failure. With no waiting screen it does nothing.
        if (error.code != 1) {
            TopActivityCallback topActivityCallback = firmwareManager.cameraTop;
            if (topActivityCallback != null) {
                topActivityCallback.connectInBackground(null);
                firmwareManager.cameraTop = null;
                return;
            }
        } else {
            // An empty list answers the screen with null at once. The loops below then find
            // nothing, and because cameraTop was cleared, the final answer is skipped.
            if (list.size() == 0) {
                TopActivityCallback topActivityCallback = firmwareManager.cameraTop;
                if (topActivityCallback != null) {
                    AccountCheckResult.of(1);
                    topActivityCallback.connectInBackground(null);
                    firmwareManager.cameraTop = null;
                }
            }
            ArrayList cameras = ConnectHistory.instance.getHistory();
            int cameraCount = cameras.size();
            CameraInfo cameraInfo = null;
            // Every history camera that has an installed version is compared with every list entry
            // of the same model id. A later match overwrites cameraInfo, so only the last
            // candidate in history-then-list order is reported.
            for (int i = 0; i < cameraCount; i++) {
                CameraInfo cameraInfo2 = (CameraInfo) cameras.get(i);
                int firmCount = list.size();
                for (int j = 0; j < firmCount; j++) {
                    FirmInfo firmInfo = (FirmInfo) list.get(j);
                    String installedVersion = cameraInfo2.firmwareVersion;
                    if (installedVersion != null) {
                        int modelId = firmInfo.modelId;
                        String firmVersion = firmInfo.version;
                        if (modelId == cameraInfo2.modelId) {
                            String latestReleased = cameraInfo2.latestReleasedFirmVersion;
                            // Store the newest known firmware version in the connection history.
                            if (latestReleased == null || MultiHelper.isVersionNewer(firmVersion, latestReleased)) {
                                ConnectHistory history = ConnectHistory.instance;
                                String macAddress = cameraInfo2.macAddress;
                                // The history list is loaded on first use, before it is searched.
                                if (history.historyList == null) {
                                    history.historyList = ConnectHistory.loadHistory();
                                }
                                JSONObject loadPrefsJson = ConnectHistory.loadPrefsJson();
                                // Entries are matched against the masked form of the MAC address,
                                // ignoring case, and only the first match is changed. With no
                                // match, the stored JSON is written back as it was loaded.
                                String maskMacAddress = CameraConnectManager.maskMacAddress(macAddress);
                                for (int k = 0; k < history.historyList.size(); k++) {
                                    CameraInfo cameraInfo3 = history.historyList.get(k);
                                    if (cameraInfo3.macAddress.equalsIgnoreCase(maskMacAddress)) {
                                        cameraInfo3.latestReleasedFirmVersion = firmVersion;
                                        history.historyList.set(k, cameraInfo3);
                                        loadPrefsJson = ConnectHistory.replaceHistoryEntry(loadPrefsJson, ConnectHistory.toJson(cameraInfo3), k);
                                        break;
                                    }
                                }
                                if (loadPrefsJson != null) {
                                    AppPreferences.instance.setCameraConnectionHistory(loadPrefsJson.toString());
                                }
                            }
                            // A camera becomes the candidate only if isVersionNewer holds for the
                            // listed version over the installed one, the entry has no restriction,
                            // and the version differs from sentFirmVersion. For example, a listed
                            // version equal to sentFirmVersion is never offered again.
                            if (MultiHelper.isVersionNewer(firmVersion, installedVersion) && firmInfo.restriction == null && !firmVersion.equals(cameraInfo2.sentFirmVersion)) {
                                cameraInfo = cameraInfo2;
                            }
                        }
                    }
                }
            }
            TopActivityCallback cameraTop = firmwareManager.cameraTop;
            if (cameraTop != null) {
                AccountCheckResult.of(1);
                cameraTop.connectInBackground(cameraInfo);
                firmwareManager.cameraTop = null;
            }
        }
    }

    @Override
    public void onComplete(CameraErrorCode result) {
        // Kinds 4 and 5 act only on a nonzero (failed) code; the other kinds act on every result.
        switch (this.kind) {
            case 4: {
                CCReleaseView releaseView = (CCReleaseView) this.target;
                // A failed shutter press unlocks the settings menu and puts the capture state and
                // AF button back.
                if (result.code != 0) {
                    CameraSettings.getInstance().isMenuLocked = false;
                    releaseView.resetCaptureState();
                    releaseView.updateAfButton();
                    // After a failed press in long-tap bulb mode, the shutter is let go at once
                    // unless the release button is still held.
                    if (CCReleaseView.isLongTapBulbEnabled() && !releaseView.releaseButton.isPressed()) {
                        releaseView.startReleaseShutter();
                    }
                }
                return;
            }
            case 5:
                if (result.code != 0) {
                    ((ScaleSettingView) this.target).refresh();
                }
                return;
            case 18: {
                // Kinds 18 and 19 reach the same download job (a DownloadSizeCallback) through the
                // target's own target, and both report a cancel.
                DownloadSizeCallback job = (DownloadSizeCallback) ((CameraCaptureController) this.target).target;
                job.view.finishCapture(job.sink, job.item);
                return;
            }
            case 19: {
                DownloadSizeCallback job = (DownloadSizeCallback) ((MultiCallback) this.target).target;
                job.view.finishCapture(job.sink, job.item);
                return;
            }
            case 21: {
                RemoteWorker worker = (RemoteWorker) this.target;
                DownloadSizeCallback job = (DownloadSizeCallback) worker.holder;
                ImageItem transcodeItem = job.item;
                // Results for an item that is no longer the current one of its queue are ignored.
                if (CameraCaptureController.matchesCurrentCamera(job.view, transcodeItem)) {
                    int errorCode = result.code;
                    if (errorCode != 0) {
                        // Code 5 and any code not listed below leave the item and the sink
                        // untouched; only the ready-listener step runs.
                        if (errorCode != 5) {
                            switch (errorCode) {
                                case 268435973: {
                                    transcodeItem.setError(AccountCheckResult.of(81));
                                    job.sink.notifyCaptureFinished(transcodeItem);
                                    break;
                                }
                                // For a movie the temporary file is removed before the camera
                                // cancel is sent; the cancel's answer is not needed.
                                case 268435974: {
                                    if (transcodeItem.source.mediaType == 3) {
                                        CameraCaptureController.deleteTempFile(job.view, transcodeItem);
                                    }
                                    EOSCore.instance.camera.cancelTranscode(transcodeItem.source, false, null);
                                    break;
                                }
                                default:
                                    break;
                            }
                        } else {
                        }
                    } else {
                        // A success without a target path ends as error 93. The ready listener
                        // below is still answered.
                        if ((String) worker.target == null) {
                            transcodeItem.setError(AccountCheckResult.of(93));
                            job.sink.notifyCaptureFinished(transcodeItem);
                        } else {
                            transcodeItem.percent = 100;
                            transcodeItem.setState(3);
                            job.sink.notifyCaptureFinished(transcodeItem);
                        }
                    }
                    // The ready listener runs once and the target is cleared, so later results for
                    // this controller do not report again.
                    ItemReadyListener readyListener = (ItemReadyListener) job.view.target;
                    if (readyListener != null) {
                        readyListener.onItemReady(transcodeItem);
                        job.view.target = null;
                    }
                }
                return;
            }
            // Other kinds (22: the abort of a running transfer, CameraCaptureController.cancelTransfer)
            // answer the controller's pending ready listener with no item, at most once.
            default: {
                CameraCaptureController controller = (CameraCaptureController) this.target;
                ItemReadyListener readyListener = (ItemReadyListener) controller.target;
                if (readyListener != null) {
                    readyListener.onItemReady(null);
                    controller.target = null;
                }
                return;
            }
        }
    }

    @Override
    public void onDialogResult(AccountCheckResult error, int which) {
        // Only code 1 closes the capture screen. The button index is not used.
        if (error.code == 1) {
            ((CCCaptureActivity) this.target).finish();
        }
    }

    @Override
    public void deliver(Context context, String key, Serializable data) {
        DownloadStateView downloadStateView = (DownloadStateView) this.target;
        // Only the app-life-state key is handled, and its data must be an AppVisibility. Ordinal 0
        // advances the pending external-app select and install messages, ordinal 1 refreshes the
        // finish buttons and the external bar, and other ordinals do nothing.
        if (key == "CC_NOTIFY_APP_LIFE_STATE") {
            int ordinal = ((AppVisibility) data).ordinal();
            if (ordinal != 0) {
                if (ordinal == 1) {
                    downloadStateView.updateFinishButtons();
                    downloadStateView.updateExternalBar();
                    return;
                }
            } else {
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL);
            }
        }
    }

    @Override
    public void onPhaseChanged(ConnectionPhase phase) {
        HandoverController handoverController = (HandoverController) this.target;
        // Every phase goes to updatePhase, which shows it on the handover dialog (PREPARED shows
        // nothing there).
        handoverController.updatePhase(phase);
        // After CONNECTED, a kind-13 DelayedRunnable for the controller is posted to run 500 ms
        // later. new Handler() uses the calling thread's Looper, so this must run on a thread that
        // has one.
        if (phase.equals(ConnectionPhase.CONNECTED)) {
            DelayedRunnable runnable = new DelayedRunnable(13, handoverController);
            new Handler().postDelayed(runnable, 500L);
        }
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Delegates to the five-argument form with no hints.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {
        // Only UPC-A is accepted. The contents get a leading "0" and are passed on as EAN-13, so
        // "12345678901" becomes "012345678901".
        if (format != BarcodeFormat.UPC_A) {
            throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
        }
        // The target must be an EAN13Writer, as the kind-25 constructor supplies.
        return ((EAN13Writer) this.target).encode("0".concat(String.valueOf(contents)), BarcodeFormat.EAN_13, width, height, hints);
    }

    @Override
    public void onCancel() {
        switch (this.kind) {
            case 1: {
                CCCaptureCountView countView = (CCCaptureCountView) this.target;
                CameraSettings captureState = CameraSettings.getInstance();
                // Shows elapsed recording time in whole seconds. The millisecond difference is
                // cast to int and then divided, so 65,400 ms shows as 65.
                CCCaptureCountView.updateTimeText(countView, (int) (System.currentTimeMillis() - captureState.recordingStartTime) / 1000);
                return;
            }
            case 3: {
                GroupedItems groupedItems = (GroupedItems) this.target;
                EOSCamera camera = EOSCore.instance.camera;
                // While power zoom is active and a capture is busy, the tick is skipped and the
                // view stays open; otherwise the power zoom view is closed.
                if (camera != null && camera.connected && camera.getPowerZoomInfo() != null && camera.getPowerZoomInfo().state.get() != 0) {
                    CameraSettings.getInstance().getClass();
                    if (CameraSettings.isCapturing()) {
                        return;
                    }
                }
                DispItemListener dispItemListener = groupedItems.listener;
                if (dispItemListener != null) {
                    // With no listener set, nothing is reset.
                    dispItemListener.onItemReset(CaptureParam.POWER_ZOOM);
                }
                return;
            }
            case 10: {
                CameraConnectController cameraConnectController = (CameraConnectController) this.target;
                MessageId currentMessageId = TaskHolder.currentMessageId();
                MessageId bleScanMessageId = MessageId.MSG_ID_CONNECTION_BLE_SCAN;
                // The failure is shown only while the BLE scan dialog is current. terminate runs
                // only if showConnectError returns false.
                if (currentMessageId == bleScanMessageId) {
                    TaskHolder.getInstance().processNext(bleScanMessageId);
                    if (!cameraConnectController.showConnectError(0, R.string.str_connect_fail_connect_camera_state)) {
                        cameraConnectController.terminate();
                    }
                }
                // These flags are cleared whether or not the scan dialog was current.
                cameraConnectController.pendingStart = false;
                cameraConnectController.progressDialog = null;
                return;
            }
            case 13: {
                HandoverController bleWaitController = (HandoverController) this.target;
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_TOP_BLE_WAIT_PROGRESS);
                bleWaitController.progressTimer = null;
                return;
            }
            default: {
                CCNordatraActivity nordatraActivity = (CCNordatraActivity) this.target;
                // Each call raises retryCount and sets the bar to count*100/10, so call 3 shows 30
                // and call 10 shows 100. Exactly at 10, the activity moves to step 9 and stops and
                // drops its pending timer. Later calls pass 10 and do not repeat this.
                int count = ++nordatraActivity.retryCount;
                NordatraProgressLayout progressLayout = nordatraActivity.progressView;
                if (progressLayout != null) {
                    int progress = count * 100 / 10;
                    progressLayout.progressBar.setProgress(progress);
                }
                if (nordatraActivity.retryCount == 10) {
                    nordatraActivity.showStep(9);
                    TimeoutTimer timeoutTimer = nordatraActivity.pendingRequest;
                    if (timeoutTimer != null) {
                        timeoutTimer.stop();
                        nordatraActivity.pendingRequest = null;
                    }
                }
                return;
            }
        }
    }

    @Override
    public void onResult(AccountCheckResult error, CameraItem item) {
        // Kind 16: the camera answered a transfer's item-info request; the queue goes on with it
        if (this.kind == 16) {
            ((DownloadQueue) this.target).finishCurrent();
            return;
        }
        // Other kinds reach the preview controller through the loader's ownerRef. When that
        // returns null, the result is dropped.
        CapturePreviewController capturePreviewController = (CapturePreviewController) ((PreviewLoader) this.target).ownerRef.get();
        if (capturePreviewController != null) {
            int itemId = item.itemId;
            // The preview is reloaded only if the code matches 1, the preview is showing, and the
            // answered item is still the controller's current item by id.
            if (EventCodeMapper.matches(error.code, 1) && capturePreviewController.isPreviewVisible()) {
                CameraItem currentItem = capturePreviewController.currentItem;
                if (currentItem != null && currentItem.itemId == item.itemId) {
                    capturePreviewController.loadPreviewImage(item, false);
                }
            }
        }
    }

    @Override
    public void onComplete(Task completedTask) {
        // With a null callback the result is dropped in both branches.
        StringResultCallback resultCallback = (StringResultCallback) this.target;
        // If j() is false the callback gets error 142 and a null value. Otherwise it gets
        // AccountCheckResult.OK and h() as a String.
        if (!completedTask.isSuccessful()) {
            Objects.toString(completedTask.getException());
            if (resultCallback != null) {
                resultCallback.onResult(AccountCheckResult.of(142), null);
                return;
            }
        } else {
            String value = (String) completedTask.getResult();
            if (resultCallback != null) {
                resultCallback.onResult(AccountCheckResult.OK, value);
            }
        }
    }

    @Override
    public void onCaptureResult(AccountCheckResult result, int option) {
        // Kind 0: the capture screen handed its close to the scene controller; it closes now
        ((CCCaptureActivity) this.target).finish();
    }

    /**
     * Kind 25 creates the EAN13Writer that encode needs. Every other kind starts with a null
     * target, which must be set through the public field before any callback that reads it.
     */
    public MultiCallback(int kind) {
        this.kind = kind;
        switch (kind) {
            case 25:
                this.target = new EAN13Writer();
                return;
            default:
                return;
        }
    }

    /**
     * Fixes kind 8 and wraps the given view in a new target object.
     */
    public MultiCallback(TextView view) {
        this.kind = 8;
        this.target = new k1.g_2(view);
    }
}
