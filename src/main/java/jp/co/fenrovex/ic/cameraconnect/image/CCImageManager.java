/*
 * Keeps the app-wide state for browsing images on a connected camera. It is one instance that
 * turns the camera's item database into display sections, tracks view mode, selection and filter,
 * deletes selected items one after another, and decodes and caches thumbnails.
 * initializeImageManager must run before use: it creates the view stack and the bitmap cache and
 * registers for core and camera events, and finalizeImageManager undoes this. Database events
 * arriving in handleEvent rebuild mItemSectionList through syncList and updateItemDatabaseInfo;
 * bursts of add and remove events are merged by a delayed handler and gated by mIsDatasetChanging
 * and mNeedsSyncList. Each section stores a head position, the number of open item rows before it,
 * and the serial-position helpers depend on it.
 */
package jp.co.fenrovex.ic.cameraconnect.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import androidx.annotation.NonNull;

import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.GroupFilter;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSItem;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.EOSStorageInfo;
import com.fenrovex.eos.CommandHandler;
import com.fenrovex.eos.DirectoryEntries;
import com.fenrovex.eos.FolderGroup;
import com.fenrovex.eos.ListBuffer;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCImageHandlingHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;

/**
 * Implements EOSEventListener so that handleEvent receives the core and camera events registered
 * in initializeImageManager.
 */
public class CCImageManager implements EOSEventListener {

    /**
     * Tag values for items. The code below writes the literal values 0, 1 and 3 through setTag; 0
     * and 1 are the same numbers as EOS_ITEM_NO_TAG and EOS_ITEM_NEED_UPDATE_THUMB.
     */
    public static final int EOS_ITEM_NEED_UPDATE_IMAGE = 2;
    public static final int EOS_ITEM_NEED_UPDATE_THUMB = 1;
    public static final int EOS_ITEM_NO_TAG = 0;

    /**
     * Number of storage existence checks still open in checkImageExistInAllStorage. It is set to
     * the storage count before any request and decremented by each completion callback.
     */
    private int mCheckStorageCount;

    /**
     * Only onObjectExistInAllStorage is called in this class. It is called from each completion
     * after all storages have answered, or after any storage has reported an object so far.
     */
    interface ExistStorageCallback  {
        void onObjectExistInStorage(EOSStorageInfo storageInfo, boolean isExist);

        void onObjectExistInAllStorage(boolean isExist);
    }

    /**
     * Display modes of the browser; val() gives the label written to the debug log on a mode
     * change. GROUP and SINGLE_IN_GROUP read their items from mCurrentGroup instead of the section
     * list.
     */
    public enum ViewMode {
        VIEW_MODE_MULTI("ViewMode:MULTI"),                          /* 一覧表示 */
        VIEW_MODE_SINGLE("ViewMode:SINGLE"),                        /* 単写表示 */
        VIEW_MODE_GROUP("ViewMode:GROUP"),                          /* クリエイティブショット一覧 */
        VIEW_MODE_PICKUP("ViewMode:PICKUP"),                        /* PickUP表示 */
        VIEW_MODE_SINGLE_IN_GROUP("ViewMode:SINGLE_IN_GROUP");      /* クリエイティブショット単写表示 */

        String mModeName = "";

        ViewMode(String name) {
            mModeName = name;
        }

        public String val() {
            return mModeName;
        }
    }

    /**
     * Selects the test isInnerFilterItem applies while sections are rebuilt; with NONE,
     * getSectionItemList skips the filtering pass.
     */
    enum FilterMode {
        FILTER_MODE_NONE,
        FILTER_MODE_DATE,
        FILTER_MODE_FILE_TYPE
    }

    /**
     * Item type kept by the FILE_TYPE filter.
     */
    public enum  FileTypeFilter {
        FILTER_FILE_TYPE_STILL,
        FILTER_FILE_TYPE_MOVIE
    }

    /**
     * SELECT works on mSelectItemList and ADDITIONAL on mAdditionalItemList; with NONE,
     * isVisibleImage shows no check, count or zoom overlays.
     */
    enum SelectMode {
        SELECT_MODE_NONE("SelectMode:NONE"),
        SELECT_MODE_SELECT("SelectMode:SELECT"),
        SELECT_MODE_ADDITIONAL("SelectMode:ADDITIONAL");

        String mModeName = "";

        SelectMode(String name) {
            mModeName = name;
        }

        public String val() {
            return mModeName;
        }
    }

    /**
     * Result of getImageFormat; UNKNOWN also covers a JPEG that has no group parent.
     */
    public enum CCImageFormat {
        IMAGE_FORMAT_UNKNOWN,
        IMAGE_FORMAT_RAW,
        IMAGE_FORMAT_R_PLUS_J,
        IMAGE_FORMAT_MP4,
        IMAGE_FORMAT_MOV,
        IMAGE_FORMAT_AVI
    }

    /**
     * Result of getImageSize, chosen by matching the item's image-quality value against fixed
     * constants.
     */
    public enum CCImageSize {
        IMAGE_SIZE_UNKNOWN,
        IMAGE_SIZE_VGA,
        IMAGE_SIZE_QVGA,
        IMAGE_SIZE_FULLHD,
        IMAGE_SIZE_HD,
        IMAGE_SIZE_4K
    }

    /**
     * Created when the class loads; the private constructor keeps it the only instance, but most
     * of its state is set up by initializeImageManager.
     */
    private static final CCImageManager ourInstance = new CCImageManager();

    public static CCImageManager getInstance() {
        return ourInstance;
    }

    private CCImageManager() {}

    /**
     * Reports true only for a connected camera whose getShowLimitedMode returns -1; with no camera
     * or a disconnected one it reports false.
     */
    public boolean isCameraShowNoImage() {
        boolean result = false;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && camera.isConnected()) {
            result = (camera.getShowLimitedMode() == -1);
        }
        return result;
    }

    /**
     * OR of the per-storage answers, reset at the start of each check and updated from the
     * camera's completion callbacks.
     */
    private boolean mIsObjectExistInAllStorage = false;
    /**
     * Asks the camera about each storage in turn and ORs the answers. The return value is the
     * field as it stands when the loop ends, so it reflects only the completions that ran before
     * this method returned; later answers reach the caller only through callback. Without a
     * connected camera it returns false and calls nothing.
     */
    private boolean checkImageExistInAllStorage(final boolean isVerificationData, final ExistStorageCallback callback) {

        mIsObjectExistInAllStorage = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && camera.isConnected()) {
            // Set before any request so the completion callbacks can count down to zero, even if
            // completions run during the loop.
            mCheckStorageCount = camera.getStorageInfoList().size();
            for (final EOSStorageInfo storageInfo : camera.getStorageInfoList()) {

                camera.cameraObjectExistInStorage(storageInfo, isVerificationData, new EOSCamera.EOSCompleteOperationObject<Boolean>() {
                    @Override
                    public void handleComplete(EOSError error, Boolean object) {
                        // The OR keeps a true once seen, so a later false answer from another
                        // storage cannot clear it.
                        mIsObjectExistInAllStorage = mIsObjectExistInAllStorage || object;

                        mCheckStorageCount--;

                        if (callback != null) {
                            // Example with three storages where the first reports an object: the
                            // callback is called at that first completion and again at each later
                            // one, because the found flag stays true.
                            if (mCheckStorageCount == 0 || mIsObjectExistInAllStorage == true) {
                                callback.onObjectExistInAllStorage(mIsObjectExistInAllStorage);
                            }
                        }
                    }
                });

                // Stops sending requests for the remaining storages once a completion that already
                // ran has found an object.
                if (mIsObjectExistInAllStorage) {
                    break;
                }
            }
        }

        return mIsObjectExistInAllStorage;
    }

    // 全ストレージに画像があるかチェックする
    public boolean isObjectExistInAllStorage() {

        // Passes true for isVerificationData and no callback, so the answer is whatever
        // checkImageExistInAllStorage returns.
        return checkImageExistInAllStorage(true, null);
    }

    // DC/IMLのみ、全ストレージに画像があるかチェックする
    public boolean isObjectExistInStorageForDC() {

        // Defaults to true: a missing or disconnected camera and any camera type other than the
        // two DC types count as having objects; only DC and DC_IML cameras are checked.
        boolean ret = true;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if ((camera != null) && camera.isConnected()) {
            if (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC
                    || camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
                ret = isObjectExistInAllStorage();
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Stack of pushed modes; null before initializeImageManager and after finalizeImageManager, so
     * pushView needs to run between them.
     */
    private ArrayList<ViewMode> mViewModeStack;
    private ViewMode mViewMode = ViewMode.VIEW_MODE_MULTI;
    private boolean mIsOriginalSaveMode = false;
    private EOSItem mCurrentItem = null;
    private EOSItem mSwapCurrentItem = null;        // 表示するアイテムが削除されてしまう場合に使う
    /**
     * Whether the full image of mCurrentItem is ready; reset on every change of the current item.
     */
    private boolean mIsDispImageReady = false;
    private SelectMode mSelectMode = SelectMode.SELECT_MODE_NONE;
    /**
     * Items checked in SELECT mode; its order matters, because batch deletion always takes the
     * first entry.
     */
    private List<EOSItem> mSelectItemList = new ArrayList<>();
    /**
     * Items checked in ADDITIONAL mode, kept apart from mSelectItemList.
     */
    private List<EOSItem> mAdditionalItemList = new ArrayList<>();

    public ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * Returns at once when the mode is unchanged, so the MULTI side effects below run only on an
     * actual switch into MULTI.
     */
    public void setViewMode(final ViewMode mode) {
        if (mViewMode == mode) return;

        mViewMode = mode;
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, String.format("ViewModeChanged -> %s", mode.val()));

        // On return to the list: apply a pending resync, ask the UI to scroll to the item that was
        // shown, then drop the current item. The scroll request has to come before
        // clearCurrentItem, since it reads getCurrentItem.
        if (mode == ViewMode.VIEW_MODE_MULTI) {
            syncListIfNeeded();
            if (mRequestScrollCellListener != null) {
                mRequestScrollCellListener.onRequestScrollCell(getCurrentItem());
            }
            CCImageManager.getInstance().clearCurrentItem();
        }
    }

    /**
     * Appends to the stack and then switches; the same mode may sit in the stack more than once.
     */
    public void pushView(ViewMode mode) {
        mViewModeStack.add(mode);
        setViewMode(mode);
    }

    public void popView() {
        if (mViewModeStack != null) {
            // remove(Object) drops the first entry equal to the current mode, which is not always
            // the top; e.g. [MULTI, SINGLE, MULTI] with mode MULTI becomes [SINGLE, MULTI] and the
            // mode stays MULTI. If the stack ends up empty, the mode is left as it was.
            mViewModeStack.remove(mViewMode);

            if (!mViewModeStack.isEmpty()) {
                setViewMode(mViewModeStack.get(mViewModeStack.size()-1));
            }
        }
    }

    public boolean isOriginalSaveMode() {
        return mIsOriginalSaveMode;
    }

    public void setIsOriginalSaveMode(boolean isOriginalSave) {
        mIsOriginalSaveMode = isOriginalSave;
    }

    public EOSItem getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Clears the ready flag so that the ready state of the previous item never carries over to the
     * new one.
     */
    public void setCurrentItem(EOSItem item) {
        mCurrentItem = item;
        mIsDispImageReady = false;
    }

    public void clearCurrentItem() {
        mCurrentItem = null;
        mIsDispImageReady = false;
    }

    public EOSItem getSwapCurrentItem() {
        return mSwapCurrentItem;
    }

    public void clearSwapCurrentItem() {
        mSwapCurrentItem = null;
    }


    public boolean getIsDispImageReady() {
        return mIsDispImageReady;
    }
    /**
     * Ignores reports for any item other than the current one, so a late report for an earlier
     * item cannot mark the new item ready.
     */
    public void setIsDispImageReady(EOSItem item, boolean isReady) {

        if (mCurrentItem != null && mCurrentItem.equals(item)) {
            mIsDispImageReady = isReady;
        }
    }

    /**
     * Checks in order: camera present, item present with a support value other than 2, not a
     * movie, downloadable by the camera, and a still image. A RAW still on a DC camera also needs
     * RAW save support. An item that is neither still nor movie ends as false.
     */
    public boolean isAvailablePreview(EOSItem item) {

        boolean isEnable = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if (camera == null) {
            return false;
        }

        if (item == null || item.getItemSupport() == 2) {
            return false;
        }

        if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
            // Movie表示不可
            return false;
        }

        if (!camera.isDownloadableItem(item)) {
            // サポート不可なものは表示不可
            return false;
        }

        if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
            // StillImage表示
            isEnable = true;

            // Example: a RAW still on a DC camera without RAW save support gives false; the same
            // file on a camera of another type gives true.
            if ((item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_RAW)
                    && (camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC)) {

                if (camera.getIsSupportRawSave()) {
                    isEnable = true;
                } else {
                    // RAW保存非対応のカメラではRAW画像は表示不可
                    isEnable = false;
                }
            }
        }

        return isEnable;
    }

    public SelectMode getSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(final SelectMode mode) {
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.IMG, String.format("ImageModeChanged -> %s", mode.val()));
        mSelectMode = mode;
    }

    /**
     * Toggles: SELECT or ADDITIONAL goes to NONE and NONE goes to SELECT, so this never enters
     * ADDITIONAL. It returns the mode after the change.
     */
    public SelectMode changeSelectMode() {
        if (mSelectMode == SelectMode.SELECT_MODE_SELECT ||
                mSelectMode == SelectMode.SELECT_MODE_ADDITIONAL) {
            CCImageManager.getInstance().setSelectMode(SelectMode.SELECT_MODE_NONE);
        } else if (mSelectMode == SelectMode.SELECT_MODE_NONE) {
            CCImageManager.getInstance().setSelectMode(SelectMode.SELECT_MODE_SELECT);
        }

        return mSelectMode;
    }

    public List<EOSItem> getSelectItemList() {
        return mSelectItemList;
    }

    /**
     * Keeps the caller's list object itself, so later add and remove calls change that object.
     */
    public void setSelectItemList(List<EOSItem> itemList) {
        mSelectItemList = itemList;
    }

    public int getSelectItemListCount() {
        return mSelectItemList.size();
    }

    public boolean getIsSelectItem() {
        return mSelectItemList.size() > 0;
    }
    public boolean getIsSelectItem(EOSItem item) {
        return mSelectItemList.contains(item);
    }
    /**
     * Reads the list that belongs to the current select mode; in NONE nothing counts as checked.
     */
    public boolean isCheckItem(EOSItem item) {
        boolean ret = false;

        if (CCImageManager.getInstance().getSelectMode() == CCImageManager.SelectMode.SELECT_MODE_SELECT) {
            ret = CCImageManager.getInstance().getIsSelectItem(item);
        } else if (CCImageManager.getInstance().getSelectMode() == CCImageManager.SelectMode.SELECT_MODE_ADDITIONAL) {
            ret = CCImageManager.getInstance().getIsAdditionalItem(item);
        }

        return ret;
    }
    /**
     * List.add keeps duplicates; changeCheckItem removes the item first so that it is held only
     * once.
     */
    public boolean addItemSelectItemList(EOSItem item) {
        return mSelectItemList.add(item);
    }
    public boolean removeItemSelectItemList(EOSItem item) {
        return mSelectItemList.remove(item);
    }
    /**
     * Puts a selected child's group parent in its slot, keeping its position in the list. It
     * returns false when the child is null, has no parent or was not selected.
     */
    private boolean replaceChildInSelectItemList(EOSItem targetChild) {
        boolean ret = false;

        if ((targetChild == null) || (targetChild.getGroupItem() == null)) {
            ret = false;
        } else {

            int index = mSelectItemList.indexOf(targetChild);

            if (index >= 0) {
                mSelectItemList.set(index, targetChild.getGroupItem());
                ret = true;
            } else {
                ret = false;
            }
        }

        return ret;
    }
    /**
     * Throws IndexOutOfBoundsException on an empty list; deleteSelectItemAllFromCamera checks the
     * count before calling it.
     */
    public EOSItem getItemSelectItemListTop() {
        return mSelectItemList.get(0);
    }
    public void removeAllItemSelectItemList() {
        if (mSelectItemList != null) {
            mSelectItemList.clear();
        }
    }
    /**
     * Counts the members of database group groupId that are in the selection, and 0 without a
     * camera or group. Example: a group of 4 with 2 selected gives 2, and isVisibleImage then
     * shows the select count for that group.
     */
    public int getGroupSelectedCount(int groupId) {
        int num = 0;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            return num;
        }

        List<EOSItem> group = camera.getCameraItemDatabase().getItemListGroup(groupId);

        if (group != null) {
            for (EOSItem item : group) {
                if (getIsSelectItem(item)) {
                    num++;
                }
            }
        }

        return num;
    }

    public List<EOSItem> getAdditionalItemList() {
        return mAdditionalItemList;
    }
    public int getAdditionalItemListCount() {
        return mAdditionalItemList.size();
    }
    public boolean getIsAdditionalItem() {
        return mAdditionalItemList.size() > 0;
    }
    public boolean getIsAdditionalItem(EOSItem item) {
        return mAdditionalItemList.contains(item);
    }
    public boolean addItemAdditionalItemList(EOSItem item) {
        return mAdditionalItemList.add(item);
    }
    public boolean removeItemAdditionalItemList(EOSItem item) {
        return mAdditionalItemList.remove(item);
    }
    public void removeAllItemAdditionalItemList() {
        mAdditionalItemList.clear();
    }

    /**
     * Applies a check toggle to the list of the current select mode. Checking removes the item
     * before adding it, so it is held once and moves to the end of the list. In NONE mode nothing
     * changes.
     */
    public void changeCheckItem(EOSItem item, boolean isCheck){
        if (isCheck == true) {
            if (CCImageManager.getInstance().getSelectMode() == CCImageManager.SelectMode.SELECT_MODE_SELECT) {
                CCImageManager.getInstance().removeItemSelectItemList(item);
                CCImageManager.getInstance().addItemSelectItemList(item);
            } else if (CCImageManager.getInstance().getSelectMode() == CCImageManager.SelectMode.SELECT_MODE_ADDITIONAL) {
                CCImageManager.getInstance().removeItemAdditionalItemList(item);
                CCImageManager.getInstance().addItemAdditionalItemList(item);
            }
        } else {
            if (CCImageManager.getInstance().getSelectMode() == CCImageManager.SelectMode.SELECT_MODE_SELECT) {
                CCImageManager.getInstance().removeItemSelectItemList(item);
            } else if (CCImageManager.getInstance().getSelectMode() == CCImageManager.SelectMode.SELECT_MODE_ADDITIONAL) {
                CCImageManager.getInstance().removeItemAdditionalItemList(item);
            }
        }
    }

    /**
     * True only when the selection is not empty, the section exists and each of its items is
     * selected; for a creative-shot group item, each member of its group must be selected too. A
     * section with no items counts as all selected once anything is selected.
     */
    public boolean isSelectAll(int index) {
        List<EOSItem> selectList = CCImageManager.getInstance().getSelectItemList();
        List<EOSItem> sectionItems = getSectionItems(index);

        boolean ret = false;

        if (selectList.size() > 0 && sectionItems != null ){
            ret = true;

            for (EOSItem item : sectionItems) {
                if (!selectList.contains(item)) {
                    ret = false;
                    break;
                } else {
                    if (getInstance().isGroup(item)) {
                        if(!isSelectAllInGroup(item.getGroupID())){
                            ret = false;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * The argument is a group ID; isSelectAll passes item.getGroupID(). Without a connected camera
     * it reports true, so the group test does not decide isSelectAll.
     */
    public boolean isSelectAllInGroup(int section) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return true;
        }

        List<EOSItem> selectList = CCImageManager.getInstance().getSelectItemList();
        List<EOSItem> groupItems = camera.getCameraItemDatabase().getItemListGroup(section);

        // 選択リスト内にグループアイテムすべて含まれているか比較
        for (EOSItem item : groupItems)
        {
            if (!selectList.contains(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * One result per deleted item; CANCELED covers write-protected items, a canceled parent, and
     * camera errors other than the busy code, which is retried instead.
     */
    public interface  DeleteItemListener {
        enum DELETE_ITEM_RESULT {
            DELETE_OK,
            DELETE_CANCELED
        }
        void onDeleteItemResult(DELETE_ITEM_RESULT result, EOSItem item);
    }

    /**
     * onRemoveItem is called for each removal event in list views; onStopRemovingItem is called
     * from postDataDeleted once the delayed resync has run.
     */
    public interface RemovedItemListener {
        void onRemoveItem(EOSItem item);
        void onStopRemovingItem();
    }

    /**
     * DELETE_SELECT_ITEM is sent after each item with the running fail count;
     * DELETE_ALL_ITEM_COMPLETE is sent once, when the remaining count reaches zero.
     */
    public interface DeleteMultiItemListener {
        enum DELETE_MULTI_ITEM_RESULT {
            DELETE_CANCELED,            // キャンセル
            DELETE_SELECT_ITEM,         // 選択アイテム削除完了
            DELETE_ALL_ITEM_COMPLETE,   // 選択アイテム削除完了（指定した総数終了）
        }
        void onDeleteMultiItemResult(DELETE_MULTI_ITEM_RESULT result, EOSItem item, int failCount);
    }

    private RemovedItemListener                 mRemovedItemListener              = null;
    /**
     * Items still to delete in the running batch; while it is above zero, isDatasetChanging
     * reports true.
     */
    private int                                 mDeleteMultiItemCount             = 0;
    private int                                 mDeleteMultiFailCount             = 0;

    private DeleteMultiItemListener             mDeleteMultiItemListener;
    private DeleteItemListener                  mDeleteItemListener;

    public void setRemovedItemListener(RemovedItemListener listener) {
        mRemovedItemListener = listener;
    }

    /**
     * Starts a sequential batch over the selection. The count is taken from the selection size,
     * then only the first item is deleted; DeleteItemListenerAtMultiDelete starts the next one
     * after each result. Each finished delete removes its item from mSelectItemList, which moves
     * the next item to the top. An empty selection does nothing and calls no listener.
     */
    public void deleteSelectItemAllFromCamera(DeleteMultiItemListener listener) {

        if (getSelectItemListCount() > 0) {
            mDeleteMultiItemCount = getSelectItemListCount();
            mDeleteMultiFailCount = 0;
            EOSItem item = getItemSelectItemListTop();

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            // カメラサポートチェック
            if ((camera == null) || !camera.isConnected()) {
                // Resets the count so isDatasetChanging does not stay true after a start without a
                // camera; the listener is not called in this case.
                mDeleteMultiItemCount = 0;
                return;
            }

            mDeleteMultiItemListener = listener;

            deleteItem(item, DeleteItemListenerAtMultiDelete);
        }
    }

    // deleteSelectItemAllFromCameraの中で使う。外部からは呼び出さないこと
    private DeleteItemListener DeleteItemListenerAtMultiDelete = new DeleteItemListener() {
        @Override
        public void onDeleteItemResult(DELETE_ITEM_RESULT result, EOSItem item) {

            // Runs once per item in the batch. Example: 3 selected, the second write-protected:
            // the per-item results carry fail counts 0, 1 and 1, then DELETE_ALL_ITEM_COMPLETE
            // follows with fail count 1. A write-protected item is reported synchronously, so the
            // next delete starts inside this same call chain.
            mDeleteMultiItemCount--;

            if (result != DELETE_ITEM_RESULT.DELETE_OK) {
                mDeleteMultiFailCount++;
            }

            if (mDeleteMultiItemListener != null) {
                mDeleteMultiItemListener.onDeleteMultiItemResult(DeleteMultiItemListener.DELETE_MULTI_ITEM_RESULT.DELETE_SELECT_ITEM, item, mDeleteMultiFailCount);
            }

            // postDataDeleted runs before the completion result so the display list is rebuilt
            // first; the count is zero by then, which lets isDatasetChanging be false.
            if (mDeleteMultiItemCount == 0) {
                postDataDeleted();
                if (mDeleteMultiItemListener != null) {
                    mDeleteMultiItemListener.onDeleteMultiItemResult(DeleteMultiItemListener.DELETE_MULTI_ITEM_RESULT.DELETE_ALL_ITEM_COMPLETE, item, mDeleteMultiFailCount);
                }
            } else if (mDeleteMultiItemCount > 0) {
                nextDeleteItem();
            }
        }
    };

    /**
     * When the item has a group parent, the parent is deleted first and the item only after the
     * parent succeeds. If the parent is canceled, the item is dropped from the selection and
     * reported as canceled without being deleted. The return value reflects only the first request
     * sent. item must not be null.
     */
    public boolean deleteItem(final EOSItem item, final DeleteItemListener listener) {

        final EOSItem deleteItem = item.getGroupItem();

        if (deleteItem != null) {
            return startDeleteSingleItem(deleteItem, new DeleteItemListener() {
                @Override
                public void onDeleteItemResult(DELETE_ITEM_RESULT result, EOSItem parentItem) {
                    if (result == DELETE_ITEM_RESULT.DELETE_OK) {

                        startDeleteSingleItem(item, listener);
                    } else if (result == DELETE_ITEM_RESULT.DELETE_CANCELED) {

                        removeItemSelectItemList(item);
                        if (listener != null) {
                            listener.onDeleteItemResult(DELETE_ITEM_RESULT.DELETE_CANCELED, item);
                        }
                    }
                }
            });
        } else {

            return startDeleteSingleItem(item, listener);
        }
    }

    /**
     * Stores the listener in the shared mDeleteItemListener, so a newer call replaces the listener
     * that an older pending completion will use. Write-protected items are reported canceled
     * synchronously and give false. Without a connected camera it returns true and no listener is
     * called.
     */
    private boolean startDeleteSingleItem(final EOSItem deleteItem, final DeleteItemListener listener) {

        mDeleteItemListener = listener;

        if (deleteItem.getIsWriteProtect()) {

            removeItemSelectItemList(deleteItem);

            if (mDeleteItemListener != null) {
                mDeleteItemListener.onDeleteItemResult(DeleteItemListener.DELETE_ITEM_RESULT.DELETE_CANCELED, deleteItem);
            }
            return false;
        }

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return true;
        }

        // The completion removes the item from the selection both on success and on a failure
        // other than busy, which is what moves the next item of a batch to the top.
        EOSError error = camera.deleteItem(deleteItem, false, new EOSCamera.EOSCompleteOperation() {
            @Override
            public void handleComplete(EOSError error) {
                if (error.getErrorID() == 0) {
                    removeItemSelectItemList(deleteItem);
                    if (mDeleteItemListener != null) {
                        mDeleteItemListener.onDeleteItemResult(DeleteItemListener.DELETE_ITEM_RESULT.DELETE_OK, deleteItem);
                    }
                } else if (error.getErrorID() == 129) {
                    // ビジー時は再試行
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                     // Retries after 500 ms with the same listener for as long as
                                     // the camera keeps answering with the busy code; there is no
                                     // retry limit. new Handler() binds to the Looper of the
                                     // thread running this completion, so that thread needs one.
                                     startDeleteSingleItem(deleteItem, listener);
                                }
                            },
                            500
                    );
                } else {
                    removeItemSelectItemList(deleteItem);
                    if (mDeleteItemListener != null) {
                        mDeleteItemListener.onDeleteItemResult(DeleteItemListener.DELETE_ITEM_RESULT.DELETE_CANCELED, deleteItem);
                    }
                }
            }
        });

        // Reports only whether the camera accepted the request; the delete result arrives later
        // through the listener.
        return error.getErrorID() == 0;
    }

    /**
     * Deletes whatever is at the top of the selection now, which is the next item because the
     * previous delete removed its own entry.
     */
    private boolean nextDeleteItem() {

        boolean result = false;

        if (mDeleteMultiItemCount > 0) {
            result = deleteItem(getItemSelectItemListTop(), DeleteItemListenerAtMultiDelete);
        }

        return result;
    }

    /**
     * For a JPEG in a RAW+JPEG group that has a parent, the display entry and the selected entry
     * are replaced by the parent, so the parent stays listed. Any other item is removed from the
     * display list and then from the selection. The selection changes only when the display list
     * held the item.
     */
    private void reflectRemoveItem(EOSItem item) {

        // jpegが消された場合は、父要素のRAWの方は一覧に残す。
        if ((item.getGroupType() == EOSItem.EOSGroupType.EOS_GROUP_TYPE_RAW_AND_JPEG)
                && (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_JPEG)
                && (item.getGroupItem() != null)) {

            if (replaceChildInDispList(item)) {
                replaceChildInSelectItemList(item);
            }
        } else {
            if (removeFromDispList(item)) {
                removeItemSelectItemList(item);
            }
        }
    }

    /**
     * Rebuilds after deletions unless more changes are pending. If the rebuild is skipped because
     * the view is not MULTI, listeners still get onUpdateDispList(false) so they redraw from the
     * section list already edited by reflectRemoveItem. The removal listener is then told removal
     * has stopped.
     */
    private void postDataDeleted() {

        // Returns while items are still being added or removed or a batch delete is counting down,
        // leaving mNeedsSyncList set so a later pass does the work; onStopRemovingItem is not
        // called on this path.
        if (isDatasetChanging()) {
            return;
        }

        if (mNeedsSyncList == false) {
            return;
        }

        if (!syncListIfNeeded()) {

            if (mDispDataUpdateListener != null) {
                mDispDataUpdateListener.onUpdateDispList(false);
            }
        }

        if (mRemovedItemListener != null) {
            mRemovedItemListener.onStopRemovingItem();
        }
    }

    /*****************************************************************/
    /*                          Export                               */
    /*****************************************************************/
    interface DownloadThumbnailListener {
        /**
         * Called when a received thumbnail is cached from the download event, and when a download
         * completes for an item with support value 2.
         */
        void onDownloadFinish(EOSItem item);
    }

    interface DecodeThumbnailListener {
        /**
         * Called on the decode worker thread, not on the thread that requested the decode.
         */
        void onThumbDecodeFinish(EOSItem item, Bitmap image);
    }


    /*****************************************************************/
    /*                          Group                                */
    /*****************************************************************/

    class ImageGroup {
        /**
         * Members of the group last loaded by update, as returned by the camera database; null
         * until update runs.
         */
        List<EOSItem>               mItems              = null;
        int                         mParentId           = 0;
        /**
         * Position of the item with mParentId in mItems, or -1 when update did not find it.
         */
        int                         mParentIndex        = 0;
        EOSItem                     mParentItem         = null;

        /**
         * Loads the group list for groupID and finds itemID in it. mParentItem is assigned only on
         * a match, so a miss leaves the previous parent in place while mParentIndex is -1. Without
         * a camera nothing changes.
         */
        public void update(int itemID, int groupID) {

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            if (camera == null) {
                return;
            }

            mItems = camera.getCameraItemDatabase().getItemListGroup(groupID);

            mParentId = itemID;
            mParentIndex = -1;

            int i = 0;
            for (i = 0; i < mItems.size(); i++) {
                EOSItem item = mItems.get(i);

                if (item.getItemID() == itemID) {
                    mParentIndex = i;
                    mParentItem = item;
                    break;
                }
            }
        }

        public EOSItem getItem(int itemID) {
            if (mItems != null) {
                for (EOSItem item : mItems) {
                    if (item.getItemID() == itemID) {
                        return item;
                    }
                }
            }
            return null;
        }

        /**
         * Gives null when no group is loaded or index is at or past the end of the group.
         */
        public EOSItem getItemFromListIndex(int index) {
            if ((mItems != null) && (mItems.size() > index)) {
                return mItems.get(index);
            }
            return null;
        }

        public int getItemCount() {
            if (mItems != null) {
                return mItems.size();
            }
            return 0;
        }

        /**
         * Empties mItems in place instead of dropping the reference, then resets the parent fields
         * to their starting values.
         */
        public void clear() {

            if (mItems != null) {
                mItems.clear();
            }
            mParentId = 0;
            mParentIndex = 0;
            mParentItem = null;
        }
    }

    /**
     * Backs the GROUP and SINGLE_IN_GROUP views; getDispItem, getSingleDispItem and
     * getItemIndexPath index into its mItems directly, so a group has to be loaded before those
     * views are used.
     */
    ImageGroup mCurrentGroup = new ImageGroup();

    public ImageGroup getCurrentGroup() {
        return mCurrentGroup;
    }

    /**
     * True only for a creative-shot item on a camera that supports creative shots and whose group
     * has more than one member; a one-member group is shown as a plain item.
     */
    public boolean isGroup(EOSItem item) {
        boolean ret = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera == null) {
            return ret;
        }

        if (camera.getIsSupportCreativeShot()) {
            if (item.getGroupType() == EOSItem.EOSGroupType.EOS_GROUP_TYPE_CREATIVE_SHOT) {
                List<EOSItem> group = camera.getCameraItemDatabase().getItemListGroup(item.getGroupID());
                if (group.size() > 1) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /*****************************************************************/
    /*                          Filter                               */
    /*****************************************************************/
    FilterMode mFilterMode = FilterMode.FILTER_MODE_NONE;
    /**
     * Set to null by clearFilterMode and initializeImageManager; it is only read while the mode is
     * FILE_TYPE.
     */
    FileTypeFilter mFileTypeFilter = FileTypeFilter.FILTER_FILE_TYPE_STILL;

    /**
     * Bounds of the DATE filter, set together with that mode and cleared by clearFilterMode.
     */
    private Date mStartFilterDate;
    private Date mEndFilterDate;

    public FilterMode getFilterMode() {
        return mFilterMode;
    }
    public FileTypeFilter getFileTypeFilter() {
        return mFileTypeFilter;
    }
    public Date getStartFilterDate() { return mStartFilterDate; }
    public Date getEndFilterDate() { return mEndFilterDate; }

    /**
     * Each filter change rebuilds the sections at once, keeping closed sections closed by name.
     */
    public void setDateFilterMode(Date startDate, Date endDate) {
        mFilterMode = FilterMode.FILTER_MODE_DATE;
        mStartFilterDate = startDate;
        mEndFilterDate = endDate;

        updateItemDatabaseInfo(true);
    }

    public void setFileTypeFilterMode(FileTypeFilter fileTypeFilter) {
        mFilterMode = FilterMode.FILTER_MODE_FILE_TYPE;
        mFileTypeFilter = fileTypeFilter;

        updateItemDatabaseInfo(true);
    }

    public void clearFilterMode() {
        mFilterMode = FilterMode.FILTER_MODE_NONE;
        mStartFilterDate = null;
        mEndFilterDate = null;
        mFileTypeFilter = null;

        updateItemDatabaseInfo(true);
    }

    /**
     * Both date bounds are exclusive: with start 10:00 and end 18:00, an item shot at exactly
     * 10:00 or 18:00 is dropped and one at 10:01 is kept. In FILE_TYPE mode a null type filter
     * keeps every item.
     */
    private boolean isInnerFilterItem(EOSItem item) {
        boolean ret = true;

        if (mFilterMode == FilterMode.FILTER_MODE_FILE_TYPE) {
            if (mFileTypeFilter == FileTypeFilter.FILTER_FILE_TYPE_MOVIE) {
                if (item.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                    ret = false;
                }
            } else if (mFileTypeFilter == FileTypeFilter.FILTER_FILE_TYPE_STILL) {
                if (item.getItemType() != EOSItem.ItemType.EOS_ITEM_TYPE_STILL) {
                    ret = false;
                }
            }
        } else if (mFilterMode == FilterMode.FILTER_MODE_DATE) {
            Date date = item.getShootingDate();
            if (!(date.after(mStartFilterDate) && date.before(mEndFilterDate))) {
                ret = false;
            }
        }

        return ret;
    }

    public boolean getIsFilterMode() {
        return mFilterMode != FilterMode.FILTER_MODE_NONE;
    }

    /*****************************************************************/
    /*                          Visible                              */
    /*****************************************************************/
    enum imageType {
        IMAGE_TYPE_GPS,                 // GPS Icon
        IMAGE_TYPE_DOWNLOADED,          // Downloadedラベルの表示
        IMAGE_TYPE_FORMAT,              // Format
        IMAGE_TYPE_SIZE,                // Size
        IMAGE_TYPE_GROUP,               // CreativeShotRAW/P+JPEG表示
        IMAGE_TYPE_CHECK_ON,            // 選択時チェックON時の表示
        IMAGE_TYPE_CHECK_OFF,           // 選択時チェックOFF時の表示
        IMAGE_TYPE_SELECT_COUNT,        // グループ内の選択数の表示
        IMAGE_TYPE_ZOOM,                // ズームボタンの表示
        IMAGE_TYPE_MOVIE_PLAY,          // 動画再生ボタンの表示
        IMAGE_TYPE_NONE                 // Noneの表示
    }

    /**
     * Decides for one overlay type whether it is shown on the item, from item data, the select
     * mode and the view mode. Group items in MULTI or SINGLE view show the group mark and a select
     * count instead of check marks. CHECK_OFF and ZOOM are worked out by calling this method again
     * for CHECK_ON and MOVIE_PLAY.
     */
    public boolean isVisibleImage(EOSItem item, imageType type) {

        if (item == null) {
            return false;
        }

        boolean isVisible = false;

        if (type == imageType.IMAGE_TYPE_GPS) {

            // GPS付きの画像時Icon表示
            if (item.getGps() != null) {
                isVisible = true;
            }

        } else if(type == CCImageManager.imageType.IMAGE_TYPE_DOWNLOADED) {

            // 保存済みの時Icon表示
            if(CCDownloadManager.getInstance().isSavedItem(item)) {
                isVisible = true;
            }

        } else if (type == CCImageManager.imageType.IMAGE_TYPE_FORMAT) {
                // The format label is shown for every non-null item.
                isVisible = true;
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_SIZE) {

            // 動画時Size表示
            if (item.getItemType() == EOSItem.ItemType.EOS_ITEM_TYPE_MOVIE) {
                isVisible = true;
            }
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_GROUP) {

            ViewMode viewMode = getInstance().getViewMode();

            if (isGroup(item)) {

                if (viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI ||
                        viewMode == CCImageManager.ViewMode.VIEW_MODE_SINGLE) {

                    // 一覧・単写表示時のみグループ表示
                    isVisible = true;
                }
            }
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_CHECK_ON) {

            if (getSelectMode() != SelectMode.SELECT_MODE_NONE) {

                ViewMode viewMode = getInstance().getViewMode();

                if (isGroup(item) &&
                        (viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI ||
                         viewMode == CCImageManager.ViewMode.VIEW_MODE_SINGLE)) {

                    // 一覧・単写表示時にグループチェックはON-OSD表示させない
                } else {
                    if (getInstance().getIsSelectItem(item)) {
                        isVisible = true;
                    }
                }
            }
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_CHECK_OFF) {

            if (getSelectMode() != SelectMode.SELECT_MODE_NONE) {

                ViewMode viewMode = getInstance().getViewMode();

                if (isGroup(item) &&
                        (viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI ||
                                viewMode == CCImageManager.ViewMode.VIEW_MODE_SINGLE)) {

                    // 一覧・単写表示時にグループチェックはOFF-OSD表示させない
                } else {
                    // OFF is shown exactly where ON is not, so a non-group item in a select mode
                    // always shows one of the two check marks.
                    if (!isVisibleImage(item, imageType.IMAGE_TYPE_CHECK_ON)) {
                        isVisible = true;
                    }
                }
            }
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_SELECT_COUNT) {
            if (getSelectMode() != SelectMode.SELECT_MODE_NONE) {

                ViewMode viewMode = getInstance().getViewMode();

                if (isGroup(item) &&
                        (viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI ||
                                viewMode == CCImageManager.ViewMode.VIEW_MODE_SINGLE)) {
                    // Groupデータの場合はカウント表示の対応
                    if (getInstance().getGroupSelectedCount(item.getGroupID()) > 0) {
                        isVisible = true;
                    }
                }
            }
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_ZOOM) {
            // Zoom appears only in a select mode and never together with the play button: group
            // items show it in the GROUP view and plain items in the MULTI list.
            if (getSelectMode() != SelectMode.SELECT_MODE_NONE) {

                if (!isVisibleImage(item, imageType.IMAGE_TYPE_MOVIE_PLAY)) {
                    ViewMode viewMode = getInstance().getViewMode();

                    if (isGroup(item)) {

                        if (viewMode == CCImageManager.ViewMode.VIEW_MODE_GROUP) {
                            isVisible = true;
                        }
                    } else {
                        if (viewMode == CCImageManager.ViewMode.VIEW_MODE_MULTI) {
                            isVisible = true;
                        }
                    }
                }
            }
        } else if (type == CCImageManager.imageType.IMAGE_TYPE_MOVIE_PLAY) {
            // Only MP4 items can show the play button, and only when the connected camera lists
            // MP4 among its URL playback formats.
            if (item.getFormatCode() == EOSItem.EOSFormatCode.EOS_FORMAT_MP4) {
                EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

                if ((camera == null) || !camera.isConnected()) {
                    return false;
                }

                // URL再生対応フォーマットにMP4が含まれる場合のみ表示
                EOSItem.EOSFormatCode[] d = (EOSItem.EOSFormatCode[]) camera.getUrlSupportFromat().getData();
                // A null format array leaves the button hidden; the loop keeps scanning after a
                // match, which does not change the result.
                if(d != null){
                    for (EOSItem.EOSFormatCode fp : d) {
                        if (fp == EOSItem.EOSFormatCode.EOS_FORMAT_MP4) {
                            isVisible = true;
                        }
                    }
                }

            }
        }

        return  isVisible;
    }

    /**
     * Single-item views never show cell overlays; other modes defer to isVisibleImage.
     */
    public boolean isVisibleCellImage(EOSItem item, imageType type) {

        boolean ret = false;

        ViewMode mode =  getInstance().getViewMode();
        if (mode == ViewMode.VIEW_MODE_SINGLE ||
                mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {

            ret = false;
        } else {
            ret = isVisibleImage(item, type);
        }

        return ret;
    }

    /*****************************************************************/
    /*                          Image                                */
    /*****************************************************************/
    public CCImageFormat getImageFormat(EOSItem item) {
        // A JPEG counts as R+J only when it has a group parent; a JPEG on its own and any format
        // not listed give UNKNOWN. RAW and CRW both give RAW.
        CCImageFormat format = CCImageFormat.IMAGE_FORMAT_UNKNOWN;
        EOSItem.EOSFormatCode formatCode = item.getFormatCode();

        switch (formatCode) {
            case EOS_FORMAT_JPEG:
                if (item.getGroupItem() != null) {
                    format = CCImageFormat.IMAGE_FORMAT_R_PLUS_J;
                } else {
                    format = CCImageFormat.IMAGE_FORMAT_UNKNOWN;
                }
                break;
            case EOS_FORMAT_RAW:
            case EOS_FORMAT_CRW:
                format = CCImageFormat.IMAGE_FORMAT_RAW;
                break;
            case EOS_FORMAT_MP4:
                format = CCImageFormat.IMAGE_FORMAT_MP4;
                break;
            case EOS_FORMAT_MOV:
                format = CCImageFormat.IMAGE_FORMAT_MOV;
                break;
            case EOS_FORMAT_AVI:
                format = CCImageFormat.IMAGE_FORMAT_AVI;
                break;
            default:
                break;
        }

        return format;
    }

    /**
     * Compares the quality value against six fixed constants: two give 4K and each of the others
     * one size; any other value, still images included, gives UNKNOWN.
     */
    public CCImageSize getImageSize(EOSItem item) {
        CCImageSize size = CCImageSize.IMAGE_SIZE_UNKNOWN;


        // 4K movie size
        if (item.getImageQuality() ==
                -1879048193) {
            size = CCImageSize.IMAGE_SIZE_4K;
        }
        else
        if (item.getImageQuality() ==
                -1996488705) {
            size = CCImageSize.IMAGE_SIZE_4K;
        }

        // FullHD movie size
        else
        if (item.getImageQuality() ==
                -1895825409) {
            size = CCImageSize.IMAGE_SIZE_FULLHD;
        }

        // HD movie size
        else
        if (item.getImageQuality() ==
                -1979711489) {
            size = CCImageSize.IMAGE_SIZE_HD;
        }

        // QVGA movie size
        else
        if (item.getImageQuality() ==
                -2113929217) {
            size = CCImageSize.IMAGE_SIZE_QVGA;
        }

        // VGA movie size
        else
        if (item.getImageQuality() ==
                -2130706433) {
            size = CCImageSize.IMAGE_SIZE_VGA;
        }

        return size;
    }


    /*****************************************************************/
    /*                  Data Base and Item Update                    */
    /*****************************************************************/
    private DispDataUpdateListener mDispDataUpdateListener = null;
    private RequestScrollCellListener mRequestScrollCellListener = null;
    /**
     * Created with the single instance, so it binds to the Looper of the thread that first uses
     * CCImageManager; the delayed runnables of handleEvent run on that thread.
     */
    private Handler mUpdateDataSetHandler = new Handler();
    /**
     * Milliseconds to wait after the last add or remove event before rebuilding. Each new event
     * cancels and reposts the pending runnable, so a burst of events leads to one rebuild.
     */
    private final int UPDATE_DATA_DELAY = 2000;

    /**
     * Section info from the camera for the current sort type. getSectionItemList indexes it by
     * database section number and casts its entries by sort type, so it has to be built with the
     * same sort type the rebuild uses.
     */
    CommandHandler mItemDatabaseInfo = null;

    /**
     * Displayed sections, each with items and a head position; the methods that read or rebuild
     * the section structure lock on this list.
     */
    private List<CCSection> mItemSectionList = new ArrayList<>();
    /**
     * Title for the unrated section, loaded from resources in initializeImageManager.
     */
    private String mRatingOffStr;
    /**
     * False for DC_IML cameras, in which case isSectionHeader reports no header rows.
     */
    private boolean mEnableDispSection = true;

    /**
     * Set when camera data changed and the sections need rebuilding; syncList clears it.
     */
    private boolean mNeedsSyncList = false;
    /**
     * True between an add or remove event and its delayed runnable; while set, rebuilds and
     * thumbnail downloads are skipped.
     */
    private boolean mIsDatasetChanging = false;

    /**
     * onUpdateDispList(true) follows a full reset (target change or format) where closed sections
     * are not kept; false follows a partial rebuild.
     */
    public interface DispDataUpdateListener {
        void onUpdateDispList(boolean isDispAll);
        void onUpdateItemContent(int index);
    }

    public interface RequestScrollCellListener {
        void onRequestScrollCell(EOSItem item);
    }

    public void setDispDataUpdateListener(DispDataUpdateListener listener) {
        mDispDataUpdateListener = listener;
    }

    public void setRequestScrollCellListener(RequestScrollCellListener listener) {
        mRequestScrollCellListener = listener;
    }

    /**
     * Locks the section list so the check does not interleave with a rebuild.
     */
    public boolean isDispListEmpty() {
        synchronized (mItemSectionList) {
            return mItemSectionList.isEmpty();
        }
    }

    /**
     * Toggles one section and shifts the head position of each later section by its item count,
     * since closed sections add no rows. Example: heads 0, 5, 9 with section 0 holding 5 items:
     * closing section 0 gives 0, 0, 4. An index past the end does nothing.
     */
    public void changeIsSectionOpen(int index) {
        synchronized (mItemSectionList) {
            if (mItemSectionList.size() <= index) {
                return;
            }

            CCSection section = mItemSectionList.get(index);
            section.mIsSectionOpen = !section.mIsSectionOpen;

            int diff = section.mIsSectionOpen ? section.getItems().size() : -section.getItems().size();
            for (int i = index + 1; i < mItemSectionList.size(); i++) {
                section = mItemSectionList.get(i);
                section.mHeadPosition += diff;
            }
        }
    }

    /**
     * The GROUP view has one section that is always open; an index past the end reads as closed.
     */
    public boolean isSectionOpen(int  index) {

        if (mViewMode == ViewMode.VIEW_MODE_GROUP) {
            return true;
        }

        boolean ret = false;
        synchronized (mItemSectionList) {
            try {
                CCSection section = mItemSectionList.get(index);
                ret = section.mIsSectionOpen;
            } catch (IndexOutOfBoundsException e) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Also true while a batch delete still has items left, which holds off postDataDeleted until
     * the last one finishes.
     */
    public boolean isDatasetChanging() {
        return mIsDatasetChanging || mDeleteMultiItemCount > 0;
    }

    /**
     * Reused object returned by getSectionStructureList; each call clears and refills the same
     * list, so an earlier result held by a caller changes too.
     */
    private ArrayList<Integer> mStructureList = new ArrayList<>();
    /**
     * Returns 0 to n-1 for n sections; n is 0 without a connected camera.
     */
    public ArrayList<Integer> getSectionStructureList() {
        mStructureList.clear();
        for (int i = 0; i < getSectionCount(); i++) {
            mStructureList.add(i);
        }

        return mStructureList;
    }

    public boolean isEnableDispSection() {
        return mEnableDispSection;
    }

    class CCSection {
        List<EOSItem> mItems;
        String mSectionName;
        /**
         * Serial position of the section's first item without headers: the total item count of the
         * open sections before it.
         */
        int mHeadPosition;
        boolean mIsSectionOpen = true;
        /**
         * Index into the database info list this section came from; it differs from the section
         * index when empty database sections were skipped.
         */
        int mDatabaseSectionNum;

        public int getDatabaseSectionNum() {
            return mDatabaseSectionNum;
        }

        public void setDatabaseSectionNum(int databaseSectionNum) {
            this.mDatabaseSectionNum = databaseSectionNum;
        }

        public List<EOSItem> getItems() {
            return mItems;
        }
        public void setItems(List<EOSItem> itemList) {
            this.mItems = itemList;
        }

        public void setHeadPosition(int position) {
            this.mHeadPosition = position;
        }
        public int getHeadPosition() {
            return this.mHeadPosition;
        }
    }

    /*****************************************************************/
    /*                         Display                               */
    /*****************************************************************/
    private Iterator<CCSection>  mSectionItr = null;
    /**
     * Cursor pair for hasNextItem and getNextItem over all sections; resetIterator must run first.
     * The iterators are used outside the section lock, and a rebuild of mItemSectionList during
     * iteration makes the ArrayList iterator throw ConcurrentModificationException.
     */
    private Iterator<EOSItem>    mItemItr = null;

    public void resetIterator() {

        synchronized (mItemSectionList) {
            mSectionItr = mItemSectionList.iterator();
            mItemItr = null;
        }
    }

    /**
     * When the item iterator is used up, it moves to the next section that has items, skipping
     * null and empty sections. It returns false when no section remains and before resetIterator
     * has run.
     */
    public boolean hasNextItem() {

        if (mSectionItr == null) {
            return false;
        }

        // TODO: セクション開閉した場合にmItemItrどうするか
        if (mItemItr == null || !mItemItr.hasNext()) {
            mItemItr = null;

            while (mItemItr == null) {
                if (mSectionItr.hasNext()) {
                    CCSection sec = mSectionItr.next();
                    if (sec != null && sec.getItems() != null) {
                        mItemItr = sec.getItems().iterator();
                        if (!mItemItr.hasNext()) {
                            mItemItr = null;
                        }
                    }
                }
                // sectionがなくなったら
                else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Gives null once every section has been walked.
     */
    public EOSItem getNextItem() {
        if (hasNextItem()) {
            return ((mItemItr == null) ? null : mItemItr.next());
        }

        return null;
    }

    /**
     * Removes the first place the item is found and drops its section when that section becomes
     * empty. next holds the last item of the previous section, so updateSwapItem can move the swap
     * item back across a section boundary.
     */
    private boolean removeFromDispList(EOSItem removeItem) {

        boolean ret = false;
        EOSItem next = null;

        // Identity comparison: only the exact object held in mSwapCurrentItem leads to a new swap
        // item.
        boolean isSwapItem = ((removeItem == mSwapCurrentItem) ? true : false);

        synchronized (mItemSectionList) {

            for (int i = 0; i < mItemSectionList.size(); i++) {
                CCSection sec = mItemSectionList.get(i);
                List<EOSItem> itemList = sec.getItems();
                int index = 0;

                if (itemList != null) {
                    index = itemList.indexOf(removeItem);

                    if (index >= 0) {

                        // updateSwapItem runs after the removal but before an emptied section is
                        // dropped, so the section index i still points at this section.
                        itemList.remove(index);
                        if (isSwapItem == true) {
                            updateSwapItem(i, index, next);
                        }

                        if (itemList.isEmpty()) {
                            mItemSectionList.remove(sec);
                        }

                        ret = true;
                        break;
                    }

                    next = itemList.get(itemList.size() - 1);
                }
            }
        }

        return ret;

    }

    /**
     * Picks the item before the removed one in the same section, else the last item of the
     * previous section, else the first item of this or any later section; null when no section has
     * items. Example: section [A, B, C] with B removed leaves [A, C] and the swap item becomes A.
     */
    private void updateSwapItem(int secIndex, int itemIndex, EOSItem first) {

        EOSItem current = null;
        List<EOSItem> items = null;
        CCSection sec = mItemSectionList.get(secIndex);
        if (sec != null) {
            items = sec.getItems();
        }
        if (items == null) {
            return;
        }

        if (itemIndex > 0) {
            current = items.get(itemIndex - 1);
        } else {
            current = first;
        }

        if (current == null) {
            // 以降のセクションから先頭のアイテムを取得
            for (int i = secIndex; i < mItemSectionList.size(); i++) {
                List<EOSItem> sectionItems = mItemSectionList.get(i).getItems();
                if ((sectionItems != null) && (!sectionItems.isEmpty())) {
                    current = sectionItems.get(0);
                    break;
                }
            }
        }

        mSwapCurrentItem = current;
    }

    /**
     * Puts the child's group parent into the child's slot, keeping its position, and moves the
     * swap item to the parent when it was the child. It gives false for a null child, a child
     * without parent, or one not in any section.
     */
    private boolean replaceChildInDispList(EOSItem replaceChild) {

        boolean ret = false;

        EOSItem targetChild, targetParent;

        if (replaceChild == null) {
            return false;
        }

        targetParent = replaceChild.getGroupItem();
        targetChild = replaceChild;

        if (targetParent == null) {
            return false;
        }

        synchronized (mItemSectionList) {

            for (int i = 0; i < mItemSectionList.size() && ret == false; i++) {
                CCSection sec = mItemSectionList.get(i);
                List<EOSItem> itemList = sec.getItems();

                if (itemList != null) {
                    int index = itemList.indexOf(targetChild);

                    if (index != -1) {
                        itemList.set(index, targetParent);
                        ret = true;

                        if (replaceChild == mSwapCurrentItem) {
                            mSwapCurrentItem = targetParent;
                        }
                    }
                }
            }
        }

        return ret;
    }

    /*****************************************************************/
    /*                  Change Sort and Order                        */
    /*****************************************************************/

    private EnumSet<GroupFilter> getDataBaseItemFilter() {

        EnumSet<GroupFilter> filter;

        // RAW+JPEG grouping is the default; a connected camera that supports creative shots uses
        // creative-shot grouping instead, so the filter holds one of the two.
        filter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return filter;
        }

        if (camera.getIsSupportCreativeShot()) {
            filter = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
        }

        return filter;
    }

    /*****************************************************************/
    /*                        ItemData Base                          */
    /*****************************************************************/
    private initItemDatabaseCallbacks mInitDatabaseCallback = null;
    /**
     * Receives the database init result when the DATABASE_INIT_COMPLETE event arrives, not when
     * initializeItemDatabase returns.
     */
    public interface initItemDatabaseCallbacks {
        void initItemDatabaseResult(CCError error);
    }

    /**
     * Only items on the database's target storage affect the display; handleEvent ignores events
     * for other storages through this test. It gives false for a null item and when no camera,
     * database or target storage is available.
     */
    public boolean isTargetStorageItem(EOSItem item) {

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        EOSStorageInfo targetStorage = null;

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected() || (camera.getCameraItemDatabase() == null)) {
            // targetStorage = null
        } else {
            targetStorage = camera.getCameraItemDatabase().getTargetStorage();
        }

        if ((item == null) || (targetStorage == null) || (item.getStorageId() != targetStorage.getStorageId())) {
            return false;
        }

        return true;

    }

    /**
     * Fetches one section's items from the camera database by database section number, reading the
     * info entry as the type that matches the sort type, then sorts them in the chosen order.
     * Without a connected camera the list stays null.
     */
    private List<EOSItem> getSectionItemList(int index) {
        List<EOSItem>                   list = null;
        DatabaseInfoType    type;
        SortOrder           order;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // カメラサポートチェック
        if ((camera != null) && camera.isConnected()) {

            type = getImageSortType();
            order = getImageSortOrder();

            switch (type) {
                case EOS_DATABASE_INFO_DIRECTORY:
                    FolderGroup infoFolder =
                            (FolderGroup)mItemDatabaseInfo.getInfoList().get(index);
                    list = camera.getCameraItemDatabase().getItemListFolder(infoFolder.getName(), getDataBaseItemFilter());
                    list = camera.getCameraItemDatabase().sortItemListFileNumber(order, list);
                    break;
                case EOS_DATABASE_INFO_RATING:
                    DirectoryEntries infoRating =
                            (DirectoryEntries)mItemDatabaseInfo.getInfoList().get(index);
                    list = camera.getCameraItemDatabase().getItemListRating(infoRating.getRating(), getDataBaseItemFilter());
                    list = camera.getCameraItemDatabase().sortItemListRating(order, list);
                    break;
                case EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY:
                    ListBuffer infoDate =
                            (ListBuffer)mItemDatabaseInfo.getInfoList().get(index);
                    list = camera.getCameraItemDatabase().getItemListDate(infoDate.getYear(), infoDate.getMonth(), infoDate.getDay(), getDataBaseItemFilter());
                    list = camera.getCameraItemDatabase().sortItemListDate(order, list);
                    break;
            }
        }

        // フィルター設定されていたら、filterを通し直す
        if (mFilterMode != FilterMode.FILTER_MODE_NONE) {
            // Copies only matching items into a new list, so the list returned by the database
            // query is not changed by filtering.
            List<EOSItem> filterList = new ArrayList<>();
            for (EOSItem item : list) {
                if (isInnerFilterItem(item)) {
                    filterList.add(item);
                }
            }
            list = filterList;
        }

        return list;
    }

    /**
     * Null without a connected camera; updateItemList then leaves the section list empty.
     */
    private CommandHandler getDataBaseInfo() {

        CommandHandler info = null;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return info;
        }

        DatabaseInfoType type = getImageSortType();
        SortOrder order= getImageSortOrder();
        info = camera.getCameraItemDatabase().getDatabaseInfo(type, order);

        return info;
    }

    /**
     * Rebuilds only in MULTI view, when a rebuild is pending and no change is in progress;
     * otherwise the pending flag stays set for a later call, such as setViewMode switching to
     * MULTI.
     */
    private boolean syncListIfNeeded() {
        boolean ret = false;

        if (mNeedsSyncList && mViewMode == ViewMode.VIEW_MODE_MULTI && mIsDatasetChanging == false) {
            syncList(false);
            ret = true;
        }

        return ret;
    }

    /**
     * isDispAll true means a full reset in which closed sections are not kept. The listener is
     * called after the rebuild, and the pending flag is cleared even when no camera was connected
     * and nothing was rebuilt.
     */
    private void syncList(boolean isDispAll) {
        updateItemDatabaseInfo(isDispAll == false);

        if (mDispDataUpdateListener != null) {
            mDispDataUpdateListener.onUpdateDispList(isDispAll);
        }

        mNeedsSyncList = false;
    }

    /**
     * Rebuilds all sections under the section lock. Names of closed sections are collected first,
     * so a new section with the same name starts closed. Database sections with no items after
     * filtering are skipped, and count grows only for open sections, which makes each head
     * position the number of open rows before it.
     */
    private void updateItemList(CommandHandler info, boolean restoreSectionOpenState) {
        int             secCount = 0;
        DatabaseInfoType type;

        synchronized (mItemSectionList) {
            List<String> closedSectionNames = null;
            if (restoreSectionOpenState) {
                for (CCSection ccsection : mItemSectionList) {
                    if (!ccsection.mIsSectionOpen && ccsection.mSectionName != null) {
                        if (closedSectionNames == null) {
                            closedSectionNames = new ArrayList<>();
                        }
                        closedSectionNames.add(ccsection.mSectionName);
                    }
                }
            }

            mItemSectionList.clear();

            type = getImageSortType();

            if (info != null) {
                int     count = 0;

                for (int i = 0; i < info.getInfoList().size(); i++) {

                    List<EOSItem> itemList = getSectionItemList(i);

                    // Example: database sections with 3, 0 and 4 items give two sections with
                    // heads 0 and 3 and database numbers 0 and 2; if the first was closed, both
                    // heads are 0.
                    if (itemList.size() > 0) {

                        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("section[%d].header = %d)", secCount, count));

                        CCSection section = new CCSection();
                        section.setHeadPosition(count);
                        section.setItems(itemList);
                        section.setDatabaseSectionNum(i);

                        String sectionName = null;
                        switch (type) {
                            case EOS_DATABASE_INFO_DIRECTORY:
                                FolderGroup folderInfo =
                                        (FolderGroup)info.getInfoList().get(i);
                                sectionName = getFolderSectionName(folderInfo);
                                break;
                            case EOS_DATABASE_INFO_RATING:
                                DirectoryEntries ratingInfo =
                                        (DirectoryEntries)info.getInfoList().get(i);

                                sectionName = getRatingSectionName(ratingInfo);
                                break;
                            case EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY:
                                ListBuffer dateInfo =
                                        (ListBuffer)info.getInfoList().get(i);
                                sectionName = getDateSectionName(dateInfo);
                                break;

                        }
                        section.mSectionName = sectionName;
                        if (closedSectionNames == null || sectionName == null || !closedSectionNames.contains(sectionName)) {
                            count += itemList.size();
                        } else {
                            section.mIsSectionOpen = false;
                        }
                        mItemSectionList.add(section);

                        secCount++;
                    }
                }
            }
        }
    }

    /**
     * Fetches fresh database info for the current sort type and rebuilds the sections from it;
     * without a connected camera it does nothing and the earlier sections remain.
     */
    public void updateItemDatabaseInfo(boolean restoreSectionOpenState) {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return;
        }

        mItemDatabaseInfo = getDataBaseInfo();
        updateItemList(mItemDatabaseInfo, restoreSectionOpenState);
    }

    /**
     * Returns the section's own item list, or null for an index past the end.
     */
    public List<EOSItem> getSectionItems(int section) {
        List<EOSItem> items = null;
        synchronized (mItemSectionList) {
            if (mItemSectionList.size() > section) {
                items = mItemSectionList.get(section).getItems();
            }
        }
        return  items;
    }

    /**
     * In group views only indexPath.index is used, against the loaded group; other views look the
     * path up in the sections.
     */
    public EOSItem getDispItem(CCIndexPath indexPath) {

        EOSItem item = null;

        if ((this.mViewMode == ViewMode.VIEW_MODE_GROUP) || (this.mViewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)){
            item = this.mCurrentGroup.mItems.get(indexPath.index);
        } else {
            item = getItemDataBase(indexPath);
        }

        return item;
    }

    /**
     * SINGLE counts across all sections, open or closed; SINGLE_IN_GROUP reads the loaded group;
     * other modes give null.
     */
    public EOSItem getSingleDispItem(int index) {

        EOSItem item = null;

        if (ViewMode.VIEW_MODE_SINGLE == getViewMode()) {
            item = getItemDataBaseFromIndex(index);
        } else if (ViewMode.VIEW_MODE_SINGLE_IN_GROUP == getViewMode()) {
            item = this.mCurrentGroup.mItems.get(index);
        }
        return item;
    }

    public int getSingleDispItemCount() {

        int count = 0;

        if (ViewMode.VIEW_MODE_SINGLE == getViewMode()) {
            count = getTotalImageCount();
        } else if (ViewMode.VIEW_MODE_SINGLE_IN_GROUP == getViewMode()) {
            count = this.mCurrentGroup.mItems.size();
        }

        return count;
    }

    public EOSItem getItemDataBase(int section, int index) {
        return getItemDataBase(new CCIndexPath(section, index));
    }

    /**
     * Turns a serial position into section and index. In MULTI it finds the last section starting
     * at or before the position; with headers each start moves by the number of earlier headers,
     * and the offset also counts the section's own header, so a header row maps to index -1.
     * Example: heads 0 and 5 with headers: 0 gives (0, -1), 1 gives (0, 0), 6 gives (1, -1), 7
     * gives (1, 0). The section list must not be empty.
     */
    public CCIndexPath getIndexPathSerial(int index, ViewMode mode, boolean hasSectionHeader) {
        CCIndexPath path;
        if (mode == ViewMode.VIEW_MODE_MULTI) {
            int section = 0;
            synchronized (mItemSectionList) {
                for (int i = 1; i < mItemSectionList.size(); i++) {
                    int nextHead = mItemSectionList.get(i).getHeadPosition();
                    if (hasSectionHeader) {
                        nextHead += i;
                    }
                    if (index < nextHead) {
                        break;
                    }
                    section = i;
                }
                CCSection sec = mItemSectionList.get(section);
                int offset = hasSectionHeader ? section + 1 : 0;
                index = index - sec.getHeadPosition() - offset;
            }
            path = new CCIndexPath(section, index);
        } else {
            path = new CCIndexPath(0, index);
        }
        return path;
    }

    /**
     * Resolves the path and the item under one hold of the section lock, so both steps see the
     * same sections.
     */
    public EOSItem getDispItemSerial(int index, ViewMode mode, boolean hasSectionHeader) {

        EOSItem item = null;

        if ((mode == ViewMode.VIEW_MODE_GROUP) || (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)){
            item = getInstance().getCurrentGroup().getItemFromListIndex(index);
        } else {
            synchronized (mItemSectionList) {
                CCIndexPath path = getIndexPathSerial(index, mode, hasSectionHeader);
                item = getItemDataBase(path);
            }
        }

        return item;
    }

    /**
     * Total rows in MULTI: the last section's head, plus its item count when open, plus one header
     * row per section when headers are used. Example: heads 0 and 5, last section of 4 items open,
     * with headers: 4 + 5 + 2 = 11. Modes other than MULTI and GROUP give 0.
     */
    public int getDispItemCount(ViewMode mode, boolean hasSectionHeader) {
        int ret = 0;
        if (mode == ViewMode.VIEW_MODE_MULTI) {
            synchronized (mItemSectionList) {
                int countSection = mItemSectionList.size();
                if (countSection > 0) {
                    CCSection lastSection = mItemSectionList.get(countSection - 1);
                    int count = lastSection.mIsSectionOpen ? lastSection.getItems().size() : 0;
                    if (hasSectionHeader) {
                        ret = count + lastSection.getHeadPosition() + countSection;
                    } else {
                        ret = count + lastSection.getHeadPosition();
                    }
                }
            }

        } else if (mode == ViewMode.VIEW_MODE_GROUP) {
            ret = mCurrentGroup.getItemCount();
        }

        return ret;
    }

    /**
     * A position is a header when it maps to index -1 in the header layout; always false when
     * sections are disabled or outside MULTI.
     */
    public boolean isSectionHeader(ViewMode mode, int position) {
        boolean ret = false;

        if (mEnableDispSection == false) {
            return ret;
        }

        if (mode == ViewMode.VIEW_MODE_MULTI) {
            CCIndexPath path = getIndexPathSerial(position, ViewMode.VIEW_MODE_MULTI, true);
            if (path.index == -1) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Reverse of getIndexPathSerial: head position plus index, plus section + 1 header rows when
     * headers are used. Example: item 2 of section 1 with head 5 gives 7, or 9 with headers. Items
     * in closed sections, and items not found, whose section -1 is caught as out of bounds, give
     * -1. Group views return the group index directly.
     */
    public int getSerialPosition(EOSItem item, ViewMode mode, boolean hasSectionHeader) {
        int serialPosition = -1;

        CCIndexPath path = getItemIndexPath(item);

        if ((mode == ViewMode.VIEW_MODE_GROUP) || (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)){
            serialPosition = path.index;
        } else {
            synchronized (mItemSectionList) {
                try {
                    CCSection sec = mItemSectionList.get(path.section);
                    if (sec.mIsSectionOpen) {
                        serialPosition = sec.getHeadPosition() + path.index;
                        if (hasSectionHeader) {
                            serialPosition += path.section + 1;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, "☆IndexOutOfBounds path:" + path);
                }
            }
        }

        return serialPosition;
    }

    /**
     * Row of a section header in the header layout: head position plus one row per earlier header.
     * Example: section 1 with head 5 is at row 6.
     */
    public int getHeaderSerialPosition(int section) {
        synchronized (mItemSectionList) {
            return mItemSectionList.get(section).getHeadPosition() + section;
        }
    }

    /**
     * Like getIndexPathSerial with headers, but it returns only the position in the section,
     * counted from its header: the header gives 0 and the first item 1, as getSpanIndex expects.
     */
    public int getIndexOfSectionSerial(int index) {
        synchronized (mItemSectionList) {
            int sec = 0;
            for (int i = 1; i < mItemSectionList.size(); i++) {
                int next = mItemSectionList.get(i).getHeadPosition() + i;
                if (index < next) {
                    break;
                }
                sec = i;
            }
            CCSection section = mItemSectionList.get(sec);
            // Example: heads 0 and 5: position 6 gives 0 for the header of section 1 and position
            // 7 gives 1.
            index = index - (section.getHeadPosition() + sec);
            return index;
        }
    }

    /**
     * Null for a null path, a section past the end, or an index at or past the end of the section.
     */
    private EOSItem getItemDataBase(CCIndexPath path) {
        EOSItem item = null;

        if (path == null) {
            return item;
        }

        synchronized (mItemSectionList) {
            List<EOSItem> itemList = null;
            if ((mItemSectionList.size() > path.section)) {
                itemList = mItemSectionList.get(path.section).getItems();
            }
            if ((itemList != null) && (itemList.size() > path.index)) {
                item = itemList.get(path.index);
            }
        }

        return item;
    }

    /**
     * Walks the sections subtracting each size, ignoring open state. Example: sizes 3 and 4, index
     * 5 gives item 2 of the second section; an index past the total gives null.
     */
    public EOSItem getItemDataBaseFromIndex(int index) {
        EOSItem item = null;
        synchronized (mItemSectionList) {
            for (CCSection section : mItemSectionList) {
                List<EOSItem> itemList = section.getItems();
                if (index < itemList.size()) {
                    item = itemList.get(index);
                    break;
                }
                index -= itemList.size();
            }
        }
        return item;
    }

    /**
     * Reports 0 without a connected camera even if sections remain from before.
     */
    public int getSectionCount() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return 0;
        }
        if (mItemSectionList != null) {
            return mItemSectionList.size();
        }

        return 0;
    }

    /**
     * Group views always present one section.
     */
    public int getDispSectionCount() {
        int ret = 0;
        if ((mViewMode != ViewMode.VIEW_MODE_GROUP) && (mViewMode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP)) {
            ret = getSectionCount();
        } else {
            ret = 1;
        }

        return ret;
    }

    private String getFolderSectionName(FolderGroup folderInfo) {
        return folderInfo.getName();
    }

    /**
     * Gives the resource title for unrated, one to five stars for ratings 1 to 5, and null for any
     * other value, which updateItemList then stores as the section name.
     */
    private String getRatingSectionName(DirectoryEntries ratingInfo) {
        String ratingStr = null;

        switch (ratingInfo.getRating()) {
            case EOS_RATING_VALUE_NONE:
                ratingStr = mRatingOffStr;
                break;
            case EOS_RATING_VALUE_1:
                ratingStr = "★";
                break;
            case EOS_RATING_VALUE_2:
                ratingStr = "★★";
                break;
            case EOS_RATING_VALUE_3:
                ratingStr = "★★★";
                break;
            case EOS_RATING_VALUE_4:
                ratingStr = "★★★★";
                break;
            case EOS_RATING_VALUE_5:
                ratingStr = "★★★★★";
                break;
            default:
                ratingStr = null;
                break;
        }

        return ratingStr;
    }

    /**
     * Builds a date string from the year, month and day fields, parses it and formats it in the
     * device locale's medium date style. Parsing and formatting both use the default time zone, so
     * the shown day matches the fields.
     */
    private String getDateSectionName(ListBuffer dateInfo) {

        String dateStr = null;
        Date date = null;

        // An entry with a zero count gets no name.
        if (dateInfo.getCount() > 0) {
            String str = String.format("%04d/%02d/%02d", dateInfo.getYear(), dateInfo.getMonth(), dateInfo.getDay());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

            try {
                date = sdf.parse(str);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(date.getTime());

            DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
            dateStr = formatter.format(c.getTime());

        }

        return dateStr;
    }

    /**
     * Appends the item count to the name, e.g. a name plus " (12)" for 12 items. A bad index or a
     * null name gives null, and an empty section gets the name alone.
     */
    public String getSectionTitle(int  index) {

        List<CCSection> list = mItemSectionList;
        if (list == null) {
            return null;
        }

        List<EOSItem> itemList = null;

        String titleStr = null;
        int count = 0;
        synchronized (mItemSectionList) {

            try {
                CCSection section = mItemSectionList.get(index);
                titleStr = section.mSectionName;
                itemList = section.getItems();
                count = itemList.size();
            } catch (IndexOutOfBoundsException e) {

            }
        }

        if(titleStr != null && count > 0){
            titleStr += String.format(" (%d)", count);
        }

        return titleStr;
    }

    /**
     * Unlike getSectionTitle it does not return null: a bad index or a null name gives an empty
     * string.
     */
    public String getSectionName(int index) {
        String title = null;

        synchronized (mItemSectionList) {

            try {
                CCSection section = mItemSectionList.get(index);
                title = section.mSectionName;
            } catch (IndexOutOfBoundsException e) {
            }
        }

        if (title == null) {
            title = "";
        }

        return title;
    }

    /**
     * Counts the items of all sections, open or closed, so it can be larger than the number of
     * rows in the list.
     */
    public int getTotalImageCount() {
        int count = 0;

        synchronized (mItemSectionList) {

            for (CCSection section : mItemSectionList) {
                List<EOSItem> itemList = section.getItems();
                count = count + itemList.size();
            }
        }

        return count;
    }

    public int getCurrentItemNumPerTotal() {
        return mCurrentItem != null ? getItemNumPerTotal(mCurrentItem) : 0;
    }

    /**
     * One-based position of the item across all sections, matched by item ID and ignoring open
     * state; 0 when absent or without a camera or database. Example: sections of 3 and 4 items,
     * the second item of the second section gives 5.
     */
    public int getItemNumPerTotal(EOSItem item) {

        int num = 0;
        boolean isFind = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return num;
        }

        if (camera.getCameraItemDatabase() == null) {
            return num;
        }

        synchronized (mItemSectionList) {
            for (CCSection section : mItemSectionList) {
                for (int i = 0; i < section.getItems().size(); i++) {
                    num++;
                    if (section.getItems().get(i).getItemID() == item.getItemID()) {
                        isFind = true;
                        break;
                    }
                }

                if(isFind){
                    break;
                }
            }
        }

        if (!isFind) {
            num = 0;
        }

        return num;
    }

    /**
     * Looks in the loaded group first, then in the sections, matching by item ID; null when not
     * found or without a connected camera.
     */
    public EOSItem getItemDataBase(int itemid) {
        EOSItem item = null;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return item;
        }

        item = mCurrentGroup.getItem(itemid);

        if (item != null) {
            return item;
        }

        if (camera.getCameraItemDatabase() == null) {
            return item;
        }

        synchronized (mItemSectionList) {
            for (CCSection section : mItemSectionList) {
                List<EOSItem> itemList = section.getItems();
                for (EOSItem workItem : itemList) {
                    if (workItem.getItemID() == itemid) {
                        item = workItem;
                        break;
                    }
                }
                if (item != null) {
                    break;
                }
            }
        }

        return item;
    }

    /**
     * Index of the first section holding an item with the same ID, or -1 when none does or no
     * camera or database is available.
     */
    private int getItemSectionNumNormal(EOSItem item) {
        int sectionNum = -1;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return sectionNum;
        }

        if (camera.getCameraItemDatabase() == null) {
            return sectionNum;
        }

        synchronized (mItemSectionList) {
            for (int sNum = 0; sNum < mItemSectionList.size(); sNum++) {
                CCSection section = mItemSectionList.get(sNum);

                for (EOSItem workItem : section.getItems()) {
                    if (workItem.getItemID() == item.getItemID()) {
                        sectionNum = sNum;
                        break;
                    }
                }

                if (sectionNum != -1) {
                    break;
                }
            }
        }

        return sectionNum;
    }

    /**
     * Returns getItemSectionNumNormal's result unchanged.
     */
    public int getItemSectionNum(EOSItem item) {
        int sectionNum = -1;
        sectionNum = getItemSectionNumNormal(item);

        return sectionNum;
    }

    public int getSectionItemCount(int section) {
        int ret = 0;
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return ret;
        }
        if (mItemSectionList == null) {
            return ret;
        }

        synchronized (mItemSectionList) {

            try {
                CCSection sec = mItemSectionList.get(section);
                ret = sec.getItems().size();
            } catch (IndexOutOfBoundsException e) {
                ret = 0;
            }
        }

        return ret;
    }

    /**
     * Finds the item by equality through indexOf, unlike the ID-based searches above. It stays
     * (-1, -1) when absent or without a camera; in group views the section is 0 even when the
     * index is -1.
     */
    public CCIndexPath getItemIndexPath(EOSItem targetItem) {

        CCIndexPath indexPath = new CCIndexPath(-1, -1);

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return indexPath;
        }

        if (mViewMode == ViewMode.VIEW_MODE_GROUP || mViewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            // position
            synchronized (mCurrentGroup) {
                indexPath.index = mCurrentGroup.mItems.indexOf(targetItem);
            }
            // section
            indexPath.section = 0;
        } else {
            if (mItemSectionList != null) {

                synchronized (mItemSectionList) {
                    for (int i = 0; i < mItemSectionList.size(); i++) {
                        CCSection section = mItemSectionList.get(i);

                        // search position
                        int pos = section.getItems().indexOf(targetItem);
                        if (pos >= 0) {
                            indexPath.section = i;
                            indexPath.index = pos;
                            break;
                        }
                    }
                }
            }
        }

        return indexPath;
    }


    /**
     * In list views this is the zero-based position across all sections taken from
     * getItemNumPerTotal, so a missing item gives -1.
     */
    public int getItemIndex(EOSItem targetItem) {
        int index = -1;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return index;
        }

        if (mViewMode == ViewMode.VIEW_MODE_GROUP || mViewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            synchronized (mCurrentGroup) {
                index = mCurrentGroup.mItems.indexOf(targetItem);
            }
        } else {
            index = getItemNumPerTotal(targetItem) - 1;
        }

        return index;
    }



    /**
     * DC_IML cameras and a missing or disconnected camera use folder order; other cameras use the
     * saved user setting.
     */
    private DatabaseInfoType getImageSortType() {

        DatabaseInfoType type = DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected() || camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            return type;
        } else {
            type = CCUserSetting.getInstance().getImageSortType();
        }
        return type;
    }

    /**
     * Same rule as getImageSortType: HIGH_TO_LOW for DC_IML or without a camera, the user setting
     * otherwise.
     */
    private SortOrder getImageSortOrder() {
        SortOrder order = SortOrder.EOS_ORDER_HIGH_TO_LOW;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected() || camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            return order;
        } else {
            order = CCUserSetting.getInstance().getImageOrderType();
        }

        return order;
    }

    /**
     * Builds the sections once the camera reports the database ready, then reports ERROR_OK, or
     * CC_ERROR_INIT_ITEM_DATABASE when no camera or database is available, to the callback saved
     * by initializeItemDatabase.
     */
    private void handleItemDatabaseInitComplete() {

        boolean ret = true;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected() || (camera.getCameraItemDatabase() == null)) {
            ret = false;
        } else {
            updateItemDatabaseInfo(false);
        }

        // ItemDatabase初期化結果通知
        if (mInitDatabaseCallback != null) {
            CCError error = CCError.ERROR_OK;
            if (!ret) {
                error = CCError.create(CCError.TYPE.CC_ERROR_INIT_ITEM_DATABASE);
            }
            mInitDatabaseCallback.initItemDatabaseResult(error);
        }

    }

    /****************************************************************/
    /*                         Public Method                        */
    /****************************************************************/
    public boolean initializeItemDatabase(initItemDatabaseCallbacks callback) {

        // Returns whether the init request was accepted; true is also returned when a database
        // already exists, with no new request. The callback is stored even when this returns
        // false, and it is called only when the init-complete event arrives.
        boolean ret = true;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            ret = false;
        } else {

            if (camera.getCameraItemDatabase() != null) {
            } else {
                EOSError error = camera.initCameraItemDatabase(EOSCore.getInstance().getConnectedCamera().getCurrentStorageInfo());

                if (error.getErrorID() != 0) {
                    ret = false;
                }
            }
        }

        mInitDatabaseCallback = callback;

        return ret;
    }

    /**
     * True only when a connected camera already holds an item database.
     */
    public boolean isInitializeDatabase() {
        boolean ret = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            ret = false;
        } else {
            if (camera.getCameraItemDatabase() != null) {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * True only when the camera returns a non-null error whose ID is 0.
     */
    public boolean resetItemDatabase() {

        boolean ret = false;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            ret = false;
        } else {
            EOSError error = camera.resetCameraItemDatabase();

            if (error != null && error.getErrorID() == 0) {
                ret = true;
            }
        }

        return ret;
    }

    /****************************************************************/
    /*                          Download                            */
    /****************************************************************/
    private boolean                             mIsPermitDownload               = true;
    /**
     * Shared by the download completion and the download event in handleEvent.
     */
    private DownloadThumbnailListener           mDownloadThumbnailCallback      = null;

    public boolean getIsPermitDownload() {
        return mIsPermitDownload;
    }
    /**
     * When turned off, downloadThumbnailImage returns at once; pending busy retries also stop at
     * their next attempt.
     */
    public void setIsPermitDownload(boolean permit) {
        mIsPermitDownload = permit;
    }

    public void setDownloadThumbnailCallback(DownloadThumbnailListener callback) {
        mDownloadThumbnailCallback = callback;
    }

    /**
     * Starts a download attempt with a busy count of zero.
     */
    public void requestDownloadThumbnail(@NonNull final EOSItem item) {
        downloadThumbnailImage(item, 0);
    }

    /**
     * Skipped while the data set is changing, while downloads are not permitted, and for items
     * that already have a thumbnail path. The completion handles only the busy retry and the
     * support value 2 case; received thumbnails are cached and reported in handleEvent on
     * EOS_EVENT_DOWNLOAD_THUMBNAIL.
     */
    private void downloadThumbnailImage(final EOSItem item, final int busyCount) {

        if (mIsDatasetChanging) {
            return;
        }

        if (!mIsPermitDownload) {
            return;
        }

        if (item != null && item.getThumbnailPath() == null) {

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

            // カメラサポートチェック
            if ((camera == null) || !camera.isConnected()) {
            } else {
                camera.downloadThumbnail(item, false, new EOSCamera.EOSCompleteOperation() {
                    @Override
                    public void handleComplete(EOSError error) {
                        if (error.getErrorID() == 129) {
                            // ビジー時は再試行
                            new Handler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Retries after 200 ms; each pass checks the changing
                                            // and permit flags again.
                                            downloadThumbnailImage(item, busyCount + 1);
                                        }
                                    },
                                    200
                            );

                        } else if (item.getItemSupport() == 2) {
                            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.IMG, String.format("downloadThumbnail(SUPPORT_NG) -> itemName:%s, path:%s", item.getItemName(), item.getThumbnailPath()));
                            if (mDownloadThumbnailCallback != null) {
                                // Tags the item with 1 before telling the listener; with no
                                // listener the item is neither tagged nor reported.
                                item.setTag(1);
                                mDownloadThumbnailCallback.onDownloadFinish(item);
                            }
                        }
                    }
                });
            }
        }
    }

    /****************************************************************/
    /*                          Images                              */
    /****************************************************************/
    private ArrayList<EOSItem>                  mDecodeThumbList                = new ArrayList<>();
    /**
     * Cleared by stopDecodeThumbThread so the worker ends after the item it is decoding.
     */
    private boolean                             mIsDecodeThreadRun              = false;
    /**
     * Set by the worker under the queue lock when it finds the queue empty and is about to stop;
     * requestDecodeItem then starts a new worker instead of handing work to the ending one.
     */
    private boolean                             mIsDecodeThreadExiting          = false;
    private DecodeThumbnailListener             mDecodeThumbnailCallback        = null;
    /**
     * Created in initializeImageManager and set to null in finalizeImageManager; loadThumbBitmap
     * and the event branches of handleEvent need it to be non-null.
     */
    private CCBitmapCache                       mBitmapCache                    = null;

    private Thread                              mDecodeThread;

    /**
     * Returns a cached bitmap or null; on a miss it queues a decode, and the bitmap arrives later
     * through the decode callback.
     */
    public Bitmap loadThumbBitmap(@NonNull EOSItem item) {

        Bitmap bitmap = mBitmapCache.get(item.getItemID());

        if (bitmap == null) {
            requestDecodeItem(item);
        }

        return bitmap;
    }

    public void setDecodeThumbnailCallback(DecodeThumbnailListener callback) {
        mDecodeThumbnailCallback = callback;
    }

    /**
     * Queues an item for the single decode worker. An item already queued is not added twice. A
     * worker is started when none is alive or the current one is about to exit.
     */
    public void requestDecodeItem(EOSItem item) {
        synchronized (mDecodeThumbList) {
            if (mDecodeThumbList.contains(item) != true) {
                mDecodeThumbList.add(item);
            }

            // Checked under the lock the worker uses to set the exiting flag, so a new item is
            // either seen by the live worker's next check or taken by a new worker.
            if ((mDecodeThread == null) || (!mDecodeThread.isAlive()) || mIsDecodeThreadExiting) {
                startDecodeThumbThread();
            }
        }
    }

    /**
     * Starts a worker that takes items from the front of the queue, decodes each through
     * CCImageHandlingHelper, caches non-null bitmaps and reports them, and ends when the queue is
     * empty or the run flag is cleared. Decoding happens outside the queue lock, so new requests
     * are not blocked meanwhile.
     */
    private void startDecodeThumbThread() {
        mIsDecodeThreadRun = true;
        mIsDecodeThreadExiting = false;

        mDecodeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                EOSItem     item = null;
                boolean     runFlag = true;
                Bitmap      bitmap;

                while (runFlag) {

                    item = null;

                    synchronized (mDecodeThumbList) {
                        if (mDecodeThumbList.isEmpty() != true) {
                            item = mDecodeThumbList.remove(0);
                        }
                    }

                    if (item != null) {
                        bitmap = CCImageHandlingHelper.getInstance().getItemThumbnail(item);

                        if (bitmap != null) {
                            mBitmapCache.put(item.getItemID(), bitmap);

                            if (mDecodeThumbnailCallback != null) {
                                // The cache is filled whether or not a callback exists; tag 1 and
                                // the callback happen only when one is set.
                                item.setTag(1);
                                mDecodeThumbnailCallback.onThumbDecodeFinish(item, bitmap);
                            }
                        }
                    }

                    // Read after each item, so a stop request ends the loop without working
                    // through the queue.
                    runFlag = mIsDecodeThreadRun;
                    if (runFlag) {
                        synchronized (mDecodeThumbList) {
                            if (mDecodeThumbList.isEmpty()) {
                                runFlag = false;
                                mIsDecodeThreadExiting = true;
                            }
                        }
                    }
                }
            }
        });

        mDecodeThread.start();
    }

    /**
     * Empties the queue and clears the run flag, then loops until the worker has ended, so the
     * calling thread blocks while a decode in progress finishes.
     */
    private void stopDecodeThumbThread() {

        synchronized (mDecodeThumbList) {
            mDecodeThumbList.clear();
        }
        mIsDecodeThreadRun = false;

        while (mDecodeThread.isAlive()) {
            // スレッド終了待ち
        }

        mDecodeThread = null;
    }

    /**
     * Orientation values 3, 6 and 8 send the thumbnail through the decode worker instead of
     * caching the downloaded bitmap directly.
     */
    private boolean isNeedRotateThumbnail(EOSItem item) {

        boolean ret = false;

        if (item == null) {
            return false;
        }

        int orientation = item.getOrientation();

        if (orientation == 3 || orientation == 6 || orientation == 8) {
            ret = true;
        }

        return ret;
    }

    /**
     * Resets state for a new session and must run before other use: it creates the view stack with
     * MULTI pushed and a fresh bitmap cache, loads the unrated title and adjusts the sort setting.
     * The listener is removed before being added for core and camera events, so repeated calls do
     * not register it twice.
     */
    public void initializeImageManager(Context context) {

        mNeedsSyncList = false;
        mIsDatasetChanging = false;

        mViewModeStack = new ArrayList<>();
        // mViewMode is not reset here, so when it is already MULTI, setViewMode returns early and
        // no rebuild or scroll request happens.
        pushView(ViewMode.VIEW_MODE_MULTI);

        mSelectMode = SelectMode.SELECT_MODE_NONE;
        mFilterMode = FilterMode.FILTER_MODE_NONE;

        mBitmapCache = new CCBitmapCache();
        mIsPermitDownload = true;

        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
        if (camera != null && camera.getTypeOfCamera() == EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            mEnableDispSection = false;
        } else {
            mEnableDispSection = true;
        }

        mRatingOffStr = context.getString(R.string.str_image_rating_off);
        mStartFilterDate = null;
        mEndFilterDate = null;
        mFileTypeFilter = null;

        initializeSortSetting();

        EOSEventBroadcaster.getInstance().removeEventListener(this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);
    }

    /**
     * When a connected camera other than DC_IML cannot set ratings, a saved rating sort is changed
     * to date order with HIGH_TO_LOW and stored in the user setting.
     */
    private void initializeSortSetting() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        // カメラサポートチェック
        if ((camera == null) || !camera.isConnected()) {
            return;
        }

        if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            // ratingサポート状況の確認
            if (camera.getIsSupportSetRating() == false) {
                // rating並びから日付に変更
                CCUserSetting setting = CCUserSetting.getInstance();
                DatabaseInfoType type = setting.getImageSortType();
                if (type == DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
                    CCUserSetting.getInstance().setImageSortType(DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY);
                    CCUserSetting.getInstance().setImageOrderType(SortOrder.EOS_ORDER_HIGH_TO_LOW);
                }
            }
        }
    }

    /**
     * Reverses initializeImageManager: unregisters, clears sections, group, current items and
     * selection, stops the decode worker and drops the cache and view stack. The additional-item
     * list and the filter settings are left as they are.
     */
    public void finalizeImageManager() {

        EOSEventBroadcaster.getInstance().removeEventListener(this);

        if (mItemSectionList != null) {
            mItemSectionList.clear();
        }
        if (mCurrentGroup != null) {
            mCurrentGroup.clear();
        }
        mCurrentItem = null;
        mSwapCurrentItem = null;
        removeAllItemSelectItemList();
        if (mDecodeThread != null) {
            stopDecodeThumbThread();
        }
        if (mBitmapCache != null) {
            mBitmapCache.removeAll();
            mBitmapCache = null;
        }
        if (mViewModeStack != null) {
            mViewModeStack.clear();
            mViewModeStack = null;
        }
    }

    /****************************************************************/
    /*                       EVENT LISTENER                         */
    /****************************************************************/
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object sender, EOSEvent event) {

        // Sets up the sections once the database is ready, then, if a database exists, passes 16
        // to setFilterNotifyChangeInfo.
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_INIT_COMPLETE) {

            this.handleItemDatabaseInitComplete();
            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // カメラサポートチェック
            if ((camera != null) && camera.isConnected() && (camera.getCameraItemDatabase() != null)) {
                camera.getCameraItemDatabase().setFilterNotifyChangeInfo(16);
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_DATABASE_TARGET_CHANGED) {

            // A target change makes every cached item stale: selection and cache are cleared and a
            // full rebuild runs with closed sections reset, whatever the view mode.
            removeAllItemSelectItemList();
            mBitmapCache.removeAll();
            mNeedsSyncList = true;
            syncList(true);
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_STORAGE_FORMATED) {

            EOSCamera camera = EOSCore.getInstance().getConnectedCamera();
            // カメラサポートチェック
            if ((camera == null) || !camera.isConnected()) {
                return;
            }

            EOSItemDatabase database = camera.getCameraItemDatabase();

            // A format of another storage is ignored; when either storage info is null the reset
            // runs anyway.
            if (database != null) {
                EOSStorageInfo storageInfo = (EOSStorageInfo)event.getEventArg();
                EOSStorageInfo targetStorage = database.getTargetStorage();

                // database内のフォーマットされたstorageがdatabaseのtargetStorageでなければ無視
                if ((storageInfo != null) && (targetStorage != null)) {
                    if (storageInfo.getStorageId() != targetStorage.getStorageId()) {
                        return;
                    }
                }
            }

            removeAllItemSelectItemList();
            mBitmapCache.removeAll();
            mNeedsSyncList = true;
            syncList(true);
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_ADDED) {

            EOSItem item = (EOSItem)event.getEventArg();

            if (isTargetStorageItem(item)) {

                // Marks the data set as changing at once, which holds off rebuilds and thumbnail
                // downloads; only the last event of a burst gets its runnable run, 2000 ms after
                // it.
                mIsDatasetChanging = true;
                item.setTag(3);

                // removeCallbacksAndMessages(null) also cancels a pending removal runnable, so its
                // postDataDeleted is replaced by this rebuild.
                mUpdateDataSetHandler.removeCallbacksAndMessages(null);
                mUpdateDataSetHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mIsDatasetChanging = false;
                                mNeedsSyncList = true;
                                syncListIfNeeded();
                            }
                        },
                        UPDATE_DATA_DELAY
                );
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_REMOVED) {

            EOSItem item = (EOSItem)event.getEventArg();

            if (isTargetStorageItem(item)) {

                item.setTag(0);
                mIsDatasetChanging = true;

                // The first removal of a burst saves the shown item, so updateSwapItem can move it
                // to a neighbor if that item is the one removed.
                if (mSwapCurrentItem == null) {
                    mSwapCurrentItem = mCurrentItem;
                }
                reflectRemoveItem(item);
                mBitmapCache.remove(item.getItemID());

                // In group views the removal only updates the section list and cache. No listener
                // call and no sync are scheduled; only the changing flag is cleared after the delay.
                if ((mViewMode == ViewMode.VIEW_MODE_GROUP) || (mViewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP)) {
                    // This post does not cancel earlier pending runnables, unlike the list-view
                    // branch below.
                    mUpdateDataSetHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mIsDatasetChanging = false;
                                }
                            },
                            UPDATE_DATA_DELAY
                    );
                } else {
                    // List views hear about each removal at once; the rebuild follows in
                    // postDataDeleted after the quiet period.
                    if (mRemovedItemListener != null) {
                        mRemovedItemListener.onRemoveItem(item);
                    }
                    mUpdateDataSetHandler.removeCallbacksAndMessages(null);
                    mUpdateDataSetHandler.postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mNeedsSyncList = true;
                                    mIsDatasetChanging = false;
                                    postDataDeleted();
                                }
                            },
                            UPDATE_DATA_DELAY
                    );
                }
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_DOWNLOAD_THUMBNAIL) {

            EOSData.EOSDownloadThumbnail downloadEvent = (EOSData.EOSDownloadThumbnail)event.getEventArg();

            if (downloadEvent != null) {
                EOSItem item = downloadEvent.getItem();

                // Thumbnails needing rotation are decoded again by the worker instead of being
                // cached from the event, and the download listener is not called for them here.
                if (isNeedRotateThumbnail(item)) {
                    CCImageManager.getInstance().requestDecodeItem(item);
                } else {
                    Bitmap bitmap = downloadEvent.getImage();

                    if (bitmap != null) {
                        mBitmapCache.put(item.getItemID(), bitmap);
                    }
                    if (mDownloadThumbnailCallback != null) {
                        item.setTag(1);
                        mDownloadThumbnailCallback.onDownloadFinish(item);
                    }
                }
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_ITEM_CONTENT_CHANGED) {

            EOSItem item = (EOSItem)event.getEventArg();

            // A content change drops the cached thumbnail; only the rating sort triggers a
            // rebuild, which still waits if the view is not MULTI or a change is in progress.
            if (isTargetStorageItem(item)) {

                mBitmapCache.remove(item.getItemID());
                item.setTag(3);

                if (getImageSortType() == DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
                    mNeedsSyncList = true;
                    syncListIfNeeded();
                }
            }
        }
    }
}
