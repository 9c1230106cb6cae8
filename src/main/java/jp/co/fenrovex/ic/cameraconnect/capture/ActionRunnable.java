/*
 * Runs one small deferred action, chosen by kind, against the object given as target, and is meant
 * to be posted to a Handler or run on a thread. Most kinds change fields on the target or fire a
 * callback the target holds. Several kinds clear that callback after firing it, so it fires only
 * once. Kind 0 keeps re-posting itself every 800 ms while a RepeatTouchView is held. Kind 20
 * re-posts a fresh instance every 1000 ms. Kind 21 reads a buffer of locations that it shares with
 * other code and empties it under the buffer's lock.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.CameraItem;

import app.renneria.RenneRiaManager;
import app.renneria.SettingsEventListener;
import app.analytics.ConnectivityCheck;
import app.connect.BleCameraManager;
import app.connect.BleEventListener;
import app.connect.CameraConnectManager;
import app.connect.ConnectionHandoverView;
import app.callback.ItemInfoCallback;
import app.gpslog2.AppCallbackHub;
import app.gpslog2.GpsLogDatabase;
import app.gpslog2.GpsLogManager;
import app.gpslog2.TrackingState;
import app.gpslog.LaunchMode;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.setting.listeners.CameraListRefresher;
import location.LocationSession;
import app.transfer.SimpleCallback;
import app.transfer.StateHandler;
import transfer.DownloadController;
import app.request.LoadRequest;
import app.image.CAssistView;
import app.image.GalleryManager;
import app.image.ImageLoadCallback;
import app.image.ImageViewUpdater;
import app.image.LiveViewListener;
import app.image.MultiImageView;
import app.image.TaskHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutListener;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.DialogHandler;
import jp.co.fenrovex.ic.cameraconnect.top.TopCameraListener;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

/**
 * Runs one of several deferred actions picked by kind. The target is cast to the type that kind
 * expects, so a wrong kind/target pairing fails with ClassCastException only when run. A kind
 * not listed does nothing.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; it is fixed at construction, as is target.
     */
    public final int kind;
    public final Object target;

    /**
     * Nothing is checked here, so a kind and target that do not match are only found when run
     * executes.
     */
    public ActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The RenneRiaManager argument is not kept. Kind is fixed at 11, and the listener may be null
     * because case 11 checks for that.
     */
    public ActionRunnable(RenneRiaManager renneRiaManager, SettingsEventListener settingsEventListener) {
        this.kind = 11;
        this.target = settingsEventListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Declared outside the switch because only case 21 uses it, to hold the best location
        // found so far.
        Location location = null;
        switch (this.kind) {
            case 0:
                RepeatTouchView repeatTouchView = (RepeatTouchView) this.target;
                // A pressedTag of 0 means the press has ended, so the chain stops. Otherwise this
                // same instance is posted again, and capture repeats every 800 ms until onTouch
                // clears pressedTag and removes the handler's callbacks.
                if (repeatTouchView.pressedTag != 0) {
                    repeatTouchView.startCapture();
                    repeatTouchView.handler.postDelayed(this, 800L);
                    return;
                }
                return;
            case 1:
                ((CCRecordButton) this.target).recordEnabled = true;
                return;
            case 2:
                ((ReleaseViewCallback) this.target).releaseView.resetCaptureState();
                return;
            case 3:
                CCReleaseView.updateViewState(((ReleaseViewCallback) this.target).releaseView);
                return;
            case 4:
                CCShootMaskView maskView = (CCShootMaskView) this.target;
                // maskDismissed (the mask's minimum time is over) is set on every run, but the view
                // goes GONE (8) only if the live view already runs.
                maskView.maskDismissed = true;
                if (maskView.isLiveViewLive) {
                    maskView.setVisibility(View.GONE);
                    return;
                }
                return;
            case 5:
                ((SettingSlideView) this.target).updateSelection();
                return;
            case 6:
                ZoomControlView zoomControlView = (ZoomControlView) this.target;
                // Applies the seek bar's current progress again through the static helper, so the
                // zoom follows the bar's latest value.
                ZoomControlView.applyProgress(zoomControlView, zoomControlView.zoomSeekBar.getProgress());
                return;
            case 7:
                ((TimeoutListener) this.target).onTimeout();
                return;
            case 8:
                CCTopActivity topActivity = (CCTopActivity) this.target;
                // Opens the walkthrough in introduction mode through the activity's result
                // launcher. overridePendingTransition(0, 0) turns off the enter and exit
                // animation.
                Intent intent = new Intent(topActivity, (Class<?>) CCWalkThroughActivity.class);
                intent.putExtra("WALKTHROUGH_LAUNCH_MODE", LaunchMode.INTRODUCTION);
                topActivity.walkThroughLauncher.launch(intent);
                topActivity.overridePendingTransition(0, 0);
                return;
            case 9:
                TopCameraListener topCameraListener = (TopCameraListener) this.target;
                CCTopActivity activity = topCameraListener.activity;
                activity.disconnectAll();
                return;
            case 10:
                EOSCamera camera = (EOSCamera) this.target;
                // Only mode 1, on a connection type other than 6 or 7, stops remote with code 95.
                // Every other case stops it with code 80. For example, mode 1 on type 6 gives 80.
                if (camera.getCameraMode() == 1 && camera.getConnectionType() != 6 && camera.getConnectionType() != 7) {
                    DownloadController.getInstance().stopRemote(AccountCheckResult.fromCode(95));
                    return;
                } else {
                    DownloadController.getInstance().stopRemote(AccountCheckResult.fromCode(80));
                    return;
                }
            case 11:
                // User info is fetched whether or not a listener exists. The listener is cast to
                // CCAppSettingActivity, so a listener of any other type throws here. The refresh
                // goes through runOnUiThread, so it reaches the UI thread whichever thread run is
                // on.
                RenneRiaManager.fetchUserInfo();
                SettingsEventListener settingsEventListener = (SettingsEventListener) this.target;
                if (settingsEventListener != null) {
                    CCAppSettingActivity settingActivity = (CCAppSettingActivity) settingsEventListener;
                    settingActivity.runOnUiThread(new CameraListRefresher(settingActivity, 1));
                    return;
                }
                return;
            case 12:
                BleCameraManager bleCameraManager = (BleCameraManager) this.target;
                CaptureEventHandler captureEventHandler = bleCameraManager.captureListener;
                // Reports code 62 to a waiting capture listener, then clears it so the result is
                // sent only once. connectingCamera is cleared even when no listener was waiting.
                if (captureEventHandler != null) {
                    captureEventHandler.onResult(AccountCheckResult.fromCode(62));
                    bleCameraManager.captureListener = null;
                }
                bleCameraManager.connectingCamera = null;
                return;
            case 13:
                ConnectionHandoverView connectionHandoverView = (ConnectionHandoverView) this.target;
                BleEventListener bleEventListener = connectionHandoverView.callback;
                if (bleEventListener != null) {
                    // Code 1 is sent to the pending callback, which is then cleared so a later run
                    // sends nothing.
                    bleEventListener.onCameraInfo(AccountCheckResult.fromCode(1));
                    connectionHandoverView.callback = null;
                    return;
                }
                return;
            case 14: {
                // The follow-up of a cancel runs once the camera side has stopped
                DownloadController controller = ((StateHandler) this.target).controller;
                // The callback is read and cleared before it runs. If onAction stores a new
                // pendingResult, that new one is kept and not wiped afterwards.
                SimpleCallback done = controller.pendingResult;
                controller.pendingResult = null;
                if (done != null) {
                    done.onAction();
                }
                return;
            }
            case 17:
                ((Toolbar) this.target).showOverflowMenu();
                return;
            case 19:
                // Hands the message to the shared TaskHolder as its result.
                TaskHolder.getInstance().onMessageResult((Message2) this.target);
                return;
            case 20:
                GpsLogManager gpsLogManager = (GpsLogManager) this.target;
                // Status 4 stores the current time in milliseconds, and any other status stores
                // -1. Both commit at once, and both only when the editor exists.
                if (gpsLogManager.statusCode == 4) {
                    long time = new Date().getTime();
                    AppPreferences preferences = AppPreferences.instance;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putLong("APP_ACTIVE_LAST_TIME_DATA", time);
                        preferences.editor.commit();
                    }
                } else {
                    AppPreferences preferences = AppPreferences.instance;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putLong("APP_ACTIVE_LAST_TIME_DATA", -1L);
                        preferences.editor.commit();
                    }
                }
                // A new instance is posted before the logging check, so this 1000 ms loop keeps
                // going until its handler's callbacks are removed.
                gpsLogManager.handler.postDelayed(new ActionRunnable(20, gpsLogManager), 1000L);
                // Logging starts only when at least one camera matches filter 10, tracking is
                // NOT_TRACKING and location is enabled.
                if (!CameraConnectManager.INSTANCE.bleController.getCamerasByFilter(10).isEmpty() && gpsLogManager.trackingStatus.equals(TrackingState.NOT_TRACKING) && GpsLogManager.isLocationEnabled()) {
                    gpsLogManager.startLogging();
                    return;
                }
                return;
            case 21:
                LocationSession tagNetworkRecord = (LocationSession) this.target;
                // The scan and the clear happen under one lock on the list, so they act as one
                // step for any code that locks the same list.
                synchronized (tagNetworkRecord.locations) {
                    new Date().toString();
                    // Keep the most accurate of the buffered locations.
                    Iterator it = ((ArrayList) tagNetworkRecord.locations).iterator();
                    while (it.hasNext()) {
                        Location candidate = (Location) it.next();
                        // A smaller accuracy value wins. Because the test is a strict
                        // greater-than, the first of equal values is kept: for 12, 5, 5 the first
                        // 5 is chosen.
                        if (location == null || location.getAccuracy() > candidate.getAccuracy()) {
                            location = candidate;
                        }
                    }
                    ((ArrayList) tagNetworkRecord.locations).clear();
                }
                // With an empty buffer nothing is recorded or sent, but pending is still reset
                // below.
                if (location != null) {
                    GpsLogManager gpsLogManager2 = GpsLogManager.getInstance();
                    gpsLogManager2.setStatus(TrackingState.TRACKING);
                    // Saving to the database and notifying the state callback happen only when
                    // logging was requested. Storing currentLocation and sending the location to
                    // cameras happen in every case.
                    if (gpsLogManager2.loggingRequested) {
                        AppCallbackHub appCallbackHub = gpsLogManager2.stateCallback;
                        if (appCallbackHub != null) {
                            appCallbackHub.onGpsLogState(gpsLogManager2.computeStatusCode());
                        }
                        GpsLogDatabase.getInstance(GpsLogManager.appContext).saveLocation(location);
                        GpsLogDatabase.getInstance(GpsLogManager.appContext).closeTerm();
                    }
                    gpsLogManager2.currentLocation = location;
                    CameraConnectManager.INSTANCE.sendLocation(location);
                }
                // Cleared on every run, with or without a location.
                tagNetworkRecord.pending = false;
                return;
            case 22:
                androidx.emoji2.text.i_2 imageCallback = (androidx.emoji2.text.i_2) ((AppCallbackHub) this.target).target;
                CCImageActivity cCImageActivity = (CCImageActivity) imageCallback.r;
                // Refreshes the shown view first, then lets touches through again, then posts an
                // ImageViewUpdater to the UI thread.
                cCImageActivity.refreshShowingView();
                ((CCImageActivity) imageCallback.r).touchBlocked = false;
                CCImageActivity cCImageActivity2 = (CCImageActivity) imageCallback.r;
                cCImageActivity2.runOnUiThread(new ImageViewUpdater(cCImageActivity2, 1));
                return;
            case 23:
                DialogHandler dialogHandler = (DialogHandler) this.target;
                CAssistView cAssistView = (CAssistView) dialogHandler.content;
                // The message is shown only if TaskHolder admits it at MID priority for the view's
                // saving handler. content is cleared whether or not it was shown.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_CASSIST_SAVING, CCMessagePriority.PRIORITY_MID, cAssistView.settingHandler)) {
                    Message2 message2 = new Message2(MessageId.MSG_ID_IMAGE_CASSIST_SAVING);
                    message2.setListener(cAssistView);
                    ConnectivityCheck.showMessage(message2, false, false, false);
                }
                dialogHandler.content = null;
                return;
            case 24:
                LiveViewListener liveViewListener = (LiveViewListener) ((AppCallbackHub) this.target).target;
                CAssistView.startDelayTimer(liveViewListener.view);
                return;
            case 25:
                LoadRequest loadRequest = (LoadRequest) this.target;
                // Each stored field is cast to the type startLoad needs, so a request built with
                // other types fails here.
                GalleryManager galleryManager = (GalleryManager) loadRequest.manager;
                CameraItem cameraItem = (CameraItem) loadRequest.item;
                ImageLoadCallback imageLoadCallback = (ImageLoadCallback) loadRequest.callback;
                galleryManager.startLoad(cameraItem, imageLoadCallback);
                return;
            case 26:
                ItemInfoCallback itemInfoCallback = (ItemInfoCallback) this.target;
                GalleryManager galleryManager3 = itemInfoCallback.owner;
                CameraItem cameraItem2 = itemInfoCallback.item;
                // Loads info for the id after the stored one: an id of 4 requests 5.
                int i = itemInfoCallback.id + 1;
                galleryManager3.loadItemInfo(i, cameraItem2);
                return;
            case 27:
                MultiImageView multiImageView = (MultiImageView) this.target;
                // The header is made visible only when the view is attached and the gallery has at
                // least one section. Otherwise its visibility is left alone. Both updates below
                // run in every case.
                if (multiImageView.isAttachedToWindow()) {
                    if (GalleryManager.sInstance.getSectionCount() > 0) {
                        multiImageView.headerView.setVisibility(View.VISIBLE);
                    }
                }
                multiImageView.updateSectionHeader();
                multiImageView.headerView.updateHeader();
                return;
        }
    }
}
