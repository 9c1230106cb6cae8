/*
 * Keeps the app-wide state for browsing the items on the connected camera. It groups the camera's
 * item database into sections (by folder, rating or date), filters them for the list and single
 * views, and tracks the selection and a thumbnail cache. The shared instance sInstance is read by
 * the static helpers and by the screens. rebuildSections must set groupResult before it calls
 * getSectionItems for each group, and it refills sections and groupedItems together under the
 * sections lock. Camera events arrive in onCameraEvent, which rebuilds or patches the sections,
 * evicts cached bitmaps and schedules delayed reload tasks on handler. Refreshes that cannot run
 * yet wait in pendingRefresh until flushPendingRefresh can run them in the multi view.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.SparseArray;

import app.analytics.SortComparator;
import app.analytics2.CameraAnalytics;
import app.batch.BatchLoader;
import app.callback.ItemInfoCallback;
import app.gpslog.TaskDispatcher;
import app.gpslog2.AppCallbackHub;
import app.util.EventCodeMapper;
import app.request.LoadRequest;
import app.transfer.ImageItem;
import transfer.DownloadController;
import app.util.StringUtil;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraEventHandler2;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.CommandHandler;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.DirectoryEntries;
import com.fenrovex.eos.FolderGroup;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSItemDatabase;
import com.fenrovex.eos.GroupFilter;
import com.fenrovex.eos.EosFormat;
import com.fenrovex.eos.ImageItemComparator;
import com.fenrovex.eos.ListBuffer;
import com.fenrovex.eos.DeleteDirectoryCommand;
import com.fenrovex.eos.SdkException;
import com.fenrovex.eos.SettingValueSyncer;
import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.StorageTarget;
import com.fenrovex.eos.TaskQueue;
import com.fenrovex.eos.ThumbnailEntry;
import com.fenrovex.eos.StorageVolume;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageShowingView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a camera event listener; every event is handled in onCameraEvent on whatever
 * thread the camera delivers it, so shared lists are guarded by synchronizing on sections,
 * loadQueue or groupState.
 */
public final class GalleryManager implements CameraEventListener2 {

    /**
     * The one shared instance; static helpers and several instance methods read state through it
     * rather than through this, so a second instance would not see its own selection or view mode
     * there.
     */
    public static final GalleryManager sInstance = new GalleryManager();

    /**
     * Created with the no-argument Handler constructor inside the static initializer, so it posts
     * to the looper of the thread that first loads this class; onCameraEvent uses it to debounce
     * reload tasks.
     */
    public final Handler handler;
    /**
     * Passed as the per-item callback by deleteSelectedItems; it drives the counting of busyCount
     * and activeRequests described there.
     */
    public final jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController cacheUpdater;
    /**
     * Its secondary slot holds the LinkedList of items shown in the group views; the object itself
     * is the lock for reading that list in getItemIndex and getPositionOf.
     */
    public final TaskHolder groupState;
    /**
     * Ordered selection; updateSelection removes before adding, so an item appears at most once
     * and a re-selected item moves to the end.
     */
    public final LinkedList selectedItems;
    public final ArrayList pendingItems;
    /**
     * Items waiting for the thumbnail loader thread; guarded by its own monitor, and
     * queueThumbnailLoad never adds an item that is already present.
     */
    public final ArrayList loadQueue;
    public ArrayList history;
    /**
     * The view modes the image screen went through, newest last; set up by the screen.
     */
    public ArrayList viewModeStack;
    /**
     * SectionInfo entries in display order, each with its item list, offset and collapsed flag;
     * also the lock that findRelatedItems takes to read groupedItems, since both lists are
     * refilled together.
     */
    public final ArrayList sections;
    /**
     * Items whose sequence number is above 1; getSectionItems moves them here instead of listing
     * them, and findRelatedItems searches here for the rest of a numbered set.
     */
    public final ArrayList groupedItems;

    /**
     * Reset by requestAllLoads and read after each volume query there; the loop stops as soon as
     * it reads true.
     */
    public boolean loadFinished;
    public ViewMode viewMode;
    /**
     * Cleared whenever the view switches to the multi view; a removal event falls back to it when
     * currentItem is unset.
     */
    public CameraItem anchorItem;
    public CameraItem currentItem;
    /**
     * Starts at 1; in isActionAllowed the value 1 turns off actions 6 to 9.
     */
    public int imageMode;
    public CCImageActivity mainActivity;
    public Thread loaderThread;
    public boolean loading;
    /**
     * Items still to finish in the current deleteSelectedItems run; isBusy reports true while it
     * is above zero, which holds back refreshActivityState.
     */
    public int busyCount;
    /**
     * Reset to zero at the start of each deleteSelectedItems run; per that method's comment it
     * counts the failures.
     */
    public int activeRequests;
    public BatchLoader batchLoader;
    public jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController bitmapCache;
    /**
     * Set when the list needs a rebuild that cannot run yet; only refreshList clears it.
     */
    public boolean pendingRefresh;
    /**
     * Set by item events 0x2a and 0x2b; while true, loadItemInfo does nothing, flushPendingRefresh
     * does not run and isBusy returns true.
     */
    public boolean inTransition;
    public boolean pendingReload;
    public FilterMode filterMode;
    public FilterFileType fileTypeFilter;
    /**
     * Start and end bounds for the date filter; both are exclusive, because the filter uses after
     * and before.
     */
    public Date filterStartDate;
    public Date filterEndDate;
    /**
     * Item count over all sections from the last rebuild, including collapsed ones; removal events
     * decrement it.
     */
    public int itemCount;
    public boolean enabled;
    public AppCallbackHub callbackHandler;
    public boolean allowLoad;
    public CCImageActivity imageActivity;
    public CCImageActivity previewActivity;
    public CCImageActivity viewerActivity;
    public CommandHandler groupResult;
    /**
     * Pending request whose screen is shown or finished when event 0x35 arrives, then cleared.
     */
    public TaskDispatcher shootRequest;
    /**
     * Section title used for rating groups whose mapped ordinal is 0; the star strings cover 1 to
     * 5.
     */
    public String zeroRatingLabel;
    public ArrayList selectedRatings;
    public ArrayList selectedAutoRating;
    public ArrayList selectedFormats;

    /**
     * Sets the defaults: multi view, still-image file type, no filter, an empty selection and an
     * empty group state with both slots null.
     */
    public GalleryManager() {
        this.loadFinished = false;
        this.viewMode = ViewMode.VIEW_MODE_MULTI;
        this.anchorItem = null;
        this.currentItem = null;
        this.imageMode = 1;
        this.selectedItems = new LinkedList();
        this.pendingItems = new ArrayList();
        this.mainActivity = null;
        this.busyCount = 0;
        this.activeRequests = 0;
        this.cacheUpdater = new jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController(29, this);
        this.batchLoader = null;
        // Both slots start null, so the group-view lookups need the secondary slot filled before
        // the view mode becomes a group mode.
        TaskHolder capabilities = new TaskHolder(1);
        capabilities.secondary = null;
        capabilities.primary = null;
        this.groupState = capabilities;
        this.filterMode = FilterMode.FILTER_MODE_NONE;
        this.fileTypeFilter = FilterFileType.FILTER_FILE_TYPE_STILL;
        this.imageActivity = null;
        this.groupResult = null;
        this.sections = new ArrayList();
        this.groupedItems = new ArrayList();
        this.itemCount = 0;
        this.enabled = true;
        this.pendingRefresh = false;
        this.inTransition = false;
        this.pendingReload = false;
        this.handler = new Handler();
        new ArrayList();
        this.shootRequest = null;
        this.allowLoad = true;
        this.viewerActivity = null;
        this.loadQueue = new ArrayList();
        this.loading = false;
        this.previewActivity = null;
    }

    /**
     * True only when a camera exists, is connected and has an item database; most other methods
     * repeat these checks inline.
     */
    public static boolean isConnected() {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null && camera.connected && camera.getItemDatabase() != null;
    }

    /**
     * Returns true when the item has no label yet. Otherwise it returns true only for HEIF or HDR
     * CR3 items whose label does not end with ".JPG", and the suffix test is case-sensitive. For
     * example, a HEIF item labelled "IMG_0001.HIF" gives true, and one labelled "IMG_0001.JPG"
     * gives false.
     */
    public static boolean isHeifNotJpeg(CameraItem item) {
        String label = item.getLabel();
        if (label == null) {
            return true;
        }
        EosFormat format = item.format;
        return (format == EosFormat.EOS_FORMAT_HEIF || format == EosFormat.EOS_FORMAT_HDR_CR3) &&
               !label.endsWith(".JPG");
    }

    /**
     * An item belongs to the active database when its refCount equals the index of the database's
     * current volume; a null item, a missing camera or a missing database gives false.
     */
    public static boolean isFromActiveDatabase(CameraItem item) {
        EOSCamera camera = EOSCore.instance.camera;
        StorageVolume activeVolume = (camera != null && camera.connected && camera.getItemDatabase() != null)
            ? camera.getItemDatabase().volume
            : null;
        return item != null && activeVolume != null && item.refCount == activeVolume.index;
    }

    /**
     * Rejects file type 2, media type 3 and items for which isHeifNotJpeg holds. The rest need an
     * image format the camera accepts and media type 2. A CR2 item is also rejected when the
     * connection type is 4, 6 or 7, unless the camera supports the standard feature.
     */
    public static boolean canProcess(CameraItem item) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || item == null) {
            return false;
        }
        if (item.getFileType() != 2 && item.mediaType != 3) {
            if (!isHeifNotJpeg(item)) {
                return camera.isImageFormat(item) && item.mediaType == 2 &&
                       (item.format != EosFormat.EOS_FORMAT_CR2 ||
                        (camera.getConnectionType() != 4 && camera.getConnectionType() != 6
                          && camera.getConnectionType() != 7)
                          || camera.isStandardFeatureSupported());
            }
        }
        return false;
    }

    /**
     * A burst counts as grouped only on an advanced model, with storage type 5, and when the
     * database holds more than one item with the item's groupId.
     */
    public static boolean isGroupedBurst(CameraItem item) {
        EOSCamera camera = EOSCore.instance.camera;
        return camera != null
            && camera.isAdvancedModel()
            && item.storageType == 5
            && camera.getItemDatabase().itemsOfType(item.groupId).size() > 1;
    }

    /**
     * The checks run in order and the first match wins. A disconnected camera always gives 3, even
     * if the card is write-protected. Limited mode gives 7 before write protection (8) is even
     * checked.
     */
    public static jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult buildOperationError(
            CameraItem item, StorageTarget target) {
        EOSCamera camera = EOSCore.instance.camera;
        int errorCode;
        if (camera == null || !camera.connected) {
            errorCode = 3;
        } else if (camera.getShowLimitedMode() != 0) {
            errorCode = 7;
        } else if (camera.isWriteProtected(target)) {
            errorCode = 8;
        } else if (item.getFileType() != 1 || item.isOtherCamera()) {
            errorCode = 12;
        } else if (item.mediaType == 3) {
            errorCode = CameraHelper.isSpecialState(camera.modelId) ? 21 : 1;
        } else {
            errorCode = 1;
        }
        return jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult.fromCode(errorCode);
    }

    /**
     * Maps the result's code through EventCodeMapper to an ordinal and picks a message for it; 0
     * means there is no message to show.
     */
    public static int getErrorStringId(
            jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult result) {
        int ordinal = EventCodeMapper.ordinalOf(result.code);
        switch (ordinal) {
            case 6:
                return R.string.str_common_disable_func_public_setting;
            case 7:
                return R.string.str_common_fail_func_card_locked;
            case 11:
                return R.string.str_image_unsupport_image;
            case 20:
                return R.string.str_image_disable_set_rating_movie_this_camera;
            default:
                return 0;
        }
    }

    /**
     * Only media type 3 items with names of at least 40 characters and an underscore (code 95) at
     * index 32 are numbered. The three characters at 33 to 35 are parsed, and only a positive
     * value is returned. For example, "002" there gives 2, "000" gives -1, and non-digits give -1
     * through the caught exception.
     */
    public static int parseSequenceNumber(CameraItem item) {
        if (item.mediaType == 3) {
            String fname = item.fileName;
            if (fname != null
                    && !fname.isEmpty()
                    && fname.length() >= 40
                    && fname.charAt(32) == 95) {
                try {
                    String numStr = fname.substring(33, 36);
                    int num = Integer.parseInt(numStr);
                    if (num > 0) {
                        return num;
                    }
                } catch (NumberFormatException e) {
                    // ignore
                }
            }
        }
        return -1;
    }

    /**
     * Answers whether the numbered UI action applies to the item; any id outside 1 to 11 gives
     * false. Actions 6 to 9 depend on imageMode, the view mode and the selection, so they must be
     * asked again after any of these change.
     */
    public final boolean isActionAllowed(int actionId, CameraItem item) {
        if (item == null) {
            return false;
        }
        switch (actionId) {
            case 1: {
                HashMap gpsMap;
                // gpsInfo is read under the item's monitor, the same lock getDurationText uses for
                // movieDurationMs.
                synchronized (item) {
                    gpsMap = item.gpsInfo;
                }
                return gpsMap != null;
            }
            case 2: {
                // For the head of a numbered set, the lookup uses the id of the last related item
                // in sorted order; for any other item it uses the item's own id. Both require a
                // non-empty request map in DownloadController.
                ArrayList related = sInstance.findRelatedItems(item, true);
                if (related != null) {
                    DownloadController xferMgr = DownloadController.getInstance();
                    int lastId = ((CameraItem) related.get(related.size() - 1)).itemId;
                    SparseArray requests = xferMgr.requestsById;
                    if (requests != null && requests.size() > 0) {
                        ImageItem tmpItem = (ImageItem) requests.get(lastId);
                        return tmpItem != null;
                    }
                    return false;
                }
                DownloadController xferMgr = DownloadController.getInstance();
                int itemId = item.itemId;
                SparseArray requests = xferMgr.requestsById;
                if (requests != null && requests.size() > 0) {
                    ImageItem tmpItem = (ImageItem) requests.get(itemId);
                    return tmpItem != null;
                }
                return false;
            }
            case 3:
                return true;
            case 4:
                return item.mediaType == 3;
            case 5: {
                ViewMode mode = sInstance.viewMode;
                return isGroupedBurst(item)
                    && (mode == ViewMode.VIEW_MODE_MULTI
                        || mode == ViewMode.VIEW_MODE_SINGLE);
            }
            // Selection-based actions apply only outside imageMode 1, and not to grouped bursts in
            // the multi or single view, which use action 8 instead.
            case 6: {
                if (imageMode != 1) {
                    ViewMode mode2 = sInstance.viewMode;
                    if (!isGroupedBurst(item)
                            || (mode2 != ViewMode.VIEW_MODE_MULTI
                                && mode2 != ViewMode.VIEW_MODE_SINGLE)) {
                        return sInstance.selectedItems.contains(item);
                    }
                }
                return false;
            }
            case 7: {
                if (imageMode != 1) {
                    ViewMode mode2 = sInstance.viewMode;
                    if (!isGroupedBurst(item)
                            || (mode2 != ViewMode.VIEW_MODE_MULTI
                                && mode2 != ViewMode.VIEW_MODE_SINGLE)) {
                        // Action 7 is the exact complement of action 6 under the same conditions,
                        // so one of the two holds whenever either is allowed.
                        return !isActionAllowed(6, item);
                    }
                }
                return false;
            }
            case 8: {
                if (imageMode == 1)
                    return false;
                ViewMode mode2 = sInstance.viewMode;
                if (!isGroupedBurst(item)
                        || (mode2 != ViewMode.VIEW_MODE_MULTI
                             && mode2 != ViewMode.VIEW_MODE_SINGLE))
                    return false;
                // For a grouped burst, action 8 needs at least one member of its group to be
                // selected.
                return countSelectedInGroup(item.groupId) > 0;
            }
            // Action 9 is ruled out wherever action 10 holds. Otherwise, grouped bursts qualify
            // only in the group view and other items only in the multi view.
            case 9: {
                if (imageMode == 1 || isActionAllowed(10, item)) {
                    return false;
                }
                ViewMode mode2 = sInstance.viewMode;
                return isGroupedBurst(item)
                    ? mode2 == ViewMode.VIEW_MODE_GROUP
                    : mode2 == ViewMode.VIEW_MODE_MULTI;
            }
            // Holds only for MP4 items while the connected camera lists MP4 among its supported
            // formats; the loop keeps scanning after a match, but the result stays true.
            case 10: {
                if (item.format == EosFormat.EOS_FORMAT_MP4) {
                    EOSCamera camera = EOSCore.instance.camera;
                    if (camera != null && camera.connected) {
                        Object fmtsObj = camera.supportedFormats.getValue();
                        EosFormat[] formats = (EosFormat[]) fmtsObj;
                        if (formats != null) {
                            boolean mp4Supported = false;
                            for (EosFormat fmt : formats) {
                                if (fmt == EosFormat.EOS_FORMAT_MP4) {
                                    mp4Supported = true;
                                }
                            }
                            return mp4Supported;
                        }
                    }
                }
                return false;
            }
            case 11:
                return item.isHdr;
        }
        return false;
    }

    /**
     * Never allows an action in the single or single-in-group view; other modes defer to
     * isActionAllowed.
     */
    public final boolean isActionAllowedInView(int actionId, CameraItem item) {
        ViewMode mode = sInstance.viewMode;
        if (mode == ViewMode.VIEW_MODE_SINGLE
                || mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            return false;
        }
        return isActionAllowed(actionId, item);
    }

    /**
     * Returns an empty list when the history file does not exist. The file is read line by line
     * into one string, so line breaks are dropped. An empty file or a read failure becomes code 6,
     * a FormatVersion above 1 becomes 114, and malformed JSON becomes 105. A missing context
     * throws 142 before anything is read.
     */
    public static ArrayList loadHdrCameraIds() {
        Context ctx = CCApp.getInstance().getApplicationContext();
        if (ctx == null) {
            throw new jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult(142);
        }
        ArrayList hdrModels = new ArrayList();
        String filesDir = String.valueOf(ctx.getFilesDir());
        String filePath = StringUtil.concat(new StringBuilder(filesDir), File.pathSeparator, "ConnectHistory.json");
        File file = new File(filePath);
        boolean exists = file.exists();
        try {
            if (exists) {
                StringBuilder sb = new StringBuilder();
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String line = reader.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = reader.readLine();
                    }
                } finally {
                    reader.close();
                }
                String content = sb.toString();
                if (content.isEmpty()) {
                    throw new Exception();
                }
                JSONObject json = new JSONObject(content);
                int fmtVer = json.getInt("FormatVersion");
                if (fmtVer > 1) {
                    throw new jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult(114);
                }
                JSONArray camerasArr = json.getJSONArray("HdrCameras");
                for (int i = 0; i < camerasArr.length(); i++) {
                    JSONObject camJson = camerasArr.getJSONObject(i);
                    String modelId = camJson.getString("ModelID");
                    hdrModels.add(modelId);
                }
            }
        } catch (jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult e) {
            throw e;
        } catch (JSONException e) {
            throw new jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult(105);
        } catch (Exception e) {
            throw new jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult(6);
        }
        return hdrModels;
    }

    /**
     * Returns only the RAW-and-JPEG filter by default; a connected advanced model gets only the
     * creative-shot filter instead.
     */
    public static EnumSet getFilterGroups() {
        EnumSet result = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_RAW_AND_JPEG);
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.isAdvancedModel()) {
            result = EnumSet.of(GroupFilter.EOS_GROUP_FILTER_CREATIVE_SHOT);
        }
        return result;
    }

    /**
     * The capacity, size and position fields carry year, month and day, as in the date case of
     * getSectionItems. They are formatted as yyyy/MM/dd, parsed back in the default time zone,
     * then formatted in the default locale at DateFormat.MEDIUM (2). A group with no items gives
     * null.
     */
    public static String formatDateLabel(ListBuffer groupInfo) {
        String result = null;
        if (groupInfo.items.size() > 0) {
            String dateStr = String.format("%04d/%02d/%02d", groupInfo.capacity, groupInfo.size, groupInfo.position);
            DateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
            Date date = null;
            try {
                date = fmt.parse(dateStr);
            } catch (ParseException pe) {
                pe.printStackTrace();
            }
            // The UTC calendar only carries the parsed instant through to the formatter, which
            // uses the default time zone, so the day shown matches the parsed day.
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(date.getTime());
            result = DateFormat.getDateInstance(2, Locale.getDefault()).format(cal.getTime());
        }
        return result;
    }

    /**
     * Grouping is by directory unless a connected camera has a connection type other than 3; in
     * that case the user's sort preference decides.
     */
    public static DatabaseInfoType currentInfoType() {
        DatabaseInfoType infoType = DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.getConnectionType() != 3) {
            infoType = AppPreferences.instance.getSortType();
        }
        return infoType;
    }

    /**
     * Removing first means selecting an already-selected item moves it to the end instead of
     * duplicating it.
     */
    public static void updateSelection(CameraItem item, boolean select) {
        GalleryManager mgr = sInstance;
        if (select) {
            mgr.removeSelected(item);
            mgr.selectedItems.add(item);
        } else {
            mgr.removeSelected(item);
        }
    }

    /**
     * Acts only when not busy and a refresh is pending. If flushPendingRefresh cannot run (not in
     * the multi view, or in transition), the image screen is redrawn from the existing sections
     * and pendingRefresh stays set for a later flush. mainActivity is refreshed in both cases.
     */
    public static void refreshActivityState(GalleryManager mgr) {
        CCImageActivity activity;
        if (!mgr.isBusy() && mgr.pendingRefresh) {
            if (!mgr.flushPendingRefresh()) {
                activity = mgr.imageActivity;
                if (activity != null) {
                    activity.setBusy(true);
                    activity.runOnUiThread(new ImageViewUpdater(activity, 1));
                    activity.setBusy(false);
                    if (isConnected()) {
                        activity.refreshViews();
                    }
                }
            }
            activity = mgr.mainActivity;
            if (activity != null) {
                activity.refreshViews();
            }
        }
    }

    /**
     * Only for items whose label is not known yet, and only outside a transition while loading is
     * allowed. The request goes out as a thumbnail command, and its result arrives through
     * ItemInfoCallback, which carries id, target and this as owner.
     */
    public final void loadItemInfo(int id, CameraItem target) {
        if (!inTransition && allowLoad && target != null && target.getLabel() == null) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                ItemInfoCallback cb = new ItemInfoCallback();
                cb.id = id;
                cb.item = target;
                cb.owner = this;
                camera.downloadThumbCommand(target, false, false, false, cb);
            }
        }
    }

    /**
     * A protected item is dropped from the selection and reported to loadCb with status 2, and no
     * command is queued. A disconnected camera returns true without queuing anything.
     */
    public final boolean startLoad(CameraItem targetItem, ImageLoadCallback loadCb) {
        if (targetItem.isProtected()) {
            removeSelected(targetItem);
            if (loadCb != null) {
                loadCb.onImageLoaded(2, targetItem);
                return false;
            }
            return false;
        }
        EOSCamera camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return true;
        }
        LoadRequest req = new LoadRequest(4, this, targetItem, loadCb, false);
        CameraErrorCode errCode = CameraErrorCode.NO_ERROR;
        try {
            SdkException.throwIfConditionMet(!camera.connected, CameraErrorCode.ERROR_COMMON_4);
            // The item's selected flag marks a command in progress. If it is already set, the code
            // 268435980 is raised and the item keeps its flag.
            SdkException.throwIfConditionMet(targetItem.selected.get(), new CameraErrorCode(268435980));
            targetItem.setSelected(true);
            DeleteDirectoryCommand entry = new DeleteDirectoryCommand(camera);
            entry.item = targetItem;
            // The command carries the LoadRequest through CameraEventHandler2, so completion is
            // reported to loadCb from the camera's event path and not from this method.
            entry.retryCount = 2;
            CameraEventHandler2 eventHandler = new CameraEventHandler2(camera, 4, req);
            entry.listener = eventHandler;
            TaskQueue.instance.enqueue(entry);
        } catch (SdkException sdkEx) {
            errCode = sdkEx.error;
        } catch (Exception exc) {
            errCode = CameraErrorCode.ERROR_COMMON_5;
        } finally {
            // an item that was already flagged keeps its flag
            if (errCode.code != 268435980) {
                targetItem.setSelected(false);
            }
        }
        return errCode.code == 0;
    }

    /**
     * Queries each storage volume in turn with a callback hub of kind 8. A true loadFinished ends
     * the loop early, and its value at the end is returned.
     */
    public final boolean requestAllLoads() {
        EOSCamera camera;
        loadFinished = false;
        camera = EOSCore.instance.camera;
        if (camera == null || !camera.connected) {
            return loadFinished;
        }
        camera.volumes.size();
        Iterator iter = camera.volumes.iterator();
        while (iter.hasNext()) {
            StorageVolume vol = (StorageVolume) iter.next();
            AppCallbackHub callback = new AppCallbackHub(8, this);
            camera.checkObjectExists(vol, true, callback);
            if (loadFinished) {
                break;
            }
        }
        return loadFinished;
    }

    /**
     * Looks the bitmap up by itemId. On a miss it queues a background load and returns null, so
     * callers must draw a placeholder and redraw later.
     */
    public final Bitmap getThumbnail(CameraItem item) {
        Integer key = item.itemId;
        Bitmap bmp = (Bitmap) ((BitmapLruCache) bitmapCache.target).get(key);
        if (bmp == null) {
            queueThumbnailLoad(item);
        }
        return bmp;
    }

    public final void clearSelection() {
        LinkedList list = selectedItems;
        if (list != null) {
            list.clear();
        }
    }

    public final boolean removeSelected(CameraItem item) {
        return selectedItems.remove(item);
    }

    /**
     * Adding is locked and free of duplicates. A new loader thread starts only when none exists or
     * the last one has finished, and it then drains loadQueue.
     */
    public final void queueThumbnailLoad(CameraItem item) {
        synchronized (loadQueue) {
            if (!loadQueue.contains(item)) {
                loadQueue.add(item);
            }
        }
        if (loaderThread == null || !loaderThread.isAlive()) {
            loading = true;
            loaderThread = new Thread(new ImageLoadTask(this, 1));
            loaderThread.start();
        }
    }

    /**
     * Setting the current mode again does nothing. Entering the multi view runs any pending
     * refresh and clears anchorItem.
     */
    public final void setViewMode(ViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            String modeName = mode.label;
            if (mode == ViewMode.VIEW_MODE_MULTI) {
                flushPendingRefresh();
                sInstance.anchorItem = null;
            }
        }
    }

    /**
     * The argument is inverted for rebuildSections: true drops the collapsed state of sections,
     * false keeps it. The screen is busy-flagged around posting the updater to the UI thread, and
     * pendingRefresh is cleared last, even if the screen is absent.
     */
    public final void refreshList(boolean clearSelection) {
        rebuildSections(!clearSelection);
        CCImageActivity activity = imageActivity;
        if (activity != null) {
            activity.setBusy(true);
            activity.runOnUiThread(new ImageViewUpdater(activity, 1));
            activity.setBusy(false);
            if (isConnected()) {
                activity.refreshViews();
            }
        }
        pendingRefresh = false;
    }

    /**
     * Runs the pending refresh only in the multi view and outside a transition, keeping the
     * collapsed sections; it returns whether the refresh ran.
     */
    public final boolean flushPendingRefresh() {
        if (pendingRefresh && viewMode == ViewMode.VIEW_MODE_MULTI && !inTransition) {
            refreshList(false);
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a connected camera. Otherwise it groups the database by the current
     * info type and order, and stores the grouping in groupResult before building sections,
     * because getSectionItems reads groupResult.
     */
    public final void rebuildSections(boolean preserveExpanded) {
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        if (camera == null || !camera.connected) {
            return;
        }
        CommandHandler groups;
        EOSCamera cameraCall = core.camera;
        if (cameraCall == null || !cameraCall.connected) {
            groups = null;
        } else {
            DatabaseInfoType infoType = currentInfoType();
            SortOrder ord = SortOrder.EOS_ORDER_HIGH_TO_LOW;
            EOSCamera camera2 = core.camera;
            if (camera2 != null && camera2.connected && camera2.getConnectionType() != 3) {
                ord = AppPreferences.instance.getOrderType();
            }
            EOSItemDatabase db = cameraCall.getItemDatabase();
            groups = db.groupItems(infoType, ord);
        }
        groupResult = groups;

        synchronized (sections) {
            ArrayList savedTitles = null;
            // Collapsed sections have selected set to false; their titles are saved so that
            // sections with the same title start collapsed again after the rebuild.
            if (preserveExpanded) {
                for (int si = 0; si < sections.size(); si++) {
                    SectionInfo s = (SectionInfo) sections.get(si);
                    if (!s.selected && s.title != null) {
                        if (savedTitles == null) {
                            savedTitles = new ArrayList();
                        }
                        savedTitles.add(s.title);
                    }
                }
            }

            sections.clear();
            // groupedItems is emptied here because getSectionItems appends to it for every group
            // processed below.
            groupedItems.clear();
            int total = 0;
            DatabaseInfoType infoType = currentInfoType();
            if (groups != null) {
                int runningOffset = 0;
                int idx = 0;
                for (int gi = 0; gi < ((LinkedList) groups.third).size(); gi++) {
                    ArrayList list = getSectionItems(gi);
                    // Groups with no listed items get no section, so section indexes can differ
                    // from group indexes.
                    if (list.size() > 0) {
                        {
                            String.format("section[%d].header = %d)", idx, runningOffset);
                        }
                        SectionInfo si = new SectionInfo();
                        si.selected = true;
                        si.offset = runningOffset;
                        si.items = list;
                        total += list.size();

                        String label = null;
                        // The ordinals follow the group types getSectionItems casts to: 0 for
                        // folders, 1 for ratings, 2 for dates. Any other type leaves the title
                        // null.
                        switch (infoType.ordinal()) {
                            case 0:
                                label = ((FolderGroup) ((LinkedList) groups.third).get(gi)).name;
                                break;
                            case 1: {
                                DirectoryEntries dirGrp = (DirectoryEntries) ((LinkedList) groups.third).get(gi);
                                // The rating count is mapped to an ordinal; 0 uses
                                // zeroRatingLabel, 1 to 5 give that many stars, and other values
                                // leave the title null.
                                int starCount = EventCodeMapper.ordinalOf(dirGrp.count);
                                switch (starCount) {
                                    case 0:
                                        label = zeroRatingLabel;
                                        break;
                                    case 1:
                                        label = "\u2605";
                                        break;
                                    case 2:
                                        label = "\u2605\u2605";
                                        break;
                                    case 3:
                                        label = "\u2605\u2605\u2605";
                                        break;
                                    case 4:
                                        label = "\u2605\u2605\u2605\u2605";
                                        break;
                                    case 5:
                                        label = "\u2605\u2605\u2605\u2605\u2605";
                                        break;
                                }
                                break;
                            }
                            case 2: {
                                ListBuffer dateGrp = (ListBuffer) ((LinkedList) groups.third).get(gi);
                                label = formatDateLabel(dateGrp);
                                break;
                            }
                        }
                        si.title = label;

                        // A collapsed section does not advance runningOffset, so offsets count
                        // only rows of expanded sections. For example, sections of 3 (expanded), 2
                        // (collapsed) and 4 items get offsets 0, 3 and 3.
                        if (savedTitles != null && label != null && savedTitles.contains(label)) {
                            si.selected = false;
                        } else {
                            runningOffset += list.size();
                        }
                        sections.add(si);
                        idx++;
                    }
                }
            }
            // total counts every section's items, collapsed ones included, but not those moved to
            // groupedItems.
            itemCount = total;
        }
    }

    /**
     * Returns the 1-based position of the item in all sections' items joined in order, matched by
     * itemId. For sections of 3 and 2 items, the second item of the second section gives 5. An
     * item that is not found, or no database, gives 0.
     */
    public final int getFlatIndex(CameraItem target) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.getItemDatabase() != null) {
            synchronized (sections) {
                int flatIdx = 0;
                boolean found = false;
                Iterator iter = sections.iterator();
                while (iter.hasNext() && !found) {
                    SectionInfo si = (SectionInfo) iter.next();
                    for (int i = 0; i < si.items.size(); i++) {
                        flatIdx++;
                        if (((CameraItem) si.items.get(i)).itemId == target.itemId) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found) {
                    return flatIdx;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * Turns a flat list position into (section, row). Outside the multi view it is section 0 at
     * the raw position. When headers count, every section adds one header row before its items.
     * This expects at least one section.
     */
    public final SettingValueSyncer calcIndexPosition(
            int position, ViewMode mode, boolean includeHeaders) {
        if (mode != ViewMode.VIEW_MODE_MULTI) {
            return new SettingValueSyncer(0, position, 5);
        }
        synchronized (sections) {
            int cumulative = 0;
            int secIdx = 0;
            for (int i = 1; i < sections.size(); i++) {
                if (includeHeaders) {
                    cumulative = i;
                }
                // Example with headers and sections of 3 and 4 items (offsets 0 and 3): position 5
                // passes boundary 3 + 1 = 4, so secIdx is 1. Then headerOff is 2 and the row is 5
                // - 3 - 2 = 0, the first item of the second section.
                int boundary = ((SectionInfo) sections.get(i)).offset + cumulative;
                if (position < boundary) {
                    break;
                }
                secIdx = i;
            }
            SectionInfo curSec = (SectionInfo) sections.get(secIdx);
            int headerOff = 0;
            if (includeHeaders) {
                headerOff = secIdx + 1;
            }
            return new SettingValueSyncer(secIdx, position - curSec.offset - headerOff, 5);
        }
    }

    /**
     * left is the section index and top the row; either out of range gives null instead of
     * throwing.
     */
    public final CameraItem getItemAt(SettingValueSyncer coords) {
        CameraItem found = null;
        synchronized (sections) {
            ArrayList itemList = null;
            if (sections.size() > coords.left) {
                itemList = ((SectionInfo) sections.get(coords.left)).items;
            }
            if (itemList != null && itemList.size() > coords.top) {
                found = (CameraItem) itemList.get(coords.top);
            }
        }
        return found;
    }

    /**
     * Gives a 0-based index: in the group views it is the position in the group list, otherwise
     * the flat index minus one. Not found, or a disconnected camera, gives -1.
     */
    public final int getItemIndex(CameraItem item) {
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            ViewMode mode = viewMode;
            if (mode == ViewMode.VIEW_MODE_GROUP
                    || mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                synchronized (groupState) {
                    return ((LinkedList) groupState.secondary).indexOf(item);
                }
            }
            return getFlatIndex(item) - 1;
        }
        return -1;
    }

    /**
     * Starts at (-1, -1), which is returned when disconnected or not found. In the group views,
     * left is 0 and top is the group-list index, so an absent item gives (0, -1).
     */
    public final SettingValueSyncer getPositionOf(CameraItem item) {
        SettingValueSyncer coords = new SettingValueSyncer(-1, -1, 5);
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected) {
            ViewMode mode = viewMode;
            if (mode == ViewMode.VIEW_MODE_GROUP
                    || mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                synchronized (groupState) {
                    coords.top = ((LinkedList) groupState.secondary).indexOf(item);
                }
                coords.left = 0;
            } else if (sections != null) {
                synchronized (sections) {
                    for (int i = 0; i < sections.size(); i++) {
                        int ii = ((SectionInfo) sections.get(i)).items.indexOf(item);
                        if (ii >= 0) {
                            coords.left = i;
                            coords.top = ii;
                            break;
                        }
                    }
                }
            }
        }
        return coords;
    }

    /**
     * In the single view, position counts items through all sections with no header rows. For
     * sections of 3 and 4 items, position 5 subtracts 3 and returns index 2 of the second section.
     * Views other than the two single views give null.
     */
    public final CameraItem getItemForPosition(int position) {
        ViewMode mode = viewMode;
        if (mode == ViewMode.VIEW_MODE_SINGLE) {
            synchronized (sections) {
                int pos = position;
                for (int si = 0; si < sections.size(); si++) {
                    SectionInfo secInfo = (SectionInfo) sections.get(si);
                    if (pos < secInfo.items.size()) {
                        return (CameraItem) secInfo.items.get(pos);
                    }
                    pos -= secInfo.items.size();
                }
            }
        } else if (mode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
            return (CameraItem) ((LinkedList) groupState.secondary).get(position);
        }
        return null;
    }

    /**
     * Deletes the selected items one after the other (each with its dependent items, see
     * loadItemWithDependents). The cacheUpdater callback counts each finished item down in
     * busyCount and the failures in activeRequests, reports them to hub (progress 2) and starts the
     * next selected item; at zero it reports progress 3 with the failure count. Runs on the
     * caller's (background) thread.
     */
    public final void deleteSelectedItems(AppCallbackHub hub) {
        this.callbackHandler = hub;
        this.activeRequests = 0;
        // busyCount covers the whole selection up front, but only the first selected item is
        // started here; the callback starts the rest.
        this.busyCount = this.selectedItems.size();
        // An empty selection reports completion with zero failures at once and starts nothing.
        if (this.busyCount == 0) {
            if (hub != null) {
                hub.onProgress(3, 0);
            }
            return;
        }
        loadItemWithDependents((CameraItem) this.selectedItems.get(0), this.cacheUpdater);
    }

    /**
     * Bundles the item with its parent, the media type 4 item sharing its groupId on the current
     * volume, and the rest of its numbered set. The bundle is processed as one unit through
     * BatchLoader. Protected items are dropped and reported with status 2, as in startLoad.
     */
    public final void loadItemWithDependents(CameraItem item, ImageLoadCallback loadCb) {
        if (item == null) {
            return;
        }
        if (item.isProtected()) {
            removeSelected(item);
            if (loadCb != null) {
                loadCb.onImageLoaded(2, item);
                return;
            }
            return;
        }

        CameraItem parent = item.getParent();
        ArrayList groupItems = sInstance.findRelatedItems(item, true);

        CameraItem thumb = null;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null && camera.connected && camera.getItemDatabase() != null) {
            EOSItemDatabase db = camera.getItemDatabase();
            // Candidates are scanned under the database's allItems lock; only the first match is
            // taken.
            synchronized (db.allItems) {
                Iterator candIter = db.allItems.iterator();
                while (candIter.hasNext()) {
                    CameraItem candidate = (CameraItem) candIter.next();
                    if (candidate.mediaType == 4
                            && candidate.groupId == item.groupId
                            && candidate.getStreamRef() == db.volume.handle) {
                        thumb = candidate;
                        break;
                    }
                }
            }
        }

        // With no dependents the item is started directly with loadCb and no BatchLoader is made.
        if (parent != null || thumb != null || groupItems != null) {
            ArrayList batch = new ArrayList(3);
            batch.add(item);
            if (parent != null) {
                batch.add(parent);
            }
            if (thumb != null) {
                batch.add(thumb);
            }
            if (groupItems != null) {
                batch.addAll(groupItems);
            }
            // The last entry is started here with the BatchLoader as its callback; the BatchLoader
            // gets the rest and the original callback. For example, [item, parent, R2, R3] starts
            // R3, and the loader holds [item, parent, R2].
            CameraItem last = (CameraItem) batch.remove(batch.size() - 1);
            BatchLoader bl = new BatchLoader(this, batch, loadCb, item);
            batchLoader = bl;
            item = last;
            loadCb = bl;
        }

        // batchLoader is cleared when the start is refused, so no stale loader remains after a
        // protected item or a failed queue.
        if (!startLoad(item, loadCb)) {
            batchLoader = null;
        }
    }

    /**
     * Reports 0 while disconnected, even if sections still hold entries from an earlier
     * connection.
     */
    public final int getSectionCount() {
        {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected && sections != null) {
                return sections.size();
            } else {
                return 0;
            }
        }
    }

    /**
     * Lists the items of one group from groupResult, so rebuildSections must have stored a
     * grouping for the same info type first. Where the database's cachedGrouping matches the
     * requested type, its entries are used; otherwise the file items are scanned.
     */
    public final ArrayList getSectionItems(int sectionIdx) {
        List items;
        EOSCore core = EOSCore.instance;
        EOSCamera camera = core.camera;
        if (camera == null || !camera.connected) {
            items = null;
        } else {
            DatabaseInfoType infoType = currentInfoType();
            SortOrder ord = SortOrder.EOS_ORDER_HIGH_TO_LOW;
            EOSCamera camera2 = core.camera;
            if (camera2 != null && camera2.connected && camera2.getConnectionType() != 3) {
                ord = AppPreferences.instance.getOrderType();
            }
            switch (infoType.ordinal()) {
                case 0: {
                    FolderGroup dirResult = (FolderGroup) ((LinkedList) groupResult.third).get(sectionIdx);
                    EOSItemDatabase db = camera.getItemDatabase();
                    String dirName = dirResult.name;
                    EnumSet gFilter = getFilterGroups();
                    LinkedList filtered;
                    try {
                        filtered = new LinkedList();
                        CommandHandler cached = db.cachedGrouping;
                        if (cached == null
                                || (DatabaseInfoType) cached.second != DatabaseInfoType.EOS_DATABASE_INFO_DIRECTORY) {
                            // Without a matching cached grouping, the folder item whose fileName
                            // equals the group name is found. Files are kept when their thumbRef
                            // equals that folder item's itemRef.
                            Iterator dirIter = db.folderItems.iterator();
                            CameraItem dirItem = null;
                            while (dirIter.hasNext()) {
                                CameraItem cand = (CameraItem) dirIter.next();
                                if (dirName.equals(cand.fileName)) {
                                    dirItem = cand;
                                    break;
                                }
                            }
                            if (dirItem != null) {
                                long thumbRef = dirItem.itemRef;
                                Iterator allIter = db.fileItems.iterator();
                                while (allIter.hasNext()) {
                                    CameraItem file = (CameraItem) allIter.next();
                                    if (file.getThumbRef() == thumbRef) {
                                        filtered.add(file);
                                    }
                                }
                            }
                        } else {
                            Iterator entryIter = ((LinkedList) cached.third).iterator();
                            Object dirEntry = null;
                            while (entryIter.hasNext()) {
                                Object cand = entryIter.next();
                                if (((FolderGroup) cand).name.equals(dirName)) {
                                    dirEntry = cand;
                                    break;
                                }
                            }
                            if (dirEntry != null) {
                                filtered.addAll(((FolderGroup) dirEntry).children);
                            }
                        }
                    } catch (Exception e) {
                        filtered = null;
                    }
                    List filteredItems = EOSItemDatabase.filterByGroup(gFilter, filtered);
                    items = camera.getItemDatabase().sortBy(ord, filteredItems);
                    break;
                }
                case 1: {
                    DirectoryEntries ratingGroup = (DirectoryEntries) ((LinkedList) groupResult.third).get(sectionIdx);
                    EOSItemDatabase db = camera.getItemDatabase();
                    int ratingVal = ratingGroup.count;
                    EnumSet gFilter = getFilterGroups();
                    LinkedList filtered;
                    try {
                        filtered = new LinkedList();
                        CommandHandler cached = db.cachedGrouping;
                        if (cached == null
                                || (DatabaseInfoType) cached.second != DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
                            Iterator fileIter = db.fileItems.iterator();
                            while (fileIter.hasNext()) {
                                CameraItem file = (CameraItem) fileIter.next();
                                int prio = file.getPriority();
                                // Without a cache, a file belongs to the rating group when its
                                // priority equals the group's count.
                                if (prio == ratingVal) {
                                    filtered.add(file);
                                }
                            }
                        } else {
                            Iterator entryIter = ((LinkedList) cached.third).iterator();
                            Object ratingEntry = null;
                            while (entryIter.hasNext()) {
                                Object cand = entryIter.next();
                                if (((DirectoryEntries) cand).count == ratingVal) {
                                    ratingEntry = cand;
                                    break;
                                }
                            }
                            if (ratingEntry != null) {
                                filtered.addAll(((DirectoryEntries) ratingEntry).entries);
                            }
                        }
                    } catch (Exception e) {
                        filtered = null;
                    }
                    List filteredItems = EOSItemDatabase.filterByGroup(gFilter, filtered);
                    Collections.sort(filteredItems, new ImageItemComparator(ord, 3));
                    items = filteredItems;
                    break;
                }
                case 2: {
                    ListBuffer dateGroup = (ListBuffer) ((LinkedList) groupResult.third).get(sectionIdx);
                    EOSItemDatabase db = camera.getItemDatabase();
                    int yr = dateGroup.capacity;
                    int mo = dateGroup.size;
                    int dy = dateGroup.position;
                    EnumSet gFilter = getFilterGroups();
                    LinkedList filtered;
                    try {
                        filtered = new LinkedList();
                        // -1 marks an unused part of the date. A missing day narrows the lookup to
                        // year and month, and a missing month overrides that to year only.
                        DatabaseInfoType lookupType = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
                        if (dy == -1) {
                            lookupType = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH;
                        }
                        if (mo == -1) {
                            lookupType = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR;
                        }
                        CommandHandler cached = db.cachedGrouping;
                        if (cached == null || (DatabaseInfoType) cached.second != lookupType) {
                            Calendar tmpCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                            Iterator fileIter = db.fileItems.iterator();
                            while (fileIter.hasNext()) {
                                CameraItem file = (CameraItem) fileIter.next();
                                Date d = file.getCreatedDate();
                                if (d != null) {
                                    tmpCal.setTime(d);
                                    // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH;
                                    // MONTH is 0-based, hence the +1. Files without a creation
                                    // date never match.
                                    int fYr = tmpCal.get(1);
                                    int fMo = tmpCal.get(2) + 1;
                                    int fDy = tmpCal.get(5);
                                    boolean match = yr == fYr
                                            && (mo == -1 || mo == fMo)
                                            && (dy == -1 || dy == fDy);
                                    if (match) {
                                        filtered.add(file);
                                    }
                                }
                            }
                        } else {
                            Iterator entryIter = ((LinkedList) cached.third).iterator();
                            Object dateEntry = null;
                            while (entryIter.hasNext()) {
                                Object cand = entryIter.next();
                                ListBuffer lb = (ListBuffer) cand;
                                boolean match = (yr == lb.capacity)
                                        && (mo == -1 || mo == lb.size)
                                        && (dy == -1 || dy == lb.position);
                                if (match) {
                                    dateEntry = cand;
                                    break;
                                }
                            }
                            if (dateEntry != null) {
                                filtered.addAll(((ListBuffer) dateEntry).items);
                            }
                        }
                    } catch (Exception e) {
                        filtered = null;
                    }
                    List filteredItems = EOSItemDatabase.filterByGroup(gFilter, filtered);
                    Collections.sort(filteredItems, new ImageItemComparator(ord, 0));
                    items = filteredItems;
                    break;
                }
                default:
                    items = null;
                    break;
            }
        }

        if (items == null) {
            return null;
        }

        // The collected items are then split: set members go to groupedItems, and the rest pass
        // the active filter into the result.
        ArrayList result = new ArrayList();
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            CameraItem item = (CameraItem) iter.next();

            // Only the first file of a numbered set (sequence 1) or unnumbered items are listed;
            // later numbers are held in groupedItems for findRelatedItems.
            if (parseSequenceNumber(item) > 1) {
                groupedItems.add(item);
                continue;
            }

            boolean allowed = true;
            FilterMode mode = filterMode;
            if (mode != FilterMode.FILTER_MODE_NONE) {
                if (mode == FilterMode.FILTER_MODE_FILE_TYPE) {
                    // Ordinal 0 keeps media type 2 and ordinal 1 keeps media type 3. Ordinal 2
                    // keeps CR3 or HDR CR3, judged by the parent for a storage type 1 item with a
                    // parent. Any other ordinal keeps nothing.
                    int fileType = fileTypeFilter.ordinal();
                    if (fileType == 0) {
                        allowed = item.mediaType == 2;
                    } else if (fileType == 1) {
                        allowed = item.mediaType == 3;
                    } else if (fileType == 2) {
                        CameraItem actualFile = item;
                        if (item.storageType == 1 && item.getParent() != null) {
                            actualFile = item.getParent();
                        }
                        allowed = actualFile.format == EosFormat.EOS_FORMAT_CR3
                                || actualFile.format == EosFormat.EOS_FORMAT_HDR_CR3;
                    } else {
                        allowed = false;
                    }
                } else if (mode == FilterMode.FILTER_MODE_DATE) {
                    // Items without a creation date are excluded, as are items exactly on either
                    // bound.
                    Date created = item.getCreatedDate();
                    boolean afterStart = created != null && created.after(filterStartDate);
                    boolean beforeEnd = created != null && created.before(filterEndDate);
                    allowed = afterStart && beforeEnd;
                } else {
                    // Filter modes other than none, file type and date exclude every item.
                    allowed = false;
                }
            }

            if (allowed) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Only an item with sequence number exactly 1 can have related items. Related items are those
     * in groupedItems whose names match it at characters 0 to 32 and from 36 onward, differing
     * only in the three sequence digits. Returns null when none match.
     */
    public final ArrayList findRelatedItems(CameraItem item, boolean deep) {
        ArrayList related = null;
        if (parseSequenceNumber(item) != 1) {
            return null;
        }
        related = new ArrayList();
        String fname = item.fileName;
        synchronized (sections) {
            try {
                String prefix = fname.substring(0, 33);
                String suffix = fname.substring(36);
                Iterator iter = groupedItems.iterator();
                while (iter.hasNext()) {
                    CameraItem other = (CameraItem) iter.next();
                    String oname = other.fileName;
                    if (oname != null && oname.startsWith(prefix) && oname.endsWith(suffix)) {
                        related.add(other);
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        if (!related.isEmpty()) {
            // deep sorts the matches with SortComparator(5); without it they stay in groupedItems
            // order.
            if (deep) {
                related.sort(new SortComparator(5));
            }
            return related;
        }
        return null;
    }

    /**
     * For a numbered set, adds the item's movieDurationMs to those of all related items. Returns
     * null while any related item lacks a label. Leftover milliseconds are dropped, so 125500 ms
     * gives 125 s, shown as "00:02:05".
     */
    public final String getDurationText(CameraItem item) {
        ArrayList related = findRelatedItems(item, false);
        if (related == null) {
            return item.getMovieDuration();
        }
        int totalMs = 0;
        synchronized (item) {
            totalMs = item.movieDurationMs;
        }
        Iterator iter = related.iterator();
        while (iter.hasNext()) {
            CameraItem rel = (CameraItem) iter.next();
            String lbl = rel.getLabel();
            if (lbl == null) {
                return null;
            }
            synchronized (rel) {
                totalMs += rel.movieDurationMs;
            }
        }
        int totalSec = totalMs / 1000;
        int sec = totalSec % 60;
        int totalMin = totalSec / 60;
        int min = totalMin % 60;
        int hour = totalMin / 60;
        try {
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            return String.format(Locale.ENGLISH, "%02d:%02d:%02d", hour, min, sec);
        } catch (Exception e) {
            return item.getMovieDuration();
        }
    }

    /**
     * Counts selected database items with the given groupId; each check is a linear search of
     * selectedItems.
     */
    public final int countSelectedInGroup(int groupId) {
        int count = 0;
        EOSCamera camera = EOSCore.instance.camera;
        if (camera != null) {
            List itemsInGroup = camera.getItemDatabase().itemsOfType(groupId);
            if (itemsInGroup != null) {
                Iterator iter = itemsInGroup.iterator();
                while (iter.hasNext()) {
                    Object obj = iter.next();
                    if (selectedItems.contains(obj)) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * True during an item transition or while a deleteSelectedItems run is counting down.
     */
    public final boolean isBusy() {
        return inTransition || busyCount > 0;
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 eventData) {
        switch (eventData.value) {
            // Rebuilds the sections, keeping none collapsed, when a database is present, then
            // settles the pending shootRequest; without a database the request fails with code 79.
            case 0x35: {
                EOSCamera camera = EOSCore.instance.camera;
                int hasDb;
                if (camera != null && camera.connected && camera.getItemDatabase() != null) {
                    rebuildSections(false);
                    hasDb = 1;
                } else {
                    hasDb = 0;
                }
                if (shootRequest != null) {
                    jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult result;
                    if (hasDb != 0) {
                        result = jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult.SUCCESS;
                    } else {
                        result = jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult.fromCode(79);
                    }
                    // The screen is read through a WeakReference; if it has already been
                    // collected, neither branch runs, yet shootRequest is still cleared below.
                    TaskDispatcher req = shootRequest;
                    CCImageActivity owner = (CCImageActivity) req.owner;
                    Reference ref = (WeakReference) req.payload;
                    CCImageActivity activity = (CCImageActivity) ref.get();
                    if (activity != null) {
                        // Only on success is the view shown, the wait that opening the screen
                        // showed closed, and the counts logged: all listed items, and those in HEIF
                        // or HDR CR3 format. On failure the request owner is finished.
                        if (result.code == 1) {
                            CCImageShowingView imgView = activity.showingView;
                            imgView.activityRef = new WeakReference<>(activity);
                            imgView.showViewForMode(null);
                            activity.refreshViews();
                            activity.updateCoachVisibility();
                            activity.closeWaitDialog(true);
                            String[] attrNames = new String[2];
                            attrNames[0] = "number";
                            attrNames[1] = "hdr_number";
                            GalleryManager mgr = sInstance;
                            // The total is itemCount, which includes collapsed sections. The HEIF
                            // and HDR CR3 count walks all sections but not groupedItems.
                            long totalCount = mgr.itemCount;
                            int hdrCount = 0;
                            synchronized (mgr.sections) {
                                Iterator secIter = mgr.sections.iterator();
                                while (secIter.hasNext()) {
                                    SectionInfo si = (SectionInfo) secIter.next();
                                    Iterator itemIter = si.items.iterator();
                                    while (itemIter.hasNext()) {
                                        CameraItem ci = (CameraItem) itemIter.next();
                                        if (ci.format == EosFormat.EOS_FORMAT_HEIF
                                                || ci.format == EosFormat.EOS_FORMAT_HDR_CR3) {
                                            hdrCount++;
                                        }
                                    }
                                }
                            }
                            long[] attrVals = new long[2];
                            attrVals[0] = totalCount;
                            attrVals[1] = hdrCount;
                            CameraAnalytics.INSTANCE.logEventWithParams("cc_image_number_camera", attrNames, attrVals);
                        } else {
                            owner.finish();
                        }
                    }
                    shootRequest = null;
                }
                EOSCamera cam2 = EOSCore.instance.camera;
                if (cam2 != null && cam2.connected && cam2.getItemDatabase() != null) {
                    cam2.getItemDatabase().sortIndex = 16;
                }
                break;
            }

            // Drops the selection and every cached bitmap and cancels any pending reload. It then
            // rebuilds the list without keeping collapsed sections; refreshList clears
            // pendingRefresh again.
            case 0x37:
                clearSelection();
                bitmapCache.clearCache();
                pendingReload = false;
                pendingRefresh = true;
                refreshList(true);
                break;

            case 0x32: {
                EOSCamera camera = EOSCore.instance.camera;
                if (camera != null && camera.connected) {
                    EOSItemDatabase db = camera.getItemDatabase();
                    if (db != null) {
                        // An event for a volume other than the current one is ignored. If either
                        // volume is null, the reset below runs.
                        StorageVolume evtVol = (StorageVolume) eventData.target;
                        StorageVolume currentVol = db.volume;
                        if (evtVol != null && currentVol != null
                                && evtVol.index != currentVol.index) {
                            return;
                        }
                    }
                    clearSelection();
                    bitmapCache.clearCache();
                    pendingRefresh = true;
                    refreshList(true);
                }
                break;
            }

            // For an item of the active database, enters the transition and marks the item with
            // state 3. Clearing the handler before posting restarts the 2-second delay, so a burst
            // of events runs ImageLoadTask kind 2 once.
            case 0x2a: {
                CameraItem target = (CameraItem) eventData.target;
                if (isFromActiveDatabase(target)) {
                    inTransition = true;
                    target.pendingState = 3;
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new ImageLoadTask(this, 2), 2000L);
                }
                break;
            }

            case 0x2b: {
                CameraItem target = (CameraItem) eventData.target;
                if (!isFromActiveDatabase(target)) break;

                target.pendingState = 0;
                inTransition = true;
                // currentItem falls back to anchorItem, so the replacement logic below also covers
                // an item that was only anchored.
                if (currentItem == null) {
                    currentItem = anchorItem;
                }
                // A JPEG of storage type 1 with a parent is replaced in place by its parent. Any
                // other item is removed from its section.
                if (target.storageType != 1
                        || target.format != EosFormat.EOS_FORMAT_JPEG
                        || target.getParent() == null) {
                    boolean isCurrent = target == currentItem;
                    boolean removed = false;
                    synchronized (sections) {
                        CameraItem replacement = null;
                        for (int si = 0; si < sections.size(); si++) {
                            SectionInfo section = (SectionInfo) sections.get(si);
                            List items = section.items;
                            if (items != null) {
                                int idx = items.indexOf(target);
                                if (idx != -1) {
                                    items.remove(idx);
                                    itemCount--;
                                    if (isCurrent) {
                                        SectionInfo nearSection =
                                                (SectionInfo) sections.get(si);
                                        List nearItems = null;
                                        if (nearSection != null)
                                            nearItems = nearSection.items;
                                        if (nearItems != null) {
                                            // For example, with sections [A1, A2] and [B1, B2]:
                                            // removing current B2 gives B1, and removing B1 gives
                                            // A2. Removing A1 finds no earlier item, so the scan
                                            // picks A2, now first in its section.
                                            if (idx > 0) {
                                                replacement = (CameraItem) nearItems.get(idx - 1);
                                            } else if (replacement == null) {
                                                for (int bj = si; bj < sections.size(); bj++) {
                                                    List candidates =
                                                            ((SectionInfo) sections.get(bj)).items;
                                                    if (candidates != null
                                                            && !candidates.isEmpty()) {
                                                        replacement = (CameraItem) candidates.get(0);
                                                        break;
                                                    }
                                                }
                                            }
                                            currentItem = replacement;
                                        }
                                    }
                                    // A section emptied by the removal is dropped, so later
                                    // sections shift down one index.
                                    if (items.isEmpty()) {
                                        sections.remove(section);
                                    }
                                    removed = true;
                                    break;
                                } else {
                                    // While scanning sections that do not contain the target,
                                    // replacement tracks the last item of the latest one. A
                                    // removed current item at index 0 therefore falls back to the
                                    // previous section's last item.
                                    replacement = (CameraItem) items.get(items.size() - 1);
                                }
                            }
                        }
                    }
                    if (removed) {
                        removeSelected(target);
                    }
                } else {
                    CameraItem parent = target.getParent();
                    boolean replaced = false;
                    if (parent != null) {
                        synchronized (sections) {
                            for (int si = 0; si < sections.size() && !replaced; si++) {
                                SectionInfo secInfo = (SectionInfo) sections.get(si);
                                List items = secInfo.items;
                                if (items != null) {
                                    int idx = items.indexOf(target);
                                    if (idx != -1) {
                                        items.set(idx, parent);
                                        if (target == currentItem) {
                                            currentItem = parent;
                                        }
                                        replaced = true;
                                    }
                                }
                            }
                        }
                    }
                    // The parent also takes the target's place in the selection, at the same
                    // position.
                    if (replaced) {
                        int selIdx = selectedItems.indexOf(target);
                        if (target.getParent() != null
                                && selIdx >= 0) {
                            selectedItems.set(selIdx, target.getParent());
                        }
                    }
                }
                // The old bitmap is evicted in both branches. Outside the group views the screen
                // is refreshed and ImageLoadTask kind 0 is debounced by 2 seconds, like event
                // 0x2a.
                Integer key = target.itemId;
                ((BitmapLruCache) bitmapCache.target).remove(key);
                ViewMode mode = viewMode;
                if (mode != ViewMode.VIEW_MODE_GROUP && mode != ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                    CCImageActivity activity = mainActivity;
                    if (activity != null) {
                        activity.refreshShowingView();
                    }
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new ImageLoadTask(this, 0), 2000L);
                }
                break;
            }

            case 0x3c: {
                ThumbnailEntry thumbTarget = (ThumbnailEntry) eventData.target;
                if (thumbTarget == null) {
                    return;
                }
                CameraItem thumbItem = thumbTarget.item;
                int rotation = thumbItem != null ? thumbItem.getOrientation() : 0;
                // Thumbnails with orientation 3, 6 or 8 are not cached as delivered; the item is
                // queued for the loader thread instead.
                boolean rotated = rotation == 3 || rotation == 6 || rotation == 8;
                if (rotated) {
                    sInstance.queueThumbnailLoad(thumbItem);
                } else {
                    Bitmap bmp = thumbTarget.bitmap;
                    if (bmp != null && thumbItem != null) {
                        // thumbItem may be null here when orientation defaulted to 0; nothing is
                        // cached then.
                        Integer key = thumbItem.itemId;
                        ((BitmapLruCache) bitmapCache.target).put(key, bmp);
                    }
                    CCImageActivity activity = viewerActivity;
                    if (activity != null && thumbItem != null) {
                        // The item is marked with state 1 before the viewer is told it changed.
                        thumbItem.pendingState = 1;
                        activity.showingView.notifyImageChanged(thumbItem);
                    }
                }
                break;
            }

            case 0x28: {
                CameraItem target = (CameraItem) eventData.target;
                // For an item of the active database, evicts its bitmap and marks it with state 3.
                // Only under rating grouping is the list rebuilt, and the refresh stays pending if
                // it cannot run now.
                if (isFromActiveDatabase(target)) {
                    Integer key = target.itemId;
                    ((BitmapLruCache) bitmapCache.target).remove(key);
                    target.pendingState = 3;
                    if (currentInfoType() == DatabaseInfoType.EOS_DATABASE_INFO_RATING) {
                        pendingRefresh = true;
                        flushPendingRefresh();
                    }
                }
                break;
            }

            default:
                break;
        }
    }
}
