/*
 * Runs the download of camera items to the phone as one shared instance that getInstance creates.
 * startTransfer turns the selected camera items into ImageItem records, appends them to activeWork
 * and records the batch as a DownloadInfo in the queue history. In pull modes it then asks the
 * camera for a transfer session; otherwise it starts the queue directly. Per-item results come
 * back through onItemReady and handleItem, and finishItem updates the history, analytics and
 * listeners. finishRequest, completeAll, cancel and finalize end a run, and each ends with reset.
 * queueState is shared by all of them: reset sets 1, startTransfer sets 2, the cancel paths set 3
 * and finalize sets 5, so callers must read it together with phase, the current transfer mode.
 */
package transfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.fenrovex.eos.AsyncCommand;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CheckboxAction;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosLiveStreamTask;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EosFormat;
import com.fenrovex.eos.ImageTarget;
import com.fenrovex.eos.NotifySaveCommand;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.TaskQueue;
import com.google.android.gms.internal.measurement.c4_2;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.transfer.ActionCallback2;
import app.transfer.CallbackRunnable;
import app.transfer.DownloadInfo;
import app.transfer.DownloadQueue;
import app.transfer.ImageItem;
import app.transfer.ItemReadyListener;
import app.transfer.ResultListener;
import app.transfer.SimpleCallback;
import app.transfer.SkipReporter;
import app.transfer.StateHandler;
import app.transfer.TaskRunnable;
import app.transfer.TransferCounters;
import app.transfer.TransferListener;
import app.connect.CameraConnectManager;
import app.util.EventCodeMapper;
import app.exif.ImageFileHelper;
import app.camera.ui.RemoteWorker;
import app.scene.SceneController;
import status.ConnectionStatusProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;

public final class DownloadController implements CameraEventListener2, ItemReadyListener {
    /**
     * Shared instance; only getInstance assigns it.
     */
    public static DownloadController instance;
    public Handler handler;
    public ResultListener pendingListener;
    public CheckboxAction completionCallback;
    public TransferListener observer;
    public DownloadQueue activeWork;
    /**
     * Last non-zero phase, kept by setPhase and cleared by finalize; startTransfer compares the
     * new mode against it to decide whether counters and history carry over.
     */
    public int lastPhase;
    /**
     * Queue fed by enqueue, separate from activeWork; enqueue creates it lazily and clearQueue
     * empties it.
     */
    public DownloadQueue pendingWork;
    public boolean busy;
    /**
     * Counts the items added by enqueue; its running total becomes the id of each new ImageItem
     * there.
     */
    public TransferCounters idCounter;
    /**
     * Progress of the startTransfer batch (total, done, failed, pending); getStatus, finishRequest
     * and finishItem read it to decide when the run is over.
     */
    public TransferCounters activeCounter;
    public jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController appState;
    /**
     * Items whose state matched 3 in finishItem, keyed by their source itemId; camera event
     * category 42 removes an entry and finalize clears them all.
     */
    public SparseArray<ImageItem> requestsById = new SparseArray<>();
    public int queueState;
    /**
     * Setup step: 1 after getInstance, clearQueue or finalize, 2 after enqueue, 3 once
     * setTransferState handles category 1; setTransferState branches on its category.
     */
    public int step;
    public SimpleCallback pendingResult;
    /**
     * When true, finishItem posts the end-of-run callback with no delay instead of after 500 ms;
     * startTransfer turns it on only for phase 4 with camera mode 3.
     */
    public boolean autoSaveEnabled;
    /**
     * Transfer history: holder is an ArrayList of DownloadInfo batches, one per startTransfer
     * call, and target is cast to TransferStats for the per-format counts.
     */
    public RemoteWorker queue;
    public String cameraModel;
    public int cameraProductId;
    public String cameraSerial;
    /**
     * Mode of the current transfer as passed to startTransfer or chosen by camera event 69;
     * isPullMode and isAutoTransfer derive from it.
     */
    public int phase;
    public HashMap requestMap;
    public Context context;

    /**
     * Chooses a transfer code from 1 to 6 for the item, stores it with updateTransCode and returns
     * it. It starts at 5 and the checks below lower it. For example, an unprotected JPEG with a
     * writable EXIF block, no match on option 5, aeMode other than 0xFFFF and canDownloadNow true
     * keeps 5 on a camera whose modelId is in the inner list such as 2049, and gets 2 on any other
     * model.
     */
    public static int decideMode(DownloadController controller, ImageItem item) {
        controller.getClass();
        EosFormat jpeg = EosFormat.EOS_FORMAT_JPEG;
        CameraItem src = item.source;
        int opts = item.options;
        int transfer = 5;
        decide:
        {
            // When the options match 5 and the item is JPEG, limited mode or a modelId in this
            // list gives 3 and skips all later checks through the labelled break.
            if (EventCodeMapper.matches(opts, 5) && src.format == jpeg) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera.limitedMode) {
                    transfer = 3;
                    break decide;
                }
                switch (camera.modelId) {
                    case 57933824:
                    case 58982400:
                    case 60030976:
                    case 60227584:
                    case 60293120:
                    case 60358656:
                    case 60358657:
                    case 67174400:
                    case 67239936:
                    case 67305472:
                    case 67436544:
                    case 67502080:
                    case 67567616:
                    case 68157440:
                    case 68419584:
                    case 68550656:
                    case 68616192:
                    case 68681728:
                        transfer = 3;
                        break decide;
                    default:
                        break;
                }
            }
            // aeMode is read while holding the source item's lock, as are the burst fields below.
            int aeMode;
            synchronized (src) {
                aeMode = src.aeMode;
            }
            // An aeMode of 0xFFFF leads straight to code 1 in the else branch, after recording the
            // camera model with CameraHelper.
            if (aeMode != 0xFFFF) {
                CameraItem source = item.source;
                EosFormat fmt = source.format;
                EosFormat heif = EosFormat.EOS_FORMAT_HEIF;
                // HEIF and HDR CR3 go to the else-if chain below; CR2 and CR3 go to the model
                // check; every other format takes the JPEG test.
                if (fmt != heif && fmt != EosFormat.EOS_FORMAT_HDR_CR3) {
                    EosFormat srcFormat = src.format;
                    if (srcFormat != EosFormat.EOS_FORMAT_CR2 && srcFormat != EosFormat.EOS_FORMAT_CR3) {
                        // Only a JPEG that may be downloaded now, is unprotected and has a
                        // writable EXIF block stays a candidate; anything else, non-JPEG formats
                        // included, gets 1.
                        if (srcFormat == jpeg && canDownloadNow(item) && !src.isProtected() && ImageFileHelper.isExifWritable(item.source)) {
                            switch (EOSCore.instance.camera.modelId) {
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
                                    break;
                                default:
                                    transfer = 2;
                                    break;
                            }
                        } else {
                            transfer = 1;
                        }
                    } else {
                        // RAW files (CR2 or CR3) on an unlisted model, or protected RAW files on a
                        // listed one, get 4.
                        switch (EOSCore.instance.camera.modelId) {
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
                                if (!src.isProtected()) {
                                    CameraItem burstSource = item.source;
                                    boolean rawBurst;
                                    synchronized (burstSource) {
                                        rawBurst = burstSource.isRawBurst;
                                    }
                                    // A RAW burst with more than one frame keeps 5 without asking
                                    // canDownloadNow; a single-frame burst or a plain RAW keeps 5
                                    // only if canDownloadNow is true, else it gets 6.
                                    if (rawBurst) {
                                        CameraItem frameSource = item.source;
                                        int frames;
                                        synchronized (frameSource) {
                                            frames = frameSource.rawBurstFrameCount;
                                        }
                                        if (frames > 1) {
                                            break;
                                        }
                                    }
                                    if (canDownloadNow(item)) {
                                        break;
                                    }
                                    transfer = 6;
                                    break;
                                }
                                transfer = 4;
                                break;
                            default:
                                transfer = 4;
                                break;
                        }
                    }
                } else if (!item.downloadable) {
                    if (!ImageFileHelper.isExifWritable(source)) {
                        transfer = 1;
                    }
                } else if (!canDownloadNow(item) || !AppPreferences.instance.isDebugSave2gHdr()) {
                    if (item.source.format == heif) {
                        transfer = 1;
                    } else {
                        transfer = 6;
                    }
                }
            } else {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null) {
                    CameraHelper.setCurrentCamera(camera.modelId);
                }
                transfer = 1;
            }
        }
        // The chosen code is stored on the item before it is returned, so later readers of the
        // item see the same value.
        item.updateTransCode(transfer);
        switch (transfer) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                {
                    item.source.format.toString();
                    return transfer;
                }
            default:
                throw null;
        }
    }

    /**
     * Builds the shared instance on first use: idle queueState 1, step 1, lastPhase 0, an empty
     * history, two fresh counters and a Handler on the main looper. It also creates the shared
     * CameraCaptureController instance if none exists and keeps it in appState. Later calls return
     * the same object and ignore these defaults.
     */
    public static DownloadController getInstance() {
        if (instance == null) {
            DownloadController dc = new DownloadController();
            dc.lastPhase = 0;
            dc.step = 1;
            dc.queueState = 1;
            // The history worker starts with an empty holder list and no stats target;
            // reportAndReset and startTransfer test target for null before using it.
            RemoteWorker worker = new RemoteWorker(15);
            worker.target = null;
            worker.holder = new ArrayList<>();
            dc.queue = worker;
            dc.idCounter = new TransferCounters(dc);
            dc.activeCounter = new TransferCounters(dc);
            if (jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController.instance == null) {
                jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController.instance = new jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController(17);
            }
            dc.appState = jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController.instance;
            dc.pendingResult = null;
            dc.handler = new Handler(Looper.getMainLooper());
            dc.busy = false;
            dc.cameraModel = null;
            dc.cameraProductId = 0;
            dc.cameraSerial = null;
            dc.autoSaveEnabled = false;
            dc.requestMap = new HashMap<>();
            instance = dc;
        }
        return instance;
    }

    /**
     * Returns false without a connected camera. By option category: 0 and 1 need initial mode 2. 2
     * and 3 need an operation mode other than 3 and import settings whose resize size is not -1. 4 and 5
     * need an operation mode other than 5. 6 needs the record mode in category 0. Other categories
     * are never allowed.
     */
    public static boolean canDownloadNow(ImageItem item) {
        // The camera is read twice, as camera and as core.camera; both refer to the same EOSCore
        // field.
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        int opts = item.options;
        boolean allow = false;
        if (camera != null && camera.connected) {
            switch (EventCodeMapper.categoryOf(opts)) {
                case 0:
                case 1:
                    if (item.initialMode == 2) allow = true;
                    break;
                case 2:
                case 3:
                    {
                        if (camera.getCameraMode() == 3) {
                            break;
                        }
                        ImageTarget target = core.camera.importSettings;
                        // Without import settings the check ends at once with false, before the
                        // resize-size test.
                        if (target == null) {
                            return allow;
                        }
                        if (target.first != -1) allow = true;
                        break;
                    }
                case 4:
                case 5:
                    if (camera.getCameraMode() == 5) {
                        break;
                    }
                    allow = true;
                    break;
                case 6:
                    {
                        CameraConnectManager.INSTANCE.getClass();
                        if (EventCodeMapper.categoryOf(CameraConnectManager.getCameraRecordMode()) != 0) {
                            break;
                        }
                        allow = true;
                        break;
                    }
                default:
                    break;
            }
        }
        return allow;
    }

    /**
     * Tells the camera to save an item, but only when it is connected and its modelId is in the
     * list; for any other model the call does nothing. The reason is mapped to its category before
     * it is sent, and any exception from the command is caught and dropped, so callers get no sign
     * of failure.
     */
    public static void sendCommand(int reason, CameraItem item) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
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
                    try {
                        boolean alive = camera.connected;
                        // If the connection dropped after the first check, this throws with
                        // ERROR_COMMON_4, and the catch below ends the call without sending
                        // anything.
                        SdkException.throwIfConditionMet(!alive, CameraErrorCode.ERROR_COMMON_4);
                        switch (camera.modelId) {
                            case -2147482588:
                            case -2147482573:
                            case -2147482570:
                            case -2147482569:
                            case 1042:
                            case 2049:
                            case 2052:
                            case 2053:
                            case 2056:
                            case 2065:
                            case 2066:
                                // For this subset of models, reason 3 is sent as 2 before the
                                // category mapping.
                                if (reason == 3) reason = 2;
                                break;
                            default:
                                break;
                        }
                        // The command carries the item's reference and the reason category, a
                        // retry count of 2 and an EosLiveStreamTask listener, and it runs through
                        // the shared TaskQueue.
                        AsyncCommand cmd = new NotifySaveCommand(camera, item.itemRef, EventCodeMapper.categoryOf(reason));
                        cmd.retryCount = 2;
                        cmd.listener = new EosLiveStreamTask(camera, 25);
                        TaskQueue.instance.executeAndWait(cmd);
                        break;
                    } catch (Exception e) {
                        // failures are ignored
                        break;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Item updates reach the observer only when one is set; each is posted to the main looper as a
     * CallbackRunnable with code 2, so observer code runs on the main thread whatever thread calls
     * this.
     */
    public final void notifyItem(ImageItem item) {
        if (observer != null) {
            Handler h = new Handler(Looper.getMainLooper());
            h.post(new CallbackRunnable(this, item, 2));
        }
    }

    /**
     * Posts the status through the shared main-thread handler, and only when an observer is
     * registered.
     */
    public final void notifyStatus(int status) {
        if (observer != null) {
            handler.post(new androidx.emoji2.text.i_2(status, 3, this));
        }
    }

    /**
     * Stops the active transfer on a connected camera and ends the run; with the camera gone it
     * returns without touching any state. Waiting items in the history are marked 8, counted as
     * done and announced. The queue is then cleared, status 4 is sent, the completion callback
     * gets code 87, and reset returns queueState to 1.
     */
    public final void cancel() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) return;

        if (this.activeWork != null) {
            int q = this.queueState;
            // Queue items are rewritten only while queueState matches 1, 2 or 3; in other states
            // the queue is still cleared below.
            if (EventCodeMapper.matches(q, 2)
                || EventCodeMapper.matches(q, 3)
                || EventCodeMapper.matches(q, 1)) {
                this.queueState = 3;
                if (this.queue != null) {
                    // Only the first item of each batch, at child index 0, is visited.
                    for (int i = 0; i < this.queue.size2(); i++) {
                        ImageItem item = this.queue.getChildItem(i, 0);
                        if (item != null) {
                            ImageItem current = this.activeWork.current;
                            // When the active item is in state 1, each visited item lowers the
                            // pending count; otherwise only items in state 2 or 5 lower it.
                            if (current != null && current.state == 1) {
                                this.activeCounter.decrementPending();
                            } else if (item.state == 2 || item.state == 5) {
                                this.activeCounter.decrementPending();
                            }

                            int stat = item.state;
                            // Items in states 1, 2 and 5 move to state 8 and count as done, so
                            // getStatus and the listeners see them as closed.
                            if (stat == 1 || stat == 2 || stat == 5) {
                                item.setState(8);
                                this.queue.updateDownloadItem(item);
                                notifyItem(item);
                                this.activeCounter.incrementDone();
                            }
                        }
                    }
                }
            }
            this.activeWork.clearQueue();
        }

        notifyStatus(4);
        if (this.completionCallback != null) {
            AccountCheckResult abort = AccountCheckResult.fromCode(87);
            this.completionCallback.onAction(CameraErrorCode.NO_ERROR, abort);
        }
        reset();
    }

    /**
     * Switches the camera's transfer state according to the category of step, and only on a
     * connected camera. Category 0 with enable asks for state 2. With immediate set, the callback
     * runs right after the request; otherwise a TransferModeCallback with code 0 receives the
     * camera's answer. Category 0 without enable runs the callback alone. Category 1 sets step to
     * 3 and asks for state 1 if enabling, 3 if not. Its immediate path then calls clearQueue,
     * which resets step to 1 and runs the callback. For any other category or a disconnected
     * camera the callback never runs.
     */
    public final void setTransferState(boolean enable, boolean immediate, ActionCallback2 callback) {
        ConnectionStatusProvider.nameOfStep(this.step);
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            int category = EventCodeMapper.categoryOf(this.step);
            if (category != 0) {
                if (category == 1) {
                    int mode = 3;
                    this.step = 3;
                    if (enable) {
                        mode = 1;
                    }
                    if (immediate) {
                        camera.requestTransferState(mode, true, null);
                        clearQueue(callback);
                        return;
                    }
                    camera.requestTransferState(mode, false, new TransferModeCallback(this, callback, 1));
                    return;
                }
            } else {
                ConnectionStatusProvider.nameOfStep(this.step);
                if (enable) {
                    if (!immediate) {
                        camera.requestTransferState(2, false, new TransferModeCallback(this, callback, 0));
                        return;
                    }
                    camera.requestTransferState(2, true, null);
                    if (callback != null) {
                        callback.execute();
                        return;
                    }
                } else if (callback != null) {
                    callback.execute();
                }
            }
        }
    }

    /**
     * Starts cancelling a running download and returns false unless queueState is 2. The callback
     * is stored as pendingResult before the camera check, so a disconnected camera still leaves it
     * set even though false comes back. On success it sets queueState to 3, stamps the end time of
     * the newest batch and logs the cancel event.
     */
    public final boolean cancelDownload(SimpleCallback err) {
        if (this.queueState != 2) {
            return false;
        }
        this.pendingResult = err;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return false;
        }

        int flags = this.queueState;
        if (!EventCodeMapper.matches(flags, 2)) {
            return false;
        }

        this.queueState = 3;
        DownloadInfo last = this.queue.getItem(this.queue.size2() - 1);
        last.endDate = Calendar.getInstance().getTime();

        // Report cancel event
        CameraAnalytics cam = CameraAnalytics.INSTANCE;
        RemoteWorker queue = this.queue;
        if (cam.loggingEnabled) {
            // Sums the time of every batch in the history; a batch missing either date adds 0. Two
            // batches of 3000 ms and 1500 ms log time 4500.
            long total = 0;
            for (int i = 0; i < queue.size2(); i++) {
                DownloadInfo info = queue.getItem(i);
                long delta = 0;
                if (info.startDate != null && info.endDate != null) {
                    delta = info.endDate.getTime() - info.startDate.getTime();
                }
                total += delta;
            }
            Bundle b = ConnectivityCheck.longBundle("time", total);
            cam.firebaseAnalytics.logEvent(b, "cc_download_cancel");
        }

        DownloadQueue active = this.activeWork;
        if (active != null) {
            ImageItem itemCur = active.current;
            // The result comes from cancelTransfer on the current item. Without active work the
            // cancel still takes effect, but false is returned.
            return this.appState.cancelTransfer(itemCur, new StateHandler(this));
        }

        return false;
    }

    /**
     * Starts the camera session on a new thread, through DispatchRunnable with code 6, unless the
     * session state is already 2; with no connected camera it does nothing.
     */
    public final void startSession() {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) return;
        if (camera.getSessionState() != 2) {
            Thread th = new Thread(new DispatchRunnable(this, 6, camera));
            th.start();
        }
    }

    /**
     * Phase 0 leaves lastPhase alone: setPhase(3) then setPhase(0) leaves phase 0 and lastPhase 3.
     */
    public final void setPhase(int p) {
        this.phase = p;
        if (p != 0) {
            this.lastPhase = p;
        }
    }

    /**
     * Logs one summary event for the whole history when it holds batches, logging is on and stats
     * exist. It then empties the history, zeroes the format counts and resets both counters,
     * whether or not anything was logged.
     */
    public final void reportAndReset() {
        RemoteWorker queue = this.queue;
        if (queue.size2() != 0) {
            CameraAnalytics cam = CameraAnalytics.INSTANCE;
            if (cam.loggingEnabled && (TransferStats) queue.target != null) {
                Bundle b = new Bundle();

                // totals
                TransferStats ts = (TransferStats) queue.target;
                long jpegCount = ts.jpegCount;
                // CR2 and CR3 are summed as raw and MP4 and MOV as movie; with jpeg 4, cr3 2 and
                // mp4 1, num_save is 7.
                long rawCount = ts.cr2Count + ts.cr3Count;
                long heifCount = ts.heifCount;
                long hdrRawCount = ts.hdrRawCount;
                long movieCount = ts.mp4Count + ts.movCount;
                long total = jpegCount + rawCount + heifCount + hdrRawCount + movieCount;

                // The mode text and the result come only from the first item of the first batch,
                // so later batches with other options or errors are not shown in them.
                ImageItem first = queue.getChildItem(0, 0);
                String modeText;
                switch (first.options) {
                    case 1: modeText = "PULL"; break;
                    case 2: modeText = "SINGLE_PULL"; break;
                    case 3: modeText = "PUSH"; break;
                    case 4: modeText = "NFC_TRANS"; break;
                    case 5: modeText = "CAPTURE"; break;
                    case 6: modeText = "SINGLE_VIEW"; break;
                    case 7: modeText = "AUTO_TRANS_MOBILE"; break;
                    default: modeText = "null"; break;
                }

                // status and time windows
                long errCode = first.error == AccountCheckResult.OK ? 0L : 1L;
                long items = 0;
                long elapsed = 0;
                // time sums every batch's duration (0 if a date is missing) and num_request sums
                // every batch's item count.
                for (int q = 0; q < queue.size2(); q++) {
                    DownloadInfo info = queue.getItem(q);
                    long span = 0;
                    if (info.startDate != null && info.endDate != null) {
                        span = info.endDate.getTime() - info.startDate.getTime();
                    }
                    int size = info.items.size();
                    elapsed += span;
                    items += (long) size;
                }

                b.putLong("jpeg", jpegCount);
                b.putLong("raw", rawCount);
                b.putLong("heif", heifCount);
                b.putLong("hdr_raw", hdrRawCount);
                b.putLong("movie", movieCount);
                b.putString("mode", modeText);
                b.putLong("result", errCode);
                b.putLong("time", elapsed);
                b.putLong("num_request", items);
                b.putLong("num_save", total);

                cam.firebaseAnalytics.logEvent(b, "cc_download_save_image");
            }
        }
        ((ArrayList) queue.holder).clear();
        TransferStats stats = (TransferStats) queue.target;
        if (stats != null) {
            stats.jpegCount = 0; stats.cr2Count = 0; stats.cr3Count = 0; stats.heifCount = 0; stats.hdrRawCount = 0; stats.mp4Count = 0; stats.movCount = 0;
        }
        this.activeCounter.reset();
        this.idCounter.reset();
    }

    /**
     * Clears the completion callback and the request map and returns queueState to 1; counters,
     * history and activeWork are left alone.
     */
    public final void reset() {
        this.completionCallback = null;
        this.requestMap.clear();
        this.queueState = 1;
    }

    /**
     * Derives the run status from activeCounter. It returns 4 when every counted item failed, 2
     * when the counter is stalled, 1 when all items are done or failed, and 3 otherwise. For
     * example, total 5 with failed 5 gives 4; total 5 with done 3 and failed 2 gives 1; total 0
     * gives 3 unless stalled.
     */
    public final int getStatus() {
        TransferCounters counter = this.activeCounter;
        boolean allFailed;
        // The counts are read under the counter's lock so total and failed come from one moment.
        synchronized (counter) {
            int total = counter.total;
            if (total == 0) {
                allFailed = false;
            } else {
                allFailed = counter.failed == total;
            }
        }
        if (allFailed) return 4;
        if (this.activeCounter.isStalled()) return 2;
        TransferCounters current = this.activeCounter;
        boolean allDone = false;
        synchronized (current) {
            if (current.total != 0 && (!current.isStalled() && current.total == current.done + current.failed)) {
                allDone = true;
            }
        }
        if (allDone) return 1;
        return 3;
    }

    /**
     * Ends the run as finished. When activeWork is paused on a current item, every item from that
     * item to the end is closed as done. It then clears the queue, tells the camera with code 88,
     * sends status 4, gives the completion callback code 87 and calls reset.
     */
    public final void completeAll() {
        RemoteWorker queue = this.queue;
        ImageItem active;
        DownloadQueue dq = this.activeWork;
        if (dq != null && dq.paused) {
            active = dq.current;
        } else {
            active = null;
        }
        if (active != null) {
            // kind is the item's position in its batch and index is the batch's position in the
            // history; the loop stops at the size of the newest batch.
            int idx = active.kind;
            int parentPos = active.index;
            if (queue.size2() > 0) {
                while (true) {
                    DownloadInfo info;
                    synchronized (queue) {
                        ArrayList arr = (ArrayList) queue.holder;
                        info = (DownloadInfo) arr.get(arr.size() - 1);
                    }
                    if (idx >= info.items.size()) break;
                    ImageItem it = queue.getChildItem(parentPos, idx);
                    int state = it.state;
                    // Items already in state 3 or 6 keep their state and are not counted again,
                    // but every visited item is announced.
                    if (state != 3 && state != 6) {
                        it.setState(8);
                        queue.updateDownloadItem(it);
                        this.activeCounter.incrementDone();
                    }
                    notifyItem(it);
                    idx++;
                }
            }
        }

        if (this.activeWork != null) {
            this.activeWork.clearQueue();
        }
        stopRemote(AccountCheckResult.fromCode(88));
        // stopRemote already restarts the session outside pull and auto modes; this covers auto
        // mode, so outside pull mode the session is started either way.
        if (!this.isPullMode() && this.isAutoTransfer()) {
            this.startSession();
        }
        notifyStatus(4);
        if (this.completionCallback != null) {
            AccountCheckResult done = AccountCheckResult.fromCode(87);
            this.completionCallback.onAction(CameraErrorCode.NO_ERROR, done);
        }
        reset();
    }

    /**
     * Runs only once activeCounter reports the run finished; earlier calls return at once. It
     * reports the outcome with stopRemote, using code 89 when the counter is stalled and otherwise
     * the item's own error. It then clears the queue, resets and notifies, and for phases 1 and 2
     * it updates the stored download count.
     */
    public final void finishRequest(ImageItem item) {
        TransferCounters counter = this.activeCounter;
        if (!counter.isFinished()) return;
        if (counter.isStalled()) {
            stopRemote(AccountCheckResult.fromCode(89));
        } else {
            stopRemote(item.error);
        }
        DownloadQueue dq = this.activeWork;
        if (dq != null) {
            dq.clearQueue();
        }
        reset();
        notifyItem(item);
        notifyStatus(4);

        int p = this.phase;
        if (p == 1 || p == 2) {
            // A status in category 1 or 2 sets the stored download count back to 0, category 0
            // adds one, and other categories leave it.
            int group = EventCodeMapper.categoryOf(this.getStatus());
            if (group != 0) {
                if (group == 1 || group == 2) {
                    AppPreferences prefs = AppPreferences.instance;
                    SharedPreferences.Editor editor = prefs.editor;
                    if (editor != null) {
                        editor.putInt("APP_REVIEW_DOWNLOAD_COUNT", 0);
                        prefs.editor.commit();
                    }
                }
            } else {
                AppPreferences prefs = AppPreferences.instance;
                SharedPreferences stored = prefs.preferences;
                // The count stops growing at Integer.MAX_VALUE, so adding one never wraps it to a
                // negative value.
                if ((stored != null ? stored.getInt("APP_REVIEW_DOWNLOAD_COUNT", 0) : 0) != Integer.MAX_VALUE) {
                    SharedPreferences storedAgain = prefs.preferences;
                    int count = (storedAgain != null ? storedAgain.getInt("APP_REVIEW_DOWNLOAD_COUNT", 0) : 0) + 1;
                    SharedPreferences.Editor editor = prefs.editor;
                    if (editor != null) {
                        editor.putInt("APP_REVIEW_DOWNLOAD_COUNT", count);
                        prefs.editor.commit();
                    }
                }
            }
            SharedPreferences stored = AppPreferences.instance.preferences;
            if (stored != null) {
                stored.getInt("APP_REVIEW_DOWNLOAD_COUNT", 0);
            }
        }
    }

    /**
     * Handles an item that came back without a finished save. Every call adds to processedCount,
     * under the counter's lock. An item whose error category is non-zero is finished at once and
     * counted as failed if its state is 6. Error-free items in state 8 close out as skipped.
     * Error-free items in state 3 are handed to dispatchItem, and other states get no further
     * action.
     */
    public final void handleItem(ImageItem item) {
        AccountCheckResult err = item.error;
        TransferCounters counter = this.activeCounter;
        synchronized (counter) {
            counter.processedCount++;
        }

        int group = EventCodeMapper.categoryOf(err.code);
        if (group != 0) {
            if (item.state == 6) this.activeCounter.incrementFailed();
            finishItem(item);
            return;
        }

        int st = item.state;
        if (st == 8) {
            DownloadQueue dq = this.activeWork;
            int key = item.kind;
            synchronized (dq) {
                LinkedList list = dq.items;
                // Drops the head of the active list, when the list is non-empty and kind is not
                // negative, so startNext below moves on to the following item.
                if (list != null && list.size() != 0 && key >= 0) dq.items.remove(0);
            }
            this.activeWork.paused = false;
            // Done is counted only while queueState matches 2, so items that finish during cancel
            // or teardown are not added.
            if (EventCodeMapper.matches(this.queueState, 2)) {
                this.activeCounter.incrementDone();
            }
            this.queue.updateDownloadItem(item);
            item.setState(8);
            notifyItem(item);
            this.activeWork.startNext();

            // The last item ends the whole request. Otherwise, in pull mode, the camera receives
            // the running count of done plus succeeded items.
            if (this.activeCounter.isFinished()) {
                finishRequest(item);
                return;
            }
            if (this.isPullMode()) {
                EOSCamera camera = EOSCore.instance.camera;
                int succeeded = this.activeCounter.getSucceeded();
                camera.notifyTransferCount(this.activeCounter.getDone() + succeeded, true);
                return;
            }
        } else if (st == 3) {
            if (this.isPullMode()) {
                dispatchItem(item, new SkipReporter(this));
                return;
            }
            dispatchItem(item, null);
        }
    }

    /**
     * True only for phase 7; the phase != 0 test does not change the result.
     */
    public final boolean isAutoTransfer() {
        int p = this.phase;
        return p != 0 && p == 7;
    }

    /**
     * Pull mode means the phase's category is 2 or 3; phase 0 is never pull mode.
     */
    public final boolean isPullMode() {
        int p = this.phase;
        if (p != 0) {
            int group = EventCodeMapper.categoryOf(p);
            if (group == 2 || group == 3) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports the end of a transfer to a connected camera. In pull mode it sends the
     * done-plus-succeeded count and then a result code. That code is 3 when anything was done;
     * otherwise the reason's category picks it: 0 gives 1, 87 gives 4, 79 or 80 give 2, anything
     * else gives 5. For example, no items done and a reason in category 87 reports 4. Outside pull
     * mode it only restarts the session, and only when not in auto transfer.
     */
    public final void stopRemote(AccountCheckResult reason) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) return;
        if (this.isPullMode()) {
            int succeeded = this.activeCounter.getSucceeded();
            camera.notifyTransferCount(this.activeCounter.getDone() + succeeded, false);
            int val;
            if (this.activeCounter.getDone() > 0) {
                val = 3;
            } else {
                int group = EventCodeMapper.categoryOf(reason.code);
                if (group == 0) val = 1; else if (group == 87) val = 4; else if (group == 79 || group == 80) val = 2; else val = 5;
            }
            camera.notifyTransferResult(val, false);
            return;
        }
        if (!this.isAutoTransfer()) {
            this.startSession();
        }
    }

    /**
     * pendingWork must already exist (enqueue creates it); getClass on a null reference throws
     * before anything changes. Items are dropped and the pause flag cleared under the queue's
     * lock, and step returns to 1 before the callback runs.
     */
    public final void clearQueue(ActionCallback2 callback) {
        DownloadQueue dq = this.pendingWork;
        dq.getClass();
        synchronized (dq) {
            LinkedList list = dq.items;
            if (list != null) {
                list.clear();
                dq.paused = false;
            }
        }
        this.step = 1;
        if (callback != null) {
            callback.execute();
        }
    }

    /**
     * Finishes one item: it announces the item, records state-3 items by source id, updates the
     * history and logs successful files. When this was the last item, it stamps the batch end time
     * and posts the end-of-run callback.
     */
    public final void finishItem(ImageItem item) {
        notifyItem(item);
        if (EventCodeMapper.matches(item.state, 3)) {
            this.requestsById.put(item.source.itemId, item);
        }
        this.queue.updateDownloadItem(item);

        // Analytics for success per file
        CameraAnalytics cam = CameraAnalytics.INSTANCE;
        if (cam.loggingEnabled) {
            EOSCamera camera = EOSCore.instance.camera;
            // Per-file events are logged only for items in state 3 on a connected camera, skipping
            // options 3 and 4 in limited mode and stage 1.
            if (camera != null && camera.connected && item.state == 3) {
                boolean reduced = camera.limitedMode;
                int opts = item.options;
                if (!reduced || opts != 3 && opts != 4) {
                    int stage = item.stage;
                    if (stage != 1) {
                        String tag = ConnectionStatusProvider.fileNameOf(stage);
                        long size = item.timestamp;
                        Date end = item.updatedAt;
                        // Elapsed time runs from startedAt to updatedAt, and is 0 when either is
                        // missing.
                        long elapsed = end != null && item.startedAt != null ? end.getTime() - item.startedAt.getTime() : 0L;

                        Bundle b = new Bundle();
                        b.putString("product_id", cam.toProductId(CameraHelper.getCameraProperty(camera.modelId)));
                        b.putString("file", tag);
                        b.putLong("size", size);
                        b.putLong("time", elapsed);

                        cam.firebaseAnalytics.logEvent(b, "cc_download_save_each");
                    }
                }
            }
        }

        // 500 ms before the end-of-run callback unless auto save is on, in which case it is posted
        // at once.
        int delay = this.autoSaveEnabled ? 0 : 500;
        this.handler.post(new TaskRunnable(this, 1));
        if (this.activeCounter.isFinished()) {
            DownloadInfo info = this.queue.getItem(this.queue.size2() - 1);
            info.endDate = Calendar.getInstance().getTime();
            this.handler.postDelayed(new CallbackRunnable(this, item, 0), delay);
        }
    }

    /**
     * An item that dispatchItem saved to the phone comes back here in state 3 and is finished as
     * downloaded, counted as done; one whose save failed goes to handleItem.
     */
    @Override
    public final void onItemReady(ImageItem item) {
        if (item.state != 3) {
            handleItem(item);
            return;
        }
        // As in handleItem, done is counted only while queueState matches 2.
        if (EventCodeMapper.matches(this.queueState, 2)) {
            this.activeCounter.incrementDone();
        }
        finishItem(item);
    }

    /**
     * Items not in state 3 are marked 8 and finished without a save. Items in state 3 are handed
     * on together with this controller and the reporter, which is null outside pull mode.
     */
    public final void dispatchItem(ImageItem item, SkipReporter reporter) {
        if (item.state != 3) {
            item.setState(8);
            finishItem(item);
            return;
        }
        c4_2.s(item, null, new androidx.emoji2.text.s_2(this, item, reporter, 22));
    }

    /**
     * Adds items to pendingWork for the enqueue path, ignoring an empty list or mode 0. idCounter
     * is reset first and its running total gives each item its id, so three items get ids 0, 1 and
     * 2 and total ends at 3. step becomes 2 and the queue is started once all items are in.
     */
    public final void enqueue(ArrayList list, int mode, ResultListener listener) {
        if (list.size() == 0) return;
        if (mode == 0) return;

        if (this.pendingWork == null) {
            this.pendingWork = new DownloadQueue(this, 0);
        }
        this.pendingListener = listener;
        this.idCounter.reset();
        this.step = 2;

        ArrayList arr = new ArrayList<>(list.size());
        int size = list.size();
        int i = 0;
        while (i < size) {
            Object element = list.get(i);
            i++;
            CameraItem cam = (CameraItem) element;
            arr.add(new ImageItem(this.idCounter.getTotal(), cam, 0, mode, false));
            TransferCounters counter = this.idCounter;
            synchronized (counter) {
                counter.total++;
            }
        }

        // All items go in together under the queue's lock, so startNext never sees a half-filled
        // batch.
        DownloadQueue dq = this.pendingWork;
        synchronized (dq) {
            dq.items.addAll(arr);
        }
        this.pendingWork.startNext();
    }

    /**
     * Starts a transfer of the given camera items in the given mode. An empty or null list does
     * nothing, and while a cancel is in progress (queueState 3) the batch is dropped after the
     * camera details are captured. Otherwise it builds one ImageItem per source item, queues them
     * all in activeWork, records them as a new history batch and then starts the camera session or
     * the queue.
     */
    public final void startTransfer(List list, int mode, int flag, CheckboxAction completion) {
        if (list == null || list.isEmpty()) return;
        if (this.activeWork == null) {
            this.activeWork = new DownloadQueue(this, 1);
        }
        // Counters restart for any non-zero mode except 7, which restarts them only when the last
        // phase was 3. A mode-7 transfer after another mode-7 transfer keeps adding to the same
        // counts.
        if (mode != 0 && (mode != 7 || this.lastPhase == 3)) {
            this.activeCounter.reset();
        }
        EOSCore sdk = EOSCore.instance;
        EOSCamera cam = sdk.camera;
        if (cam != null) {
            // The camera name is kept except in limited mode or for modelId 1074258372, where it
            // is null.
            this.cameraModel = (cam.limitedMode || cam.modelId == 1074258372) ? null : cam.cameraName;
            this.cameraSerial = cam.serialNumber;
            this.cameraProductId = cam.modelId;
        } else {
            this.cameraModel = null; this.cameraSerial = null; this.cameraProductId = 0;
        }
        // The history and format counts are cleared when switching between modes 3 and 7 in either
        // direction: mode 7 after phase 3, or mode 3 after phase 7.
        if (mode != 0 && (mode == 7 ? this.lastPhase == 3 : mode == 3 && this.lastPhase == 7)) {
            ((ArrayList) this.queue.holder).clear();
            TransferStats ts = (TransferStats) this.queue.target;
            if (ts != null) { ts.jpegCount=0; ts.cr2Count=0; ts.cr3Count=0; ts.heifCount=0; ts.hdrRawCount=0; ts.mp4Count=0; ts.movCount=0; }
        }
        if (this.queueState == 3) return;
        this.completionCallback = completion;
        this.queueState = 2;
        setPhase(mode);
        this.autoSaveEnabled = false;
        EOSCamera currentCamera = sdk.camera;
        // Auto save, which posts the end-of-run callback with no delay, applies only to phase 4
        // with the camera in mode 3.
        if (currentCamera != null && currentCamera.connected && (this.phase == 4 && currentCamera.getCameraMode() == 3)) {
            this.autoSaveEnabled = true;
        }
        ArrayList arr = new ArrayList<>(list.size());

        // cache directory "files/saveCache"
        Context ctx = CCApp.getInstance().getApplicationContext();
        String cachePath;
        if (ctx == null) {
            cachePath = null;
        } else {
            cachePath = ctx.getFilesDir().toString() + "/saveCache";
        }
        File cacheDir;
        // A missing cache directory is created; an existing one that is not writable leaves every
        // item with no cache directory.
        if (cachePath != null) {
            cacheDir = new File(cachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            } else if (!cacheDir.canWrite()) {
                cacheDir = null;
            }
        } else {
            cacheDir = null;
        }

        int i = 0;
        while (i < list.size()) {
            // A cancel that arrives while items are being built ends the call before anything is
            // added to activeWork or the history.
            if (EventCodeMapper.matches(this.queueState, 3)) return;
            CameraItem source = (CameraItem) list.get(i);
            ImageItem it = new ImageItem(0, source, flag, mode, true);
            it.file = cacheDir;

            CameraItem current = it.source;
            if (current.storageType == 1 && current.getParent() != null) {
                DownloadController controller = getInstance();
                CameraItem src = it.source;
                controller.getClass();
                // HDR raw parents are replaced by the parent item unless the debug setting allows them
                if (!AppPreferences.instance.isDebugSave2gHdr() && src.storageType == 1 && src.getParent() != null && src.getParent().format == EosFormat.EOS_FORMAT_HDR_CR3) {
                    String origName = it.source.getParent().fileName;
                    it.source = (it.fallbackSource = it.source).getParent();
                }
            }
            // Each item posts a TaskRunnable with code 2 on the main handler when an observer is
            // registered.
            if (this.observer != null) {
                this.handler.post(new TaskRunnable(this, 2));
            }
            arr.add(it);
            // The total is raised under the counter's lock, one item at a time, so getStatus sees
            // a consistent count while the list is built.
            TransferCounters counter = this.activeCounter;
            synchronized (counter) {
                counter.total++;
                i++;
            }
        }

        DownloadQueue dq = this.activeWork;
        synchronized (dq) {
            dq.items.addAll(arr);
        }

        RemoteWorker queue = this.queue;
        synchronized (queue) {
            // index is the new batch's position in the history, taken before it is added, and kind
            // is the item's place in the batch, so getChildItem(index, kind) finds it later. The
            // third item added when two batches already exist gets index 2 and kind 2.
            for (int idx = 0; idx < arr.size(); idx++) {
                ImageItem it = (ImageItem) arr.get(idx);
                it.index = ((ArrayList) queue.holder).size();
                it.kind = idx;
            }
            DownloadInfo info = new DownloadInfo();
            new ArrayList<>();
            info.items = arr;
            info.startDate = new Date();
            ((ArrayList) queue.holder).add(info);
        }

        // Sends status 2, the running state just set above.
        notifyStatus(this.queueState);

        // In pull mode the camera is asked to start a session for the total item count, and
        // StateHandler handles its reply; otherwise the queue starts at once.
        if (this.isPullMode()) {
            EOSCore.instance.camera.startTransferSession(this.activeCounter.getTotal(), true, new StateHandler(this));
            return;
        }
        this.activeWork.startNext();
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 dev) {
        // The event value's category selects the action: 1 turns auto save off, 2 tears the
        // transfer down, 42 forgets a finished request, 44 saves the pictures the camera asks to
        // import, and 69 starts a camera-driven transfer.
        int op = EventCodeMapper.categoryOf(dev.value);
        switch (op) {
            case 1:
                this.autoSaveEnabled = false;
                break;
            case 2:
                // If a download is running, the partly written file of the current item is
                // deleted, unless that item is already saved or its media type is 2.
                if (this.queueState == 2) {
                    DownloadQueue active = this.activeWork;
                    if (active != null) {
                        ImageItem current = active.current;
                        if (current != null) {
                            CameraItem cItem = current.source;
                            if (cItem != null && cItem.mediaType != 2 && current.state != 3) {
                                String name = current.name;
                                if (name != null) {
                                    File f = new File(name);
                                    if (f.exists()) f.delete();
                                }
                            }
                        }
                    }
                }
                SceneController sc = SceneController.instance;
                if (sc.paused) sc.paused = false;
                // Tears the whole transfer down and unregisters this listener from the event bus.
                finalize();
                break;
            case 42:
                {
                    CameraItem item = (CameraItem) dev.target;
                    int id = item.itemId;
                    SparseArray requests = this.requestsById;
                    if (requests != null && requests.size() > 0) {
                        this.requestsById.remove(item.itemId);
                    }
                    break;
                }
            case 44:
                {
                    // The camera's import request (event 45): its pictures are saved in the
                    // transfer that a camera request set up (phase 3 or 4), else as an auto
                    // transfer of new shots (phase 7).
                    List request = ((ImageTarget) dev.target).items;
                    startTransfer(new ArrayList<>(request), this.phase == 3 || this.phase == 4 ? this.phase : 7, 1, null);
                    break;
                }
            case 69:
                {
                    // With no phase set, phase 4 is chosen when the camera is ready and phase 3
                    // otherwise.
                    if (this.phase == 0) {
                        CameraConnectManager.INSTANCE.getClass();
                        if (CameraConnectManager.isCameraReady()) {
                            setPhase(4);
                        } else {
                            setPhase(3);
                        }
                    }
                    EOSCore eos = EOSCore.instance;
                    EOSCamera cam = eos.camera;
                    // A disconnected camera, camera mode 3 or a run that is not idle leads to
                    // cancelDownload, which only acts while queueState is 2.
                    if (cam == null || !cam.connected || cam.getCameraMode() == 3 || this.queueState != 1) {
                        cancelDownload(null);
                        break;
                    }
                    EOSCamera cameraBusy = eos.camera;
                    if (cameraBusy != null && cameraBusy.connected) {
                        // Marks the controller busy, asks the camera for transfer state 1, closes
                        // any paused run with completeAll, and posts a TaskRunnable with code 0
                        // after one second.
                        this.busy = true;
                        cameraBusy.requestTransferState(1, false, null);
                        completeAll();
                        this.handler.postDelayed(new TaskRunnable(this, 0), 1000L);
                    }
                    break;
                }
            default:
                break;
        }
    }

    @Override
    public final void finalize() {
        TransferCounters counter = this.activeCounter;
        RemoteWorker queue = this.queue;
        this.queueState = 5;
        int p = this.phase;
        // This branch covers every phase except 7, including 0.
        if (p == 0 || p != 7) {
            if (!counter.isFinished()) {
                DownloadQueue dq = this.activeWork;
                if (dq != null) {
                    ImageItem current = dq.current;
                    if (current != null) {
                        int idx = current.kind;
                        int parentPos = current.index;
                        if (queue.size2() > 0) {
                            while (true) {
                                DownloadInfo info;
                                synchronized (queue) {
                                    ArrayList arr = (ArrayList) queue.holder;
                                    info = (DownloadInfo) arr.get(arr.size() - 1);
                                }
                                // The bound is the newest batch's size, as in completeAll; every
                                // item from the current position on is set to 6 and counted as
                                // failed.
                                if (idx >= info.items.size()) break;
                                ImageItem it = queue.getChildItem(parentPos, idx);
                                it.setState(6);
                                queue.updateDownloadItem(it);
                                notifyItem(it);
                                counter.incrementFailed();
                                idx++;
                            }
                        }
                    }
                }
                notifyStatus(4);
            }
        } else {
            if (!counter.isFinished()) {
                if (queue != null) {
                    for (int i = 0; i < queue.size2(); i++) {
                        ImageItem s = queue.getChildItem(i, 0);
                        // A first item in state 2 lowers the pending count before it is marked
                        // failed; items in states 1 or 2 become state 6.
                        if (s.state == 2) counter.decrementPending();
                        int st = s.state;
                        if (st == 1 || st == 2) {
                            s.setState(6);
                            queue.updateDownloadItem(s);
                            notifyItem(s);
                            counter.incrementFailed();
                        }
                    }
                }
                notifyStatus(4);
            }
        }
        this.pendingListener = null;
        this.completionCallback = null;
        this.activeWork = null;
        this.lastPhase = 0;
        this.requestsById.clear();
        EventBus.instance.removeListener(this);
        this.step = 1;
        reset();
    }
}
