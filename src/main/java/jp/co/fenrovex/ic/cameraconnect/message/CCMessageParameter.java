/*
 * Carries the arguments of one message request as a map from the id enum keys to untyped values,
 * so a caller builds a request through the add methods and a consumer reads it back through the
 * typed getters. Each key holds at most one value, so a later add for the same key replaces the
 * earlier one, and the grouped dialog setters write several keys at once. Every getter casts the
 * stored object to its own type and returns null when the key was never set, because the map
 * exists from construction onward. Values can be merged in from another parameter, and a whole
 * parameter can be nested under the close-option key.
 */
package jp.co.fenrovex.ic.cameraconnect.message;

import android.content.Context;
import android.view.View;

import com.fenrovex.eos.EOSItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.common.CCDialog;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionHistory;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager;
import app.image.ActivityItemPair;
import app.image.ImageViewAction;

public class CCMessageParameter {

    /**
     * Keys of the parameter map. Most have a matching add and get pair below, but
     * MESSAGE_PERMISSION_ALERT_ID, MESSAGE_ANY_OBJECT, MESSAGE_ANY_OBJECT_2,
     * MESSAGE_RESULT_CHECKED and MESSAGE_ERROR are set and read only through the generic add and
     * get, so the caller decides their value type.
     */
    public enum id {
        MESSAGE_ID,
        MESSAGE_PRIORITY,
        MESSAGE_LISTENER,
        MESSAGE_CONTEXT,
        MESSAGE_PERMISSION_ALERT_ID,
        MESSAGE_TITLE_STRING,
        MESSAGE_DETAIL_STRING,
        MESSAGE_POSITIVE_STRING,
        MESSAGE_NEGATIVE_STRING,
        MESSAGE_POSITIVE_BTN_RES_ID,
        MESSAGE_NEGATIVE_BTN_RES_ID,
        MESSAGE_RESULT,
        MESSAGE_HELP_HISTORY,
        MESSAGE_DIALOG_IS_MODAL,
        MESSAGE_DIALOG_RETURN_DISABLE,
        MESSAGE_DIALOG_CLOSE_OPTION,
        MESSAGE_DIALOG_LEFT_BTN_ENABLE,
        MESSAGE_DIALOG_RIGHT_BTN_ENABLE,
        MESSAGE_WIFI_DISCONNECT_COMMENT,
        MESSAGE_BLE_SELECT_CBR,
        MESSAGE_BLE_LIST_TYPE,
        MESSAGE_VIEW,
        MESSAGE_IMAGE_SAVE_LIST,
        MESSAGE_IMAGE_ACTION_ITEMS,
        MESSAGE_IMAGE_CHECKBOX_ACTION,
        MESSAGE_IMAGE_CHECKBOX_TITLE,
        MESSAGE_IMAGE_CHECKBOX_DETAIL,
        MESSAGE_IMAGE_CHECKBOX_CBR,
        MESSAGE_EXTERNAL_APP_INFO,
        MESSAGE_ANY_OBJECT,
        MESSAGE_ANY_OBJECT_2,
        MESSAGE_RESULT_CHECKED,
        MESSAGE_ERROR
    }

    /**
     * Backing store for all keys. As a HashMap it keeps no insertion order and accepts null
     * values, so a key set to null still counts toward count() and isEmpty().
     */
    private Map<id, Object> mParameterMap = null;

    /**
     * The field starts as null, so the map is always created here and every later null check on it
     * passes.
     */
    public CCMessageParameter(){
        if(null == mParameterMap){
            mParameterMap = new HashMap<>();
        }
    }

    /**
     * Starts the parameter already holding the given message id under MESSAGE_ID, which getId()
     * returns.
     */
    public CCMessageParameter(CCMessageId messageId){
        if(null == mParameterMap){
            mParameterMap = new HashMap<>();
        }
        if(null != mParameterMap) {
            addId(messageId);
        }
    }

    /**
     * Returns the live map rather than a copy, so entries a caller puts or removes change this
     * parameter directly; addAll(CCMessageParameter) reads another parameter through it.
     */
    public Map<id, Object> getParameterMap(){
        return mParameterMap;
    }

    /**
     * Replaces any id set earlier, including one passed to the constructor.
     */
    public void addId(CCMessageId id){
        if(null != mParameterMap){
            mParameterMap.put(CCMessageParameter.id.MESSAGE_ID, id);
        }
    }

    public void addPriority(CCMessagePriority priority){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_PRIORITY, priority);
        }
    }

    public void addListener(CCMessageManager.CCIRequestListener listener){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_LISTENER, listener);
        }
    }

    public void addContext(Context context){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_CONTEXT, context);
        }
    }

    /**
     * Sets only the detail text and leaves the title and button labels as they were.
     */
    public void addDialogDetail(String detail){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_DETAIL_STRING, detail);
        }
    }

    /**
     * Writes all four text keys even when an argument is null, so passing null for negative
     * replaces a label set earlier while the key still counts as present.
     */
    public void addDialogString(String title, String detail, String positive, String negative){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_TITLE_STRING, title);
            mParameterMap.put(id.MESSAGE_DETAIL_STRING, detail);
            mParameterMap.put(id.MESSAGE_POSITIVE_STRING, positive);
            mParameterMap.put(id.MESSAGE_NEGATIVE_STRING, negative);
        }
    }

    /**
     * Button labels given as resource ids go to separate keys from the string labels, so a string
     * label set by the other overload stays in place and both can coexist for the consumer to
     * choose from.
     */
    public void addDialogString(String title, String detail, int positiveResId, int negativeResId){
        mParameterMap.put(id.MESSAGE_TITLE_STRING, title);
        mParameterMap.put(id.MESSAGE_DETAIL_STRING, detail);
        mParameterMap.put(id.MESSAGE_POSITIVE_BTN_RES_ID, positiveResId);
        mParameterMap.put(id.MESSAGE_NEGATIVE_BTN_RES_ID, negativeResId);
    }

    /**
     * Writes the same text keys as addDialogString(String, String, String, String) plus the modal
     * and return-disable flags in one call.
     */
    public void addDialogAttribute(String title, String detail, String positive, String negative, boolean isModal, boolean returnDisable){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_TITLE_STRING, title);
            mParameterMap.put(id.MESSAGE_DETAIL_STRING, detail);
            mParameterMap.put(id.MESSAGE_POSITIVE_STRING, positive);
            mParameterMap.put(id.MESSAGE_NEGATIVE_STRING, negative);
            mParameterMap.put(id.MESSAGE_DIALOG_IS_MODAL, isModal);
            mParameterMap.put(id.MESSAGE_DIALOG_RETURN_DISABLE, returnDisable);
        }
    }

    /**
     * Resource-id variant: button labels go to the BTN_RES_ID keys read by getDialogPositiveResId
     * and getDialogNegativeResId.
     */
    public void addDialogAttribute(String title, String detail, int positiveResId, int negativeResId, boolean isModal, boolean returnDisable){
        mParameterMap.put(id.MESSAGE_TITLE_STRING, title);
        mParameterMap.put(id.MESSAGE_DETAIL_STRING, detail);
        mParameterMap.put(id.MESSAGE_POSITIVE_BTN_RES_ID, positiveResId);
        mParameterMap.put(id.MESSAGE_NEGATIVE_BTN_RES_ID, negativeResId);
        mParameterMap.put(id.MESSAGE_DIALOG_IS_MODAL, isModal);
        mParameterMap.put(id.MESSAGE_DIALOG_RETURN_DISABLE, returnDisable);
    }

    /**
     * Sets only the two dialog flags and leaves every text key untouched; a later full
     * addDialogAttribute call overwrites them.
     */
    public void addDialogSimpleAttribute(boolean isModal, boolean returnDisable){
        mParameterMap.put(id.MESSAGE_DIALOG_IS_MODAL, isModal);
        mParameterMap.put(id.MESSAGE_DIALOG_RETURN_DISABLE, returnDisable);
    }

    public void addView(View view){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_VIEW, view);
        }
    }

    public void addHelpHistory(CCConnectionHistory.HistoryInfo info){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_HELP_HISTORY, info);
        }
    }

    public void addDisconnectComment(String comment){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_WIFI_DISCONNECT_COMMENT, comment);
        }
    }

    public void addBleSelectCBR(CCConnectionManager.BleCameraSelectResult result){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_BLE_SELECT_CBR, result);
        }
    }

    public void addBleListType(CCBleManager.BleCameraListType type){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_BLE_LIST_TYPE, type);
        }
    }

    /**
     * The map keeps the list reference itself, so later changes to the caller's list show through
     * getImageSaveList.
     */
    public void addImageSaveList(List<EOSItem> list){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_IMAGE_SAVE_LIST, list);
        }
    }

    /**
     * Raw ArrayList: the element type is not checked here, and getImageActionItems hands back the
     * same object.
     */
    public void addImageActionItems(ArrayList imageActionItems){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_IMAGE_ACTION_ITEMS, imageActionItems);
        }
    }

    public void addImageCheckBoxAction(ImageViewAction action){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_IMAGE_CHECKBOX_ACTION, action);
        }
    }

    public void addImageCheckBoxTitle(String title){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_IMAGE_CHECKBOX_TITLE, title);
        }
    }

    public void addImageCheckBoxDetail(String detail){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_IMAGE_CHECKBOX_DETAIL, detail);
        }
    }

    public void addImageCheckBoxCBR(ActivityItemPair cbr){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_IMAGE_CHECKBOX_CBR, cbr);
        }
    }

    public void addExternalInstallInfo(CCExternalAppManager.EXTERNAL_APP_INFO info){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_EXTERNAL_APP_INFO, info);
        }
    }

    /**
     * Takes boxed Booleans, so null can be stored, and the matching getters then return that null
     * rather than true.
     */
    public void addDialogButtonEnable(Boolean isLeftBtnEnable, Boolean isRightBtnEnable){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_DIALOG_LEFT_BTN_ENABLE, isLeftBtnEnable);
            mParameterMap.put(id.MESSAGE_DIALOG_RIGHT_BTN_ENABLE,isRightBtnEnable);
        }
    }

    /**
     * Nests another whole parameter under MESSAGE_DIALOG_CLOSE_OPTION as a single value, not
     * merged; getOption returns that same object.
     */
    public void addOption(CCMessageParameter option){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_DIALOG_CLOSE_OPTION, option);
        }
    }

    public void addResult(CCDialog.DialogResult result){
        if(null != mParameterMap){
            mParameterMap.put(id.MESSAGE_RESULT, result);
        }
    }

    /**
     * Copies every entry of param over this one, so keys present in both take param's value,
     * MESSAGE_ID included; the values are shared with param, not cloned. A null param is ignored.
     */
    public void addAll(CCMessageParameter param){
        if(null != mParameterMap && null != param){
            mParameterMap.putAll(param.getParameterMap());
        }
    }

    /**
     * The map must not be null, because putAll reads it directly; entries overwrite existing keys
     * as in the other overload.
     */
    public void addAll(Map<id, Object> map){
        if(null != mParameterMap){
            mParameterMap.putAll(map);
        }
    }

    /**
     * Generic setter, used for keys without a typed method. The value's type must match the cast
     * in that key's typed getter, otherwise the getter throws ClassCastException when read.
     */
    public void add(id key, Object value){
        if(null != mParameterMap){
            mParameterMap.put(key, value);
        }
    }

    /**
     * Returns null both when the key is absent and when null was stored; the parameter map's
     * containsKey tells the two apart.
     */
    public Object get(id key){
        if(null != mParameterMap){
            return mParameterMap.get(key);
        }
        return null;
    }

    /**
     * The map lookup replaces the initial MSG_ID_INVALID_VALUE, so a parameter built without an id
     * returns null here, not that value.
     */
    public CCMessageId getId(){
        CCMessageId id = CCMessageId.MSG_ID_INVALID_VALUE;
        if(null != mParameterMap){
            id = (CCMessageId)mParameterMap.get(CCMessageParameter.id.MESSAGE_ID);
        }
        return id;
    }

    /**
     * As in getId, an absent priority yields null rather than PRIORITY_UNKNOWN, because the map
     * always exists.
     */
    public CCMessagePriority getPriority(){
        CCMessagePriority priority = CCMessagePriority.PRIORITY_UNKNOWN;
        if(null != mParameterMap){
            priority = (CCMessagePriority) mParameterMap.get(CCMessageParameter.id.MESSAGE_PRIORITY);
        }
        return priority;
    }

    public CCMessageManager.CCIRequestListener getListener(){
        CCMessageManager.CCIRequestListener listener = null;
        if(null != mParameterMap){
            listener = (CCMessageManager.CCIRequestListener) mParameterMap.get(CCMessageParameter.id.MESSAGE_LISTENER);
        }
        return listener;
    }

    public Context getContext(){
        Context context = null;
        if(null != mParameterMap){
            context = (Context) mParameterMap.get(CCMessageParameter.id.MESSAGE_CONTEXT);
        }
        return context;
    }

    public String getDialogTitle(){
        String title = null;
        if(null != mParameterMap){
            title = (String) mParameterMap.get(CCMessageParameter.id.MESSAGE_TITLE_STRING);
        }
        return title;
    }

    public String getDialogDetail(){
        String detail = null;
        if(null != mParameterMap){
            detail = (String) mParameterMap.get(CCMessageParameter.id.MESSAGE_DETAIL_STRING);
        }
        return detail;
    }

    public String getDialogPositive(){
        String positive = null;
        if(null != mParameterMap){
            positive = (String) mParameterMap.get(CCMessageParameter.id.MESSAGE_POSITIVE_STRING);
        }
        return positive;
    }

    public String getDialogNegative(){
        String negative = null;
        if(null != mParameterMap){
            negative = (String) mParameterMap.get(CCMessageParameter.id.MESSAGE_NEGATIVE_STRING);
        }
        return negative;
    }

    /**
     * Returns null, not 0, when no resource id was added, so callers must check before unboxing
     * into an int.
     */
    public Integer getDialogPositiveResId(){
        Integer ResId = 0;
        if(null != mParameterMap){
            ResId = (Integer)mParameterMap.get(id.MESSAGE_POSITIVE_BTN_RES_ID);
        }
        return ResId;
    }

    public Integer getDialogNegativeResId(){
        Integer ResId = 0;
        if(null != mParameterMap){
            ResId = (Integer)mParameterMap.get(id.MESSAGE_NEGATIVE_BTN_RES_ID);
        }
        return ResId;
    }

    /**
     * Boxed result: an absent flag gives null, not false, so callers must check before unboxing.
     */
    public Boolean getDialogIsModal(){
        Boolean isModal = false;
        if(null != mParameterMap){
            isModal = (Boolean)mParameterMap.get(id.MESSAGE_DIALOG_IS_MODAL);
        }
        return isModal;
    }

    public Boolean getDialogIsReturnDisable(){
        Boolean isReturnDisable = false;
        if(null != mParameterMap){
            isReturnDisable = (Boolean)mParameterMap.get(id.MESSAGE_DIALOG_RETURN_DISABLE);
        }
        return isReturnDisable;
    }

    public View getView(){
        View view = null;
        if(null != mParameterMap){
            view = (View) mParameterMap.get(CCMessageParameter.id.MESSAGE_VIEW);
        }
        return view;
    }

    public CCConnectionHistory.HistoryInfo getHelpHistory(){
        CCConnectionHistory.HistoryInfo ret = null;
        if(null != mParameterMap){
            ret = (CCConnectionHistory.HistoryInfo)mParameterMap.get(CCMessageParameter.id.MESSAGE_HELP_HISTORY);
        }
        return ret;
    }

    public String getDisconnectComment(){
        String ret = null;
        if(null != mParameterMap){
            ret = (String)mParameterMap.get(CCMessageParameter.id.MESSAGE_WIFI_DISCONNECT_COMMENT);
        }
        return ret;
    }

    public CCConnectionManager.BleCameraSelectResult getBleSelectCBR(){
        CCConnectionManager.BleCameraSelectResult ret = null;
        if(null != mParameterMap){
            ret = (CCConnectionManager.BleCameraSelectResult)mParameterMap.get(CCMessageParameter.id.MESSAGE_BLE_SELECT_CBR);
        }
        return ret;
    }

    /**
     * Returns null rather than PAIRING_CAMERA_LIST when no list type was added.
     */
    public CCBleManager.BleCameraListType getBleListType(){
        CCBleManager.BleCameraListType ret = CCBleManager.BleCameraListType.PAIRING_CAMERA_LIST;
        if(null != mParameterMap){
            ret = (CCBleManager.BleCameraListType)mParameterMap.get(CCMessageParameter.id.MESSAGE_BLE_LIST_TYPE);
        }
        return ret;
    }

    /**
     * Raw List cast: elements are not checked here, so a wrong element type only fails where the
     * items are read.
     */
    public List<EOSItem> getImageSaveList(){
        List<EOSItem> ret = null;
        if(null != mParameterMap){
            ret = (List)mParameterMap.get(id.MESSAGE_IMAGE_SAVE_LIST);
        }
        return ret;
    }

    public ArrayList getImageActionItems(){
        ArrayList ret = null;
        if(null != mParameterMap){
            ret = (ArrayList)mParameterMap.get(id.MESSAGE_IMAGE_ACTION_ITEMS);
        }
        return ret;
    }

    public ImageViewAction getImageCheckBoxAction(){
        ImageViewAction ret = null;
        if(null != mParameterMap){
            ret = (ImageViewAction) mParameterMap.get(id.MESSAGE_IMAGE_CHECKBOX_ACTION);
        }
        return ret;
    }

    public String getImageCheckBoxTitle(){
        String ret = null;
        if(null != mParameterMap){
            ret = (String) mParameterMap.get(id.MESSAGE_IMAGE_CHECKBOX_TITLE);
        }
        return ret;
    }

    public String getImageCheckBoxDetail(){
        String ret = null;
        if(null != mParameterMap){
            ret = (String) mParameterMap.get(id.MESSAGE_IMAGE_CHECKBOX_DETAIL);
        }
        return ret;
    }

    public ActivityItemPair getImageCheckBoxCBR(){
        ActivityItemPair ret = null;
        if(null != mParameterMap){
            ret = (ActivityItemPair) mParameterMap.get(id.MESSAGE_IMAGE_CHECKBOX_CBR);
        }
        return ret;
    }

    public CCExternalAppManager.EXTERNAL_APP_INFO getExternalInstallInfo(){
        CCExternalAppManager.EXTERNAL_APP_INFO ret = null;
        if(null != mParameterMap){
            ret = (CCExternalAppManager.EXTERNAL_APP_INFO)mParameterMap.get(id.MESSAGE_EXTERNAL_APP_INFO);
        }
        return ret;
    }

    /**
     * Null, not true, when addDialogButtonEnable was never called or was passed null for this
     * side.
     */
    public Boolean getDialogLeftButtonEnable(){
        Boolean ret = true;
        if(null != mParameterMap){
            ret = (Boolean)mParameterMap.get(id.MESSAGE_DIALOG_LEFT_BTN_ENABLE);
        }
        return ret;
    }

    public Boolean getDialogRightButtonEnable(){
        Boolean ret = true;
        if(null != mParameterMap){
            ret = (Boolean)mParameterMap.get(id.MESSAGE_DIALOG_RIGHT_BTN_ENABLE);
        }
        return ret;
    }

    public CCMessageParameter getOption(){
        CCMessageParameter ret = null;
        if(null != mParameterMap){
            ret = (CCMessageParameter)mParameterMap.get(id.MESSAGE_DIALOG_CLOSE_OPTION);
        }
        return ret;
    }

    /**
     * Returns null rather than UNKNOWN when no result was added.
     */
    public CCDialog.DialogResult getResult(){
        CCDialog.DialogResult result = CCDialog.DialogResult.UNKNOWN;
        if(null != mParameterMap){
            result = (CCDialog.DialogResult)mParameterMap.get(id.MESSAGE_RESULT);
        }
        return result;
    }

    /**
     * Counts keys that have been set, including keys whose value is null.
     */
    public int count(){
        int ret = 0;
        if(null != mParameterMap){
            ret = mParameterMap.size();
        }
        return ret;
    }

    public boolean isEmpty(){
        boolean ret = true;
        // True only when no key has been set; a key stored with null already makes this false.
        if(null != mParameterMap && mParameterMap.size() != 0){
            ret = false;
        }
        return ret;
    }

}
