package jp.co.fenrovex.ic.cameraconnect.external;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.Log;

import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppModeManager;
import jp.co.fenrovex.ic.cameraconnect.common.CCError;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCBleManager;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.download.CCDownloadManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCExternalAppManager implements EOSEventListener
{
    /*** Static Fields ***/
    public enum APP_ID {
        CPIS,
        IRISTA,
        LIFECAKE,
        TEST
    }
    public enum APP_LINK_MODE {
        LAUNCHED,
        PRE_SELECT,
        TEMPORARY,
        NONE
    }

    /*** Constants ***/
    public static final boolean isSupportExternalAppLink = true;
    public static final boolean isSupportShowStore = true;
    public static final boolean isSupportReplaceApp = true;

    /*** Static Fields ***/
    private static final String ACTION_IMPORT = "jp.co.fenrovex.ic.cameraconnect.action.IMPORT";
    private static final int FORMAT_VERSION = 1;
    private static boolean mIsInitialized = false;

    private static final String STR_FORMAT_VERSION = "FormatVersion";
    private static final String STR_FROM_APP_NAME = "FromAppName";
    private static final String STR_EXECUTION_ID = "ExecutionID";
    private static final String STR_IMAGE_LIST = "ImageList";
    private static final String STR_PATH = "Path";

    public static class EXTERNAL_APP_INFO {
        private APP_ID appId = null;
        private String packageName = null;
        private String launchActionName = null;
        private String appNameStr = null;
        private int appDescriptionStrId = 0;
        private int supportVersionCode = 0;
        private String installURL = null;
        private int minimumSupportOS = 0;
        private int launchFlag = 0;
        public EXTERNAL_APP_INFO(APP_ID appId, String packageName, String launchActionName,
                                 String appNameStr, int appDescriptionStrId,
                                 int supportVersionCode, String installURL,
                                 int minimumSupportOS, int launchFlag) {
            this.appId = appId;
            this.packageName = packageName;
            this.launchActionName = launchActionName;
            this.appNameStr = appNameStr;
            this.appDescriptionStrId = appDescriptionStrId;
            this.supportVersionCode = supportVersionCode;
            this.installURL = installURL;
            this.minimumSupportOS = minimumSupportOS;
            this.launchFlag = launchFlag;
        }

        public APP_ID getAppId() {
            return appId;
        }
        public String getPackageName() {
            return packageName;
        }
        public String getLaunchActionName() {
            return launchActionName;
        }
        public String getAppNameStr() {
            return appNameStr;
        }
        public int getAppDescriptionStrId() {
            return appDescriptionStrId;
        }
        public int getSupportVersionCode() {
            return supportVersionCode;
        }
        public String getInstallURL() {
            return installURL;
        }

        public int getLaunchFlag() {
            return launchFlag;
        }
    }

    private static final EXTERNAL_APP_INFO[] mExternalAppList = new EXTERNAL_APP_INFO[] {
            // CPIS
            new EXTERNAL_APP_INFO(APP_ID.CPIS, "jp.co.fenrovex.bsd.ad.pixmaprint",
                    "jp.co.fenrovex.bsd.ad.pixmaprint.action.CCSERVICE", "Canon PRINT Inkjet/SELPHY",
                    R.string.str_external_app_description_cpis, 242,
                    "market://details?id=jp.co.fenrovex.bsd.ad.pixmaprint", 0x10, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK),
            // irista
            new EXTERNAL_APP_INFO(APP_ID.IRISTA, "com.irista.android", "com.irista.android.action.IMPORT",
                    "Canon irista", R.string.str_external_app_description_irista, 80,
                    null, 0x10, Intent.FLAG_ACTIVITY_NEW_TASK),
            // lifecake
            new EXTERNAL_APP_INFO(APP_ID.LIFECAKE, "com.lifecake.android", "com.lifecake.android.action.SEND_MULTIPLE",
                    "Lifecake", R.string.str_external_app_description_lifecake, 6400,
                    null, 0xf, Intent.FLAG_ACTIVITY_NEW_TASK),
            // TEST
            new EXTERNAL_APP_INFO(APP_ID.TEST, "jp.co.fenrovex.ic.externaltest.externalcomapp",
                    "jp.co.fenrovex.ic.externaltest.externalcomapp.VIEW", "Test App 1",
                    R.string.str_external_app_description_testapp, 1, null, 0x03, Intent.FLAG_ACTIVITY_NEW_TASK),
    };

    /*** Fields ***/
    private boolean mIsPermitLaunchedLink = true;
    private boolean mIsNeedDispMessage = false;
    private CCError mMessageError = null;
    private APP_LINK_MODE mAppLinkMode = APP_LINK_MODE.NONE;
    private EXTERNAL_APP_INFO mLaunchAppInfo = null;
    private String mExecutionId = null;
    private Intent mLaunchIntent = null;
    private int mTempFormatVersion = 0;
    private String mTempAppPackage = null;
    private String mTempExecutionId = "";
    private EXTERNAL_APP_INFO mReplaceAppInfo = null;
    private String mReplaceExecutionId = "";


    /*** Operation Methods (Setter / Getter) ***/

    /**
     * Get method of mLaunchAppInfo
     * @return The launched app info
     */
    public EXTERNAL_APP_INFO getLaunchAppInfo() {
        return mLaunchAppInfo;
    }

    /**
     * The update method of mLaunchAppInfo
     * @param info The launched app info
     */
    public void setLaunchAppInfo(EXTERNAL_APP_INFO info) {
        mLaunchAppInfo = info;
    }


    /*** Operation Methods ***/

    public CCExternalAppManager() {
        // Register EOS event listener.
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
    }
    public static CCExternalAppManager getInstance() {
        return CCApp.getInstance().getExternalAppManager();
    }

    /**
     * Returns the app list to display for external application link.
     * Sort according to the number of times you have selected.
     * @return  App list to display for external application link
     */
    @NonNull
    public ArrayList<EXTERNAL_APP_INFO> createDispAppList() {
        // Get an app list where an application is installed and support link version or install link exists.
        ArrayList<EXTERNAL_APP_INFO> dispAppList = new ArrayList<>();
        for (EXTERNAL_APP_INFO app : mExternalAppList) {
            if (isInstalledLinkSupportVer(app) || app.getInstallURL() != null) {
                // Sort the order of the application according to the number of times it has been selected.
                int selectCount = this.getSelectCount(app);
                int addIndex = 0;
                while(addIndex < dispAppList.size()) {
                    if (selectCount <= this.getSelectCount(dispAppList.get(addIndex))) {
                        addIndex++;
                        continue;
                    }
                    break;
                }
                dispAppList.add(addIndex, app);
            }
        }
        return dispAppList;
    }

    /**
     * Can you get a list of applications that can be displayed for external application links?
     * @return Is it possible to get an application list
     */
    public boolean isExistDispApp()
    {
        boolean isExist = false;
        for (EXTERNAL_APP_INFO app : mExternalAppList) {
            if (isInstalledLinkSupportVer(app) || app.getInstallURL() != null) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * Gets the external application link mode.
     * @return link mode
     */
    public APP_LINK_MODE getAppLinkMode() {
        return mAppLinkMode;
    }

    /**
     * Do we allow transitions from other applications to external application link modes?
     * @return Is transition permission?
     */
    public boolean isPermitLaunchedLink() {
        return mIsPermitLaunchedLink;
    }

    /**
     * Set the permission status of transition by launched.
     * @param isPermit Is it permitted to transition by launched?
     */
    public void setIsPermitLaunchedLink(boolean isPermit) {
        mIsPermitLaunchedLink = isPermit;
    }

    /**
     * Gets the application name of the link source.
     * @return Link source application name
     */
    public String getLaunchAppName() {
        String appNameStr = null;
        if (mLaunchAppInfo != null) {
            appNameStr = mLaunchAppInfo.getAppNameStr();
        }
        return appNameStr;
    }

    /**
     * Gets the intent to start to link.
     * @return Intent for link activation
     */
    public Intent getLaunchIntent() {
        return mLaunchIntent;
    }

    /**
     * clears the intent to start to link.
     */
    private void clearLaunchIntent() {
        mLaunchIntent = null;
    }

    /**
     * Is a message waiting to be displayed?
     * @return Is the subsequent processing required?
     */
    public boolean isNeedDispMessage() {
        return mIsNeedDispMessage;
    }

    /**
     * The update method of mIsNeedDispMessage.
     * @param isNeed
     */
    public void setNeedDispMessage(boolean isNeed) {
        mIsNeedDispMessage = isNeed;
    }

    /**
     * Get error information of message display target.
     * @return Error information to display a message
     */
    public CCError getMessageError() {
        return mMessageError;
    }

    /**
     * Retrieves the message string from the error information.
     * @param error Error information
     * @return Message to display
     */
    public String getMessage(CCError error) {
        if (error == null) {
            return null;
        }
        String message = null;
        Context context = CCApp.getInstance().getApplicationContext();
        if(context != null) {
            switch (error.getError()) {
                // link mode startup successful
                case CC_ERROR_OK:
                    EOSCamera connectedCamera = EOSCore.getInstance().getConnectedCamera();
                    boolean isConnect = CCConnectionManager.getInstance().isExistBleCamera(CCBleManager.BleCameraListType.CONNECTED_CAMERA_LIST);
                    if (!isConnect && (connectedCamera == null || !connectedCamera.isConnected())) {
                        // before connect
                        message = context.getString(R.string.str_external_start_link_mode_unconnected);
                    }
                    else {
                        // after connect
                        message = context.getString(R.string.str_external_start_link_mode_connected);
                    }
                    break;
                // link mode cannot be started in the current state
                case CC_ERROR_EXT_PROHIBIT_STATE:
                    message = context.getString(R.string.str_external_disable_link_mode_back_top);
                    break;
                // already other app launched
                case CC_ERROR_EXT_LAUNCHED_OTHER_APP:
                    message = getReplaceAppString();
                    break;
                // unsupported format version
                case CC_ERROR_EXT_FORMAT_UNSUPPORTED:
                    message = context.getString(R.string.str_external_update_cc);
                    break;
            }
        }
        return message;
    }

    private String getReplaceAppString() {
        String message = null;
        Context context = CCApp.getInstance().getApplicationContext();
        if(context != null
                && mReplaceAppInfo != null
                && mLaunchAppInfo != null) {
            if (mReplaceAppInfo != mLaunchAppInfo) {
                message = context.getString(R.string.str_external_replace_link_app);
            }
        }
        return message;
    }

    /**
     * Check if an app is installed and the corresponding version.
     * @param app Targeted application information
     * @return Whether application is installed compatible version
     */
    public boolean isInstalledLinkSupportVer(EXTERNAL_APP_INFO app) {
        boolean isInstalled = false;
        String packageName = app.getPackageName();
        PackageManager packageManager = CCApp.getInstance().getPackageManager();
        if(packageManager != null)
        {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                if (packageInfo.versionCode >= app.getSupportVersionCode()) {
                    isInstalled = true;
                }
            } catch (PackageManager.NameNotFoundException e) { }
        }
        return isInstalled;
    }

    /**
     * Currently are you in a state where you can transition to the launch link mode?
     * @return Start status at startup
     */
    public boolean isEnableLaunchedLinkApp() {
        boolean isEnable = false;
        // Check the app scene.
        if (CCAppModeManager.getInstance().getAppScene() == CCAppModeManager.CCAppScene.SCENE_INIT
                || CCAppModeManager.getInstance().getAppScene() == CCAppModeManager.CCAppScene.SCENE_TOP
                || CCAppModeManager.getInstance().getAppScene() == CCAppModeManager.CCAppScene.SCENE_IMAGE) {
            // check Transition mode condition.
            if (!CCConnectionManager.getInstance().isNfcTouchTrans()
                    && !CCAppModeManager.getInstance().isPushTransMode()
                    && (CCConnectionManager.getInstance().getHandoverStatus() != CCConnectionManager.HandoverStatus.PREPARING)
                    && (CCConnectionManager.getInstance().getHandoverStatus() != CCConnectionManager.HandoverStatus.PROCESSING)) {
                if (mAppLinkMode != CCExternalAppManager.APP_LINK_MODE.PRE_SELECT
                        && mAppLinkMode != CCExternalAppManager.APP_LINK_MODE.TEMPORARY) {
                    if (isPermitLaunchedLink()) {
                        isEnable = true;
                    }
                }
            }
        }
        return isEnable;
    }

    /**
     * Try to start with external application launch mode.
     * @return Execution result
     */
    public CCError tryStartLaunchedAppMode(Intent intent) {
        CCError error = null;
        EXTERNAL_APP_INFO launchedApp = null;

        if (ACTION_IMPORT.equals(intent.getAction())) {
            if (parseControlCommand(intent.getStringExtra(Intent.EXTRA_TEXT))) {
                if (mTempExecutionId != null && mTempExecutionId.length() > 0) {
                    // Find the app by its package name.
                    for (EXTERNAL_APP_INFO info : mExternalAppList) {
                        if (info.getPackageName().equals(mTempAppPackage)) {
                            launchedApp = info;
                            break;
                        }
                    }
                    if (launchedApp == null) {
                        // An application name you do not know.
                        error = CCError.create(CCError.TYPE.CC_ERROR_EXT_UNKNOWN_APP);
                    }
                } else {
                    // Failure in ExecutionID acquisition
                    error = CCError.create(CCError.TYPE.CC_ERROR_EXT_PARSE_FAILED);
                }
            } else {
                // Parsing failed.
                error = CCError.create(CCError.TYPE.CC_ERROR_EXT_PARSE_FAILED);
            }

            if (launchedApp != null) {
                if (launchedApp == mLaunchAppInfo
                        && (mAppLinkMode == APP_LINK_MODE.LAUNCHED)) {
                    // Applications that have already been linked.
                    if (mTempFormatVersion > FORMAT_VERSION) {
                        // The format version is not supported, so the link is released.
                        error = CCError.create(CCError.TYPE.CC_ERROR_EXT_FORMAT_UNSUPPORTED);
                        setMessageCase(error);
                        clearLaunchedData();
                    } else {
                        mExecutionId = mTempExecutionId;
                        error = CCError.create(CCError.TYPE.CC_ERROR_EXT_LAUNCHED_SAME_APP);
                    }
                } else {
                    if (!isEnableLaunchedLinkApp()) {
                        // Start is prohibited.
                        error = CCError.create(CCError.TYPE.CC_ERROR_EXT_PROHIBIT_STATE);
                        setMessageCase(error);
                    } else if (mTempFormatVersion > FORMAT_VERSION) {
                        // Version is not supported.
                        error = CCError.create(CCError.TYPE.CC_ERROR_EXT_FORMAT_UNSUPPORTED);
                        setMessageCase(error);
                    } else if (mLaunchAppInfo != null) {
                        // Already linked to another app.
                        mReplaceAppInfo = launchedApp;
                        mReplaceExecutionId = mTempExecutionId;
                        error = CCError.create(CCError.TYPE.CC_ERROR_EXT_LAUNCHED_OTHER_APP);
                        setMessageCase(error);
                    }
                }
                if (error == null) {
                    // Launched Succeeded.
                    mAppLinkMode = APP_LINK_MODE.LAUNCHED;
                    mLaunchAppInfo = launchedApp;
                    mExecutionId = mTempExecutionId;
                    // The error that is out means the success of the launch.
                    error = CCError.ERROR_OK;
                    setMessageCase(error);
                }
            }
        } else {
            return CCError.create(CCError.TYPE.CC_ERROR_EXT_ACTION_MISMATCH);
        }
        // Clear temporary data.
        clearTempData();
        return error;
    }

    /**
     * Try to start an external app link mode.
     * @param linkModeMode Link mode
     * @param linkModeAppInfo Start target application information
     * @return Execution result
     */
    public CCError tryStartAppMode(APP_LINK_MODE linkModeMode, EXTERNAL_APP_INFO linkModeAppInfo) {
        // In case of incorrect parameter value.
        if (linkModeMode == APP_LINK_MODE.LAUNCHED
                || linkModeMode == APP_LINK_MODE.NONE
                || linkModeAppInfo == null) {
            return CCError.create(CCError.TYPE.CC_ERROR_PARAMETER);
        }
        // Mode is already starting.
        if (mAppLinkMode != APP_LINK_MODE.NONE) {
            return CCError.create(CCError.TYPE.CC_ERROR_EXT_PROHIBIT_STATE);
        }
        // The OS version is not supported.
        if (Build.VERSION.SDK_INT < linkModeAppInfo.minimumSupportOS) {
            // Your OS version is not supported
            return CCError.create(CCError.TYPE.CC_ERROR_EXT_UNSUPPORT_OS_VERSION);
        }
        // If you do not have the application installed, run recommended processing.
        if (!isInstalledLinkSupportVer(linkModeAppInfo)) {
            // I guess you need to install the app.
            return CCError.create(CCError.TYPE.CC_ERROR_EXT_INSTALL_SUGESTION);
        }
        // Status can be started.
        mAppLinkMode = linkModeMode;
        setLaunchAppInfo(linkModeAppInfo);
        return CCError.ERROR_OK;
    }

    /**
     * Finish external app link mode.
     */
    public void finishExternalAppMode() {
        // Release in-launch data.
        clearLaunchedData();
        // Release in-launch intent.
        clearLaunchIntent();
    }

    /**
     * Create the intent to start the link target application.
     * @return Whether the intent was created
     */
    public boolean createLaunchIntent(EXTERNAL_APP_INFO app) {
        if (app == null) {
            // No target application.
            return false;
        }
        boolean isCreated = false;
        // Create the intent.
        Intent intent = new Intent();

        // Set the flags.
        intent.setFlags(app.getLaunchFlag());
        // Set the action.
        intent.setAction(app.getLaunchActionName());
        // Set the target package.
        intent.setPackage(app.getPackageName());

        // Check if there is a reaction from the intent.
        if(isExistResolveAction(intent))
        {
            // It is decided to call an app.
            // When you set the data and send it, you are done.
            intent.putExtra(Intent.EXTRA_TEXT, createImageInfo());
            isCreated = true;
        }
        else
        {
            intent = null;
        }
        mLaunchIntent = intent;

        return isCreated;
    }

    public boolean isExistResolveAction(Intent intent) {
        if (intent == null) {
            return false;
        }
        boolean isExist = false;
        PackageManager pm = CCApp.getInstance().getPackageManager();
        if(pm != null) {
            if (intent.resolveActivity(pm) != null) {
                isExist = true;
            }
        }
        return isExist;
    }

    public Intent getInstallPageIntent(EXTERNAL_APP_INFO app) {
        Intent intent = null;
        if(app.installURL != null) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(app.installURL));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private String createImageInfo() {
        // Get downloaded image information.
        ArrayList<String> list = CCDownloadManager.getInstance().getSavePathList();
        // Convert the contents to JSON format and create the data as arguments of the intent.
        JSONObject jsonData = createJsonData(list);
        // clears all image information.
        list.clear();
        return jsonData != null ? jsonData.toString() : "NO DATA";
    }

    /**
     * When selecting an app to link to, the user accepts switching;
     * update the data to the new application.
     */
    public void replaceLinkApp() {
        // Update the data.
        if(mAppLinkMode == APP_LINK_MODE.LAUNCHED)
        {
            mLaunchAppInfo = mReplaceAppInfo;
            mExecutionId = mReplaceExecutionId;
        }
        clearReplaceData();
    }

    /**
     * The user cancels the switching when choosing an app to link to.
     */
    public void cancelReplaceLinkApp() {
        clearReplaceData();
    }

    /**
     * Record the selected app and increment its selection count.
     */
    public void updateAppSelectedUserSetting(EXTERNAL_APP_INFO app) {
        if(app == null) {
            return;
        }
        CCUserSetting.getInstance().setLastSelectedAppPackage(app.getPackageName());
        int count = getSelectCount(app) + 1;
        switch (app.appId) {
            case CPIS:
                CCUserSetting.getInstance().setExternalAppCpisSelectCount(count);
                break;
            case IRISTA:
                CCUserSetting.getInstance().setExternalAppIristaSelectCount(count);
                break;
            case LIFECAKE:
                CCUserSetting.getInstance().setExternalAppLifecakeSelectCount(count);
                break;
            case TEST:
                CCUserSetting.getInstance().setExternalAppTestSelectCount(count);
                break;
        }
    }

    /**
     * Create the data in JSON format.
     * @param list image data list
     * @return The data in JSON format
     */
    private JSONObject createJsonData(ArrayList<String> list) {
        JSONObject jsObj = null;
        try {
            jsObj = new JSONObject();
            // Put the version information.
            jsObj.put(STR_FORMAT_VERSION, 1);

            // Add Execution ID.
            if(mExecutionId != null) {
                jsObj.put(STR_EXECUTION_ID, mExecutionId);
            }
            // Format image information.
            JSONArray jsArray = new JSONArray();

            for (String imagePath : list) {
                JSONObject jsImgData = new JSONObject();
                jsImgData.put(STR_PATH, imagePath);
                jsArray.put(jsImgData);
            }
            jsObj.put(STR_IMAGE_LIST, jsArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsObj;
    }

    private boolean parseControlCommand(String did) {
        boolean isParsed = false;
        if(did == null || did.isEmpty()) {
            return false;
        }

        try {
            // JSON形式で格納して送られてくる
            JSONObject jsObjData = new JSONObject(did);
            // Format version.
            mTempFormatVersion = jsObjData.getInt(STR_FORMAT_VERSION);
            // appName
            mTempAppPackage = jsObjData.getString(STR_FROM_APP_NAME);
            // ExecutionID
            mTempExecutionId = jsObjData.getString(STR_EXECUTION_ID);
            isParsed = true;
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data "+e.toString());
        }
        return isParsed;
    }

    /**
     * When I applied the message, I clean up the temporary data.
     */
    public void clearMessageCase() {
        mMessageError = null;
        mIsNeedDispMessage = false;
    }

    /**
     * Set a message in event.
     */
    private void setMessageCase(CCError error) {
        mMessageError = error;
        mIsNeedDispMessage = true;
    }

    /**
     * I've cleaned up the temporary data.
     */
    private void clearTempData() {
        mTempFormatVersion = 0;
        mTempAppPackage = null;
        mTempExecutionId = null;
    }

    /**
     * clean up replace data.
     */
    private void clearReplaceData() {
        mReplaceAppInfo = null;
        mReplaceExecutionId = null;
    }

    /**
     * launch data is clean up.
     */
    private void clearLaunchedData() {
        mAppLinkMode = APP_LINK_MODE.NONE;
        mLaunchAppInfo = null;
        mExecutionId = null;
    }

    private int getSelectCount(EXTERNAL_APP_INFO app) {
        int count = 0;
        if(app == null) {
            return count;
        }
        switch (app.appId) {
            case CPIS:
                count = CCUserSetting.getInstance().getExternalAppCpisSelectCount();
                break;
            case IRISTA:
                count = CCUserSetting.getInstance().getExternalAppIristaSelectCount();
                break;
            case LIFECAKE:
                count = CCUserSetting.getInstance().getExternalAppLifecakeSelectCount();
                break;
            case TEST:
                count = CCUserSetting.getInstance().getExternalAppTestSelectCount();
                break;
        }
        return count;
    }

    /*** Android / Java Methods ***/
    @Override
    protected void finalize() throws Throwable {
        // Remove EOS event listener.
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        super.finalize();
    }

    /*** EOSInterface Methods ***/
    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object o, EOSEvent eosEvent) {
        if(mLaunchIntent == null && (mAppLinkMode == APP_LINK_MODE.TEMPORARY || mAppLinkMode == APP_LINK_MODE.PRE_SELECT))
        {
            if (eosEvent.getEventID() == EOSEvent.EventID.EOS_EVENT_CAMERA_DISCONNECTED)
            {
                finishExternalAppMode();
            }
        }
    }
}
