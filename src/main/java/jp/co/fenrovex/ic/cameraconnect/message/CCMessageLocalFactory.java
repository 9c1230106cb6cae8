/*
 * Chooses which message IDs are shown locally as dialogs and builds a CCDialog for them from a
 * CCMessageParameter. isSupportMessage checks a fixed ID list. createDialog validates the
 * parameter, then dispatches by ID either to a plain message dialog or to a BLE pairing dialog
 * that hosts a CCBleCameraListView. A null result means no dialog was built, whether because input
 * was missing, the ID is unsupported or a required value was absent.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleCameraListView;

/*
 * GUI 表示のみの機能がある場合
 *   Dialog を生成する場合
 *      CCDialog を作成して返却
 */
class CCMessageLocalFactory {
    // 登録されている ID リスト
    private static List<CCMessageId> mSupportList = new ArrayList<CCMessageId>(){{
        // These are the same nine IDs that createDialog's switch handles; isSupportMessage returns
        // true only for them.
        add(CCMessageId.MSG_ID_IMAGE_MESSAGE_DIALOG);
        add(CCMessageId.MSG_ID_IMAGE_MOV_RECORDING);
        add(CCMessageId.MSG_ID_BLE_MESSAGE_DIALOG);
        add(CCMessageId.MSG_ID_GPS_MESSAGE_DIALOG);
        add(CCMessageId.MSG_ID_GPS_EXTERNAL_APP_ERR_IF_NEED);
        add(CCMessageId.MSG_ID_HELP_MESSAGE_DIALOG);
        add(CCMessageId.MSG_ID_HELP_BLE_PAIRING);
        add(CCMessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        add(CCMessageId.MSG_ID_TOP_BLE_PAIRING);
    }};

    // サポートする ID かどうか
    static boolean isSupportMessage(CCMessageId id) {
        return mSupportList.contains(id);
    }

    // GUI 生成
    static CCDialog createDialog(Context context, CCMessageParameter information) {
        // 引数が必要
        if ((context == null) ||
                (information == null) || information.isEmpty()) {
            // A null context, or a null or empty parameter map, yields no dialog.
            return null;
        }

        // ID は必須
        CCMessageId messageId = (CCMessageId) information.get(CCMessageParameter.id.MESSAGE_ID);
        // The ID must be present and must not be MSG_ID_INVALID_VALUE.
        if ((messageId == null) || (messageId == CCMessageId.MSG_ID_INVALID_VALUE)) {
            return null;
        }

        // ID ごとに Dialog を生成
        CCDialog createdDialog = null;
        switch (messageId) {
            case MSG_ID_TOP_MESSAGE_DIALOG:
            case MSG_ID_HELP_MESSAGE_DIALOG:
            case MSG_ID_GPS_MESSAGE_DIALOG:
            case MSG_ID_GPS_EXTERNAL_APP_ERR_IF_NEED:
            case MSG_ID_BLE_MESSAGE_DIALOG:
            case MSG_ID_IMAGE_MESSAGE_DIALOG:
            case MSG_ID_IMAGE_MOV_RECORDING:
                createdDialog = makeMessageDialog(context, information);
                break;
            case MSG_ID_HELP_BLE_PAIRING:
            case MSG_ID_TOP_BLE_PAIRING:
                createdDialog = makeBlePairingDialog(context, information);
                break;
            // Any other ID produces no dialog.
            default:
                break;
        }

        return createdDialog;
    }

    // メッセージを表示する系
    private static CCDialog makeMessageDialog(Context context, CCMessageParameter information)
    {
        Integer resPId = information.getDialogPositiveResId();
        Integer resNId = information.getDialogNegativeResId();
        // Both button resource IDs are required; if either one is absent, no dialog is built even
        // when a title and text are set.
        if ((resPId == null) || (resNId == null)) {
            return null;
        }

        String dlgTitle = information.getDialogTitle();
        String dlgText = information.getDialogDetail();
        Boolean bModal = information.getDialogIsModal();
        // A missing modal flag or return-disable flag defaults to false here, whereas the pairing
        // dialog defaults return-disable to true.
        bModal = (bModal != null) ? bModal : false;
        Boolean bReturn = information.getDialogIsReturnDisable();
        bReturn = (bReturn != null) ? bReturn : false;

        CCDialog alertDialog = new CCDialog(null);
        alertDialog.create( context, null, dlgTitle, dlgText,
                resPId, resNId, bModal, bReturn );
        return alertDialog;
    }

    // ペアリングメニューを表示する系
    private static CCDialog makeBlePairingDialog(Context context, CCMessageParameter information)
    {
        // 通知用に ID が必要
        final CCMessageId id = information.getId();

        // View
        CCBleCameraListView cameraListView = (CCBleCameraListView)information.getView();
        // The parameter's view must be a CCBleCameraListView; any other type fails at the cast
        // above.
        if (cameraListView == null) {
            return null;
        }
        cameraListView.setCameraListListener(new CCBleCameraListView.CameraListListener() {
            @Override
            public boolean onResult(CCBleCameraListView.Result result) {
                // Only a CLOSE result asks the manager to dismiss the dialog, using the ID
                // captured above; every result returns false.
                if (result == CCBleCameraListView.Result.CLOSE) {
                    CCMessageManager.getInstance().requestDismiss(id);
                }
                return false;
            }

            @Override
            public void onUpdateState(CCBleCameraListView.State state) {}
        });
        information.addView(cameraListView);

        // Dialog に View を追加して生成
        CCDialog alertDialog = new CCDialog(null);
        Boolean bModal = information.getDialogIsModal();
        bModal = (bModal != null) ? bModal : false;
        Boolean bReturn = information.getDialogIsReturnDisable();
        // Unless the parameter says otherwise, return is disabled for the pairing dialog.
        bReturn = (bReturn != null) ? bReturn : true;
        // The camera list is the dialog body, so there is no title or text, and the buttons always
        // use the common setting and cancel strings.
        alertDialog.create( context, cameraListView, null, null,
                R.string.str_common_setting, R.string.str_common_cancel, bModal, bReturn );

        return alertDialog;
    }
}
