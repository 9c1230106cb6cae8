/*
 * Downloads one camera item to phone storage through the connected EOSCamera and reports the
 * outcome through callbacks. startDownload checks the item, the camera and the storage on the
 * caller's thread, then hands the item to an AsyncTask on the thread pool. That task picks a route
 * from the item type and the requested image type. Each route starts an EOSCamera operation whose
 * completion and progress callbacks update the shared CCDownloadItem's state, progress and path,
 * and report through the stored DownloadResultCallback. Cancellation is cooperative:
 * cancelDownloadImage marks the item CANCELING and asks the camera to stop, and the next route
 * callback that sees that state confirms it through handleCancelingStatus.
 */
package jp.co.fenrovex.ic.cameraconnect.download;

import android.os.AsyncTask;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSItem;

import java.io.File;

import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.io.CCFile;
import jp.co.fenrovex.ic.cameraconnect.io.CCStorage;

/**
 * ダウンローダークラス
 * Downloaderの画像取得を行う
 */
public class CCDownloader {

    /**
     *  Downloadの結果を伝えるコールバック
     */
    public interface DownloadResultCallback {
        /**
         * Receives the item after its progress degree and state have been updated. The routes call
         * this when a download starts, for every camera progress tick, and when a transcode
         * switches to its download phase.
         */
        void onProgress(CCDownloadItem downloadItem);
        /**
         * Receives the item when a route ends. Success carries state DOWNLOADED and a path,
         * failure carries the error set with setDownloadError, and a cancel carries state
         * CANCELED. Depending on the route, this runs on the task's pool thread or on whatever
         * thread the camera callback uses.
         */
        void onResult(CCDownloadItem downloadItem);
    }

    /**
     *  DownloadCancelの結果を伝えるコールバック
     */
    public interface DownloadCancelCallback {
        /**
         * Receives the item whose cancel was settled by a route callback. It receives null when
         * cancelDownloadImage found nothing cancellable, or when an auto-transfer cancel-all
         * command completed first.
         */
        void onResult(CCDownloadItem downloadItem);
    }

    /**
     * Created lazily by getInstance. Every caller shares this one object, so the callbacks and the
     * current item below are shared by all downloads.
     */
    private static CCDownloader instance = null;
    /**
     * Written at the very start of startDownload, before any argument check, so a rejected call
     * with a null item leaves this null.
     */
    private CCDownloadItem mCurrentDownloadItem = null;
    /**
     * Replaced by each startDownload that gets past the null checks. Route callbacks read this
     * field when they fire, not when they were created, so results of an older operation that
     * completes late go to whichever callback is stored at that moment.
     */
    private DownloadResultCallback mDownloadResultCallback;
    /**
     * Set by cancelDownloadImage. Every place that invokes it sets it back to null right after the
     * call, so each stored callback is answered at most once.
     */
    private DownloadCancelCallback mDownloadCancelCallback;

    /**
     * Private, so instances come only from getInstance.
     */
    private CCDownloader() {
    }

    /**
     * Uses a plain null check with no lock. The first caller creates the instance and later calls
     * return the same one.
     */
    public static CCDownloader getInstance() {
        if (instance == null) {
            instance = new CCDownloader();
        }

        return instance;
    }

    /**
     * Downloadを開始する
     * @param downloadItem ダウンロードするファイル
     * @param callback ダウンロードの結果を伝えるコールバック
     */
    public void startDownload(CCDownloadItem downloadItem, DownloadResultCallback callback) {
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloader # startDownload");

        // Recorded before validation, so even a call that returns early below replaces the
        // previous current item.
        mCurrentDownloadItem = downloadItem;
        // With no item or no callback there is nothing to report to, so the call returns silently
        // and starts no work.
        if (downloadItem == null || callback == null) {
            return;
        }

        // EOSItem の取得
        EOSItem item = downloadItem.getEOSItem();
        // An item without an EOSItem also returns silently, and the callback is not stored yet, so
        // the previous callback stays in place.
        if (item == null) {
            return;
        }
        // Stored only now, so every error report below goes to this caller's callback.
        mDownloadResultCallback = callback;

        //  保存領域のチェック
        CCError ccErr;
        // With no connected camera the call returns without any result. This check must come
        // before isTranscodeMovie and isTranscodedBlockMovie, because both of them dereference the
        // connected camera.
        if (EOSCore.getInstance().getConnectedCamera() == null) {
            return;
        }
        // Both predicates look only at camera capability flags, the item's other-camera flag and
        // the user setting, not at the item type. When either one is true, only a writable
        // external storage is required here, and free space is checked later against the transcode
        // size estimate. Every other item goes through the full checkStorage test.
        if (isTranscodeMovie(item) || isTranscodedBlockMovie(item)) {
            if (!CCStorage.isExternalStorageWritable()) {
                // 保存ストレージがなし
                ccErr = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_NOT_EXIST);
                downloadItem.setDownloadError(ccErr);
                // The error is reported synchronously on the caller's thread, before any
                // background work starts.
                mDownloadResultCallback.onResult(downloadItem);
                return;
            }
        } else {
            // 保存 Storage のチェック
            ccErr = CCStorage.checkStorage();
            if (!CCError.isErrorOK(ccErr)) {
                // 保存ストレージがなし -> ダウンロード失敗
                downloadItem.setDownloadError(ccErr);
                mDownloadResultCallback.onResult(downloadItem);
                return;
            }
        }

        // サポートチェック
        if (item.getItemSupport() == 2) {
            // 未サポート対象
            downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_UNSUPPORTED_IMAGE));
            // A support value of 2 is rejected as an unsupported image before any camera
            // capability check.
            mDownloadResultCallback.onResult(downloadItem);
            return;
        }

        // Download Flolderのチェック
        if (downloadItem.getDownloadFolder() == null) {
            // createFile in the background task builds the save path from this folder, so a
            // missing folder is reported here as a file-write error and never reaches the task.
            downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_FILE_WRITE));
            mDownloadResultCallback.onResult(downloadItem);
            return;
        }

        // カメラ情報取得
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // This second camera check also requires isConnected(). A camera that is present but
        // disconnected makes the call return silently, with no onResult.
        if (camera == null || camera.isConnected() == false) {
            return;
        }

        // PUSH接続のDC IMLはダウンロード可否チェックを行わない
        boolean isDCIML = downloadItem.getDlMode().equals(CCDownloadItem.DL_MODE.PUSH) &&
                camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML;
        // isDCIML is true only for PUSH mode on a DC IML camera. In that case the manager check
        // and the camera check below are both skipped, and the item goes on to the RAW check.
        if (!isDCIML) {
            // ダウンロードサポートチェック
            if (!CCDownloadManager.getInstance().isDownloadableItem(item)) {
                // A rejection by the manager is reported as an unsupported movie whatever the item
                // type is.
                CCError error = CCError.create(CCError.TYPE.CC_ERROR_UNSUPPORTED_MOVIE);
                downloadItem.setDownloadError(error);
                mDownloadResultCallback.onResult(downloadItem);
                return;
            }

            // A rejection by the camera gets its error from getImageCCError, which picks between
            // the image error and the movie error by format code.
            if (!camera.isDownloadableItem(item)) {
                // 画像形式に応じたエラーを設定
                downloadItem.setDownloadError(getImageCCError(downloadItem));
                mDownloadResultCallback.onResult(downloadItem);
                return;
            }
        }

        // RAWチェック(DCのみ)
        if (downloadItem.getEOSItem().getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW) {
            // RAW items are refused only on DC-type cameras that report no RAW save support. Other
            // camera types pass through. Once this check passes, the item is handed to the
            // background task.
            if ((camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)&&
                    (!camera.getIsSupportRawSave())) {
                downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_UNSUPPORTED_IMAGE));
                mDownloadResultCallback.onResult(downloadItem);
                return;
            }
        }

        // 非同期ダウンロード開始
        new AsyncDownloaderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, downloadItem);
    }

    /**
     * Downloadタスククラス
     * Downloadを非同期で行う
     */
    private class AsyncDownloaderTask extends AsyncTask<CCDownloadItem, CCDownloadItem, Object> {

        /**
         * Each execution handles one item. It is started with executeOnExecutor on
         * THREAD_POOL_EXECUTOR, so it does not wait behind other AsyncTasks on the default serial
         * executor. The constructor and lifecycle overrides are empty, because all reporting goes
         * straight to the stored callbacks.
         */
        public AsyncDownloaderTask() {
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * Runs on a pool thread and returns null on every path. The callbacks it calls directly
         * therefore run on that pool thread, while later callbacks run wherever the camera
         * operations deliver them.
         */
        @Override
        protected CCDownloadItem doInBackground(CCDownloadItem... params) {
            // Only the first argument is used, matching the single item passed by startDownload.
            CCDownloadItem downloadItem = params[0];
            EOSItem eosItem = params[0].getEOSItem();

            // If the item was cancelled between startDownload and this point, the result is
            // reported and no camera operation is started.
            if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                mDownloadResultCallback.onResult(downloadItem);
                return null;
            }

            // Any item that is not a still is handled as a movie in the else branch.
            if (eosItem.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                // 静止画の場合
                downloadItem.setProgressDegree(0);
                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                // Sends progress 0 with state DOWNLOADING before the camera call. That state also
                // makes the item cancellable in cancelDownloadImage.
                mDownloadResultCallback.onProgress(downloadItem);

                // 画像取得
                switch (downloadItem.getDlImgType()) {
                    case ORIGINAL: {
                        // The still branch never calls createFile, so downloadOriginalImage uses
                        // whatever download path the item already holds. When that path is null,
                        // its completion falls back to the EOSItem's image path.
                        downloadOriginalImage(downloadItem);
                        break;
                    }
                    case SUB_IMAGE: {
                        // The false flag asks downloadSubImage for the normal sub image.
                        // SUB_IMAGE_LARGE below passes true for the large one.
                        downloadSubImage(downloadItem, false);
                        break;
                    }
                    case SUB_IMAGE_LARGE: {
                        downloadSubImage(downloadItem, true);
                        break;
                    }
                    case RESIZE: {
                        downloadResizeImage(downloadItem);
                        break;
                    }
                    case PREVIEW: {
                        downloadPreview(downloadItem);
                        break;
                    }

                    case MPF: {
                        downloadMPF(downloadItem);
                        break;
                    }
                    // Any other image type starts no camera operation.
                    default:
                        break;
                }
            } else {
                // ダウンロードファイルパス作成
                downloadItem.setDownloadPath(createFile(downloadItem));

                // The MP4 check decides between the MP4_* and MOV_* result types in all three
                // movie routes.
                boolean is_mp4 = CCFile.isMp4(eosItem);

                // The plain transcode route is tested first. The block route is used only when
                // isTranscodeMovie is false for this item.
                if (isTranscodeMovie(eosItem)) {
                    // 動画の場合(トランスコード転送)
                    if (is_mp4) {
                        downloadItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.MP4_TRANSCODE);
                    } else {
                        downloadItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.MOV_TRANSCODE);
                    }
                    downloadItem.setProgressDegree(0);
                    // TRANSCODING is one of the states cancelDownloadImage accepts, so a cancel
                    // during the size estimate or the transcode is possible.
                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODING);

                    mDownloadResultCallback.onProgress(downloadItem);
                    downloadTranscodeMovie(downloadItem);
                } else if (isTranscodedBlockMovie(eosItem)) {
                    // 動画の場合(トランスコードブロック転送)
                    downloadItem.setProgressDegree(0);
                    // No state is set here. downloadTranscodedBlockMovie sets TRANSCODEDBLOCK only
                    // after the size estimate passes. Until then, a cancel request that finds the
                    // item in another state gets an immediate null answer.
                    mDownloadResultCallback.onProgress(downloadItem);

                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                    // A camera lost since startDownload ends the task with no result reported.
                    if (camera == null || camera.isConnected() == false) {
                        return null;
                    }

                    // 動画ダウンロード開始
                    if (is_mp4) {
                        downloadItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.MP4_TRANSCODE);
                    } else {
                        downloadItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.MOV_TRANSCODE);
                    }
                    // The result type is set before the route starts, so a fallback to original
                    // transfer keeps the transcode result type.
                    downloadTranscodedBlockMovie(downloadItem);
                } else {
                    // 動画の場合（オリジナル転送)
                    if (is_mp4) {
                        downloadItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.MP4_ORIGINAL);
                    } else {
                        downloadItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.MOV_ORIGINAL);
                    }
                    // Original movie transfer saves to the path createFile set at the top of this
                    // branch.
                    downloadItem.setProgressDegree(0);
                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                    mDownloadResultCallback.onProgress(downloadItem);

                    downloadOriginalImage(downloadItem);
                }
            }

            // onPostExecute ignores the result, so null carries no meaning here.
            return null;
        }

        /**
         * publishProgress is never called, so this never runs. Progress goes to the callback
         * directly.
         */
        @Override
        protected void onProgressUpdate(CCDownloadItem... values) {
        }

        @Override
        protected void onPostExecute(Object result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    //  画像エラーコードを取得
    private CCError getImageCCError(CCDownloadItem downloadItem) {
        // Starts as the unsupported-movie error and switches to the unsupported-image error only
        // for the unknown, CRW and RAW format codes. For example, a RAW item yields
        // CC_ERROR_UNSUPPORTED_IMAGE, and any other format code yields CC_ERROR_UNSUPPORTED_MOVIE.
        CCError ret_error = CCError.create(CCError.TYPE.CC_ERROR_UNSUPPORTED_MOVIE);

        if ((downloadItem.getEOSItem().getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_UNKNOWN)|| //未サポートフォーマット
            (downloadItem.getEOSItem().getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_CRW)||(//CRW形式
            downloadItem.getEOSItem().getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW)) {//RAW形式
            ret_error = CCError.create(CCError.TYPE.CC_ERROR_UNSUPPORTED_IMAGE);
        }

        return ret_error;
    }

    /**
     * MPFダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     */
    private void downloadMPF(CCDownloadItem downloadItem) {
        // EOSCamera取得
        EOSItem item = downloadItem.getEOSItem();
        // Uses the camera that startDownload checked for connection. No second null check is made
        // here.
        final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        camera.downloadMPF(item,
                false,
                new EOSCamera.EOSCompleteOperation() {
                    // Every image completion handler in this class follows the same order. A stale
                    // item returns silently. A user-cancel code during a save run is reported as
                    // it is. An already CANCELED item is reported. Only then is the error ID
                    // examined, and last any pending cancel callback is answered.
                    @Override
                    public void handleComplete(EOSError error) {
                        // キャンセル状況確認
                        if (!isCurrentDownloadItem(downloadItem)) {
                            // Returns silently when the manager has moved on to another item, so
                            // results from an abandoned operation are not reported.
                            return;
                        }

                        // While the manager's save run is RUNNING, a user-cancel error on an item
                        // that is not a save item is reported without setting CANCELED, which the
                        // switch below would otherwise do.
                        if (CCDownloadManager.getInstance().getSaveState() == CCDownloadManager.SAVE_STATE.RUNNING &&
                                !downloadItem.isSave() && error.getErrorID() == 268435974) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }
                        // An item already marked CANCELED is reported without looking at the error
                        // ID, so a late success does not turn it back into DOWNLOADED.
                        if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        switch (error.getErrorID()) {
                            case 0: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadMPF - EOS_ERR_OK");

                                // A cancel requested during the download wins over the success. No
                                // path is recorded, and handleCancelingStatus answers both
                                // callbacks, so the return skips the cancel block at the end.
                                if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING)) {
                                    //Canselingステータスの時の処理
                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadMPF >>> handleComplete - CANCELING");
                                    handleCancelingStatus(downloadItem);
                                    return;
                                }

                                // After a successful MPF download, the saved file's location is
                                // read from the EOSItem rather than from the download item.
                                String savePath = item.getMpfPath();

                                if (savePath != null) {
                                    // ダウンロード成功
                                    downloadItem.setProgressDegree(100);
                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                    downloadItem.setDownloadPath(savePath);
                                    mDownloadResultCallback.onResult(downloadItem);
                                } else {
                                    // ダウンロード成功だがパス取得できていない
                                    downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_MPF_DL));
                                    // The item's state is left unchanged here. Only the error is
                                    // attached before reporting.
                                    mDownloadResultCallback.onResult(downloadItem);
                                }
                                break;
                            }
                            case 5: {
                                // ダウンロードキャンセル
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadMPF - EOS_ERR_OPERATION_CANCELLED");
                                // resultCallbackを呼ばない
                                break;
                            }
                            // The user-cancel code moves the item to CANCELED and reports it. The
                            // pending cancel callback, if any, is answered after the switch.
                            case 268435974: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadMPF - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            // The mobile-storage-full code becomes the storage-low error for the
                            // caller.
                            case 268435973: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL");
                                CCError ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
                                downloadItem.setDownloadError(ccError);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            default: {
                                // ダウンロード失敗
                                // resultCallbackを呼ばない
                                break;
                            }
                        }
                        // This runs after every case that breaks out of the switch, including code
                        // 5 and unlisted codes that report no result. A pending cancel request is
                        // therefore still answered, with this item.
                        if (mDownloadCancelCallback != null) {
                            mDownloadCancelCallback.onResult(downloadItem);
                            mDownloadCancelCallback = null;
                        }
                    }
                }, null);
    }

    /**
     * プレビューダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     */
    private void downloadPreview(CCDownloadItem downloadItem) {
        // Same structure as the MPF route. The difference is that the saved path comes from
        // getImagePath and a missing path is reported as the preview download error.
        EOSItem item = downloadItem.getEOSItem();
        final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        camera.downloadPreview(item,
                false,
                new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError error) {
                        // キャンセル状況確認
                        if (!isCurrentDownloadItem(downloadItem)) {
                            return;
                        }

                        // This is the same save-run rule as in the MPF route: a user cancel on a
                        // non-save item is reported without changing its state.
                        if (CCDownloadManager.getInstance().getSaveState() == CCDownloadManager.SAVE_STATE.RUNNING &&
                                !downloadItem.isSave() && error.getErrorID() == 268435974) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        switch (error.getErrorID()) {
                            case 0: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadPreview - EOS_ERR_OK");

                                if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING)) {
                                    //Canselingステータスの時の処理
                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadPreview >>> handleComplete - CANCELING");
                                    // handleCancelingStatus answers both callbacks itself, so
                                    // returning here keeps the cancel callback from being invoked
                                    // a second time.
                                    handleCancelingStatus(downloadItem);
                                    return;
                                }

                                // The preview location is read from the EOSItem after a successful
                                // transfer.
                                String savePath = item.getImagePath();

                                if (savePath != null) {
                                    // ダウンロード成功
                                    downloadItem.setProgressDegree(100);
                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                    downloadItem.setDownloadPath(savePath);
                                    mDownloadResultCallback.onResult(downloadItem);
                                } else {
                                    // ダウンロード成功だがパス取得できていない
                                    downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_PREVIEW_DL));
                                    mDownloadResultCallback.onResult(downloadItem);
                                }
                                break;
                            }
                            case 5: {
                                // ダウンロードキャンセル
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadPreview - EOS_ERR_OPERATION_CANCELLED");
                                // resultCallbackを呼ばない
                                break;
                            }
                            // The item is marked CANCELED before it is reported, so the caller can
                            // tell this apart from an error.
                            case 268435974: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadPreview - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            // The log text names the original-image route, but this case belongs
                            // to the preview route. It maps to the storage-low error.
                            case 268435973: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL");
                                CCError ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
                                downloadItem.setDownloadError(ccError);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            default: {
                                // ダウンロード失敗
                                // resultCallbackを呼ばない
                                break;
                            }
                        }
                        // A pending cancel request is answered here for every outcome that breaks
                        // from the switch.
                        if (mDownloadCancelCallback != null) {
                            mDownloadCancelCallback.onResult(downloadItem);
                            mDownloadCancelCallback = null;
                        }
                    }
                }
        );
    }

    /**
     * サブイメージダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     * @param isLarge 大きいサブイメージを取得するか
     */
    private void downloadSubImage(CCDownloadItem downloadItem, boolean isLarge) {
        // isLarge is passed straight through to the camera, and it chooses which sub image the
        // camera returns.
        EOSItem item = downloadItem.getEOSItem();
        final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        camera.downloadSubImage(item,
                isLarge,
                false,
                new EOSCamera.EOSCompleteOperation() {

                    @Override
                    public void handleComplete(EOSError error) {
                        // キャンセル状況確認
                        if (!isCurrentDownloadItem(downloadItem)) {
                            return;
                        }

                        // While a save run is RUNNING, a user-cancel code on a non-save item is
                        // logged at error level and reported unchanged.
                        if (CCDownloadManager.getInstance().getSaveState() == CCDownloadManager.SAVE_STATE.RUNNING &&
                                !downloadItem.isSave() && error.getErrorID() == 268435974) {
                            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "downloadSubImage - return");
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }
                        if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }
                        switch (error.getErrorID()) {
                            case 0: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadSubImage - EOS_ERR_OK");

                                if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING)) {
                                    //Canselingステータスの時の処理
                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadSubImage >>> handleComplete - CANCELING");
                                    handleCancelingStatus(downloadItem);
                                    return;
                                }

                                // The sub image location is read from the EOSItem after success.
                                String savePath = item.getImagePath();

                                if (savePath != null) {
                                    // ダウンロード成功
                                    downloadItem.setProgressDegree(100);
                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                    downloadItem.setDownloadPath(savePath);
                                    mDownloadResultCallback.onResult(downloadItem);
                                } else {
                                    // ダウンロード成功だがパス取得できていない
                                    downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_PREVIEW_DL));
                                    // A missing path is reported with the preview error type, the
                                    // same one the preview route uses.
                                    mDownloadResultCallback.onResult(downloadItem);
                                }
                                break;
                            }
                            case 5: {
                                // ダウンロードキャンセル
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadSubImage - EOS_ERR_OPERATION_CANCELLED");
                                // resultCallbackを呼ばない
                                break;
                            }
                            // This switch has no storage-full case. That code falls into default,
                            // so no result is reported and only a pending cancel callback hears
                            // about the item.
                            case 268435974: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadSubImage - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            default: {
                                // ダウンロード失敗
                                // resultCallbackを呼ばない
                                break;
                            }
                        }
                        // A pending cancel callback is answered for every outcome that leaves the
                        // switch.
                        if (mDownloadCancelCallback != null) {
                            mDownloadCancelCallback.onResult(downloadItem);
                            mDownloadCancelCallback = null;
                        }
                    }

                }
        );
    }

    /**
     * リサイズダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     */
    private void downloadResizeImage(CCDownloadItem downloadItem) {
        // The resize request takes only the item and the completion callback, with no flags and no
        // progress callback.
        EOSItem item = downloadItem.getEOSItem();
        final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        camera.downloadResizeImage(item,
                new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError error) {
                        // キャンセル状況確認
                        if (!isCurrentDownloadItem(downloadItem)) {
                            return;
                        }

                        // This is the same save-run user-cancel rule as in the other image routes.
                        if (CCDownloadManager.getInstance().getSaveState() == CCDownloadManager.SAVE_STATE.RUNNING &&
                                !downloadItem.isSave() && error.getErrorID() == 268435974) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }
                        if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }
                        switch (error.getErrorID()) {
                            case 0: {
                                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "downloadResizeImage - EOS_ERR_OK");

                                if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING)) {
                                    //Canselingステータスの時の処理
                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadResizeImage >>> handleComplete - CANCELING");
                                    // A cancel that was pending when the resize finished is
                                    // confirmed instead of the success.
                                    handleCancelingStatus(downloadItem);
                                    return;
                                }

                                // The resized image location is read from the EOSItem.
                                String savePath = item.getImagePath();

                                if (savePath != null) {
                                    // ダウンロード成功
                                    downloadItem.setProgressDegree(100);
                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                    downloadItem.setDownloadPath(savePath);
                                    mDownloadResultCallback.onResult(downloadItem);
                                } else {
                                    // ダウンロード成功だがパス取得できていない
                                    downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_RESIZE_DL));
                                    mDownloadResultCallback.onResult(downloadItem);
                                }
                                break;
                            }
                            case 5: {
                                // ダウンロードキャンセル
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadResizeImage - EOS_ERR_OPERATION_CANCELLED");
                                // resultCallbackを呼ばない
                                break;
                            }
                            case 268435974: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadResizeImage - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            // The log text names the original-image route. In this route the code
                            // still maps to the storage-low error.
                            case 268435973: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL");
                                CCError ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
                                downloadItem.setDownloadError(ccError);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            default: {
                                // ダウンロード失敗
                                // resultCallbackを呼ばない
                                break;
                            }
                        }
                        // A pending cancel callback is answered after the switch for every outcome
                        // that breaks out of it.
                        if (mDownloadCancelCallback != null) {
                            mDownloadCancelCallback.onResult(downloadItem);
                            mDownloadCancelCallback = null;
                        }
                    }

                }
        );
    }

    /**
     * オリジナルダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     */
    private void downloadOriginalImage(final CCDownloadItem downloadItem) {
        // Used for stills of the ORIGINAL type, for original movie transfer, and as the fallback
        // when a transcode size estimate comes back as 0.
        final EOSItem item = downloadItem.getEOSItem();
        // Download Path
        final String savePath = downloadItem.getDownloadPath();
        // savePath is read once, before the camera call, and captured. The camera writes to it,
        // and the completion handler checks it.
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.DLL, String.format("downloadOriginalImage itemName:%s", item.getItemName()));

        // EOSCamera取得
        final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Unlike the other still routes, this call passes an explicit save path and a progress
        // callback.
        camera.downloadImage(item,
                false,
                savePath,
                new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError error) {
                        // キャンセル状況確認
                        if (!isCurrentDownloadItem(downloadItem)) {
                            return;
                        }

                        if (CCDownloadManager.getInstance().getSaveState() == CCDownloadManager.SAVE_STATE.RUNNING &&
                                !downloadItem.isSave() && error.getErrorID() == 268435974) {
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        // Only movies have their partial file deleted on cancel. Stills keep
                        // whatever was written.
                        if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                            if (downloadItem.getEOSItem().getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                                deleteFilePath(downloadItem);
                            }
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }
                        switch (error.getErrorID()) {
                            case 0: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_OK");


                                // If the item was CANCELING when the download succeeded, the
                                // cancel is confirmed and the finished file is not recorded as
                                // downloaded.
                                if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING)) {
                                    //Canselingステータスの時の処理
                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage >>> handleComplete - CANCELING");
                                    handleCancelingStatus(downloadItem);
                                    return;
                                }

                                // When savePath is null, as for stills that never had createFile
                                // run, success depends on the EOSItem's image path. With no image
                                // path either, the result is the original download error.
                                if (savePath != null) {
                                    // ダウンロード成功
                                    downloadItem.setProgressDegree(100);
                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                    downloadItem.setDownloadPath(savePath);
                                } else {
                                    // ダウンロード成功だがパス取得できていない
                                    if (downloadItem.getEOSItem().getImagePath() == null) {
                                        // パスが取得できていない場合、エラー
                                        downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_ORIGINAL_DL));
                                        mDownloadResultCallback.onResult(downloadItem);
                                        return;
                                    } else {
                                        // ImagePathがnullでない場合
                                        downloadItem.setDownloadPath(downloadItem.getEOSItem().getImagePath());
                                        downloadItem.setProgressDegree(100);
                                        downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                    }
                                }
                                // This single report covers both success paths above. The
                                // path-missing error returns early with its own report.
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            case 5: {
                                // ダウンロードキャンセル
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_OPERATION_CANCELLED");
                                // resultCallbackを呼ばない
                                break;
                            }
                            // The movie file is deleted before the state changes to CANCELED, so
                            // deleteFilePath still sees the download path it logs.
                            case 268435974: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                if (downloadItem.getEOSItem().getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                                    deleteFilePath(downloadItem);
                                }
                                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            // The storage-full code is turned into the storage-low error.
                            case 268435973: {
                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadOriginalImage - EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL");
                                CCError ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
                                downloadItem.setDownloadError(ccError);
                                mDownloadResultCallback.onResult(downloadItem);
                                break;
                            }
                            default: {
                                // ダウンロード失敗
                                // resultCallbackを呼ばない
                                break;
                            }
                        }
                        // A pending cancel request is answered here after every case that breaks
                        // out of the switch.
                        if (mDownloadCancelCallback != null) {
                            mDownloadCancelCallback.onResult(downloadItem);
                            mDownloadCancelCallback = null;
                        }
                    }
                },
                new EOSCamera.EOSProgressOperation() {
                    // Called by the camera with a percent for each progress step. Ticks for an
                    // item that is no longer current are dropped.
                    @Override
                    public void handleProgress(int percent) {
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloader # handleProgress : " + percent);
                        // キャンセル状況確認
                        if (!isCurrentDownloadItem(downloadItem)) {
                            return;
                        }

                        // キャンセルの場合のみprogressを呼び出さない
                        CCDownloadItem preDLImage = CCDownloadManager.getInstance().currentSaveImage();
                        if (preDLImage != null && preDLImage.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, ">>>>> CCDownloader # handleProgress - CANCELLED!!! return");
                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        // Each tick resets the state to DOWNLOADING, which keeps the item
                        // cancellable through cancelDownloadImage.
                        downloadItem.setProgressDegree(percent);
                        downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                        mDownloadResultCallback.onProgress(downloadItem);

                        // 自動転送・NFC転送時のプログレス通知
                        if (downloadItem.isSave()) {
                            // PUSH・NFC転送時は、この値をカメラへ通知する。
                            if (downloadItem.getDlMode().equals(CCDownloadItem.DL_MODE.PUSH) ||
                                    downloadItem.getDlMode().equals(CCDownloadItem.DL_MODE.NFC_TRANS)) {
                                // A camera that disconnected during the transfer makes the tick
                                // skip the camera notification after the UI update.
                                EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();
                                if (connectedCamera == null || connectedCamera.isConnected() == false) {
                                    return;
                                }
                                // 現在のダウンロード進行把握結果をカメラへ通知する。
                                boolean isSuccess = true;
                                // The camera is given the fixed value 100 together with the
                                // percent rather than a byte size. For example, at 42 percent the
                                // call passes 100 and 42.
                                long imageSize = 100;
                                connectedCamera.notifySizeOfPartialDataTransfer(imageSize, percent, isSuccess, null);
                            }
                        }
                    }
                }
        );
    }

    /**
     * トランスコード動画ダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     */
    private void downloadTranscodeMovie(final CCDownloadItem downloadItem) {
        // The chain runs in this order: estimate the transcode size, require twice that size in
        // free local space, start the transcode on the camera, and, when progress reaches 100,
        // download the transcoded item to the path from createFile.
        final EOSItem item = downloadItem.getEOSItem();
        // EOSカメラ取得
        final EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();

        // The false flag and the completion object are passed as the camera API requires. The
        // estimate arrives as a Long in the callback.
        connectedCamera.requestEstimateTranscodeSize(item,
                false,
                new EOSCamera.EOSCompleteOperationObject<Long>() {
                    @Override
                    public void handleComplete(EOSError error, Long estimatedSize) {

                        // No current-item check is made here. A cancel requested while the
                        // estimate was running is confirmed right away, before any transcode
                        // starts.
                        if (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING ||
                                downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodeMovie - requestEstimateTranscodeSize disOperation CANCELED. return");
                            handleCancelingStatus(downloadItem);
                            return;
                        }

                        // For a nonzero estimate error, 41 maps to the card-lock error and 42 to
                        // the card-full error. Any other nonzero code returns without reporting a
                        // result.
                        if (error.getErrorID() != 0) {

                            if (error.getErrorID() == 41){
                                downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_TRANSCODE_CARD_LOCK));
                                mDownloadResultCallback.onResult(downloadItem);
                            } else if (error.getErrorID() == 42){
                                downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_TRANSCODE_CARD_FULL));
                                mDownloadResultCallback.onResult(downloadItem);
                            }

                            return;
                        }

                        // A zero estimate falls back to original transfer in DOWNLOADING state.
                        // The result type set in doInBackground stays the transcode type.
                        if (error.getErrorID() == 0 &&
                                estimatedSize != 0) {
                            // トランスコードサイズ取得成功で、サイズが０でない場合は以降の処理へ
                        } else {
                            // サイズ取得失敗の場合は、
                            // オリジナル転送へ変更
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, String.format("downloadTransCodeImage - EOS_ERR_TRANS_CODE_ESTIMATE_SIZE:%d", estimatedSize));

                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                            mDownloadResultCallback.onProgress(downloadItem);
                            downloadOriginalImage(downloadItem);
                            return;
                        }

                        // ローカルの空き容量をチェック
                        CCError ccErr = CCStorage.checkStorageSize(estimatedSize * 2);
                        // Requires twice the estimate in free space. For example, an estimate of
                        // 300 MB needs 600 MB free. The result is compared by reference with
                        // CCError.ERROR_OK, and any other value becomes the storage-low error.
                        if (ccErr != CCError.ERROR_OK) {
                            // 容量が足りないorストレージにアクセスできない -> callbackにErrorを設定して返す
                            CCError ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
                            downloadItem.setDownloadError(ccError);
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        // DC でトランスコード開始
                        connectedCamera.startTranscode(item,
                                false,
                                new EOSCamera.EOSCompleteOperationObject<EOSItem>() {
                                    // トランスコード開始 完了

                                    @Override
                                    public void handleComplete(EOSError error, EOSItem transItem) {
                                        // A transcode start that completes after the manager moved
                                        // to another item is ignored.
                                        if (!isCurrentDownloadItem(downloadItem)) {
                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodeMovie - startTranscode handleComplete 同じアイテムじゃないので return");
                                            return;
                                        }

                                        // A cancel pending at transcode start first stops the
                                        // transcode on the camera. The cancel is confirmed only in
                                        // the stop callback, so CANCELED is reported after the
                                        // camera has stopped.
                                        if (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING) {
                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodeMovie - startTranscode disOperation. return");
                                            connectedCamera.stopTranscode(downloadItem.getEOSItem(), true,
                                                    new EOSCamera.EOSCompleteOperation() {
                                                        @Override
                                                        public void handleComplete(EOSError error) {
                                                            handleCancelingStatus(downloadItem);
                                                        }
                                                    });
                                            return;
                                        }

                                        // On a start error, 268437508 maps to card lock and
                                        // 268437507 to card full. The user-cancel code deletes the
                                        // movie file and answers both callbacks, and other codes
                                        // report nothing. A successful start reports nothing here,
                                        // because the download begins from the progress handler.
                                        if (error.getErrorID() != 0) {
                                            if (error.getErrorID() == 268437508){
                                                downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_TRANSCODE_CARD_LOCK));
                                                mDownloadResultCallback.onResult(downloadItem);
                                            } else if (error.getErrorID() == 268437507){
                                                downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_TRANSCODE_CARD_FULL));
                                                mDownloadResultCallback.onResult(downloadItem);
                                            } else if (error.getErrorID() == 268435974) {
                                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodeMovie - startTranscode EOS_ERR_DOWNLOAD_USER_CANCELED");
                                                if (downloadItem.getEOSItem().getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                                                    deleteFilePath(downloadItem);
                                                }
                                                downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                                mDownloadResultCallback.onResult(downloadItem);
                                                if (mDownloadCancelCallback != null) {
                                                    mDownloadCancelCallback.onResult(downloadItem);
                                                    mDownloadCancelCallback = null;
                                                }
                                            }

                                        }

                                    }
                                },
                                // トランスコード進行状態の通知
                                new EOSCamera.EOSTranscodeOperation() {

                                    @Override
                                    public void handleProgress(EOSData.DCTrascodeProgress trascodeProgress) {
                                        // A nonzero transcode status asks the camera to stop the
                                        // transcode, with no completion callback. The same
                                        // progress object is still processed below.
                                        if (trascodeProgress.getStatus() != 0) {
                                            // ステータスが0以外の場合はトランスコード停止
                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, String.format("Cancel Transcode:Status = %d", trascodeProgress.getStatus()));
                                            connectedCamera.stopTranscode(trascodeProgress.getTranscodeItem(), true, null);
                                        }

                                        // Once the item is CANCELED, further transcode ticks are
                                        // ignored.
                                        if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                                            return;
                                        }
                                        // A cancel requested during the transcode stops it on the
                                        // camera and confirms the cancel in the stop callback, so
                                        // no more progress is forwarded.
                                        if (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING) {
                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodeMovie - EOSProgressOperation. return");
                                            connectedCamera.stopTranscode(trascodeProgress.getTranscodeItem(), true, new EOSCamera.EOSCompleteOperation() {
                                                @Override
                                                public void handleComplete(EOSError error) {
                                                    handleCancelingStatus(downloadItem);
                                                }
                                            });
                                            return;
                                        }

                                        // The transcode percent is shown with state TRANSCODING,
                                        // which was set in doInBackground.
                                        int percent = trascodeProgress.getPercent();
                                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, String.format("Transcode Progress %d", percent));
                                        // 状況把握結果をUIへ反映する。
                                        downloadItem.setProgressDegree(percent);
                                        mDownloadResultCallback.onProgress(downloadItem);

                                        // Reaching 100 moves from transcode to download. Progress
                                        // resets to 0 and the state becomes DOWNLOADING, so the UI
                                        // restarts its bar and cancelDownloadImage still accepts
                                        // the item.
                                        if (percent == 100) {
                                            // トランスコード完了 -> ダウンロード開始
                                            downloadItem.setProgressDegree(0);
                                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                                            mDownloadResultCallback.onProgress(downloadItem);

                                            // The file downloaded is the transcoded item taken
                                            // from the progress object, not the source EOSItem.
                                            // The path fallback below still reads the source
                                            // item's image path.
                                            EOSItem item = trascodeProgress.getTranscodeItem();
                                            // This is the path createFile set in doInBackground
                                            // before the route started.
                                            final String savePath = downloadItem.getDownloadPath();
                                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.DLL, String.format("downloadImage itemName:%s, savePath:%s", item.getItemName(), savePath));

                                            connectedCamera.downloadImage(item,
                                                    false,
                                                    savePath,
                                                    new EOSCamera.EOSCompleteOperation() {
                                                        @Override
                                                        public void handleComplete(EOSError error) {
                                                            // A completion for an item the manager no longer
                                                            // tracks is dropped.
                                                            if (!isCurrentDownloadItem(downloadItem)) {
                                                                return;
                                                            }

                                                            // A movie that was cancelled during the download has
                                                            // its file deleted before the CANCELED result is
                                                            // reported.
                                                            if (downloadItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED)) {
                                                                if (downloadItem.getEOSItem().getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                                                                    deleteFilePath(downloadItem);
                                                                }
                                                                mDownloadResultCallback.onResult(downloadItem);
                                                                return;
                                                            }
                                                            switch (error.getErrorID()) {
                                                                case 0: {
                                                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadImage - EOS_ERR_OK");
                                                                    // With a save path the download is marked DOWNLOADED
                                                                    // at 100. Without one, the source item's image path
                                                                    // is used, and if that is also null the transcode
                                                                    // download error is reported.
                                                                    if (savePath != null) {
                                                                        // ダウンロード成功
                                                                        downloadItem.setProgressDegree(100);
                                                                        downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                                                        downloadItem.setDownloadPath(savePath);
                                                                    } else {
                                                                        // ダウンロード成功だがパス取得できていない
                                                                        if (downloadItem.getEOSItem().getImagePath() == null) {
                                                                            // パスが取得できていない場合、エラー
                                                                            downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_TRANSCODE_DOWNLOAD));
                                                                            // The early return also skips the cancel-callback
                                                                            // block at the end.
                                                                            mDownloadResultCallback.onResult(downloadItem);
                                                                            return;
                                                                        } else {
                                                                            // ImagePathがnullでない場合
                                                                            downloadItem.setDownloadPath(downloadItem.getEOSItem().getImagePath());
                                                                            downloadItem.setProgressDegree(100);
                                                                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                                                        }
                                                                    }
                                                                    // One report covers both success paths.
                                                                    mDownloadResultCallback.onResult(downloadItem);
                                                                    break;
                                                                }
                                                                // Code 5 reports no result. Only a pending cancel
                                                                // callback is answered below.
                                                                case 5: {
                                                                    // ダウンロードキャンセル
                                                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadImage - EOS_ERR_OPERATION_CANCELLED");
                                                                    // resultCallbackを呼ばない
                                                                    break;
                                                                }
                                                                // A user cancel deletes the partial movie file,
                                                                // marks the item CANCELED and reports it.
                                                                case 268435974: {
                                                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadImage - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                                                    if (downloadItem.getEOSItem().getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                                                                        deleteFilePath(downloadItem);
                                                                    }
                                                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                                                    mDownloadResultCallback.onResult(downloadItem);
                                                                    break;
                                                                }
                                                                // The storage-full code becomes the storage-low
                                                                // error.
                                                                case 268435973: {
                                                                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadImage - EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL");
                                                                    CCError ccError = CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW);
                                                                    downloadItem.setDownloadError(ccError);
                                                                    mDownloadResultCallback.onResult(downloadItem);
                                                                    break;
                                                                }
                                                                default: {
                                                                    // ダウンロード失敗
                                                                    // resultCallbackを呼ばない
                                                                    break;
                                                                }
                                                            }
                                                            // A pending cancel request is answered after every
                                                            // case that breaks out of the switch.
                                                            if (mDownloadCancelCallback != null) {
                                                                mDownloadCancelCallback.onResult(downloadItem);
                                                                mDownloadCancelCallback = null;
                                                            }
                                                        }
                                                    },
                                                    new EOSCamera.EOSProgressOperation() {
                                                        // Unlike the progress handler of the original
                                                        // download, this one does not check the manager's
                                                        // save item for a cancel. It only drops ticks for
                                                        // items that are no longer current.
                                                        @Override
                                                        public void handleProgress(int value) {
                                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloader # handleProgress : " + value);

                                                            if (!isCurrentDownloadItem(downloadItem)) {
                                                                return;
                                                            }
                                                            // Each tick keeps the state DOWNLOADING, so a cancel
                                                            // during this phase is still accepted.
                                                            downloadItem.setProgressDegree(value);
                                                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                                                            mDownloadResultCallback.onProgress(downloadItem);

                                                            // 自動転送・NFC転送時のプログレス通知
                                                            if (downloadItem.isSave()) {
                                                                // PUSH・NFC転送時は、この値をカメラへ通知する。
                                                                if (downloadItem.getDlMode().equals(CCDownloadItem.DL_MODE.PUSH) ||
                                                                        downloadItem.getDlMode().equals(CCDownloadItem.DL_MODE.NFC_TRANS)) {
                                                                    // If the camera is gone, the tick ends after the UI
                                                                    // update and the camera is not notified.
                                                                    EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                                                                    if (camera == null || camera.isConnected() == false) {
                                                                        return;
                                                                    }
                                                                    // 現在のダウンロード進行把握結果をカメラへ通知する。
                                                                    boolean isSuccess = true;
                                                                    // As in the original-download route, the camera
                                                                    // receives the fixed 100 with the percent. For
                                                                    // example, 75 percent sends 100 and 75.
                                                                    long imageSize = 100;
                                                                    camera.notifySizeOfPartialDataTransfer(imageSize, value, isSuccess, null);
                                                                }
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }
                                }
                        );

                    }
                }
        );
    }

    /**
     * トランスコードブロック動画ダウンロードを行う
     * @param downloadItem ダウンロードするアイテム
     */
    private void downloadTranscodedBlockMovie(final CCDownloadItem downloadItem) {
        // The block route runs in this order: estimate the size, check twice that size locally,
        // set TRANSCODEDBLOCK, start the transcode, and then call the camera's transcoded-block
        // download. Unlike the plain transcode route, the download starts from the start
        // completion rather than at 100 percent progress.
        final EOSItem item = downloadItem.getEOSItem();
        // EOSカメラ取得
        final EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();

        // A cancel that arrived before this route began is confirmed without any camera call.
        if (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING) {
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodedBlockMovie - start CANCELED. return");
            handleCancelingStatus(downloadItem);
            return;
        }

        connectedCamera.requestEstimateTranscodeSize(item,
                false,
                new EOSCamera.EOSCompleteOperationObject<Long>() {
                    @Override
                    public void handleComplete(EOSError error, Long estimatedSize) {
                        // A cancel that arrived during the estimate is confirmed, and no transcode
                        // is started.
                        if (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING ||
                                downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodedBlockMovie - requestEstimateTranscodeSize disOperation CANCELED. return");
                            handleCancelingStatus(downloadItem);
                            return;
                        }

                        // Any nonzero estimate error returns with no result. This route has no
                        // card-lock or card-full mapping here.
                        if (error.getErrorID() != 0) {
                            return;
                        }
                        // A zero estimate falls back to the original-file download with state
                        // DOWNLOADING.
                        if (error.getErrorID() == 0 &&
                                estimatedSize != 0) {
                            // トランスコードサイズ取得成功で、サイズが０でない場合は以降の処理へ
                        } else {
                            // サイズ取得失敗の場合は、
                            // オリジナル転送へ変更
                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING);
                            mDownloadResultCallback.onProgress(downloadItem);
                            downloadOriginalImage(downloadItem);
                            return;
                        }

                        // ローカルの空き容量をチェック
                        CCError ccErr = CCStorage.checkStorageSize(estimatedSize * 2);
                        // Twice the estimate must be free locally. For example, an estimate of 120
                        // MB requires 240 MB, and a failure is reported as storage-low.
                        if (ccErr != CCError.ERROR_OK) {
                            // 容量が足りないorストレージにアクセスできない -> callbackにErrorを設定して返す
                            downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW));
                            mDownloadResultCallback.onResult(downloadItem);
                            return;
                        }

                        // カメラでトランスコード動画遷移開始
                        downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK);
                        // The state is set before the transcode starts. This both lets
                        // cancelDownloadImage accept the item and lets the progress handler below
                        // forward ticks.
                        final String savePath = downloadItem.getDownloadPath();

                        // The transcode is started on the source item. The completion delivers a
                        // result item, which this route does not use.
                        connectedCamera.startTranscode(
                                item,
                                false,
                                new EOSCamera.EOSCompleteOperationObject<EOSItem>() {
                                    @Override
                                    public void handleComplete(EOSError error, EOSItem resultItem) {
                                        // A pending cancel stops the transcode. The cancel is
                                        // confirmed after the stop completes.
                                        if (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING) {
                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodedBlockMovie - startTranscode disOperation. return");
                                            connectedCamera.stopTranscode(downloadItem.getEOSItem(), true,
                                                    new EOSCamera.EOSCompleteOperation() {
                                                        @Override
                                                        public void handleComplete(EOSError error) {
                                                            handleCancelingStatus(downloadItem);
                                                        }
                                                    });
                                            return;
                                        }

                                        // A nonzero start error returns without a result.
                                        if (error.getErrorID() != 0) {
                                            return;
                                        }

                                        // トランスコード画像のダウンロード開始
                                        connectedCamera.downloadTranscodedBlockMovie(
                                                item,
                                                false,
                                                savePath,
                                                new EOSCamera.EOSCompleteOperation() {
                                                    // Called when the block download finishes. The first
                                                    // argument given to that download is the source
                                                    // item, not the start callback's result item.
                                                    @Override
                                                    public void handleComplete(EOSError error) {
                                                        // Completions for an item the manager has moved past
                                                        // are dropped.
                                                        if (!isCurrentDownloadItem(downloadItem)) {
                                                            return;
                                                        }

                                                        // This switch has no CANCELED pre-check, unlike the
                                                        // other routes, so the error ID alone decides the
                                                        // outcome.
                                                        switch (error.getErrorID()) {
                                                            case 0: {
                                                                // Success does not set a download path. The item
                                                                // keeps the path createFile set, which savePath was
                                                                // read from.
                                                                if (savePath != null) {
                                                                    downloadItem.setProgressDegree(100);
                                                                    downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED);
                                                                    mDownloadResultCallback.onResult(downloadItem);
                                                                } else {
                                                                    downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_TRANSCODEDBLOCK_DOWNLOAD));
                                                                    mDownloadResultCallback.onResult(downloadItem);
                                                                    // The error return skips the cancel-callback block
                                                                    // below.
                                                                    return;
                                                                }
                                                                break;
                                                            }
                                                            // A user cancel deletes the movie file and stops the
                                                            // transcode, and the cancel is confirmed in the stop
                                                            // callback. The block at the end runs first and
                                                            // clears any pending cancel callback, so the later
                                                            // confirmation reports only the result.
                                                            case 268435974: {
                                                                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "downloadTranscodedBlockMovie - EOS_ERR_DOWNLOAD_USER_CANCELED");
                                                                if (downloadItem.getEOSItem().getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                                                                    deleteFilePath(downloadItem);
                                                                }
                                                                connectedCamera.stopTranscode(downloadItem.getEOSItem(), true,
                                                                        new EOSCamera.EOSCompleteOperation() {
                                                                            @Override
                                                                            public void handleComplete(EOSError error) {
                                                                                handleCancelingStatus(downloadItem);
                                                                            }
                                                                        });
                                                                break;
                                                            }
                                                            // Code 5 reports nothing. A pending cancel callback
                                                            // is still answered below.
                                                            case 5: {
                                                                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "downloadTranscodedBlockMovie - EOS_ERR_OPERATION_CANCELLED");
                                                                break;
                                                            }
                                                            // The storage-full code is turned into the
                                                            // storage-low error.
                                                            case 268435973: {
                                                                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "downloadTranscodedBlockMovie - EOS_ERR_DOWNLOAD_FAILED_AT_MOBILE_STRAGE_FULL");
                                                                downloadItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_STORAGE_LOW));
                                                                mDownloadResultCallback.onResult(downloadItem);
                                                                break;
                                                            }
                                                            default:
                                                                break;
                                                        }

                                                        // A pending cancel request is answered with this
                                                        // item after every case that breaks out of the
                                                        // switch.
                                                        if (mDownloadCancelCallback != null) {
                                                            mDownloadCancelCallback.onResult(downloadItem);
                                                            mDownloadCancelCallback = null;
                                                        }
                                                    }
                                                }
                                        );
                                    }
                                },
                                new EOSCamera.EOSTranscodeOperation() {
                                    // Ticks are forwarded only while the item is TRANSCODEDBLOCK.
                                    // After a cancel or a completion has changed the state, later
                                    // ticks are ignored.
                                    @Override
                                    public void handleProgress(EOSData.DCTrascodeProgress trascodeProgress) {
                                        if (downloadItem.getDownloadItemState() != CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK) {
                                            return;
                                        }
                                        // Status 0 forwards the percent. A nonzero status marks
                                        // the item CANCELED and cancels all camera downloads,
                                        // leaving the reports to the completion callbacks.
                                        if (trascodeProgress.getStatus() == 0) {
                                            int percent = trascodeProgress.getPercent();
                                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK);
                                            downloadItem.setProgressDegree(percent);
                                            mDownloadResultCallback.onProgress(downloadItem);
                                        } else {
                                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "TranscodedBlock 中断通知");
                                            // No result is reported here. Because the state is no
                                            // longer TRANSCODEDBLOCK, any further ticks are
                                            // dropped by the check above.
                                            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                                            connectedCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, null);
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }


    /**
     * Download中の画像をキャンセルする
     * @param downloadItem ダウンロード中の画像
     * @param callback キャンセルの結果を伝えるコールバック
     */
    public void cancelDownloadImage(CCDownloadItem downloadItem, DownloadCancelCallback callback) {
        // downloadItem must be non-null, because this log line reads its name and state.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "CCDownloader # cancelDownloadImage" + " - itemName :  " + downloadItem.getEOSItem().getItemName() + ", state : " + downloadItem.getDownloadItemState().toString());
        // Replaces any cancel callback still pending from an earlier request, so only the latest
        // caller is answered.
        mDownloadCancelCallback = callback;

        // Only the DOWNLOADING, TRANSCODING and TRANSCODEDBLOCK states can be cancelled. Any other
        // state is answered with null at once.
        if ((downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING) ||
                (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODING) ||
                (downloadItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK)) {
            // 中断ステータスセット
            downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELING);
            // カメラにキャンセル命令
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // When the camera is disconnected, the item stays CANCELING and the callback stays
            // pending until some route callback observes the state.
            if (camera == null || camera.isConnected() == false) {
                return;
            }

            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL,"CCDownloader # cancelDownloadImage　－カメラへキャンセル命令");
            // The mode is read from the manager, not from the item. Outside auto transfer, the
            // cancel is confirmed later by the route callback that sees CANCELING or receives the
            // cancel code.
            if (CCDownloadManager.getInstance().getDLMode() != CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) {
                // 自動転送以外は即時に返す
                camera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, null);
            } else {
                // 自動転送の場合のみ、Cancelコマンドの完了待ちをする。
                camera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, true, new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError error) {
                        // In auto-transfer mode the answer is null, and it is given only if no
                        // route callback has already answered the request.
                        if (mDownloadCancelCallback != null) {
                            mDownloadCancelCallback.onResult(null);
                            mDownloadCancelCallback = null;
                        }
                    }
                });
            }
        } else {
            // With nothing to cancel, the request is answered with null at once and the item's
            // state is left unchanged.
            if (mDownloadCancelCallback != null) {
                mDownloadCancelCallback.onResult(null);
                mDownloadCancelCallback = null;
            }
        }
    }

    /**
     * キャンセル中のダウンロード画像のキャンセルを確定する
     */
    private void handleCancelingStatus(CCDownloadItem downloadItem){
        // Sets the state and progress first, then answers the pending cancel request, then reports
        // the result. Both callbacks therefore see CANCELED with progress 0.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "handleCancelingStatus");
        // downloadItemステータスをCANCELEDにセットする。
        downloadItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
        downloadItem.setProgressDegree(0);
        // キャンセル処理は確定。
            if (mDownloadCancelCallback != null) {
                mDownloadCancelCallback.onResult(downloadItem);
            mDownloadCancelCallback = null;
        }
        // The result callback is null only if no startDownload has ever got past its null checks.
        if (mDownloadResultCallback != null) {
            mDownloadResultCallback.onResult(downloadItem);
        }
    }

    /**
     * ロード中のDownloadItemかチェックする
     * @param downloadItem 現在ダウンロード中のアイテム
     * @return true:同じDownloadItem / false:ダウンロード中のアイテムと異なる
     */
    private boolean isCurrentDownloadItem(CCDownloadItem downloadItem) {
        // The save list or the plain download list is consulted depending on the item's isSave
        // flag.
        CCDownloadItem curItem;
        if (downloadItem.isSave()) {
            curItem = CCDownloadManager.getInstance().currentSaveImage();
        } else {
            curItem = CCDownloadManager.getInstance().currentDownloadImage();
        }

        boolean isSame = true;
        // With no current item the answer is false. Otherwise only the EOS item IDs are compared,
        // so a different CCDownloadItem wrapping the same camera item counts as current.
        if (curItem == null || downloadItem.getEOSItem().getItemID() != curItem.getEOSItem().getItemID()) {
            isSame = false;
        }

        return isSame;
    }

    /**
     * ダウンロードファイルパス作成
     * @param downloadItem 現在ダウンロード中のアイテム
     * @return 保存パス
     */
    private String createFile(CCDownloadItem downloadItem) {
        // The folder was checked for null in startDownload before the task started.
        File downloadFolder = downloadItem.getDownloadFolder();
        // The path is built from the folder's absolute path and the EOSItem, with the third
        // argument false, and copied into a new String.
        String savePath = new String(CCFile.createDownloadFilePath(downloadFolder.getAbsolutePath(), downloadItem.getEOSItem(), false));

        return savePath;
    }

    /**
     * ダウンロードファイルパス削除処理
     * @param downloadItem 削除対象のアイテム
     */
    private void deleteFilePath(CCDownloadItem downloadItem) {
        // Logs the path before deletion. The deletion itself is done by CCFile.deleteFile, which
        // is given the whole item.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "Delete movie file. Deleted path : " + downloadItem.getDownloadPath());
        CCFile.deleteFile(downloadItem);
    }

    /**
     * 動画トランスコードダウンロードかどうかの判定
     * @param item 対象のカメラファイルアイテム
     * @return true:トランスコードダウンロードする / false:しない
     */
    private boolean isTranscodeMovie(EOSItem item) {
        // The connected camera must exist. startDownload checks this before its first call here,
        // but later calls from the task do not check again.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        return camera.getIsSupportTranscodeTransfer() && !item.getIsOtherCamera();
    }

    /**
     * トランスコードブロック動画ダウンロードかどうかの判定
     * @param item 対象のカメラファイルアイテム
     * @return true:トランスコードブロック動画 / false:その他
     */
    private boolean isTranscodedBlockMovie(EOSItem item){
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // Adds the manager's user setting to the conditions of isTranscodeMovie. As there, the
        // item type is not examined.
        return camera.getIsSupportTranscodedBlockTransfer() && !item.getIsOtherCamera() && CCDownloadManager.getInstance().isTranscodeUserSetting();
    }

}
