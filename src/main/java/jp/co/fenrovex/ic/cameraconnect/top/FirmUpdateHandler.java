/*
 * Shows and answers two firmware notice dialogs on the top activity, a new-release notice and an
 * update-ready notice, chosen by type. Each create method first asks the activity whether the
 * dialog may appear, dropping the activity's pending fields and returning null if not. It then
 * takes optional cancel and OK Runnables from the message and inflates a shared layout. handle
 * runs the matching Runnable, records the outcome in connection history, and clears both
 * Runnables, so each shown dialog uses its own pair.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;

import org.json.JSONObject;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import app.analytics2.CameraAnalytics;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.nordatra.FileEntry;
import app.nordatra.FirmInfo;
import app.image.TaskHolder;

/**
 *  ファームアップダイアログ表示
 */
public final class FirmUpdateHandler extends AbstractMessageHandler {
    /** Type of dialog content. */
    public final int type;
    /**
     * Type codes; any other value is treated as UPDATE_DIALOG by both createDialog and handle.
     */
    private static final int RELEASED_DIALOG = 0;
    private static final int UPDATE_DIALOG = 1;

    /** CCTopActivity */
    public final CCTopActivity activity;
    /** on click */
    public Runnable cancelAction = null;
    /**
     * Set from the message while the dialog is built and run at most once by handle, which then
     * nulls both; a null action means nothing runs for that answer.
     */
    public Runnable okAction = null;

    public FirmUpdateHandler(CCTopActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public Object createDialog(Message2 params) {
        Object dialog;
        switch (type) {
            case RELEASED_DIALOG:
                dialog = createReleasedDialog(params);
                break;
            case UPDATE_DIALOG:
            default:
                dialog = createUpdateDialog(params);
                break;
        }
        return dialog;
    }

    /**
     * 新しいファーム配信通知のダイアログを表示する。
     */
    private CommonDialog createReleasedDialog(Message2 message2) {
        CommonDialog dialog = null;

        // 表示可否チェック
        MessageId[] dialogIds = {MessageId.MSG_ID_TOP_FIRM_RELEASED};
        // On refusal, the pending mode, camera and released firmware are dropped and null is
        // returned, so nothing is shown.
        if (!activity.canShowNordatraDialog(activity.pendingNordatraMode, dialogIds)) {
            activity.pendingNordatraMode = null;
            activity.pendingNordatraCamera = null;
            activity.pendingReleasedFirm = null;
            return null;
        }

        // キャンセル・OK時の処理
        Object object = message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
        // Only Runnable values are taken; any other object, or none, leaves the field unchanged.
        if (object instanceof Runnable) {
            this.cancelAction = (Runnable) object;
        }
        object = message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT_2);
        if (object instanceof Runnable) {
            this.okAction = (Runnable) object;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.nordatra_new_firm_released_view, null);

        TextView title = view.findViewById(R.id.nordatra_new_firm_title);
        title.setText(message2.getTitle());

        dialog = new CommonDialog(null);
        // The button text ids come from the message, and the title is set inside the view instead
        // of on the dialog.
        dialog.showViewDialog(activity, view, null, null,
                message2.getPositiveTextId(), message2.getNegativeTextId(), true, true);
        return dialog;
    }

    /**
     * ファームアップ通知のダイアログを表示する。
     */
    private CommonDialog createUpdateDialog(Message2 message2) {
        CommonDialog dialog = null;

        // 表示可否チェック
        MessageId[] dialogIds = {MessageId.MSG_ID_TOP_FIRM_UPDATE_READY};
        // Same gate as the release notice, but this path drops the pending firmware file instead
        // of the released firmware info.
        if (!activity.canShowNordatraDialog(activity.pendingNordatraMode, dialogIds)) {
            activity.pendingNordatraMode = null;
            activity.pendingNordatraCamera = null;
            activity.pendingFirmFile = null;
            return null;
        }

        // キャンセル・OK時の処理
        Object object = message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
        if (object instanceof Runnable) {
            this.cancelAction = (Runnable) object;
        }
        object = message2.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT_2);
        if (object instanceof Runnable) {
            this.okAction = (Runnable) object;
        }

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Reuses the release layout, fills in the message text and hides the description line.
        View view = inflater.inflate(R.layout.nordatra_new_firm_released_view, null);

        TextView title = view.findViewById(R.id.nordatra_new_firm_title);
        TextView message = view.findViewById(R.id.nordatra_new_firm_message);
        TextView description = view.findViewById(R.id.nordatra_new_firm_description);
        title.setText(message2.getTitle());
        message.setText(message2.getMessage());
        description.setVisibility(View.GONE);

        dialog = new CommonDialog(null);
        dialog.showViewDialog(activity, view, null, null,
                message2.getPositiveTextId(), message2.getNegativeTextId(), true, true);
        return dialog;
    }

    @Override
    public void onStart(Message2 message2) {
        // Does nothing for any type.
        switch (type) {
            case RELEASED_DIALOG:
                break;
            case UPDATE_DIALOG:
                break;
            default:
                break;
        }
    }

    /**
     * ダイアログ応答処理
     */
    @Override
    public boolean handle(Message2 message2) {
        switch (type) {
            case RELEASED_DIALOG:
                return handleRelease(message2);
            case UPDATE_DIALOG:
            default:
                return handleUpdate(message2);
        }
    }

    /**
     * 新しいファーム配信通知のダイアログ応答処理
     */
    private boolean handleRelease(Message2 message2) {
        // Analytics are sent for every known answer, not only OK and CANCEL. The product code is
        // sent lowercased with a 0x prefix, and result is 0 for OK and 1 for anything else.
        if (message2.getResult() != DialogResult.UNKNOWN) {
            // analytics
            FirmInfo firm = activity.pendingReleasedFirm;
            if (firm != null && firm.version != null) {
                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                boolean isOk = message2.getResult() == DialogResult.OK;
                if (analytics.loggingEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", "0x" + firm.productCode.toLowerCase());
                    bundle.putString("version", firm.version);
                    bundle.putLong("result", isOk ? 0L : 1L);
                    analytics.firebaseAnalytics.a(bundle, "cc_nordatra_release_notify");
                }
            }
        }

        if (message2.getResult() == DialogResult.OK) {
            if (okAction != null) {
                okAction.run();
            }
        } else if (message2.getResult() == DialogResult.CANCEL) {
            if (cancelAction != null) {
                cancelAction.run();
            } else {
                // With no cancel action, a cancel marks the firmware version as notified in every
                // history entry with the same product id, updating both the in-memory list and the
                // saved JSON.
                FirmInfo firm = activity.pendingReleasedFirm;
                if (firm != null && firm.version != null) {
                    int productId = firm.productId;
                    // Entries with this one product id value are left untouched.
                    if (productId != -2147482479) {
                        ConnectHistory historyManager = ConnectHistory.instance;
                        // The history list is loaded on first use when it has not been read yet.
                        if (historyManager.historyList == null) {
                            historyManager.historyList = ConnectHistory.loadHistory();
                        }
                        JSONObject jsonObject = ConnectHistory.loadPrefsJson();
                        for (int i = 0; i < historyManager.historyList.size(); i++) {
                            CameraInfo info = historyManager.historyList.get(i);
                            if (info.productId == productId) {
                                info.notifiedReleasedVersion = firm.version;
                                historyManager.historyList.set(i, info);
                                JSONObject entry = ConnectHistory.toJson(info);
                                // replaceHistoryEntry is given the same index i as the in-memory
                                // list.
                                jsonObject = ConnectHistory.replaceHistoryEntry(jsonObject, entry, i);
                            }
                        }
                        // The history is saved only when the JSON is non-null, so a null from
                        // loadPrefsJson or replaceHistoryEntry skips the write.
                        if (jsonObject != null) {
                            AppPreferences.instance.setCameraConnectionHistory(jsonObject.toString());
                        }
                    }
                }
            }
        }
        cancelAction = null;
        okAction = null;
        return true;
    }

    /**
     * ファーム更新通知のダイアログ応答処理
     */
    private boolean handleUpdate(Message2 message2) {
        // An UNKNOWN or null result runs no action and touches no history, but the Runnables and
        // pending file are still cleared below.
        if (message2.getResult() == DialogResult.UNKNOWN || message2.getResult() == null) {
            // 応答なし
        } else {
            CameraInfo cameraInfo = activity.pendingNordatraCamera;
            FileEntry fileEntry = activity.pendingFirmFile;
            if (cameraInfo != null && fileEntry != null) {
                String version = cameraInfo.firmwareVersion;
                String firmwareName = fileEntry.name;
                int productId = cameraInfo.productId;
                if (version != null && firmwareName != null) {
                    // Records the downloaded version only when the camera, file, version and name
                    // are all present and the product id is not this one value.
                    if (productId != -2147482479) {
                        // 履歴を更新
                        ConnectHistory historyManager = ConnectHistory.instance;
                        historyManager.setDownloadedVersion(version, firmwareName);
                    }
                }
            }
            // Any answer other than OK, not only CANCEL, runs the cancel action.
            if (message2.getResult() == DialogResult.OK) {
                if (okAction != null) {
                    okAction.run();
                }
            } else {
                if (cancelAction != null) {
                    cancelAction.run();
                }
            }
        }
        cancelAction = null;
        okAction = null;
        // Only the pending file is cleared. pendingNordatraCamera is kept.
        activity.pendingFirmFile = null;
        return true;
    }

    /**
     * 有効判定
     */
    @Override
    public boolean isEnabled(Message2 params) {
        switch (type) {
            case RELEASED_DIALOG:
                break;
            case UPDATE_DIALOG:
                break;
            default:
                break;
        }
        // Returns true for every type and result; an OK answer first prunes orphaned entries from
        // the task holder.
        if (params.getResult() == DialogResult.OK) {
            TaskHolder.getInstance().pruneOrphans();
        }
        return true;
    }
}
