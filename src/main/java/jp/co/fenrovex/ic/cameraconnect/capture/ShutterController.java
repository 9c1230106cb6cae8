/*
 * Tracks one shot request at a time. requestShot refuses unless the camera is connected and ready;
 * otherwise it records the command and callback, sets awaitingResponse and writes the command as a
 * property. onCameraEvent follows status events for that request and ends it with reset, either
 * directly or through runnables posted 700 ms later on a Handler. reset clears the shared request
 * fields and calls the stored callback. Several events also ask the shutter listener's owner to
 * update its flash views.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.os.Handler;

import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.SizeInfo;

import java.util.Locale;

import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.TimeoutTimer;

/**
 * <b>シャッター操作</b>
 *
 * <p>サポートされており且つ許可されている場合、シャッターを操作する。</p>
 *
 */

public final class ShutterController implements CameraEventListener2 {

    /**
     * 自身のインスタンス
     */
    public static ShutterController instance;

    public FlashResultCallback shutterListener;

    /**
     * Taken and cleared before it is called, so each request's callback runs at most once.
     */
    public BooleanCallback pendingCallback;

    /**
     * True from a sent request until reset. Status events for 8193 drive the request only while
     * this is set.
     */
    public boolean awaitingResponse;

    public int pendingCommand;

    /**
     * Set when status 3 arrives for the request. 8222 and 4096 events post their delayed step only
     * after that.
     */
    public boolean releaseStarted;

    /**
     * Starts true and returns to true on reset. Status 4096 clears it, and its value is what reset
     * receives after status 3.
     */
    public boolean halfPressed = true;

    /**
     * Latest 8222 result received while a request was pending; reset leaves it as it is.
     */
    public Integer pendingStatus;

    public TimeoutTimer delayTimer;


    public boolean requestShot(final int command, final int value, BooleanCallback callback) {
        EOSCamera success = EOSCore.instance.camera;
        if (success != null && success.connected) {
            // A non-ready state, paused recording, AF lock or menu lock refuses the request
            // without touching the pending fields.
            if (getShootingState() != 0 ||
                    CameraSettings.getInstance().isRecordingPaused ||
                    CameraSettings.getInstance().isAfLocked ||
                    CameraSettings.getInstance().isMenuLocked) {

                return false;
            }

            final AsyncResult AVC_ASYNC = success.operationStatus;
            if (AVC_ASYNC != null && AVC_ASYNC.getResult() != null) {
                final int avcVal = (Integer) AVC_ASYNC.getResult();

                // An operation status of 1 or 2 also refuses the shot.
                if (avcVal == 1 || avcVal == 2) {
                    return false;
                }
            }

            final EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                // getShootingState returned 0 only with focusMode 1, so here this passes only when
                // the AF status is 0 (or the camera reports no AF info).
                if (CameraSettings.getInstance().focusMode != 1 || camera.getAfInfo() == null || camera.getAfInfo().status == 0) {
                    // The state is recorded before the write, so status events that arrive for the
                    // write already see awaitingResponse.
                    this.pendingCallback = callback;
                    this.awaitingResponse = true;
                    this.pendingCommand = command;

                    final AsyncResult asyncResult = AsyncResult.create(command, 3, value);
                    final CameraErrorCode cameraResult = success.setProperty(asyncResult, false, null);
                    // Only error code 0 counts as sent. On failure the callback is dropped first,
                    // so reset(false) does not call it, and the caller learns of the failure only
                    // from the false return.
                    if (cameraResult != null && cameraResult.code == 0) {
                        return true;
                    }
                    pendingCallback = null;
                    reset(false);
                }
            }
        }
        return false;
    }

    public void reset(boolean callbackworks) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && CameraSettings.getInstance().focusMode == 1 && camera.getAfInfo() != null) {
            int mode = camera.getAfInfo().mode;
        }

        awaitingResponse = false;
        pendingCommand = 0;
        releaseStarted = false;
        halfPressed = true;
        // Cleared before the call, so a requestShot or reset made from inside the callback starts
        // from cleared fields.
        if (pendingCallback != null) {
            BooleanCallback callback = pendingCallback;
            pendingCallback = null;
            callback.onChanged(callbackworks);
        }
    }


    /**
     * 撮影可否の状態を取得する
     *
     * @return 0: 撮影可能、1: 撮影できない状態、2: 未処理の項目あり
     */
    public static int getShootingState() {
        // Returns 1 on any of: no camera, not connected, no selected volume, busy, remote mode
        // active, or focusMode other than 1.
        EOSCamera success = EOSCore.instance.camera;
        if (success == null || !success.connected ||
                !success.hasSelectedVolume() || success.isBusy() ||
                CameraSettings.getInstance().isRemoteModeActive() ||
                CameraSettings.getInstance().focusMode != 1) {

            return 1;
        }

        final SizeInfo queueStatus = success.sizeInfoType8;
        if (queueStatus != null) {
            int count;
            // The width of the type 8 size info is read as a count under that object's lock.
            // Example: width 3 gives 2, and width 0 gives 0.
            synchronized (queueStatus) {
                count = queueStatus.width;
            }
            if (count > 0) {
                return 2;
            }
        }
        return 0;
    }


    /**
     * カメライベントを受け取り、シャッター操作の状態を更新する
     *
     * @param sender    イベント送信元
     * @param eventTask 受信したイベント
     */
    @Override
    public void onCameraEvent(Object sender, CameraEventTask2 eventTask) {
        final Object target = eventTask.target;
        // Switches on EventCodeMapper's index for the event value, not on the raw value as the
        // views do.
        switch (EventCodeMapper.toIndex(eventTask.value)) {
            case 38: {
                final AsyncResult result = (AsyncResult) target;
                if (result != null) {
                    if ((result.kind & 0x2000) != 0) {
                        String infoName = String.format(Locale.ENGLISH, "FL_AVC_%x: %d",
                                result.kind, result.getItemCount());
                    }
                }
            }
            break;
            case 37: {
                final AsyncResult result = (AsyncResult) target;

                if (result != null) {
                    if ((result.kind & 0x2000) != 0) {
                        String infoName = String.format("FL_VC_%x: %x",
                                result.kind, (Integer) result.getResult());
                    }

                    // For 1024 and 16778274, the flash views are updated only while shooting is
                    // not ready.
                    switch (result.kind) {
                        case 1024:
                        case 16778274: {
                            final int shootingState = getShootingState();
                            if (shootingState != 0) {
                                if (shutterListener != null) {
                                    shutterListener.owner.updateFlashViews();
                                }
                            }
                        }
                        break;
                        case 8193:
                            if (result.getResult() != null) {
                                final int status = (Integer) result.getResult();

                                boolean isLockedMF = awaitingResponse;

                                // While a request is pending, status 3 marks the release as
                                // started. For command 8222 the end is deferred, and only when
                                // half press was lost or an 8222 result is already known;
                                // otherwise the later 8222 event posts it. Any other command ends
                                // at once with reset(halfPressed).
                                if (isLockedMF) {
                                    if (status == 3) {
                                        releaseStarted = true;

                                        boolean isAF = halfPressed;

                                        if (pendingCommand == 8222) {
                                            if (!isAF || pendingStatus != null) {
                                                // new Handler() binds to the looper of the thread
                                                // that delivers the event, so that thread must have
                                                // one.
                                                final Handler handler = new Handler();
                                                handler.postDelayed(new DeferredAction(1, isAF, this), 700L);
                                            }
                                        } else {
                                            reset(isAF);
                                            if (!isAF && shutterListener != null) {
                                                shutterListener.owner.updateFlashViews();
                                            }
                                        }
                                    } else if (status == 4096) {
                                        // Status 4096 records that half press was lost. For a
                                        // started 8222 release, it also posts the delayed end.
                                        halfPressed = false;
                                        if (pendingCommand == 8222 && releaseStarted) {
                                            final Handler handler = new Handler();
                                            handler.postDelayed(new DelayedBoolRunnable(this, 0), 700L);
                                        }
                                    }
                                } else if (status == 4097) {
                                    // Outside a request, status 4097 only refreshes the flash
                                    // views.
                                    if (shutterListener != null) {
                                        shutterListener.owner.updateFlashViews();
                                    }
                                }
                            }
                            break;
                        case 8205: {
                            if (result.getResult() != null) {
                                final int afLockMode = (Integer) result.getResult();

                                // An 8205 value of 0 refreshes the flash views.
                                if (afLockMode == 0 && shutterListener != null) {
                                    shutterListener.owner.updateFlashViews();
                                }
                            }
                        }
                        break;
                        case 8222: {
                            if (result.getResult() == null) {
                                break;
                            }
                            final Integer afState = (Integer) result.getResult();

                            // Example: requestShot(8222, ...) followed by status 3, with
                            // halfPressed true and no 8222 result yet, posts nothing. This event
                            // then stores the result and, because the release has started, posts
                            // the delayed end.
                            if (awaitingResponse) {
                                pendingStatus = afState;
                                if (releaseStarted) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new DelayedBoolRunnable(this, 1), 700L);
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
            case 66: {
                final SizeInfo queueStatus = (SizeInfo) target;
                // A type 8 size info change refreshes the flash views only while shooting is not
                // ready.
                if (queueStatus != null && queueStatus.type == 8 && getShootingState() != 0) {
                    if (shutterListener != null) {
                        shutterListener.owner.updateFlashViews();
                    }
                }
            }
            break;
        }
    }
}
