/*
 * Keeps a newest-first list of captured items on the camera's current storage, shows it in a
 * thumbnail strip and a preview image view, and feeds a front-button thumbnail through
 * UpdateQuickReviewCallback. Camera events reach handleEvent, which adds, removes or swaps list
 * entries and fetches their thumbnails; RAW items of RAW+JPEG pairs are held back by group ID
 * until their JPEG is removed. Selecting a thumbnail calls updatePreview, which decodes a local
 * image, or shows the thumbnail and requests the full image. initializeControl must run first
 * because it creates the lists, registers listeners and binds the views; finalizeControl undoes
 * this and nulls the views. Download-state callbacks redraw the preview when auto transfer
 * finishes saving.
 */
package jp.co.fenrovex.ic.cameraconnect.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.EOSStorageInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCPropertyDataManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadItem;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;

public class CCCapturePreviewManager implements
        EOSEventListener,
        UpdatePreviewCallback,
        ClosePreviewCallback,
        CCDownloadManager.DownloadStateCallback {

    /**
     * Set by the constructor and nulled by finalizeControl; isDispReviewImage, dispPreview and
     * updatePreviewImageView check it for null first.
     */
    private CCCaptureImageView mCCImageView;
    private CCCaptureThumbnailView mThumbnailView;
    private UpdateQuickReviewCallback mCallback;
    /**
     * Newest item at index 0. The same list object is handed to the thumbnail adapter, so each
     * change here is followed by the matching notify call on mThumbnailView.
     */
    private ArrayList<EOSItem> mDataSet;
    /**
     * RAW items withheld during RAW+JPEG shooting, keyed by group ID, until the JPEG with the same
     * group ID is removed.
     */
    private SparseArray<EOSItem> mRJRawSet;
    /**
     * 0 when no connected camera or no storage info is available; events for items on other
     * storages are ignored.
     */
    private int mCurrentStorageId;
    /**
     * Compared by reference with mDataSet.get(0) so the front button is refreshed only when the
     * head of the list really changes.
     */
    private EOSItem mFrontBtnDispItem = null;
    /**
     * Item the user selected for preview, as passed to updatePreview before any download-history
     * substitution; null once the preview is closed.
     */
    private EOSItem mImageDispItem = null;
    /**
     * Last bitmap handed to the preview; recycled on close and finalize, and reused by restoreOpen
     * during reconfiguration.
     */
    private Bitmap mLatestBitmap = null;
    /**
     * Not reset by finalizeControl or initializeControl, so restoreOpen can reopen the strip after
     * the views are rebound.
     */
    private boolean mIsDispThumbnailList = false;
    /**
     * Set when the user opens the strip; the next updatePreviewImageView passes false instead of
     * true as the second argument of setPreviewImage and then clears the flag.
     */
    private boolean mIsClick = false;

    CCCapturePreviewManager(CCCaptureImageView imageView) {
        mCCImageView = imageView;
    }

    /**
     * The context is cast to Activity without a check and must contain capture_thumbnail_view.
     * Clearing mFrontBtnDispItem forces the next front-button update to resend the icon.
     */
    public void initializeControl(Context context) {
        mFrontBtnDispItem = null;
        // Listeners are registered only when the list is first created, so calling this again
        // without finalizeControl does not register twice.
        if (mDataSet == null) {
            mDataSet = new ArrayList<>();
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
            EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
        }
        if (mRJRawSet == null) {
            mRJRawSet = new SparseArray<>();
        }

        mCurrentStorageId = getCurrentStorageId();

        mCCImageView.setClosePreviewCallback(this);
        mThumbnailView = ((Activity)context).findViewById(R.id.capture_thumbnail_view);
        mThumbnailView.setAdapterData(mDataSet);
        mThumbnailView.setUpdatePreviewCallback(this);

        // The download-state listener is installed only when the setting mode is MODE_ON and
        // IS_CAPT_CYREREL is true.
        if (CCConnectionManager.getInstance().getCyreRelSettingMode()
                == CCConnectionManager.CyreRelSettingMode.MODE_ON) {
            if (CCCaptureManager.IS_CAPT_CYREREL == true) {
                CCDownloadManager.getInstance().setDownloadStateListener(this);
            }
        }

        // Runs last because it needs the thumbnail view and callbacks bound above.
        restoreOpen();
    }

    /**
     * Dereferences mThumbnailView, mDataSet and mRJRawSet without null checks, so
     * initializeControl must have run before.
     */
    public void finalizeControl() {

        EOSEventBroadcaster.getInstance().removeEventListener(this);

        mCallback = null;

        mCCImageView.setClosePreviewCallback(null);
        mCCImageView = null;

        mThumbnailView.setAdapterData(null);
        mThumbnailView = null;

        CCDownloadManager.getInstance().setDownloadStateListener(null);

        mDataSet.clear();
        mDataSet = null;
        mRJRawSet.clear();
        mRJRawSet = null;

        if (mLatestBitmap != null) {
            mLatestBitmap.recycle();
            mLatestBitmap = null;
        }
    }

    /**
     * When items exist, the front thumbnail is pushed on a later turn of the calling thread's
     * looper, reading index 0 at that moment rather than now.
     */
    public void setUpdateQuickReviewCallback(UpdateQuickReviewCallback callback) {
        mCallback = callback;
        if (callback != null && mDataSet.size() != 0) {
            Handler mainLooper = new Handler();
            mainLooper.post(new Runnable() {
                @Override
                public void run() {
                    mFrontBtnDispItem = mDataSet.get(0);
                    Bitmap bitmap = CCImageHandlingHelper.getInstance().getItemThumbnail(mFrontBtnDispItem);
                    callback.updateFrontThumbnail(bitmap);
                }
            });
        }
    }

    public void dispThumbnailView() {
        dispThumbnailView(false);
    }

    /**
     * restore is true only from restoreOpen, which leaves mIsClick untouched so a restored preview
     * keeps the other setPreviewImage mode.
     */
    private void dispThumbnailView(boolean restore) {

        int position = -1;

        if (!restore) {
            mIsClick = true;
        }

        if (mDataSet.size() == 0) {
            return;
        }

        // A displayed item selects its current index, or -1 if it has left the list. With nothing
        // displayed, index 0 is chosen only if the strip was closed: opening a hidden strip
        // selects the newest item and shows the preview, while a second call only sets visibility.
        if (mImageDispItem != null) {
            position = mDataSet.indexOf(mImageDispItem);
        } else {
            if (!mIsDispThumbnailList) {
                position = 0;
            }
        }

        mIsDispThumbnailList = true;

        if (position != -1) {
            mThumbnailView.setSelectedItem(position);
            dispPreview();
        }

        mThumbnailView.setVisibility(View.VISIBLE);

    }

    public void closeThumbnailView() {

        closePreview();

        mThumbnailView.setVisibility(View.GONE);

        mIsDispThumbnailList = false;
    }

    public boolean isDispThumbnailList() {
        return mIsDispThumbnailList;
    }

    public boolean isDispReviewImage() {
        if (mCCImageView == null) {
            return false;
        }
        return (mCCImageView.getVisibility() == View.VISIBLE);
    }

    public boolean hasCaptureImage() {
        return (mDataSet.size() != 0);
    }

    /**
     * Only acts when the strip was open before the views were rebound; mImageDispItem survives, so
     * dispThumbnailView can reselect it.
     */
    private void restoreOpen() {
        if (mIsDispThumbnailList) {
            dispThumbnailView(true);

            // The old bitmap is put back only during reconfiguration; otherwise the preview opens
            // without an image until a new one is set.
            if (CCCaptureManager.getInstance().isReconfigurationControl()) {
                if (mLatestBitmap != null) {
                    updatePreviewImageView(mLatestBitmap, false);
                }
            }
        }
    }

    /**
     * The callback hears about the change only on the transition to visible, so repeated calls do
     * not resend true.
     */
    private void dispPreview() {
        if (mCCImageView != null) {
            if (mCCImageView.getVisibility() != View.VISIBLE) {
                mCCImageView.setVisibility(View.VISIBLE);
                if (mCallback != null) {
                    mCallback.updatePreviewDispState(true);
                }
            }
        }
    }

    /**
     * mImageDispItem keeps the strip's own item, which later checks compare by reference. With
     * auto transfer active the item is swapped for the download-history entry with the same ID,
     * which may carry a local image path.
     */
    @Override
    public void updatePreview(EOSItem item, final boolean forceOpen) {
        mImageDispItem = item;

        if(CCDownloadManager.getInstance().isCyreRel()){
            CCDownloadItem ccDLItem = CCDownloadManager.getInstance().
                    getCCDLHistListDLItemMap().get(item.getItemID());
            if(ccDLItem != null){
                item = ccDLItem.getEOSItem();
            }
        }

        updatePreviewImage(item, forceOpen);
    }

    /**
     * Cancels every running download, not just one for this item, then drops the bitmap, clears
     * the view image and clears the strip selection.
     */
    @Override
    public void closePreview() {
        if (mCCImageView.getVisibility() != View.GONE) {
            mCCImageView.setVisibility(View.GONE);
            if (mCallback != null) {
                mCallback.updatePreviewDispState(false);
            }
        }
        CCDownloadManager.getInstance().cancelDownloadAllImage(false, null);
        mImageDispItem = null;

        if (mLatestBitmap != null) {
            mLatestBitmap.recycle();
            mLatestBitmap = null;
        }
        mCCImageView.setPreviewImage(null, false);
        mThumbnailView.clearSelectedItem();
    }

    /**
     * Three cases: a local image or MPF path is decoded asynchronously; otherwise a thumbnail path
     * shows the thumbnail at once and, for stills, requests the full image unless auto transfer
     * handles it; with neither, only a log line is written.
     */
    private void updatePreviewImage(EOSItem item, final boolean forceOpen) {
        if (item.getImagePath() != null ||
                item.getMpfPath() != null) {
            CCImageHandlingHelper.getInstance().startDecodeImage(
                    item, true, new CCImageHandlingHelper.CCDecodeImageHandler() {
                @Override
                public void onDecodeImage(CCImageHandlingHelper.DecodeImageResult result) {
                    Bitmap bitmap = result.getBitmap();
                    updatePreviewImageView(bitmap, forceOpen);
                }
            });
            return;
        }

        if (item.getThumbnailPath() != null) {
            Bitmap bitmap = CCImageHandlingHelper.getInstance().getItemThumbnail(item);
            updatePreviewImageView(bitmap, forceOpen);

            if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                // Fetch the full image only when auto transfer is not handling it
                if (!CCDownloadManager.getInstance().isCyreRel()) {
                    downloadImage(item);
                }
            }

        } else {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.CAPT, "updatePreviewImage:NO Thumbnail");
        }
    }

    /**
     * mLatestBitmap is stored before the null check so restoreOpen can reuse it after the view is
     * rebound.
     */
    private void updatePreviewImageView(Bitmap bitmap, boolean forceOpen) {

        mLatestBitmap = bitmap;

        if (mCCImageView == null) {
            return;
        }

        if (mIsClick) {
            mCCImageView.setPreviewImage(mLatestBitmap, false);
            mIsClick = false;
        } else {
            mCCImageView.setPreviewImage(bitmap, true);
        }
        // forceOpen only opens the view; an already visible preview just gets its image replaced.
        if (forceOpen) {
            if (mCCImageView.getVisibility() != View.VISIBLE) {
                dispPreview();
            }
        }
    }

    /**
     * Refreshes only when the list is empty or its head differs by reference from the shown item.
     * Example: removing index 0 from [B, A] leaves [A], A differs from B, so A's thumbnail is
     * sent; removing the last item sends a null icon.
     */
    private void updateFrontThumbItem() {
        if ( (mDataSet.size() == 0) ||
                (mDataSet.get(0) != mFrontBtnDispItem) ) {
            updateFrontThumbItem( (mDataSet.size() == 0 ? null : mDataSet.get(0)) );
        }
    }

    private void updateFrontThumbItem(EOSItem item) {

        mFrontBtnDispItem = item;

        if (mCallback != null) {
            Bitmap icon = null;
            if (mFrontBtnDispItem != null) {
                icon = CCImageHandlingHelper.getInstance().getItemThumbnail(mFrontBtnDispItem);
            }
            mCallback.updateFrontThumbnail(icon);
        }
    }

    /**
     * Skipped when the item already has a local image or MPF path, or while the camera is shooting
     * or recording a movie.
     */
    private void downloadImage(final EOSItem item) {
        if (item.getImagePath() != null ||
                item.getMpfPath() != null) {
            return;
        }

        if (CCCaptureManager.getInstance().isShooting() == true ||
                CCCaptureManager.getInstance().isRecordingMovie() == true) {
            return;
        }

        final List<EOSItem> itemList = new ArrayList<>();
        itemList.add(item);

        // Callbacks hold the manager only weakly so pending downloads do not keep a finalized
        // instance reachable.
        final WeakReference ref = new WeakReference(this);
        // Cancel any running downloads before starting the one for the displayed item
        CCDownloadManager.getInstance().cancelDownloadAllImage(
                false, new CCDownloadManager.DownloadCancelCallback() {
            @Override
            public void onCanceled() {

                CCCapturePreviewManager thisClass =
                        (CCCapturePreviewManager) ref.get();
                if (thisClass == null) {
                    return;
                }

                // Only download if the item is still the one being displayed
                if (mImageDispItem == null ||
                        mImageDispItem.getItemID() != item.getItemID()) {
                    return;
                }

                CCDownloadManager.getInstance().startDownloadImage(
                        itemList, CCDownloadItem.DL_MODE.CAPTURE,
                        null,
                        new CCDownloadManager.DownloadCallback() {
                            @Override
                            public void onResult(CCError errType, EOSItem eosItem, CCDownloadItem.DL_IMG_TYPE usagetype) {

                                CCCapturePreviewManager thisClass =
                                        (CCCapturePreviewManager) ref.get();
                                if (thisClass == null) {
                                    return;
                                }
                                CCLog.out(CCLog.TYPE.ERROR, CCLog.TAG.CAPT, "DownloadCallback # onResult: errType : " + errType.getError()
                                        + " eosItemId : " + eosItem.getItemID());
                                // A successful result redraws the preview only if it is still
                                // visible and still shows this exact item; forceOpen false keeps a
                                // closed preview closed.
                                if (CCError.isErrorOK(errType)) {
                                    if (thisClass.isDispReviewImage() &&
                                            thisClass.mImageDispItem == eosItem) {
                                        thisClass.updatePreviewImage(eosItem, false);
                                    }
                                }
                            }
                        });

            }
        });
    }

    /**
     * Fetches the item's thumbnail from the connected camera; without a connected camera nothing
     * is requested. On success a visible strip redraws the row at the item's current index; for
     * newly added items it also selects that row when the preview is open and scrolls to the top.
     * The front button is updated for new items or when this item is the one it shows.
     */
    private boolean downloadThumbnailImage(final EOSItem item, final boolean addedItem) {
        if (item != null && item.getThumbnailPath() != null) {
        }
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null || !camera.isConnected()) {
            return false;
        }
        camera.downloadThumbnail(item, false, new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError eosError) {
                if (eosError.getErrorID() == 0) {

                    if (mThumbnailView != null &&
                            mThumbnailView.getVisibility() == View.VISIBLE) {
                        // The index is looked up at completion time because other events may have
                        // shifted the list since the request.
                        final int position = mDataSet.indexOf(item);
                        mThumbnailView.notifyItemChanged(position);

                        if (addedItem) {
                            if (mCCImageView != null &&
                                    mCCImageView.getVisibility() == View.VISIBLE) {
                                mThumbnailView.setSelectedItem(position);
                            }

                            mThumbnailView.scrollToPosition(0);
                        }
                    }
                    if (addedItem || mFrontBtnDispItem == item) {
                        updateFrontThumbItem(item);
                    }
                }
            }
        });
        return false;
    }

    /**
     * Inserting at 0 keeps the list newest-first, matching scrollToPosition(0) in
     * downloadThumbnailImage.
     */
    private void addData(EOSItem item) {
        mDataSet.add(0, item);

        mThumbnailView.notifyItemInserted(0);
    }

    /**
     * Returns the former index or -1; callers treat 0 as a change of the front item.
     */
    private int removeData(EOSItem item) {
        int result = mDataSet.indexOf(item);
        if (result != -1) {
            mDataSet.remove(result);

            mThumbnailView.notifyItemRemoved(result);
        }
        return result;
    }

    /**
     * Keeps the position of oldItem so a RAW replacing its JPEG appears in the same slot.
     */
    private int replaceData(EOSItem oldItem, EOSItem newItem) {
        int result = mDataSet.indexOf(oldItem);
        if (result != -1) {
            mDataSet.set(result, newItem);

            mThumbnailView.notifyItemChanged(result);
        }
        return result;
    }

    /**
     * Drops withheld RAW items too, since their JPEG partners are gone.
     */
    private void clearData() {
        mDataSet.clear();
        mRJRawSet.clear();
        mThumbnailView.notifyDataSetChanged();
    }

    @Override
    public void handleEvent(EOSEvent.EventType type, Object target, EOSEvent event) {
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED) {
            // Items from another storage than mCurrentStorageId are ignored.
            EOSItem item = (EOSItem) event.getEventArg();
            if (item == null ||
                    item.getStorageId() != mCurrentStorageId) {
                return;
            }

            // In RAW+JPEG shooting the RAW item is held back until its JPEG is removed
            if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW &&
                    CCPropertyDataManager.getInstance().isRJQualityShooing()) {
                mRJRawSet.append(item.getGroupID(), item);
                return;
            }

            addData(item);
            // Runs after addData so the completion handler finds the item at index 0.
            downloadThumbnailImage(item, true);

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED) {
            EOSItem item = (EOSItem) event.getEventArg();
            if (item == null ||
                    item.getStorageId() != mCurrentStorageId) {
                return;
            }

            // Only a JPEG looks up a withheld RAW, but the group entry is removed for any format
            // so no stale RAW stays behind.
            EOSItem rawItem = null;
            if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_JPEG) {
                rawItem = mRJRawSet.get(item.getGroupID());
            }
            mRJRawSet.remove(item.getGroupID());
            int ret = -1;
            if (rawItem != null) {
                // Replace the removed JPEG with its RAW counterpart
                ret = replaceData(item, rawItem);
                downloadThumbnailImage(rawItem, false);
            } else {
                ret = removeData(item);
            }
            // A change at index 0 means the front button may be stale. Example: deleting the
            // newest JPEG of a pair puts its RAW at index 0, which differs by reference, so the
            // front icon updates.
            if (ret == 0) {
                updateFrontThumbItem();
            }

            // If the removed item was being previewed, the preview closes, or moves to the RAW
            // that took its slot.
            if (mImageDispItem == item) {
                if (rawItem == null) {
                    closePreview();
                } else {
                    mThumbnailView.setSelectedItem(ret);
                    updatePreview(rawItem, false);
                }
            }

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {
            EOSItem item = (EOSItem) event.getEventArg();

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_PROPERTY_CHANGED) {
            EOSProperty property = (EOSProperty) event.getEventArg();
            // On a change of the property with ID 12, the storage ID is read again; only a real
            // change of storage empties the list and resets the front button.
            if (property.getPropertyID() == 12) {
                int storageId = getCurrentStorageId();
                if (mCurrentStorageId != storageId) {
                    mCurrentStorageId = storageId;
                    clearData();
                    updateFrontThumbItem();
                }
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED) {
            // Formatting the current storage clears every item; other storages are ignored.
            EOSStorageInfo info = (EOSStorageInfo) event.getEventArg();
            if (info != null &&
                    info.getStorageId() == mCurrentStorageId) {
                clearData();
                updateFrontThumbItem();
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE) {

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED) {

        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INFO_CHANGED) {

        } else {
            //nop.
        }
    }

    /**
     * Falls back to 0 when the camera is missing, disconnected or reports no storage info.
     */
    private int getCurrentStorageId() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.isConnected()) {
            EOSStorageInfo info = camera.getCurrentStorageInfo();
            if (info != null) {
                return info.getStorageId();
            }
        }
        return 0;
    }

    /**
     * Only the COMPLETED state is handled; other states are ignored.
     */
    @Override
    public void onUpdateState(CCDownloadManager.SAVE_STATE state) {
        if(state == CCDownloadManager.SAVE_STATE.COMPLETED){

            // Refresh the displayed preview with the transferred image
            if (isDispReviewImage()) {
                // Uses the strip's selection and its download-history entry by item ID, so the
                // preview redraws from the transferred item's data.
                EOSItem selItem = mThumbnailView.getSelectedItem();
                if (selItem != null) {
                    CCDownloadItem ccItem =
                            CCDownloadManager.getInstance().getCCDLHistListDLItemMap().get(selItem.getItemID());

                    if (ccItem != null) {
                        updatePreviewImage(ccItem.getEOSItem(), false);
                    }
                }
            }

            // Every row is redrawn because the transfer may have changed several items.
            mThumbnailView.notifyDataSetChanged();

            if (mCallback != null) {
                mCallback.updateAutoTransferState();
            }
        }
    }

    @Override
    public void onExecuteItem(CCDownloadItem item) {
    }

    @Override
    public void onAddedDLItem() {
    }

    @Override
    public void onUpdateProgress(CCDownloadItem item) {
    }
}
