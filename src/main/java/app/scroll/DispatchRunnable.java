package app.scroll;

import android.content.ComponentName;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Messenger;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.FragmentManager;

import apiclient.ApiCall;
import apiclient.CaptureMarker;
import apiclient.ConnectionManager;

import app.analytics.ActionCallback;
import app.analytics.CameraException;
import app.analytics.ChannelNotificationManager;
import app.analytics.ChannelTask;
import app.analytics.ConfigFlag;
import app.analytics.ConnectionHelper;
import app.analytics.ConnectorTask;
import app.analytics.EventBus;
import app.analytics.ExecutorHost;
import app.analytics.FlagRegistry;
import app.analytics.ImageFormat;
import app.analytics.ListenerManager;
import app.analytics.Pipeline;
import app.analytics.ProcessTask;
import app.analytics.RandomSource;
import app.analytics.RunnableTask;
import app.analytics.SectionRecyclerView;
import app.analytics.ServiceCodec;
import app.analytics.ServiceConnector;
import app.analytics.ServiceScheduler;
import app.analytics.SettingsManager;
import app.analytics.TaskDiagnostics;
import app.analytics.TimestampStore;
import app.analytics.UploadController;
import app.analytics.UploadRequest;
import app.analytics.UploadTracker;

import app.galvivik.ErrorLogManager;

import app.libversion.MultiHelper;

import app.listeners.ListenerHolder;

import channel.ChannelManager;

import com.fenrovex.eos.CameraTaskHolder;
import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.material.textfield.TextInputLayout;

import g4.b_2;


import java.io.IOException;
import java.util.Objects;
import java.util.WeakHashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraDateSettingView;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureErrTextView;
import jp.co.fenrovex.ic.cameraconnect.capture.CCReleaseView;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.capture.LiveView;
import jp.co.fenrovex.ic.cameraconnect.capture.ViewMarker;
import jp.co.fenrovex.ic.cameraconnect.capture.WeakRefRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;

import locks.LockHolder;

import results.ResultHolder;
import results.ResultHolderImpl;
import results.TimeoutCallback;

import services.ServiceWrapper;

import session.ClientSession;

import tasks.TaskSource;

import views.CaptureViewHolder;

import android.widget.ListView;

/**
 * Runs one of many tasks chosen by taskType. target must be the type that case casts to, otherwise
 * run() throws ClassCastException.
 */
public final class DispatchRunnable implements Runnable {
    public final int taskType;
    public final Object target;

    public DispatchRunnable(int i, Object obj) {
        taskType = i;
        target = obj;
    }

    @Override
    public void run() {
        switch (taskType) {
            case 0:
                AutoScrollListener listener = (AutoScrollListener) target;
                ListView tv = listener.targetView;
                ScrollAnimation sc = listener.scroller;

                // Returning without reposting ends the frame loop.
                if (!listener.scrolling) break;

                // Kickoff: on first run, set timestamps
                if (listener.startPending) {
                    listener.startPending = false;
                    long now = AnimationUtils.currentAnimationTimeMillis();
                    // stopTime −1 selects the ramp-up branch of interpolateAt.
                    sc.startTime = now;
                    sc.stopTime = -1L;
                    sc.lastUpdateTime = now;
                    sc.blendFactor = 0.5f;
                }

                // Check if animation has finished
                if (sc.stopTime > 0L) {
                    long now2 = AnimationUtils.currentAnimationTimeMillis();
                    if (now2 > sc.stopTime + (long) sc.elapsedTime) {
                        listener.scrolling = false;
                        break;
                    }
                }

                // Check if we can scroll further
                if (!listener.canScrollFurther()) {
                    listener.scrolling = false;
                    break;
                }

                // Send cancel event on first scroll frame
                if (listener.sendCancelEvent) {
                    listener.sendCancelEvent = false;
                    long eventTime = SystemClock.uptimeMillis();
                    // Action 3 is ACTION_CANCEL. It is sent once per gesture, re-armed on
                    // ACTION_DOWN, and ends the list's in-progress touch handling before scrolling
                    // begins.
                    MotionEvent cancelEvent = MotionEvent.obtain(eventTime, eventTime, 3, 0.0f, 0.0f, 0);
                    tv.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                // Compute scroll delta
                if (sc.lastUpdateTime == 0L) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                long now3 = AnimationUtils.currentAnimationTimeMillis();
                float t = sc.interpolateAt(now3);
                // Ease 4t(1 − t) is 0 at t = 0, peaks at 1 when t = 0.5 (end of ramp-up), and
                // falls to 0 at t = 1, the end of ramp-down.
                float easeFactor = (-4.0f) * t * t + t * 4.0f;
                long dtMillis = now3 - sc.lastUpdateTime;
                // Updated every frame, so dtMillis is the time since the previous frame.
                sc.lastUpdateTime = now3;
                // Example: 16 ms × 1.0 × 0.63 = 10.08, giving 10 px. The cast drops the fraction
                // each frame without carrying it forward.
                int delta = (int)((float)dtMillis * easeFactor * sc.velocityY);

                // Scroll by delta
                listener.listView.scrollListBy(delta);

                // Schedule next frame
                WeakHashMap map = CaptureViewHolder.viewMap;
                // Reposts itself every animation frame until one of the checks above breaks out.
                tv.postOnAnimation(this);
                break;
            case 4:
                ((FragmentManager) this.target).executePendingTransactions();
                return;
            case 7:
                ((ChannelManager) this.target).update(0);
                return;
            case 8:
                ((UploadController) ((CameraTaskHolder) this.target).controller).process();
                return;
            case 9:
                CameraException ce = (CameraException) this.target;
                ce.connector.onServiceDisconnected(new ComponentName(((ExecutorHost) ce.connector.host).context,
                        "com.google.android.gms.measurement.AppMeasurementService"));
                return;
            case 10:
                ServiceWrapper sw = (ServiceWrapper) this.target;
                ServiceConnector connector = ((CameraException) sw.delegate).connector;
                ExecutorHost.requireActive(((ExecutorHost) connector.host).worker);
                ((ExecutorHost) connector.host).worker.post(new ConnectorTask(connector, 0));
                return;
            case 11:
                // Background transition: sets the background flag, records the session end when
                // settings are inactive, logs the timestamp, may submit an upload request, and may
                // schedule a batch upload.
                ChannelNotificationManager manager = (ChannelNotificationManager) this.target;
                ServiceCodec codec = (ServiceCodec) manager.parent.owner;

                codec.verifyThread();

                ExecutorHost host3 = (ExecutorHost) codec.host;
                TaskDiagnostics diag = host3.diagnostics;
                Context ctx = host3.context;

                ExecutorHost.requireActive(diag);
                diag.infoLog.log("Application going to the background");

                ExecutorHost.requireReady(host3.prefs);
                host3.prefs.backgroundState.setFlag(true);

                codec.verifyThread();
                codec.inBackground = true;

                SettingsManager settingsManager = host3.settings;
                // Records a session end using manager.elapsedMillis, then cancels the timer, only
                // when settings are not active.
                if (!settingsManager.isActive()) {
                    ImageFormat imgFmt = codec.sessionTracker;
                    long systemNow = manager.elapsedMillis;
                    imgFmt.record(false, false, systemNow);
                    imgFmt.timer.cancel();
                }

                long timeBackgrounded = manager.timestampMillis;
                ExecutorHost.requireActive(diag);
                diag.detailLog.logValue(timeBackgrounded, "Application backgrounded at: timestamp_millis");

                Pipeline batchUploadService = host3.pipeline;
                ExecutorHost.requireInitialized(batchUploadService);

                batchUploadService.verifyThread();

                ExecutorHost host4 = (ExecutorHost) batchUploadService.host;
                batchUploadService.verifyReady();
                ServiceConnector serviceConnector = host4.getConnector();

                serviceConnector.verifyThread();
                serviceConnector.verifyReady();

                // A request is skipped only when the connector is available and the service
                // version is below 242600. If the connector is unavailable or the version is
                // 242600 or higher, a request is created and submitted.
                boolean deviceSupported = serviceConnector.isAvailable();
                if (deviceSupported) {
                    RandomSource random = ((ExecutorHost) serviceConnector.host).randomSource;
                    ExecutorHost.requireReady(random);
                    deviceSupported = random.getServiceVersion() < 242600;
                }

                if (!deviceSupported) {
                    ServiceConnector subService = host4.getConnector();
                    subService.verifyThread();
                    subService.verifyReady();
                    UploadRequest req = subService.createRequest(true);
                    subService.submit(new EventBus(subService, req, 2));
                }

                if (settingsManager.isEnabled(null, FlagRegistry.sgtmUpload)) {
                    RandomSource rand = host3.randomSource;
                    ExecutorHost.requireReady(rand);

                    long jobLatencyMs;
                    // An allowed package gets a fixed 1000 ms latency; otherwise the per-package
                    // batchLatency value applies.
                    if (rand.isAllowed(ctx.getPackageName(), settingsManager.config)) {
                        jobLatencyMs = 1000L;
                    } else {
                        jobLatencyMs = settingsManager.getLong(ctx.getPackageName(), FlagRegistry.batchLatency);
                    }

                    ExecutorHost.requireActive(diag);
                    diag.verboseLog.logValue(jobLatencyMs, "[sgtm] Scheduling batch upload with minimum latency in millis");

                    ExecutorHost.requireService(host3.uploadScheduler);
                    host3.uploadScheduler.schedule(jobLatencyMs);
                }
                return;
            case 12:
                // Creates and initializes each component before storing it. Then it marks the
                // controller initialized, cleans up listeners, prunes old trigger URIs, seeds the
                // tracker timestamp and processes.
                UploadController uploadController = (UploadController) this.target;

                uploadController.getWorker().verifyThread();

                SectionRecyclerView sectionRecyclerView = new SectionRecyclerView(uploadController);
                uploadController.sections = sectionRecyclerView;

                ListenerManager listenerManager = new ListenerManager(uploadController);
                listenerManager.initialize();
                uploadController.listenerManager = listenerManager;

                ActionCallback callback = uploadController.callback;
                SettingsManager settingsManager2 = uploadController.getSettings();
                Objects.requireNonNull(callback);
                settingsManager2.actionCallback = callback;

                UploadTracker uploadTracker = new UploadTracker(uploadController);
                uploadTracker.initialize();
                uploadController.tracker = uploadTracker;

                ConnectionHelper connectionHelper = new ConnectionHelper(uploadController);
                connectionHelper.initialize();
                uploadController.connectionHelper = connectionHelper;

                ChannelTask channelTask = new ChannelTask(uploadController, 1);
                channelTask.initialize();
                uploadController.channelTask = channelTask;

                ServiceScheduler serviceScheduler = new ServiceScheduler(uploadController);
                serviceScheduler.initialize();
                uploadController.scheduler = serviceScheduler;

                CameraTaskHolder taskHolder = new CameraTaskHolder(uploadController);
                uploadController.taskHolder = taskHolder;

                // A count mismatch is only logged; initialization continues and the flag is still
                // set.
                if (uploadController.componentCount != uploadController.initializedCount) {
                    TaskDiagnostics taskDiags = uploadController.getDiagnostics();
                    taskDiags.errorLog.logPair("Not all upload components initialized", uploadController.componentCount, uploadController.initializedCount);
                }

                uploadController.initialized.set(true);

                TaskDiagnostics taskDiags2 = uploadController.getDiagnostics();
                taskDiags2.verboseLog.log("UploadController is now fully initialized");

                uploadController.getWorker().verifyThread();

                ListenerManager listenerManager2 = uploadController.listenerManager;
                UploadController.checkInitialized(listenerManager2);
                listenerManager2.cleanup();

                ListenerManager listenerManager3 = uploadController.listenerManager;
                UploadController.checkInitialized(listenerManager3);
                listenerManager3.verifyThread();

                listenerManager3.verifyReady();

                if (listenerManager3.hasDatabase()) {
                    ConfigFlag configFlag = FlagRegistry.triggerUriMaxAge;
                    // A max age of 0 turns pruning off.
                    if (((Long) configFlag.get(null)).longValue() != 0L) {
                        SQLiteDatabase db = listenerManager3.getDatabase();
                        ExecutorHost execHost = (ExecutorHost) listenerManager3.host;
                        execHost.clock.getClass();
                        long nowMs = System.currentTimeMillis();
                        // abs() deletes rows too old and rows dated too far in the future.
                        // Example: max age 3600000 and now 10000000 deletes a row at 6000000. The
                        // cast is needed because bound arguments are strings, and SQLite ranks a
                        // number below any text.
                        int rowsDeleted = db.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(nowMs), String.valueOf(configFlag.get(null))});
                        if (rowsDeleted > 0) {
                            TaskDiagnostics deleteDiag = execHost.diagnostics;
                            ExecutorHost.requireActive(deleteDiag);
                            deleteDiag.verboseLog.logValue(rowsDeleted, "Deleted stale trigger uris. rowsDeleted");
                        }
                    }
                }

                // Seeds the timestamp only while it is 0, so an existing value is kept.
                if (uploadController.tracker.timestamp.get() == 0L) {
                    TimestampStore timestampStore = uploadController.tracker.timestamp;
                    uploadController.getClock().getClass();
                    timestampStore.set(System.currentTimeMillis());
                }

                uploadController.process();
                return;
            case 13:
                ListenerHolder lh = (ListenerHolder) this.target;
                ExecutorHost host2 = (ExecutorHost) lh.owner;
                ExecutorHost.requireService(host2.uploadScheduler);
                host2.uploadScheduler.schedule((Long) FlagRegistry.uploadDelay.get(null));
                return;
            case 14:
                ExecutorHost eh = (ExecutorHost) this.target;
                RandomSource rs = eh.randomSource;
                Pipeline pipe = eh.pipeline;
                ExecutorHost.requireReady(rs);
                rs.verifyThread();
                // Only eligibility 1 cancels the pending task and starts a new worker thread; any
                // other value just logs a warning.
                if (rs.getEligibility() == 1L) {
                    ExecutorHost.requireInitialized(pipe);
                    pipe.verifyThread();

                    ProcessTask pt = pipe.pendingTask;
                    if (pt != null) pt.cancel();

                    ExecutorHost.requireInitialized(pipe);
                    Thread workerThread = new Thread(new RunnableTask(pipe, 3));
                    workerThread.start();
                } else {
                    TaskDiagnostics diag2 = eh.diagnostics;
                    ExecutorHost.requireActive(diag2);
                    diag2.warnLog.log("registerTrigger called but app not eligible");
                }
                return;
            case 15:
                // Trimming and clearing happen only when error logging is enabled, but ready is
                // cleared either way, all under the manager's lock.
                synchronized (((ErrorLogManager) this.target).lock) {
                    ((ErrorLogManager) this.target).getClass();
                    if (ErrorLogManager.isErrorLogEnabled()) {
                        AppLog logger = AppLog.instance;
                        ((ErrorLogManager) this.target).trimFiles(false);
                        ((ErrorLogManager) this.target).trimFiles(true);
                        ErrorLogManager.clearLogs((ErrorLogManager) this.target);
                    }
                    ((ErrorLogManager) this.target).ready = false;
                }
                return;
            case 16:
                IOException ioe = new IOException("TIMEOUT");
                ((TimeoutCallback) this.target).fail(ioe);
                return;
            case 17:
                ((TextInputLayout) this.target).passwordVisibilityToggleRequested(true);
                return;
            case 18:
                LockHolder lockHolder = (LockHolder) this.target;
                Object lockObj = lockHolder.lock;

                synchronized (lockObj) {
                    // If one release() leaves the lock held, refCount is forced to 1 before
                    // releaseNow().
                    if (lockHolder.isHeld() == true) {
                        String.valueOf(lockHolder.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **");

                        lockHolder.release();

                        if (lockHolder.isHeld() == true) {
                            lockHolder.refCount = 1;
                            lockHolder.releaseNow();
                        }
                    }
                }
                return;
            case 19:
                ((ConnectionManager) this.target).connect();
                return;
            case 20:
                MultiHelper multiHelper = (MultiHelper) this.target;
                ClientSession session = ((ConnectionManager) multiHelper.target).client;
                session.disconnect(session.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 21:
                CaptureMarker captureMarker = (CaptureMarker) this.target;
                captureMarker.listener.deliver(new b_2(4, null, null));
                return;
            case 22: {
                throw null;
            }
            case 23: {
                ResultHolder cleanup = (ResultHolder) this.target;
                // complete() runs while holding cleanup.lock.
                synchronized (cleanup.lock) {
                    ((ResultHolderImpl) cleanup.result).complete();
                }
                return;
            }

            // Case 24: CCCameraDateSettingView.update()
            case 24: {
                CCCameraDateSettingView settingView = (CCCameraDateSettingView) this.target;
                settingView.update();

                // Reposts settingView.updateRunnable every 500 ms; setting that field to null ends
                // the loop after the current update.
                DispatchRunnable nextDispatchRunnable = settingView.updateRunnable;
                if (nextDispatchRunnable != null) {
                    settingView.handler.postDelayed(nextDispatchRunnable, 500L);
                }
                return;
            }

            // Case 25: WeakRefRunnable - sendAfCommand(false)
            case 25: {
                WeakRefRunnable wrRunnable = (WeakRefRunnable) this.target;
                CCCaptureActivity captureActivity = (CCCaptureActivity) wrRunnable.owner;
                int captureMode = CCCaptureActivity.captureMode;
                captureActivity.sendAfCommand(false);
                return;
            }

            // Case 26: MultiHelper - startShooting()
            case 26: {
                MultiHelper helper = (MultiHelper) this.target;
                CCCaptureActivity captureActivity = (CCCaptureActivity) helper.target;
                int captureMode = CCCaptureActivity.captureMode;
                captureActivity.startShooting();
                return;
            }

            // Case 27: stopLiveView(flag)
            case 27: {
                b4_2 measurementEvent = (b4_2) this.target;
                CCCaptureActivity captureActivity = (CCCaptureActivity) measurementEvent.s;
                boolean stopFlag = measurementEvent.q;
                int captureMode = CCCaptureActivity.captureMode;
                captureActivity.stopLiveView(stopFlag);
                return;
            }

            // Case 28: CCCaptureErrTextView - hide()
            case 28: {
                CCCaptureErrTextView errTextView = (CCCaptureErrTextView) this.target;
                int state = CCCaptureErrTextView.visibilityState;
                // INVISIBLE hides the view but keeps its layout space, unlike GONE.
                errTextView.setVisibility(View.INVISIBLE);
                return;
            }

            // Case default: LiveView display check
            default: {
                // Any taskType not listed above, including negative ones, lands here.
                LiveView liveView = (LiveView) this.target;
                // Autofocus starts only when status is neither locked nor busy. The pending flag
                // is cleared even when the activity reference is gone.
                if (liveView.releaseCheckPending) {
                    ViewMarker viewMarker = (ViewMarker) liveView.listenerRef.get();
                    if (viewMarker != null) {
                        CCReleaseView releaseView = (CCReleaseView) ((CCCaptureActivity) viewMarker).findViewById(R.id.capture_release_view);
                        releaseView.getClass();

                        CameraSettings captureStatus1 = CameraSettings.getInstance();
                        if (!captureStatus1.isAfLocked) {
                            captureStatus1 = CameraSettings.getInstance();
                            if (!CameraSettings.isCapturing()) {
                                releaseView.startAutoFocus();
                            }
                        }
                        liveView.releaseBusy = false;
                    }
                    liveView.releaseCheckPending = false;
                }
                return;
            }
        }
    }

    public DispatchRunnable(ApiCall call, TaskSource source) {
        // Fixes the task type to 22; only source becomes target.
        taskType = 22;
        this.target = source;
    }

    public DispatchRunnable(CameraTaskHolder holder, boolean flag) {
        // Fixes the task type to 8; only holder becomes target.
        taskType = 8;
        this.target = holder;
    }

    public DispatchRunnable(UploadController controller, MultiHelper helper) {
        // Fixes the task type to 12; only controller becomes target.
        taskType = 12;
        this.target = controller;
    }
}
