/*
 * Coordinates image transfers from the connected camera through two queues that share one
 * CCDownloader: a save queue downloads each item and then writes it to the device gallery, and a
 * download queue only downloads and hands results to a DownloadCallback. The download queue waits
 * while the save queue is executing, and finishSave restarts it. mSaveState and mDLState decide
 * which callbacks still act, DLCounter tallies decide when a batch is fully tried, and
 * CCDownloadHistory keeps each batch as a group. Camera events arrive through handleEvent, UI
 * notifications are posted to the main looper, and initialize must run before any save starts.
 */
package jp.co.fenrovex.ic.cameraconnect.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppModeManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.io.CCFile;
import jp.co.fenrovex.ic.cameraconnect.io.CCFileProvider;

/**
 * 画像保存を管理する
 */
public class CCDownloadManager implements EOSEventListener {
    /**
     * DownloadManagerのインスタンスを保持
     */
    private static CCDownloadManager instance = null;

    /**
     * 保存状態を示す列挙体    SAVE_STATE
     *
     */
    public enum SAVE_STATE {
        /**
         * WAITING is set by finishSave and by the cancel path, RUNNING by startSaveImage,
         * CANCELING by the two cancel-all methods and FINALIZING by finalize. COMPLETED is never
         * stored in mSaveState; it is only passed to listeners through NotifySaveState.
         */
        WAITING,
        RUNNING,
        CANCELING,
        COMPLETED,
        FINALIZING
    }

    /**
     * 保存状態を示す
     */
    private SAVE_STATE mSaveState = SAVE_STATE.WAITING;

    /**
     * ダウンロード状態を示す列挙体    DL_STATE
     *
     */
    public enum DL_STATE {
        /**
         * WAITING is set by finishDownload, RUNNING by startDownloadImage and CANCELING by
         * cancelDownloadAllImage; cancelDownloadAllImage acts only when the state is WAITING or
         * RUNNING.
         */
        WAITING,
        RUNNING,
        CANCELING
    }

    /**
     * 転送状態を示す
     */
    private DL_STATE mDLState = DL_STATE.WAITING;

    /**
     * ダウンロード画像一括保存結果を示す列挙体 DL_RESULT
     *
     */
    public enum DL_RESULT {
        /** 全て成功 */
        DL_ALL,
        /** 一部成功 */
        DL_PART,
        /** 全て失敗 */
        DL_FAIL,
        /** 全てキャンセル */
        DL_CANCELED,
    }

    /**
     * ダウンロードモードを示す
     */
    private CCDownloadItem.DL_MODE mDLMode;

    /**
     * 前回のダウンロードモードを示す
     */
    private CCDownloadItem.DL_MODE mPreviousDLMode = null;

    /**
     * Tallies for the download-only queue. startDownloadImage zeroes them on every call, so they
     * describe only the latest request list.
     */
    private DLCounter               mDownloadCounter = new DLCounter();
    /**
     * Tallies for the save queue. Unlike the download counter, these are kept across batches in
     * auto transfer, so the camera notifications and the all-tried check can cover several
     * startSaveImage calls.
     */
    private DLCounter               mSaveCounter = new DLCounter();

    /**
     * Download Queue
     */
    private DownloadQueue           mDownloadQueue;
    /**
     * Created lazily by startSaveImage and set back to null by initialize and finalize, so most
     * readers check it for null first.
     */
    private SaveQueue               mSaveQueue;

    /**
     * Set by startDownloadImage and invoked once per finished download from handleDownloadResult.
     */
    private DownloadCallback        mDownloadCallback;
    /**
     * Replaced by each startSaveImage call and cleared by finishSave, so results that arrive after
     * a batch ends are not reported to the old caller.
     */
    private SaveCallback            mSaveCallback;
    /**
     * The UI listener. Every notification to it is posted to the main looper and checks this field
     * again when it runs, because it may be cleared in between.
     */
    private DownloadStateCallback   mDownloadStateCallback;
    private DownloadThumbnailListener mDownloadThumbnailListener;
    /**
     * Passed to CCFileProvider when a downloaded image is written to the device.
     */
    private Context                 mContext;
    /**
     * Each startSaveImage batch is added as one group, and its items are updated in place as they
     * progress.
     */
    private CCDownloadHistory       mDownloadHistory = new CCDownloadHistory();
    /**
     * Maps an EOS item ID to the entry that finished DOWNLOADED. Only initialize creates it, and
     * resultSavedItem and finalize use it without a null check, so initialize must run first.
     */
    private SparseArray<CCDownloadItem> mCCDLHistListDLItemMap;

    /**
     * One downloader instance serves both queues.
     */
    private CCDownloader            mCCDownloader = CCDownloader.getInstance();
    /**
     * Stored by cancelSaveAllImage before its early returns and called once the cancel result has
     * been handled.
     */
    private DownloadStateCancelCallback mDownloadStateCancelCallback = null;

    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread in posting
     * order.
     */
    private Handler                 mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by handlePreImportError and reset one second later by a delayed runnable.
     */
    private boolean                 mIsImportErr = false;
    /**
     * Recomputed by setImlNfcTrans at every save start and reset when a camera connects.
     */
    private boolean                 mIsImlNfcTrans = false;

    /**
     * ダウンロードアイテムを一時的に保持
     */
    private Map<Integer, CCDownloadItem> mRequestDownloadThumbItemList = new HashMap<>();

    /**
     * Local interface for thumbnail download result
     */
    private interface DownloadThumbnailListener {
        /**
         * err is ERROR_OK when the outer callback comes from downloadThumbnailEosItem, whatever
         * the camera reported.
         */
        void downloadedThumbnail(CCError err, EOSItem eosItem);
    }

    /**
     * Download画像結果通知 interface.
     *
     */
    public interface DownloadCallback {
        /**
         * imgType is the type that getDownloadType chose for the item, not the type the caller
         * asked for.
         */
        void onResult(final CCError err, final EOSItem eosItem, final CCDownloadItem.DL_IMG_TYPE imgType);
    }

    /**
     * Save画像結果通知 interface.
     *
     */
    public interface SaveCallback {
        /**
         * Called once per finished save item with that item's detail error. A cancel-all sends
         * CC_ERROR_DL_ALL_CANCELLED with a null item instead.
         */
        void onResult(final CCError err, final EOSItem eosItem);
    }

    /**
     * Download画像状態通知 interface.
     *
     */
    public interface DownloadStateCallback {
        /**
         * Sent from SaveQueue.execute when an item becomes the head being processed.
         */
        void onExecuteItem(CCDownloadItem dlItem);
        /**
         * Sent for every progress step, state change and final result of a save item.
         */
        void onUpdateProgress(final CCDownloadItem dlItem);
        /**
         * Receives RUNNING when a batch starts and COMPLETED when it ends, fails or is cancelled.
         */
        void onUpdateState(SAVE_STATE state);
        /**
         * Sent once for each item that startSaveImage wraps, before the batch is enqueued.
         */
        void onAddedDLItem();
    }

    public interface DownloadStateCancelCallback {
        /**
         * Posted to the main looper after cancelSaveAllImage has handled the downloader's cancel
         * result.
         */
        void onComplete();
    }

    /**
     * Notify completion of download cancellation.
     *
     */
    public interface DownloadCancelCallback {
        /**
         * Called directly when no download is running, or after the download queue has been
         * cleared.
         */
        void onCanceled();
    }

    /**
     * To notify that saving to device is completed
     *
     */
    public interface SaveToDeviceCallback {
        /**
         * Called after the gallery write completes, whether it succeeded or not.
         */
        void onSaved();
    }

    /**
     * コンストラクタ
     */
    private CCDownloadManager() {
    }

    /**
     * ダウンロードリクエストの有無
     *
     * @return true:ダウンロード中
     */
    public boolean isDownloadRequest() {
        // The head item stays in the queue until dequeue, so an item that is still downloading
        // counts as pending.
        if (mDownloadQueue != null && mDownloadQueue.getQueueCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * ダウンロードマネージャーインスタンスの取得
     *
     * @return DownloadManagerのインスタンス
     */
    public static CCDownloadManager getInstance() {
        // Created on first use and kept for the life of the process. Every other class reaches the
        // same state through this instance.
        if (instance == null) {
            instance = new CCDownloadManager();
        }
        return instance;
    }

    /**
     * DownloadManagerの初期化
     * @param context Context
     */
    public void initialize(Context context) {
        // Resets the save-side callbacks and queue but leaves counters, history and the download
        // queue as they are.
        mContext = context;
        mDownloadStateCallback = null;
        mSaveCallback = null;
        mSaveQueue = null;
        // A fresh map, so no item counts as saved after initialize.
        mCCDLHistListDLItemMap = new SparseArray<>();

        // Both registrations feed handleEvent, which reacts to connection, import-error and
        // item-removed events.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * DownloadManagerのライフサイクル終了処理
     *
     */
    protected void finalize() {
        // FINALIZING is set first so that late progress callbacks from the downloader are ignored
        // while the remaining items are marked failed.
        changeSaveState(SAVE_STATE.FINALIZING);

        // Auto transfer records items per group, so it needs its own fail routine instead of
        // walking the last group from the executing item.
        if (mDLMode != null && mDLMode == CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) {
            failCyreRelAllImage();
        } else {
            failSaveAllImage();
        }

        // Callbacks are dropped after the fail routines have notified, so the UI still sees the
        // final ERROR and COMPLETED updates.
        mDownloadCallback = null;
        mSaveCallback = null;
        mSaveQueue = null;
        mPreviousDLMode = null;

        // After this, isSavedItem returns false for every item until new saves finish.
        mCCDLHistListDLItemMap.clear();

        // Stops handleEvent from being called until initialize registers again.
        EOSEventBroadcaster.getInstance().removeEventListener(this);

        // finishDownload runs first and sets mDLState to WAITING, so the finishSave call after it
        // does not restart the download queue.
        finishDownload();
        finishSave();
    }

    /**
     * ダウンロード等の動作履歴情報削除処理
     *
     */
    public void clearDownloadHistory() {
        // Analytics are sent only when at least one batch group exists, and before the history is
        // wiped.
        if (mDownloadHistory.countDownloadGroup() != 0) {
            // 取り込み情報と結果の送信
            CCAnalyticsManager.getInstance().setEventDownloadSaveImage(mDownloadHistory);
        }
        mDownloadHistory.clearAllHistory();

        // Both counters go back to zero, so isAllTried and isDownloadAllTried return false until
        // new requests are counted.
        mSaveCounter.clearAllNum();
        mDownloadCounter.clearAllNum();
    }

    /**
     * 画像保存状態の通知先を設定する
     *
     * @param listener DownloadStateCallback
     */
    public void setDownloadStateListener(DownloadStateCallback listener) {
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # setDownloadStateListener");
        // Overwrites any previous listener; pass null to stop UI notifications.
        mDownloadStateCallback = listener;
    }

    /**
     * ダウンロード画像保存状態の取得
     *
     * @return 保存状態
     */
    public SAVE_STATE getSaveState() {
        return mSaveState;
    }

    /**
     * Contextの取得.
     *
     * @return context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 保存済みアイテムかを判定する
     *
     * @param item EOSカメラアイテム
     * @return true:保存済み
     */
    public boolean isSavedItem(EOSItem item) {
        // Returns true only for items whose save finished DOWNLOADED and that have not since been
        // removed on the camera. item must be non-null when the map has entries.
        if (mCCDLHistListDLItemMap != null && mCCDLHistListDLItemMap.size() > 0) {
            CCDownloadItem dlItem = mCCDLHistListDLItemMap.get(item.getItemID());
            if (dlItem != null) {
                return true;
            }
        }

        return false;
    }

    private void removeDLItemMap(EOSItem eosItem) {
        // Logged at error level so the removal shows in filtered logs.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "CCDownloadManager # remove - eosItemId : " + eosItem.getItemID());

        // Driven by the camera's item-removed event, so a deleted item no longer counts as saved.
        if (mCCDLHistListDLItemMap != null && mCCDLHistListDLItemMap.size() > 0) {
            mCCDLHistListDLItemMap.remove(eosItem.getItemID());
        }
    }

    /**
     * 保存パスリストの取得.
     *
     * @return 保存パス
     */
    public ArrayList<String> getSavePathList() {
        // Collects the distinct non-null save paths over every history group, in order of first
        // appearance.
        ArrayList<String> pathList = new ArrayList<>();

        for (int i = 0; i < countDownloadHistoryGroup(); i++) {
            ArrayList<CCDownloadItem> dlItemList = mDownloadHistory.getDownloadGroup(i).getDownloadItems();
            for (CCDownloadItem dlItem : dlItemList) {
                String savePath = dlItem.getSavePath();
                // contains keeps the list unique: paths A, A, B across the items give the list [A,
                // B].
                if (savePath != null && !pathList.contains(savePath)) {
                    pathList.add(savePath);
                }
            }
        }

        return pathList;
    }

    /**
     * ダウンロード履歴の数
     *
     * @return
     */
    public int countDownloadHistoryList() {
        // Counts one row per group header plus one per item: two groups holding 3 and 4 items give
        // 2 + 3 + 4 = 9.
        int historyListCnt = 0;
        int groupCnt = mDownloadHistory.countDownloadGroup();
        // Group分を加算
        historyListCnt += groupCnt;
        // Group内Item分を加算
        for (int i = 0; i < groupCnt; i++) {
            historyListCnt += mDownloadHistory.countDownloadGroupItem(i);
        }

        return historyListCnt;
    }

    /**
     * ダウンロード履歴のグループ数
     *
     * @return
     */
    public int countDownloadHistoryGroup() {
        // Number of batches recorded since the history was last cleared.
        return mDownloadHistory.countDownloadGroup();
    }

    /**
     * ダウンロード履歴のアイテム数
     *
     * @return
     */
    public int countDownloadHistoryItem(int groupIdx) {
        // groupIdx must be a valid group index of the history.
        return mDownloadHistory.countDownloadGroupItem(groupIdx);
    }

    /**
     * ダウンロード履歴の日時
     *
     * @return
     */
    public Date dateDownloadHistoryGroup(int groupIdx) {
        // Date of the group at groupIdx, which must exist.
        CCDownloadHistory.CCDownloadGroup downloadGroup = mDownloadHistory.getDownloadGroup(groupIdx);
        return downloadGroup.getDownloadDate();
    }

    /**
     * ダウンロード履歴のアイテム
     *
     * @return
     */
    public CCDownloadItem getDownloadHistoryItem(int groupIdx, int itemIdx) {
        // Both indexes must be valid for the history.
        return mDownloadHistory.getDownloadGroupItem(groupIdx, itemIdx);
    }

    /**
     * ダウンロード履歴
     *
     * @return
     */
    public CCDownloadHistory getDownloadHistory() {
        // The live history object, not a copy; changes made through it affect this manager.
        return mDownloadHistory;
    }

    /**
     * 保存済みアイテムのマップ
     *
     * @return
     */
    public SparseArray<CCDownloadItem> getCCDLHistListDLItemMap() {
        // The live map, which finalize clears and handleEvent updates.
        return mCCDLHistListDLItemMap;
    }

    /**
     * Push NFC/転送指定によるダウンロードかを判定する
     *
     * @return true:Push NFC/転送指定
     *         false:それ以外
     */
    public boolean isPushOrNfcTrans() {
        // Only PUSH and NFC_TRANS count. This choice decides whether the camera receives count and
        // finish notifications during a save.
        if (mDLMode == null) {
            return false;
        }
        switch (mDLMode) {
            case PUSH:
            case NFC_TRANS:
                return true;
            default:
        }
        return false;
    }

    /**
     * IMLカメラに対するNFC転送かを判定する
     *
     * @return true:IMLカメラに対するNFC転送
     *         false:それ以外もしくはIML以外のカメラ
     */
    public boolean isImlNfcTrans() {
        // Meaningful only after startSaveImage has called setImlNfcTrans for the current batch.
        return mIsImlNfcTrans;
    }

    /**
     * 自動転送モードによるダウンロードかを判定する
     *
     * @return true:自動転送モード
     */
    public boolean isCyreRel() {
        // True only while the current mode is AUTO_TRANS_MOBILE; a null mode gives false.
        return mDLMode != null && mDLMode == CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE;
    }

    /**
     * ダウンロード可能かを判定する
     *
     * @param eosItem EOSItem
     * @return true:ダウンロード可能
     */
    public boolean isDownloadableItem(EOSItem eosItem) {
        // A null item, or no connected camera, gives true.
        if (eosItem != null) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // An item is refused only when the camera is connected, cannot do transcoded block
            // transfer, and the item's image quality equals this specific code.
            if ((camera != null) && (camera.isConnected()) &&
                    !camera.getIsSupportTranscodedBlockTransfer() &&
                    (eosItem.getImageQuality() == -1996488705)) {
                return false;
            }
        }
        return true;
    }

    /**
     * IMLカメラへのNFC転送であるかを設定する
     */
    private void setImlNfcTrans() {
        // Cleared first, so a batch that is not NFC_TRANS on an IML-type camera never keeps an
        // earlier true value.
        mIsImlNfcTrans = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && (camera.isConnected())) {
            // Reads mDLMode, which is why startSaveImage calls this after changeDownloadMode.
            if (mDLMode == CCDownloadItem.DL_MODE.NFC_TRANS) {
                // IMLカメラの場合のみ
                EOSCamera.EOSCameraType typeOfCamera =  camera.getTypeOfCamera();
                if (typeOfCamera == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                    mIsImlNfcTrans = true;
                }
            }
        }
    }

    /**
     * 表示するサムネイルがないEOSItemのサムネイルをデータ転送
     * @param eosItem Download item
     * @param ignorePlay ignorePlay
     * @param downloadThumbnailCallback CallBack
     */
    public void downloadThumbnailEosItem(EOSItem eosItem, boolean ignorePlay, DownloadThumbnailListener downloadThumbnailCallback) {
        // Without a camera nothing is fetched and the callback is never called.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null) {
            camera.downloadThumbnail(eosItem, ignorePlay, new EOSCamera.EOSCompleteOperation() {
                @Override
                public void handleComplete(EOSError eosError) {
                    // The completion reports ERROR_OK and the item, whatever eosError holds.
                    if (downloadThumbnailCallback != null) {
                        downloadThumbnailCallback.downloadedThumbnail(CCError.ERROR_OK, eosItem);
                    }
                }
            });
        }
    }

    /**
     * 表示するサムネイルがないDLItemのデータを転送
     * @param dlItemEos Download item
     * @param ignorePlay ignorePlay
     * @param downloadThumbnailCallback CallBack
     */
    public void downloadThumbnailDLItem(final CCDownloadItem dlItemEos, boolean ignorePlay, DownloadThumbnailListener downloadThumbnailCallback) {
        // An item cancelled before its thumbnail was fetched goes straight to result handling,
        // which leads into handleCancelResult. dlItemEos must be non-null, because the next line
        // dereferences it.
        if (dlItemEos != null && dlItemEos.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
            dlItemEos.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
            handleSaveResult(dlItemEos);
            return;
        }

        // Keyed by item ID so the completion can look the entry up and see whether it was
        // cancelled while the fetch was in flight.
        mRequestDownloadThumbItemList.put(dlItemEos.getEOSItem().getItemID(), dlItemEos);
        downloadThumbnailEosItem(dlItemEos.getEOSItem(), ignorePlay, new DownloadThumbnailListener() {
            @Override
            public void downloadedThumbnail(CCError err, EOSItem eosItem) {
                CCDownloadItem dlItem = mRequestDownloadThumbItemList.get(eosItem.getItemID());
                // A cancel that arrived during the fetch wins. The entry stays in the map until
                // finishSave clears it.
                if (dlItem != null && dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                    dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                    handleSaveResult(dlItem);
                    return;
                }

                // Runs only after the camera has delivered the thumbnail, so the helper sees the
                // fetched data.
                CCImageHandlingHelper.getInstance().getItemThumbnail(eosItem);

                if (dlItem != null) {
                    // The history entry is refreshed so the UI can show the fetched thumbnail.
                    mDownloadHistory.updateDownloadHistoryList(dlItem);
                }

                // In the save flow this callback calls SaveQueue.startDownloadItem, so the image
                // download starts only after the thumbnail arrives.
                if (downloadThumbnailCallback != null) {
                    downloadThumbnailCallback.downloadedThumbnail(err, eosItem);
                }

                // Removed only on the normal path, after the caller's callback has run.
                mRequestDownloadThumbItemList.remove(eosItem.getItemID());
            }
        });
    }

    /**
     * 保存状態を通知する
     *
     * @param state 保存状態
     */
    private void NotifySaveState(final SAVE_STATE state) {
        // The outer check avoids posting when no listener is set; the inner check covers a
        // listener that is cleared before the runnable runs.
        if (mDownloadStateCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadStateCallback != null) {
                        mDownloadStateCallback.onUpdateState(state);
                    }
                }
            });
        }
    }

    /**
     * 保存開始を通知する
     *
     * @param dlItem 画像
     */
    private void NotifySaveStart(final CCDownloadItem dlItem) {
        // Posted to the main looper like the other notifications, so the UI sees execute, progress
        // and state updates in the order they were posted.
        if (mDownloadStateCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadStateCallback != null) {
                        mDownloadStateCallback.onExecuteItem(dlItem);
                    }
                }
            });
        }
    }

    /**
     * 保存状態を通知する
     *
     * @param dlItem 画像
     */
    private void NotifySaveProgress(final CCDownloadItem dlItem) {
        if (mDownloadStateCallback != null) {
            // A new handler on the main looper, so this runs on the same queue as mHandler and
            // keeps the same ordering.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadStateCallback != null) {
                        mDownloadStateCallback.onUpdateProgress(dlItem);
                    }
                }
            });
        }
    }

    /**
     * 画像が追加されたことを通知する。
     *
     */
    private void NotifyAddedDLItem() {
        // One post per item, so a batch of n items produces n onAddedDLItem calls.
        if (mDownloadStateCallback != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDownloadStateCallback != null) {
                        mDownloadStateCallback.onAddedDLItem();
                    }
                }
            });
        }
    }

    /**
     * 画像保存を開始する
     *
     * @param eosItemList EOSカメラアイテムリスト
     * @param dlMode      ダウンロードモード
     * @param imgType     保存する画像の種類
     * @param callback    保存結果コールバック
     */
    public void startSaveImage(List<EOSItem> eosItemList, CCDownloadItem.DL_MODE dlMode,
                               CCDownloadItem.DL_IMG_TYPE imgType, SaveCallback callback) {
        // Order matters here: the counter and history checks read the previous mode before
        // changeDownloadMode overwrites it, and setImlNfcTrans reads the new mode after it.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # startSaveImage");

        // A null or empty list returns before any state, callback or counter changes.
        if (eosItemList == null || (eosItemList != null && eosItemList.size() == 0)) {
            return;
        }

        // Kept across batches, so items from a new batch queue behind any items still pending.
        if (mSaveQueue == null) {
            mSaveQueue = new SaveQueue();
        }

        // Replaces the previous batch's callback even when earlier items are still in the queue.
        mSaveCallback = callback;

        // For example, AUTO_TRANS_MOBILE after AUTO_TRANS_MOBILE keeps counting, while any other
        // mode, or auto transfer after PUSH, starts from zero.
        if (isNeedClearSaveCounter(dlMode)) {
            // カウントのクリア
            mSaveCounter.clearAllNum();
        }

        // History is wiped only when switching between auto transfer and PUSH; other modes append
        // a new group to the existing history.
        if (isNeedClearDLStateView(dlMode)) {
            // 前回の転送結果削除(動作履歴削除)
            mDownloadHistory.clearAllHistory();
        }

        // 保存状態を変更
        changeSaveState(SAVE_STATE.RUNNING);

        // DLModeを変更
        changeDownloadMode(dlMode);

        // Must follow changeDownloadMode because it reads mDLMode.
        setImlNfcTrans();

        ArrayList<CCDownloadItem> list = new ArrayList<>();
        for (int i = 0; i < eosItemList.size(); i++) {
            // If a cancel-all has started, the method returns before anything from this list is
            // enqueued or added to history.
            if (mSaveState.equals(SAVE_STATE.CANCELING)) {
                return;
            }

            EOSItem item = eosItemList.get(i);
            // Save items are built with 0 as the first argument and true as the last, where the
            // download path uses the running request count and false.
            CCDownloadItem dlItem = new CCDownloadItem(0, item, imgType, dlMode, true);
            // 画像が追加されたことを通知する。
            NotifyAddedDLItem();

            list.add(dlItem);
            // One request per item. Because the counter may not have been cleared, the count can
            // include items from earlier batches.
            mSaveCounter.incrRequestNum();
        }
        // The queue gets all the items first and the history gets them as one new group, so both
        // hold the same entries.
        mSaveQueue.enqueue(list);
        // Added as a single group, which later methods address as the last group.
        mDownloadHistory.addDownloadList(list);

        // 状態通知
        NotifySaveState(mSaveState);

        // In push and NFC mode the camera is told the expected total, and the queue starts only in
        // that call's completion.
        if (isPushOrNfcTrans()) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // The count sent is the running request count, which covers earlier batches when the
            // counter was kept.
            camera.notifyEstimateNumberOfImport(mSaveCounter.getRequestNum(), true, new EOSCamera.EOSCompleteOperation() {
                @Override
                public void handleComplete(EOSError eosError) {
                    mSaveQueue.execute();
                }
            });
        } else {
            // Other modes start the head item at once; execute does nothing if an item is already
            // executing.
            mSaveQueue.execute();
        }
    }

    /**
     * 画像保存をキャンセルする
     */
    public void cancelCurrentSaveImage() {
        // Cancels only the item now executing; the queue keeps running afterwards. A save must
        // have been started, because the queue is read before any check.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "CCDownloadManager # cancelCurrentSaveImage");

        CCDownloadItem saveDlItem = mSaveQueue.getExecuteDlQueueItem();
        EOSCamera camera  = EOSCore.getInstance().getConnectedCamera();
        // Without a connected camera there is nothing to cancel.
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        // Only acts during a running save, not while cancelling or finalizing.
        if (!mSaveState.equals(SAVE_STATE.RUNNING)) {
            return;
        }

        // 処理中の画像のステータスがDOWNLOADEDはスキップ
        if (saveDlItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED)) {
            // A DOWNLOADED item is already being written to the device, so it is left to finish.
            return;
        }

        // 画像DLキャンセルを行う
        mCCDownloader.cancelDownloadImage(saveDlItem, new CCDownloader.DownloadCancelCallback() {
            @Override
            public void onResult(CCDownloadItem dlItem) {
                // This callback only stamps the end time and logs the skip. Queue handling happens
                // when the downloader's result for the CANCELED item reaches handleSaveResult and
                // then handleCancelResult.
                if (dlItem != null) {
                    dlItem.setDLEndTime(Calendar.getInstance().getTime());

                    // キャンセルログ
                    CCAnalyticsManager.getInstance().setEventDownloadSkip(dlItem);
                }
            }
        });
    }

    /**
     * 画像保存のキャンセル時の処理実行
     *
     * @param dlItem DownloadItem
     */
    private void handleCancelResult(CCDownloadItem dlItem) {
        // キューの整理
        mSaveQueue.cancelQueue(dlItem.getDLId());

        // Clearing the flag lets the execute call below start the next head. cancelQueue above has
        // already removed the head.
        mSaveQueue.mIsExecuting = false;

        // ログ
        if (mSaveState.equals(SAVE_STATE.RUNNING)) {
            // Cancels are counted only during a normal run; the cancel-all paths count their own.
            mSaveCounter.incrCanceledNum();
        }

        // 動作履歴の更新
        mDownloadHistory.updateDownloadHistoryList(dlItem);

        // 画像ステータス変更
        dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);

        // 保存ステータスを送信
        NotifySaveProgress(dlItem);

        // 未処理のキューが残っているかチェック
        if (!mSaveQueue.execute()) {
            // キューに未処理分が存在していないならば転送を終了する
            if (mSaveCounter.isAllTried()) {
                // execute returns false on every path, so the all-tried check runs after each
                // cancellation. With every item saved, cancelled or failed, the batch ends here.
                handleSaveAllResult(dlItem);
                return;
            }
        }

        // tellNumberOfDataTransfer発行
        if (isPushOrNfcTrans()) {
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // The camera gets requested plus cancelled as its imported count, with the same sum
            // that execute and notifyFinishToCamera use.
            camera.notifyNumberOfImported(mSaveCounter.getRequestedNum() + mSaveCounter.getCanceledNum(), true, null);
        }
    }

    /**
     * 残り画像をすべて失敗として終了する
     *
     */
    private void failSaveAllImage() {

        // 転送完了の場合は失敗画像除外
        if (mSaveCounter.isAllTried()) {
            // Nothing is marked failed once every request already has an outcome.
            return;
        }

        // 失敗結果インクリメント
        if (mSaveQueue != null) {
            // Without an executing item no counts change, but COMPLETED is still sent.
            CCDownloadItem executeDlQueueItem = mSaveQueue.getExecuteDlQueueItem();
            if (executeDlQueueItem != null) {
                int dlId = executeDlQueueItem.getDLId();
                int groupCnt = executeDlQueueItem.getDownloadGroup();
                if (mDownloadHistory.countDownloadGroup() > 0) {
                    // Walks from the executing item's DLId to the size of the last group, inside
                    // the executing item's group: with DLId 2 and a last group of 5, items 2, 3
                    // and 4 become ERROR and the failed count rises by 3.
                    int countItem = mDownloadHistory.lastDownloadGroup().getCount();
                    for (; dlId < countItem; dlId++) {
                        CCDownloadItem dlItem = mDownloadHistory.getDownloadGroupItem(groupCnt, dlId);
                        dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.ERROR);

                        // 動作履歴の更新
                        mDownloadHistory.updateDownloadHistoryList(dlItem);

                        // 保存ステータスを送信
                        NotifySaveProgress(dlItem);

                        // ログ失敗インクリメント
                        mSaveCounter.incrFailedNum();
                    }
                }
            }
        }

        // 保存状態を送信し転送完了を送信する
        NotifySaveState(SAVE_STATE.COMPLETED);
    }

    /**
     * AutoTransの残り画像を全て失敗として終了する
     *
     */
    private void failCyreRelAllImage() {

        // 転送完了の場合は中断画像除外
        if (mSaveCounter.isAllTried()) {
            // Nothing is marked once every request already has an outcome.
            return;
        }

        // ログ失敗インクリメント
        if (mDownloadHistory != null) {
            // Only the first item of each history group is checked.
            for (int i = 0; i < mDownloadHistory.countDownloadGroup(); i++) {
                CCDownloadItem dlItem = mDownloadHistory.getDownloadGroupItem(i, 0);

                // 実行中の場合は試行カウントから除外
                if(dlItem.getDownloadItemState() ==CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING){
                    // An item that was downloading had been counted as tried, so that count is
                    // taken back before it is marked failed.
                    mSaveCounter.decrTriedNum();
                }

                // Only WAITING and DOWNLOADING items are failed; finished, failed or cancelled
                // ones keep their state.
                if (dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.WAITING ||
                        dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING) {
                    dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.ERROR);

                    // 動作履歴の更新
                    mDownloadHistory.updateDownloadHistoryList(dlItem);

                    // 保存ステータスを送信
                    NotifySaveProgress(dlItem);

                    mSaveCounter.incrFailedNum();
                }
            }
        }

        // 保存状態を送信し転送完了を送信する
        NotifySaveState(SAVE_STATE.COMPLETED);
    }

    /**
     * 画像保存を全てキャンセルする
     *
     */
    public void cancelSaveAllImage(DownloadStateCancelCallback mCancelCallback) {
        // Cancels the whole running save: the downloader is asked to stop the executing item, and
        // the remaining items are cancelled in its callback.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # cancelSaveAllImage");

        // Stored before the checks, so a call that returns early still leaves this callback set
        // for a later cancel.
        mDownloadStateCancelCallback = mCancelCallback;

        EOSCamera camera  = EOSCore.getInstance().getConnectedCamera();
        // Only a running save on a connected camera can be cancelled; otherwise the callback is
        // never invoked.
        if ((camera == null) || (!camera.isConnected()) || !(mSaveState.equals(SAVE_STATE.RUNNING))) {
            return;
        }

        // CANCELING makes the per-item result and progress handlers ignore further updates from
        // the downloader.
        changeSaveState(SAVE_STATE.CANCELING);

        // The last group is assumed to exist, which holds after any startSaveImage that enqueued
        // items.
        mDownloadHistory.getDownloadGroup(mDownloadHistory.countDownloadGroup() - 1).setDownloadEndDate(Calendar.getInstance().getTime());

        // キャンセルログ
        CCAnalyticsManager.getInstance().setEventDownloadCancel(mDownloadHistory);

        // With no save queue, neither cleanup nor onComplete runs.
        if (mSaveQueue != null) {
            // The executing item is handed to the downloader so it can stop that transfer.
            final CCDownloadItem saveDlItem = mSaveQueue.getExecuteDlQueueItem();

            // 画像DLキャンセルを行う
            mCCDownloader.cancelDownloadImage(saveDlItem, new CCDownloader.DownloadCancelCallback() {
                @Override
                public void onResult(CCDownloadItem dlItem) {
                    // Outside auto transfer, the state goes back to WAITING before the cleanup runs.
                    if (mDLMode != CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) {
                        changeSaveState(SAVE_STATE.WAITING);
                        // カメラに通知
                        handleCancelAllResult();
                    } else {
                        // In auto transfer the state is still CANCELING here, which
                        // cancelCyrerelAllImage needs before it walks the groups.
                        cancelCyrerelAllImage();
                    }

                    // Reads the field, not the parameter, so a later cancelSaveAllImage call that
                    // replaced it would be the one notified.
                    if (mDownloadStateCancelCallback != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadStateCancelCallback.onComplete();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 画像保存の全てキャンセル時の処理実行
     *
     */
    private void handleCancelAllResult() {
        // Marks every unfinished item from the executing one onward as CANCELED, clears the queue,
        // tells the camera, reports COMPLETED and ends the save.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # handleCancelAllResult");

        CCDownloadItem executeDlQueueItem = null;
        // An executing item is used only while the queue says it is executing; otherwise the
        // per-item loop is skipped.
        if ((mSaveQueue != null) && mSaveQueue.mIsExecuting) {
            executeDlQueueItem = mSaveQueue.getExecuteDlQueueItem();
        }
        if (executeDlQueueItem != null) {
            int dlId = executeDlQueueItem.getDLId();
            int groupCnt = executeDlQueueItem.getDownloadGroup();

            // 実行中の画像以降を全てキャンセル
            if (mDownloadHistory.countDownloadGroup() > 0) {
                // Same range as failSaveAllImage: from the executing item's DLId up to the size of
                // the last group, within the executing item's group.
                int countItem = mDownloadHistory.lastDownloadGroup().getCount();
                for (; dlId < countItem; dlId++) {
                    CCDownloadItem dlItem = mDownloadHistory.getDownloadGroupItem(groupCnt, dlId);

                    // 完了済みもしくは失敗済みでなければ、キャンセルとする
                    if (dlItem.getDownloadItemState() != CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED &&
                            dlItem.getDownloadItemState() != CCDownloadItem.DOWNLOAD_ITEM_STATE.ERROR) {
                        // DOWNLOADED and ERROR items keep their outcome; every other item in range
                        // becomes CANCELED and is counted once.
                        dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);

                        // 動作履歴の更新
                        mDownloadHistory.updateDownloadHistoryList(dlItem);

                        // ログ
                        mSaveCounter.incrCanceledNum();
                    }

                    // 保存ステータスを送信
                    NotifySaveProgress(dlItem);
                }
            }
        }

        // キューを全てキャンセル
        if(mSaveQueue != null){
            // Also clears mIsExecuting, so the download queue can run after finishSave.
            mSaveQueue.cancelAllQueue();
        }

        // キャンセルが完了したものとしてnotifyFinishを実行する
        notifyFinishToCamera(CCError.create(CCError.TYPE.CC_ERROR_DL_CANCEL_CAMERA));

        // This unlock also runs in auto-transfer mode, where notifyFinishToCamera's own branch
        // skips it.
        if (!isPushOrNfcTrans()) {
            changeCameraLockState(false);
        }
        // 転送結果を通知
        NotifySaveState(SAVE_STATE.COMPLETED);

        // Called directly on the current thread, not posted, and before finishSave clears the
        // callback.
        if (mSaveCallback != null) {
            mSaveCallback.onResult(CCError.create(CCError.TYPE.CC_ERROR_DL_ALL_CANCELLED), null);
        }

        // 終了処理
        finishSave();
    }

    /**
     * 画像保存を全てキャンセルする(AutoTrans用)
     *
     */
    public void cancelCyrerelAllImage() {
        // Auto-transfer version of cancel-all. It walks the first item of each history group, not
        // a range of the last group.
        CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "CCDownloadManager # cancelCyrerelAllImage");

        EOSCamera camera  = EOSCore.getInstance().getConnectedCamera();
        // Without a connected camera, nothing is cancelled and no callbacks run.
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        // When the queue exists but the state is neither RUNNING nor CANCELING, the queue is still
        // cleared and COMPLETED is still reported.
        if (mSaveQueue != null) {
            // 実行中の画像以降を全てキャンセル
            if (mSaveState.equals(SAVE_STATE.RUNNING) || mSaveState.equals(SAVE_STATE.CANCELING)) {
                // Forces CANCELING, so download callbacks that arrive during the walk are ignored.
                changeSaveState(SAVE_STATE.CANCELING);
                if (mDownloadHistory != null) {
                    for (int i = 0; i < mDownloadHistory.countDownloadGroup(); i++) {
                        // Only index 0 of each group is read.
                        CCDownloadItem dlItem = mDownloadHistory.getDownloadGroupItem(i, 0);

                        // ダウンロード・コンバート処理のキャンセル時には試行カウントから除外
                        if (dlItem != null) {

                            // The tried count is lowered when the queue's executing item is still
                            // WAITING; otherwise it is lowered only if this group's item is
                            // DOWNLOADING or TRANSCODEDBLOCK.
                            if ((mSaveQueue.mExecuteDlQueueItem != null) &&
                                    (mSaveQueue.mExecuteDlQueueItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.WAITING)) {
                                mSaveCounter.decrTriedNum();
                            } else if (dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING ||
                                    dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK){
                                // A transfer that was started but never finished is not counted as
                                // tried.
                                mSaveCounter.decrTriedNum();
                            }

                            // 対象画像のステータスを変更
                            if (dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.WAITING ||
                                    dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADING ||
                                    dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.TRANSCODEDBLOCK) {
                                // WAITING, DOWNLOADING and TRANSCODEDBLOCK become CANCELED; any
                                // other state is left alone.
                                dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);

                                // 動作履歴の更新
                                mDownloadHistory.updateDownloadHistoryList(dlItem);

                                // 保存ステータスを送信
                                NotifySaveProgress(dlItem);

                                // Each item that changes state adds one to the cancelled count.
                                mSaveCounter.incrCanceledNum();
                            }
                        }
                    }
                }
            }

            // キューを全てキャンセル
            mSaveQueue.cancelAllQueue();
        }

        // 転送結果を通知
        NotifySaveState(SAVE_STATE.COMPLETED);

        // Same callback contract as handleCancelAllResult: the all-cancelled error and a null
        // item.
        if (mSaveCallback != null) {
            mSaveCallback.onResult(CCError.create(CCError.TYPE.CC_ERROR_DL_ALL_CANCELLED), null);
        }

        // 終了処理
        finishSave();
    }

    /**
     * ログ保存状態をクリアするかを判断する
     *
     */
    private boolean isNeedClearSaveCounter(CCDownloadItem.DL_MODE dlMode) {
        // No mode means the counter is kept.
        if (dlMode == null) {
            return false;
        }
        // Auto Transfer以外、またはAuto Transfer時にPushの状態が残っている場合はクリアする
        if (dlMode != CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE || mPreviousDLMode == CCDownloadItem.DL_MODE.PUSH) {
            // mPreviousDLMode still holds the last batch's mode here, because startSaveImage calls
            // this before changeDownloadMode.
            return true;

        // それ以外はクリアしない
        } else {
            return false;
        }
    }

    /**
     * 転送状態表示をクリアするかを判断する
     *
     */
    private boolean isNeedClearDLStateView(CCDownloadItem.DL_MODE dlMode) {
        // No mode means the history is kept.
        if (dlMode == null) {
            return false;
        }
        // Auto TransferとPushの切り替わりの場合
        if (dlMode == CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) {
            // Auto transfer after PUSH starts a fresh history.
            if (mPreviousDLMode == CCDownloadItem.DL_MODE.PUSH) {
                return true;
            }
        } else if (dlMode == CCDownloadItem.DL_MODE.PUSH) {
            // PUSH after auto transfer starts a fresh history; every other pair keeps it.
            if (mPreviousDLMode == CCDownloadItem.DL_MODE.AUTO_TRANS_MOBILE) {
                return true;
            }
        }
        // For example, PULL after PULL, or auto transfer after auto transfer, keeps the earlier
        // groups.
        return false;
    }

    /**
     * UserSettingに依存する設定の状態を返す
     *
     * @return 設定状態
     */
    public boolean isTranscodeUserSetting() {
        // False unless a camera is connected and supports transcoded block transfer.
        EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();
        if ((connectedCamera != null) && connectedCamera.isConnected()) {
            boolean isSupport = connectedCamera.getIsSupportTranscodedBlockTransfer();
            if (!isSupport){
                return false;
            }

            // Pull modes follow the app's user setting.
            if (mDLMode == CCDownloadItem.DL_MODE.PULL || mDLMode == CCDownloadItem.DL_MODE.SINGLE_PULL) {
                return CCUserSetting.getInstance().isTransCode();
            } else if (mDLMode == CCDownloadItem.DL_MODE.PUSH) {
                // Pushの場合はカメラの設定に従う
                int transcodeConfig = EOSCore.getInstance().getConnectedCamera().getImportData().getTranscode();
                // In PUSH mode only a camera transcode value of 1 enables it. Any other mode,
                // including auto transfer and NFC, falls through to false.
                return transcodeConfig == 1;
            }
        }
        return false;
    }

    /**
     * 画像をダウンロードする。
     *
     * @param eosItemList EOSカメラアイテムリスト
     * @param dlMode      ダウンロードモード
     * @param imgType     保存する画像の種類
     * @param callback    ダウンロード結果コールバック
     */
    public void startDownloadImage(List<EOSItem> eosItemList, CCDownloadItem.DL_MODE dlMode, CCDownloadItem.DL_IMG_TYPE imgType, DownloadCallback callback) {
        // Download-only path: items are fetched and passed to the DownloadCallback, with no
        // gallery save, history or camera notifications.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # startDownloadImage");

        // A null or empty list, a null mode or a null callback returns without touching any state.
        if (eosItemList == null || (eosItemList != null && eosItemList.size() == 0) || dlMode == null || callback == null) {
            return;
        }

        // Created once and kept, so new items queue behind any still pending.
        if (mDownloadQueue == null) {
            mDownloadQueue = new DownloadQueue();
        }

        // Replaces the previous callback, which then stops receiving results for items still
        // queued from an earlier call.
        mDownloadCallback = callback;

        // カウントのクリア
        mDownloadCounter.clearAllNum();

        // ステータス変更
        changeDLState(DL_STATE.RUNNING);

        // The counter is zeroed first, so within one call the items get IDs 0, 1, 2 and so on from
        // the running request count.
        ArrayList<CCDownloadItem> list = new ArrayList<>();
        for (EOSItem item : eosItemList) {
            CCDownloadItem dlItem = new CCDownloadItem(mDownloadCounter.getRequestNum(), item, imgType, dlMode, false);
            list.add(dlItem);

            // インクリメント
            mDownloadCounter.incrRequestNum();
        }
        // Enqueued as one block so the queue order matches the list order.
        mDownloadQueue.enqueue(list);
        // Does not start while the save queue is executing; finishSave restarts it later.
        mDownloadQueue.execute();
    }

    /**
     * 画像をすべてキャンセルする
     */
    public void cancelDownloadAllImage(boolean flg, DownloadCancelCallback callback) {
        // Does nothing without a connected camera, and does nothing while already CANCELING, so
        // the callback is not called in those cases.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, String.format("CCDownloadManager # cancelDownloadAllImage : mDLState = %s", mDLState.toString()));
        final EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();
        if ((connectedCamera == null) || (!connectedCamera.isConnected())) {
            return;
        }

        // ステータスをキャンセルへ
        switch (mDLState) {
            // Nothing is running, so the caller is told at once.
            case WAITING:
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, String.format("CCDownloadManager # onCanceled : mDLState = %s", mDLState.toString()));
                if (callback != null) {
                    callback.onCanceled();
                }
                break;
            case RUNNING:
                // CANCELING blocks a second cancel until postCancelDownloadAll sets WAITING.
                changeDLState(DL_STATE.CANCELING);
                // With flg the local cleanup and callback run right away, without waiting for the
                // camera; otherwise they run in the camera's completion.
                if (flg) {
                    connectedCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, true, null);
                    postCancelDownloadAll(callback);
                } else {
                    connectedCamera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_IMAGE, false, new EOSCamera.EOSCompleteOperation() {
                        @Override
                        public void handleComplete(EOSError eosError) {
                            postCancelDownloadAll(callback);
                        }
                    });
                }
                break;
            // CANCELING falls here and is ignored.
            default:
                break;
        }
    }

    private void postCancelDownloadAll(DownloadCancelCallback callback) {
        // Clears pending items and sets WAITING before the caller's onCanceled runs. It runs on
        // whatever thread delivers the camera completion.
        mDownloadQueue.cancelAllQueue();
        finishDownload();
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, String.format("CCDownloadManager # onCanceled : mDLState = %s", mDLState.toString()));
        if (callback != null) {
            callback.onCanceled();
        }
    }

    /**
     * 画像種別を決定する
     *
     * @param dlItem CCDownloadItem
     * @return 画像種別
     */
    private CCDownloadItem.DL_IMG_TYPE getDownloadType(CCDownloadItem dlItem) {
        // Chooses what to fetch and records the result kind on the item; every branch calls
        // getConnectedCamera without a null check, so a camera must be connected.
        CCDownloadItem.DL_IMG_TYPE type;
        EOSItem eosItem = dlItem.getEOSItem();
        // Checked first: a non-RAW item in CAPTURE mode on an MPF-capable camera gets MPF and
        // skips the resize logic, with no result type set on this branch.
        if (dlItem.getDlMode().equals(CCDownloadItem.DL_MODE.CAPTURE) &&
                !CCFile.isRaw(eosItem.getItemName()) &&
                EOSCore.getInstance().getConnectedCamera().getIsSupportMPF()) {
            // MPF取得可能ならMPF
            type = CCDownloadItem.DL_IMG_TYPE.MPF;
        } else if (CCFile.isRaw(eosItem.getItemName())) {
            // SI or プレビュー画像
            if (EOSCore.getInstance().getConnectedCamera().getIsSupportSubImageDownload()) {
                // RAW from this camera: SUB_IMAGE when the resize setting applies, else
                // SUB_IMAGE_LARGE. RAW shot by another camera gets PREVIEW.
                if (!eosItem.getIsOtherCamera()) {
                    // 本体
                    if (CCFile.isResizeSettingForSaveImageSize(dlItem)) {
                        type = CCDownloadItem.DL_IMG_TYPE.SUB_IMAGE;
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = SUB_IMAGE");
                    } else {
                        type = CCDownloadItem.DL_IMG_TYPE.SUB_IMAGE_LARGE;
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = SUB_IMAGE_LARGE");
                    }
                } else {
                    // 他のカメラで撮影された画像の場合
                    type = CCDownloadItem.DL_IMG_TYPE.PREVIEW;
                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = PREVIEW");
                }
            } else {
                // A camera without sub-image download gives PREVIEW for every RAW item.
                type = CCDownloadItem.DL_IMG_TYPE.PREVIEW;
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = PREVIEW");
            }
            // Every RAW branch records RAW_JPEG as the result kind.
            dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.RAW_JPEG);
        } else {
            // Non-RAW from this camera: if the resize setting applies and the camera can resize
            // this JPEG, the result is SUB_IMAGE when supported, else RESIZE, and the result kind
            // is JPEG_RESIZE.
            if (!eosItem.getIsOtherCamera()) {
                // 本体
                if (CCFile.isResizeSettingForSaveImageSize(dlItem)) {
                    // If the setting applies but this JPEG cannot be resized by the camera, the
                    // full original is fetched.
                    if (CCFile.isResizableJpegSizeByCamera(dlItem.getEOSItem())) {
                        // インポートサイズ
                        if (EOSCore.getInstance().getConnectedCamera().getIsSupportSubImageDownload()) {
                            type = CCDownloadItem.DL_IMG_TYPE.SUB_IMAGE;
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = SUB_IMAGE");
                        } else {
                            type = CCDownloadItem.DL_IMG_TYPE.RESIZE;
                            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = RESIZE");
                        }
                        dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.JPEG_RESIZE);
                    } else {
                        // インポートサイズ以外
                        type = CCDownloadItem.DL_IMG_TYPE.ORIGINAL;
                        // Recorded as JPEG_ORIGINAL because the full file is fetched.
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = ORIGINAL");
                        dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.JPEG_ORIGINAL);
                    }
                } else {
                    // With no resize setting, the original is always fetched.
                    type = CCDownloadItem.DL_IMG_TYPE.ORIGINAL;
                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = ORIGINAL");
                    dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.JPEG_ORIGINAL);
                }
            } else {
                // 他のカメラで撮影された画像
                type = CCDownloadItem.DL_IMG_TYPE.ORIGINAL;
                // Images from another camera are always fetched as originals.
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # DlImgType = ORIGINAL");
                dlItem.setDLImgResultType(CCDownloadItem.DL_IMG_RESULT_TYPE.JPEG_ORIGINAL);
            }
        }
        return type;
    }

    /**
     * インポート開始前のエラーが発生したか
     *
     * @return true:インポート開始前のエラーが発生した
     */
    public boolean isImporErr() {
        // True only during the second after a pre-save import error.
        return mIsImportErr;
    }

//------------------------------------------------------------------------------------------------
    /**
     * EOSEventListener notification handling. @see EOSEventListener
     *
     * @param eventType : EOS Event type
     * @param eosObject : EOSBase camera event source object
     * @param eosEvent  : EOSEvent event object
     */
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object eosObject, EOSEvent eosEvent) {
        // Event IDs not listed below are ignored.
        EOSEvent.EventID eventID = eosEvent.getEventID();

        switch (eventID) {
            // A new connection drops the IML NFC flag from any earlier session.
            case EOS_EVENT_CAMERA_CONNECTED:
                mIsImlNfcTrans = false;
                break;
            // On disconnect, partial data is cleaned up, push mode is left and the manager is
            // finalized, which also removes this listener.
            case EOS_EVENT_CAMERA_DISCONNECTED:
                // 保存中状態である場合
                if (mSaveState == SAVE_STATE.RUNNING) {
                    // Only the item being saved can have partial data.
                    if (mSaveQueue != null) {
                        CCDownloadItem dlItem = mSaveQueue.getExecuteDlQueueItem();
                        if (dlItem != null) {
                            // 画像データ削除
                            EOSItem item = dlItem.getEOSItem();
                            // Only non-still items that never reached DOWNLOADED have their file
                            // deleted.
                            if ((item != null) && (item.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL)) {
                                if (dlItem.getDownloadItemState() != CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED) {
                                    CCFile.deleteFile(dlItem);
                                }
                            }
                        }
                    }
                }
                // Push転送モードの解除
                if (CCAppModeManager.getInstance().isPushTransMode()) {
                    // Push mode is left before finalize, so finalize's failure notifications
                    // already see it off.
                    CCAppModeManager.getInstance().setIsPushTransMode(false);
                }
                // Called directly, so the manager needs initialize again before it can take
                // further saves.
                finalize();
                break;
            // An import error can come before any save has set a mode.
            case EOS_EVENT_IMPORT_ERROR:
                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL, "handleEvent # EOS_EVENT_IMPORT_ERROR");

                // With no mode set, NFC_TRANS or PUSH is chosen so that isPushOrNfcTrans is true
                // and the camera gets finish notifications.
                if (mDLMode == null) {
                    if (CCConnectionManager.getInstance().isNfcTouchTrans()) {
                        changeDownloadMode(CCDownloadItem.DL_MODE.NFC_TRANS);
                    } else {
                        changeDownloadMode(CCDownloadItem.DL_MODE.PUSH);
                    }
                }

                // Before a save has started, on a non-IML camera, the error is handled as a
                // pre-import error; otherwise the running save is cancelled.
                if (isPreImportError()) {
                    handlePreImportError();
                } else {
                    // No cancel callback is passed; the call does nothing unless a save is
                    // RUNNING.
                    cancelSaveAllImage(null);
                }
                break;
            case EOS_EVENT_ITEM_REMOVED:
                // The event argument is assumed to be the removed EOSItem.
                EOSItem eosItem = (EOSItem) eosEvent.getEventArg();
                removeDLItemMap(eosItem);
                break;
        }
    }

    /**
     * IML以外のカメラで保存開始前にインポートエラーとなったか判定する
     *
     * @return true:保存開始前のインポートエラー
     */
    private boolean isPreImportError() {
        // result is never changed, so the method returns true only from the inner branch.
        boolean result = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && (camera.isConnected())) {
            // IML-type cameras never take this path.
            if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                // WAITING means no save has started, so the error came before any transfer.
                if (mSaveState == SAVE_STATE.WAITING) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * 保存開始前のインポートエラーを処理する
     */
    private void handlePreImportError() {
        // Cancels everything on the camera and runs the cancel-all cleanup, even though no save
        // was running.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # handlePreImportError");

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && (camera.isConnected())) {
            // Set only while a camera is connected, so isImporErr stays false otherwise.
            mIsImportErr = true;

            // The second argument is false and no completion is given, so the cleanup below runs
            // without waiting for the camera.
            camera.downloadCancelAll(EOSCamera.EOSCancelTarget.EOS_CANCEL_TARGET_ALL, false, null);
            // With no save executing, the per-item loop is skipped; the camera still gets a cancel
            // finish and listeners get COMPLETED.
            handleCancelAllResult();

            // 一定時間後にエラー状態を解除する
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs one second later on the main looper, whatever has happened in between.
                    mIsImportErr = false;
                }
            }, 1000L);
        }
    }

//------------------------------------------------------------------------------------------------
//******************************************************************************
//
// カウンタクラス
//
//******************************************************************************

    /**
     * 画像保存カウンタ
     *
     */
    class DLCounter {
        /**
         * 要求枚数
         */
        private int mRequestNum;

        /**
         * 受信要求済み数
         */
        private int mRequestedNum;

        /**
         * 保存完了数
         */
        private int mSavedNum;

        /**
         * キャンセル数
         */
        private int mCanceledNum;

        /**
         * 保存試行枚数
         */
        private int mTriedNum;

        /**
         * 保存失敗枚数
         */
        private int mFailedNum;

        /**
         * DLCounter constructor
         */
        DLCounter() {
            // All six counts start at zero.
            clearAllNum();
        }

        /*
         ******************************************************************************
         *
         * カウントゲッター
         *
         ******************************************************************************
         */
        public synchronized int getRequestNum() {
            // Number of items asked for; the save counter can cover several batches.
            return mRequestNum;
        }

        public synchronized int getRequestedNum() {
            return mRequestedNum;
        }

        public synchronized int getSavedNum() {
            return mSavedNum;
        }

        public synchronized int getCanceledNum() {
            return mCanceledNum;
        }

        public synchronized int getTriedNum() {
            return mTriedNum;
        }

        public synchronized int getFailedNum() {
            return mFailedNum;
        }

        /*
         ******************************************************************************
         *
         * カウントインクリメント
         *
         ******************************************************************************
         */

        /**
         * number of images to be saved + 1
         *
         */
        public synchronized void incrRequestNum() {
            // Called once per item when it is queued, before any transfer.
            mRequestNum++;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # incrRequestNum - mRequestNum " + mRequestNum);
        }

        /**
         * number of completed save requests + 1
         */
        public synchronized void incrRequestedNum() {
            mRequestedNum++;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # incrRequestedNum - mRequestedNum " + mRequestedNum);
        }

        /**
         * number of saved images is incremented
         */
        public synchronized void incrSavedNum() {
            mSavedNum++;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # incrSavedNum - mSavedNum " + mSavedNum);
        }

        /**
         * number of cancellations + 1
         */
        public synchronized void incrCanceledNum() {
            mCanceledNum++;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # incrCanceledNum - mCanceledNum " + mCanceledNum);
        }

        /**
         * number of save attempts incremented
         */
        public synchronized void incrTriedNum() {
            mTriedNum++;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # incrTriedNum - mTriedNum " + mTriedNum);
        }

        /**
         * number of save attempts decrement
         */
        public synchronized void decrTriedNum() {
            // Used by the auto-transfer fail and cancel paths to undo the count for a transfer
            // that never finished.
            mTriedNum--;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # decrTriedNum - mTriedNum " + mTriedNum);
        }

        /**
         * number of failed saves is incremented
         */
        public synchronized void incrFailedNum() {
            mFailedNum++;
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, ">>>>>>>>>> SaveQueue # incrFailedNum - mFailedNum " + mFailedNum);
        }

        /*
         ******************************************************************************
         *
         * カウントクリア
         *
         ******************************************************************************
         */

        /**
         * clear all counters
         */
        public synchronized void clearAllNum() {
            // Tried is zeroed too, though none of the completion checks below read it.
            mRequestNum = 0;
            mRequestedNum = 0;
            mSavedNum = 0;
            mCanceledNum = 0;
            mTriedNum = 0;
            mFailedNum = 0;
        }

        /*
         ******************************************************************************
         *
         * トライ完了／保存完了
         *
         ******************************************************************************
         */

        /**
         * true if all attempts have been made
         *
         * @return true: All attempts to be saved have been made
         */
        public synchronized boolean isAllTried() {
            // An empty request count never counts as finished.
            if (mRequestNum == 0) {
                return false;
            }

            // 完了枚数 = 保存完了 + キャンセル + 保存失敗数
            if (mRequestNum == (mSavedNum + mCanceledNum + mFailedNum)) {
                // For example, 5 requests with 3 saved, 1 cancelled and 1 failed gives 3 + 1 + 1 =
                // 5, so every item has an outcome.
                return true;
            } else {
                return false;
            }
        }

        /**
         * Downloadの場合はmSavedNumは更新されないためこちらの関数を使用する
         *
         * @return true: All attempts to be downloaded have been made
         */
        public synchronized boolean isDownloadAllTried() {
            // An empty request count never counts as finished.
            if (mRequestNum == 0) {
                return false;
            }

            // 完了枚数 = 受信要求済み + キャンセル + 保存失敗
            if (mRequestNum == (mRequestedNum + mCanceledNum + mFailedNum)) {
                // For example, 3 requests with 3 requested results gives 3 = 3 + 0 + 0, so the
                // download batch is done.
                return true;
            } else {
                return false;
            }
        }

        /**
         * true if saving is completed
         *
         * @return true: Saving is completed
         */
        public synchronized boolean isAllSaved() {
            // An empty request count never counts as saved.
            if (mRequestNum == 0) {
                return false;
            }

            // Any partial failure rules out a full save.
            if (isPartFailed()) {
                return false;
            }

            // Cancelled items count as saved here: 4 requests, 3 saved and 1 cancelled gives true.
            // 2 requests that both failed give false.
            if (mRequestNum == (mSavedNum + mCanceledNum)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * true if all items are canceled
         *
         * @return true: All items are canceled
         */
        public synchronized boolean isAllCanceled() {
            // An empty request count is never all cancelled.
            if (mRequestNum == 0) {
                return false;
            }

            // True only when every request was cancelled, for example 3 of 3.
            if (mCanceledNum == mRequestNum) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * true if part failed in save
         *
         * @return true: Part failed in save
         */
        public synchronized boolean isPartFailed() {
            // An empty request count never counts as a partial failure.
            if (mRequestNum == 0) {
                return false;
            }

            // Needs at least one failure, not every item failed, and at least one saved: 5
            // requests, 2 saved and 1 failed give true, while 0 saved and 3 failed give false.
            if ((mFailedNum > 0) && (mFailedNum != mRequestNum) && (mSavedNum > 0)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Queue for Save Request
     *
     */
    private class SaveQueue {
        /**
         * Save Queue
         */
        private LinkedList<CCDownloadItem> mQueue;
        /**
         * True from execute until dequeue, cancelQueue's caller or cancelAllQueue clears it; while
         * true, execute starts nothing and the download queue waits.
         */
        private boolean mIsExecuting;
        /**
         * The head that execute picked. It stays set after the queue is cleared, so getters can
         * still return the last item.
         */
        private CCDownloadItem mExecuteDlQueueItem;

        /**
         * SaveQueue constructor
         */
        SaveQueue() {
            // A new queue is empty and idle.
            mIsExecuting = false;
            mQueue = new LinkedList<>();
        }

        public ArrayList<CCDownloadItem> getDownloadItems() {
            // A copy, so callers can iterate it while the queue changes.
            ArrayList<CCDownloadItem> queueList = new ArrayList<>(mQueue);
            return queueList;
        }

        /**
         * Return request now executing in queue.
         *
         * @return ExecuteDlQueueItem
         */
        public CCDownloadItem getExecuteDlQueueItem() {
            return mExecuteDlQueueItem;
        }

        /**
         * キューが空か
         *
         * @return if queue is empty return true
         */
        public boolean isEmpty() {
            // True for a missing or empty list.
            return (mQueue == null || mQueue.isEmpty());
        }

        /**
         * Put image save request into queue
         *
         * @return true: successfully enqueued
         */
        public boolean enqueue(ArrayList<CCDownloadItem> dlItems) {
            // Locks on this queue so adds do not interleave with removals.
            synchronized (SaveQueue.this) {
                mQueue.addAll(dlItems);
                return true;
            }
        }

        /**
         * queue request dequeue.
         *
         * @return true:successfully dequeued
         */
        public boolean dequeue() {
            // 待ちのものがあるか
            boolean dequeued = false;
            // Removes the head, which is the item that just finished; the size check is done
            // outside the lock.
            if (mQueue.size() > 0) {
                synchronized (SaveQueue.this) {
                    mQueue.remove(0);
                    dequeued = true;
                }
            }

            // Cleared even when nothing was removed, so the next execute can start.
            mIsExecuting = false;

            // 次のキューを実行
            if (mQueue.size() > 0) {
                // Starts the next item directly when items remain.
                execute();
            }
            return dequeued;
        }

        /**
         * cancel queue request.
         *
         * @param id : Queue ID to cancel
         * @return boolean
         */
        public boolean cancelQueue(int id) {
            // Removes the head element; id is only checked to be non-negative and is not matched
            // against any item.
            synchronized (SaveQueue.this) {
                if (mQueue == null || mQueue.size() == 0) {
                    return false;
                }
                if (id < 0) {
                    return false;
                }

                // The head is the executing item, since execute never removes it.
                mQueue.remove(0);
                return true;
            }
        }

        /**
         * cancel all queue request.
         *
         * @return true:Success to CancelAll
         */
        public boolean cancelAllQueue() {
            // Leaves mExecuteDlQueueItem in place but clears the flag, so currentSaveImage still
            // returns the last item.
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager.SaveQueue # cancelAllQueue");
            synchronized (SaveQueue.this) {
                if (mQueue == null) {
                    return false;
                }
                // Drops every pending item in one step; those items get no result callbacks.
                mQueue.clear();
                mIsExecuting = false;
                return true;
            }
        }

        /**
         * Pause queue request execute.
         *
         * @return false
         */
        public boolean pause() {
            // 実行中でなければ実施しない
            if (!SAVE_STATE.RUNNING.equals(mSaveState)) {
                // Acts only during a running save on a non-empty queue, and returns false on every
                // path.
                return false;
            }

            // キューが空なら実施しない
            if (mQueue.isEmpty()) {
                // Nothing to pause.
                return false;
            }

            // 実行中の受信要求を取得
            mSaveQueue.cancelQueue(mExecuteDlQueueItem.getDLId());

            // 要求をキューに戻す
            mQueue.add(0, mExecuteDlQueueItem);
            // The executing item is put back at the head through the outer queue reference, and
            // clearing the flag lets execute pick it up again.
            mIsExecuting = false;

            // Even a successful pause returns false.
            return false;
        }

        /**
         * execute the head of the queue
         *
         * @return boolean
         */
        private boolean execute() {
            // 待機中かつ、キューの要素数が1つ以上であること

            if (mQueue.isEmpty() || mIsExecuting) {
                // Starts only when idle and the queue holds items; otherwise nothing changes.
                return false;
            }

            // The head is read but not removed, and it stays in the list until dequeue or a
            // cancel.
            mExecuteDlQueueItem = mQueue.get(0);
            // A null head leaves the queue idle.
            if (mExecuteDlQueueItem == null) {
                return false;
            }
            
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "SaveQueue # execute - itemName : " + 
                    mExecuteDlQueueItem.getEOSItem().getItemName() + ", state : " +
                    mExecuteDlQueueItem.getDownloadItemState().toString());

            // 試行枚数増加
            mSaveCounter.incrTriedNum();

            // ステータスを実行中に変更
            NotifySaveStart(mExecuteDlQueueItem);

            // Set before the possibly asynchronous thumbnail fetch, so a second execute call
            // cannot start another item in the meantime.
            mIsExecuting = true;

            // 保存ステータスを送信
            NotifySaveProgress(mExecuteDlQueueItem);

            // tellNumberOfDataTransfer発行
            if (isPushOrNfcTrans()) {
                // The camera is told how many items have been processed so far, counting requested
                // plus cancelled.
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
                camera.notifyNumberOfImported(mSaveCounter.getRequestedNum() + mSaveCounter.getCanceledNum(), true, null);
            }

            // サムネイルないものは取得しにいく
            if (mExecuteDlQueueItem.getEOSItem().getThumbnailPath() == null &&
                    mExecuteDlQueueItem.getEOSItem().getItemSupport() != 2) {
                // When the item has no thumbnail path and its support value is not 2, the
                // thumbnail is fetched first and the download starts in that callback.
                CCDownloadManager.getInstance().downloadThumbnailDLItem(mExecuteDlQueueItem, false, new DownloadThumbnailListener() {
                    @Override
                    public void downloadedThumbnail(final CCError err, final EOSItem eosItem) {
                        startDownloadItem();
                    }
                });
            } else {
                // With a thumbnail present, or a support value of 2, the download starts at once.
                startDownloadItem();
            }

            // Returns false whether or not an item was started.
            return false;
        }

        /**
         * Second stage of execute, run directly or after the thumbnail fetch.
         */
        private void startDownloadItem() {
            CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL,
                    "SaveQueue # startDownload - itemName : " +
                            mExecuteDlQueueItem.getEOSItem().getItemName() + ". state : " + mExecuteDlQueueItem.getDownloadItemState().toString());

            // A cancel-all between execute and this call clears mIsExecuting, so the download is
            // never started.
            if (!mIsExecuting || (mExecuteDlQueueItem == null)) {
                return;
            }

            // A cancel that arrived during the thumbnail fetch goes to result handling instead of
            // the downloader.
            if (mExecuteDlQueueItem != null &&
                    mExecuteDlQueueItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                mExecuteDlQueueItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                handleSaveResult(mExecuteDlQueueItem);
                return;
            }
            // ダウンロードを行う
            CCDownloadItem.DL_IMG_TYPE dlImgType = getDownloadType(mExecuteDlQueueItem);
            // The type chosen by getDownloadType is stored on the item before the downloader reads
            // it.
            mExecuteDlQueueItem.setDlImgType(dlImgType);
            // The start time is stamped just before the downloader is called.
            mExecuteDlQueueItem.setDLStartTime(Calendar.getInstance().getTime());

            // onResult and onProgress come from the downloader; both skip their work once the save
            // is no longer running.
            mCCDownloader.startDownload(mExecuteDlQueueItem, new CCDownloader.DownloadResultCallback() {
                @Override
                public void onResult(CCDownloadItem dlItem) {
                    // A null result is ignored, and the queue stays executing.
                    if (dlItem == null) {
                        return;
                    }

                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL,
                        "SaveQueue # startDownload >>> onResult - itemName : " +
                                dlItem.getEOSItem().getItemName() + ". state : " + dlItem.getDownloadItemState().toString());

                    // The end time is stamped even when the result is then ignored.
                    dlItem.setDLEndTime(Calendar.getInstance().getTime());

                    // 保存中の場合のみ結果処理を行う
                    if (!mSaveState.equals(SAVE_STATE.RUNNING)) {
                        // After a cancel or finalize, the cancel or fail routines handle the item
                        // instead, so this result is dropped.
                        return;
                    }

                    // The only route from a normal download result into counting, saving and
                    // dequeuing.
                    handleSaveResult(dlItem);
                }

                @Override
                public void onProgress(final CCDownloadItem dlItem) {
                    // A null progress item is ignored.
                    if (dlItem == null) {
                        return;
                    }
                    CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.DLL,
                            "SaveQueue # startDownload >>> onProgress - itemName : " +
                            dlItem.getEOSItem().getItemName() + ". state : " + dlItem.getDownloadItemState().toString());

                    // A progress report that finds the item CANCELED ends it through result
                    // handling right away.
                    if (mExecuteDlQueueItem != null &&
                            mExecuteDlQueueItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                        mExecuteDlQueueItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
                        handleSaveResult(mExecuteDlQueueItem);
                        return;
                    }
                    // Progress is not forwarded while cancelling or finalizing.
                    if (mSaveState.equals(SAVE_STATE.CANCELING) ||
                            mSaveState.equals(SAVE_STATE.FINALIZING)) {
                        return;
                    }

                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "SaveQueue # startDownload - onProgress  progress : " + dlItem.getProgressDegree());

                    // 状態に応じてプログレスを転送
                    CCDownloadItem.DOWNLOAD_ITEM_STATE state = dlItem.getDownloadItemState();

                    // Only in-progress states and CANCELED are forwarded; DOWNLOADED and ERROR are
                    // reported by the result path.
                    switch (state) {
                        case WAITING:
                        case DOWNLOADING:
                        case TRANSCODING:
                        case CANCELED:
                        case TRANSCODEDBLOCK:
                            NotifySaveProgress(dlItem);
                            break;
                        // Other states send no update.
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Queue for Download Request
     *
     */
    private class DownloadQueue {
        /**
         * Items stay in this list while they download; dequeue removes the head when its result
         * arrives.
         */
        private LinkedList<CCDownloadItem> mQueue;
        /**
         * Set after each startDownload call and cleared by dequeue or cancelAllQueue.
         */
        private boolean mIsExecuting = false;
        /**
         * Last item handed to the downloader, returned by currentDownloadImage.
         */
        private CCDownloadItem mExecuteDlQueueItem;

        /**
         * DownloadQueue constructor
         */
        DownloadQueue() {
            // A new queue is empty and idle.
            mQueue = new LinkedList<>();
        }

        /**
         * Put image download request into queue
         *
         * @return boolean
         */
        public boolean enqueue(ArrayList<CCDownloadItem> dlItems) {
            // Locks on this queue so adds and removals do not interleave.
            synchronized (DownloadQueue.this) {
                mQueue.addAll(dlItems);
                return true;
            }
        }

        /**
         * queue request dequeue
         *
         * @return true: success
         */
        public boolean dequeue() {
            // 待ちのものがあるか
            boolean result = false;
            // Removes the finished head; the size check is outside the lock.
            if (mQueue.size() > 0) {
                synchronized (DownloadQueue.this) {
                    mQueue.remove(0);
                    result = true;
                }
            }

            // Cleared even when nothing was removed, so the next execute can start.
            mIsExecuting = false;

            // 次のキューを実行
            if (mQueue.size() > 0) {
                // Starts the next download directly, unless the save queue is busy.
                execute();
            }
            return result;
        }

        /**
         * Return request now executing in queue.
         *
         * @return ExecuteDlQueueItem
         */
        public CCDownloadItem getExecuteDlQueueItem() {
            // Still returns the last item after the queue is cleared.
            return mExecuteDlQueueItem;
        }

        /**
         * cancel all queue request.
         *
         * @return true:Success to CancelAll
         */
        public boolean cancelAllQueue() {
            // Drops every pending item and marks the queue idle; no result callbacks follow for
            // them.
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager.DownloadQueue # cancelAlQueue");

            synchronized (DownloadQueue.this) {
                if (mQueue == null) {
                    return false;
                }
                // Leaves mExecuteDlQueueItem set, so currentDownloadEOSItem still returns the last
                // item.
                mQueue.clear();
                mIsExecuting = false;
                return true;
            }
        }

        /**
         * execute the head of the queue
         *
         * @return boolean
         */
        private boolean execute() {
            // 待機中かつ、キューの要素数が1つ以上であること
            if (mQueue.isEmpty() || mIsExecuting || CCDownloadManager.getInstance().isSaveQueueExecuting()) {
                // Saving has priority: while the save queue is executing, downloads wait until
                // finishSave calls execute again.
                return false;
            }

            // Reads the head without removing it.
            mExecuteDlQueueItem = mQueue.get(0);
            if (mExecuteDlQueueItem == null) {
                return false;
            }

            // 試行枚数増加
            mDownloadCounter.incrTriedNum();

            // ダウンロードを行う
            CCDownloadItem.DL_IMG_TYPE dlImgType = getDownloadType(mExecuteDlQueueItem);
            // The chosen type is stored on the item and reported back through DownloadCallback.
            mExecuteDlQueueItem.setDlImgType(dlImgType);

            // Progress is ignored here; only the final result is handled.
            mCCDownloader.startDownload(mExecuteDlQueueItem, new CCDownloader.DownloadResultCallback() {
                @Override
                public void onResult(CCDownloadItem dlItem) {
                    // 結果処理
                    handleDownloadResult(dlItem);
                }

                @Override
                public void onProgress(CCDownloadItem dlItem) {
                }
            });

            // Set after startDownload is called.
            mIsExecuting = true;

            // Returns false whether or not a download was started.
            return false;
        }

        /**
         * Return the number of queued items.
         *
         * @return the number of queued items
         */
        public int getQueueCount() {
            // Includes the item currently downloading.
            if (mQueue != null) {
                return mQueue.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * 全て保存完了・失敗の場合シーケンスの終了処理を行う
     *
     * @param dlItem CCDownloadItem
     */
    private void handleSaveAllResult(CCDownloadItem dlItem) {
        // 全て完了した場合の処理
        if (mSaveCounter.isAllTried()) {
            // Runs only once every request has an outcome; otherwise nothing happens.
            if (mSaveCounter.isPartFailed()) {
                // With a partial failure the camera gets PART_FAILED; otherwise it gets the detail
                // error of the item passed in, usually the last one finished.
                notifyFinishToCamera(CCError.create(CCError.TYPE.CC_ERROR_DL_PART_FAILED));
            } else {
                notifyFinishToCamera(dlItem.getDownloadDetailError());
            }
            // Clears any leftovers and marks the queue idle before finishSave.
            if (mSaveQueue != null) {
                mSaveQueue.cancelAllQueue();
            }
            // finishSave sets WAITING and may restart the download queue, before the final UI
            // notifications are posted.
            finishSave();
            // The final progress and COMPLETED are posted after the state is already WAITING.
            NotifySaveProgress(dlItem);
            NotifySaveState(SAVE_STATE.COMPLETED);
        }
    }

    /**
     * ダウンロードした画像を端末ギャラリーに保存する。
     *
     * @param dlItem CCDownloadItem
     */
    private void saveImageToGallery(final CCDownloadItem dlItem, final SaveToDeviceCallback saveToDeviceCallback) {
        // Writes a downloaded item to the device, updates the counters and tells the camera the
        // outcome.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # saveImageToGallery");
        // ダウンロード完了していなければキャンセル扱い
        if (dlItem.getDownloadItemState() != CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED) {
            // An item that did not reach DOWNLOADED is recorded as cancelled, without changing the
            // saved or failed counts.
            dlItem.setDownloadItemState(CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED);
            resultSavedItem(dlItem);
            return;
        }

        // The write is asynchronous; counting and result handling happen in its completion.
        CCFileProvider.saveDLImageToDevice(dlItem, mContext, new CCFileProvider.SaveCompletion() {
            @Override
            public void onResult(boolean isSucceed) {
                // 保存結果を通知する
                if (isSucceed) {
                    // The camera is told about the successful save before the saved count rises.
                    CCConnectionManager.getInstance().notifySaveComplete(dlItem.getEOSItem(),
                                                                                  CCConnectionManager.NotifySaveCompleteType.SUCCEED);
                    mSaveCounter.incrSavedNum();
                } else {
                    // On failure the camera is told, the failed count rises and the item gets a
                    // file-write error that resultSavedItem passes on.
                    CCConnectionManager.getInstance().notifySaveComplete(dlItem.getEOSItem(),
                                                                                  CCConnectionManager.NotifySaveCompleteType.FAILED);
                    CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # saveImageToGallery - saveDLImageToDevice Failed.");
                    // 保存失敗インクリメント
                    mSaveCounter.incrFailedNum();
                    dlItem.setDownloadError(CCError.create(CCError.TYPE.CC_ERROR_DL_FILE_WRITE));
                }

                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # saveImageToGallery - 受信予定枚数       : " + mSaveCounter.getRequestNum());
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # saveImageToGallery - 受信要求済み枚数   : " + mSaveCounter.getRequestedNum());
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # saveImageToGallery - 保存完了済み枚数   : " + mSaveCounter.getSavedNum());
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # saveImageToGallery - 受信キャンセル枚数 : " + mSaveCounter.getCanceledNum());
                // Shared completion for both outcomes: history, analytics, dequeue and the
                // all-tried check.
                resultSavedItem(dlItem);

                // Push and NFC saves pass a callback that sends a size notification to the camera;
                // other modes pass null.
                if (saveToDeviceCallback != null) {
                    saveToDeviceCallback.onSaved();
                }
            }
        });
    }

    /**
     * 保存完了したアイテム処理
     *
     * @param dlItem CCDownloadItem
     */
    private void resultSavedItem(final CCDownloadItem dlItem) {
        // Final handling of one item: UI update, saved-item map, history, analytics, caller
        // callback, dequeue and possibly the end of the batch.
        NotifySaveProgress(dlItem);

        // Only DOWNLOADED items are recorded as saved for isSavedItem.
        if (dlItem.getDownloadItemState().equals(CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED)){
            mCCDLHistListDLItemMap.put(dlItem.getEOSItem().getItemID(), dlItem);
        }


        // 動作履歴の更新
        mDownloadHistory.updateDownloadHistoryList(dlItem);

        // 保存結果の送信
        CCAnalyticsManager.getInstance().setEventDownloadSaveEach(dlItem);

        // 全保存終了処理までの遅延(ms)
        int delay = 500;
        // IML NFC transfers end the batch with no delay; all other saves wait 500 ms.
        if ( isImlNfcTrans() ){
            delay = 0;
        }

        // Called on the current thread with the item's detail error, before the dequeue is posted.
        if (mSaveCallback != null) {
            mSaveCallback.onResult(dlItem.getDownloadDetailError(), dlItem.getEOSItem());
        }

        // The dequeue is posted to the main looper, not run inline, and it starts the next item if
        // any remain.
        dequeueSaveQueue(dlItem);

        // 全て完了しているか確認
        if (mSaveCounter.isAllTried()) {
            // The end date goes on the last group, which is assumed to be the batch now finishing.
            int lastGroupCnt = mDownloadHistory.countDownloadGroup() - 1;
            CCDownloadHistory.CCDownloadGroup dlGroup = mDownloadHistory.getDownloadGroup(lastGroupCnt);
            dlGroup.setDownloadEndDate(Calendar.getInstance().getTime());

            // dequeueSaveQueueした後に全保存終了処理
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both runnables go to the main looper and the dequeue is posted first, so the
                    // queue is advanced before the all-done handling, even with a delay of 0.
                    handleSaveAllResult(dlItem);
                }
            }, delay);
        }
    }

    private void dequeueSaveQueue(CCDownloadItem dlItem) {
        // Runs on the main looper; a queue set to null by finalize in the meantime is skipped.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // 終了判定の前にキューからデキュー
                if (mSaveQueue != null) {
                    mSaveQueue.dequeue();
                }
            }
        });
    }

    /**
     * 画像のダウンロード結果を処理する
     *
     * @param dlItem DownloadItem
     */
    private void handleDownloadResult(CCDownloadItem dlItem) {
        // ダウンロード結果を取得
        CCError dlError = dlItem.getDownloadDetailError();
        // Reads the item's error, EOS item and chosen type before the queue moves on.
        EOSItem eosItem = dlItem.getEOSItem();
        CCDownloadItem.DL_IMG_TYPE dlImgType = dlItem.getDlImgType();

        // 受信要求済みをインクリメント
        mDownloadCounter.incrRequestedNum();

        // キューから削除
        mDownloadQueue.dequeue();

        // ログ
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # handleDownloadResult - 受信予定枚数       : " + mDownloadCounter.getRequestNum());
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # handleDownloadResult - 要求済み枚数       : " + mDownloadCounter.getRequestedNum());
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # handleDownloadResult - 受信キャンセル枚数 : " + mDownloadCounter.getCanceledNum());

        // The callback runs after the next download has already been started by dequeue.
        if (mDownloadCallback != null) {
            mDownloadCallback.onResult(dlError, eosItem, dlImgType);
        }

        // 全てダウンロード完了応答しているか否かの確認
        if (mDownloadCounter.isDownloadAllTried()) {
            // In this class only the requested count moves for downloads, so this fires after one
            // result per request: with 3 items, after the third result.
            finishDownload();
        }
    }

    /**
     * 保存中のダウンロードアイテム
     *
     * @return save中のダウンロードアイテム
     */
    public CCDownloadItem currentSaveImage() {
        // Null until the first save batch; afterwards the last item executed, even once the queue
        // is empty.
        CCDownloadItem dlItem = null;
        if (mSaveQueue != null) {
            dlItem = mSaveQueue.getExecuteDlQueueItem();
        }
        return dlItem;
    }

    /**
     * ダウンロードリクエスト中のダウンロードアイテム
     *
     * @return ダウンロードリクエスト中のアイテム
     */
    public CCDownloadItem currentDownloadImage() {
        // Null until the first download; afterwards the last item started.
        CCDownloadItem dlItem = null;
        if (mDownloadQueue != null) {
            dlItem = mDownloadQueue.getExecuteDlQueueItem();
        }
        return dlItem;
    }

    /**
     * ダウンロードリクエスト中のダウンロードアイテムのEOSItem
     *
     * @return ダウンロードリクエスト中のアイテムのEOSItem
     */
    public EOSItem currentDownloadEOSItem() {
        // The EOS item of the current or last download, or null.
        CCDownloadItem dlItem = currentDownloadImage();
        if (dlItem != null) {
            return dlItem.getEOSItem();
        } else {
            return null;
        }
    }

    /**
     * 最後にダウンロードしたアイテムリスト
     *
     * @return the last download item list
     */
    public ArrayList<CCDownloadItem> lastDownloadItems() {
        // Items of the newest batch, or null when the history has no last group.
        CCDownloadHistory.CCDownloadGroup dlGroup = mDownloadHistory.lastDownloadGroup();
        return (dlGroup != null) ? dlGroup.getDownloadItems() : null;
    }

    /**
     * 画像保存の結果
     *
     * @return 結果
     */
    public DL_RESULT getDownloadResult() {
        // Checked in this order: 3 requests with 1 cancelled and 2 saved give DL_ALL, and 1
        // cancelled with 2 failed gives DL_FAIL, because a partial result needs at least one save.
        if (mSaveCounter.isAllCanceled()) {
            return DL_RESULT.DL_CANCELED;
        }
        if (mSaveCounter.isPartFailed()) {
            return DL_RESULT.DL_PART;
        }
        if (mSaveCounter.isAllSaved()) {
            return DL_RESULT.DL_ALL;
        }
        return DL_RESULT.DL_FAIL;
    }

    /**
     * 保存カウンタを返す
     *
     * @return カウンタ
     */
    public DLCounter getSaveCounter() {
        // The live counter, not a copy.
        return mSaveCounter;
    }

    /**
     * ダウンロードモードを返す
     *
     * @return ダウンロードモード
     */
    public CCDownloadItem.DL_MODE getDLMode() {
        // May be null before the first save or after changeDownloadMode(null).
        return mDLMode;
    }

    /**
     * ダウンロードモードを設定する
     *
     * @param mode ダウンロードモード
     */
    public void changeDownloadMode(CCDownloadItem.DL_MODE mode) {
        // Passing null clears mDLMode but keeps mPreviousDLMode, so the next batch still compares
        // against the last real mode.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # changeDownloadMode - DL_MODE  : " + mode);
        mDLMode = mode;
        if (mode != null) {
            mPreviousDLMode = mode;
        }
    }

    /**
     * 保存処理の状態を変更する。
     */
    private void changeSaveState(SAVE_STATE state) {
        // All save state changes go through here, so each one is logged.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # changeSaveState - SAVE_STATE  : " + state);
        mSaveState = state;
    }

    /**
     * 転送処理の状態を変更する
     */
    private void changeDLState(DL_STATE state) {
        // All download state changes go through here, so each one is logged.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # changeDLState - DL_STATE    : " + state);
        mDLState = state;
    }

    /**
     * 保存処理が終了した際のステータス変更を行う。
     */
    private void finishSave() {
        // Ends a save batch: drops the caller's callback and pending thumbnail lookups, goes to
        // WAITING and resumes downloads held back by the save.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # finishSave");
        mSaveCallback = null;
        mRequestDownloadThumbItemList.clear();

        // WAITING lets the next startSaveImage, or an import error before a save, be handled as a
        // fresh start.
        changeSaveState(SAVE_STATE.WAITING);

        // 保存中に待機していたダウンロードを再開する
        if (mDownloadQueue != null && mDLState == DL_STATE.RUNNING) {
            // The download queue restarts only if a download request is still RUNNING.
            mDownloadQueue.execute();
        }
    }

    /**
     * ダウンロードが終了した際のステータス変更を行う。
     */
    private void finishDownload() {
        // Only the state changes; queued download items are not touched.
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # finishDownload");
        changeDLState(DL_STATE.WAITING);
    }

    /**
     * カメラに転送終了を通知する
     *
     * @param error CCError
     */
    public void notifyFinishToCamera(CCError error) {
        // Tells the camera how a push or NFC save ended, or unlocks the camera for other non-auto
        // modes.
        EOSCamera camera  = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # notifyFinishToCamera");

        // Push and NFC report the imported count, requested plus cancelled, without waiting, and
        // then a finish type.
        if (isPushOrNfcTrans()) {
            // 各パラメータを設定
            camera.notifyNumberOfImported(mSaveCounter.getRequestedNum() + mSaveCounter.getCanceledNum(), false, null);
            EOSCamera.EOSNotifyFinishType finishType;

            // Any cancellation wins: 1 cancelled with error OK still sends a cancel finish.
            if (mSaveCounter.getCanceledNum() > 0) {
                finishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_CANCEL;
                CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # notifyFinishToCamera - EOS_NOTIFY_FINISH_CANCEL");
            } else {
                // error must be non-null on this path; storage errors map to the storage finish
                // type, camera cancel to its own type, and anything else to OTHER.
                switch (error.getError()) {
                    case CC_ERROR_OK:
                        finishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OK;
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # notifyFinishToCamera - EOS_NOTIFY_FINISH_OK");
                        break;
                    case CC_ERROR_DL_STORAGE_NOT_EXIST:
                    case CC_ERROR_DL_STORAGE_LOW:
                        finishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_STRAGE_EMPTY;
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # notifyFinishToCamera - EOS_NOTIFY_FINISH_STORAGE_EMPTY");
                        break;
                    case CC_ERROR_DL_CANCEL_CAMERA:
                        finishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_CANCEL_CAMERA;
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # notifyFinishToCamera - EOS_NOTIFY_FINISH_CANCEL_CAMERA");
                        break;
                    default:
                        finishType = EOSCamera.EOSNotifyFinishType.EOS_NOTIFY_FINISH_OTHER;
                        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.DLL, "CCDownloadManager # notifyFinishToCamera - EOS_NOTIFY_FINISH_OTHER");
                        break;
                }
            }
            // Sent without a completion, so the outcome is not checked.
            camera.notifyFinish(finishType, false, null);
        } else {
            // PULL-type modes unlock the camera; auto transfer leaves the lock as it is.
            if (!isCyreRel()) {
                changeCameraLockState(false);
            }
        }
    }

    /**
     * カメラのロック状態を変更する
     *
     * @param lock, true: ロック, false: アンロック
     */
    private void changeCameraLockState(final boolean lock) {
        // Changes the camera lock on a background thread; in the shown code it is only called to
        // unlock.
        final EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera == null) || (!camera.isConnected())) {
            return;
        }

        // アプリ専用利用のカメラはロック状態を変更しない
        if (camera.getTypeOfCameraAppSyncUse() == EOSCamera.EOSCameraAppSyncUseType.EOS_CAMERA_APP_EXCLUSIVE_USE) {
            // Cameras in exclusive app use keep their lock state.
            return;
        }

        // カメラの状態を変更する
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The connection is checked again on the worker thread, because it may drop before
                // the thread runs.
                if (!(camera.isConnected())) {
                    return;
                }

                if (lock) {
                    // ロックしていないときだけロックを実行する
                    int lockCount = camera.getLockCount();
                    // Locks only when no lock is held, so the lock count never goes above one from
                    // here.
                    if (lockCount == 0) {
                        camera.lock();
                    }
                } else {
                    // ロックされているときだけ解除を実行する
                    int lockCount = camera.getLockCount();
                    // Unlocks only when a lock is held.
                    if (lockCount > 0) {
                        camera.unlock(EOSCamera.EOSLockType.EOS_LOCK_TYPE_NOMAL);
                    }
                }
            }
        }).start();
    }


    /**
     * 保存結果を処理する
     *
     * @param dlItem DownloadItem
     */
    private void handleSaveResult(CCDownloadItem dlItem) {
        // Every result, including cancels and errors, first adds one to the requested count.
        CCError dlError = dlItem.getDownloadDetailError();

        // 完了枚数+1()
        mSaveCounter.incrRequestedNum();

        // ダウンロード結果
        switch (dlError.getError()) {
            // An OK error with CANCELED goes to cancel handling, and with DOWNLOADED goes to the
            // gallery save; any other state with OK does nothing further.
            case CC_ERROR_OK:
                if (dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.CANCELED) {
                    handleCancelResult(dlItem);
                } else if (dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.DOWNLOADED) {
                    // Push and NFC saves also send a size notification to the camera once the
                    // device write finishes.
                    if (isPushOrNfcTrans()) {
                        saveImageToGallery(dlItem, new SaveToDeviceCallback() {
                            @Override
                            public void onSaved() {
                                // notifySizeOfPartialDataTransfer発行
                                long    allTransSize    = 100;
                                // Both sizes are fixed at the same value, so each item reports as
                                // fully sent.
                                long    tranSize        = 100;
                                // Assumes a camera is still connected when the save completes.
                                EOSCore.getInstance().getConnectedCamera().notifySizeOfPartialDataTransfer(
                                        allTransSize, tranSize, true, new EOSCamera.EOSCompleteOperation() {
                                            @Override
                                            public void handleComplete(EOSError eosError) {
                                                eosError.getErrorID();
                                            }
                                        });
                            }
                        });
                    } else {
                        // Other modes save without a post-save camera notification.
                        saveImageToGallery(dlItem, null);

                    }
                }
                break;
            default:
                // A non-OK error counts as a failure only when the item is in ERROR; the item is
                // still finished through resultSavedItem either way.
                if (dlItem.getDownloadItemState() == CCDownloadItem.DOWNLOAD_ITEM_STATE.ERROR) {
                    mSaveCounter.incrFailedNum();
                }
                resultSavedItem(dlItem);
                break;
        }
    }

    private boolean isSaveQueueExecuting() {
        // Lets DownloadQueue.execute wait while a save item is in progress.
        return mSaveQueue != null && mSaveQueue.mIsExecuting;
    }
}
