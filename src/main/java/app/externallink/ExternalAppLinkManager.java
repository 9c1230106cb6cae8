/*
 * Links this app with partner apps: it tracks the chosen partner app and link mode, decides
 * whether image linking is on, and passes image lists to a companion app through a content
 * provider. Availability and selection both compare each partner's installed version code with the
 * minVersionCode in the static EXTERNAL_APPS table. Per-app select counts and the last chosen
 * package live in AppPreferences. sendImageList calls isImageLinkEnabled, which calls
 * loadLinkSettings, before it starts an ImageListUploadTask thread that writes to uploadUri. The
 * instance kept on CCApp clears a mode-2 or mode-3 selection on core event 3.
 */
package app.externallink;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;
import com.fenrovex.eos.EventType;
import com.fenrovex.eos.CameraEventListener2;
import com.fenrovex.eos.CameraEventTask2;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraModels;

import app.connect.CameraConnectManager;
import imagelink.ImageLinkNotifier;
import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.EventCodeMapper;

/*
 * External app link manager.
 */
public final class ExternalAppLinkManager implements CameraEventListener2 {
    /**
     * Table of the three partner apps, filled in the static initializer; hasAvailableApp and
     * ExternalAppSelectView walk it in index order.
     */
    public static final ExternalAppInfo[] EXTERNAL_APPS;
    /**
     * Target of the VIEW intent that isImageLinkEnabled and sendImageList resolve to test whether
     * the companion app can be launched.
     */
    public static final Uri LAUNCH_URI;

    public boolean enabled = true;
    public AccountCheckResult lastResult = null;
    public boolean connecting = false;
    /**
     * Starts at 4, the value resetSelection restores; selectLinkApp accepts a new choice only
     * while it is 4, and isImageLinkEnabled returns false while it is 1.
     */
    public int linkMode = 4;
    /**
     * Set only by a successful selectLinkApp and cleared by resetSelection; getLinkMessage
     * compares it by reference with pendingApp.
     */
    public ExternalAppInfo selectedApp = null;
    public String pendingPackageName = null;
    /**
     * While this is non-null, onCameraEvent leaves the current selection in place.
     */
    public Intent pendingIntent = null;
    public int appCount = 0;
    public String lastLinkPackage = null;
    public String deviceName = "";
    public ExternalAppInfo pendingApp = null;
    public String pendingMessage = "";
    /** The import request of a partner app (CCExternalActivity): its JSON's format and sender. */
    public int formatVersion;
    public String fromAppName;
    /** Ids of the partner app's requests: the current one, the linked one and one waiting. */
    public String executionId;
    public String linkedExecutionId;
    public String pendingExecutionId;
    /**
     * Provider row read by loadLinkSettings; settingsProjection names its single column.
     */
    public final Uri settingsUri = Uri.parse("content://jp.co.fenrovex.ic.ccimagecanon/cc_settings_share");
    public final String[] settingsProjection = {"settings_json"};
    /**
     * Destination of the list_json row that ImageListUploadTask inserts.
     */
    public final Uri uploadUri = Uri.parse("content://jp.co.fenrovex.ic.ccimagecanon/cc_upload_files_share");

    public ExternalAppLinkManager() {
        // The bus holds this listener until finalize removes it, and delivers EOS_CORE_EVENT
        // events to onCameraEvent.
        EventBus.instance.addListener(EventType.EOS_CORE_EVENT, this);
    }

    /**
     * Creates the manager on the first call and stores it on the CCApp instance, so later calls
     * return that stored object.
     */
    public static ExternalAppLinkManager getInstance() {
        CCApp app = CCApp.getInstance();
        if (app.externalAppLinkManager == null) {
            app.externalAppLinkManager = new ExternalAppLinkManager();
        }
        return app.externalAppLinkManager;
    }

    /**
     * Maps the ordinal of the app's type to its own preference key: 0 reads the CPIS key, 1 the
     * SPL key and 2 the TESTAPP key. A null app, missing preferences or any other ordinal gives 0,
     * the same value as an app that was never selected.
     */
    public static int getSelectCount(ExternalAppInfo externalAppInfo) {
        if (externalAppInfo != null) {
            int appType = EventCodeMapper.ordinal(externalAppInfo.type);
            if (appType != 0) {
                if (appType != 1) {
                    if (appType == 2) {
                        SharedPreferences preferences = AppPreferences.instance.preferences;
                        if (preferences != null) {
                            return preferences.getInt("EXTERNAL_APP_TESTAPP_SELECT_COUNT", 0);
                        }
                    }
                } else {
                    SharedPreferences preferences = AppPreferences.instance.preferences;
                    if (preferences != null) {
                        return preferences.getInt("EXTERNAL_APP_SPL_SELECT_COUNT", 0);
                    }
                }
            } else {
                SharedPreferences preferences = AppPreferences.instance.preferences;
                if (preferences != null) {
                    return preferences.getInt("EXTERNAL_APP_CPIS_SELECT_COUNT", 0);
                }
            }
        }
        return 0;
    }

    /** Returns true if any external app is installed in a usable version or can be obtained from the store. */
    public static boolean hasAvailableApp() {
        // Returns at the first entry that qualifies, so the entries after it are not queried.
        for (int index = 0; index < 3; index++) {
            ExternalAppInfo externalAppInfo = EXTERNAL_APPS[index];
            PackageManager packageManager = CCApp.getInstance().getPackageManager();
            int versionCode;
            if (packageManager != null) {
                // getPackageInfo throws NameNotFoundException when the package is not installed,
                // and that case becomes -1 below.
                try {
                    // lower 32 bits of the long version code
                    versionCode = (int) (PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(externalAppInfo.packageName, 1)) & 0xffffffffL);
                } catch (PackageManager.NameNotFoundException e) {
                    versionCode = -1;
                }
            } else {
                versionCode = -1;
            }
            // An installed version at or above minVersionCode qualifies, and so does any entry
            // with an installUrl even when it is not installed; the -1 of a missing package passes
            // the version test only if minVersionCode is -1 or lower.
            if (versionCode >= externalAppInfo.minVersionCode || externalAppInfo.installUrl != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the package as the last selected app, then stores the app's select count plus one
     * under the key for its type, so a stored count of 4 becomes 5. Each write is committed at
     * once. With no editor nothing is written, and a type ordinal other than 0, 1 or 2 updates
     * only the last-selected package.
     */
    public static void incrementSelectCount(ExternalAppInfo externalAppInfo) {
        AppPreferences appPreferences = AppPreferences.instance;
        SharedPreferences.Editor lastEditor = appPreferences.editor;
        if (lastEditor != null) {
            lastEditor.putString("EXTERNAL_LAST_SELECTED_APP_PACKAGE", externalAppInfo.packageName);
            appPreferences.editor.commit();
        }
        // The count is read before the write, so the new value builds on the stored one.
        int select_count = getSelectCount(externalAppInfo) + 1;
        int appType = EventCodeMapper.ordinal(externalAppInfo.type);
        if (appType == 0) {
            SharedPreferences.Editor editor = appPreferences.editor;
            if (editor != null) {
                editor.putInt("EXTERNAL_APP_CPIS_SELECT_COUNT", select_count);
                appPreferences.editor.commit();
                return;
            }
            return;
        }
        if (appType != 1) {
            if (appType != 2) {
                return;
            }
            SharedPreferences.Editor editor2 = appPreferences.editor;
            if (editor2 != null) {
                editor2.putInt("EXTERNAL_APP_TESTAPP_SELECT_COUNT", select_count);
                appPreferences.editor.commit();
                return;
            }
            return;
        }
        SharedPreferences.Editor editor3 = appPreferences.editor;
        if (editor3 != null) {
            editor3.putInt("EXTERNAL_APP_SPL_SELECT_COUNT", select_count);
            appPreferences.editor.commit();
        }
    }

    /**
     * Clears the last check result and the connecting flag, and leaves the selected app and the
     * link mode as they are.
     */
    public final void resetLinkState() {
        this.lastResult = null;
        this.connecting = false;
    }

    /**
     * Drops the pending app that getLinkMessage compares with the selected one.
     */
    public final void clearPending() {
        this.pendingApp = null;
        this.pendingMessage = null;
    }

    /**
     * Hands a list of image ids to the companion app. An empty list, a missing context or a null
     * or empty masked MAC address ends the call with no effect. When linking is enabled, the
     * notifier gets the camera's model name and the upload runs on a new thread, so this method
     * returns before the provider write.
     */
    public final void sendImageList(ArrayList imageIds, String cameraSerialNumber, String cameraAddress, int cameraModelId) {
        if (!imageIds.isEmpty()) {
            Context applicationContext = CCApp.getInstance().getApplicationContext();
            if (applicationContext != null) {
                String cameraMacAddress = CameraConnectManager.maskMacAddress(cameraAddress);
                if (cameraMacAddress != null && !cameraMacAddress.isEmpty()) {
                    if (!getInstance().isImageLinkEnabled()) {
                        Intent intent = new Intent("android.intent.action.VIEW", LAUNCH_URI);
                        intent.setFlags(268435456);
                        // With linking off, the notifier gets a null model and false only when the
                        // launch URI has a handler; otherwise the call returns without a message.
                        if (intent.resolveActivity(applicationContext.getPackageManager()) != null) {
                            ImageLinkNotifier.instance.showResult(null, false);
                            return;
                        }
                    } else {
                        ImageLinkNotifier.instance.showResult(CameraModels.getModelName(cameraModelId), true);
                        // The UUID is read here on the calling thread and handed to the task,
                        // which writes it as RenneRiaUUID.
                        String renneRiaUuid = AppPreferences.instance.getUuid();
                        new Thread(new ImageListUploadTask(this, applicationContext, cameraSerialNumber, cameraMacAddress, cameraModelId, renneRiaUuid, imageIds)).start();
                    }
                }
            }
        }
    }

    /**
     * Returns to the no-selection state: linkMode 4 lets selectLinkApp accept a new app. The
     * linked execution id and the pending package and intent are dropped along with it.
     */
    public final void resetSelection() {
        this.linkMode = 4;
        this.selectedApp = null;
        this.linkedExecutionId = null;
        this.pendingPackageName = null;
        this.pendingIntent = null;
    }

    /** Reads the link settings shared by the companion app and validates them. */
    public final AccountCheckResult loadLinkSettings() {
        new Handler(Looper.getMainLooper());
        Context applicationContext = CCApp.getInstance().getApplicationContext();
        if (applicationContext == null) {
            return new AccountCheckResult(142);
        }
        ContentResolver contentResolver = applicationContext.getContentResolver();
        if (contentResolver == null) {
            return new AccountCheckResult(115);
        }
        String settingsJson;
        try {
            Cursor queryCursor = contentResolver.query(this.settingsUri, this.settingsProjection, null, null, null);
            settingsJson = null;
            if (queryCursor != null) {
                // Only the first row is read; if the column is absent, settingsJson stays null.
                if (queryCursor.moveToFirst()) {
                    int columnIndex = queryCursor.getColumnIndex("settings_json");
                    if (columnIndex >= 0) {
                        settingsJson = queryCursor.getString(columnIndex);
                    }
                }
                queryCursor.close();
            }
        } catch (SecurityException e) {
            return new AccountCheckResult(115);
        } catch (Exception e) {
            return new AccountCheckResult(115);
        }
        if (settingsJson != null && !settingsJson.isEmpty()) {
            try {
                JSONObject jSONObject = new JSONObject(settingsJson);
                // All three keys are read before any check, so a missing key gives 105 even where
                // another check would also fail.
                int formatVersion = jSONObject.getInt("FormatVersion");
                String string = jSONObject.getString("RenneRiaUUID");
                boolean settingEnabled = jSONObject.getBoolean("SettingEnabled");
                // With all keys present, the checks run in this order: a FormatVersion above 1
                // gives 107, then a false SettingEnabled gives 116, then a UUID that differs from
                // the app's own gives 117. For example, FormatVersion 2 with SettingEnabled false
                // yields 107.
                if (formatVersion > 1) {
                    return new AccountCheckResult(107);
                }
                if (!settingEnabled) {
                    return new AccountCheckResult(116);
                }
                if (!string.equals(AppPreferences.instance.getUuid())) {
                    return new AccountCheckResult(117);
                }
            } catch (JSONException e) {
                return new AccountCheckResult(105);
            }
            return AccountCheckResult.SUCCESS;
        }
        return new AccountCheckResult(116);
    }

    @Override
    public final void onCameraEvent(Object source, CameraEventTask2 cameraEventTask2) {
        switch (cameraEventTask2.value) {
            case 3:
                if (this.pendingIntent != null) {
                    return;
                }
                int mode = this.linkMode;
                if (mode == 3 || mode == 2) {
                    resetSelection();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        EventBus.instance.removeListener(this);
        super.finalize();
    }

    /**
     * Picks a user message from the ordinal of result.code. A null result, a missing context or an
     * ordinal with no case gives null.
     */
    public final String getLinkMessage(AccountCheckResult result) {
        if (result != null) {
            Context applicationContext = CCApp.getInstance().getApplicationContext();
            if (applicationContext != null) {
                int resultType = EventCodeMapper.ordinal(result.code);
                if (resultType == 0) {
                    EOSCamera camera = EOSCore.instance.camera;
                    ArrayList list = CameraConnectManager.INSTANCE.bleController.getCamerasByFilter(3);
                    // Any registered camera connected over BLE or a connected EOS camera counts as
                    // connected.
                    if (list != null && !list.isEmpty() || camera != null && camera.connected) {
                        return applicationContext.getString(R.string.str_external_start_link_mode_connected);
                    }
                    return applicationContext.getString(R.string.str_external_start_link_mode_unconnected);
                }
                // Ordinals 106 and 110 map straight to fixed messages with no further checks.
                if (resultType == 106) {
                    return applicationContext.getString(R.string.str_external_update_cc);
                }
                if (resultType == 110) {
                    return applicationContext.getString(R.string.str_external_disable_link_mode_back_top);
                }
                // Ordinal 112 gives the replace message only when a pending app exists and is a
                // different object from a non-null selected app; otherwise it falls through to
                // null.
                if (resultType == 112) {
                    Context applicationContext1 = CCApp.getInstance().getApplicationContext();
                    if (applicationContext1 != null) {
                        ExternalAppInfo pending = pendingApp;
                        if (pending != null) {
                            ExternalAppInfo selected = this.selectedApp;
                            if (selected != null && pending != selected) {
                                return applicationContext1.getString(R.string.str_external_replace_link_app);
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * All three must hold: a handler for the launch URI, linkMode other than 1, and a successful
     * loadLinkSettings. The provider query runs only after the first two pass, and it runs on the
     * caller's thread.
     */
    public final boolean isImageLinkEnabled() {
        Intent intent = new Intent("android.intent.action.VIEW", LAUNCH_URI);
        intent.setFlags(268435456);
        if (intent.resolveActivity(CCApp.getInstance().getPackageManager()) != null) {
            if (this.linkMode != 1) {
                return AccountCheckResult.isSuccess(loadLinkSettings());
            }
        }
        return false;
    }

    /**
     * Modes 1 and 4, or a null app, give 2. An existing selection (linkMode not 4) gives 111. A
     * device SDK below the app's minSdkVersion gives 110. An installed version code below
     * minVersionCode gives 109, and a missing package counts as -1. linkMode and selectedApp
     * change only on success, so a refused call leaves the earlier state intact.
     */
    public final AccountCheckResult selectLinkApp(int mode, ExternalAppInfo app) {
        if (mode != 1 && mode != 4 && app != null) {
            if (linkMode != 4) {
                return AccountCheckResult.of(111);
            }
            if (Build.VERSION.SDK_INT < app.minSdkVersion) {
                return AccountCheckResult.of(110);
            }
            PackageManager packageManager = CCApp.getInstance().getPackageManager();
            int versionCode;
            if (packageManager != null) {
                try {
                    versionCode = (int) (PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(app.packageName, 1)) & 0xffffffffL);
                } catch (PackageManager.NameNotFoundException e) {
                    versionCode = -1;
                }
            } else {
                versionCode = -1;
            }
            if (versionCode >= app.minVersionCode) {
                linkMode = mode;
                this.selectedApp = app;
                return AccountCheckResult.SUCCESS;
            }
            return AccountCheckResult.of(109);
        }
        return AccountCheckResult.of(2);
    }

    static {
        // The array order set below, not the order in which entries are constructed, is what
        // hasAvailableApp and the select view see; the first entry is created inline at index 0.
        ExternalAppInfo externalAppInfo = new ExternalAppInfo(1, "jp.co.fenrovex.bsd.ad.pixmaprint", "jp.co.fenrovex.bsd.ad.pixmaprint.action.CCSERVICE", R.string.str_common_app_name_cpis, R.string.str_external_app_description_cpis, 242, 27000, "market://details?id=jp.co.fenrovex.bsd.ad.pixmaprint", 16, 402653184);
        ExternalAppInfo externalAppInfo2 = new ExternalAppInfo(3, "jp.co.fenrovex.ic.externaltest.externalcomapp", "jp.co.fenrovex.ic.externaltest.externalcomapp.VIEW", 0, R.string.str_external_app_description_testapp, 1, 0, null, 3, 268435456);
        ExternalAppInfo[] externalAppInfoArr = new ExternalAppInfo[3];
        EXTERNAL_APPS = externalAppInfoArr;
        EXTERNAL_APPS[0] = new ExternalAppInfo(2, "jp.co.fenrovex.ic.photolayout", "jp.co.fenrovex.ic.photolayout.CCSERVICE", R.string.str_common_app_name_spl, R.string.str_external_app_description_spl, 2041000000, 2041000000, null, 31, 268435456);
        EXTERNAL_APPS[1] = externalAppInfo;
        EXTERNAL_APPS[2] = externalAppInfo2;
        LAUNCH_URI = Uri.parse("jp.co.fenrovex.ic.imagecanon.cclaunch://");
    }
}
