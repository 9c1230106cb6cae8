/*
 * Validates camera images for transfer, starts their downloads and routes the camera's replies
 * back to the download queues, while the same class also serves as the callback for BLE and Wi-Fi
 * camera selection, connection hand-over views, GPS log results, firmware lookups, a one-way
 * binder call and view-model creation. Each instance plays one role, chosen by `kind` and by the
 * object stored in `target`. Each callback casts `target` to the type its role expects, so
 * `target` must be set to that type before the callback fires, or the cast throws
 * ClassCastException. For transfers, prepareTransfer checks the item and starts a NetworkTask,
 * startItemTransfer and startFileTransfer issue camera downloads, and the replies come back
 * through onCompleted, onResult, onDownloadProgress and onFinished. Those replies reach a sink
 * instance, whose handleCaptureResult and notifyCaptureFinished update the DownloadController that
 * owns the sink's DownloadQueue.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import app.connect.WifiStatusListener;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.EditText;

import androidx.emoji2.text.s_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.k0_2;

import kotlin.jvm.internal.Intrinsics;

import tasks.TaskCompletionSource;

import app.analytics2.CameraAnalytics;
import app.gpslog2.AppCallbackHub;
import app.util.EventCodeMapper;
import app.connect.BleCameraManager;
import app.connect.BleConnectListener;
import app.connect.BleEventListener;
import app.connect.CameraConnectController;
import app.connect.CameraConnectManager;
import app.connect.ConnectDialogFactory;
import app.connect.ConnectionHandoverView;
import app.connect.ConnectionPhase;
import app.connect.DialogHandler;
import app.connect.WifiConnectController;
import app.analytics.ConnectivityCheck;
import app.nordatra.FirmInfo;
import app.nordatra.FirmwareManager;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.status.ConnectionStatusProvider;
import app.galvivik.NetworkTask;
import app.transfer.DownloadQueue;
import app.transfer.DownloadSizeCallback;
import app.transfer.DownloadStateView;
import app.transfer.ImageItem;
import app.transfer.ItemReadyListener;
import app.transfer.ResultListener;
import app.transfer.TransferCounters;
import transfer.DownloadController;
import app.transfer.TransferStepCallback;
import app.exif.ImageFileHelper;
import app.image.BitmapLruCache;
import app.image.GalleryManager;
import app.connect.ItemSelectListener;
import app.image.TaskHolder;
import app.camera.ui.RemoteWorker;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.ByteMatrixHolder;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CompletionListener;
import com.fenrovex.eos.DownloadCallback;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EosFormat;
import com.fenrovex.eos.ProgressListener;
import com.fenrovex.eos.ResultCallback;
import com.google.android.gms.internal.measurement.x4_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;

public final class CameraCaptureController
implements i4.m_2, WifiStatusListener, ResultCallback, CompletionListener, ProgressListener, DownloadCallback, ViewModelProvider.Factory, ItemSelectListener, app.image.ImageLoadCallback, app.transfer.SimpleCallback, ItemReadyListener {
    // Selects which callback role this instance plays.
    public final int kind;
    /**
     * Untyped role object; each callback casts it to the one type its kind needs. cancelTransfer
     * and onCompleted also use it as a one-shot ItemReadyListener slot that is set to null once it
     * fires.
     */
    public Object target;
    public static CameraCaptureController instance;


    /**
     * Kind-only role; `target` stays null until a caller assigns it (cancelTransfer, for example,
     * stores its listener here).
     */
    public CameraCaptureController(int kind) {
        this.kind = kind;
    }

    public CameraCaptureController(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Picks the queue by the item's direction: activeWork for downloadable items, pendingWork for
     * the others. It then compares object ids with that queue's current item. Example: a
     * downloadable item with objectId 42 matches only while activeWork.current also has objectId
     * 42. A missing queue or a null current item gives false, so callbacks for items that are no
     * longer current are dropped.
     */
    public static boolean matchesCurrentCamera(CameraCaptureController controller, ImageItem item) {
        boolean downloadable = item.downloadable;
        ImageItem current = null;
        if (downloadable) {
            DownloadQueue queue = DownloadController.getInstance().activeWork;
            if (queue != null) {
                current = queue.current;
            }
        } else {
            DownloadQueue queue = DownloadController.getInstance().pendingWork;
            if (queue != null) {
                current = queue.current;
            }
        }
        return current != null && item.source.objectId == current.source.objectId;
    }

    /**
     * toCamera is the inverse of `downloadable` and is passed in both direction slots of the
     * camera call. The last TransferStepCallback argument is 3 on the resize path and 2 on the
     * display-image path, so the callback is told which request was issued.
     */
    public static void startItemTransfer(CameraCaptureController controller, ImageItem item, boolean option, CameraCaptureController sink) {
        CameraItem source = item.source;
        boolean toCamera = !item.downloadable;
        // A camera whose model has no display images (isRawDisplaySupported) refuses them, so its
        // JPEG is resized by the camera, the way decideMode gives a model outside its list (mode 2).
        if (!EOSCore.instance.camera.isRawDisplaySupported() && source.format == EosFormat.EOS_FORMAT_JPEG) {
            EOSCore.instance.camera.resizeDownload(source, toCamera, new TransferStepCallback(controller, item, sink, toCamera, source, 3));
            return;
        }
        EOSCore.instance.camera.downloadDisplayImage(source, option, false, toCamera, toCamera,
                new TransferStepCallback(controller, item, sink, toCamera, source, 2));
    }

    /**
     * The destination is made unique from the item's file path. With no file the path is null and
     * the camera call still runs. The step callback gets that path, and a second callback built
     * from the same controller, item and sink is passed with tag 24.
     */
    public static void startFileTransfer(CameraCaptureController controller, ImageItem item, CameraCaptureController sink) {
        CameraItem source = item.source;
        String path = item.file != null ? ImageFileHelper.buildUniquePath(item.file.getPath(), source, false) : null;
        boolean toCamera = !item.downloadable;
        String fileName = source.fileName;
        EOSCamera camera = EOSCore.instance.camera;
        TransferStepCallback stepCallback = new TransferStepCallback(controller, item, sink, path, toCamera);
        camera.downloadImage(source, false, path, toCamera, toCamera, stepCallback, new s_2(controller, item, sink, 24));
    }

    /**
     * Removes the item's local file if one was set and exists on disk. With no file, or with a
     * path that is not on disk, nothing happens.
     */
    public static void deleteTempFile(CameraCaptureController controller, ImageItem item) {
        String path = item.file != null ? item.file.getPath() : null;
        int mode = ImageFileHelper.INDEX_NONE;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    // Whether the connected camera model should transcode this item before transfer.
    public static boolean needsTranscode(CameraItem item) {
        // Movies (mediaType 2) never need transcoding; this check comes before any look at the
        // camera model.
        if (item.mediaType != 2) {
            EOSCore core = EOSCore.instance;
            // Only the listed model ids go on. Any other model, or no model match, falls to
            // `return false`.
            switch (core.camera.modelId) {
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
                    // Items that came from another camera are never transcoded, even on a listed
                    // model.
                    if (!item.isOtherCamera()) {
                        DownloadController manager = DownloadController.getInstance();
                        EOSCamera camera = core.camera;
                        // Checks again that the camera is connected and that its model is in the
                        // same list before reading the download phase.
                        if (camera != null && camera.connected) {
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
                                    {
                                        // Phase 1 or 2 follows the IMAGE_SET_TRANSCODE_TYPE
                                        // preference, which defaults to true; a missing
                                        // preferences object counts as off. Phase 3 needs
                                        // importSettings.second == 1. Any other phase gives false.
                                        // Example: phase 2 with the preference never written
                                        // returns true.
                                        int mode = manager.phase;
                                        if (mode != 1 && mode != 2) {
                                            if (mode != 3 || core.camera.importSettings == null || core.camera.importSettings.second != 1) {
                                                break;
                                            }
                                        } else {
                                            SharedPreferences preferences = AppPreferences.instance.preferences;
                                            if (preferences != null ? !preferences.getBoolean("IMAGE_SET_TRANSCODE_TYPE", true) : true) {
                                                break;
                                            }
                                        }
                                        return true;
                                    }
                                default:
                                    break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    private final void ignoreRequest(ImageItem request) {
    }

    /**
     * The `target` must be a BitmapLruCache. If eviction throws IllegalStateException, the cache
     * is left as it was and no error is raised.
     */
    public void clearCache () {
        try {
            BitmapLruCache cache = (BitmapLruCache) target;
            cache.evictAll();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Runs checks in a fixed order and stops at the first failure. Each failure sets an
     * AccountCheckResult on the item and calls controller.notifyCaptureFinished once. A null item,
     * a null source or a camera that is not connected returns without any error or notification.
     * When every check passes, the item is handed to a NetworkTask.
     */
    public void prepareTransfer (CameraCaptureController controller,  ImageItem img) {
        EosFormat cr2 = EosFormat.EOS_FORMAT_CR2;
        if (img != null) {
            CameraItem source = img.source;
            if (source != null) {
                EOSCore core = EOSCore.instance;
                EOSCamera camera = core.camera;
                if (camera != null && camera.connected) {
                    if (img.downloadable && (source.mediaType == 2 || (!core.camera.isRawDisplaySupported() || source.isOtherCamera())) && !needsTranscode(source)) {
                        AccountCheckResult storageResult = x4_2.b(0L);
                        if (!AccountCheckResult.isSuccess(storageResult)) {
                            img.setError(storageResult);
                            controller.notifyCaptureFinished(img);
                            if (!EventCodeMapper.equal(img.options, 3) && !EventCodeMapper.equal(img.options, 4)) {
                                return;
                            }
                            camera.setTranscodeMode(0, false, null);
                            return;
                        }
                    } else {
                        // Every other item needs external storage whose state reads "mounted",
                        // ignoring case; a null state also fails with code 80.
                        String externalStorageState = Environment.getExternalStorageState();
                        if (externalStorageState == null || externalStorageState.compareToIgnoreCase("mounted") != 0) {
                            img.setError(AccountCheckResult.of(80));
                            controller.notifyCaptureFinished(img);
                            return;
                        }
                    }
                    // A thumbnail state of 2 fails with code 12, before the destination and format
                    // checks run.
                    if (source.getThumbState() == 2) {
                        img.setError(AccountCheckResult.of(12));
                        controller.notifyCaptureFinished(img);
                        return;
                    }
                    File destination = img.file;
                    // A downloadable item must already have a destination file; without one it
                    // fails with code 82.
                    if (img.downloadable && destination == null) {
                        img.setError(AccountCheckResult.of(82));
                        controller.notifyCaptureFinished(img);
                        return;
                    }
                    // Format checks run unless the options are 3 or 4 and the connection type is
                    // 3. That pair takes the else branch, which only checks the estimated
                    // transcode size.
                    if (!EventCodeMapper.equal(img.options, 3) && !EventCodeMapper.equal(img.options, 4) || camera.getConnectionType() != 3) {
                        DownloadController.getInstance();
                        AccountCheckResult result = AccountCheckResult.of(1);
                        CameraItem checked = img.source;
                        if (checked != null) {
                            EOSCamera current = core.camera;
                            // A movie (mediaType 3) on a model that CameraHelper.isSpecialState
                            // accepts is rejected with code 22 before any format rule runs.
                            if (current != null && current.connected && checked.mediaType == 3 && CameraHelper.isSpecialState(current.modelId)) {
                                result = AccountCheckResult.of(22);
                            } else {
                                // Format ordinals 5 and 6 only need storage permission, and only
                                // when downloadable (code 14). Ordinal 10 fails with code 15.
                                // Ordinal 9 goes through the movie and chroma rules. Every other
                                // ordinal passes.
                                int ordinal = checked.format.ordinal();
                                if (ordinal != 5 && ordinal != 6) {
                                    if (ordinal != 9) {
                                        if (ordinal == 10) {
                                            result = AccountCheckResult.of(15);
                                        }
                                    } else {
                                        if (checked.mediaType == 3) {
                                            int subType = checked.getChromaSampling();
                                            int recordingType;
                                            // bitDepth is read under the item's lock, so the value
                                            // is read as one unit with respect to other code that
                                            // locks the item.
                                            synchronized (checked) {
                                                recordingType = checked.bitDepth;
                                            }
                                            // By Java precedence this reads (bitDepth 10 and
                                            // chroma 2) or chroma 1. So chroma 1 gives code 20 at
                                            // any bit depth, for example at bit depth 8. The Canon
                                            // Log and HDR checks run only when that rule does not
                                            // match.
                                            if (recordingType == 10 && 2 == subType || 1 == subType) {
                                                result = AccountCheckResult.of(20);
                                            } else if (checked.isCanonLog) {
                                                result = AccountCheckResult.of(16);
                                            } else if (checked.isHdr) {
                                                result = AccountCheckResult.of(17);
                                            }
                                        } else if (2 == checked.getChromaSampling()) {
                                            int recordingType;
                                            synchronized (checked) {
                                                recordingType = checked.bitDepth;
                                            }
                                            if (recordingType == 10) {
                                                result = AccountCheckResult.of(19);
                                            }
                                        }
                                        // The 8K movie-size check runs only if no earlier rule for this
                                        // format has already set an error.
                                        if (result.code == 1 && (checked.getImageQuality() == -1828716545 || checked.getImageQuality() == -1845493761)) {
                                            result = AccountCheckResult.of(18);
                                        }
                                    }
                                } else if (img.downloadable && !AppPreferences.instance.hasStoragePermission()) {
                                    result = AccountCheckResult.of(14);
                                }
                            }
                        }
                        if (result.code != 1) {
                            img.setError(result);
                            controller.notifyCaptureFinished(img);
                            return;
                        }
                        // Non-transferable items fail with code 13. Unknown and CRW formats use
                        // code 12 instead, and so do CR2 items over connection type 3.
                        if (source.isNotTransferable()) {
                            AccountCheckResult notTransferable = AccountCheckResult.of(13);
                            EosFormat format = img.source.format;
                            AccountCheckResult fallback = format == EosFormat.EOS_FORMAT_UNKNOWN
                                    || format == EosFormat.EOS_FORMAT_CRW ? AccountCheckResult.of(12) : notTransferable;
                            EOSCamera current = core.camera;
                            img.setError(current != null && current.connected && current.getConnectionType() == 3 && img.source.format == cr2
                                    ? AccountCheckResult.of(12) : fallback);
                            controller.notifyCaptureFinished(img);
                            return;
                        }
                    } else {
                        // A null size estimate, or an estimate that fails the space check, gives
                        // code 81 and resets transcode mode to 0. Otherwise transcode mode 1 is
                        // set before the download starts.
                        Long requiredSize = camera.getEstimatedTranscodeSize(img.source);
                        if (requiredSize == null || !AccountCheckResult.isSuccess(x4_2.b(requiredSize))) {
                            img.setError(AccountCheckResult.of(81));
                            controller.notifyCaptureFinished(img);
                            camera.setTranscodeMode(0, false, null);
                            return;
                        }
                        camera.setTranscodeMode(1, false, null);
                    }
                    int connectionMode = camera.getConnectionType();
                    // CR2 files over connection types 4, 6 or 7 need the standard feature; without
                    // it they fail with code 12. This check runs after both branches above.
                    if (img.source.format == cr2 && (connectionMode == 4 || connectionMode == 6 || connectionMode == 7) && !camera.isStandardFeatureSupported()) {
                        img.setError(AccountCheckResult.of(12));
                        controller.notifyCaptureFinished(img);
                        return;
                    }
                    new NetworkTask(this, controller).execute(img);
                    return;
                }
            }
        }
    }

    @Override
    public void onError(AccountCheckResult result) {
        ConnectionHandoverView view = (ConnectionHandoverView) target;
        view.handleResult(result);
    }

    /**
     * Parcel layout: the interface token, then a presence flag (1 followed by the payload, or 0
     * alone). It is sent with transaction code 1 and flag 1, which is IBinder.FLAG_ONEWAY, so no
     * reply parcel is passed. The parcel is recycled even if transact throws. In that case
     * `callback.trySetResult(null)` is not reached.
     */
    @Override
    public void accept(Object o1, Object o3) throws RemoteException {
        l4.c_2 request = (l4.c_2) o1;
        TaskCompletionSource callback = (TaskCompletionSource) o3;
        com.google.android.gms.internal.auth.a_2 binder = request.s();
        Parcelable payload = (Parcelable) target;

        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(binder.n);
        if (payload == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            payload.writeToParcel(parcel, 0);
        }
        try {
            binder.m.transact(1, parcel, null, 1);
        } finally {
            parcel.recycle();
        }

        callback.trySetResult(null);
    }

    @Override
    public void onAction() {
        app.transfer.DialogHandler dialogHandler = ((app.transfer.DialogHandler) target) ;
        DownloadStateView view = dialogHandler.owner;
        view.stopDownloadAndReset();
    }

    /**
     * Kind 14 is the progress of a download (the percent goes to onDownloadProgress). For the other
     * kinds it is the Wi-Fi state of the hand-over view; a state change is dropped when no listener
     * is attached to the view.
     */
    @Override
    public void onProgress (int state) {
        if (this.kind == 14) {
            onDownloadProgress(state);
            return;
        }
        ConnectionHandoverView view = (ConnectionHandoverView) target;
        BleEventListener listener = view.callback;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onCompleted(CameraErrorCode errCode, Object result) {
        CameraItem itemSource = (CameraItem) result;
        DownloadSizeCallback sizeCallback = (DownloadSizeCallback)  this.target ;
        CameraCaptureController controller = sizeCallback.view;
        CameraCaptureController sink = sizeCallback.sink;
        ImageItem item = sizeCallback.item;
        boolean matches = matchesCurrentCamera (controller, item) ;
        if (!matches) {
            return;
        }
        if (item.state == 7) {
            EOSCore.instance.camera.cancelTranscode(item.source, false, new MultiCallback(18, this));
            return;
        }

        // Code 0 and any unlisted nonzero code do nothing here. Two codes map to item errors 91
        // and 92. The third deletes the temp file of a movie, marks the item done (state 8), and
        // fires the controller's one-shot ready listener before clearing it.
        int code = errCode.code;
        if (code != 0) {
            if (code == 268437508) {
                item.setError(AccountCheckResult.of(91));
                sink.notifyCaptureFinished(item);
            } else if (code == 268437507) {
                item.setError(AccountCheckResult.of(92));
                sink.notifyCaptureFinished(item);
            } else if (code == 268435974) {
                CameraItem source = item.source;
                if (source.mediaType == 3) {
                   deleteTempFile(controller, item);
                }
                item.setState(8);
                sink.notifyCaptureFinished(item);
                ItemReadyListener doneListener = (ItemReadyListener) controller.target;
                if (doneListener != null) {
                    doneListener.onItemReady(item);
                    controller.target = null;
                }
            }
        }

    }

    @Override
    public void onImageLoaded(int status, CameraItem item) {
        switch (this.kind) {
            case 28:{
            CCImageActivity activity  =   (CCImageActivity) ((DispatchRunnable) this.target).arg2;
            GalleryManager.refreshActivityState(GalleryManager.sInstance);
            if (status == 2) {
                activity.setBusy(true);
                WeakReference weak = new WeakReference<>(activity);
                activity.runOnUiThread(new DispatchRunnable(activity, 11, weak));
            }
            return;

            }
            default: {
            // Each finished load lowers busyCount by one, and any status other than 1 adds one to
            // activeRequests. Progress 2 is reported on every call. At zero outstanding loads the
            // state is refreshed and progress 3 is sent. Otherwise the next load starts from
            // selectedItems.get(0). Example: busyCount 3 becomes 2, so another load starts.
            GalleryManager manager = (GalleryManager)  this.target ;
            manager.busyCount--;
            if (status != 1) {
                manager.activeRequests++;
            }
            AppCallbackHub handler = manager.callbackHandler;
            if (handler != null) {
                handler.onProgress(2, manager.activeRequests);
            }
            int remaining = manager.busyCount;
            if (remaining == 0) {
                GalleryManager.refreshActivityState(manager);
                AppCallbackHub hub = manager.callbackHandler;
                if (hub != null) {
                    hub.onProgress(3, manager.activeRequests);
                }
            } else if (remaining > 0 && remaining > 0) {
                manager.loadItemWithDependents((CameraItem) manager.selectedItems.get(0), manager.cacheUpdater);
            }

            return;

            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        switch (this.kind) {
            case 27: {
           BitmapLruCache cache = (BitmapLruCache) this.target;
           cache.evictAll();
           super.finalize();
           return;

            }
            default: super.finalize() ;  return  ;
        }
    }

    @Override
    public void onResult(ByteMatrixHolder result) {
        DownloadSizeCallback sizeCallback =  (DownloadSizeCallback) this.target ;
        ImageItem item = sizeCallback.item;
        if (item.state != 5) {
            return;
        }

        int pixelWidth = result.height ;
        if (pixelWidth == 0) {
            int pixelHeight = result.width ;
            item.setState(5);
            item.percent = (pixelHeight);
            CameraCaptureController sink = sizeCallback.sink;
            sink.handleCaptureResult(item);
        } else {
            item.setState(8);
            EOSCore.instance.camera.startCommand(1, true, null);
        }

    }

    @Override
    public void onDownloadProgress (int percent)
    {
        DownloadSizeCallback sizeCallback = (DownloadSizeCallback) ((MultiCallback) this.target).target;
        CameraCaptureController controller = sizeCallback.view;
        ImageItem item = sizeCallback.item;
        if (matchesCurrentCamera(controller, item)) {
            ImageItem current = ((DownloadSizeCallback) ((MultiCallback) this.target).target).item;
            current.percent = percent;
            // State 2 with the new percent is pushed to the sink first. For downloadable items
            // with options 3 or 4, the percent is then also sent to the camera's file transfer,
            // but only while the camera is connected.
            current.setState(2);
            DownloadSizeCallback resultCallback = (DownloadSizeCallback) ((MultiCallback) this.target).target;
            resultCallback.sink.handleCaptureResult(resultCallback.item);
            ImageItem item2 = ((DownloadSizeCallback) ((MultiCallback) this.target).target).item;
            if (item2.downloadable && (EventCodeMapper.equal(item2.options, 3)
                    || EventCodeMapper.equal(((DownloadSizeCallback) ((MultiCallback) this.target).target).item.options, 4))) {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    camera.startFileTransfer(0L, percent, false, null);
                }
            }
        }
    }

    @Override
    public void onFinished(CameraErrorCode errCode) {
        RemoteWorker holder =  (RemoteWorker)((MultiCallback) this.target).target;
        DownloadSizeCallback sizeCallback = (DownloadSizeCallback)  holder.holder;
        CameraCaptureController controller = sizeCallback.view;
        CameraCaptureController sink = sizeCallback.sink;
        ImageItem itemObj = sizeCallback.item;
        controller.finishCapture(sink, itemObj);
    }

    @Override
    public void onItemSelected(int which) {
        BleConnection2 cameraObj;
        switch (this.kind) {
            case 5: {
           ConnectDialogFactory factoryTarget = (ConnectDialogFactory) this.target;
           CameraConnectController controller = factoryTarget.controller;

           try {
               ArrayList camerasList = controller.deviceList;
               if (camerasList != null) {
                   cameraObj =  ((BleConnection2) camerasList.get(which));
               } else {
                   cameraObj = null;
               }
           } catch (IndexOutOfBoundsException e) {
               cameraObj = null;
           }

           if (cameraObj != null) {
               controller.connectedCamera = cameraObj;

               // Pairing continues only in connect phase 2; in any other phase the controller
               // terminates. Phase 5 marks a failed pairing, and phase 3 marks a started
               // connection.
               if (controller.connectPhase != 2) {
                   controller.terminate();
               }
               else {
                   TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_BLE_PAIRING_LIST);

                   CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                   cameraObj = controller.connectedCamera;
                   if (analytics.loggingEnabled && cameraObj != null) {
                       // The analytics product id is the hex text with "0x" in front; for example
                       // "1A" is stored as "0x1A".
                       analytics.productId = "0x".concat(cameraObj.getProductIdHex());
                       analytics.blePairing = true;
                   }

                    // The hex product id is parsed in base 16, so "1A" becomes 26. A support
                    // result of -2 rejects the camera with an error dialog and ends the flow. If
                    // that dialog cannot be shown, the controller terminates.
                    int productId = Integer.parseInt(controller.connectedCamera.getProductIdHex(), 16);
                    boolean unsupported = ( EOSCore.isCameraSupported(productId) == -2) ;

                    if (unsupported) {
                        controller.connectPhase = 5;
                        if (!controller.showConnectError(R.string.str_connect_fail_pairing, R.string.str_common_not_support_camera)) {
                            controller.terminate();
                        }
                        analytics.logBlePairingEncryptError(null);
                    }
                   else if (controller.connectedCamera.isPaired()) {
                        analytics.logBlePairingEncryptError(controller.connectedCamera.address);
                        controller.connectPhase = 5;
                        if (!controller.showKeyError()) {
                            controller.terminate();
                        }
                    }
                    else {
                        String address = controller.connectedCamera.address;

                        // Establish BLE connection
                        CameraErrorCode connectResult = BleCameraManager.getInstance().connect(controller.connectedCamera,
                                new BleConnectListener(controller, address));
                        if (connectResult.code != 0) {
                            controller.connectPhase = 5;
                            controller.terminate();
                            analytics.logBlePairingError(connectResult, controller.connectedCamera.address);

                        } else {
                            controller.connectPhase = 3;
                            String deviceName = controller.connectedCamera.deviceName;

                            TaskHolder holder = TaskHolder.getInstance();
                            CCMessagePriority pairingPriority = CCMessagePriority.PRIORITY_MID;
                            ConnectDialogFactory pairingCallback = controller.selectHandler;
                            MessageId messageId = MessageId.MSG_ID_CONNECTION_BLE_CONNECTING;
                            // The connecting message is shown only if TaskHolder accepts the
                            // entry. If it is refused, or the message does not show, the
                            // controller terminates, so no connection runs without its dialog.
                            boolean pairingShowResult = holder.addEntry(messageId, pairingPriority, pairingCallback);
                            boolean shown = false;
                            if (pairingShowResult) {
                                Message2 message = new Message2(messageId);
                                message.setText(deviceName);
                                shown = ConnectivityCheck.show(message, false, false, false);
                            }

                            if (!shown) {
                                controller.terminate();
                            }
                        }
                    }
                 }
               }
            return;
            }

        case 6: {
        ConnectDialogFactory factoryTarget =  (ConnectDialogFactory) this.target ;
        cameraObj = null;
        try {
            ArrayList listTmp = factoryTarget.controller.deviceList;
            if (listTmp != null) {
                cameraObj = (BleConnection2)listTmp.get(which);
            }
        } catch (IndexOutOfBoundsException e) {
        }

        // Kind 6 only records the chosen camera and closes the select-list message; with no
        // selection nothing changes.
        if (cameraObj != null) {
            factoryTarget.controller.connectedCamera = cameraObj;
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_BLE_SELECT_LIST);
        }
        return;
        }
    default: {
     WifiConnectController controller = ((DialogHandler) this.target).owner ;
    Map cameraProps = null;

    try {
        ArrayList cameras = controller.cameras;
        if (cameras != null) {
            cameraProps = (Map) cameras.get(which);
        }
    } catch (IndexOutOfBoundsException e) {
    }

    // A missing selection, or a controller not in state 2, resets the Wi-Fi controller. Only state
    // 2 goes on to connect.
    if (cameraProps != null) {
        controller.params = cameraProps;

        if (controller.state != 2) {
            controller.reset();
        }
        else {
            // Dismiss dialog
            TaskHolder.getInstance().processNext(MessageId.MSG_ID_CONNECTION_WIFI_PAIRING_LIST);

            int modelId = (Integer) controller.params.get("EOS_DETECT_CAMERA_MODEL_ID");

            // Analytics: record pairing attempt
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            boolean loggingEnabled = analytics.loggingEnabled;
            boolean shown = false;

            // Only the first detected camera is used to look up the product id for the given
            // model. A product id of 0, or no detected camera, logs nothing.
            if (loggingEnabled) {
                Iterator detected = EOSCore.instance.getDetectedCameras().iterator();
                int productId;
                if (detected.hasNext()) {
                    Map cameraInfo = (Map) detected.next();
                    productId = new EOSCamera(cameraInfo).getProductId(modelId);
                } else {
                    productId = 0;
                }
                if (productId != 0) {
                    analytics.toProductId(productId);
                    analytics.wifiPairing = true;
                }
            }

            // Reset the Wi-Fi handover flag
            CameraConnectManager manager = CameraConnectManager.INSTANCE;
            // The hand-over flag is cleared before connecting and set again only on failure, so a
            // successful connect leaves it cleared.
            manager.clearWifiFlag();

            // Connect camera
            String  macAddr = (String) controller.params.get("EOS_DETECT_CAMERA_MAC_ADDRESS");
            CameraErrorCode connectResult  = EOSCore.instance.connect(macAddr, false, new RemoteWorker(13, controller, macAddr, false));


            // Success moves to state 3 and shows the operate message with the camera's nickname.
            // If the message cannot be shown, the controller is reset.
            if (connectResult.code == 0 ) {
                    controller.state = 3;
                    String deviceName = (String) controller.params.get("EOS_DETECT_CAMERA_NICK_NAME");

                    TaskHolder holder = TaskHolder.getInstance();
                    CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                    DialogHandler operateCallback = controller.operateHandler;
                    MessageId messageId = MessageId.MSG_ID_CONNECTION_WIFI_CAMERA_OPERATE;
                    if (holder.addEntry(messageId, priority, operateCallback)) {
                        Message2 message = new Message2(messageId);
                        message.setText(deviceName);
                        shown = ConnectivityCheck.show(message, false, false, false);
                    }
                    if (!shown) {
                        controller.reset();
                    }
                }
             else {
                // Failure moves to state 5 and shows an error; if the error cannot be shown, the
                // controller resets. The result is logged with the camera's MAC address.
                controller.state = 5;
                manager.setWifiHandOverFlag();
                if (!controller.showConnectError(R.string.str_connect_fail_connect_camera)) {
                    controller.reset();
                }
                analytics.logWifiPairing(connectResult, macAddr);
            }

        }
    } else {
        controller.reset();
    }
    return;
}
        }
    }

    @Override
    public ViewModel create(Class variant) {
        p1.c_2[] initializers = (p1.c_2[]) target;
        k0_2 viewModel = null;
        for (p1.c_2 initializer : initializers) {
            if (initializer.a.equals(variant)) {
                viewModel = new k0_2();
            }
        }
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + variant.getName());
        }
        return viewModel;
    }

    @Override
    public void onStateChanged(ConnectionPhase state) {
        ConnectionHandoverView view = (ConnectionHandoverView) target;
        view.showState(state);
        if (state.equals(ConnectionPhase.PREPARED)) {
            BleEventListener callback = view.callback;
            if (callback != null) {
                callback.onDisconnected();
            }
        } else if (state.equals(ConnectionPhase.CONNECTED)) {
            ActionRunnable runnable = new ActionRunnable(13, view);
            new Handler().postDelayed(runnable, 500);
        }

    }

    /**
     * The progress message is closed first for every result. Mapped indices 0 to 4 each show one
     * message, and only index 4 also logs the send event. Example: index 2 shows the
     * no-image-in-log-term text. Any other index shows nothing.
     */
    public void onGpsSendResult(int result) {
        CCGpsLogActivity activity = (CCGpsLogActivity) this.target;
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_GPS_SEND_PROGRESS);
        int index = EventCodeMapper.ordinal(result);
        if (index != 0) {
            if (index != 1) {
                if (index != 2) {
                    if (index != 3) {
                        if (index != 4) {
                            return;
                        }
                        CCGpsLogActivity.showResultMessage(activity, activity.getString(R.string.str_gps_complete_add_logdata));
                        CameraAnalytics.INSTANCE.logEvent("cc_gps_send_camera");
                        return;
                    }
                    CCGpsLogActivity.showResultMessage(activity, activity.getString(R.string.str_gps_fail_add_logdata_some_image));
                    return;
                }
                CCGpsLogActivity.showResultMessage(activity, activity.getString(R.string.str_gps_no_image_log_term));
                return;
            }
            CCGpsLogActivity.showResultMessage(activity, activity.getString(R.string.str_gps_fail_add_logdata));
            return;
        }
        CCGpsLogActivity.showResultMessage(activity, activity.getString(R.string.str_common_fail_func_card_locked));
    }

    /**
     * The listener is stored in `target` before the check. Only states 2, 4 and 5 can be
     * cancelled. Any other state calls the listener with null at once, clears it and returns
     * false.
     */
    public boolean cancelTransfer(ImageItem item, ItemReadyListener listener) {
        String fileName = item.source.fileName;
        ConnectionStatusProvider.describeState(item.state);
        this.target = listener;
        int state = item.state;
        if (state != 2 && state != 4 && state != 5) {
            listener.onItemReady(null);
            this.target = null;
        } else {
            // The item moves to state 7 even if the camera is disconnected. In that case the
            // method returns false and the listener stays stored. In download phase 7 the stop
            // command carries a kind-22 MultiCallback.
            item.setState(7);
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                if (DownloadController.getInstance().phase != 7) {
                    camera.startCommand(1, true, null);
                    return true;
                }
                camera.startCommand(1, true, new MultiCallback(22, this));
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the item to done (state 8) with 0 percent. The one-shot ready listener fires at most
     * once before it is cleared, and then the sink is notified.
     */
    public void finishCapture(CameraCaptureController sink, ImageItem item) {
        item.setState(8);
        item.percent = 0;
        ItemReadyListener listener = (ItemReadyListener) this.target;
        if (listener != null) {
            listener.onItemReady(item);
            this.target = null;
        }
        sink.notifyCaptureFinished(item);
    }

    /**
     * The progress of a file transfer (s_2 kind 24) for this sink: taken only while the item is
     * still the current one of its queue.
     */
    @Override
    public void onItemReady(ImageItem item) {
        if (matchesCurrentCamera(this, item)) {
            handleCaptureResult(item);
        }
    }

    /**
     * Kind 10 ignores results. For the other kinds, `target` must be a DownloadQueue.
     */
    public void handleCaptureResult(ImageItem item) {
        switch (this.kind) {
            case 10:
                break;
            default:
                {
                    DownloadQueue queue = (DownloadQueue) this.target;
                    DownloadController manager = queue.owner;
                    String fileName = item.source.fileName;
                    ConnectionStatusProvider.describeState(item.state);
                    ImageItem current = queue.current;
                    // If the queue's current item is already done (state 8), the current item goes
                    // to the manager instead of the item passed in.
                    if (current != null && current.state == 8) {
                        current.setState(8);
                        manager.handleItem(queue.current);
                        break;
                    }
                    // While the manager state is neither 3 nor 5, items whose state maps to index
                    // 0, 1, 3, 4 or 7 are shown again with their progress. Other states are left
                    // as they are.
                    if (!EventCodeMapper.equal(manager.queueState, 3) && !EventCodeMapper.equal(manager.queueState, 5)) {
                        int index = EventCodeMapper.ordinal(item.state);
                        if (index != 0 && index != 1 && index != 3 && index != 4 && index != 7) {
                            break;
                        }
                        manager.notifyItem(item);
                    }
                    break;
                }
        }
    }

    public void notifyCaptureFinished(ImageItem item) {
        // Kind 10 finishes a pending-queue item. It counts the item as done, removes the queue
        // head under the queue's lock, unpauses the queue and starts the next item if any remain.
        // It then lowers the pending count, notifies the manager, and gives the error and source
        // to the pending listener.
        switch (this.kind) {
            case 10:
                {
                    DownloadController manager = ((DownloadQueue) target).owner;
                    AccountCheckResult error = item.error;
                    CameraItem source = item.source;
                    TransferCounters counters = manager.idCounter;
                    synchronized (counters) {
                        counters.done++;
                    }
                    DownloadQueue queue = manager.pendingWork;
                    int finished;
                    synchronized (queue) {
                        int size = queue.items.size();
                        finished = 0;
                        if (size > 0) {
                            queue.items.remove(0);
                        }
                    }
                    queue.paused = false;
                    if (queue.items.size() > 0) {
                        queue.startNext();
                    }
                    manager.idCounter.decrementPending();
                    manager.notifyItem(item);
                    ResultListener listener = manager.pendingListener;
                    if (listener != null) {
                        listener.onResult(error, source);
                    }
                    TransferCounters totals = manager.idCounter;
                    synchronized (totals) {
                        int total = totals.total;
                        // The batch ends only when a nonzero total equals done plus failed. For
                        // example, a total of 5 with 3 done, 1 failed and 1 active does not set
                        // step 1. A total of 0 never ends the batch.
                        if (total != 0 && total == totals.done + totals.failed) {
                            finished = 1;
                        }
                    }
                    if (finished != 0) {
                        manager.step = 1;
                    }
                    return;
                }
            default:
                {
                    // For the other kinds, a finished downloadable item (state 8) sends command 3
                    // with its source. Every item then gets a new update time, and the item goes
                    // to the manager only while its queue state maps to 2.
                    DownloadController manager = ((DownloadQueue) target).owner;
                    String fileName = item.source.fileName;
                    ConnectionStatusProvider.describeState(item.state);
                    if (item.state == 8) {
                        if (item.downloadable) {
                            DownloadController.sendCommand(3, item.source);
                        }
                    }
                    item.updatedAt = Calendar.getInstance().getTime();
                    if (EventCodeMapper.equal(manager.queueState, 2)) {
                        manager.handleItem(item);
                    }
                    return;
                }
        }
    }

    /**
     * The `target` is a RemoteWorker holding a FirmwareManager, and its callback is one-shot. A
     * failure passes null info with the original result; a success passes the info with a fresh
     * code-1 result. With no callback set, the result is dropped.
     */
    public void deliverResult(FirmInfo info, AccountCheckResult result) {
        FirmwareManager manager = (FirmwareManager) ((RemoteWorker) target).holder;
        if (result.code != 1) {
            app.nordatra.ResultCallback callback = manager.callback;
            if (callback != null) {
                callback.onResult(null, result);
                manager.callback = null;
                return;
            }
        } else {
            app.nordatra.ResultCallback callback = manager.callback;
            if (callback != null) {
                callback.onResult(info, AccountCheckResult.of(1));
                manager.callback = null;
            }
        }
    }

    /**
     * Kind 20 keeps the AccountManager for the live-stream activity's context in `target`.
     */
    public CameraCaptureController(CCLiveStreamActivity activity) {
        this.kind = 20;
        AccountManager manager = AccountManager.get(activity);
        this.target = manager;
    }

    /**
     * Kind 21 role, used by the view-model factory method `create`.
     */
    public CameraCaptureController(p1.c_2[] initializers) {
        this.kind = 21;
        // A null array throws here, before `target` is assigned.
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.target = initializers;
    }

    /**
     * Kind 2 wraps the text field in a RemoteWorker held in `target`.
     */
    public CameraCaptureController(EditText text) {
        this.kind = 2;
        this.target = new RemoteWorker(text);
    }
}
