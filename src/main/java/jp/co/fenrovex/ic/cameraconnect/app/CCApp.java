/*
 * Application subclass whose onCreate runs the app's one-time startup and whose other methods
 * track foreground state and handle teardown. onCreate binds the shared AppPreferences to the
 * default preferences, runs upgrade migrations keyed on the last-opened version, and only then
 * records the current version. It then applies theme, log and firmware locations, checks region
 * flags against analytics and consent, and reads the build number from an asset. Last, it starts
 * EOSCore and subscribes to EventBus under the instance lock that onTerminate also takes.
 * updateAppLifeState keeps appLifeState and forwards real changes to SceneController and, once one
 * exists, the lifeStateNotifier.
 */
package jp.co.fenrovex.ic.cameraconnect.app;

import apiconfig.ApiVersionConfig;
import android.text.TextUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Debug;
import android.preference.PreferenceManager;
import android.util.Xml;

import androidx.emoji2.text.s_2;

import app.analytics.ConnectivityCheck;
import app.analytics2.CameraAnalytics;
import app.renneria.RenneRiaManager;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.externallink.ExternalAppLinkManager;
import app.fcm.InAppNoticeManager;
import app.fcm.UserDataTask;
import app.libversion.MultiHelper;
import app.nordatra.FirmwareManager;
import androidx.appcompat.app.AppCompatDelegate;
import app.scene.ActivityTracker;
import app.scene.AppVisibility;
import app.scene.SceneController;

import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.CameraEventListener2;
import com.google.android.gms.internal.measurement.g1_2;
import com.google.android.gms.internal.measurement.v0_2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.ImageResizeType;
import jp.co.fenrovex.ic.cameraconnect.common.ThemeType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements CameraEventListener2 so that EventBus can deliver core and camera events straight to
 * the application object, which onCreate registers for both event types.
 */
public class CCApp extends Application implements CameraEventListener2 {
    /**
     * Assigned by the constructor, so it points at the running application from the moment the
     * platform builds it, before onCreate runs.
     */
    public static CCApp instance = null;

    /**
     * Stays null until the end of onCreate's synchronized block; until then updateAppLifeState
     * changes state but sends no notification.
     */
    public s_2 lifeStateNotifier = null;
    /**
     * Starting at FOREGROUND means a first foreground report (state 1) is treated as no change and
     * is ignored.
     */
    public AppVisibility appLifeState = AppVisibility.FOREGROUND;
    /** ビルド番号文字列 */
    public String buildNumber = "NONE";

    public ExternalAppLinkManager externalAppLinkManager = null;
    /**
     * Set to true by every delivered event; nothing in this class resets it to false.
     */
    public boolean eventReceived;

    /**
     * デフォルトのコンストラクタ
     */
    public CCApp () {
        // The platform creates the Application before any other component, so code in onCreate,
        // such as the log path setup, can already reach it through getInstance.
        instance = this;
    }

    /**
     * アプリケーションライフ状態変更処理
     */
    public static void updateAppLifeState(final CCApp app, final int state, final Activity activity) {
        // Becomes true only when the state actually flips, so repeated reports of the same state
        // trigger no notification.
        boolean notify = false;
        // The single-pass loop lets each break skip the SceneController call when the state is
        // unchanged or unknown.
        do
        {
            /* バックグランドになった場合 */
            if (state == 0) {
                // Example: appLifeState is FOREGROUND and state 0 arrives; it becomes BACKGROUND,
                // SceneController is told and notify is set. A second state 0 breaks here and does
                // nothing.
                if (app.appLifeState == AppVisibility.BACKGROUND) {
                    break;
                }
                app.appLifeState = AppVisibility.BACKGROUND;
                notify = true;
            } else if (state == 1) {
                /* フォアグランドになった場合 */
                if (app.appLifeState == AppVisibility.FOREGROUND) {
                    break;
                }
                app.appLifeState = AppVisibility.FOREGROUND;
                notify = true;
            } else {
                // Any state other than 0 or 1 leaves appLifeState, SceneController and the
                // notifier untouched.
                break;
            }

            /* 表示シーン管理に状態を通知 */
            SceneController.instance.setAppState(app.appLifeState, activity);
        } while(false);

        // Both conditions are needed: a real change and a notifier, which exists only once
        // onCreate has finished its EOSCore setup.
        if (notify && app.lifeStateNotifier != null) {
            s_2.B(app.getApplicationContext(), app.appLifeState,
                          "CC_NOTIFY_APP_LIFE_STATE");
        }
    }

    /**
     * 本クラスのインスタンスを取得する.
     *
     * @return 本クラスのインスタンス
     */
    public static synchronized CCApp getInstance() {
        // Returns the reference the constructor stored; it is null only before the Application
        // object exists.
        return instance;
    }

    /**
     * Built lazily by getExternalAppManager and only read or written inside that synchronized
     * method.
     */
    private jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager externalAppManager;

    /**
     * The application's one link manager for external apps; made on first use.
     */
    public synchronized jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager getExternalAppManager() {
        // Because the getter is synchronized on the application, concurrent first callers still
        // end up sharing a single manager.
        if (externalAppManager == null) {
            externalAppManager = new jp.co.fenrovex.ic.cameraconnect.external.CCExternalAppManager();
        }
        return externalAppManager;
    }

    /*
     * カメライベント通知を受け付ける
     * @param   obj     [I/ ] コールバックコンテキスト
     * @param   event   [I/ ] イベント情報
     * @return  なし
     */
    @Override
    public final void onCameraEvent(Object obj, CameraEventTask2 event) {
        // The flag is set for every event of either registered type, before the event value is
        // looked at.
        this.eventReceived = true;
        int value = event.value;
        if (value == 2) {
            return;
        }
        if (value == 3) {
            return;
        }
    }

    /*
     * アプリケーションが最初に起動されたときに呼び出されます。
     * @param   なし
     * @return  なし
     */
    @Override
    public final void onCreate() {
        // AppPreferences must have its context, preferences and editor set here before any of its
        // getters or setters below are called; every later preference step depends on these three
        // fields.
        AppPreferences pref = AppPreferences.instance;
        pref.context = getApplicationContext();
        pref.preferences = PreferenceManager.getDefaultSharedPreferences(pref.context);
        // One editor is shared by every step below, and each step commits at once so that later
        // reads through pref.preferences see the new value.
        pref.editor = pref.preferences.edit();

        // 古いバージョンからアップグレードする際の処理
        if (pref.preferences == null || !pref.preferences.getBoolean("APP_INHERIT_V1_DATA", false)) {
            // スマートデバイス名称に前回のニックネームを引き継ぐ
            String nickName = pref.preferences.getString("NickName", null);
            // Carries the old NickName value over as the smart device name; if there was no old
            // value the current name is kept.
            if (nickName != null) {
                if (pref.editor != null) {
                    pref.editor.putString("APP_SET_SMART_DEVICE_NAME", nickName);
                    pref.editor.commit();
                }
            }
            // 前回の位置情報付加設定を引き継ぐ
            String gpsTag = pref.preferences.getString("DeleteGioTag", null);
            // Only an old value of exactly "0" turns deleting location data off; any other or
            // missing value keeps the current setting.
            if (gpsTag != null && gpsTag.equals("0")) {
                pref.setDeleteGpsInfo(false);
            }
            // データ引継ぎ完了
            if (pref.editor != null) {
                // Setting this flag stops the version 1 carry-over from running again on later
                // launches.
                pref.editor.putBoolean("APP_INHERIT_V1_DATA", true);
                pref.editor.commit();
            }
        }
        // 画像リサイズ設定の変更
        if (MultiHelper.isVersionNewer("2.1.20", pref.getLastOpenVersion())) {
            // Runs when isVersionNewer reports 2.1.20 as newer than the last-opened version; this
            // comparison, like the others below, must happen before APP_LAST_OPEN_VERSION is
            // overwritten further down.
            pref.setResizeType(ImageResizeType.IMAGE_RESIZE_TYPE_SELECT);
        }
        // バージョン 3.0.0 より前から更新したときの接続履歴の移行処理
        if (MultiHelper.isVersionNewer("3.0.0", pref.getLastOpenVersion())) {
            // 接続履歴を ConnectHistory 用にマイグレーションする
            ArrayList<CameraInfo> history = ConnectHistory.instance.getHistory();
            // migrateArrayList ends up with one entry per masked MAC address; cameraList holds the
            // firmware-target records parsed from the older preference file.
            ArrayList<CameraInfo> migrateArrayList = new ArrayList<CameraInfo>();
            ArrayList<Map<String, String>> cameraList = new ArrayList<Map<String, String>>();

            Context context = pref.context;
            SharedPreferences preferences = context.getSharedPreferences("FIRM_UP_TARGET_CAMERA", Context.MODE_PRIVATE);
            // Reads slots cameraList1 to cameraList20 and skips missing ones. Each value is
            // comma-separated KEYvalue pairs:
            // "FIRM_UP_TARGET_CAMERA_NAMEabc,FIRM_UP_TARGET_CAMERA_PRODUCT_ID1A" gives NAME to
            // "abc" and PRODUCT_ID to "1A".
            for (int cameraIndex = 1; cameraIndex <= 20; ++cameraIndex) {
                if (preferences.contains("cameraList" + cameraIndex)) {
                    String text = preferences.getString("cameraList" + cameraIndex, null);
                    String[] separateList = text.split(",");
                    HashMap<String, String> cameraFields = new HashMap<String, String>();
                    for (int separateIndex = 0; separateIndex < separateList.length; ++separateIndex) {
                        String separateText = separateList[separateIndex];
                        // Because startsWith has already matched, indexOf returns 0 and the
                        // substring just strips the key prefix. Pieces that match none of the
                        // eight prefixes are dropped.
                        if (separateText.startsWith("FIRM_UP_TARGET_CAMERA_NAME")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_CAMERA_NAME") + "FIRM_UP_TARGET_CAMERA_NAME".length());
                            cameraFields.put("FIRM_UP_TARGET_CAMERA_NAME", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_CAMERA_NICKNAME")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_CAMERA_NICKNAME") + "FIRM_UP_TARGET_CAMERA_NICKNAME".length());
                            cameraFields.put("FIRM_UP_TARGET_CAMERA_NICKNAME", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_CAMERA_MAC_ADDRESS")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_CAMERA_MAC_ADDRESS") + "FIRM_UP_TARGET_CAMERA_MAC_ADDRESS".length());
                            cameraFields.put("FIRM_UP_TARGET_CAMERA_MAC_ADDRESS", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION") + "FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION".length());
                            cameraFields.put("FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_CAMERA_MODEL_ID")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_CAMERA_MODEL_ID") + "FIRM_UP_TARGET_CAMERA_MODEL_ID".length());
                            cameraFields.put("FIRM_UP_TARGET_CAMERA_MODEL_ID", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_CAMERA_PRODUCT_ID")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_CAMERA_PRODUCT_ID") + "FIRM_UP_TARGET_CAMERA_PRODUCT_ID".length());
                            cameraFields.put("FIRM_UP_TARGET_CAMERA_PRODUCT_ID", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION") + "FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION".length());
                            cameraFields.put("FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION", separateText);
                        } else if (separateText.startsWith("FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION")) {
                            separateText = separateText.substring(separateText.indexOf("FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION") + "FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION".length());
                            cameraFields.put("FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION", separateText);
                        }
                    }
                    // A map is added even when no piece matched, so cameraList can hold empty
                    // records.
                    cameraList.add(cameraFields);
                }
            }

            /*
             * Update CameraInfo
             *
             * - If there are multiple cameras with the same MAC address, merge their information.
             * - Entries with specific model IDs are skipped.
             */
            for (int i = history.size() - 1; i >= 0; --i) {
                // The loop walks history from the end and inserts new entries at index 0, so
                // distinct cameras keep their order: [A,B,C] gives C, then B,C, then A,B,C.
                CameraInfo orig = history.get(i);
                final int modelId = orig.modelId;
                // The USB flag of the current entry; it is ORed into the merged entry's USB flag
                // below.
                final boolean reconnecting = orig.useUsb;
                // Entries with either of these two model IDs are left out of the migrated history
                // entirely.
                if (modelId == 0x3180000 || modelId == 0x3240000) {
                    continue;
                }

                // Duplicate detection compares masked addresses, so entries whose raw addresses
                // mask to the same text are merged.
                String macAddress = CameraConnectManager.maskMacAddress(orig.macAddress);
                // True only when none of BLE, USB or NFC was used, and it is then stored as the
                // manual Wi-Fi flag. For example, an entry with only useNfc set gives false.
                boolean wifiFlag = (orig.useBle || reconnecting || orig.useNfc) ? false : true;

                boolean migrate = true;
                for (int j = 0; j < migrateArrayList.size(); ++j) {
                    CameraInfo oldCameraInfo = migrateArrayList.get(j);

                    // If the MAC addresses are the same, merge the entries
                    if (macAddress.equals(oldCameraInfo.macAddress)) {
                        // Merging ORs the four connection flags and sums the counts (3 and 2 give
                        // 5). Name, nickname, date and model ID come from the entry already
                        // stored, which is the one later in history since the loop runs backwards;
                        // the SSID is taken from the current entry only if it was a Wi-Fi
                        // connection. Product ID 0 and the null firmware fields are filled in by
                        // the next pass.
                        CameraInfo migrateInfo = ConnectHistory.create(
                            oldCameraInfo.modelName,
                            oldCameraInfo.nickName,
                            macAddress,
                            oldCameraInfo.serialNumber,

                            oldCameraInfo.useNfc || orig.useNfc,
                            oldCameraInfo.useBle || orig.useBle,
                            oldCameraInfo.useUsb || reconnecting,
                            oldCameraInfo.useManualWifi || wifiFlag,

                            oldCameraInfo.date,
                            oldCameraInfo.connectionCount + orig.connectionCount,

                            oldCameraInfo.modelId,

                            0,
                            wifiFlag ? orig.ssid : oldCameraInfo.ssid,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false,
                            false
                        );

                        // Update the entry
                        migrateArrayList.set(j, migrateInfo);
                        // Marks the camera as merged so the block below does not add a second
                        // entry for the same address.
                        migrate = false;
                        break;
                    }
                }

                // migrateArrayList does not contain the corresponding macAddress, so add it
                if (migrate == true) {
                    CameraInfo migrateInfo = ConnectHistory.create(
                        orig.modelName,
                        orig.nickName,
                        macAddress,
                        null,

                        orig.useNfc,
                        orig.useBle,
                        orig.useUsb,
                        wifiFlag,

                        orig.date,
                        orig.connectionCount,
                        orig.modelId,

                        0,
                        orig.ssid,
                        null,
                        null,
                        null,
                        null,
                        null,
                        false,
                        false
                    );
                    // Inserting at the front is what keeps the migrated list in history order
                    // despite the backward loop.
                    migrateArrayList.add(0, migrateInfo);
                }
            }

            /* 対象カメラの情報を更新 */
            for (int migrateIndex = 0; migrateIndex < migrateArrayList.size(); ++migrateIndex) {
                // Second pass: each migrated camera takes the first firmware record whose MAC
                // matches, ignoring case, and keeps its merged fields unchanged when no record
                // matches.
                CameraInfo info = migrateArrayList.get(migrateIndex);

                int j;
                for (j = 0; j < cameraList.size(); ++j) {
                    Map<String, String> cameraInfo = cameraList.get(j);
                    if (info.macAddress.equalsIgnoreCase(cameraInfo.get("FIRM_UP_TARGET_CAMERA_MAC_ADDRESS"))) {
                        // A matched record must carry its product ID as hex text, so "1A" becomes
                        // 26. Integer.parseInt of a missing or non-hex value throws
                        // NumberFormatException, and nothing in onCreate catches it.
                        CameraInfo cameraInfoUpdate = ConnectHistory.create(
                            info.modelName,
                            info.nickName,
                            info.macAddress,
                            info.serialNumber,

                            info.useNfc,
                            info.useBle,
                            info.useUsb,
                            info.useManualWifi,

                            info.date,
                            info.connectionCount,

                            info.modelId,

                            Integer.parseInt(cameraInfo.get("FIRM_UP_TARGET_CAMERA_PRODUCT_ID"), 16),
                            info.ssid,
                            cameraInfo.get("FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION"),
                            cameraInfo.get("FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION"),
                            cameraInfo.get("FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION"),
                            null,
                            null,
                            false,
                            false
                        );
                        // Replaces the migrated entry in place; the break at the next line means
                        // later records with the same MAC are never looked at.
                        migrateArrayList.set(migrateIndex, cameraInfoUpdate);
                        break;
                    }
                }
            }

            /* 過去の設定に含まれる接続済みカメラ情報を消去 */
            cameraList.clear();
            preferences = context.getSharedPreferences("FIRM_UP_TARGET_CAMERA", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Clearing the editor removes every key in FIRM_UP_TARGET_CAMERA once the commit below
            // runs, so the old slot records are gone after migration.
            editor.clear();
            for (int cameraIndex = 0; cameraIndex < cameraList.size(); ++cameraIndex) {
                String text;
                Map<String, String> cameraInfo = cameraList.get(cameraIndex);
                text = "FIRM_UP_TARGET_CAMERA_NAME" + cameraInfo.get("FIRM_UP_TARGET_CAMERA_NAME") + ",";
                text += "FIRM_UP_TARGET_CAMERA_NICKNAME" + cameraInfo.get("FIRM_UP_TARGET_CAMERA_NICKNAME") + ",";
                text += "FIRM_UP_TARGET_CAMERA_MAC_ADDRESS" + cameraInfo.get("FIRM_UP_TARGET_CAMERA_MAC_ADDRESS") + ",";
                text += "FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION" + cameraInfo.get("FIRM_UP_TARGET_CAMERA_FIRMWARE_VERSION") + ",";
                text += "FIRM_UP_TARGET_CAMERA_MODEL_ID" + cameraInfo.get("FIRM_UP_TARGET_CAMERA_MODEL_ID") + ",";
                text += "FIRM_UP_TARGET_CAMERA_PRODUCT_ID" + cameraInfo.get("FIRM_UP_TARGET_CAMERA_PRODUCT_ID") + ",";
                if (cameraInfo.get("FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION") != null) {
                    text += "FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION" + cameraInfo.get("FIRM_UP_TARGET_NOTIFIED_RELEASED_VERSION") + ",";
                }
                if (cameraInfo.get("FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION") != null) {
                    text += "FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION" + cameraInfo.get("FIRM_UP_TARGET_NOTIFIED_DOWNLOADED_VERSION") + ",";
                }
                editor.putString("cameraList" + (cameraIndex + 1), text);
            }
            // commit writes synchronously, so the file is updated before the connection history is
            // rebuilt below.
            editor.commit();

            /* 接続履歴を更新 */
            {
                /* 古い履歴を削除 */
                ConnectHistory.instance.getHistory().clear();
                // The in-memory list and the stored history string are both emptied before
                // re-adding, so migrated entries replace the old ones instead of joining them.
                pref.setCameraConnectionHistory("");

                if (migrateArrayList.isEmpty() == false) {
                    // Set only when at least one camera survived migration; the camera-swipe coach
                    // flag below additionally needs two or more.
                    pref.migratedHistoryExists = true;
                    if (migrateArrayList.size() > 1) {
                        if (pref.editor != null) {
                            pref.editor.putBoolean("DISP_TOP_COACH_CAMERA_SWIPE", true);
                            pref.editor.commit();
                        }
                    }
                }

                // Entries go to ConnectHistory in migrated-list order, one addOrUpdate call each.
                for (int migrateIndex = 0; migrateIndex < migrateArrayList.size(); ++migrateIndex) {
                    CameraInfo info = migrateArrayList.get(migrateIndex);
                    ConnectHistory.instance.addOrUpdate(info);
                }
            }
        }

        // アプリの更新のインストール後最初の起動で、前回のウォークスルーの実行状態をクリア
        if (MultiHelper.isVersionNewer("3.4.0", pref.getLastOpenVersion())) {
            // Clears the walkthrough-done flag on the first launch after an update that
            // isVersionNewer reports as crossing 3.4.0.
            pref.setWalkThroughDone(false);
        }

        if (MultiHelper.isVersionNewer("3.4.0", pref.getLastOpenVersion())) {
            if (pref.editor != null) {
                // Under the same 3.4.0 check, the stored RENNERIA_UUID is overwritten with an
                // empty string.
                pref.editor.putString("RENNERIA_UUID", "");
                pref.editor.commit();
            }
        }

        // インストールまたはアップグレードした場合、最終アプリバージョンを更新
        String appVersion = pref.getAppVersionName();
        if (pref.editor != null) {
            // Must stay after every isVersionNewer check above; written earlier, those checks
            // would compare against the current version and the migrations would not run.
            pref.editor.putString("APP_LAST_OPEN_VERSION", appVersion);
            pref.editor.commit();
        }

        // テーマの設定値を反映
        ThemeType theme = pref.getThemeType();
        // Uses AppCompatDelegate's night-yes mode for dark and night-no mode for light; any other
        // theme value leaves the default night mode unchanged.
        if (theme == ThemeType.DARK) {
            AppCompatDelegate.setDefaultNightMode(2);
        } else if (theme == ThemeType.LIGHT) {
            AppCompatDelegate.setDefaultNightMode(1);
        }

        // The platform's onCreate runs only after the preference migrations and theme setup have
        // finished.
        super.onCreate();

        if (pref.preferences != null) {
            pref.preferences.getBoolean("DEBUG_LOG_OUTPUT", false);
        }

        Debug.isDebuggerConnected();

        // ログ出力先を設定
        Context context = CCApp.getInstance().getApplicationContext();
        if (context != null) {
            // Log files go to a log folder under the app's external files directory; the path is
            // set only when an application context is available.
            AppLog.instance.installPath = context.getExternalFilesDir(null) + "/log";
        }

        // ファームアップイメージの格納先と、保存済みファームウェアの一覧
        FirmwareManager firmwareManager = FirmwareManager.INSTANCE;
        // The directory is set and created first because scanFirmwareFiles reads from it; mkdirs
        // does nothing if it already exists.
        firmwareManager.firmwareDir = new File(getFilesDir(), "firmware");
        firmwareManager.firmwareDir.mkdirs();
        firmwareManager.firmwareEntries = firmwareManager.scanFirmwareFiles();

        // EOSCoreの設定値を適用
        EOSCore.applySetting(0x10000000, 0);

        // ライセンス表記の表示状態を設定
        boolean isChina = ConnectivityCheck.isChina();
        // Korea is detected by an exact, case-sensitive match of the country code against "KR".
        boolean isKorea = MultiHelper.getCountryCode().equals("KR");
        SharedPreferences localePrefs = pref.preferences;
        // A stored flag that is missing, or preferences that are null, count as false. So the
        // branch runs when either region differs from what was stored, including the first run
        // inside China or Korea.
        if (isChina != (localePrefs != null ? localePrefs.getBoolean("APP_LOCALE_CHINA", false) : false)
                || isKorea != (localePrefs != null ? localePrefs.getBoolean("APP_LOCALE_KOREA", false) : false)) {
            // 中国リージョン設定を更新
            if (isChina != (localePrefs != null ? localePrefs.getBoolean("APP_LOCALE_CHINA", false) : false)) {
                if (pref.editor != null) {
                    pref.editor.putBoolean("APP_LOCALE_CHINA", isChina);
                    pref.editor.commit();
                }
                // A change of the China flag in either direction makes the user agree to the EULA
                // again.
                pref.setEulaAgreed(false);

                if (isChina) {
                    // 中国版に変更した場合：トークンをクリア
                    RenneRiaManager.getInstance().clearTokens();

                    // Entering the China region clears stored tokens, calls finalize on the notice
                    // manager and then starts UserDataTask on a new thread; onCreate does not wait
                    // for that thread.
                    InAppNoticeManager inAppNoticeManager = InAppNoticeManager.instance;
                    inAppNoticeManager.finalize();

                    Thread thread = new Thread(new UserDataTask(inAppNoticeManager, 4));
                    thread.start();
                }
            }

            // 韓国リージョン設定を更新
            if (isKorea != (localePrefs != null ? localePrefs.getBoolean("APP_LOCALE_KOREA", false) : false)) {
                // A Korea change only updates its own flag here. Like a China change, it still
                // goes on to hide the license and consent screens and to turn analytics consent
                // off in the lines below.
                if (pref.editor != null) {
                    pref.editor.putBoolean("APP_LOCALE_KOREA", isKorea);
                    pref.editor.commit();
                }
            }

            // ライセンス表記を非表示にする
            pref.setAgreementShown(false);

            // オプトイン/オプトアウトも非表示にする
            pref.setConsentLicenseShownVersion(0);

            // 解析の同意状態をリセット
            MultiHelper.applyAnalyticsConsent(false, null, null);
        } else {
            // 解析データ収集の設定を反映
            boolean analyticsEnabled = pref.isFirebaseAnalyticsAgreed();
            CameraAnalytics analytics = CameraAnalytics.INSTANCE;
            // With the region unchanged, the saved analytics agreement is applied to both the
            // logging flag and the analytics measurement object, so the two match at startup.
            analytics.loggingEnabled = analyticsEnabled;
            g1_2 measurement = analytics.firebaseAnalytics.a;
            Boolean enabled = analyticsEnabled;
            measurement.a(new v0_2(measurement, enabled));
        }

        /*
         * Get the version from the build file
         */
        final AssetManager assetManager = getResources().getAssets();
        // Parsing stops at the first end tag, so the number element must come before any closing
        // tag. For <build><number>12</number></build> the parser passes build, reaches number,
        // reads text "12", consumes its end tag and stops. With
        // <build><v>1</v><number>12</number></build> it stops at the closing v and buildNumber
        // stays "NONE".
        try {
            InputStream inputStream = assetManager.open("cc_build.xml");
            final XmlPullParser xmlPullParser = Xml.newPullParser();
            try {
                xmlPullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xmlPullParser.setInput(inputStream, null);
                while (true) {
                    if (xmlPullParser.next() == XmlPullParser.END_TAG) {
                        break;
                    }
                    if (xmlPullParser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    final String name = xmlPullParser.getName();
                    if (name.equals("number")) {
                        if (xmlPullParser.next() == XmlPullParser.TEXT) {
                            this.buildNumber = xmlPullParser.getText();
                            // Consume end tag
                            xmlPullParser.nextTag();
                            // Found what we are looking for
                            break;
                        }
                    }
                }
            } catch (XmlPullParserException xmlPullParserException) {
                // Parse errors are only printed, so buildNumber keeps whatever value it had, which
                // is "NONE" unless the number was already read.
                xmlPullParserException.printStackTrace();
            } finally {
                // The finally block closes the asset stream whether the parse succeeds or throws.
                inputStream.close();
            }
        } catch (IOException ioException) {
            // A missing asset or a failed read or close is only printed, and startup goes on.
            ioException.printStackTrace();
        }

        String initiatorGUID = "";
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("AESDKSettings", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            initiatorGUID = sharedPref.getString("initiatorGUID", null);
        }

        if (initiatorGUID != null) {
            initiatorGUID.toUpperCase();
        }

        // 画面ライフサイクル監視用コールバック登録
        registerActivityLifecycleCallbacks(new ActivityTracker(this));

        // プリファレンスの内容を一覧化
        ArrayList<String> prefsList = new ArrayList<String>();
        if (pref.preferences != null) {
            for (Map.Entry<String, ?> e : pref.preferences.getAll().entrySet()) {
                prefsList.add(e.toString());
            }
        }

        // Takes the same monitor as onTerminate, so starting the core and registering listeners
        // cannot interleave with tearing them down.
        synchronized (this) {
            EOSCore core = EOSCore.instance;

            // EOSCore初期化
            if (core.started) {
                // A core still running from before is terminated first; the next check reads
                // started again so that init runs after the terminate.
                core.terminate();
            }

            if (!core.started) {
                // The core is initialised with the application first, and only then are its
                // settings and the smart device name applied.
                core.init(this);
                EOSCore.applySetting(0x10008929, null);
                // スマートデバイス名を設定
                core.setNickName(pref.getSmartDeviceName());
                EOSCore.applySetting(0x10000004, 16);
            }

            // EventBus
            EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
            // Events of both types arrive in onCameraEvent, where each one sets eventReceived.
            EventBus.instance.addListener(EventType.EOS_CAMERA_EVENT, this);

            // Created last, so updateAppLifeState begins sending notifications only after the core
            // and the event listeners are set up.
            this.lifeStateNotifier = new s_2(19);
        }

        // 中国版以外
        if (!ConnectivityCheck.isChina()) {
            // This block runs only outside the China region. The API version is set to "v24.0"
            // only when it differs, and the config is always disabled afterwards.
            // APIバージョンを設定
            if (!TextUtils.isEmpty("v24.0") && !java.util.Objects.equals(ApiVersionConfig.apiVersion, "v24.0")) {
                ApiVersionConfig.apiVersion = "v24.0";
            }
            ApiVersionConfig.enabled = false;
        }
    }

    /*
     * アプリケーションが終了したときに呼び出されます。
     * @param   なし
     * @return  なし
     */
    @Override
    public final void onTerminate() {
        EventBus eventBus = EventBus.instance;
        // Clearing the listener collection drops every subscriber on the shared bus, not only this
        // application.
        eventBus.listeners.clear();
        synchronized (this) {
            // Runs under the same lock as onCreate's start-up block, so removing the listener and
            // terminating the core happen as one step.
            eventBus.removeListener(this);

            // EOSCore終了
            EOSCore.instance.terminate();
        }
        // The platform's onTerminate runs only after the bus has been emptied and the core has
        // been terminated.
        super.onTerminate();
    }
}
