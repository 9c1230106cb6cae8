package app.core.message;

import android.content.Context;
import android.view.View;

import java.util.HashMap;

import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

/**
 * One message request of the message queue (TaskHolder): its id, the dialog content and, after
 * the dialog closes, its result. Everything is kept in one map keyed by CCMessageParameter.id;
 * params, attributes and extras are the same map. Many getters are other names for the same key,
 * as the handlers call them.
 */
public class Message2 {
    public final HashMap<CCMessageParameter.id, Object> params = new HashMap<>();
    public final HashMap<CCMessageParameter.id, Object> attributes = params;
    public final HashMap<CCMessageParameter.id, Object> extras = params;

    public Message2() {
    }

    public Message2(MessageId id) {
        params.put(CCMessageParameter.id.MESSAGE_ID, id);
    }

    // ---- map access ----

    public Object get(CCMessageParameter.id key) {
        return params.get(key);
    }

    public Object getObject(CCMessageParameter.id key) {
        return params.get(key);
    }

    public Object getValue(CCMessageParameter.id key) {
        return params.get(key);
    }

    public void put(CCMessageParameter.id key, Object value) {
        params.put(key, value);
    }

    public void putObject(CCMessageParameter.id key, Object value) {
        params.put(key, value);
    }

    public void putBoolean(CCMessageParameter.id key, boolean value) {
        params.put(key, value);
    }

    public void setValue(CCMessageParameter.id key, Object value) {
        params.put(key, value);
    }

    /** Copies every entry of other into this message; entries already here are overwritten. */
    public void putAll(Message2 other) {
        if (other != null) {
            params.putAll(other.params);
        }
    }

    public void copyFrom(Message2 other) {
        putAll(other);
    }

    public boolean isEmpty() {
        return params.isEmpty();
    }

    /** A request whose entries have all been taken (or that never had any). */
    public boolean isConsumed() {
        return params.isEmpty();
    }

    private int intValue(CCMessageParameter.id key) {
        Object value = params.get(key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private boolean booleanValue(CCMessageParameter.id key) {
        Object value = params.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    // ---- id and priority ----

    public MessageId getId() {
        return (MessageId) params.get(CCMessageParameter.id.MESSAGE_ID);
    }

    public MessageId getMessageId() {
        return getId();
    }

    public MessageId getType() {
        return getId();
    }

    public MessageId getEventType() {
        return getId();
    }

    public CCMessagePriority getPriorityValue() {
        return (CCMessagePriority) params.get(CCMessageParameter.id.MESSAGE_PRIORITY);
    }

    // ---- owner: context and view ----

    public void setContext(Context context) {
        params.put(CCMessageParameter.id.MESSAGE_CONTEXT, context);
    }

    public void setActivity(Context context) {
        setContext(context);
    }

    public void setOwner(Context context) {
        setContext(context);
    }

    public void attach(Context context) {
        setContext(context);
    }

    public void attachContext(Context context) {
        setContext(context);
    }

    public Context getContext() {
        return (Context) params.get(CCMessageParameter.id.MESSAGE_CONTEXT);
    }

    public Context getActivity() {
        return getContext();
    }

    public Object getDialogOwner() {
        return getContext();
    }

    public void setView(View view) {
        params.put(CCMessageParameter.id.MESSAGE_VIEW, view);
    }

    public void attach(View view) {
        setView(view);
    }

    public void setCallback(View view) {
        setView(view);
    }

    public void setListener(View view) {
        setView(view);
    }

    public View getView() {
        return (View) params.get(CCMessageParameter.id.MESSAGE_VIEW);
    }

    public View getTarget() {
        return getView();
    }

    public boolean hasCustomView() {
        return params.get(CCMessageParameter.id.MESSAGE_VIEW) != null;
    }

    // ---- dialog content ----

    /**
     * Title, text, button string ids (0: no button), and the two flags of CommonDialog:
     * modal (no cancel by a tap outside) and return-disabled (no cancel by the back key).
     */
    public void setDialog(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        params.put(CCMessageParameter.id.MESSAGE_TITLE_STRING, title);
        params.put(CCMessageParameter.id.MESSAGE_DETAIL_STRING, message);
        params.put(CCMessageParameter.id.MESSAGE_POSITIVE_BTN_RES_ID, positiveId);
        params.put(CCMessageParameter.id.MESSAGE_NEGATIVE_BTN_RES_ID, negativeId);
        params.put(CCMessageParameter.id.MESSAGE_DIALOG_IS_MODAL, modal);
        params.put(CCMessageParameter.id.MESSAGE_DIALOG_RETURN_DISABLE, returnDisable);
    }

    public void setContent(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    public void setContents(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    public void setDialogInfo(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    public void setDialogParams(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    public void setDialogContent(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    public void setMessageContent(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    public void configure(String title, String message, int positiveId, int negativeId, boolean modal, boolean returnDisable) {
        setDialog(title, message, positiveId, negativeId, modal, returnDisable);
    }

    /** Button string ids first, then title and text; the two flags are left as they are. */
    public void setContent(int positiveId, int negativeId, String title, String message) {
        params.put(CCMessageParameter.id.MESSAGE_POSITIVE_BTN_RES_ID, positiveId);
        params.put(CCMessageParameter.id.MESSAGE_NEGATIVE_BTN_RES_ID, negativeId);
        params.put(CCMessageParameter.id.MESSAGE_TITLE_STRING, title);
        params.put(CCMessageParameter.id.MESSAGE_DETAIL_STRING, message);
    }

    public void setDialogContent(int positiveId, int negativeId, String title, String message) {
        setContent(positiveId, negativeId, title, message);
    }

    public void setButtons(int positiveId, int negativeId, String title, String message) {
        setContent(positiveId, negativeId, title, message);
    }

    public void setProgress(int positiveId, int negativeId, String title, String message) {
        setContent(positiveId, negativeId, title, message);
    }

    public void setMessage(String message) {
        params.put(CCMessageParameter.id.MESSAGE_DETAIL_STRING, message);
    }

    public void setText(String message) {
        setMessage(message);
    }

    public String getTitle() {
        return (String) params.get(CCMessageParameter.id.MESSAGE_TITLE_STRING);
    }

    public String getTitleText() {
        return getTitle();
    }

    public String getMessage() {
        return (String) params.get(CCMessageParameter.id.MESSAGE_DETAIL_STRING);
    }

    public String getDetailText() {
        return getMessage();
    }

    /** Positive button string id, or null when none was set. */
    public Integer getPositiveButtonId() {
        return (Integer) params.get(CCMessageParameter.id.MESSAGE_POSITIVE_BTN_RES_ID);
    }

    /** Negative button string id, or null when none was set. */
    public Integer getNegativeButtonId() {
        return (Integer) params.get(CCMessageParameter.id.MESSAGE_NEGATIVE_BTN_RES_ID);
    }

    public int getPositiveResId() {
        return intValue(CCMessageParameter.id.MESSAGE_POSITIVE_BTN_RES_ID);
    }

    public int getNegativeResId() {
        return intValue(CCMessageParameter.id.MESSAGE_NEGATIVE_BTN_RES_ID);
    }

    public int getPositiveTextId() {
        return getPositiveResId();
    }

    public int getNegativeTextId() {
        return getNegativeResId();
    }

    public int getPositiveId() {
        return getPositiveResId();
    }

    public int getNegativeId() {
        return getNegativeResId();
    }

    public int getPositiveButtonRes() {
        return getPositiveResId();
    }

    public int getNegativeButtonRes() {
        return getNegativeResId();
    }

    public int getPositiveButton() {
        return getPositiveResId();
    }

    public int getNegativeButton() {
        return getNegativeResId();
    }

    public int getPositiveButtonText() {
        return getPositiveResId();
    }

    public int getNegativeButtonText() {
        return getNegativeResId();
    }

    public int getPositiveText() {
        return getPositiveResId();
    }

    public int getNegativeText() {
        return getNegativeResId();
    }

    public int getSecondaryResId() {
        return getNegativeResId();
    }

    public int getLayout() {
        return getPositiveResId();
    }

    public int getStyle() {
        return getNegativeResId();
    }

    /** Modal: a tap outside the dialog does not cancel it. */
    public boolean isModal() {
        return booleanValue(CCMessageParameter.id.MESSAGE_DIALOG_IS_MODAL);
    }

    public boolean isCancelable() {
        return isModal();
    }

    public boolean isCancelOnTouchOutside() {
        return isModal();
    }

    public boolean getPrimaryFlag() {
        return isModal();
    }

    /** Return-disabled: the back key does not cancel the dialog. */
    public boolean isReturnDisabled() {
        return booleanValue(CCMessageParameter.id.MESSAGE_DIALOG_RETURN_DISABLE);
    }

    public boolean isOutsideTouchCancelable() {
        return isReturnDisabled();
    }

    public boolean isOutsideCancelable() {
        return isReturnDisabled();
    }

    public boolean isCanceledOnTouchOutside() {
        return isReturnDisabled();
    }

    public boolean getSecondaryFlag() {
        return isReturnDisabled();
    }

    /** The modal flag, or null when it was never set. */
    public Boolean getShowPositive() {
        return (Boolean) params.get(CCMessageParameter.id.MESSAGE_DIALOG_IS_MODAL);
    }

    /** The return-disabled flag, or null when it was never set. */
    public Boolean getShowNegative() {
        return (Boolean) params.get(CCMessageParameter.id.MESSAGE_DIALOG_RETURN_DISABLE);
    }

    public void setImageCheckbox(Object action) {
        params.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_ACTION, action);
    }

    public void setCheckbox(Object callback) {
        params.put(CCMessageParameter.id.MESSAGE_IMAGE_CHECKBOX_CBR, callback);
    }

    public void setExternalApp(Object info) {
        params.put(CCMessageParameter.id.MESSAGE_EXTERNAL_APP_INFO, info);
    }

    // ---- result ----

    /** The dialog's result; an unset result yields null, as in CCMessageParameter. */
    public DialogResult getResult() {
        return (DialogResult) params.get(CCMessageParameter.id.MESSAGE_RESULT);
    }

    public DialogResult getDialogResult() {
        return getResult();
    }

    public void setResult(DialogResult result) {
        params.put(CCMessageParameter.id.MESSAGE_RESULT, result);
    }

    /** Whether the dialog's check box was ticked when it closed. */
    public boolean isChecked() {
        return booleanValue(CCMessageParameter.id.MESSAGE_RESULT_CHECKED);
    }

    public boolean isCheckboxChecked() {
        return isChecked();
    }

    /**
     * The close option: a second message whose entries are copied into the result that the
     * handler gets when the dialog closes (MessageController.close).
     */
    public void setResult(Message2 option) {
        params.put(CCMessageParameter.id.MESSAGE_DIALOG_CLOSE_OPTION, option);
    }

    public void setChild(Message2 option) {
        setResult(option);
    }

    /** Copies the entries of request into this message, like putAll. */
    public void setRequest(Message2 request) {
        putAll(request);
    }

    /** The close option, as setChild. */
    public void setParams(Message2 option) {
        setResult(option);
    }
}
