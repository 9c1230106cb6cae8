/*
 * Keeps the app's user preferences in the default SharedPreferences of the application and gives
 * each key its own typed getter and setter. One instance is created eagerly and reached through
 * getInstance. initializeSetting must run first: it binds the preferences and one shared editor,
 * copies values from older keys, then records the running app version. Until then every getter
 * returns its own fallback and every setter stores nothing. Enum settings are stored as ordinals,
 * and the EULA and usage-survey flags carry a stored version, so an app update or a raised version
 * number clears them.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import com.fenrovex.eos.SortOrder;
import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.EOSItemDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;

public class CCUserSetting {
    /**
     * Set to true only at the end of initializeSetting, after the migration steps have finished.
     */
    private boolean mInitialize = false;

    // SharedPreferences
    private Context mAppContext = null;
    /**
     * Bound in initializeSetting. While it is null, each getter skips storage and returns its
     * hard-coded fallback.
     */
    private SharedPreferences mPref = null;
    /**
     * One editor is shared by every setter. Each setter puts a single value and calls commit at
     * once, so writes reach storage synchronously and in call order rather than being batched.
     */
    private SharedPreferences.Editor mEditor = null;

    private String mSmartDeviceName = "";

    /**
     * Persisted by ordinal under IMAGE_SET_RESIZE_TYPE. Reordering or inserting constants changes
     * what numbers already stored mean.
     */
    public enum ImageResizeType{
        IMAGE_RESIZE_TYPE_ON,
        IMAGE_RESIZE_TYPE_NONE,
        IMAGE_RESIZE_TYPE_SELECT,
    }
    /**
     * Also persisted by ordinal. MIDDLE sits at index 2, so a stored 2 reads back as MIDDLE, and a
     * number that matches no constant also falls back to MIDDLE.
     */
    public enum MultiViewType{
        INFO,
        LARGE,
        MIDDLE,
        SMALL,
    }

    /**
     * Must run before any stored setting can be read or written. The context is kept for looking
     * up the package version. inheritSetting reads through mPref and writes through mEditor, so
     * both must be bound before it runs. Calling this again rebinds both and reruns the version
     * check. The copy of the old keys is skipped once its flag has been stored.
     */
    public void initializeSetting(Context context) {
        mAppContext = context;

        mPref = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        mEditor = mPref.edit();

        inheritSetting();

        mInitialize = true;
    }

    /**
     * Created when the class loads. The private constructor stops other instances from being made,
     * so every caller shares the same preferences and editor.
     */
    private static CCUserSetting ourInstance = new CCUserSetting();

    /**
     * Returns the shared instance whether or not initializeSetting has run yet. Callers that read
     * settings too early get fallbacks.
     */
    public static CCUserSetting getInstance() {
        return ourInstance;
    }

    private CCUserSetting(){

    }

    /**
     * Copies the old keys first, then compares the version recorded at the previous launch with
     * 2.1.20. The current version is written only after that check, so the check still sees the
     * previous launch's value.
     */
    private void inheritSetting() {
        inheritV1Setting();
        // update to v2.1.20
        if (isUpdatedVersionStr("2.1.20", getLastOpenAppVersionStr())) {
            setImageResizeType(ImageResizeType.IMAGE_RESIZE_TYPE_SELECT);
        }
        // Once a version of 2.1.20 or later is recorded here, later launches skip the reset above.
        setLastOpenAppVersionStr(getCurrentAppVersionStr());
    }

    /**
     * Copies the values found under the keys NickName and DeleteGioTag in the same preferences
     * into the current keys. The inherit flag written at the end makes this run at most once.
     */
    private void inheritV1Setting() {
        if (!isInheritV1Data()) {
            String key = "NickName";
            String value = mPref.getString(key, null);
            // A missing nickname leaves the device name unset, so getSmartDeviceName keeps falling
            // back to the device model.
            if ( value != null ) {
                setSmartDeviceName(value);
            }

            key = "DeleteGioTag";
            value = mPref.getString(key, null);
            if ( value != null ) {
                // Only the string "0" turns GPS removal off. Any other value leaves the setting as
                // it is, and it reads as true when unset.
                if ( value.equals("0") ) {
                    setIsDeleteGpsInfo(false);
                }
            }
            // Set even when neither old key existed, so later launches skip both lookups.
            setIsInheritV1Data(true);
        }
    }

    /**
     * Returns the stored name, or Build.MODEL when no name is stored. Before initialization it
     * returns an empty string instead.
     */
    public String getSmartDeviceName(){
        String device_name = Build.MODEL;
        if ( mPref != null ) {
            device_name = mPref.getString(CCUserSetting.APP_SET_SMART_DEVICE_NAME, device_name);
        } else {
            device_name = "";
        }
        return device_name;
    }

    /**
     * Also the target of the nickname copy in inheritV1Setting.
     */
    public void setSmartDeviceName(String name){
        if ( mEditor != null ) {
            mEditor.putString(APP_SET_SMART_DEVICE_NAME, name);
            mEditor.commit();
        }
    }

    /**
     * False both when unset and before initialization.
     */
    public boolean isAdvanceMode(){
        boolean mode = false;
        if ( mPref != null ) {
            mode = mPref.getBoolean(APP_SET_IS_ADVANCE_MODE, false);
        }
        return mode;
    }

    public void setIsAdvanceMode(boolean mode){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_SET_IS_ADVANCE_MODE, mode);
            mEditor.commit();
        }
    }

    /**
     * Defaults to opaque black, 0xFF000000, when unset. Before initialization it returns 0, which
     * as an ARGB int is fully transparent black.
     */
    public int getAppBackGroundColor(){
        int color = Color.BLACK;
        if ( mPref != null ) {
            color = mPref.getInt(APP_SET_BACKGROUND_COLOR, 0XFF000000);
        } else {
            color = 0;
        }
        return color;
    }

    public void setAppBackGroundColor(int color){
        if ( mEditor != null ) {
            mEditor.putInt(APP_SET_BACKGROUND_COLOR, color);
            mEditor.commit();
        }
    }

    /**
     * Reports agreement only for the current app version. If agreement is stored but the running
     * version is newer than the one recorded at agreement, the flag is cleared and false is
     * returned, so the prompt shows again after an update. For example, agreement at 3.0.1 while
     * running 3.1.0 compares minor 1 > 0, so the agreement is reset.
     */
    public boolean isPreScreenEULAAlreadyAgree(){
        boolean preScreenEULAAlreadyShown = false;
        if ( mPref != null ) {
            preScreenEULAAlreadyShown = mPref.getBoolean(APP_PRE_SCREEN_EULA_ALREADY_SHOWN, false);
        }
        // A missing agreement version comes back as null, which isUpdatedVersionStr treats as
        // newer. An agreement with no recorded version is therefore cleared too.
        if (preScreenEULAAlreadyShown && isUpdatedVersionStr(getCurrentAppVersionStr(), getPreScreenEULAAlreadyAgreeVersionStr())){
            setPreScreenEULAAlreadyAgree(false);
            preScreenEULAAlreadyShown = false;
        }
        return preScreenEULAAlreadyShown;
    }

    /**
     * Records the running version next to the flag, also when clearing it. That recorded version
     * is what isPreScreenEULAAlreadyAgree compares against. It reads the package version through
     * mAppContext, so it depends on initializeSetting having run.
     */
    public void setPreScreenEULAAlreadyAgree(boolean set){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_PRE_SCREEN_EULA_ALREADY_SHOWN, set);
            mEditor.commit();
        }

        setPreScreenEULAAlreadyAgreeVersionStr(getCurrentAppVersionStr());
    }

    /**
     * Plain flag with no version check, false when unset or before initialization.
     */
    public boolean isPreScreenEULATouchNFCProcess(){
        boolean preScreenEULATouchNFCProcess = false;
        if ( mPref != null ) {
            preScreenEULATouchNFCProcess = mPref.getBoolean(APP_PRE_SCREEN_EULA_TOUCH_NFC_PROCESS, false);
        }
        return preScreenEULATouchNFCProcess;
    }

    public void setPreScreenEULATouchNFCProcess(boolean set){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_PRE_SCREEN_EULA_TOUCH_NFC_PROCESS, set);
            mEditor.commit();
        }
    }

    /**
     * Unlike the EULA flag, this getter applies no version check. The stored flag is returned as
     * it is.
     */
    public boolean isPreScreenWalkThroughAlreadyShown(){
        boolean preScreenWalkThroughAlreadyShown = false;
        if ( mPref != null ) {
            preScreenWalkThroughAlreadyShown = mPref.getBoolean(APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN, false);
        }
        return preScreenWalkThroughAlreadyShown;
    }

    /**
     * Stores the running version alongside the flag under its own key, as the EULA setter does.
     */
    public void setPreScreenWalkThroughAlreadyShown(boolean set){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN, set);
            mEditor.commit();
        }

        setPreScreenWalkThroughAlreadyShownVersionStr(getCurrentAppVersionStr());
    }

    /**
     * The survey flag is tied to the integer version 1, which setUsageSurveyShown writes. A stored
     * version below 1 clears the flag and returns false, including the default 0 when none was
     * saved. Raising both numbers together makes the survey show once more.
     */
    public boolean isUsageSurveyShown(){
        boolean surveyShown = false;
        if ( mPref != null ) {
            surveyShown = mPref.getBoolean(APP_USAGESURVEY_SHOWN, false);
        }
        if (surveyShown && 1 > getUsageSurveyShownVersion()){
            setUsageSurveyShown(false);
            surveyShown = false;
        }
        return surveyShown;
    }

    public void setUsageSurveyShown(boolean set){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_USAGESURVEY_SHOWN, set);
            mEditor.commit();
        }

        // Stores version 1 whatever value is passed, so isUsageSurveyShown accepts the flag
        // afterwards.
        setUsageSurveyShownVersion(1);
    }

    /**
     * Guards inheritV1Setting. It stays false until that copy has run once.
     */
    public boolean isInheritV1Data(){
        boolean isInherit = false;
        if ( mPref != null ) {
            isInherit = mPref.getBoolean(APP_INHERIT_V1_DATA, false);
        }
        return isInherit;
    }

    public void setIsInheritV1Data(boolean isInherit){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_INHERIT_V1_DATA, isInherit);
            mEditor.commit();
        }
    }

    /**
     * False both when unset and before initialization, so nothing counts as agreed until it is
     * stored.
     */
    public boolean isUsageSurveyAgree(){
        boolean agree = false;
        if ( mPref != null ) {
            agree = mPref.getBoolean(APP_SET_USAGESURVEY_AGREE, false);
        }
        return agree;
    }

    /**
     * Also switches analytics log output to match, even when the preferences are not yet bound and
     * nothing was stored.
     */
    public void setIsUsageSurveyAgree(boolean agree){
        if ( mEditor != null ) {
            mEditor.putBoolean(APP_SET_USAGESURVEY_AGREE, agree);
            mEditor.commit();
        }
        CCAnalyticsManager.getInstance().setLogOutput(agree);
    }

    /**
     * Stored as the ordinal of DatabaseInfoType, and the loop maps the number back to a constant.
     * A number that matches no constant keeps the year-month-day default, and that default is also
     * returned before initialization.
     */
    public DatabaseInfoType getImageSortType(){
        DatabaseInfoType retType = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
        int value = DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY.ordinal();
        if ( mPref != null ) {
            value = mPref.getInt(IMAGE_SET_SORT_TYPE, value);
            for ( DatabaseInfoType type : DatabaseInfoType.values() ) {
                if ( type.ordinal() == value ) {
                    retType = type;
                    break;
                }
            }
        }
        return retType;
    }

    /**
     * Stores type.ordinal(). A null type throws NullPointerException once the editor is bound.
     */
    public void setImageSortType(DatabaseInfoType type){
        if ( mEditor != null ) {
            mEditor.putInt(IMAGE_SET_SORT_TYPE, type.ordinal());
            mEditor.commit();
        }
    }

    /**
     * Uses the same ordinal lookup as the sort type. It falls back to EOS_ORDER_HIGH_TO_LOW when
     * the value is unset, matches no constant, or the preferences are unbound.
     */
    public SortOrder getImageOrderType(){
        SortOrder retType = SortOrder.EOS_ORDER_HIGH_TO_LOW;
        if ( mPref != null ) {
            int key = SortOrder.EOS_ORDER_HIGH_TO_LOW.ordinal();
            key = mPref.getInt(IMAGE_SET_ORDER_TYPE, key);
            for ( SortOrder type : SortOrder.values() ) {
                if ( type.ordinal() == key ) {
                    retType = type;
                    break;
                }
            }
        }
        return retType;
    }

    public void setImageOrderType(SortOrder type){
        if ( mEditor != null ) {
            mEditor.putInt(IMAGE_SET_ORDER_TYPE, type.ordinal());
            mEditor.commit();
        }
    }

    /**
     * Reads as true when unset, but false before initialization.
     */
    public boolean isSectionOpen(){
        boolean open = false;
        if ( mPref != null ) {
            open = mPref.getBoolean(IMAGE_SET_SECTION_OPEN, true);
        }
        return open;
    }

    public void setIsSectionOpen(boolean open){
        if ( mEditor != null ) {
            mEditor.putBoolean(IMAGE_SET_SECTION_OPEN, open);
            mEditor.commit();
        }
    }

    /**
     * False when unset and before initialization.
     */
    public boolean isDispDetailImageInfo(){
        boolean disp = false;
        if ( mPref != null ) {
            disp = mPref.getBoolean(IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE, false);
        }
        return disp;
    }

    public void setIsDispDetailImageInfo(boolean disp){
        if ( mEditor != null ) {
            mEditor.putBoolean(IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE, disp);
            mEditor.commit();
        }
    }

    /**
     * Matches the stored ordinal against MultiViewType. Unset, unmatched and uninitialized cases
     * all give MIDDLE.
     */
    public MultiViewType getMultiViewType(){
        MultiViewType disp = MultiViewType.MIDDLE;
        if ( mPref != null ) {
            int id = mPref.getInt(IMAGE_SET_MULTI_VIEW_TYPE, MultiViewType.MIDDLE.ordinal());
            for ( MultiViewType type : MultiViewType.values() ) {
                if ( type.ordinal() == id ) {
                    disp = type;
                    break;
                }
            }
        }
        return disp;
    }

    public void setMultiViewType(MultiViewType type){
        if ( mEditor != null ) {
            mEditor.putInt(IMAGE_SET_MULTI_VIEW_TYPE, type.ordinal());
            mEditor.commit();
        }
    }

    /**
     * Unset, unmatched and uninitialized cases all give IMAGE_RESIZE_TYPE_SELECT. That is the same
     * value inheritSetting writes when the last-open version is older than 2.1.20.
     */
    public ImageResizeType getImageResizeType(){
        ImageResizeType retType = ImageResizeType.IMAGE_RESIZE_TYPE_SELECT;
        if ( mPref != null ) {
            int value = ImageResizeType.IMAGE_RESIZE_TYPE_SELECT.ordinal();
            value = mPref.getInt(IMAGE_SET_RESIZE_TYPE, value);
            for ( ImageResizeType type : ImageResizeType.values() ) {
                if ( type.ordinal() == value ) {
                    retType = type;
                    break;
                }
            }
        }
        return retType;
    }

    public void setImageResizeType(ImageResizeType type){
        if ( mEditor != null ) {
            mEditor.putInt(IMAGE_SET_RESIZE_TYPE, type.ordinal());
            mEditor.commit();
        }
    }

    /**
     * Reads as true when unset but false before initialization. The same split holds for the
     * transcode, touch AF, live-view auto start, capture property and GPS-sending getters below.
     */
    public boolean isDeleteGpsInfo(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(IMAGE_SET_DELETE_GPS_INFO_TYPE, true);
        }
        return value;
    }

    public void setIsDeleteGpsInfo(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(IMAGE_SET_DELETE_GPS_INFO_TYPE, value);
            mEditor.commit();
        }
    }

    /**
     * False when unset and before initialization, as are the camera-image deletion and mirror
     * flags that follow.
     */
    public boolean isSaveTo(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(IMAGE_SET_SAVE_TYPE, false);
        }
        return value;
    }

    public void setIsSaveTo(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(IMAGE_SET_SAVE_TYPE, value);
            mEditor.commit();
        }
    }

    public boolean isDeleteCameraImage(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(IMAGE_SET_DELETE_CAMERA_IMAGE_TYPE, false);
        }
        return value;
    }

    public void setIsDeleteCameraImage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(IMAGE_SET_DELETE_CAMERA_IMAGE_TYPE, value);
            mEditor.commit();
        }
    }

    public boolean isTransCode(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(IMAGE_SET_TRANSCODE_TYPE, true);
        }
        return value;
    }

    public void setIsTransCode(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(IMAGE_SET_TRANSCODE_TYPE, value);
            mEditor.commit();
        }
    }

    public boolean isMirrorLV(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_MIRROR_LV, false);
        }
        return value;
    }

    public void setIsMirrorLV(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_MIRROR_LV, value);
            mEditor.commit();
        }
    }

    /**
     * Holds a Configuration orientation constant. ORIENTATION_LANDSCAPE is returned both when
     * unset and before initialization.
     */
    public int getRotateLockOrientation(){
        int value = Configuration.ORIENTATION_LANDSCAPE;
        if ( mPref != null ) {
            value = mPref.getInt(CAPTURE_SET_ROTATE_ORIENTATION, Configuration.ORIENTATION_LANDSCAPE);
        }
        return value;
    }

    /**
     * Stores any int as given. Nothing here checks that it is one of the Configuration orientation
     * constants.
     */
    public void setRotateLockOrientation(int value){
        if ( mEditor != null ) {
            mEditor.putInt(CAPTURE_SET_ROTATE_ORIENTATION, value);
            mEditor.commit();
        }
    }

    public boolean isTouchAF(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_TOUCH_AF, true);
        }
        return value;
    }

    public void setIsTouchAF(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_TOUCH_AF, value);
            mEditor.commit();
        }
    }

    public boolean isDispAFBtn(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_DISP_AF_BTN, false);
        }
        return value;
    }

    public void setIsDispAFBtn(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_DISP_AF_BTN, value);
            mEditor.commit();
        }
    }

    public boolean isLongTapBulbShoot(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_LONG_TAP_BULB_SHOOT, false);
        }
        return value;
    }

    public void setIsLongTapBulbShoot(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_LONG_TAP_BULB_SHOOT, value);
            mEditor.commit();
        }
    }

    public boolean isZoomLvEnable(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_ZOOM_LV_ENABLE, false);
        }
        return value;
    }

    public void setIsZoomLvEnable(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_ZOOM_LV_ENABLE, value);
            mEditor.commit();
        }
    }

    public boolean isLVAutoStart(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_LV_AUTO_START, true);
        }
        return value;
    }

    public void setIsLVAutoStart(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_LV_AUTO_START, value);
            mEditor.commit();
        }
    }

    public boolean isZoomDefaultDisp(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_SET_ZOOM_DEFAULT_DISP, false);
        }
        return value;
    }

    public void setIsZoomDefaultDisp(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_SET_ZOOM_DEFAULT_DISP, value);
            mEditor.commit();
        }
    }

    public boolean isCapturePropSettingOn(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CAPTURE_PROP_SETTING_ON, true);
        }
        return value;
    }

    public void setIsCapturePropSettingOn(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CAPTURE_PROP_SETTING_ON, value);
            mEditor.commit();
        }
    }

    /**
     * Builds one string per stored entry from the entry's own toString. The order follows the map
     * returned by getAll, and the list is empty before initialization.
     */
    public List<String> getAllUserSettingList(){
        List<String> retList = new ArrayList<String>();
        if ( mPref != null ) {
            Map<String, ?> prefMap = mPref.getAll();
            for (Map.Entry<String, ?> entry : prefMap.entrySet()) {
                retList.add(entry.toString());
            }
        }

        return retList;
    }

    /**
     * The matching getter reads true when the flag has never been stored.
     */
    public void setIsCheckSendingGps(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(CHECK_SENDING_GPS, value);
            mEditor.commit();
        }
    }

    public boolean isCheckSendingGps(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(CHECK_SENDING_GPS, true);
        }
        return value;
    }

    /**
     * False until set, which also covers the case where the preferences are not yet bound.
     */
    public void setIsLoadCCV1GpsLogData(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(GPS_LOADED_CCV1_LOG_DATA, value);
            mEditor.commit();
        }
    }

    public boolean isLoadCCV1GpsLogData(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(GPS_LOADED_CCV1_LOG_DATA, false);
        }
        return value;
    }

    /**
     * The string's format is left to the callers. The empty string means no history, and it is
     * also returned before initialization.
     */
    public String getConnectionHistory(){
        String value = "";
        if ( mPref != null ) {
            value = mPref.getString(CAMERA_CONNECTION_HISTORY, "");
        }
        return value;
    }

    public void setConnectionHistory(String value){
        if ( mEditor != null ) {
            mEditor.putString(CAMERA_CONNECTION_HISTORY, value);
            mEditor.commit();
        }
    }

    /**
     * Handled like the connection history: an empty string when unset or uninitialized.
     */
    public String getMessageItems(){
        String value = "";
        if ( mPref != null ) {
            value = mPref.getString(MESSAGE_ITEM_LIST, "");
        }
        return value;
    }

    public void setMessageItems(String value){
        if ( mEditor != null ) {
            mEditor.putString(MESSAGE_ITEM_LIST, value);
            mEditor.commit();
        }
    }

    /**
     * Writes every stored setting at debug level between two separator lines, using the list built
     * by getAllUserSettingList.
     */
    public void outputLogSettings(){
        List<String> list = getAllUserSettingList();
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.APP, "- APP Setting -------------------------------------------");
        for (String m : list ) {
            CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.APP, m);
        }
        CCLog.out(CCLog.TYPE.DEBUG, CCLog.TAG.APP, "---------------------------------------------------------");
    }

    /**
     * Returns null when nothing is stored and before initialization, so callers must handle null.
     */
    public String getLastSelectedAppPackage(){
        String value = null;
        if ( mPref != null ) {
            value = mPref.getString(EXTERNAL_LAST_SELECTED_APP_PACKAGE, null);
        }
        return value;
    }

    public void setLastSelectedAppPackage(String value){
        if ( mEditor != null ) {
            mEditor.putString(EXTERNAL_LAST_SELECTED_APP_PACKAGE, value);
            mEditor.commit();
        }
    }

    /**
     * These counters default to 0. The methods only read or store the given number, so any
     * increment is done by the caller reading, adding and writing back.
     */
    public int getExternalAppCpisSelectCount(){
        int value = 0;
        if ( mPref != null ) {
            value = mPref.getInt(CCUserSetting.EXTERNAL_APP_CPIS_SELECT_COUNT, value);
        }
        return value;
    }
    public void setExternalAppCpisSelectCount(int value){
        if ( mEditor != null ) {
            mEditor.putInt(EXTERNAL_APP_CPIS_SELECT_COUNT, value);
            mEditor.commit();
        }
    }
    public int getExternalAppIristaSelectCount(){
        int value = 0;
        if ( mPref != null ) {
            value = mPref.getInt(CCUserSetting.EXTERNAL_APP_IRISTA_SELECT_COUNT, value);
        }
        return value;
    }
    public void setExternalAppIristaSelectCount(int value){
        if ( mEditor != null ) {
            mEditor.putInt(EXTERNAL_APP_IRISTA_SELECT_COUNT, value);
            mEditor.commit();
        }
    }
    public int getExternalAppLifecakeSelectCount(){
        int value = 0;
        if ( mPref != null ) {
            value = mPref.getInt(CCUserSetting.EXTERNAL_APP_LIFECAKE_SELECT_COUNT, value);
        }
        return value;
    }
    public void setExternalAppLifecakeSelectCount(int value){
        if ( mEditor != null ) {
            mEditor.putInt(EXTERNAL_APP_LIFECAKE_SELECT_COUNT, value);
            mEditor.commit();
        }
    }
    public int getExternalAppTestSelectCount(){
        int value = 0;
        if ( mPref != null ) {
            value = mPref.getInt(CCUserSetting.EXTERNAL_APP_TESTAPP_SELECT_COUNT, value);
        }
        return value;
    }
    public void setExternalAppTestSelectCount(int value){
        if ( mEditor != null ) {
            mEditor.putInt(EXTERNAL_APP_TESTAPP_SELECT_COUNT, value);
            mEditor.commit();
        }
    }

    /**
     * Turns each one-time message flag below back on so each message shows again. Every setter
     * commits on its own, which makes sixteen separate writes.
     */
    public void resetMessegeDisp() {
        setIsDispImageMessage(true);
        setIsDispImageOriginalMessage(true);
        setIsDispImageOriginalSaveMessage(true);
        setIsDispCaptureDCLensZoomMessage(true);
        setIsDispCaptureMovMovieMessage(true);
        setIsDispCapture4KMovieMessage(true);
        setIsDispBleRemoconDCLensZoomMessage(true);
        setIsDispGpsLogStartMessage(true);
        setIsDispGpsLogStopMessage(true);
        setIsDispImageMoviePreviewMessage(true);
        setIsDispExternalStartLinkModeMessage(true);
        setIsDispCyreRelIsOnMessage(true);
        setIsDispStoragePermissionDialogMessage(true);
        setIsDispLocationPermissionDialogMessage(true);
        setIsDispLocationAtTopAppearDialogMessage(true);
        setIsDispLocationServiceDialogMessage(true);
    }
    /**
     * Unlike most getters here, the message flags default to true both when unset and before
     * initialization. A message therefore shows until its flag is turned off.
     */
    public boolean isDispImageMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_IMAGE_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispImageMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_IMAGE_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispImageOriginalMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_IMAGE_ORIGINAL_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispImageOriginalMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_IMAGE_ORIGINAL_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispImageOriginalSaveMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_IMAGE_ORIGINAL_SAVE_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispImageOriginalSaveMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_IMAGE_ORIGINAL_SAVE_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispCaptureDCLensZoomMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispCaptureDCLensZoomMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispCaptureMovMovieMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_CAPTURE_MOV_MOVIE_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispCaptureMovMovieMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_CAPTURE_MOV_MOVIE_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispCapture4KMovieMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_CAPTURE_4K_MOVIE_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispCapture4KMovieMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_CAPTURE_4K_MOVIE_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispBleRemoconDCLensZoomMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispBleRemoconDCLensZoomMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispCyreRelIsOnMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_CYREREL_IS_ON_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispCyreRelIsOnMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_CYREREL_IS_ON_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispGpsLogStartMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_GPS_LOG_START_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispGpsLogStartMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_GPS_LOG_START_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispGpsLogStopMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_GPS_LOG_STOP_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispGpsLogStopMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_GPS_LOG_STOP_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispImageMoviePreviewMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_IMAGE_MOVIE_PREVIEW_MESSAGE, true);
        }
        return value;
    }
    public void setIsDispImageMoviePreviewMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_IMAGE_MOVIE_PREVIEW_MESSAGE, value);
            mEditor.commit();
        }
    }
    public boolean isDispExternalStartLinkModeMessage(){
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_EXTERNAL_START_LINK_MODE, true);
        }
        return value;
    }
    public void setIsDispExternalStartLinkModeMessage(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_EXTERNAL_START_LINK_MODE, value);
            mEditor.commit();
        }
    }

    public boolean isDispStoragePermissionDialogMessage() {
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_STORAGE_PERMISSION_DIALOG_MESSAGE, true);
        }
        return value;
    }

    public void setIsDispStoragePermissionDialogMessage(boolean value) {
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_STORAGE_PERMISSION_DIALOG_MESSAGE, value);
            mEditor.commit();
        }
    }

    public boolean isDispLocationPermissionDialogMessage() {
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_LOCATION_PERMISSION_DIALOG_MESSAGE, true);
        }
        return value;
    }

    public void setIsDispLocationPermissionDialogMessage(boolean value) {
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_LOCATION_PERMISSION_DIALOG_MESSAGE, value);
            mEditor.commit();
        }
    }

    /**
     * Read side of the key that setIsDispLocationAtTopAppearDialogMessage writes. The two method
     * names differ.
     */
    public boolean isDispLocationServiceAtTopAppearDialogMessage() {
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_LOCATION_SERVICE_AT_TOP_APPEAR_DIALOG_MESSAGE, true);
        }
        return value;
    }

    /**
     * Writes DISP_LOCATION_SERVICE_AT_TOP_APPEAR_DIALOG_MESSAGE, the same key that
     * isDispLocationServiceAtTopAppearDialogMessage reads.
     */
    public void setIsDispLocationAtTopAppearDialogMessage(boolean value) {
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_LOCATION_SERVICE_AT_TOP_APPEAR_DIALOG_MESSAGE, value);
            mEditor.commit();
        }
    }

    public boolean isDispLocationServiceDialogMessage() {
        boolean value = true;
        if ( mPref != null ) {
            value = mPref.getBoolean(DISP_LOCATION_SERVICE_DIALOG_MESSAGE, true);
        }
        return value;
    }

    public void setIsDispLocationServiceDialogMessage(boolean value) {
        if ( mEditor != null ) {
            mEditor.putBoolean(DISP_LOCATION_SERVICE_DIALOG_MESSAGE, value);
            mEditor.commit();
        }
    }

    /**
     * Returns 0 when nothing is stored and before initialization.
     */
    public long getLastActiveTimeLong(){
        long value = 0;
        if ( mPref != null ) {
            value = mPref.getLong(APP_ACTIVE_LAST_TIME_DATA, 0);
        }
        return value;
    }

    public void setLastActiveTimeLong(long value){
        if ( mEditor != null ) {
            mEditor.putLong(APP_ACTIVE_LAST_TIME_DATA, value);
            mEditor.commit();
        }
    }
    /**
     * Read back by isDebugLogOutput, which gives false when unset.
     */
    public void setIsDebugLogOutput(boolean value){
        if ( mEditor != null ) {
            mEditor.putBoolean(DEBUG_LOG_OUTPUT, value);
            mEditor.commit();
        }
    }

    public boolean isDebugLogOutput(){
        boolean value = false;
        if ( mPref != null ) {
            value = mPref.getBoolean(DEBUG_LOG_OUTPUT, false);
        }
        return value;
    }

    /**
     * Reads versionName for this app's own package through the package manager. It uses
     * mAppContext, so it only works after initializeSetting. A NameNotFoundException is printed
     * and leaves the empty string as the result.
     */
    private String getCurrentAppVersionStr(){
        String version = "";
        try {
            PackageManager pm = mAppContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(mAppContext.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Called at the end of each inheritSetting run, after the upgrade check.
     */
    private void setLastOpenAppVersionStr(String versionstr){
        if ( mEditor != null ) {
            mEditor.putString(APP_LAST_OPEN_VERSION, versionstr);
            mEditor.commit();
        }
    }

    /**
     * Returns the empty string when no version was recorded, and isUpdatedVersionStr treats that
     * as nothing to compare. Before initialization it returns "0".
     */
    private String getLastOpenAppVersionStr(){
        String version = "0";
        if ( mPref != null ) {
            version = mPref.getString(APP_LAST_OPEN_VERSION, "");
        }
        return version;
    }

    // True when currentVerStr is newer than checkVersionStr, or when there is nothing to compare against
    private boolean isUpdatedVersionStr(String currentVerStr, String checkVersionStr){
        if ((null == checkVersionStr) || (checkVersionStr.equals(""))){
            return true;
        }
        // Pattern.quote is needed because split takes a regular expression, where a bare dot would
        // match any character. The parts are then compared major, minor, patch as integers, so
        // 2.10.0 against 2.9.5 is true because 10 > 9, even though "10" sorts before "9" as text.
        String [] currentVerArray = currentVerStr.split(Pattern.quote("."), 0);
        String [] checkVerArray = checkVersionStr.split(Pattern.quote("."), 0);
        // Parts are compared as text first, so equal parts move on to the next level without
        // parsing. Once the first two parts match, both strings need a third numeric part.
        if (!currentVerArray[0].equals(checkVerArray[0])){
            int currentVerNum = Integer.parseInt(currentVerArray[0]);
            int checkVerNum   = Integer.parseInt(checkVerArray[0]);
            return (currentVerNum > checkVerNum);
        }
        if (!currentVerArray[1].equals(checkVerArray[1])){
            int currentVerNum = Integer.parseInt(currentVerArray[1]);
            int checkVerNum   = Integer.parseInt(checkVerArray[1]);
            return (currentVerNum > checkVerNum);
        }
        // The patch level decides last. Equal versions such as 2.1.20 against 2.1.20 give 20 > 20,
        // which is false.
        int currentVerNum = Integer.parseInt(currentVerArray[2]);
        int checkVerNum   = Integer.parseInt(checkVerArray[2]);
        return (currentVerNum > checkVerNum);
    }

    /**
     * Returns null, not the empty string, when the key is missing. isUpdatedVersionStr treats both
     * as nothing to compare.
     */
    private String getPreScreenEULAAlreadyAgreeVersionStr(){
        String version = "";
        if ( mPref != null ) {
            version = mPref.getString(APP_PRE_SCREEN_EULA_ALREADY_SHOWN_VERSION, null);
        }
        return version;
    }

    private void setPreScreenEULAAlreadyAgreeVersionStr(String versionstr){
        if ( mEditor != null ) {
            mEditor.putString(APP_PRE_SCREEN_EULA_ALREADY_SHOWN_VERSION, versionstr);
            mEditor.commit();
        }
    }

    /**
     * Returns the empty string when unset or before initialization.
     */
    private String getPreScreenWalkThroughAlreadyShownVersionStr(){
        String version = "";
        if ( mPref != null ) {
            version = mPref.getString(APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN_VERSION, "");
        }
        return version;
    }

    private void setPreScreenWalkThroughAlreadyShownVersionStr(String versionstr){
        if ( mEditor != null ) {
            mEditor.putString(APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN_VERSION, versionstr);
            mEditor.commit();
        }
    }
    
    /**
     * Returns 0 when unset, which is below the version 1 that isUsageSurveyShown requires.
     */
    private int getUsageSurveyShownVersion(){
        int version = 0;
        if ( mPref != null ) {
            version = mPref.getInt(APP_USAGESURVEY_SHOWN_VER, 0);
        }
        return version;
    }

    private void setUsageSurveyShownVersion(int version){
        if ( mEditor != null ) {
            mEditor.putInt(APP_USAGESURVEY_SHOWN_VER, version);
            mEditor.commit();
        }
    }

    /**
     * Each key's value equals its constant name. These strings are the keys in the preferences
     * file, so changing one leaves values saved under the old key unread.
     */
    final static String APP_SET_SMART_DEVICE_NAME = "APP_SET_SMART_DEVICE_NAME";
    final static String APP_SET_IS_ADVANCE_MODE = "APP_SET_IS_ADVANCE_MODE";
    final static String APP_SET_BACKGROUND_COLOR = "APP_SET_BACKGROUND_COLOR";
    final static String APP_PRE_SCREEN_EULA_ALREADY_SHOWN = "APP_PRE_SCREEN_EULA_ALREADY_SHOWN";
    final static String APP_PRE_SCREEN_EULA_ALREADY_SHOWN_VERSION = "APP_PRE_SCREEN_EULA_ALREADY_SHOWN_VERSION";
    final static String APP_PRE_SCREEN_EULA_TOUCH_NFC_PROCESS = "APP_PRE_SCREEN_EULA_TOUCH_NFC_PROCESS";
    final static String APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN = "APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN";
    final static String APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN_VERSION = "APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN_VERSION";
    final static String APP_USAGESURVEY_SHOWN = "APP_USAGESURVEY_SHOWN";
    final static String APP_USAGESURVEY_SHOWN_VER = "APP_USAGESURVEY_SHOWN_VER";
    final static String APP_INHERIT_V1_DATA = "APP_INHERIT_V1_DATA";
    final static String APP_SET_USAGESURVEY_AGREE = "APP_SET_USAGESURVEY_AGREE";

    final static String IMAGE_SET_SORT_TYPE = "IMAGE_SET_SORT_TYPE";
    final static String IMAGE_SET_ORDER_TYPE = "IMAGE_SET_ORDER_TYPE";
    final static String IMAGE_SET_SECTION_OPEN = "IMAGE_SET_SECTION_OPEN";
    final static String IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE = "IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE";
    /**
     * Private, unlike the other keys, so only this class can name it.
     */
    private final static String IMAGE_SET_MULTI_VIEW_TYPE = "IMAGE_SET_MULTI_VIEW_TYPE";
    final static String IMAGE_SET_RESIZE_TYPE = "IMAGE_SET_RESIZE_TYPE";
    final static String IMAGE_SET_TRANSCODE_TYPE = "IMAGE_SET_TRANSCODE_TYPE";
    final static String IMAGE_SET_SAVE_TYPE = "IMAGE_SET_SAVE_TYPE";
    final static String IMAGE_SET_DELETE_CAMERA_IMAGE_TYPE = "IMAGE_SET_DELETE_CAMERA_IMAGE_TYPE";
    final static String IMAGE_SET_DELETE_GPS_INFO_TYPE = "IMAGE_SET_DELETE_GPS_INFO_TYPE";

    final static String CAPTURE_PROP_SETTING_ON = "CAPTURE_PROP_SETTING_ON";
    final static String CAPTURE_SET_MIRROR_LV = "CAPTURE_SET_MIRROR_LV";
    final static String CAPTURE_SET_ROTATE_ORIENTATION = "CAPTURE_SET_ROTATE_ORIENTATION";
    final static String CAPTURE_SET_TOUCH_AF = "CAPTURE_SET_TOUCH_AF";
    final static String CAPTURE_SET_DISP_AF_BTN = "CAPTURE_SET_DISP_AF_BTN";
    final static String CAPTURE_SET_LONG_TAP_BULB_SHOOT = "CAPTURE_SET_LONG_TAP_BULB_SHOOT";
    final static String CAPTURE_SET_ZOOM_LV_ENABLE = "CAPTURE_SET_ZOOM_LV_ENABLE";
    final static String CAPTURE_SET_LV_AUTO_START = "CAPTURE_SET_LV_AUTO_START";
    final static String CAPTURE_SET_ZOOM_DEFAULT_DISP = "CAPTURE_SET_ZOOM_DEFAULT_DISP";
    final static String CHECK_SENDING_GPS = "CHECK_SENDING_GPS";
    final static String GPS_LOADED_CCV1_LOG_DATA = "GPS_LOADED_CCV1_LOG_DATA";
    final static String MESSAGE_ITEM_LIST = "MESSAGE_ITEM_LIST";
    final static String CAMERA_CONNECTION_HISTORY = "CAMERA_CONNECTION_HISTORY";
    final static String DEBUG_LOG_OUTPUT = "DEBUG_LOG_OUTPUT";

    /**
     * Keys of the one-time message flags that resetMessegeDisp turns back on. A key added here
     * also needs a line there if it is to be reset.
     */
    final static String DISP_IMAGE_MESSAGE = "DISP_IMAGE_MESSAGE";
    final static String DISP_IMAGE_ORIGINAL_MESSAGE = "DISP_IMAGE_ORIGINAL_MESSAGE";
    final static String DISP_IMAGE_ORIGINAL_SAVE_MESSAGE = "DISP_IMAGE_ORIGINAL_SAVE_MESSAGE";
    final static String DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE = "DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE";
    final static String DISP_CAPTURE_MOV_MOVIE_MESSAGE = "DISP_CAPTURE_MOV_MOVIE_MESSAGE";
    final static String DISP_CAPTURE_4K_MOVIE_MESSAGE = "DISP_CAPTURE_4K_MOVIE_MESSAGE";
    final static String DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE = "DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE";
    final static String DISP_GPS_LOG_START_MESSAGE = "DISP_GPS_LOG_START_MESSAGE";
    final static String DISP_GPS_LOG_STOP_MESSAGE = "DISP_GPS_LOG_STOP_MESSAGE";
    final static String DISP_IMAGE_MOVIE_PREVIEW_MESSAGE = "DISP_IMAGE_MOVIE_PREVIEW_MESSAGE";
    final static String DISP_EXTERNAL_START_LINK_MODE = "DISP_EXTERNAL_START_LINK_MODE";
    final static String DISP_CYREREL_IS_ON_MESSAGE = "DISP_CYREREL_IS_ON_MESSAGE";
    final static String DISP_STORAGE_PERMISSION_DIALOG_MESSAGE = "DISP_STORAGE_PERMISSION_DIALOG_MESSAGE";
    final static String DISP_LOCATION_PERMISSION_DIALOG_MESSAGE = "DISP_LOCATION_PERMISSION_DIALOG_MESSAGE";
    final static String DISP_LOCATION_SERVICE_AT_TOP_APPEAR_DIALOG_MESSAGE = "DISP_LOCATION_SERVICE_AT_TOP_APPEAR_DIALOG_MESSAGE";
    final static String DISP_LOCATION_SERVICE_DIALOG_MESSAGE = "DISP_LOCATION_SERVICE_DIALOG_MESSAGE";

    /**
     * Keys for the last chosen external app package and the per-app selection counters.
     */
    final static String EXTERNAL_LAST_SELECTED_APP_PACKAGE = "EXTERNAL_LAST_SELECTED_APP_PACKAGE";
    final static String EXTERNAL_APP_CPIS_SELECT_COUNT = "EXTERNAL_APP_CPIS_SELECT_COUNT";
    final static String EXTERNAL_APP_IRISTA_SELECT_COUNT = "EXTERNAL_APP_IRISTA_SELECT_COUNT";
    final static String EXTERNAL_APP_LIFECAKE_SELECT_COUNT = "EXTERNAL_APP_LIFECAKE_SELECT_COUNT";
    final static String EXTERNAL_APP_TESTAPP_SELECT_COUNT = "EXTERNAL_APP_TESTAPP_SELECT_COUNT";

    /**
     * Holds the app version stored by inheritSetting at each initialization. It is read back
     * before being overwritten.
     */
    final static String APP_LAST_OPEN_VERSION = "APP_LAST_OPEN_VERSION";

    final static String APP_ACTIVE_LAST_TIME_DATA = "APP_ACTIVE_LAST_TIME_DATA";
}
