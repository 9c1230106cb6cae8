/*
 * Routes taps on the image screen's buttons to work on the activity, the shared gallery state and
 * the stored preferences, with the action code fixed at construction choosing the branch. Several
 * branches first close an open cell-type panel through removeCellTypeView. Branches that open a
 * chooser first register a handler with TaskHolder for a message id and only then post or enqueue
 * that message, so the handler is in place before the message is handled. Case 6 builds the
 * cell-type panel itself, wiring every choice to the panel's own listener and pinning the panel
 * above the operation bar.
 */
package app.image;

import androidx.constraintlayout.widget.ConstraintSet;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.externallink.ExternalAppLinkManager;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.StorageTarget;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.MultiViewType;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

import app.util.EventCodeMapper;

/**
 * One listener serves many buttons, and action picks the branch. Codes 0 to 14 have their own
 * branches, and any other code opens the setting menu.
 */
public final class ImageActionClickListener implements View.OnClickListener {
    /**
     * Fixed for each instance, so every button needs its own listener object.
     */
    public final int action;
    public final CCImageActivity activity;

    public ImageActionClickListener(CCImageActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        boolean isSelected;
        CCImageActivity activity = this.activity;
        switch (this.action) {
            case 0:
                // Clears the filter mode, the date range and the file-type filter, then rebuilds
                // the sections so the gallery lists all items again before the views refresh.
                GalleryManager galleryManager = GalleryManager.sInstance;
                galleryManager.filterMode = FilterMode.FILTER_MODE_NONE;
                galleryManager.filterStartDate = null;
                galleryManager.filterEndDate = null;
                galleryManager.fileTypeFilter = null;
                galleryManager.rebuildSections(true);
                activity.refreshViews();
                activity.refreshViews();
                return;
            case 1:
                AppPreferences appPreferences = AppPreferences.instance;
                SharedPreferences preferences = appPreferences.preferences;
                // A missing preferences store counts as the default true, so
                // setDispImageCoachSelect is still called in that case. The write is skipped only
                // when the flag already reads false.
                if (preferences != null ? preferences.getBoolean("DISP_IMAGE_COACH_SELECT", true) : true) {
                    appPreferences.setDispImageCoachSelect(false);
                }
                activity.updateCoachVisibility();
                return;
            case 2:
                activity.toggleImageMode();
                return;
            case 3:
                // Unlike case 1, this clears the flag without reading it first.
                AppPreferences.instance.setDispImageCoachSelect(false);
                activity.updateCoachVisibility();
                return;
            case 4:
                AppPreferences appPreferences2 = AppPreferences.instance;
                SharedPreferences preferences2 = appPreferences2.preferences;
                if (preferences2 != null ? preferences2.getBoolean("DISP_IMAGE_COACH_SELECT", true) : true) {
                    appPreferences2.setDispImageCoachSelect(false);
                }
                activity.updateCoachVisibility();
                // Dismisses the coach as case 1 does, then switches the image mode as case 2 does.
                activity.toggleImageMode();
                return;
            case 5:
                // Entering rating edit needs an anchor item that passes the storage check. Leaving
                // it skips every check.
                if (!activity.ratingEditMode) {
                    GalleryManager galleryManager2 = GalleryManager.sInstance;
                    CameraItem cameraItem = galleryManager2.anchorItem;
                    if (cameraItem == null) {
                        return;
                    }
                    AccountCheckResult connectivityResult = GalleryManager.buildOperationError(cameraItem, StorageTarget.EOS_STORAGE_TARGET);
                    // Any non-zero string id is shown whatever the status is, and the flow goes on
                    // only when the status equals 1.
                    int resultId = GalleryManager.getErrorStringId(connectivityResult);
                    if (resultId != 0) {
                        activity.showMessageRes(resultId);
                    }
                    int pass = connectivityResult.status;
                    if (!EventCodeMapper.areEqual(pass, 1)) {
                        return;
                    }
                }
                boolean wasEditing = activity.ratingEditMode;
                // The slide-in animation plays only when entering edit mode. The analytics event
                // and the UI refresh happen both on entering and on leaving.
                activity.ratingEditMode = !wasEditing;
                if (!wasEditing) {
                    activity.ratingView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cc_slide_in_bottom));
                }
                CameraAnalytics.INSTANCE.logEvent("cc_image_edit_rating");
                activity.runOnUiThread(new ImageViewUpdater(activity, 2));
                return;
            case 6:
                GalleryManager galleryManager3 = GalleryManager.sInstance;
                // In multi or group view the button toggles the cell-type panel. In every other
                // view mode it flips the detail-info preference instead.
                if (galleryManager3.viewMode == ViewMode.VIEW_MODE_MULTI || galleryManager3.viewMode == ViewMode.VIEW_MODE_GROUP) {
                    // A true result ends the action here, so a new panel is built only when
                    // nothing was removed.
                    if (activity.removeCellTypeView()) {
                        return;
                    }
                    ConstraintLayout constraintLayout = (ConstraintLayout) activity.findViewById(R.id.image_top_view);
                    if (constraintLayout == null) {
                        return;
                    }
                    CellTypeSetView cellTypeSetView = new CellTypeSetView(activity);
                    // The owner stays null while the panel is wired up and is set only after the
                    // stored choice is highlighted.
                    cellTypeSetView.owner = null;
                    LayoutInflater.from(activity).inflate(R.layout.image_cell_type_set_view, cellTypeSetView);
                    View largeView = cellTypeSetView.findViewById(R.id.image_cell_type_large);
                    View middleView = cellTypeSetView.findViewById(R.id.image_cell_type_middle);
                    View smallView = cellTypeSetView.findViewById(R.id.image_cell_type_small);
                    View infoView = cellTypeSetView.findViewById(R.id.image_cell_type_info);
                    largeView.setTag(MultiViewType.LARGE);
                    middleView.setTag(MultiViewType.MIDDLE);
                    smallView.setTag(MultiViewType.SMALL);
                    infoView.setTag(MultiViewType.INFO);
                    largeView.setOnClickListener(cellTypeSetView);
                    middleView.setOnClickListener(cellTypeSetView);
                    smallView.setOnClickListener(cellTypeSetView);
                    infoView.setOnClickListener(cellTypeSetView);
                    cellTypeSetView.setOnClickListener(cellTypeSetView);
                    // Finds the child whose tag equals the stored type, so the saved choice shows
                    // as selected when the panel opens. A null result leaves nothing highlighted.
                    View currentTypeView = cellTypeSetView.findViewWithTag(AppPreferences.instance.getMultiViewType());
                    View selectedView = cellTypeSetView.selectedView;
                    if (selectedView != currentTypeView) {
                        if (selectedView != null) {
                            selectedView.setSelected(false);
                        }
                        if (currentTypeView != null) {
                            currentTypeView.setSelected(true);
                        }
                        cellTypeSetView.selectedView = currentTypeView;
                    }
                    cellTypeSetView.owner = activity;
                    activity.cellTypeView = cellTypeSetView;
                    // ConstraintSet addresses views by id, so the panel needs a generated one
                    // before it is added.
                    int viewId = View.generateViewId();
                    activity.cellTypeView.setId(viewId);
                    constraintLayout.addView(activity.cellTypeView);
                    ConstraintSet constraintSet = new ConstraintSet();
                    constraintSet.clone(constraintLayout);
                    // Width 0 is match-constraint and height -2 is wrap-content. Start (6) and end
                    // (7) attach to the parent (0), and the bottom (4) attaches to the top (3) of
                    // the operation layout, so the panel spans the full width just above that bar.
                    constraintSet.constrainWidth(viewId, 0);
                    constraintSet.constrainHeight(viewId, -2);
                    constraintSet.connect(viewId, 6, 0, 6);
                    constraintSet.connect(viewId, 7, 0, 7);
                    constraintSet.connect(viewId, 4, R.id.image_operation_layout, 3);
                    constraintSet.applyTo(constraintLayout);
                    return;
                }
                AppPreferences appPreferences3 = AppPreferences.instance;
                SharedPreferences preferences3 = appPreferences3.preferences;
                // Reads the stored detail-info flag, default false, and writes its negation. With
                // no preferences store the flag reads false, so true is written if an editor
                // exists.
                boolean showDetailInfo = !(preferences3 != null ? preferences3.getBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", false) : false);
                SharedPreferences.Editor editor = appPreferences3.editor;
                if (editor != null) {
                    editor.putBoolean("IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE", showDetailInfo);
                    appPreferences3.editor.commit();
                }
                CameraAnalytics.INSTANCE.logEvent("cc_image_single_info");
                activity.runOnUiThread(new ImageViewUpdater(activity, 5));
                return;
            case 7:
                activity.removeCellTypeView();
                // The message is posted only when addEntry accepts the activity's
                // firstImageListener for this id. Cases 8 and 9 follow the same pattern with other
                // handlers.
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_JUMP_SELECT, CCMessagePriority.PRIORITY_MID, activity.firstImageListener) && !ConnectivityCheck.postMessage(new Message2(MessageId.MSG_ID_IMAGE_JUMP_SELECT), false, false, false)) {
                    AppLog logger2 = AppLog.instance;
                }
                return;
            case 8:
                activity.removeCellTypeView();
                if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_SORT_SELECT, CCMessagePriority.PRIORITY_MID, activity.actionHandler) && !ConnectivityCheck.postMessage(new Message2(MessageId.MSG_ID_IMAGE_SORT_SELECT), false, false, false)) {
                    AppLog logger3 = AppLog.instance;
                }
                return;
            case 9:
                activity.removeCellTypeView();
                // The filter chooser opens only when no filter is active. With a filter set, the
                // tap only closes the cell-type panel.
                if (GalleryManager.sInstance.filterMode == FilterMode.FILTER_MODE_NONE) {
                    if (TaskHolder.getInstance().addEntry(MessageId.MSG_ID_IMAGE_FILTER_SELECT, CCMessagePriority.PRIORITY_MID, activity.secondActionHandler) && !ConnectivityCheck.postMessage(new Message2(MessageId.MSG_ID_IMAGE_FILTER_SELECT), false, false, false)) {
                        AppLog logger4 = AppLog.instance;
                    }
                }
                return;
            case 10:
                CCImageActivity.handleBack(activity);
                return;
            case 11:
                GalleryManager galleryManager4 = GalleryManager.sInstance;
                CameraItem anchor = galleryManager4.anchorItem;
                int imageMode = galleryManager4.imageMode;
                // Image mode 2 checks the selected items and mode 3 checks the history. In any
                // other mode the anchor counts as unselected, so updateSelection receives true.
                if (imageMode == 2) {
                    isSelected = galleryManager4.selectedItems.contains(anchor);
                } else if (imageMode == 3) {
                    isSelected = galleryManager4.history.contains(anchor);
                } else {
                    isSelected = false;
                }
                boolean newSelection = !isSelected;
                GalleryManager.updateSelection(anchor, newSelection);
                activity.refreshViews();
                return;
            case 12:
                activity.removeCellTypeView();
                EOSCamera camera = EOSCore.instance.camera;
                GalleryManager galleryManager5 = GalleryManager.sInstance;
                ViewMode viewMode = galleryManager5.viewMode;
                // With no camera, or a camera that is not connected, the operation ends before any
                // item is added to the selection.
                if (camera == null || !camera.connected) {
                    activity.finishOperation();
                    return;
                }
                ViewMode singleViewMode = ViewMode.VIEW_MODE_SINGLE;
                // In the single views the item on screen is added to the selected items, so the
                // save or share path acts on it.
                if (viewMode == singleViewMode || viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                    CameraItem cameraItem2 = galleryManager5.anchorItem;
                    if (cameraItem2 != null) {
                        galleryManager5.selectedItems.add(cameraItem2);
                    }
                }
                if (!activity.checkStoragePermission()) {
                    activity.finishOperation();
                    return;
                }
                // Link mode 1 saves at once. Mode 4 needs an app to be available and then opens an
                // app chooser through a queued message. Any other mode just returns.
                if (ExternalAppLinkManager.getInstance().linkMode == 1) {
                    activity.saveImages(false);
                    return;
                }
                if (ExternalAppLinkManager.getInstance().linkMode == 4) {
                    ExternalAppLinkManager.getInstance().getClass();
                    if (!ExternalAppLinkManager.hasAvailableApp()) {
                        activity.showMessageRes(R.string.str_external_no_link_app);
                        activity.finishOperation();
                        return;
                    } else if (ExternalAppLinkManager.getInstance().linkMode == 4 && TaskHolder.getInstance().addEntry(MessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT, CCMessagePriority.PRIORITY_MID, activity.auxDialogHandler)) {
                        Message2 msg = new Message2(MessageId.MSG_ID_COMMON_EXTERNAL_APP_SELECT);
                        TaskHolder.getInstance().enqueueMessage(msg, false, false, false);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 13:
                activity.startCassist();
                return;
            case 14:
                CCImageActivity.deleteImages(activity);
                return;
            default:
                activity.toggleSettingView();
                return;
        }
    }
}
