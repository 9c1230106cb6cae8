/*
 * Handles two events for the walkthrough activity it wraps: the result returned by the login
 * screen and changes to the window insets. A result code of 100 shows page 7. Before that, when
 * the saved account name is set and differs from the stored UUID, it wipes preferences outside a
 * kept set, the firmware-target preferences and the connection history, sends a history-changed
 * notice, sets the core's nickname again and starts three clean-up threads. The saved account name
 * is cleared after every result. The inset callback stores the system-bar insets on the activity,
 * then pads or shifts its views by them.
 */
package app.gpslog;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.emoji2.text.s_2;

import com.fenrovex.eos.EOSCore;

import app.connect.ConnectHistory;
import app.connect.ConnectionEvent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.nordatra.FirmwareManager;

import androidx.core.graphics.Insets;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

import app.fcm.InAppNoticeManager;
import app.fcm.UserDataTask;

import app.listeners.IndexedRunnable;

import app.util.EventCodeMapper;


/**
 * Both callbacks read and write public fields of the same activity instance, so they share its
 * state.
 */
public final class WalkThroughEventHandler implements ActivityResultCallback<ActivityResult>, OnApplyWindowInsetsListener {
    public final CCWalkThroughActivity activity;

    public WalkThroughEventHandler(CCWalkThroughActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult data) {
        // The login screen's result code tells how the login ended.
        int event = data.getResultCode();
        // Only code 100 acts; any other code only clears the saved account name below.
        if (event == 100) {
            String account = activity.savedAccountName;

            // A null or empty name skips the wipe but still reaches showPage(7).
            if ((account != null) && !account.isEmpty()) {
                account = activity.savedAccountName;
                // The comparison is exact and case-sensitive against the UUID held by the
                // preferences singleton.
                String cidAccount = AppPreferences.instance.getUuid();
                // A non-null name never equals a null UUID, so with no stored UUID the wipe always
                // runs.
                if(!account.equals(cidAccount)) {
                    // ログインのアカウントが一致していない場合は、設定ファイルの情報を消去（一部を除く）。
                    AppPreferences prefs = AppPreferences.instance;
                    // Each code from the mapper is turned into an id before the switch; the id
                    // decides keep or remove, but the key removed comes from prefKeyName of the
                    // raw code.
                    for(int appVersionInfoCode : EventCodeMapper.getAppVersionInfoCodes(130)) {
                        switch(EventCodeMapper.toAppVersionInfoId(appVersionInfoCode)){
                            // Listed ids fall through to break and keep their stored value.
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 49:
                            case 78:
                            case 106:
                            case 108:
                            case 109:
                            case 110:
                            case 111:
                            case 112:
                            case 113:
                            case 114:
                            case 115:
                            case 116:
                            case 117:
                            case 118:
                            case 119:
                            case 120:
                            case 121:
                            case 122:
                            case 123:
                            case 124:
                            case 125:
                            case 126:
                            case 127:
                                break;

                            // For example, a code whose id is 2, which is not listed, has its key
                            // removed; had its id been 3 it would be kept.
                            default:
                                // 上記のcase以外は設定値を削除する。
                                SharedPreferences.Editor editor = prefs.editor;
                                // With no editor nothing is removed and nothing is committed, so
                                // the stored values stay as they were.
                                if (editor != null) {
                                    editor.remove(prefKeyName(appVersionInfoCode));
                                }
                                break;
                        }
                        // Commit runs once for every code, kept ones included, and writes
                        // synchronously each time, so the removals are written before the
                        // firmware-target file is cleared.
                        SharedPreferences.Editor editor = prefs.editor;
                        if (editor != null) {
                            editor.commit();
                        }
                    }
                    // ファームアップ対象カメラの情報をクリアする
                    prefs.context.getSharedPreferences("FIRM_UP_TARGET_CAMERA", 0).edit().clear().apply();
                    // 接続履歴を消す
                    ArrayList historyList = ConnectHistory.instance.historyList;
                    // The list is cleared in place, so anything else holding the same list sees it
                    // empty; a null list is skipped.
                    if (historyList != null) {
                        historyList.clear();
                    }
                    // 接続履歴の更新を通知する
                    ConnectionEvent conEvent = new ConnectionEvent(null, 0, 4);
                    s_2.B(CCApp.getInstance().getApplicationContext(), conEvent, "CC_NOTIFY_CONNECT_HISTORY_CHANGED");
                    // スマートデバイス名を設定する
                    EOSCore.instance.setNickName(prefs.getSmartDeviceName());

                    // The three tasks start on new threads without waiting, so they run in no set
                    // order, alongside each other and the showPage(7) call that follows.
                    new Thread(new GpsLogClearTask(activity, 1)).start();
                    new Thread(new IndexedRunnable(29, FirmwareManager.INSTANCE)).start();
                    new Thread(new UserDataTask(InAppNoticeManager.instance, 4)).start();
                }
            }

            // Reached for every result of 100, whether or not the wipe ran.
            activity.showPage(7);
        }

        // Cleared for every result code, so a later result sees no name and skips the wipe unless
        // a name is saved again first.
        activity.savedAccountName = null;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // Type mask 7 is statusBars | navigationBars | captionBar, the same as
        // WindowInsetsCompat.Type.systemBars().
        Insets insets = windowInsets.getInsets(7);
        // Stored on the activity so the margin steps below and the applyViewInsets calls all read
        // the same values.
        activity.windowInsets = insets;

        if (activity.buttonArea != null) {
            // Sets only the bottom padding and zeroes the other three sides, replacing any padding
            // the layout gave.
            activity.buttonArea.setPadding(0, 0, 0, insets.bottom);
        }

        // Each view below may be null and is then skipped while the others are still adjusted.
        if (activity.loginCompleteTitle != null) {
            // The cast needs the view's parent to supply margin params, or it throws
            // ClassCastException.
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) activity.loginCompleteTitle.getLayoutParams();
            // The saved base margin is used, not the current one, so repeated inset passes do not
            // stack: with a base of 24 and a top inset of 63, every pass sets 87.
            lp.topMargin = activity.loginCompleteTitleTopMargin + activity.windowInsets.top;
            activity.loginCompleteTitle.setLayoutParams(lp);
        }

        if (activity.loginCompleteNextButton != null) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) activity.loginCompleteNextButton.getLayoutParams();
            // Same rule at the bottom: a base of 16 with a bottom inset of 48 gives 64 on every
            // pass.
            lp.bottomMargin = activity.loginCompleteNextBottomMargin + activity.windowInsets.bottom;
            activity.loginCompleteNextButton.setLayoutParams(lp);
        }

        if (activity.permissionTitle != null) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) activity.permissionTitle.getLayoutParams();
            lp.topMargin = activity.permissionTitleTopMargin + activity.windowInsets.top;
            activity.permissionTitle.setLayoutParams(lp);
        }

        // The permission page's button follows the same base-plus-inset rule, with its own saved
        // base margin.
        if (activity.permissionNextButton != null) {
            ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams)activity.permissionNextButton.getLayoutParams();
            lp.bottomMargin =
                    activity.permissionNextBottomMargin + activity.windowInsets.bottom;
            activity.permissionNextButton.setLayoutParams(lp);
        }


        // Both views get the insets stored above, after the margins are set.
        CCWalkThroughActivity.applyViewInsets(activity.topArea, activity.windowInsets);
        CCWalkThroughActivity.applyViewInsets(activity.analyticsMessageHandler, activity.windowInsets);

        // Returning CONSUMED passes no insets on to the view's children, so only the adjustments
        // made here account for the system bars.
        return WindowInsetsCompat.CONSUMED;
    }

    // 設定項目コードに対応するキー名を返す
    private static String prefKeyName(int code) {
        // Maps codes 1 to 130 to their preference key; for example code 25 gives
        // "TOP_CAMERA_MAC_ADDRESS". The wipe loop passes the raw code, so every code it removes
        // must lie in this range.
        switch (code) {
            case 1: return "APP_SET_SMART_DEVICE_NAME";
            case 2: return "APP_SET_IS_ADVANCE_MODE";
            case 3: return "APP_SET_BACKGROUND_COLOR";
            case 4: return "APP_LAST_OPEN_VERSION";
            case 5: return "APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN";
            case 6: return "APP_PRE_SCREEN_WALKTHROUGH_ALREADY_SHOWN_VERSION";
            case 7: return "APP_INHERIT_V1_DATA";
            case 8: return "APP_ACTIVE_LAST_TIME_DATA";
            case 9: return "APP_LOCALE_CHINA";
            case 10: return "APP_LOCALE_KOREA";
            case 11: return "APP_LIGHT_DARK_THEME_TYPE_SELECT";
            case 12: return "APP_REVIEW_DOWNLOAD_COUNT";
            case 13: return "APP_REVIEW_REQUESTED_LAST_TIME";
            case 14: return "APP_PRE_SCREEN_EULA_ALREADY_SHOWN";
            case 15: return "APP_EULA_SHOWN_VER";
            case 16: return "ANALYTICS_LICENSE_FIREBASE_SHOWN_VER";
            case 17: return "ANALYTICS_LICENSE_PESP_SHOWN_VER";
            case 18: return "CONSENT_LICENSE_MARKETING_SHOWN_VER";
            case 19: return "ANALYTICS_SET_AGREE_FIREBASE";
            case 20: return "ANALYTICS_SET_AGREE_PESP";
            case 21: return "ANALYTICS_SET_AGREE_ERROR_LOG";
            case 22: return "FIREBASE_SET_AGREE_MESSAGING";
            case 23: return "CONSENT_AGREE_MARKETING";
            case 24: return "CONSENT_AGREE_TMS_COLLECTING";
            case 25: return "TOP_CAMERA_MAC_ADDRESS";
            case 26: return "TOP_TAB_TYPE";
            case 27: return "IMAGE_SET_SORT_TYPE";
            case 28: return "IMAGE_SET_ORDER_TYPE";
            case 29: return "IMAGE_SET_SECTION_OPEN";
            case 30: return "IMAGE_SET_MULTI_VIEW_TYPE";
            case 31: return "IMAGE_SET_VISIBLE_DETAIL_INFO_TYPE";
            case 32: return "IMAGE_SET_RESIZE_TYPE";
            case 33: return "IMAGE_SET_DELETE_GPS_INFO_TYPE";
            case 34: return "IMAGE_SET_SAVE_TYPE";
            case 35: return "IMAGE_SET_DELETE_CAMERA_IMAGE_TYPE";
            case 36: return "IMAGE_SET_TRANSCODE_TYPE";
            case 37: return "CAPTURE_SET_MIRROR_LV";
            case 38: return "CAPTURE_SET_LV_ROTATE_ORIENTATION";
            case 39: return "CAPTURE_SET_LV_AUTO_ROTATE";
            case 40: return "CAPTURE_SET_TOUCH_AF";
            case 41: return "CAPTURE_SET_DISP_AF_BTN";
            case 42: return "CAPTURE_SET_ZOOM_LV_ENABLE";
            case 43: return "CAPTURE_SET_LONG_TAP_BULB_SHOOT";
            case 44: return "CAPTURE_SET_LV_AUTO_START";
            case 45: return "CAPTURE_PROP_SETTING_ON";
            case 46: return "CAPTURE_LV_TRANS_LR";
            case 47: return "CAPTURE_LV_TRANS_EQ";
            case 48: return "CAPTURE_FULL_VIEW_MODE";
            case 49: return "CHECK_SENDING_GPS";
            case 50: return "GPS_LOADED_CCV1_LOG_DATA";
            case 51: return "CAMERA_CONNECTION_HISTORY";
            case 52: return "CAMERA_UNREGISTER_LIST";
            case 53: return "MESSAGE_ITEM_LIST";
            case 54: return "EXTERNAL_LAST_SELECTED_APP_PACKAGE";
            case 55: return "EXTERNAL_APP_CPIS_SELECT_COUNT";
            case 56: return "EXTERNAL_APP_SPL_SELECT_COUNT";
            case 57: return "EXTERNAL_APP_TESTAPP_SELECT_COUNT";
            case 58: return "LIVESTREAM_YOUTUBE_PP_AGREE";
            case 59: return "LIVESTREAM_YOUTUBE_STREAM_QUALITY_SIZE";
            case 60: return "LIVESTREAM_YOUTUBE_STREAM_QUALITY_FRAMERATE";
            case 61: return "LIVESTREAM_YOUTUBE_STREAM_QUALITY_BITRATE";
            case 62: return "LIVESTREAM_YOUTUBE_STREAM_QUALITY_IS_ROTATED";
            case 63: return "LIVESTREAM_YOUTUBE_PRIVACY_STATUS";
            case 64: return "LIVESTREAM_YOUTUBE_TITLE";
            case 65: return "LIVESTREAM_YOUTUBE_COMMENT";
            case 66: return "LIVESTREAM_YOUTUBE_KIDS_CONTENTS";
            case 67: return "LIVESTREAM_FACEBOOK_STREAM_QUALITY_SIZE";
            case 68: return "LIVESTREAM_FACEBOOK_STREAM_QUALITY_FRAMERATE";
            case 69: return "LIVESTREAM_FACEBOOK_STREAM_QUALITY_BITRATE";
            case 70: return "LIVESTREAM_FACEBOOK_STREAM_QUALITY_IS_ROTATED";
            case 71: return "LIVESTREAM_FACEBOOK_PRIVACY_STATUS";
            case 72: return "LIVESTREAM_FACEBOOK_TITLE";
            case 73: return "LIVESTREAM_FACEBOOK_COMMENT";
            case 74: return "LIVESTREAM_TWITCH_STREAM_QUALITY_SIZE";
            case 75: return "LIVESTREAM_TWITCH_STREAM_QUALITY_FRAMERATE";
            case 76: return "LIVESTREAM_TWITCH_STREAM_QUALITY_BITRATE";
            case 77: return "LIVESTREAM_TWITCH_STREAM_QUALITY_IS_ROTATED";
            case 78: return "LIVESTREAM_TWITCH_TITLE";
            case 79: return "FIREBASE_FCM_TOKEN";
            case 80: return "DISP_IMAGE_MESSAGE";
            case 81: return "DISP_IMAGE_ORIGINAL_MESSAGE";
            case 82: return "DISP_IMAGE_ORIGINAL_SAVE_MESSAGE";
            case 83: return "DISP_CAPTURE_DC_LENS_ZOOM_MESSAGE";
            case 84: return "DISP_CAPTURE_MOV_MOVIE_MESSAGE";
            case 85: return "DISP_CAPTURE_8K_MOVIE_MESSAGE";
            case 86: return "DISP_CAPTURE_RAW_MOVIE_MESSAGE";
            case 87: return "DISP_CAPTURE_CANON_LOG_MOVIE_MESSAGE";
            case 88: return "DISP_CAPTURE_HDRPQ_MOVIE_MESSAGE";
            case 89: return "DISP_CAPTURE_XF_AVC_S_422_10BIT_MOVIE_MESSAGE";
            case 90: return "DISP_CAPTURE_XF_HEVC_S_MOVIE_MESSAGE";
            case 91: return "DISP_BLE_REMOCON_DC_LENS_ZOOM_MESSAGE";
            case 92: return "DISP_CYREREL_IS_ON_MESSAGE";
            case 93: return "DISP_GPS_LOG_START_MESSAGE";
            case 94: return "DISP_GPS_LOG_STOP_MESSAGE";
            case 95: return "DISP_BACKGROUND_LOCATION_MESSAGE";
            case 96: return "DISP_IMAGE_MOVIE_PREVIEW_MESSAGE";
            case 97: return "DISP_EXTERNAL_START_LINK_MODE";
            case 98: return "DISP_STORAGE_PERMISSION_DIALOG_MESSAGE";
            case 99: return "DISP_TOP_LOCATION_NOT_ACCURACY";
            case 100: return "DISP_IMAGE_CASSIST_ASPECT_MESSAGE";
            case 101: return "DISP_IMAGE_COACH_SELECT";
            case 102: return "DISP_IMAGE_SAVE_OPTION_SETTING";
            case 103: return "DISP_LIVESTREAM_QUALITY_CAUTION";
            case 104: return "DISP_FACEBOOK_LOGIN_PRIVACY_CAUTION";
            case 105: return "DISP_TOP_COACH_CAMERA_SWIPE";
            case 106: return "DISP_TOP_USB_ALERT_OTHER_APP";
            case 107: return "DISP_TOP_RENNERIA_REGISTER_CAMERA_MESSAGE";
            case 108: return "DISP_HANDOVER_5GHZ_GUIDE_MESSAGE";
            case 109: return "DEBUG_LOG_OUTPUT";
            case 110: return "DEBUG_PESP_FILE_OUTPUT";
            case 111: return "DEBUG_CID_IGNORE_ERROR";
            case 112: return "DEBUG_SAVE_2G_HDR";
            case 113: return "DEBUG_NORDATRA_ACCESS_URL";
            case 114: return "DEBUG_SAVE_URI";
            case 115: return "DEBUG_HANDOVER_WPA2_ONLY";
            case 116: return "DEBUG_GUI_MENU_ENABLE_CHECK";
            case 117: return "RENNERIA_IS_REGIST_BROCKED";
            case 118: return "RENNERIA_IS_LOGIN";
            case 119: return "RENNERIA_UUID";
            case 120: return "RENNERIA_IDTOKEN";
            case 121: return "RENNERIA_ACCESSTOKEN";
            case 122: return "RENNERIA_REFRESHTOKEN";
            case 123: return "RENNERIA_TOKEN_LAST_UPDATE_TIME";
            case 124: return "RENNERIA_TOKEN_EXP_TIME";
            case 125: return "RENNERIA_COUNTRY_INFO";
            case 126: return "RENNERIA_EMAIL";
            case 127: return "RENNERIA_MY_CAMERA_LIST";
            case 128: return "RENNERIA_MY_CAMERA_REGISTERING";
            case 129: return "USB_COMPATIBLE_MODE";
            case 130: return "CONNECT_HANDOVER_WPA2_ONLY";
            default:
                // Any code outside 1 to 130 throws here, which would end the wipe loop partway,
                // after the earlier commits are already written.
                throw new NullPointerException();
        }
    }
}
