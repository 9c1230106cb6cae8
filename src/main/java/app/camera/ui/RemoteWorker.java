package app.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.View;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.CompletionListener;
import com.fenrovex.eos.EOSCamera;

import java.util.ArrayList;

import org.json.JSONObject;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.connect.WifiConnectionManager;
import app.galvivik.NetworkTask;
import app.libversion.MultiHelper;
import app.nordatra.CameraEventHandler;
import app.nordatra.FirmInfo;
import app.nordatra.FirmwareManager;
import app.nordatra.ListCallback;
import app.nordatra.ResultCallback;
import app.transfer.DownloadInfo;
import app.transfer.DownloadSizeCallback;
import app.transfer.DownloadStateView;
import app.transfer.ImageItem;
import app.transfer.TransferListener;
import coroutinebase.BaseContinuation;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

/**
 * A small worker whose role is chosen by kind; holder and target are the objects it acts on:
 * <ul>
 * <li>11: keeps the connection guide screen for its permission view (holder and target).</li>
 * <li>13: end of the camera connection started after a Bluetooth hand-over (holder: the
 * connection controller, target: the camera address).</li>
 * <li>14: end of the camera connection started once the phone joined the camera's Wi-Fi (holder:
 * WifiConnectionManager, target: the camera id).</li>
 * <li>15: the download history, one DownloadInfo group per request, kept in holder.</li>
 * <li>17: download screen observer (holder: DownloadStateView, target: its cancel button).</li>
 * <li>19: end of one image download (holder: DownloadSizeCallback, target: the file name).</li>
 * <li>23: firmware URL table for one registered camera (holder: FirmwareManager, target:
 * CameraInfo); it goes on to the firmware details.</li>
 * <li>24: end of sending a firmware file (holder: the firmware transfer, target: the camera).</li>
 * </ul>
 * Made from a single object, it only keeps that object (target).
 */
public class RemoteWorker implements CameraState2, CompletionListener, ListCallback, TransferListener, CollectStep {
    public final int kind;
    public Object holder;
    public Object target;
    public final boolean flag;

    public RemoteWorker(int kind, Object holder, Object target, boolean flag) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
        this.flag = flag;
    }

    public RemoteWorker(int kind) {
        this(kind, null, null, false);
    }

    public RemoteWorker(Object target) {
        this(0, null, target, false);
    }

    // ---- kind 15: download history ----

    private ArrayList groups() {
        return (ArrayList) holder;
    }

    public synchronized int size2() {
        return groups().size();
    }

    public synchronized int groupCount() {
        return size2();
    }

    public synchronized DownloadInfo getItem(int group) {
        return (DownloadInfo) groups().get(group);
    }

    public synchronized DownloadInfo getGroup(int group) {
        return getItem(group);
    }

    public synchronized ImageItem getChildItem(int group, int child) {
        ArrayList items = getItem(group).items;
        return child < items.size() ? (ImageItem) items.get(child) : null;
    }

    /** Puts item back at its place: group item.index, position item.kind. */
    public synchronized void updateDownloadItem(ImageItem item) {
        if (item.index >= 0 && item.index < groups().size()) {
            ArrayList items = getItem(item.index).items;
            if (item.kind >= 0 && item.kind < items.size()) {
                items.set(item.kind, item);
            }
        }
    }

    // ---- kinds 13, 14, 24: end of a camera operation ----

    @Override
    public void onComplete(CameraErrorCode error) {
        boolean failed = error != null && error.code != 0;
        switch (kind) {
            case 13:
                // The hand-over flag was cleared before connecting; a failed connection sets it
                // again and ends the connection attempt.
                if (failed) {
                    CameraConnectManager manager = CameraConnectManager.INSTANCE;
                    manager.setWifiHandOverFlag();
                    manager.notifyConnectError(AccountCheckResult.CONNECT_FAILED);
                }
                return;
            case 14: {
                WifiConnectionManager connection = (WifiConnectionManager) holder;
                if (connection.connectFuture == this) {
                    connection.connectFuture = null;
                }
                if (failed && connection.listener != null) {
                    connection.listener.onError(AccountCheckResult.CONNECT_FAILED);
                }
                return;
            }
            case 24:
                // Progress and the end of a sent firmware come as camera events; only a failed
                // send is reported here, and the camera leaves its update mode.
                if (failed) {
                    ((EOSCamera) target).unlockSession(EOSCamera.EOSLockType.EOS_LOCK_TYPE_ALL_CLEAR);
                    CameraEventHandler transfer = (CameraEventHandler) holder;
                    if (transfer.callback != null) {
                        transfer.callback.onNordatraResult(0, 4, AccountCheckResult.of(142));
                        transfer.callback = null;
                    }
                }
                return;
            default:
                return;
        }
    }

    // ---- kind 19: end of one image download ----

    @Override
    public void onCompleted(CameraErrorCode error, Object result) {
        if (kind != 19) {
            return;
        }
        DownloadSizeCallback download = (DownloadSizeCallback) holder;
        ImageItem item = download.item;
        if (error == null || error.code == 0) {
            item.setState(8);
        } else {
            // 85: the image could not be downloaded.
            item.setError(AccountCheckResult.fromCode(85));
        }
        download.sink.notifyCaptureFinished(item);
    }

    // ---- kind 23: firmware URL table ----

    @Override
    public void onListResult(ArrayList list, AccountCheckResult result) {
        if (kind != 23) {
            return;
        }
        FirmwareManager manager = (FirmwareManager) holder;
        CameraInfo camera = (CameraInfo) target;
        FirmInfo found = null;
        if (AccountCheckResult.isSuccess(result) && list != null) {
            for (Object entry : list) {
                if (((FirmInfo) entry).modelId == camera.modelId) {
                    found = (FirmInfo) entry;
                    break;
                }
            }
        }
        // No table, or no firmware for this camera, ends the request with an error; a firmware
        // that is not newer than the camera's own ends it with nothing to offer.
        AccountCheckResult end = null;
        if (found == null) {
            end = AccountCheckResult.isSuccess(result) ? AccountCheckResult.of(131) : result;
        } else if (camera.firmwareVersion != null && !MultiHelper.isVersionNewer(found.version, camera.firmwareVersion)) {
            end = AccountCheckResult.SUCCESS;
        }
        if (end != null) {
            ResultCallback callback = manager.callback;
            manager.callback = null;
            if (callback != null) {
                callback.onResult(null, end);
            }
            return;
        }
        // From now on the camera's card and the settings badge tell of the released version.
        ConnectHistory history = ConnectHistory.instance;
        int index = history.indexOfMacAddress(camera.macAddress);
        if (index != -1) {
            CameraInfo entry = history.historyList.get(index);
            entry.latestReleasedFirmVersion = found.version;
            JSONObject json = ConnectHistory.replaceHistoryEntry(ConnectHistory.loadPrefsJson(), ConnectHistory.toJson(entry), index);
            if (json != null) {
                AppPreferences.instance.setCameraConnectionHistory(json.toString());
            }
        }
        // The details document of the firmware (size, file, licence terms, release notes).
        manager.currentItem = found;
        manager.cameraModel = camera.modelName;
        manager.pendingView = new CameraCaptureController(23, this);
        manager.state = 2;
        NetworkTask request = new NetworkTask(2, manager);
        request.param = found.url;
        manager.urlRequest = request;
        request.execute(null);
    }

    // ---- kind 17: download screen observer ----

    private DownloadStateView downloadView() {
        return (DownloadStateView) holder;
    }

    @Override
    public void onStart(ImageItem item) {
        if (kind == 17) {
            ((View) target).setVisibility(View.VISIBLE);
        }
        refreshList();
    }

    @Override
    public void onProgress(int percent) {
        // The queue's status (notifyStatus): the download view redraws, with its finish view once
        // the batch is done.
        if (kind == 17) {
            downloadView().update();
        }
    }

    @Override
    public void onCancel() {
        if (kind == 17) {
            ((View) target).setVisibility(View.INVISIBLE);
        }
        refreshList();
    }

    @Override
    public void onComplete(ImageItem item) {
        refreshList();
    }

    private void refreshList() {
        if (kind == 17 && downloadView().listAdapter != null) {
            downloadView().listAdapter.notifyDataSetChanged();
        }
    }

    // ---- coroutine step ----

    /**
     * Resumes a suspended step: the value that the continuation waited for goes on to step (or,
     * when the continuation re-enters without one, is the step's result).
     */
    @Override
    public Object invokeStep(ResumeStep step, BaseContinuation continuation) {
        Object value = continuation instanceof ZipContinuation ? ((ZipContinuation) continuation).lastValue
                : continuation instanceof TransformContinuation ? ((TransformContinuation) continuation).lastValue : null;
        return step != null ? step.resumeWithValue(value, continuation) : value;
    }

    // ---- custom tabs ----

    /**
     * Binds to the custom tabs service of the browser packageName, as the custom tabs protocol
     * does; false when there is no such service.
     */
    public static boolean bindCustomTabsService(Context context, String packageName, ServiceConnection connection) {
        Intent intent = new Intent("android.support.customtabs.action.CustomTabsService");
        if (packageName != null) {
            intent.setPackage(packageName);
        }
        return context.bindService(intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY);
    }
}
