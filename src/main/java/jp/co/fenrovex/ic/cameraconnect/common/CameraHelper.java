/*
 * Answers per-model questions for a camera identified by an integer device ID: which home-screen
 * functions and companion-app entries to show, their titles, descriptions and button images, the
 * camera image, and several support flags. Most checks first call setCurrentCamera, which writes
 * the ID and a mapped-model flag into one shared static camera object, and then branch on its
 * modelId or ask that object about features such as GPS, date-time or display mode.
 * isScreenAvailable is the central rule table, and getAppFunctions and getFunctionsForMode build
 * candidate lists and filter them through it. Screen lookups switch on AppScreen ordinals, so they
 * depend on the declaration order of that enum. A separate pair of parallel lists holds model
 * names and IDs, filled by registerCameraModels.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;

import app.analytics.ConnectivityCheck;

import app.util.EventCodeMapper;

import audio.AudioLevelMapper;

import app.libversion.MultiHelper;

import java.util.ArrayList;
import java.util.Collections;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/**
 *  カメラヘルパークラス
 *
 */
public abstract class CameraHelper {

    // ********************************************************************************
    // public 変数
    // ********************************************************************************

    public static final EOSCamera    camera       = new EOSCamera(null);
    /**
     * Display names kept in parallel with cameraIds: the name at index i belongs to the ID at the
     * same index. The lists stay aligned only because addCameraModel appends to both and
     * registerCameraModels reverses both.
     */
    public static final ArrayList<String> cameraNames  = new ArrayList<>();
    /**
     * Public and mutable with no duplicate check, so any code that adds to or removes from it
     * directly must change cameraNames the same way to keep the indices paired.
     */
    public static final ArrayList<Integer> cameraIds   = new ArrayList<>();

    // ********************************************************************************
    // public メソッド
    // ********************************************************************************

    /**
     * 機種名とデバイスIDを一覧に追加する
     *
     * @param cameraName カメラの機種名
     * @param cameraId カメラのデバイス ID
     */
    public static void addCameraModel(String cameraName, int cameraId) {
        // Appends the ID and then the name, so each call grows both lists by one and an equal
        // index always means the same model. Registering an ID that is already present leaves two
        // entries for it.
        cameraIds.add(cameraId);
        cameraNames.add(cameraName);
    }

    /**
     * 表示しているカメラで起動可能なアプリの一覧を取得する
     *
     * @param deviceId カメラのデバイスID
     * @return 起動可能なアプリの一覧
     */
    public static ArrayList<AppScreen> getAppFunctions(int deviceId) {
        // Starts from the fixed set of six companion-app screens in their display order; the loop
        // below only removes items, so the survivors keep this relative order.
        ArrayList<AppScreen> functions = new ArrayList<>();
        Collections.addAll(functions, AppScreen.APP_CTP, AppScreen.APP_IMAGE_CANON, AppScreen.APP_SPL,
                AppScreen.APP_CANON_CLUB, AppScreen.APP_WEBCAM, AppScreen.APP_NNUT);

        // Walks from the end so that removing index i does not shift the entries still to be
        // visited; a forward loop would skip the element that follows each removal.
        for (int index = functions.size() - 1; index >= 0; index--) {
            if (!isScreenAvailable(deviceId, functions.get(index))) {
                functions.remove(index);
            }
        }

        // The list can be empty when the device supports none of the six, but it is never null.
        return functions;
    }

    /**
     * カメライメージを取得する
     *
     * @param deviceId デバイスID
     * @return カメライメージ
     */
    public static int getCameraImageResId(int deviceId) {

        // IXY 650 m は IXY 650 の画像を使用する
        if (deviceId == 13096) {
            // The model registered with ID 13096 has no drawable of its own, so it reuses the one
            // named for 12989, which is also a registered ID.
            deviceId = 12989;
        }

        // Formats the ID as lowercase hexadecimal with no padding: 12989 becomes "32bd", so the
        // name looked up is "camera_32bd". A negative ID is written as its 32-bit two's-complement
        // form, eight hex digits long.
        @SuppressLint("DefaultLocale") String fileName = String.format("%x", deviceId);
        fileName = "camera_" + fileName;

        // The context is fetched fresh each call; when it is null the lookup is skipped and the
        // default image is used.
        Context context = CCApp.getInstance().getApplicationContext();
        int imageResId = 0;
        // リソースから画像IDを取得
        if (context != null) {
            // getIdentifier resolves the drawable by name at run time and returns 0 when no
            // resource has that name, so giving a model its own image only needs a drawable named
            // with this pattern.
            imageResId = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        }

        // A missing context and a missing drawable both end here, so the method always returns a
        // drawable ID rather than 0.
        if (imageResId == 0) {
            imageResId = R.drawable.top_status_default_camera_image;
        }
        return imageResId;
    }

    /**
     * 機能のボタン画像リソースIDを取得する
     *
     * @param function 取得対象の画面
     * @return リソース画像ID (見つからなかった場合は 0)
     */
    public static int getAppImageResId(AppScreen function) {
        // Stays 0 for any ordinal without a case, which is the documented "not found" value.
        int resId = 0;

        // Maps by ordinal, so reordering or inserting AppScreen constants changes which image each
        // screen gets. Ordinals 4 and 5 share the same image; ordinals 10 to 12 and anything above
        // 20 reach the default and return 0.
        switch (function.ordinal()) {
            case 0:
                resId = R.drawable.top_function_images_btn;
                break;
            case 1:
                resId = R.drawable.top_function_capture_btn;
                break;
            case 2:
                resId = R.drawable.top_function_cyrerel_btn;
                break;
            case 3:
                resId = R.drawable.top_function_ble_remocon_btn;
                break;
            case 4:
            case 5:
                resId = R.drawable.top_function_gps_setting_btn;
                break;
            case 6:
                resId = R.drawable.top_function_camera_datetime_btn;
                break;
            case 7:
                resId = R.drawable.top_function_manual_btn;
                break;
            case 8:
                resId = R.drawable.top_function_livestream_btn;
                break;
            case 9:
                resId = R.drawable.top_function_camera_wifi_btn;
                break;
            case 13:
                resId = R.drawable.top_function_camera_custom_picture_btn;
                break;
            case 14:
                resId = R.drawable.top_function_support_guide_btn;
                break;
            case 15:
                resId = R.drawable.cc_ad_image_ctp;
                break;
            case 16:
                resId = R.drawable.cc_ad_image_ic;
                break;
            case 17:
                resId = R.drawable.cc_ad_image_spl;
                break;
            case 18:
                resId = R.drawable.cc_ad_image_nnut;
                break;
            case 19:
                resId = R.drawable.cc_ad_image_webcam;
                break;
            case 20:
                resId = R.drawable.cc_ad_image_canon_club;
                break;
            default:
                break;
        }

        // Callers must treat 0 as "no image" before passing it on as a resource ID.
        return resId;
    }

    /**
     * 画面の説明テキストを取得する
     *
     * @param deviceId カメラのデバイスID
     * @param function 取得対象の画面
     * @return 説明テキスト (見つからなかった場合は null)
     */
    public static String getIntroductionTextId(int deviceId, AppScreen function) {
        // Non-zero only when one of the branches below has chosen a string resource.
        int resId = 0;

        // One device ID gets its own description for the IMAGE screen, checked before the general
        // table so it takes precedence.
        if (deviceId == -2147482479 && function == AppScreen.IMAGE) {
            resId = R.string.str_top_home_introduction_image_z;
        }
        // When the context is null here, control falls through to the general switch, which then
        // also finds no context and returns null.
        if (resId != 0 && CCApp.getInstance().getApplicationContext() != null) {
            return CCApp.getInstance().getApplicationContext().getResources().getString(resId);
        }

        // Only ordinals 0, 1, 8 and 15 to 20 have descriptions; every other screen sets resId to 0
        // and yields null.
        switch (function.ordinal()) {
            case 0:
                resId = R.string.str_top_home_introduction_image;
                break;
            case 1:
                resId = R.string.str_top_home_introduction_capture;
                break;
            case 8:
                resId = R.string.str_top_home_introduction_livestream;
                break;
            case 15:
                resId = R.string.str_top_app_introduction_mft;
                break;
            case 16:
                resId = R.string.str_top_app_introduction_imagecanon;
                break;
            case 17:
                resId = R.string.str_top_app_introduction_spl;
                break;
            case 18:
                resId = R.string.str_top_app_introduction_nnut;
                break;
            case 19:
                resId = R.string.str_top_app_introduction_webcam;
                break;
            case 20:
                resId = R.string.str_top_app_introduction_canonclub;
                break;
            default:
                resId = 0;
                break;
        }

        // Text is resolved through the application context, so a null context makes the method
        // return null even for screens that have a description.
        if (resId != 0 && CCApp.getInstance().getApplicationContext() != null) {
            return CCApp.getInstance().getApplicationContext().getResources().getString(resId);
        }
        return null;
    }

    /**
     * 機能名を取得する
     *
     * @param function 取得対象の画面
     * @return 機能名
     */
    public static String getAppTitle(AppScreen function) {
        // Starts as the GPS title; ordinals 4 and 5 leave it untouched, so both screens get the
        // same GPS label.
        int resId = R.string.str_top_gps_func;
        // Holds the returned title: a fixed literal for ordinals 15 to 20, a resource string when
        // resId stays non-zero, and null otherwise.
        String cameraModelName = null;

        switch (function.ordinal()) {
            case 0:
                resId = R.string.str_top_image_func;
                break;
            case 1:
                resId = R.string.str_top_capture_func;
                break;
            case 2:
                resId = R.string.str_top_cyrerel_func;
                break;
            case 3:
                resId = R.string.str_top_ble_rc_func;
                break;
            case 4:
            case 5:
                break;
            case 6:
                resId = R.string.str_top_camera_date_time_setting_func;
                break;
            case 7:
                resId = R.string.str_top_func_manual;
                break;
            case 8:
                resId = R.string.str_top_livestream_func;
                break;
            case 9:
                resId = R.string.str_top_camera_wifi_setting_func;
                break;
            case 13:
                resId = R.string.str_top_custom_picture_func;
                break;
            case 14:
                resId = R.string.str_top_func_help_connection_tips;
                break;
            // Ordinals 15 to 20 use fixed literal titles rather than resources, and each sets
            // resId to 0 so the lookup below does not overwrite the literal.
            case 15:
                cameraModelName = "Content Transfer Professional";
                resId = 0;
                break;
            case 16:
                cameraModelName = "image.canon";
                resId = 0;
                break;
            case 17:
                cameraModelName = "SELPHY Photo Layout";
                resId = 0;
                break;
            case 18:
                cameraModelName = "Neural network Upscaling Tool";
                resId = 0;
                break;
            case 19:
                cameraModelName = "EOS Webcam Utility Pro";
                resId = 0;
                break;
            case 20:
                cameraModelName = "Canon Club";
                resId = 0;
                break;
            // Ordinals 10 to 12 and anything above 20 end with resId 0 and no literal, so the
            // method returns null for them.
            default:
                resId = 0;
                break;
        }

        // With no context, resource-based titles come back null while the literal titles for
        // ordinals 15 to 20 are still returned.
        if (resId != 0 && CCApp.getInstance().getApplicationContext() != null) {
            cameraModelName = CCApp.getInstance().getApplicationContext().getResources().getString(resId);
        }
        return cameraModelName;
    }

    /**
     * ホーム画面に表示する機能の一覧を取得する
     *
     * @param deviceId カメラのデバイスID
     * @return 起動可能な機能の一覧
     */
    public static ArrayList<AppScreen> getFunctionsForMode(int deviceId) {
        // A new list on each call, so callers may modify it without affecting later results.
        ArrayList<AppScreen> functions = new ArrayList<>();

        // Most devices get IMAGE then CAPTURE; the one listed ID gets a three-item list with
        // LIVE_STREAM first. The order here is the order the functions are shown.
        if(deviceId != -2147482479) {
            Collections.addAll(functions, AppScreen.IMAGE, AppScreen.CAPTURE);
        } else {
            Collections.addAll(functions, AppScreen.LIVE_STREAM , AppScreen.CAPTURE , AppScreen.IMAGE);
        }

        // An ID of 0 skips filtering and returns IMAGE and CAPTURE unchanged, so the home screen
        // has a default set when no device ID is known.
        if (deviceId != 0) {
            // Iterates backwards for the same reason as getAppFunctions: each removal leaves the
            // unvisited lower indices in place.
            for (int index = functions.size() - 1; index >= 0; index--) {
                if (!isScreenAvailable(deviceId, functions.get(index))) {
                    functions.remove(index);
                }
            }
        }

        // Never null; for a non-zero ID it may be empty if isScreenAvailable rejects every
        // candidate.
        return functions;
    }

    /**
     * フォルダ名を取得する(Language対応)
     *
     * @return Languageフォルダ名
     */
    public static String getLanguageFolder() {
        // Uses the application object itself as the context here, while the other methods go
        // through getApplicationContext.
        Context context = CCApp.getInstance();

        // Default folder, kept when the context is null or when the Language string matches none
        // of the cases below.
        String folderName = "en.lproj";
        // 言語設定からフォルダ名を決定
        if (context != null) {
            // The folder follows the app's own localized R.string.Language value, so it changes
            // with whichever resource set the platform selects for the current locale. String
            // switches match exactly and case-sensitively, so "PT-BR" and "zh-CN" must appear in
            // that form.
            String language = context.getResources().getString(R.string.Language);
            switch (language) {
                case "JA":
                    folderName = "ja.lproj";
                    break;
                case "FR":
                    folderName = "fr.lproj";
                    break;
                case "DE":
                    folderName = "de.lproj";
                    break;
                case "PT-BR":
                    folderName = "pt-BR.lproj";
                    break;
                // The key and the folder name need not share a form: the "zh-CN" value maps to a
                // folder named "zh-Hans.lproj".
                case "zh-CN":
                    folderName = "zh-Hans.lproj";
                    break;
                case "KO":
                    folderName = "ko.lproj";
                    break;
                case "RU":
                    folderName = "ru.lproj";
                    break;
                case "IT":
                    folderName = "it.lproj";
                    break;
                case "UK":
                    folderName = "uk.lproj";
                    break;
                case "ES":
                    folderName = "es.lproj";
                    break;
                case "TR":
                    folderName = "tr.lproj";
                    break;
            }
        }

        // Always returns a folder name, never null.
        return folderName;
    }

    /**
     * 対象機種のカメラと接続しているかを確認する
     *
     * @return boolean 確認結果True：接続している　False：接続していない
     */
    public static boolean isConnectedToCamera() {
        // Reads the live connection from EOSCore rather than the shared scratch camera, so this
        // check is not affected by setCurrentCamera.
        EOSCamera connected = EOSCore.instance.camera;
        // All three conditions must hold, a camera present, connected, and with a selected volume,
        // before the model ID is even looked at; failing any of them returns false.
        if (connected != null && connected.connected && connected.hasSelectedVolume()) {
            // Only two model IDs count as the target models; any other connected model falls
            // through to false.
            switch (connected.modelId) {
                case -2147482524:
                case -2147482523:
                    return true;
                default:
                    break;
            }
        }
        // Reached for no camera, no connection, no selected volume, or a model outside the two IDs
        // above.
        return false;
    }

    /**
     * デバイスIDに対応するコードを取得する
     *
     * @param event デバイスID
     * @return 対応するコード (一覧の機種で一致するものがなければ0)
     */
    public static int getCameraProperty(int event) {
        // 54042624 is rewritten to 54001664 before the lookup, so both IDs resolve to the same
        // table entry.
        if (event == 54042624) {
            event = 54001664;
        }

        // The listed IDs are the same thirty that setCurrentCamera flags as mapped; they are
        // resolved through the code table, and every other ID goes to EOSCamera.
        switch (event) {
            case 53870592:
            case 54001664:
            case 54042624:
            case 54067200:
            case 54525952:
            case 54657024:
            case 54788096:
            case 54919168:
            case 54984704:
            case 55115776:
            case 55836672:
            case 55902208:
            case 56098816:
            case 56164352:
            case 56623104:
            case 56688640:
            case 56885248:
            case 57016320:
            case 57081856:
            case 57671680:
            case 57999360:
            case 58195968:
            case 58261504:
            case 58720256:
            case 58851328:
            case 58916864:
            case 59047936:
            case 59244544:
            case 59965440:
            case 60096512:
                // 対応表からコードを取得
                for (int entry : EventCodeMapper.codes(31)) {
                    if (AudioLevelMapper.getEventCode(entry) == event) {
                        return AudioLevelMapper.getLevel(entry);
                    }
                }
                // A listed ID with no matching entry returns 0 here instead of falling back to
                // EOSCamera.
                return 0;
            default:
                // Uses a fresh EOSCamera instance rather than the shared camera, so this path
                // leaves camera.modelId and isMappedModel as they were.
                return new EOSCamera(null).getProductId(event);
        }
    }

    /**
     * カメラのタイプを取得
     *
     * @param deviceId カメラのデバイスID
     * @return 0、1 または -1
     */
    public static int getCameraType(int deviceId) {
        // Overwrites the shared camera's ID and mapped flag; the switch below reads the value just
        // written.
        setCurrentCamera(deviceId);

        // Stays -1 for any ID that is in neither list and not in the mapped subset checked in the
        // default branch.
        int deviceType = -1;
        switch(camera.modelId) {
            case -2147482809:
            case -2147482800:
            case 57933824:
            case 58982400:
            case 60030976:
            case 60358656:
            case 67174400:
            case 67239936:
            case 67305472:
            case 67436544:
            case 67502080:
            case 67567616:
            case 68157440:
            case 68419584:
            case 68550656:
            case 68616192:
            case 68681728:
                deviceType = 0;
                break;

            case -2147482807:
            case -2147482733:
            case -2147482620:
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482574:
            case 1042:
            case 60227584:
            case 60293120:
            case 60358657:
            case 1074258372:
                deviceType = 1;
                break;

            default:
                // Only mapped IDs reach the extra check: of the thirty mapped IDs, the seven
                // listed here give 0 and the rest give -1. For example 58720256 gives 0, while
                // 54001664 is mapped but not listed and gives -1.
                if (camera.isMappedModel) {
                    int id = camera.modelId;
                    if (id == 58720256 || id == 58851328 || id == 58916864 || id == 59047936 || id == 59244544
                            || id == 59965440 || id == 60096512) {
                        deviceType = 0;
                    }
                }
                break;
        }
        return deviceType;
    }

    /**
     * 機種ID、名前を追加
     */
    public static void registerCameraModels() {
        // A name string may hold several names for one ID, separated by newline characters.
        // Calling this method a second time appends the whole set again, because addCameraModel
        // does not check for duplicates.
        CameraHelper.addCameraModel("IXY 430F\nIXUS 245 HS", 12893);
        CameraHelper.addCameraModel("PowerShot S110", 12891);
        CameraHelper.addCameraModel("EOS 6D", 12880);
        CameraHelper.addCameraModel("IXY 610F\nPowerShot ELPH 330 HS\nIXUS 255 HS", 12904);
        CameraHelper.addCameraModel("IXY 110F\nPowerShot ELPH 130 IS\nIXUS 140", 12901);
        CameraHelper.addCameraModel("PowerShot N", 12894);
        CameraHelper.addCameraModel("PowerShot SX280 HS", 12895);
        CameraHelper.addCameraModel("PowerShot SX275 HS", 12899);
        CameraHelper.addCameraModel("PowerShot SX510 HS", 12919);
        CameraHelper.addCameraModel("IXY 620F", 12921);
        CameraHelper.addCameraModel("IXY 100F\nPowerShot ELPH 120 IS\nIXUS 135", 12902);
        CameraHelper.addCameraModel("PowerShot A3500 IS\nPowerShot A3550 IS", 12897);
        CameraHelper.addCameraModel("EOS 70D", 12883);
        CameraHelper.addCameraModel("PowerShot G16", 12916);
        CameraHelper.addCameraModel("PowerShot S120", 12917);
        CameraHelper.addCameraModel("PowerShot S200", 12920);
        CameraHelper.addCameraModel("EOS M2", 12915);
        CameraHelper.addCameraModel("PowerShot SX700 HS", 12933);
        CameraHelper.addCameraModel("PowerShot SX600 HS", 12934);
        CameraHelper.addCameraModel("IXY 630\nPowerShot ELPH 340 HS\nIXUS 265 HS", 12937);
        CameraHelper.addCameraModel("PowerShot G1 X Mark II", 12931);
        CameraHelper.addCameraModel("PowerShot N100", 12930);
        CameraHelper.addCameraModel("PowerShot G7 X", 12957);
        CameraHelper.addCameraModel("PowerShot SX60 HS", 12954);
        CameraHelper.addCameraModel("EOS 7D Mark II", 12911);
        CameraHelper.addCameraModel("PowerShot N2", 12958);
        CameraHelper.addCameraModel("PowerShot SX710 HS", 12966);
        CameraHelper.addCameraModel("PowerShot SX610 HS", 12967);
        CameraHelper.addCameraModel("PowerShot SX530 HS", 12959);
        CameraHelper.addCameraModel("EOS M3", 12953);
        CameraHelper.addCameraModel("EOS Kiss X8i\nEOS Rebel T6i\nEOS 750D", 12961);
        CameraHelper.addCameraModel("EOS 8000D\nEOS Rebel T6s\nEOS 760D", 12928);
        CameraHelper.addCameraModel("IXY 640\nPowerShot ELPH 350 HS\nIXUS 275 HS", 12971);
        CameraHelper.addCameraModel("EOS 5Ds", 12949);
        CameraHelper.addCameraModel("EOS 5Ds R", 12975);
        CameraHelper.addCameraModel("PowerShot G3 X", 12968);
        CameraHelper.addCameraModel("EOS M10", 12960);
        CameraHelper.addCameraModel("PowerShot G5 X", 12979);
        CameraHelper.addCameraModel("PowerShot G9 X", 12978);
        CameraHelper.addCameraModel("IXY 190\nPowerShot ELPH 190 IS\nIXUS 180/182", 12992);
        CameraHelper.addCameraModel("PowerShot SX420 IS", 12991);
        CameraHelper.addCameraModel("EOS 80D", 12948);
        CameraHelper.addCameraModel("PowerShot SX720 HS", 12994);
        CameraHelper.addCameraModel("PowerShot SX540 HS", 12990);
        CameraHelper.addCameraModel("EOS-1D X Mark II", 12946);
        CameraHelper.addCameraModel("PowerShot G7 X Mark II", 12988);
        CameraHelper.addCameraModel("EOS Kiss X80\nEOS Rebel T6\nEOS 1300D", 12980);
        CameraHelper.addCameraModel("PowerShot SX620 HS", 12995);
        CameraHelper.addCameraModel("IXY 650\nPowerShot ELPH 360 HS\nIXUS 285 HS", 12989);
        CameraHelper.addCameraModel("EOS 5D Mark IV", 12929);
        CameraHelper.addCameraModel("EOS M5", 12987);
        CameraHelper.addCameraModel("PowerShot G9 X Mark II", 12999);
        CameraHelper.addCameraModel("PowerShot SX430 IS\nPowerShot SX432 IS", 13013);
        CameraHelper.addCameraModel("IXY 210\nPowerShot ELPH 200 IS\nIXUS 190", 13011);
        CameraHelper.addCameraModel("iVIS HF R82\nVIXIA HF R80/R82\nLEGRIA HF R86/R87/R88", 13008);
        CameraHelper.addCameraModel("EOS M6", 12997);
        CameraHelper.addCameraModel("EOS 9000D\nEOS 77D", 13003);
        CameraHelper.addCameraModel("EOS Kiss X9i\nEOS Rebel T7i\nEOS 800D", 13001);
        CameraHelper.addCameraModel("PowerShot SX730 HS", 13014);
        CameraHelper.addCameraModel("EOS Kiss X9\nEOS Rebel SL2\nEOS 200D", 13004);
        CameraHelper.addCameraModel("EOS 6D Mark II", 13002);
        CameraHelper.addCameraModel("EOS M100", 13009);
        CameraHelper.addCameraModel("PowerShot G1 X Mark III", 13015);
        CameraHelper.addCameraModel("EOS Kiss X90\nEOS Rebel T7\nEOS 2000D\nEOS 1500D", 13025);
        CameraHelper.addCameraModel("EOS Rebel T100\nEOS 4000D\nEOS 3000D", 13017);
        CameraHelper.addCameraModel("EOS Kiss M\nEOS M50", 13010);
        CameraHelper.addCameraModel("PowerShot SX740 HS", 13028);
        CameraHelper.addCameraModel("EOS R\nEOS Ra", 13018);
        CameraHelper.addCameraModel("PowerShot SX70 HS", 13038);
        CameraHelper.addCameraModel("EOS RP", 13026);
        CameraHelper.addCameraModel("EOS Kiss X10\nEOS Rebel SL3\nEOS 250D\nEOS 200D II", 13033);
        CameraHelper.addCameraModel("PowerShot G5 X Mark II", 13029);
        CameraHelper.addCameraModel("EOS M6 Mark II", 13031);
        CameraHelper.addCameraModel("EOS 90D", 13034);
        CameraHelper.addCameraModel("EOS M200", 13039);
        CameraHelper.addCameraModel("EOS-1D X Mark III", 13032);
        CameraHelper.addCameraModel("EOS Kiss X10i\nEOS Rebel T8i\nEOS 850D", 13041);
        CameraHelper.addCameraModel("EOS R5", 13044);
        CameraHelper.addCameraModel("EOS R6", 13045);
        CameraHelper.addCameraModel("PowerShot ZOOM", 13051);
        CameraHelper.addCameraModel("EOS Kiss M2\nEOS M50 Mark II", 13049);
        CameraHelper.addCameraModel("EOS R3", 13052);
        CameraHelper.addCameraModel("EOS R5 C", 13059);
        CameraHelper.addCameraModel("EOS R7", 13047);
        CameraHelper.addCameraModel("EOS R10", 13048);
        CameraHelper.addCameraModel("EOS R6 Mark II", 13067);
        CameraHelper.addCameraModel("EOS R8", 13068);
        CameraHelper.addCameraModel("EOS R50", 13069);
        CameraHelper.addCameraModel("PowerShot V10", 13070);
        CameraHelper.addCameraModel("EOS R100", 13074);
        CameraHelper.addCameraModel("EOS R5 Mark II", 13076);
        CameraHelper.addCameraModel("EOS R1", 13075);
        CameraHelper.addCameraModel("PowerShot V1", 13073);
        CameraHelper.addCameraModel("EOS R50 V", 13088);
        CameraHelper.addCameraModel("IXY 650 m\nPowerShot ELPH 360 HS A\nIXUS 285 HS A", 13096);
        CameraHelper.addCameraModel("EOS C50", 13095);
        CameraHelper.addCameraModel("EOS R6 Mark III", 13091);
        CameraHelper.addCameraModel("PowerShot G7 X Mark III", 13040);
        CameraHelper.addCameraModel("EOS R6 V", 13092);
        CameraHelper.addCameraModel("EOS R8 Mark II", 13097);

        // Reverses both lists together so they stay index-aligned; afterwards index 0 holds the
        // last registered entry (ID 13097) and the last index holds the first (ID 12893).
        // Reversing only one list would pair names with the wrong IDs.
        Collections.reverse(cameraIds);
        Collections.reverse(cameraNames);
    }

    /**
     * 特殊状態を持つ機種判定
     *
     * @param deviceId カメラのデバイスID
     * @return 対象となるか false(対象外) true(対象)
     */
    public static boolean isSpecialState(int deviceId) {
        // Stays false for every ID except the two cases below.
        boolean result = false;
        // True for exactly two IDs; both also appear in the isSupportedCamera list.
        switch (deviceId) {
            case 1073742360:
            case 1073742375:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * サポートするカメラかどうかの対象判定
     *
     * @param deviceId カメラのデバイスID
     * @return 対象となるか false(対象外) true(対象)
     */
    public static boolean isSupportedCamera(int deviceId) {
        // Sets the shared camera first so the switch reads the ID passed in; that ID stays in
        // camera after the method returns.
        setCurrentCamera(deviceId);

        boolean result = false;
        // Membership in this fixed list is the only test. None of the thirty mapped IDs is listed,
        // so every mapped ID returns false.
        switch (camera.modelId) {
            case -2147482619:
            case -2147482618:
            case -2147482616:
            case -2147482601:
            case -2147482591:
            case -2147482588:
            case -2147482584:
            case -2147482573:
            case -2147482571:
            case -2147482570:
            case -2147482569:
            case -2147482544:
            case -2147482541:
            case -2147482524:
            case -2147482523:
            case -2147482521:
            case -2147482520:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case -2147482479:
            case -2147482475:
            case -2147482474:
            case -2147482473:
            case -2147482472:
            case -2147482346:
            case -2147482345:
            case -2147482344:
            case -2147482301:
            case 1042:
            case 2049:
            case 2052:
            case 2053:
            case 2056:
            case 2065:
            case 2066:
            case 60030976:
            case 60293120:
            case 67567616:
            case 68157440:
            case 68616192:
            case 68681728:
            case 1073742360:
            case 1073742375:
                result = true;
                break;

            default:
                break;
        }
        return result;
    }

    /**
     * 表示しているカメラで有効な画面かどうかを確認する
     *
     * @param deviceId カメラのデバイスID
     * @param function 機能を特定する AppScreen
     * @return boolean 操作可能かどうか
     */
    public static boolean isScreenAvailable(int deviceId, AppScreen function) {
        // Starts false, so any ordinal without a case (10 to 12, or above 20) reports the screen
        // as unavailable.
        boolean availableFunction = false;
        switch (function.ordinal()) {
            // Ordinals 0, 7 and 14 are available on every device, whatever the ID.
            case 0:
            case 7:
            case 14:
                availableFunction = true;
                break;

            // Ordinal 1 depends on the display-mode support that the shared camera reports once
            // the ID has been set.
            case 1:
                setCurrentCamera(deviceId);
                availableFunction = camera.isDisplayModeSupported();
                break;

            // Some cases switch on camera.modelId after setCurrentCamera and others on deviceId
            // directly; both hold the same value here, since setCurrentCamera copies the ID
            // unchanged.
            case 2:
                setCurrentCamera(deviceId);
                switch (camera.modelId) {
                    case -2147482591:
                    case -2147482588:
                    case -2147482584:
                    case -2147482573:
                    case -2147482571:
                    case -2147482570:
                    case -2147482569:
                    case -2147482544:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482520:
                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482472:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1042:
                    case 2049:
                    case 2052:
                    case 2053:
                    case 2056:
                    case 2065:
                    case 2066:
                    case 1073742360:
                    case 1073742375:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            case 3:
                // Ordinal 3 checks a fixed ID list without calling setCurrentCamera, so the shared
                // camera keeps whatever state the previous check left.
                switch (deviceId) {
                    case -2147482591:
                    case -2147482584:
                    case -2147482573:
                    case -2147482571:
                    case -2147482570:
                    case -2147482569:
                    case -2147482544:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482520:
                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482479:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482472:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1042:
                    case 2049:
                    case 2052:
                    case 2053:
                    case 2056:
                    case 2065:
                    case 2066:
                    case 60030976:
                    case 60293120:
                    case 67567616:
                    case 68157440:
                    case 68616192:
                    case 68681728:
                    case 1073742360:
                    case 1073742375:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            // Ordinal 4 takes GPS support from the camera object's own answer, while ordinal 5
            // below uses a fixed list, so the two can differ for the same ID.
            case 4:
                setCurrentCamera(deviceId);
                availableFunction = camera.isGpsSupported();
                break;

            case 5:
                switch (deviceId) {
                    case -2147482601:
                    case -2147482591:
                    case -2147482588:
                    case -2147482573:
                    case -2147482571:
                    case -2147482570:
                    case -2147482569:
                    case -2147482541:
                    case -2147482524:
                    case -2147482523:
                    case -2147482521:
                    case -2147482520:
                    case -2147482496:
                    case -2147482495:
                    case -2147482489:
                    case -2147482479:
                    case -2147482474:
                    case -2147482473:
                    case -2147482472:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1042:
                    case 2049:
                    case 2052:
                    case 2053:
                    case 2056:
                    case 2065:
                    case 2066:
                    case 60293120:
                    case 68616192:
                    case 68681728:
                    case 1073742360:
                    case 1073742375:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            case 6:
                setCurrentCamera(deviceId);
                // Any date-time support value other than 3 counts as available.
                if (camera.getDateTimeSupport() != 3) {
                    availableFunction = true;
                }
                break;

            case 8:
                // The live-stream screen is limited to these six IDs.
                switch (deviceId) {
                    case -2147482479:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482346:
                    case -2147482301:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            case 9:
                setCurrentCamera(deviceId);
                switch (camera.modelId) {
                    case -2147482479:
                    case -2147482475:
                    case -2147482474:
                    case -2147482473:
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1073742375:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            case 13:
                setCurrentCamera(deviceId);
                // Only four IDs offer ordinal 13.
                switch (camera.modelId) {
                    case -2147482346:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            case 15:
                setCurrentCamera(deviceId);
                // This list includes IDs that isSupportedCamera rejects, such as 1073742356, so
                // availability here does not imply the camera is supported elsewhere.
                switch (camera.modelId) {
                    case -2147482840:
                    case -2147482591:
                    case -2147482584:
                    case -2147482544:
                    case -2147482541:
                    case -2147482495:
                    case -2147482475:
                    case -2147482474:
                    case -2147482345:
                    case -2147482344:
                    case -2147482301:
                    case 1073742356:
                    case 1073742360:
                    case 1073742372:
                    case 1073742374:
                    case 1073742375:
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;

            case 16:
                // When ConnectivityCheck reports a restriction, the screen is unavailable for
                // every ID.
                if (ConnectivityCheck.isRestricted()) {
                    break;
                }
                // The list is inverted: the IDs named here are excluded, and every other ID,
                // including ones that appear nowhere else, is available. Adding an ID to this list
                // hides the screen for it.
                switch (deviceId) {
                    case -2147482999:
                    case -2147482878:
                    case -2147482843:
                    case -2147482840:
                    case -2147482809:
                    case -2147482800:
                    case -2147482795:
                    case -2147482750:
                    case -2147482733:
                    case -2147482623:
                    case -2147482620:
                    case -2147482619:
                    case -2147482616:
                    case -2147482601:
                    case -2147482584:
                    case -2147482521:
                    case 53870592:
                    case 54001664:
                    case 54042624:
                    case 54067200:
                    case 54525952:
                    case 54657024:
                    case 54788096:
                    case 54919168:
                    case 54984704:
                    case 55115776:
                    case 55836672:
                    case 55902208:
                    case 56098816:
                    case 56164352:
                    case 56623104:
                    case 56688640:
                    case 56885248:
                    case 57016320:
                    case 57081856:
                    case 57671680:
                    case 57933824:
                    case 57999360:
                    case 58195968:
                    case 58261504:
                    case 58720256:
                    case 58851328:
                    case 58916864:
                    case 58982400:
                    case 59047936:
                    case 59244544:
                    case 59965440:
                    case 60030976:
                    case 60096512:
                    case 60293120:
                    case 67305472:
                    case 67567616:
                    case 68616192:
                    case 1074258372:
                        break;
                    default:
                        availableFunction = true;
                        break;
                }
                break;

            case 17:
            case 18:
                // Ordinals 17 and 18 are shown for every ID except this one.
                if (deviceId != -2147482479) {
                    availableFunction = true;
                }
                break;

            case 19: {
                MultiHelper.getInstance();
                // The region comes from MultiHelper's country code, matched exactly and
                // case-sensitively against the cases below.
                String countryCode = MultiHelper.getCountryCode();
                // Ordinal 19 needs two tests to pass: the region must not be one of the four
                // excluded codes, and the device ID must be in the inner list.
                switch (countryCode) {
                    // 提供対象外の地域
                    case "BY":
                    case "CN":
                    case "IR":
                    case "RU":
                        break;
                    default:
                        switch (deviceId) {
                            case -2147482999:
                            case -2147482878:
                            case -2147482840:
                            case -2147482809:
                            case -2147482807:
                            case -2147482800:
                            case -2147482750:
                            case -2147482733:
                            case -2147482623:
                            case -2147482620:
                            case -2147482619:
                            case -2147482618:
                            case -2147482616:
                            case -2147482601:
                            case -2147482591:
                            case -2147482590:
                            case -2147482588:
                            case -2147482584:
                            case -2147482574:
                            case -2147482573:
                            case -2147482571:
                            case -2147482570:
                            case -2147482569:
                            case -2147482544:
                            case -2147482541:
                            case -2147482524:
                            case -2147482523:
                            case -2147482520:
                            case -2147482496:
                            case -2147482495:
                            case -2147482489:
                            case -2147482479:
                            case -2147482475:
                            case -2147482474:
                            case -2147482473:
                            case -2147482472:
                            case -2147482346:
                            case -2147482345:
                            case -2147482344:
                            case -2147482301:
                            case 1042:
                            case 2052:
                            case 2053:
                            case 2056:
                            case 2065:
                            case 2066:
                                availableFunction = true;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            }

            case 20: {
                MultiHelper.getInstance();
                String countryCode = MultiHelper.getCountryCode();
                // Ordinal 20 depends only on the region: this is an allow list, so any country
                // code not named here gives false, whatever the device ID.
                switch (countryCode) {
                    // 提供対象の地域
                    case "AT":
                    case "BE":
                    case "CH":
                    case "CZ":
                    case "DE":
                    case "DK":
                    case "EE":
                    case "ES":
                    case "FI":
                    case "FR":
                    case "GB":
                    case "HU":
                    case "IE":
                    case "IT":
                    case "LT":
                    case "LU":
                    case "LV":
                    case "NL":
                    case "NO":
                    case "PL":
                    case "PT":
                    case "SE":
                    case "SK":
                        availableFunction = true;
                        break;
                    default:
                        break;
                }
                break;
            }

            default:
                break;
        }
        // Each case only ever sets the flag to true, so a case with no match leaves the initial
        // false.
        return availableFunction;
    }

    /**
     * Videoモード撮像可能機種
     *
     * @param deviceId カメラのデバイスID
     * @return 対象となるか false(対象外) true(対象)
     */
    public static boolean isVideoCapable(int deviceId) {
        // Sets the shared camera so the mapped flag below reflects this ID.
        setCurrentCamera(deviceId);

        boolean result = false;
        // Mapped IDs are never video capable; among the rest only 1074258372 is excluded. For
        // example 54001664 gives false, while 1042 gives true.
        if (!camera.isMappedModel) {
            result = !(camera.modelId == 1074258372);
        }
        return result;
    }

    /**
     * 物理カメラかどうか
     *
     * @param deviceId カメラのデバイスID
     * @return 対象となるか false(対象外) true(対象)
     */
    public static boolean isPhysicalCamera(int deviceId) {
        // Overwrites the shared camera before the switch, as the other checks do.
        setCurrentCamera(deviceId);

        boolean result = false;
        // Thirteen IDs count; any other ID, including every mapped one, returns false.
        switch (camera.modelId) {
            case -2147482524:
            case -2147482523:
            case -2147482496:
            case -2147482495:
            case -2147482489:
            case -2147482475:
            case -2147482474:
            case -2147482473:
            case -2147482346:
            case -2147482345:
            case -2147482344:
            case -2147482301:
            case 1073742375:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * 判定用カメラのデバイスIDとフラグを設定
     *
     * @param deviceId カメラのデバイスID
     */
    public static void setCurrentCamera(int deviceId) {
        // Writes to the single shared camera, so each call replaces whatever the previous check
        // left there, and code that reads camera.modelId sees the last ID passed to any method
        // that calls this one. It must run before a check reads camera fields.
        camera.modelId = deviceId;
        // Flags the thirty IDs that getCameraProperty resolves through its code table. Every other
        // ID clears the flag, so a true value from an earlier call does not carry over.
        camera.isMappedModel = switch (deviceId) {
            case 53870592, 54001664, 54042624, 54067200, 54525952, 54657024, 54788096, 54919168, 54984704,
                    55115776, 55836672, 55902208, 56098816, 56164352, 56623104, 56688640, 56885248, 57016320,
                    57081856, 57671680, 57999360, 58195968, 58261504, 58720256, 58851328, 58916864, 59047936,
                    59244544, 59965440, 60096512 -> true;
            default -> false;
        };
    }
}
