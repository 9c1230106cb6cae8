/*
 * Builds and answers one of six confirmation dialogs for CCImageActivity, with the dialog chosen
 * by the kind given at construction. createDialog shows a CommonDialog with that kind's text and
 * buttons, and handle acts on the user's answer for the same kind. The answers start worker
 * threads, write display preferences, promote or clear pending external-app links, open the store
 * page or preview a movie. They share state through the GalleryManager, AppPreferences,
 * ExternalAppLinkManager and EOSCore singletons and the activity's touchBlocked and
 * deleteDialogShowing flags. Unknown kinds fall back to the superclass in handle and to the
 * activity's progressDialog in createDialog.
 */
package app.image;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.analytics2.CameraAnalytics;
import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.libversion.MultiHelper;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

// CCImageActivity 用の AbstractMessageHandler 継承クラス
public final class ImageDialogHandler extends AbstractMessageHandler {
    /**
     * The same value selects the branch in both createDialog and handle, so a dialog and its
     * handling always stay paired. Values 0 to 5 are covered.
     */
    public final int kind;
    public final CCImageActivity activity;

    // コンストラクタ
    public ImageDialogHandler(CCImageActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean handle(Message2 message) {
        // Kinds 0 to 4 return true and kind 5 returns false.
        switch (this.kind) {
            case 0:
                // On OK the work depends on the gallery view mode; any other result just unlocks
                // the camera UI. Both paths clear deleteDialogShowing before returning.
                if (message.getResult() == DialogResult.OK) {
                    GalleryManager galleryManager = GalleryManager.sInstance;
                    ViewMode viewMode = galleryManager.viewMode;
                    int imageCount;

                    if (viewMode == ViewMode.VIEW_MODE_MULTI) {
                        // An empty multi-selection has nothing to process, so it unlocks the UI,
                        // clears the flag and returns before the analytics event is logged.
                        if (galleryManager.selectedItems.isEmpty()) {
                            CCImageActivity.unlockCameraUi();
                            this.activity.deleteDialogShowing = false;
                            return true;
                        }

                        // Touch blocking is set before the worker thread starts, so it is already
                        // in place when the background work begins.
                        this.activity.touchBlocked = true;
                        imageCount = galleryManager.selectedItems.size();
                        new Thread(new androidx.emoji2.text.i_2(imageCount, 6, this.activity)).start();
                    } else if (viewMode == ViewMode.VIEW_MODE_SINGLE ||
                            viewMode == ViewMode.VIEW_MODE_SINGLE_IN_GROUP) {
                        // Single views act only on the anchor item, not on the selection set.
                        CameraItem anchorItem = galleryManager.anchorItem;
                        this.activity.touchBlocked = true;
                        new Thread(new DispatchRunnable(this.activity, 10, anchorItem)).start();
                    } else {
                        // Any other view mode takes the same early exit as an empty selection.
                        CCImageActivity.unlockCameraUi();
                        this.activity.deleteDialogShowing = false;
                        return true;
                    }
                    // The event is logged only when a camera object exists, because the product id
                    // is derived from its model id.
                    EOSCamera eosCamera = EOSCore.instance.camera;
                    if (eosCamera != null) {
                        CameraAnalytics.INSTANCE.logEventString("cc_image_delete",
                                "product_id",
                                CameraAnalytics.INSTANCE.toProductId(
                                        CameraHelper.getCameraProperty(eosCamera.modelId)));
                    }
                } else {
                    CCImageActivity.unlockCameraUi();
                }

                // Reached both after work has started and after a non-OK answer, so the flag is
                // cleared in every case except the early returns above, which clear it themselves.
                this.activity.deleteDialogShowing = false;
                return true;
            case 1:
                // Settings open only on OK; the Close button does nothing further.
                if (message.getResult().equals(DialogResult.OK)) {
                    // 設定画面を開く
                    MultiHelper.getInstance().openSettings(
                            this.activity.getApplicationContext(),
                            1);
                }
                return true;
            case 2:
                if (message.getResult().equals(DialogResult.OK)) {
                    // The stored preference is the inverse of the checkbox, so a checked box saves
                    // false. If the editor is null, the answer is silently not saved.
                    boolean checked = message.isCheckboxChecked();
                    AppPreferences preferences = AppPreferences.instance;
                    SharedPreferences.Editor editor = preferences.editor;
                    if (editor != null) {
                        editor.putBoolean("DISP_EXTERNAL_START_LINK_MODE", !checked);
                        preferences.editor.commit();
                    }
                }
                return true;
            case 3:
                if (message.getResult() == DialogResult.OK) {
                    ExternalAppLinkManager externalAppLinkManager = ExternalAppLinkManager.getInstance();
                    // In link mode 1 the pending fields are read into the selected ones, so this
                    // copy has to run before clearPending.
                    if (externalAppLinkManager.linkMode == 1) {
                        externalAppLinkManager.selectedApp = externalAppLinkManager.pendingApp;
                        externalAppLinkManager.linkedExecutionId = externalAppLinkManager.pendingExecutionId;
                        externalAppLinkManager.pendingPackageName = externalAppLinkManager.pendingMessage;
                    }
                    externalAppLinkManager.clearPending();
                    // OK saves images in every link mode, not only mode 1.
                    this.activity.saveImages(false);
                } else {
                    // A non-OK answer drops the pending link without saving.
                    ExternalAppLinkManager.getInstance().clearPending();
                }
                return true;
            case 4:
                if (message.getResult() == DialogResult.OK) {
                    EOSCore eosCore = EOSCore.instance;
                    EOSCamera eosCamera = eosCore.camera;

                    // Only a connected camera that is not on USB is disconnected. createDialog
                    // shows a different question for USB cameras to match this.
                    if (eosCamera != null && eosCamera.connected && !eosCamera.isUsbConnection()) {
                        // 切断
                        eosCore.disconnectCamera(eosCamera);
                    }

                    // An intent is built only when the params carry an ExternalAppInfo with an
                    // install URL; otherwise nothing is launched.
                    Intent intent = null;
                    HashMap hashMap = message.params;
                    ExternalAppInfo externalAppInfo = null;
                    if (hashMap != null) {
                        externalAppInfo = (ExternalAppInfo) hashMap.get(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO);
                    }

                    // ストアアプリの表示
                    ExternalAppLinkManager.getInstance();
                    if (externalAppInfo != null && externalAppInfo.installUrl != null) {
                        intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(externalAppInfo.installUrl));
                        intent.setFlags(268435456);
                    }
                    if (intent != null) {
                        this.activity.startActivity(intent);
                    }
                }
                // The link manager is re-enabled whatever the answer was.
                ExternalAppLinkManager.getInstance().enabled = true;
                return true;
            case 5:
                HashMap hashMap2 = message.params;
                DialogResult result = message.getResult();

                if (result.equals(DialogResult.OK)) {
                    // As in kind 2, a checked box stores false for the chosen preference.
                    boolean enabled = !message.isCheckboxChecked();
                    ImageViewAction imageAction = null;

                    if (hashMap2 != null) {
                        imageAction = (ImageViewAction) hashMap2.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_ACTION);
                    }

                    // A missing action maps to -1 and falls to the default branch. Only ordinals 0
                    // and 2 write a preference, and any other ordinal, including 1, writes
                    // nothing.
                    switch (imageAction != null ? imageAction.ordinal() : -1) {
                        case 0: {
                            AppPreferences preferences = AppPreferences.instance;
                            SharedPreferences.Editor editor = preferences.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_IMAGE_MESSAGE", enabled);
                                preferences.editor.commit();
                            }
                            break;
                        }

                        case 2: {
                            AppPreferences preferences = AppPreferences.instance;
                            SharedPreferences.Editor editor = preferences.editor;
                            if (editor != null) {
                                editor.putBoolean("DISP_IMAGE_MOVIE_PREVIEW_MESSAGE", enabled);
                                preferences.editor.commit();
                            }
                            break;
                        }

                        default:
                            break;
                    }
                }

                ActivityItemPair activityItemPair = null;

                if (hashMap2 != null) {
                    activityItemPair = (ActivityItemPair) hashMap2.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_CBR);
                }

                // The movie preview runs only on OK and only when the params carry an activity and
                // item pair. It runs after the preference write, and whether a preference was
                // written does not affect it.
                if (activityItemPair != null && result.equals(DialogResult.OK)) {
                    CCImageActivity.previewMovie(activityItemPair.activity, activityItemPair.item, false);
                }

                return false;
            default:
                // Kinds outside 0 to 5 are left to the superclass.
                return super.handle(message);
        }
    }

    @Override
    public final Object createDialog(Message2 message) {
        // Each branch creates a new CommonDialog, shows it through one of its show methods and
        // returns it as an Object.
        Object commonDialog;
        switch (this.kind) {
            case 0: {
                CommonDialog dialog = new CommonDialog(null);
                // Yes and No buttons; handle kind 0 acts only on Yes.
                dialog.showViewDialog(this.activity, null, null,
                        this.activity.getString(R.string.str_image_delete_image_question),
                        R.string.str_common_yes, R.string.str_common_no,
                        true, false);
                commonDialog = dialog;
                break;
            }
            case 1: {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showTextDialog(this.activity,
                        this.activity.getString(R.string.str_common_permission_storage_android),
                        false,
                        R.string.str_common_setting, R.string.str_common_close,
                        true, false);
                commonDialog = dialog;
                break;
            }
            case 2: {
                CommonDialog dialog = new CommonDialog(null);
                // The text comes from the message itself, and a 0 is passed in place of a second
                // button, leaving only OK.
                dialog.showTextDialog(this.activity, message.getMessage(), true,
                        R.string.str_common_ok, 0, true, false);
                commonDialog = dialog;
                break;
            }
            case 3: {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(this.activity, null, null,
                        ExternalAppLinkManager.getInstance().getLinkMessage(AccountCheckResult.fromCode(113)),
                        R.string.str_common_yes, R.string.str_common_no,
                        true, false);
                commonDialog = dialog;
                break;
            }
            case 4: {
                CommonDialog dialog = new CommonDialog(null);
                CCImageActivity ccImageActivity = this.activity;
                String string = ccImageActivity.getString(R.string.str_external_install_app_question);
                EOSCamera eosCamera = EOSCore.instance.camera;
                // A USB-connected camera gets the alternative question, because handle kind 4 does
                // not disconnect it.
                if (eosCamera != null && eosCamera.isUsbConnection()) {
                    string = ccImageActivity.getString(R.string.str_external_install_app_question_not_disconnect);
                }
                dialog.showViewDialog(ccImageActivity, null, null, string,
                        R.string.str_common_yes, R.string.str_common_no,
                        true, false);
                commonDialog = dialog;
                break;
            }
            case 5: {
                CommonDialog dialog = new CommonDialog(null);
                HashMap hashMap = message.params;
                String string2 = null;
                // The title and detail are read from the params; a null map leaves both null.
                String string3 = hashMap != null ? (String) hashMap.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_TITLE) : null;
                HashMap hashMap2 = message.params;
                if (hashMap2 != null) {
                    string2 = (String) hashMap2.get(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_DETAIL);
                }
                dialog.showDialog(this.activity, 2, null, string3, string2, true, R.string.str_common_ok, 0, true, false);
                commonDialog = dialog;
                break;
            }
            default:
                // No new dialog is created here; the activity's existing progressDialog is
                // returned.
                commonDialog = this.activity.progressDialog;
                break;
        }
        return commonDialog;
    }
}
