/*
 * Builds and answers five kinds of dialog, chosen by the type code fixed at construction: a
 * connection tips guide on the top screen, a resize choice on the image screen, an external app
 * picker, a resize choice for the assist view, and a two-option radio setting. createDialog builds
 * the view and keeps the parts it needs later in the two shared Object fields content and control.
 * handle reads those same fields when the user answers, so the casts there only work if
 * createDialog for the same type ran first on this instance. Most paths clear both fields when
 * done, and owner must be the screen class that matches the type.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.core.message.AbstractMessageHandler;
import app.core.message.Message2;
import app.core.message.MessageId;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;
import app.analytics2.CameraAnalytics;
import app.externallink.ExternalAppInfo;
import app.externallink.ExternalAppLinkManager;
import app.externallink.ExternalAppSelectView;
import app.image.CAssistView;
import app.image.TaskHolder;
import app.util.EventCodeMapper;
import app.setting.listeners.ToggleClickListener;
import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.ActionSelectView;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.CommonDialog;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.common.ItemList;
import jp.co.fenrovex.ic.cameraconnect.common.ItemState;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingView;

/**
 *  ダイアログ表示
 */
public final class DialogHandler extends AbstractMessageHandler {
    /** Type of dialog content. */
    public final int type;
    /**
     * Type codes that createDialog and handle switch on; any value not listed falls through to the
     * radio button setting dialog in both methods.
     */
    private static final int CONNECT_TIPS_GUIDANCE = 0;
    private static final int HELP_5GHZ_GUIDANCE = 1;
    private static final int CONNECT_EXAPP_LIST = 2;
    private static final int HELP_CCR_GUIDANCE = 3;
    private static final int SETTING_RADIOBUTTON_SELECT = 4;

    /** Calling class. */
    public final KeyEvent.Callback owner;
    /** 汎用オブジェクト Generic object */
    public Object content = null;
    /** 汎用入力コントロール Input controls */
    public Object control = null;

    /**
     * The cast to KeyEvent.Callback means a non-null owner of any other class fails here; each
     * dialog path later casts owner again to the screen class it expects for this type.
     */
    public DialogHandler(int type, Object owner) {
        this.type = type;
        this.owner = (KeyEvent.Callback) owner;
        content = null;
        control = null;
    }

    /**
     * Fixes the type to the radio setting dialog; content and control stay null from their
     * initializers until createDialog fills them.
     */
    public DialogHandler(CCAppSettingView settingView) {
        type = SETTING_RADIOBUTTON_SELECT;
        owner = settingView;
    }

    @Override
    public Object createDialog(Message2 params)
    {
        Object dialog;
        // Each case stores its own kind of object in content and control, and the matching branch
        // of handle relies on exactly those kinds.
        switch (type) {
            case CONNECT_TIPS_GUIDANCE:
                dialog = createTipsGuidanceDialog(params);
                break;
            case HELP_5GHZ_GUIDANCE:
                dialog = createHelp5GhzGuidanceDialog(params);
                break;
            case CONNECT_EXAPP_LIST:
                dialog = createExternalAppListDialog(params);
                break;
            case HELP_CCR_GUIDANCE:
                dialog = createHelpCssGuidanceDialog(params);
                break;
            case SETTING_RADIOBUTTON_SELECT:
            default:
                dialog = createSettingRadioButtonSelectDialog(params);
                break;
        }
        return dialog;
    }

    @Override
    public boolean handle(Message2 params)
    {
        boolean result = false;
        switch (type) {
            // The tips dialog wires its own buttons in createTipsGuidanceDialog, so its answer is
            // accepted here without touching content or control; finishHandover5GhzGuide is what
            // clears them for this type.
            case CONNECT_TIPS_GUIDANCE:
                result = true;
                break;
            case HELP_5GHZ_GUIDANCE:
                result = handleResizeSelect(params);
                break;
            case CONNECT_EXAPP_LIST:
                result = handleExternalAppSelect(params);
                break;
            case HELP_CCR_GUIDANCE:
                result = handleCAssistResizeSelect(params);
                break;
            case SETTING_RADIOBUTTON_SELECT:
            default:
                result = handleSettingRadioButtonSelect(params);
                break;
        }
        return result;
    }

    @Override
    public boolean isEnabled(Message2 params)
    {
        boolean result;

        switch (type) {
            case CONNECT_EXAPP_LIST:
                // For the app picker, any result other than OK is allowed, while OK is allowed
                // only once the picker view reports a selected app; content must still hold the
                // ExternalAppSelectView when this runs.
                result = (params.getResult() != DialogResult.OK) || ((ExternalAppSelectView) content).getSelectItemInfo() != null;
                break;
            default:
                // super()を呼ぶ等してスーパークラスにメッセージのハンドリングを任せる
                result = super.isEnabled(params);
                break;
        }
        return result;
    }

    /**
     * Ends the tips guide: advances the task queue past the handover message, then switches the
     * top activity's tab. With showHelp false, content must still hold the AppScreen stored by
     * createTipsGuidanceDialog, because it is cast and passed on; with showHelp true it is
     * ignored.
     */
    public void finishHandover5GhzGuide(boolean showHelp)
    {
        CCTopActivity top = (CCTopActivity) owner;

        TaskHolder.getInstance().processNext(MessageId.MSG_ID_TOP_HANDOVER_5GHZ);
        if (showHelp) {
            top.onTabItemSelected(AppScreen.HELP, false);
        } else {
            top.onTabActionCamera((AppScreen) content, false, false);
        }
        // 次回表示しないチェックの場合は設定を更新
        CheckBox checkBox = (CheckBox) control;
        // The guide flag is written as false only when the checkbox exists and is ticked; if the
        // preferences have no editor, nothing is saved.
        if (checkBox != null && checkBox.isChecked()) {
            AppPreferences preferences = AppPreferences.instance;
            SharedPreferences.Editor editor = preferences.editor;
            if (editor != null) {
                editor.putBoolean("DISP_HANDOVER_5GHZ_GUIDE_MESSAGE", false);
                preferences.editor.commit();
            }
        }

        // The tips type keeps its state until this point rather than in handle, so this is where
        // the AppScreen and checkbox are released.
        content = null;
        control = null;
    }

    /**
     * Answers the resize list built by createHelp5GhzGuidanceDialog. On OK, the selected item's
     * value becomes the resize type, falling back to ON when nothing is selected; any other result
     * ends the activity's operation instead. control is read as the checkbox and content as the
     * list view.
     */
    private boolean handleResizeSelect(Message2 params)
    {
        CCImageActivity activity = (CCImageActivity) owner;
        if (params.getResult().equals(DialogResult.OK)) {
            ItemState selectItem = ((ActionSelectView) content).getSelectItem();
            ImageResizeType resizeType;
            if (selectItem != null) {
                resizeType = (ImageResizeType) selectItem.value;
            } else {
                resizeType = ImageResizeType.IMAGE_RESIZE_TYPE_ON;
            }
            // チェック時は選択したリサイズ設定を保存
            if (((CheckBox) control).isChecked()) {
                // Only the remembered default changes here; the resize below runs with the chosen
                // type whether or not the box is ticked.
                AppPreferences.instance.setResizeType(resizeType);
            }
            activity.startResize(resizeType);
        } else {
            activity.finishOperation();
        }
        content = null;
        control = null;
        return true;
    }

    /**
     * On OK with a selected app, increments that app's select count, asks the link manager to
     * launch it, and reacts to the returned status. control holds a WeakReference to the image
     * activity, so an activity that has been collected reads as null and the activity-only steps
     * are skipped.
     */
    private boolean handleExternalAppSelect(Message2 params)
    {
        if (params.getResult() == DialogResult.OK) {
            ExternalAppInfo selectItemInfo = ((ExternalAppSelectView) content).getSelectItemInfo();
            if (selectItemInfo != null) {
                ExternalAppLinkManager.incrementSelectCount(selectItemInfo);
                AccountCheckResult launchResult = ExternalAppLinkManager.getInstance()
                        .selectLinkApp(2, ((ExternalAppSelectView) content).getSelectItemInfo());
                CCImageActivity activity = (CCImageActivity) ((WeakReference<?>) control).get();
                // A mapped index of 0 takes the launched path: the activity is told the app
                // launched, or the selection is reset when the activity is gone.
                int statusIndex = EventCodeMapper.ordinal(launchResult.status);
                if (statusIndex != 0) {
                    // インストール案内のメッセージを表示
                    if (statusIndex == 108 && activity != null) {
                        MessageId messageId = MessageId.MSG_ID_COMMON_EXTERNAL_APP_INSTALL;
                        // The prompt is queued only if addEntry accepts the activity's aux
                        // handler; the app info travels in a child message under
                        // MESSAGE_EXTERNAL_APP_INFO.
                        if (TaskHolder.getInstance().addEntry(messageId, CCMessagePriority.PRIORITY_MID,
                                activity.auxImageDialogHandler)) {
                            Message2 extra = new Message2();
                            HashMap extraParams = extra.params;
                            if (extraParams != null) {
                                extraParams.put(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO, selectItemInfo);
                            }
                            Message2 message = new Message2(messageId);
                            message.setChild(extra);
                            TaskHolder.getInstance().enqueueMessage(message, false, false, false);
                        }
                    }
                } else if (activity != null) {
                    activity.onExternalAppLaunched(false);
                } else {
                    ExternalAppLinkManager.getInstance().resetSelection();
                }
                // This checks the raw status, not the mapped index: every status other than 1 ends
                // the operation on a live activity, including right after the install prompt is
                // queued.
                if (launchResult.status != 1 && activity != null) {
                    activity.finishOperation();
                }
            }
        } else {
            ((CCImageActivity) owner).finishOperation();
        }
        // Both fields are cleared on every path. An OK with nothing selected does nothing else
        // here, though isEnabled normally blocks such an OK.
        control = null;
        content = null;
        return true;
    }

    /**
     * The roles are swapped here compared with the other types: control holds the ActionSelectView
     * and content holds the CAssistView taken from the message. On OK, a non-null choice is stored
     * as saveResizeType and an ActionRunnable with code 23 and this handler is posted to that
     * view. content is kept on OK and cleared otherwise.
     */
    private boolean handleCAssistResizeSelect(Message2 params)
    {
        if (params.getResult().equals(DialogResult.OK)) {
            ItemState selectItem = ((ActionSelectView) control).getSelectItem();
            if (selectItem != null) {
                Object value = selectItem.value;
                if (value != null) {
                    ((CAssistView) content).saveResizeType = (Integer) value;
                    ((CAssistView) content).post(new ActionRunnable(23, this));
                }
            }
            // analytics
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            // The analytics value is read from the owner view's saveResizeType and sent as 1 when
            // it equals 1, else 0. For example, a stored 2 from the off item is sent as 0.
            int resizeType = ((CAssistView) owner).saveResizeType;
            // The bundle is built and passed on only while loggingEnabled is set.
            if (analytics.loggingEnabled) {
                Bundle bundle = new Bundle();
                bundle.putLong("resize", resizeType == 1 ? 1 : 0);
                analytics.firebaseAnalytics.a(bundle, "cc_image_creative_assist_save");
            }
        } else {
            content = null;
        }
        control = null;
        return true;
    }

    /**
     * On OK, saves whether the second radio button (held in control) is checked, under the
     * preference key for the message id. The settings view is then refreshed for any id; non-OK
     * answers save nothing and do not refresh.
     */
    private boolean handleSettingRadioButtonSelect(Message2 params)
    {
        if (params.getResult().equals(DialogResult.OK)) {
            if (params.getMessageId() == MessageId.MSG_ID_SETTING_USB_COMPATIBLE) {
                RadioButton button = (RadioButton) control;
                // A missing button saves false. Button two maps to the stored true value, matching
                // the create path, which checks button one when the stored flag is false.
                boolean isChecked2 = button != null && button.isChecked();
                AppPreferences preferences = AppPreferences.instance;
                SharedPreferences.Editor editor = preferences.editor;
                if (editor != null) {
                    editor.putBoolean("USB_COMPATIBLE_MODE", isChecked2);
                    preferences.editor.commit();
                }
            } else if (params.getMessageId() == MessageId.MSG_ID_SETTING_BLE_WIFI_HANDOVER_SECURITY) {
                RadioButton button = (RadioButton) control;
                boolean isChecked2 = button != null && button.isChecked();
                AppPreferences preferences = AppPreferences.instance;
                SharedPreferences.Editor editor = preferences.editor;
                if (editor != null) {
                    editor.putBoolean("CONNECT_HANDOVER_WPA2_ONLY", isChecked2);
                    preferences.editor.commit();
                }
            }
            ((CCAppSettingView) owner).refresh();
        }
        content = null;
        control = null;
        return true;
    }

    /**
     * Shows the tips guide only when the message carries an AppScreen under MESSAGE_ANY_OBJECT;
     * otherwise it returns null. The screen is kept in content for finishHandover5GhzGuide and the
     * don't-show-again checkbox in control, and the two buttons get TopClickListener codes 0 and
     * 1.
     */
    private CommonDialog createTipsGuidanceDialog(Message2 params)
    {
        CommonDialog dialog = null;
        CCTopActivity activity = (CCTopActivity) owner;

        Object object = params.getObject(CCMessageParameter.id.MESSAGE_ANY_OBJECT);
        if (object instanceof AppScreen) {
            content = object;
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.message_connect_tips_guidance_view, null);
            control = (CheckBox) view.findViewById(R.id.message_5ghz_wifi_guidance_checkbox);
            Button explanationButton = view.findViewById(R.id.message_5ghz_wifi_guidance_positive_button);
            Button skipButton = view.findViewById(R.id.message_5ghz_wifi_guidance_negative_button);
            explanationButton.setOnClickListener(new TopClickListener(0, this));
            skipButton.setOnClickListener(new TopClickListener(1, this));

            dialog = new CommonDialog(null);
            // Given no title, no message and zero button text ids, the dialog shows only the
            // inflated view with its own two buttons.
            dialog.showViewDialog(activity, view, null, null, 0, 0, true, true);
        }
        return dialog;
    }

    /**
     * Builds a two-item resize list with ON first and pre-selected and NONE second. content holds
     * the list view and control its checkbox, which handleResizeSelect reads on OK.
     */
    private CommonDialog createHelp5GhzGuidanceDialog(Message2 params)
    {
        CCImageActivity activity = (CCImageActivity) owner;

        // リスト表示するアイテムを作成する
        ArrayList<ItemState> items = new ArrayList<>(2);
        items.add(new ItemState(activity.getString(R.string.str_image_setting_resize_on), true, ImageResizeType.IMAGE_RESIZE_TYPE_ON));
        items.add(new ItemState(activity.getString(R.string.str_image_setting_resize_off), false, ImageResizeType.IMAGE_RESIZE_TYPE_NONE));

        content = new ActionSelectView(activity, items, null);

        // 説明文を設定
        TextView descriptionTextView = ((ActionSelectView) content).findViewById(R.id.description_text_view);
        if (descriptionTextView != null) {
            descriptionTextView.setText(R.string.str_image_setting_resize_description);
            descriptionTextView.setVisibility(View.VISIBLE);
        }

        // チェックボックスを表示
        control = (CheckBox) ((ActionSelectView) content).findViewById(R.id.checkbox);
        // The checkbox is made visible only when the list view actually contains one.
        if (control != null) {
            ((CheckBox) control).setVisibility(View.VISIBLE);
        }

        CommonDialog dialog = new CommonDialog(null);
        // Only an OK button text is given; the negative text id is 0.
        dialog.showViewDialog(activity, (ActionSelectView) content,
                activity.getString(R.string.str_image_setting_resize),
                null,
                R.string.str_common_ok, 0, true, true);
        return dialog;
    }

    /**
     * control gets only a WeakReference to the activity, so this handler does not keep the
     * activity alive while the picker is open; the picker view itself goes in content.
     */
    private CommonDialog createExternalAppListDialog(Message2 params)
    {
        // 外部アプリリンク起動リストを表示
        CCImageActivity activity = (CCImageActivity) owner;
        control = new WeakReference<>(activity);
        content = new ExternalAppSelectView(activity);
        CommonDialog dialog = new CommonDialog(null);
        // The positive text is the select-mode string and the negative text is cancel; isEnabled
        // stops OK from going through until an app is picked.
        dialog.showViewDialog(activity, (ExternalAppSelectView) content,
                null, null, R.string.str_image_select_mode, R.string.str_common_cancel, true, false);
        return dialog;
    }

    /**
     * content is the view carried by the message, not the owner. When the message has no view, a
     * CommonDialog that was never shown is returned and content and control are left as they were.
     */
    private CommonDialog createHelpCssGuidanceDialog(Message2 params)
    {
        CAssistView cAssistView = (CAssistView) owner;

        CommonDialog dialog = new CommonDialog(null);
        Object object = params.getView();
        if (object != null) {
            content = (CAssistView) object;

            // リスト表示するアイテムを作成する
            ItemList items = new ItemList();
            // The Integer values 1 and 2 are what handleCAssistResizeSelect stores as
            // saveResizeType; the first item starts selected.
            items.add(new ItemState(cAssistView.getResources().getString(R.string.str_image_setting_resize_on), true, 1));
            items.add(new ItemState(cAssistView.getResources().getString(R.string.str_image_setting_resize_off), false, 2));

            control = new ActionSelectView(cAssistView.getContext(), items, null);
            // 説明文を設定
            TextView descriptionTextView = ((ActionSelectView) control).findViewById(R.id.description_text_view);
            if (descriptionTextView != null) {
                descriptionTextView.setText(R.string.str_image_cassist_save_description);
                descriptionTextView.setVisibility(View.VISIBLE);
            }
            // The dialog uses the content view's context, while all strings come from the owner's
            // resources.
            dialog.showViewDialog(((CAssistView) content).getContext(),
                    (ActionSelectView) control,
                    cAssistView.getResources().getString(R.string.str_image_setting_resize),
                    null,
                    R.string.str_common_ok, R.string.str_common_cancel, true, false);
        }
        return dialog;
    }

    /**
     * Builds a two-option radio dialog for either the USB connection mode or the handover security
     * setting, chosen by message id; any other id returns null. The first button is checked when
     * the stored flag is false, e.g. USB_COMPATIBLE_MODE false checks the speed option. The two
     * buttons go into content and control so setRadioSelection and handleSettingRadioButtonSelect
     * can reach them.
     */
    private CommonDialog createSettingRadioButtonSelectDialog(Message2 params)
    {
        CommonDialog dialog = null;
        CCAppSettingView settingView = (CCAppSettingView) owner;
        Context settingContext = settingView.getContext();

        // A null context yields null and no dialog.
        if (settingContext != null) {
            int titleTextId;
            int descriptionTextId;
            int radioButtonLabel1;
            int radioButtonLabel2;
            boolean isChecked1;

            MessageId messageId = params.getMessageId();
            if (messageId == MessageId.MSG_ID_SETTING_USB_COMPATIBLE) {
                SharedPreferences prefs = AppPreferences.instance.preferences;
                // A missing preferences object counts as false, so option one is checked.
                isChecked1 = !(prefs != null ? prefs.getBoolean("USB_COMPATIBLE_MODE", false) : false);
                titleTextId = R.string.str_setting_connection_mode;
                radioButtonLabel1 = R.string.str_setting_usb_compatible_mode_speed;
                radioButtonLabel2 = R.string.str_setting_usb_compatible_mode_compatible;
                descriptionTextId = R.string.str_setting_usb_compatible_mode_apply_reconnect;
            }
            else if (params.getMessageId() == MessageId.MSG_ID_SETTING_BLE_WIFI_HANDOVER_SECURITY) {
                SharedPreferences prefs = AppPreferences.instance.preferences;
                isChecked1 = !(prefs != null ? prefs.getBoolean("CONNECT_HANDOVER_WPA2_ONLY", false) : false);
                titleTextId = R.string.str_common_security;
                radioButtonLabel1 = R.string.str_setting_security_wpa3_personal;
                radioButtonLabel2 = R.string.str_setting_security_wpa2_personal;
                descriptionTextId = R.string.str_setting_security_ble_wifi_connection_note;
            }
            else {
                return null;
            }
            LayoutInflater inflater = LayoutInflater.from(settingContext);
            View view = inflater.inflate(R.layout.setting_radio_button_select_view, null);

            {
                RadioButton button = (RadioButton) view.findViewById(R.id.setting_radio_button_1);
                // Each button gets a ToggleClickListener with this handler and its own index, 0 or
                // 1.
                button.setOnClickListener(new ToggleClickListener(this, 0));
                content = button;
                button = view.findViewById(R.id.setting_radio_button_2);
                button.setOnClickListener(new ToggleClickListener(this, 1));
                control = button;
                // Must come after both fields are assigned, because setRadioSelection reads the
                // buttons from content and control.
                setRadioSelection(isChecked1);
            }

            TextView textView = view.findViewById(R.id.setting_radio_text_1);
            textView.setText(radioButtonLabel1);

            textView = view.findViewById(R.id.setting_radio_text_2);
            textView.setText(radioButtonLabel2);

            textView = view.findViewById(R.id.setting_radio_buttons_description);
            textView.setText(descriptionTextId);

            dialog = new CommonDialog(null);
            dialog.showViewDialog(settingContext, view, settingView.getResources().getString(titleTextId),
                    null,
                    R.string.str_common_ok, 0, true, false);
        }
        return dialog;
    }

    /**
     * Keeps the two buttons mutually exclusive by hand: button one gets the flag and button two
     * gets its opposite. Either field may be null, in which case that button is skipped.
     */
    public void setRadioSelection(boolean isChecked1) {
        RadioButton button = (RadioButton) content;
        if (button != null) {
            button.setChecked(isChecked1);
        }
        button = (RadioButton) control;
        if (button != null) {
            button.setChecked(!isChecked1);
        }
    }
}
