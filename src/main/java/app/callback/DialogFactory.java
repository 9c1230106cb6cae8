/*
 * Supplies dialog creation and result handling for messages, with the type field choosing the
 * variant so one class serves several screens. createDialog builds a CommonDialog on the host's
 * context for types 0 to 4, and for any other type shows the aspect ratio description using the
 * message's view. handle acts only for type 5, saving whether the aspect message should show
 * again, and defers to the base class otherwise. onStart acts only for type 3, clearing the image
 * quality flag in CameraSettings.
 */
package app.callback;

import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CCRecordButton;
import jp.co.fenrovex.ic.cameraconnect.capture.CCReleaseView;
import jp.co.fenrovex.ic.cameraconnect.capture.GroupedItems;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.test.CCTestActivity;

/**
 * ダイアログ生成リスナ
 */
public final class DialogFactory extends AbstractMessageHandler {
    /**
     * Selects dialog and message behaviour, and the host's class must match it. 0 needs
     * CCCameraSettingActivity, 1 GroupedItems, 2 CCRecordButton, 3 CCReleaseView and 4
     * CCTestActivity. Other types do not use the host.
     */
    public final int type;
    /**
     * Typed as KeyEvent.Callback so both activities and views can be passed; each type casts it,
     * so a host of the wrong class throws ClassCastException when its dialog is created.
     */
    public final KeyEvent.Callback host;

    public DialogFactory(KeyEvent.Callback host, int type) {
        super();
        this.type = type;
        this.host = host;
    }

    @Override
    public boolean handle(Message2 message2) {
        switch (type) {
            case 5 -> {
                // Only an OK result is saved; any other result still returns true without touching
                // preferences.
                if (message2.getResult().equals(DialogResult.OK)) {
                    boolean needNotDisplay = message2.isCheckboxChecked();
                    AppPreferences prefs = AppPreferences.INSTANCE;
                    if (prefs.editor != null) {
                        // The stored flag is the inverse of the checkbox: checked saves false,
                        // unchecked saves true.
                        prefs.editor.putBoolean(
                                "DISP_IMAGE_CASSIST_ASPECT_MESSAGE", !needNotDisplay);
                        prefs.editor.commit();
                    }
                }
                return true;
            }
            default -> {
                return super.handle(message2);
            }
        }
    }

    @Override
    public final Object createDialog(Message2 target) {
        switch (type) {
            case 0 -> {
                // Takes title, message and both button labels from the message, unlike types 1 to
                // 3, which fix OK as the first label and pass 0 for the second.
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog((CCCameraSettingActivity) host, null, target.getTitle(),
                        target.getMessage(), target.getPositiveButton(), target.getNegativeButton(), true, false);
                return dialog;
            }
            case 1 -> {
                CommonDialog dialog = new CommonDialog(null);
                // No title is passed here, only the message text.
                dialog.showViewDialog(((GroupedItems) host).getContext(),
                        null, null, target.getMessage(),
                        R.string.str_common_ok, 0,
                        true, false);
                return dialog;
            }
            case 2 -> {
                CommonDialog dialog = new CommonDialog(null);
                // Types 2 and 3 differ only in the host class the context is taken from.
                dialog.showViewDialog(((CCRecordButton) host).getContext(),
                        null, target.getTitle(), target.getMessage(),
                        R.string.str_common_ok, 0,
                        true, false);
                return dialog;
            }
            case 3 -> {
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(((CCReleaseView) host).getContext(),
                        null, target.getTitle(), target.getMessage(),
                        R.string.str_common_ok, 0,
                        true, false);
                return dialog;
            }
            case 4 -> {
                CCTestActivity activity = (CCTestActivity) host;
                // Builds its own content: inflated with no parent, the title shown in white with
                // fixed text on a blue background, with OK and Cancel labels and no title or
                // message arguments.
                View content = LayoutInflater.from(activity)
                        .inflate(R.layout.message_cc_dialog_common, null);
                content.findViewById(R.id.message_title).setVisibility(View.VISIBLE);
                content.setBackgroundColor(Color.BLUE);
                ((TextView)content.findViewById(R.id.message_title)).setTextColor(Color.WHITE);
                ((TextView)content.findViewById(R.id.message_title)).setText("メッセージタイトル");
                CommonDialog dialog = new CommonDialog(null);
                dialog.showViewDialog(activity, content,
                        null, null,
                        R.string.str_common_ok, R.string.str_common_cancel,
                        true, false);
                return dialog;
            }
            // Covers type 5 and every other unlisted type.
            default -> {
                /* アスペクト比の説明ダイアログを表示する */
                CommonDialog dialog = new CommonDialog(null);
                View content = target.getView();
                // Without a view there is no context for the text, so a dialog that was never
                // shown is returned instead of null.
                if (content == null) {
                    return dialog;
                }
                String message = content.getContext().getString(R.string.str_image_cassist_aspect_description);
                dialog.showTextDialog(
                        content.getContext(),
                        message, true,
                        R.string.str_common_ok, 0,
                        true, false);
                return dialog;
            }

        }
    }

    @Override
    public void onStart(Message2 target) {
        switch (type) {
            // The flag is set to false as the type 3 dialog starts; nothing in this class sets it
            // back.
            case 3 -> CameraSettings.getInstance().isImageQualityAllowed = false;
            default -> {}
        }
    }
}
