/*
 * Holds the app's settings in one shared instance backed by SharedPreferences: getters read fixed
 * keys through preferences, and setters write through editor and commit at once. Both fields start
 * null, and each method that touches them checks for null first. Until they are set, reads return
 * the coded defaults (false, empty string, null or an enum fallback) and writes are dropped. Enum
 * settings are stored by ordinal and read back by matching that ordinal against values(). Some
 * pairs are linked by a shared key or number, such as the licence version a setter writes and the
 * threshold its check tests.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fenrovex.eos.DatabaseInfoType;
import com.fenrovex.eos.SortOrder;

import app.analytics.ConnectivityCheck;
import app.libversion.MultiHelper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * アプリ設定値を保持するクラス
 */
public final class AppPreferences {

    /** シングルトンインスタンス。 */
    public static final AppPreferences instance = new AppPreferences();
    /** The same object; callers use both names. */
    public static final AppPreferences INSTANCE = instance;

    public boolean ready = false;

    /** アプリケーションコンテキスト。 */
    public Context context = null;

    /** 保持用のSharedPreferences。 */
    public SharedPreferences preferences = null;

    /** 保持用のEditor。 */
    public SharedPreferences.Editor editor = null;

    /** Set by the migration from 3.0.0: old connection history was carried over. */
    public boolean migratedHistoryExists = false;

    /** The message about the carried-over history is still to be shown. */
    public boolean showInheritHistory = true;

    /**
     * MyCamera自動登録中フラグを設定
     *
     * @param id cameraId
     */
    public final void setMyCameraRegistering(String id) {
        // commit writes to storage before returning, so a read right after sees the new id.
        if(editor != null){
            editor.putString("RENNERIA_MY_CAMERA_REGISTERING", id);
            editor.commit();
        }
    }

    /**
     * ログイン状態を取得
     *
     * @return ログイン中:true
     */
    public final boolean isLoggedIn() {
        return (preferences != null) ? preferences.getBoolean("RENNERIA_IS_LOGIN", false) : false;
    }

    /**
     * UUIDを取得
     *
     * @return UUID
     */
    public final String getUuid() {
        return (preferences != null) ? preferences.getString("RENNERIA_UUID", "") : "";
    }

    /**
     * Reads the stored ordinal (2 when unset) and returns the DatabaseInfoType with that ordinal.
     * An ordinal with no match, or no preferences, gives EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
     * for example, a stored 99 falls through the loop to that constant.
     */
    public final DatabaseInfoType getSortType() {
        if(preferences != null){
            int basicInfoType = preferences.getInt("IMAGE_SET_SORT_TYPE", 2);

            for(DatabaseInfoType type : DatabaseInfoType.values()){
                if(type.ordinal() == basicInfoType){
                    return type;
                }
            }
        }
        return DatabaseInfoType.EOS_DATABASE_INFO_DATE_YEAR_MONTH_DAY;
    }

    /**
     * カメラ接続履歴を設定
     *
     * @param cameraConnectionHistory カメラ接続履歴
     */
    public final void setCameraConnectionHistory(String cameraConnectionHistory) {
        if(editor != null){
            editor.putString("CAMERA_CONNECTION_HISTORY", cameraConnectionHistory);
            editor.commit();
        }
    }

    /**
     * Getting order type.
     *
     * @return return type.
     */
    public final SortOrder getOrderType() {
        // Same ordinal lookup as getSortType with default ordinal 1; no match or no preferences
        // gives EOS_ORDER_HIGH_TO_LOW.
        if(preferences != null) {
            int basicOrderType = preferences.getInt("IMAGE_SET_ORDER_TYPE", 1);

            for(SortOrder type : SortOrder.values()){
                if(type.ordinal() == basicOrderType){
                    return type;
                }
            }
        }
        return SortOrder.EOS_ORDER_HIGH_TO_LOW;
    }

    /**
     * Getting multi view type.
     *
     * @return Table view type.
     */
    public final MultiViewType getMultiViewType() {
        // Getting definition.
        int multiViewType = MultiViewType.MIDDLE.ordinal();
        // The default is MIDDLE's own ordinal, so an unset key and an unmatched value both end at
        // MIDDLE: a stored 3 gives SMALL, while a stored 7 falls through to the final return.
        if(preferences != null) {
            multiViewType = preferences.getInt("IMAGE_SET_MULTI_VIEW_TYPE", multiViewType);
        }
        for(MultiViewType type : MultiViewType.values()){
            if(type.ordinal() == multiViewType){
                return type;
            }
        }
        return MultiViewType.MIDDLE;
    }

    /**
     * THEMEタイプを取得
     * @return テーマタイプ
     */
    public final ThemeType getThemeType(){
        int tempThemeType = ThemeType.LIGHT.ordinal();

        // Unset, unmatched or unattached all resolve to LIGHT; a stored 1 gives DARK.
        if(preferences != null) {
            tempThemeType = preferences.getInt("APP_LIGHT_DARK_THEME_TYPE_SELECT", tempThemeType);
        }
        for(ThemeType type : ThemeType.values()){
            if(type.ordinal() == tempThemeType){
                return type;
            }
        }
        return ThemeType.LIGHT;
    }

    /**
     * LiveView上下左右回転の有無を取得
     * @return 上下左右回転が有り:true、無し:false
     */
    public final boolean isLvAutoRotate(){
        // The default depends on the case: false when no preferences are attached, but true when
        // preferences exist and the key was never written.
        boolean tempLvAutoRotate = false;

        if(preferences != null) {
            tempLvAutoRotate = preferences.getBoolean("CAPTURE_SET_LV_AUTO_ROTATE", true);
        }
        return tempLvAutoRotate;
    }

    /**
     * LiveView画面をフル画面表示するモードか否かを取得
     *
     * @return 画面モード
     */
    public final boolean isFullViewMode(){
        boolean isFullViewMode = false;

        if(preferences != null) {
            isFullViewMode = preferences.getBoolean("CAPTURE_FULL_VIEW_MODE", isFullViewMode);
        }
        return isFullViewMode;
    }

    /**
     * 画像コーチ選択表示の有無を設定
     *
     * @param isShow 表示の有無
     */
    public final void setDispImageCoachSelect(boolean isShow) {
        if(editor != null){
            editor.putBoolean("DISP_IMAGE_COACH_SELECT", isShow);
            editor.commit();
        }
    }

    /**
     * 設定変更管理設定 ON/OFFを取得
     *
     * @return ON/OFFフラグ
     */
    public final boolean isPropSettingOn(){
        boolean isPropSettingOn = false;

        if(preferences != null) {
            // As with isLvAutoRotate, a missing key reads as true, but no preferences reads as
            // false.
            isPropSettingOn = preferences.getBoolean("CAPTURE_PROP_SETTING_ON", true);
        }
        return isPropSettingOn;
    }

    /**
     * 画像縮小設定を設定
     *
     * @param imageResizeType 縮小タイプ
     */
    public final void setResizeType(ImageResizeType imageResizeType) {
        if(editor != null){
            // Stores the ordinal, so the order of ImageResizeType's constants fixes the meaning of
            // saved values; a null argument throws NullPointerException at ordinal().
            editor.putInt("IMAGE_SET_RESIZE_TYPE", imageResizeType.ordinal());
            editor.commit();
        }
    }

    /**
     * 画像縮小設定を取得
     *
     * @return 縮小設定
     */
    public final ImageResizeType getResizeType(){
        // Default and fallback are IMAGE_RESIZE_TYPE_SELECT, ordinal 2; a stored 0 gives
        // IMAGE_RESIZE_TYPE_ON.
        int resizeType = ImageResizeType.IMAGE_RESIZE_TYPE_SELECT.ordinal();

        if(preferences != null) {
            resizeType = preferences.getInt("IMAGE_SET_RESIZE_TYPE", resizeType);
        }

        for(ImageResizeType type : ImageResizeType.values()){
            if(type.ordinal() == resizeType){
                return type;
            }
        }

        return ImageResizeType.IMAGE_RESIZE_TYPE_SELECT;
    }

    /**
     * 画像のGPS情報削除設定を設定
     *
     * @param isDeleteGpsInfo GPS情報削除/残す設定フラグ
     */
    /**
     * A Wi-Fi connection to a camera that waits to be made (cleared when the hand-over is
     * cancelled).
     */
    public final void setWifiPending(boolean pending) {
        if(editor != null){
            editor.putBoolean("APP_WIFI_PENDING", pending);
            editor.commit();
        }
    }

    public final void setDeleteGpsInfo(boolean isDeleteGpsInfo) {
        if(editor != null){
            editor.putBoolean("IMAGE_SET_DELETE_GPS_INFO_TYPE", isDeleteGpsInfo);
            editor.commit();
        }
    }

    /**
     * 画像のGPS情報削除設定を取得
     * @return GPS情報削除/残す設定フラグ
     */
    public final boolean isDeleteGpsInfo(){
        boolean isDeleteGpsInfo = false;

        if(preferences != null) {
            // A missing key reads as true, but no preferences reads as false.
            isDeleteGpsInfo = preferences.getBoolean("IMAGE_SET_DELETE_GPS_INFO_TYPE", true);
        }

        return isDeleteGpsInfo;
    }

    /**
     * 登録解除したカメラ一覧の取得
     * @return カメラIDリスト
     */
    public final ArrayList getUnregisteredCameras() {
        // Splits the stored comma-separated ids: "A1,B2" gives [A1, B2], and an empty or missing
        // string gives an empty list. String.split drops trailing empty strings, so "A1,B2," also
        // gives two entries, while "A1,,B2" keeps an empty middle entry. A new list is built on
        // each call, so changing it leaves the stored string alone.
        ArrayList unregCamList = new ArrayList();
        if(preferences != null) {
            String unregisteredList = preferences.getString("CAMERA_UNREGISTER_LIST", "");
            if(!unregisteredList.isEmpty()){
                String[] unregCams = unregisteredList.split(",");
                unregCamList.addAll(Arrays.asList(unregCams));
            }
        }
        return unregCamList;
    }

    /**
     * Saving true also writes licence version 8, the value isEulaAgreed requires. Saving false
     * clears only the flag and leaves the version, and isEulaAgreed then fails on the flag.
     */
    public final void setEulaAgreed(boolean isShow) {
        if(editor != null){
            editor.putBoolean("APP_PRE_SCREEN_EULA_ALREADY_SHOWN", isShow);
            editor.commit();
        }
        if(isShow) {
            if(editor != null) {
                editor.putInt("APP_EULA_SHOWN_VER", 8);
                editor.commit();
            }
        }
    }

    public final void setWalkThroughDone(boolean isShow){
        if(editor != null){
            editor.putBoolean("APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN", isShow);
            editor.commit();
        }
        if(isShow) {
            // Records the current version name next to the flag. getAppVersionName dereferences
            // context, so context must be set before a true call.
            String versionName = getAppVersionName();
            if (editor != null) {
                editor.putString("APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN_VERSION", versionName);
                editor.commit();
            }
        }
    }

    /** True once the licence of the current version has been agreed to. */
    public final boolean isEulaAgreed() {
        // Both conditions must hold: a true flag with a stored version below 8, or with no version
        // (read as 0), still yields false until setEulaAgreed(true) runs.
        return preferences != null && preferences.getBoolean("APP_PRE_SCREEN_EULA_ALREADY_SHOWN", false)
                && preferences.getInt("APP_EULA_SHOWN_VER", 0) >= 8;
    }

    /** True once the first-run walk-through has been gone through. */
    public final boolean isWalkThroughDone() {
        return preferences != null && preferences.getBoolean("APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN", false);
    }

    /** True once the analytics agreement of the current version has been answered. */
    public final boolean isAgreementShown() {
        // Threshold 5 matches the version setAgreementShown(true) writes; setAgreementShown(false)
        // resets it to 0, which makes this false.
        return preferences != null && preferences.getInt("ANALYTICS_LICENSE_PESP_SHOWN_VER", 0) >= 5;
    }

    /** How the user uses the app: 1 when the account features cannot be used, else 0. */
    public final void setUsageType(int usageType) {
        if (editor != null) {
            editor.putInt("APP_SET_USAGE_TYPE", usageType);
            editor.commit();
        }
    }

    /** Agreement to the collection of usage data. */
    public final void setOptIn(boolean optIn) {
        if (editor != null) {
            editor.putBoolean("CONSENT_AGREE_TMS_COLLECTING", optIn);
            editor.commit();
        }
    }

    /** A camera can be registered to the account: a user is logged in and registration is allowed. */
    public final boolean isProductRegisterEnabled() {
        // Short-circuits on isLoggedIn, which is false without preferences; once logged in, a
        // missing block flag counts as not blocked.
        return isLoggedIn() && (preferences == null || !preferences.getBoolean("RENNERIA_IS_REGIST_BROCKED", false));
    }

    public final boolean isPushNotificationEnabled() {
        return preferences != null && preferences.getBoolean("FIREBASE_SET_AGREE_MESSAGING", false);
    }

    public final boolean hasStoragePermission() {
        return MultiHelper.hasPermissions(5);
    }

    public final String getAppVersionName(){
        String version = "";
        try{
            // Only NameNotFoundException is caught, and it leaves the empty string. context is
            // used without a null check, so calling this before context is set throws
            // NullPointerException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public final boolean isMarketingAgreed() {
        return (preferences != null) ? preferences.getBoolean("CONSENT_AGREE_MARKETING", false) : false;
    }

    /** The news answer; push messages are shown with it (the news page tells how to switch them off). */
    public final void setMarketingAgreed(boolean isAgreed) {
        if (editor != null) {
            editor.putBoolean("CONSENT_AGREE_MARKETING", isAgreed);
            // Writes the marketing answer and the messaging flag in one commit, so
            // isMarketingAgreed and isPushNotificationEnabled change together.
            editor.putBoolean("FIREBASE_SET_AGREE_MESSAGING", isAgreed);
            editor.commit();
        }
    }

    /**
     * 同意に関するライセンスバージョンの保存とクリア
     *
     * @param isConsent 同意ボタン(Consent)の押下かどうかを設定する
     */
    public final void setAgreementShown(boolean isConsent) {
        if(isConsent) {
            // 同意ボタン押下の時は、ライセンスバージョンを保存する
            if(editor != null) {
                editor.putInt("ANALYTICS_LICENSE_PESP_SHOWN_VER", 5);
                editor.commit();
            }
            // The second licence version is saved only when ConnectivityCheck.isEnabled() returns
            // false; otherwise it keeps whatever it held.
            if(!ConnectivityCheck.isEnabled()) {
                if (editor != null) {
                    editor.putInt("ANALYTICS_LICENSE_FIREBASE_SHOWN_VER", 5);
                    editor.commit();
                }
            }
        // 同意ボタンではない時は、ライセンスバージョンをクリアする
        }else{
            // Declining resets both versions to 0, so isAgreementShown turns false.
            if(editor != null){
                editor.putInt("ANALYTICS_LICENSE_FIREBASE_SHOWN_VER", 0);
                editor.commit();
            }
            if(editor != null) {
                editor.putInt("ANALYTICS_LICENSE_PESP_SHOWN_VER", 0);
                editor.commit();
            }
        }
    }

    public final boolean isTmsCollectingAgreed() {
        return (preferences != null) ? preferences.getBoolean("CONSENT_AGREE_TMS_COLLECTING", false) : false;
    }

    public final void setConsentLicenseShownVersion(int ver) {
        if(editor != null){
            editor.putInt("CONSENT_LICENSE_MARKETING_SHOWN_VER", ver);
            editor.commit();
        }
    }

    /**
     * Firebase解析への同意有無を取得
     * @return 同意済み:true、未同意:false
     */
    public final boolean isFirebaseAnalyticsAgreed() {
        return (preferences != null) ? preferences.getBoolean("ANALYTICS_SET_AGREE_FIREBASE", false) : false;
    }

    /**
     * FCMトークン文字列を取得
     *
     * @return FCMトークン文字列
     */
    public final String getFcmToken() {
        // Unlike getUuid, a missing token or missing preferences give null, not an empty string,
        // so callers must handle null.
        return preferences != null ? preferences.getString("FIREBASE_FCM_TOKEN", null) : null;
    }

    /**
     * スマートデバイス名を取得
     *
     * @return デバイス名
     */
    public final String getSmartDeviceName() {
        String devName;
        if(preferences != null) {
            devName = preferences.getString("APP_SET_SMART_DEVICE_NAME", Build.MODEL);
        } else {
            devName = "";
        }
        // 16文字を超える場合は切り詰めて保存する
        if(devName.length() > 16) {
            // This getter has a side effect: a 20-character name is cut to its first 16 characters
            // and the shorter value is saved, so later calls read it unchanged. Without an editor,
            // the cut value is returned but not saved.
            devName = devName.substring(0, 16);
            if(editor != null) {
                editor.putString("APP_SET_SMART_DEVICE_NAME", devName);
                editor.commit();
            }
        }
        return devName;
    }

    /**
     * 前回起動時のアプリバージョン記録を取得
     *
     * @return アプリバージョン記録
     */
    public String getLastOpenVersion(){
        return (preferences != null) ? preferences.getString("APP_LAST_OPEN_VERSION", "") : "0";
    }

    /**
     * DebugGUIメニューの有効無効を取得
     *
     * @return 有効無効
     */
    public boolean isDebugGuiMenuEnabled() {
        return (preferences != null) ? preferences.getBoolean("DEBUG_GUI_MENU_ENABLE_CHECK", false) : false;
    }

    /**
     * HDRデバッグ保存の有効無効を取得
     *
     * @return 有効無効
     */
    public boolean isDebugSave2gHdr() {
        return (preferences != null) ? preferences.getBoolean("DEBUG_SAVE_2G_HDR", false) : false;
    }
}
