/*
 * Holds one shared static ItemList of the message IDs for the image, movie recording, BLE, GPS,
 * help, top and factory-setting dialogs, filled once when the class is initialized.
 */
package app.core.message;

import jp.co.fenrovex.ic.cameraconnect.common.ItemList;

public abstract class DialogMessageIds {
    public static final ItemList messageIds = new ItemList();

    static {
        messageIds.add(MessageId.MSG_ID_IMAGE_MESSAGE_DIALOG);
        messageIds.add(MessageId.MSG_ID_IMAGE_MOV_RECORDING);
        messageIds.add(MessageId.MSG_ID_BLE_MESSAGE_DIALOG);
        messageIds.add(MessageId.MSG_ID_GPS_MESSAGE_DIALOG);
        messageIds.add(MessageId.MSG_ID_GPS_EXTERNAL_APP_ERR_IF_NEED);
        messageIds.add(MessageId.MSG_ID_HELP_MESSAGE_DIALOG);
        messageIds.add(MessageId.MSG_ID_TOP_MESSAGE_DIALOG);
        messageIds.add(MessageId.MSG_ID_SETTING_MESSAGE_DIALOG_FACTORY);
    }
}
