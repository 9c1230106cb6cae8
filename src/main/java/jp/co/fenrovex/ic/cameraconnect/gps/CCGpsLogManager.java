/*
 * Runs phone-side GPS logging for connected cameras: it decides when location tracking runs,
 * stores fixes in a log database, forwards the latest fix to BLE cameras, and later writes logged
 * positions into images held on the connected camera. A single lazily created instance holds all
 * state, and initialize must run first because it sets the static context, reads the battery,
 * registers the battery receiver and camera event listener, and starts a one-second timer.
 * Tracking stays on while a logging request is active or any BLE camera is in the tracking set.
 * Attaching is a chain of async callbacks: startSetCameraGPSTagData, then startAttachNextLogData
 * per term, attachCameraGpsTagObject per image, and checkEndAttachGpsLog to report.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.fenrovex.eos.EOSBLECamera;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.EOSError;
import com.fenrovex.eos.EOSEvent;
import com.fenrovex.eos.EOSEventBroadcaster;
import com.fenrovex.eos.EOSEventListener;
import com.fenrovex.eos.EOSProperty;
import com.fenrovex.eos.VersionedStamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.fenrovex.ic.cameraconnect.analytics.CCAnalyticsManager;
import jp.co.fenrovex.ic.cameraconnect.app.CCAppUtil;
import jp.co.fenrovex.ic.cameraconnect.common.CCLog;
import jp.co.fenrovex.ic.cameraconnect.common.CCNotify;
import jp.co.fenrovex.ic.cameraconnect.common.CCUserSetting;
import jp.co.fenrovex.ic.cameraconnect.connection.CCConnectionManager;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageManager;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;

/**
 * GPSログマネージャークラス
 */
public class CCGpsLogManager implements EOSEventListener {
    /**
     * Positioning state of the phone; it is the single input, together with the logging request
     * flag, from which getGpsRecStatus derives GpsRecStatus.
     */
    public enum GpsTrackStatus {
        UNKNOWN,
        NOT_TRACKING,
        SEARCHING_CURRENT_LOCATION,
        TRACKING,
        CANNOT_TRACKING_LOW_BATTERY,
    }

    /**
     * Recording state shown to callers; it is never set directly, only computed in getGpsRecStatus
     * from the track status.
     */
    public enum GpsRecStatus {
        UNKNOWN,
        NOT_RECORDING,
        SEARCHING_CURRENT_LOCATION,
        RECORDING,
        CANNOT_RECORDING_LOW_BATTERY
    }

    /**
     * RUN is set when an attach starts, CANCEL by cancelGpsAttach and checked before each camera
     * request, WAIT restored once a final result is reported.
     */
    public enum GpsAttachStatus {
        WAIT,
        RUN,
        CANCEL,
    }

    /**
     * Results of checkBleStartLocationTracking; the checks run in a fixed order, so only the first
     * failing condition is reported.
     */
    public enum LocationTrackState {
        OK,
        NO_GPS_FUNC,
        NOT_ENABLE,
        NOT_PERMISSION,
        LOW_BATTERY,
    }

    /**
     * Results of checkReadyAttachGPSDataToImage; only ENABLE_ATTACH_CAMERA lets an attach run
     * proceed.
     */
    enum ERROR_ATTACH_GPS {
        ENABLE_ATTACH_CAMERA,
        NOT_CONNECT_CAMERA,
        NOT_SUPPORT_CAMERA,
        CARD_WRITE_PROTECT,
        NOT_EXIST_IMAGE,
        SHOW_LIMITED
    }

    /**
     * Written as the last active time on every timer tick that does not see RECORDING.
     */
    final private static long INVALID_TIME_VALUE = -1;
    /**
     * Battery percent at or below which tracking is blocked when not charging; for example level
     * 10 while discharging counts as low, level 11 does not.
     */
    final private static int BATTERY_LOW_THRESHOLD = 10;
    /**
     * Period of the active-time timer in milliseconds.
     */
    final private static int ACTIVE_TIMER_INTERVAL = 1000;

    private static CCGpsLogManager mInstance = null;
    private static Context mContext = null;
    /**
     * Stays 100 until initialize reads the real level, so checks before initialize never see low
     * battery.
     */
    private static int mBatteryLevel = 100;

    LocationManager locationManager = null;
    /**
     * Camera clock minus phone clock in milliseconds, set by checkTimeDifference; added to log
     * times to get camera times and subtracted from capture times to get phone times.
     */
    long mTimeDifference = 0;
    private GpsLogStateCallback mGpsLogStateCallback = null;
    /**
     * True between startGPSLogging and stopGPSLogging or an emergency stop; it gates saving fixes
     * and keeps stopLocationTracking from stopping positioning.
     */
    private boolean mIsRequestGpsLogSaving = false;
    private Location mCurrentLocation = null;
    private GpsAttachStatus mGpsAttachStatus = GpsAttachStatus.WAIT;
    private GpsTrackStatus mGpsTrackStatus = GpsTrackStatus.UNKNOWN;
    /**
     * BLE addresses of cameras that asked for location; being a set, a repeated request from the
     * same camera is stored once.
     */
    private Set<String> mTrackingBleCameraList = new HashSet<>();
    /**
     * Cached result of the last getGpsRecStatus call; the timer reads this cache, so it only
     * changes when getGpsRecStatus runs.
     */
    private GpsRecStatus mGpsRecStatus = GpsRecStatus.UNKNOWN;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so the
     * timer runs on that thread.
     */
    private Handler mActiveTimeHandler = new Handler();

    private ArrayList<CCGpsLogTerm> mTermList = new ArrayList<>();      //ログ付与時に使う作業メモリ
    /**
     * Index of the next term to query; it is advanced when a query completes, so while a term's
     * images are attached it points one past that term.
     */
    private int mTermIndex = 0;                                                         //ログ付与時に使う作業変数
    /**
     * Position of the image being attached within mItemObjectList.
     */
    private int mObjectIndex = 0;                                                     //ログ付与時に使う作業変数
    private int mAttachedGpsCount = 0;                                                  //ログ付与時に使う作業変数
    private int mAttachedFailCount = 0;                                                 //ログ付与時に使う作業変数
    private List<VersionedStamp> mItemObjectList = null;                                         //ログ付与時に使う作業変数
    /**
     * Total number of images found over all terms in the current run; reset at each start and used
     * to choose NO_TARGET_ITEMS.
     */
    private int mObjectListCount = 0;
    /**
     * Receives progress and the single final result of an attach run.
     */
    GpsAttachCallback mGpsAttachCallback = null;

    /**
     * get time difference
     * @return time difference
     */
    public long getTimeDifference() {
        return mTimeDifference;
    }

    /**
     * set time difference
     */
    public void setTimeDifference(long difference) {
        mTimeDifference = difference;
    }

    /**
     * set GPS log state callback
     */
    public void setGpsLogStateCallback(GpsLogStateCallback callback) {
        mGpsLogStateCallback = callback;
    }

    /**
     * get current location
     * @return location
     */
    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    /**
     * get GPS track status
     * @return GPSトラックの取得状態
     */
    public GpsTrackStatus getGpsTrackStatus() {
        return mGpsTrackStatus;
    }

    /**
     * set GPS track status
     */
    public boolean setGpsTrackStatus(GpsTrackStatus status) {
        // Returns true only on an actual change; the callback and the broadcast notify fire only
        // then, so setting the same status again is silent.
        boolean bRet = false;

        if (mGpsTrackStatus != status) {
            mGpsTrackStatus = status;
            CCLog.out(CCLog.TAG.GPS, "setGpsTrackStatus:" + status.toString());

            bRet = true;

            if (mGpsLogStateCallback != null) {
                // The record status is reported here because it is derived from the track status
                // just changed.
                mGpsLogStateCallback.OnRecStatusChanged(getGpsRecStatus());
            }

            CCNotify notify = new CCNotify();
            notify.sendNotify(getApplicationContext(), "CC_NOTIFY_GPS_TRACK_STATUS_CHANGED", status);
        }

        return bRet;
    }

    /**
     * Get GPS rec status
     * @return GPSログの記録状態
     */
    public GpsRecStatus getGpsRecStatus() {
        // Example: TRACKING with logging requested gives RECORDING, TRACKING without a request
        // gives NOT_RECORDING; the result is also stored in mGpsRecStatus for the timer.
        switch (mGpsTrackStatus) {
            case UNKNOWN:
                mGpsRecStatus = GpsRecStatus.UNKNOWN;
                break;
            case NOT_TRACKING:
                mGpsRecStatus = GpsRecStatus.NOT_RECORDING;
                break;
            case SEARCHING_CURRENT_LOCATION:
                if (mIsRequestGpsLogSaving) {
                    mGpsRecStatus = GpsRecStatus.SEARCHING_CURRENT_LOCATION;
                } else {
                    mGpsRecStatus = GpsRecStatus.NOT_RECORDING;
                }
                break;
            case TRACKING:
                if (mIsRequestGpsLogSaving) {
                    mGpsRecStatus = GpsRecStatus.RECORDING;
                } else {
                    mGpsRecStatus = GpsRecStatus.NOT_RECORDING;
                }
                break;
            case CANNOT_TRACKING_LOW_BATTERY:
                mGpsRecStatus = GpsRecStatus.CANNOT_RECORDING_LOW_BATTERY;
                break;
        }
        return mGpsRecStatus;
    }

    /**
     * get instance
     * @return CCGpsLogManager
     */
    public static CCGpsLogManager getInstance(){
        // Created on first call with no locking, so the first call should come from one thread.
        if(mInstance == null){
            mInstance = new CCGpsLogManager();
        }
        return mInstance;
    }

    /**
     * 記録中の最終アクティブ時刻を定期的に保存する
     */
    private void setIntervalTimer() {
        // Each run posts the next one, so after initialize the task repeats every second; nothing
        // in this class removes it.
        mActiveTimeHandler.postDelayed(new Runnable(){
            public void run(){
                if (mGpsRecStatus == GpsRecStatus.RECORDING) {
                    long currentTime = new Date().getTime();
                    CCUserSetting.getInstance().setLastActiveTimeLong(currentTime);
                } else {
                    CCUserSetting.getInstance().setLastActiveTimeLong(INVALID_TIME_VALUE);
                }
                setIntervalTimer();
            }
        }, ACTIVE_TIMER_INTERVAL);
    }

    /**
     * constructor
     */
    private CCGpsLogManager() {
    }

    /**
     * initialize
     * @param context context
     */
    public void initialize(Context context){
        // Overwrites the context unconditionally, unlike setApplicationContext, and must run
        // before any method that uses mContext.
        mContext = context;

        // 前回の終了処理でGPSログが出力されなかった場合、復帰時に終了イベントを登録
        CCGpsLogDatabase.getInstance(getApplicationContext()).collectLastGpsLogTermEnd();

        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the current sticky battery intent, giving an
        // immediate reading; missing extras default to 0, which reads as low battery.
        Intent batteryStatusIntent = mContext.registerReceiver(null, batteryFilter);
        mBatteryLevel = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int status = batteryStatusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        if (checkLowBattery(status)) {
            // Assigned directly rather than through setGpsTrackStatus, so no callback or notify is
            // sent at startup.
            mGpsTrackStatus = GpsTrackStatus.CANNOT_TRACKING_LOW_BATTERY;
        }

        // The real receiver is registered afterwards to follow later battery changes.
        mContext.registerReceiver(mBatteryBroadcastReceiver, batteryFilter);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CORE_EVENT, this);
        EOSEventBroadcaster.getInstance().addEventListener(EOSEvent.EventType.EOS_CAMERA_EVENT, this);

        CCLocationManager manager = CCLocationManager.getInstance();
        // When CCLocationManager reports tracking has stopped, the status becomes NOT_TRACKING and
        // connected cameras are told GPS has stopped.
        manager.setLocationCallback(new CCLocationManager.LocationCallback() {
            @Override
            public void onChangeTrackingState(boolean bTracking) {
                if (!bTracking) {
                    getInstance().setGpsTrackStatus(GpsTrackStatus.NOT_TRACKING);
                    CCConnectionManager.getInstance().sendGpsStopCommand();
                }
            }
        });

        // Each initialize call starts another timer chain and registers the receiver and listeners
        // again.
        setIntervalTimer();
    }

    /**
     * release
     */
    @Override
    protected void finalize () throws Throwable {
        // Undoes the registrations made in initialize.
        mContext.unregisterReceiver(mBatteryBroadcastReceiver);
        EOSEventBroadcaster.getInstance().removeEventListener(this);
        super.finalize();
    }

    /**
     * hasLocationService
     * @return	ロケーションサービスが利用可能
     */
    public boolean hasLocationService() {
        // Returns true whenever the system hands back a LocationManager, and keeps it in the
        // field.
        locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);

        // GPS
        if (locationManager != null) {
            return true;
        }

        return false;
    }

    /**
     * checkBleStartLocationTracking
     * @return LocationTrackState
     */
    public LocationTrackState checkBleStartLocationTracking() {
        // Checked in order: location service, permission, location setting, then low battery; the
        // first failure wins and OK means all passed.
        LocationTrackState state = LocationTrackState.OK;

        if (!hasLocationService()) {
            state = LocationTrackState.NO_GPS_FUNC;
        } else if (!CCAppUtil.getInstance().isLocationPermissionEnable()) {
            state = LocationTrackState.NOT_PERMISSION;
        } else if (!isLocationServiceEnable()) {
            // 拒否・許可設定
            state = LocationTrackState.NOT_ENABLE;
        } else if (mGpsTrackStatus == GpsTrackStatus.CANNOT_TRACKING_LOW_BATTERY) {
            state = LocationTrackState.LOW_BATTERY;
        }

        return state;
    }

    /**
     * isLocationServiceEnable
     * @return boolean
     */
    public boolean isLocationServiceEnable() {
        if (mContext == null) return false;

        // Before KitKat the allowed-provider list must contain the GPS provider; from KitKat on,
        // the three listed location modes count as enabled and any other mode returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            String allowedLocationProviders = Settings.Secure
                    .getString(mContext.getContentResolver(),
                            Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            if (TextUtils.isEmpty(allowedLocationProviders)) {
                return false;
            }

            return allowedLocationProviders.contains(LocationManager.GPS_PROVIDER);
        } else {
            final int locationMode;
            try {
                locationMode = Settings.Secure.getInt(mContext.getContentResolver(),
                        Settings.Secure.LOCATION_MODE);
            } catch (Exception e) {
                // A missing or unreadable setting is treated as location off.
                return false;
            }

            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    return true;

                default:
                    return false;
            }
        }
    }

    /**
     * GPSログ取得開始(上位クラスからの命令)
     * @return boolean
     */
    public boolean startGPSLogging() {
        // Only fills the context if none is set yet.
        setApplicationContext(mContext);

        boolean trackingStart = startLocationTracking();

        // The start term is saved only when tracking really started, while the request flag below
        // is set either way; the return value reports only the tracking start.
        if (trackingStart) {
            // set Log Start Flag
            CCGpsLogDatabase.getInstance(getApplicationContext()).saveLoggingStartTerm();
        }

        mIsRequestGpsLogSaving = true;

        return trackingStart;
    }

    /**
     * stopGPSLogging(上位クラスからの命令)
     * @return boolean
     */
    public boolean stopGPSLogging() {
        // 記録終了
        mIsRequestGpsLogSaving = false;

        // set Log End Flag
        CCGpsLogDatabase.getInstance(getApplicationContext()).saveLoggingEndTerm();

        // BLE接続中のカメラが残っていなければ測位停止
        if (mTrackingBleCameraList.isEmpty()) {
            // stopLocationTracking checks the request flag, which is now false, so only the camera
            // set decides whether positioning stops.
            stopLocationTracking();
        }

        return true;
    }

    /**
     * startLocationTracking
     */
    private boolean startLocationTracking() {
        boolean bRet = false;

        // In the low-battery state nothing starts and false is returned. Otherwise
        // CCLocationManager is stopped, reinitialized and started, so a call while running
        // restarts it.
        if (mGpsTrackStatus != GpsTrackStatus.CANNOT_TRACKING_LOW_BATTERY) {
            CCLocationManager.getInstance().stop();
            CCLocationManager.getInstance().initialize(mContext);
            CCLocationManager.getInstance().start();

            // From Android O on, success requires startService to return a component; a thrown
            // exception or a null result gives false. Below O no service is started and true is
            // returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    if (mContext != null) {
                        Intent intent = new Intent(mContext, CCGpsLogService.class);
                        ComponentName service = mContext.startService(intent);
                        if (service != null) {
                            bRet = true;
                        }
                    }
                } catch (Exception e) {
                    bRet = false;
                }
            } else {
                bRet = true;
            }
        }

        return bRet;
    }

    /**
     * stopLocationTracking
     */
    private void stopLocationTracking() {
        // ログ記録中でなければ測位停止
        if (!mIsRequestGpsLogSaving) {
            CCLocationManager.getInstance().stop();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mContext != null) {
                    Intent intent = new Intent(mContext, CCGpsLogService.class);
                    mContext.stopService(intent);
                }
            }
        }
    }

    /**
     * stopGpsService
     */
    public void stopGpsService() {
        // Clearing the camera set first lets the empty-set check in stopGPSLogging pass so
        // positioning stops.
        if (!mTrackingBleCameraList.isEmpty()) {
            mTrackingBleCameraList.clear();
        }

        // isRunningGpsLogService can only be true from Android O on, so below O this call only
        // clears the camera set.
        if (isRunningGpsLogService()) {
            stopGPSLogging();
        }
    }

    /**
     * isRunningGpsLogService
     * @return Gpsサービス稼働中
     */
    private boolean isRunningGpsLogService() {
        boolean isRunning = false;
        // Androidのバージョンが O 以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mContext != null) {
                ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                // Scans every running service; any entry matching CCGpsLogService yields true.
                List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (CCGpsLogService.class.getName().equals(service.service.getClassName())) {
                        isRunning = true;
                    }
                }
            }
        }
        return isRunning;
    }

    /**
     * updateLocation
     * @param location
     */
    public void updateLocation(Location location) {
        CCLog.out(CCLog.TAG.GPS, String.format("CCGpsLogManager - updateLocation"));

        // Any fix marks the state TRACKING; the setter only notifies on change, so repeated fixes
        // stay quiet.
        getInstance().setGpsTrackStatus(CCGpsLogManager.GpsTrackStatus.TRACKING);

        if (mIsRequestGpsLogSaving) {
            if (mGpsLogStateCallback != null) {
                mGpsLogStateCallback.OnRecStatusChanged(CCGpsLogManager.getInstance().getGpsRecStatus());
            }
            // While logging, each fix is stored and followed by an end-term save.
            CCGpsLogDatabase.getInstance(mContext).saveLocation(location);

            CCGpsLogDatabase.getInstance(mContext).saveLoggingEndTerm();
        }

        mCurrentLocation = location;

        // The fix is forwarded to BLE cameras even when logging is not requested.
        sendCurrentLocationToBleCamera();
    }

    /**
     * sendCurrentLocationToBleCamera
     */
    private boolean sendCurrentLocationToBleCamera() {
        return CCConnectionManager.getInstance().sendCurrentLocation(mCurrentLocation);
    }

    /**
     * setApplicationContext
     * @param context context
     */
    public static void setApplicationContext( Context context ){
        // Later calls are ignored once a context is set; only initialize replaces it.
        if (mContext == null) {
            mContext = context;
        }
    }

    /**
     * getApplicationContext
     * @return	context
     */
    public static Context getApplicationContext(){
        return mContext;
    }

    public CCGpsLogData getLogData(long dateMillTime){
        // Returns the first entry of the database result for dateMillTime, or null when the result
        // is null or empty.
        CCGpsLogData[] data = CCGpsLogDatabase.getInstance(getApplicationContext()).getLogData(0, dateMillTime, 1, 1);
        if (data == null || data.length <= 0) {
            return null;
        } else {
            return data[ 0 ];
        }
    }

    public CCGpsLogTerm[] getLogTermList() {
        return CCGpsLogDatabase.getInstance(getApplicationContext()).getAllGpsLogTerm();
    }

    /**
     * isLogDataExist
     * @return boolean
     */
    public boolean isLogDataExist(){
        // True when the database query for the current time returns an entry.
        CCGpsLogData data = getLogData(System.currentTimeMillis());
        return data != null;
    }

    /*
     * ----------------------------------------------------------------------------
     * Attach to Camera Logic
     * ----------------------------------------------------------------------------
     */

    /**
     * cancelGpsAttach
     */
    public void cancelGpsAttach() {
        // Only sets the flag; the running chain sees it at its next step, so a camera request
        // already in flight still completes.
        mGpsAttachStatus = GpsAttachStatus.CANCEL;
    }

    /**
     * checkReadyAttachGPSDataToImage
     * @return error code.
     */
    public ERROR_ATTACH_GPS checkReadyAttachGPSDataToImage() {
        // Checks run in order and the first failure is returned; the write-protect check is
        // skipped for the EOS_CAMERA_DC_IML camera type.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if ( camera == null || !camera.isConnected() ) {
            return ERROR_ATTACH_GPS.NOT_CONNECT_CAMERA;
        }

        if (!camera.getIsSupportGpsMobileLink()) {
            return ERROR_ATTACH_GPS.NOT_SUPPORT_CAMERA;
        }

        if (camera.getShowLimitedMode() != 0) {
            return ERROR_ATTACH_GPS.SHOW_LIMITED;
        }

        if (!CCImageManager.getInstance().isObjectExistInAllStorage()) {
            return ERROR_ATTACH_GPS.NOT_EXIST_IMAGE;
        }

        if (camera.getTypeOfCamera() != EOSCamera.EOSCameraType.EOS_CAMERA_DC_IML) {
            if (camera.getIsStorageWriteProtect(EOSCamera.EOSTargetStorage.EOS_STORAGE_CURRENT)) {
                return ERROR_ATTACH_GPS.CARD_WRITE_PROTECT;
            }
        }

        return ERROR_ATTACH_GPS.ENABLE_ATTACH_CAMERA;
    }

    /**
     * checkDisplayMessageSendGpsData
     * @return boolean
     */
    public boolean checkDisplayMessageSendGpsData() {
        // All four conditions must hold; with no connected camera the result is false.
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        boolean sendGpsData = false;
        if ( camera != null && camera.isConnected() ) {
            boolean             isSendingGps = CCUserSetting.getInstance().isCheckSendingGps();
            boolean             isGpsMobile  = camera.getIsSupportGpsMobileLink();
            boolean             isShow       = camera.getShowLimitedMode() == 0;
            CCGpsLogManager manager = CCGpsLogManager.getInstance();
            boolean             isLogEnable  = manager.isLogDataExist();

            sendGpsData = isSendingGps && isGpsMobile && isShow && isLogEnable;
        }

        return sendGpsData;
    }

    /**
     * checkTimeDifference
     */
    private void checkTimeDifference() {
        EOSCamera camera = EOSCore.getInstance().getConnectedCamera();

        if ( camera != null ) {
            // カメラの日時プロパティを取得
            camera.getPropertyData(EOSProperty.EOS_PropID_UTCTime, true, null);
            Date androidCurrentDate = new Date();

            CCLog.out(CCLog.TAG.GPS, String.format("UTC Date camera %s, Android: %s ", camera.getUtcDate().toString(), androidCurrentDate.toString()));

            // Example: camera reads 12:00:05 and phone 12:00:00, so diff is 5000 ms and a log time
            // t matches camera time t + 5000.
            long diff = camera.getUtcDate().getTime() - androidCurrentDate.getTime();
            CCLog.out(CCLog.TAG.GPS, String.format("Android and Camera TimeInterval %d ", diff));
            getInstance().setTimeDifference(diff);
        }
    }

    private int getProgress() {
        // termList
        getInstance().getLogTermList();

        double progress = 0;
        // Example with 4 terms: termStep is 25; after the second query mTermIndex is 2, so
        // termProgress is 50, and with 10 items at mObjectIndex 4 itemProgress is 10, giving 50 -
        // 25 + 10 = 35.
        double termStep = 100.0 / mTermList.size();      //ログ期間用のプログレス(ログが存在する期間が1つ終われば1段階終わる)
        double termProgress = mTermIndex * termStep;
        double itemProgress = 0;

        if ( mItemObjectList != null && mItemObjectList.size() > 0 ) {
            itemProgress = mObjectIndex * ( termStep / mItemObjectList.size() );
            // One termStep is subtracted because mTermIndex already points past the term whose
            // items are being attached.
            progress = termProgress - termStep + itemProgress;
        } else {
            progress = termProgress;
        }

        CCLog.out(CCLog.TAG.GPS, String.format("Gps Attach Progress :%f  [Detail-> termProgress:%f, itemProgress:%f]", progress, termProgress, itemProgress));
        // The cast truncates, so 35.9 reports 35.
        return (int)progress;
    }

    /*
     * startSetCameraGPSTagData
     * @return boolean
     */
    public boolean startSetCameraGPSTagData( GpsAttachCallback callBack ) {
        // Status becomes RUN before the readiness check, and the found-image count is reset for
        // this run.
        mGpsAttachStatus = GpsAttachStatus.RUN;
        mObjectListCount = 0;

        if (checkReadyAttachGPSDataToImage() != ERROR_ATTACH_GPS.ENABLE_ATTACH_CAMERA) {
            return false;
        }
        // If logging is active its open term gets an end mark, then the database closes all terms
        // so every term has an end.
        if ( mIsRequestGpsLogSaving ) {
            CCGpsLogDatabase.getInstance(mContext).saveLoggingEndTerm();
        }
        CCGpsLogDatabase.getInstance(mContext).collectAllGpsLogTermEnd();
        
        mGpsAttachCallback = callBack;
        mAttachedGpsCount = 0;
        mAttachedFailCount = 0;

        mTermIndex = 0;
        mTermList.clear();

        // The clock difference must be known before any term is turned into camera times.
        checkTimeDifference();

        for (CCGpsLogTerm term: getInstance().getLogTermList()) {
            mTermList.add(term);
        }

        // With no terms the callback gets NO_GPS_RECORD_LOG with 0 and false is returned; false is
        // also returned when the camera is not ready, without any callback.
        if ( mTermList.size() > 0 ) {
            mObjectIndex = 0;
            startAttachNextLogData();
            return true;
        } else {
            if (mGpsAttachCallback != null) {
                mGpsAttachCallback.OnAttachResult(GpsAttachCallback.AttachResult.NO_GPS_RECORD_LOG, 0);
            }
        }
        return false;
    }

    /**
     * startAttachNextLogData
     */
    private void startAttachNextLogData() {
        // キャンセル
        if ( mGpsAttachStatus == GpsAttachStatus.CANCEL ) {
            // Setting the failure count to 1 makes checkEndAttachGpsLog report ATTACH_FAILED_PART
            // if anything was attached, instead of ATTACH_SUCCESS.
            mAttachedFailCount = 1;		//CancelはAttachFailedにしてある
            checkEndAttachGpsLog();
            return;
        }

        CCGpsLogTerm term = mTermList.get(mTermIndex);

        CCLog.out(CCLog.TAG.GPS, String.format("<<<<<<<  startAttachNextLogData => mObjectIndex:%d, mTermIndex:%d", mObjectIndex, mTermIndex));

        // 検索

        long timeInterval = CCGpsLogManager.getInstance().getTimeDifference();

        // Term bounds are phone times shifted onto the camera clock; example: a 10:00 to 11:00
        // term with diff 5000 ms is queried as 10:00:05 to 11:00:05.
        long fromTime = term.getStart() + timeInterval;
        long toTime = (mTermList.size()-1 == mTermIndex) ? term.getEnd() + timeInterval :  term.getEnd() + timeInterval;

        // 最後のTermのToDateにセットする
        // 現在GPSログ中　＆＆　最後のGpsTerm
        if ( mGpsTrackStatus == GpsTrackStatus.TRACKING && mTermList.size()-1 == mTermIndex ) {

            // While tracking, the last term is extended to now, so images shot up to this moment
            // are included.
            long now = System.currentTimeMillis();
            toTime = now + timeInterval;
        }

        Date fromDate = new Date();
        fromDate.setTime(fromTime);

        Date toDate = new Date();
        toDate.setTime(toTime);

        mItemObjectList = null;
        
        CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.GPS, "startAttachNextLogData - requestGpsTagObjectList : startDate = " + fromDate + " / endDate = " + toDate
                + " / mTermIndex = " + mTermIndex);
        // The query is asynchronous; the chain continues only from handleComplete.
        EOSCore.getInstance().getConnectedCamera().requestGpsTagObjectList(fromDate, toDate, false, new EOSCamera.EOSCompleteOperationArray<VersionedStamp>() {
            @Override
            public void handleComplete(EOSError error, List<VersionedStamp> objects) {

                // On success the term is consumed, its images stored and counted, progress
                // reported, then images are attached or the next term is queried.
                if (error.getErrorID() == 0) {
                    // 続けて、次の検索
                    mTermIndex++;
                    mItemObjectList = objects;
                    mObjectListCount += objects.size();

                    if (mGpsAttachCallback != null) {
                        mGpsAttachCallback.OnAttachProgress(getProgress());
                    }
                    // objectList Mark
                    if (mItemObjectList.size() > 0) {
                        mObjectIndex = 0;
                        attachCameraGpsTagObject();
                    } else {

                        if (mTermIndex < mTermList.size()) {
                            startAttachNextLogData();
                        } else {
                            checkEndAttachGpsLog();
                        }
                    }
                } else if (error.getErrorID() == 268437508) {
                    // This error ID ends the run with CARD_WRITE_PROTECT and the count so far; no
                    // further term is queried and checkEndAttachGpsLog is not called.
                    if (mGpsAttachCallback != null) {
                        mGpsAttachCallback.OnAttachResult(GpsAttachCallback.AttachResult.CARD_WRITE_PROTECT,mAttachedGpsCount);
                    }
                } else {
                    // Any other error counts one failure and moves on to the next term.
                    mAttachedFailCount++;
                    mTermIndex++;
                    if (mTermIndex < mTermList.size()) {
                        startAttachNextLogData();
                    } else {
                        checkEndAttachGpsLog();
                    }
                }
            }
        });
    }

    /**
     * checkEndAttachGpsLog
     */
    private void checkEndAttachGpsLog() {
        // Without a callback no result is reported and the attach status is not reset to WAIT.
        if ( mGpsAttachCallback == null ) {
            return;
        }

        // Example: 12 images found, 9 attached, 0 failures gives ATTACH_SUCCESS with 9; any
        // failure gives ATTACH_FAILED_PART; images found but none attached gives
        // NO_GPS_RECORD_LOG; none found gives NO_TARGET_ITEMS.
        if (mTermIndex == mTermList.size() || mGpsAttachStatus == GpsAttachStatus.CANCEL) {
            if (mObjectListCount > 0) {
                if (mAttachedGpsCount > 0) {
                    if (mAttachedFailCount == 0) {
                        mGpsAttachCallback.OnAttachResult(GpsAttachCallback.AttachResult.ATTACH_SUCCESS, mAttachedGpsCount);
                    } else {
                        mGpsAttachCallback.OnAttachResult(GpsAttachCallback.AttachResult.ATTACH_FAILED_PART, mAttachedGpsCount);
                    }
                } else {
                    mGpsAttachCallback.OnAttachResult(GpsAttachCallback.AttachResult.NO_GPS_RECORD_LOG, mAttachedGpsCount);
                }
            } else if (mObjectListCount == 0) {
                mGpsAttachCallback.OnAttachResult(GpsAttachCallback.AttachResult.NO_TARGET_ITEMS, mAttachedGpsCount);
            }

            mGpsAttachStatus = GpsAttachStatus.WAIT;
            CCLog.out(CCLog.TAG.GPS, String.format("EndAttachGpsLog: ObjectListCount:%d , AttachGpsCount:%d , AttachedFailCount:%d", mObjectListCount, mAttachedGpsCount, mAttachedFailCount));
        }
    }

    /**
     * attachCameraGpsTagObject
     */
    void attachCameraGpsTagObject() {
        CCLog.out(CCLog.TAG.GPS, "Check -----attachCameraGpsTagObject -  AttachStatus : " + mGpsAttachStatus.toString());

        if ( mGpsAttachStatus == GpsAttachStatus.CANCEL ) {
            mAttachedFailCount = 1;		//CancelはAttachFailedにしてある
            checkEndAttachGpsLog();
            return;
        }

        // Callers only enter with a non-empty list and mObjectIndex below its size.
        VersionedStamp itemObject = mItemObjectList.get(mObjectIndex);
        
        final int itemObjectCount = mItemObjectList.size();

        CCLog.out(CCLog.TAG.GPS, String.format("<------ Attach GPS itemDate:%s", itemObject.getUtcCaptureDate().toString()));

        CCLog.out(CCLog.TAG.GPS, String.format(" ------ attachCameraGpsTagObject [ mObjectIndex:%d, mTermIndex:%d, itemObjectListCount:%d ]", mObjectIndex, mTermIndex, itemObjectCount));

        long timeInterval = CCGpsLogManager.getInstance().getTimeDifference();

        // The capture time is on the camera clock and is moved back to phone time; example:
        // capture 10:30:05 with diff 5000 ms looks up 10:30:00.
        long itemDate = itemObject.getUtcCaptureDate().getTime() - timeInterval;

        CCGpsLogData data = getInstance().getLogData(itemDate);

        if (data != null) {
            // The NMEA text of the matching log entry is set on the object before it is sent to
            // the camera.
            itemObject.setNmeaGpsStringValue(data.getNmea());
            
            EOSCore.getInstance().getConnectedCamera().attachGpsTagInfo(itemObject, false, new EOSCamera.EOSCompleteOperation() {
                @Override
                public void handleComplete(EOSError error) {
                    // The index advances whatever the result; only a success raises the attached
                    // count and reports progress.
                    mObjectIndex++;

                    if ( error.getErrorID() == 0 ) {
                        mAttachedGpsCount++;

                        if (mGpsAttachCallback != null) {
                            mGpsAttachCallback.OnAttachProgress(getProgress());
                        }
                    } else {
                        mAttachedFailCount++;
                    }

                    // itemObjectCount was captured before the async call, so the loop bound stays
                    // that of this term's list.
                    if ( mObjectIndex < itemObjectCount ) {
                        attachCameraGpsTagObject();
                    } else {
                        // mTermIndex already points at the next term, so a smaller value means
                        // another query remains; otherwise the result is reported and the index
                        // reset.
                        if (mTermIndex < mTermList.size()) {
                            startAttachNextLogData();
                        } else {
                            checkEndAttachGpsLog();
                            mObjectIndex = 0;
                        }
                    }
                }
            });
        } else {
            // With no log entry for the capture time the image is skipped without counting as
            // success or failure.
            mObjectIndex++;
            if ( mObjectIndex < itemObjectCount ) {
                attachCameraGpsTagObject();
            } else if (mTermIndex < mTermList.size()) {
                startAttachNextLogData();
            } else {
                checkEndAttachGpsLog();
                mObjectIndex = 0;
            }
        }
    }

    /**
     * checkLowBattery
     * @param status
     */
    private boolean checkLowBattery(int status) {
        // Charging never counts as low, whatever the level.
        return status != BatteryManager.BATTERY_STATUS_CHARGING && mBatteryLevel <= BATTERY_LOW_THRESHOLD;
    }

    // --------------------------------------------------------------------------------------------
    // Listener for BatteryManager
    // --------------------------------------------------------------------------------------------
    // バッテリー変化を取得するListener
    private BroadcastReceiver mBatteryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            if (!action.equals(Intent.ACTION_BATTERY_CHANGED) ) {
                return;
            }
            mBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            // When low and positioning or any camera is waiting, the user is notified only if
            // logging was requested, then tracking is stopped; the low-battery status then blocks
            // startLocationTracking.
            if (checkLowBattery(status)) {
                if (mGpsTrackStatus == GpsTrackStatus.TRACKING ||
                    mGpsTrackStatus == GpsTrackStatus.SEARCHING_CURRENT_LOCATION ||
                    !mTrackingBleCameraList.isEmpty()) {
                    // 充電以外で測位中の場合、バッテリー残量低下の通知を出す
                    if (mIsRequestGpsLogSaving) {
                        CCAppUtil.getInstance().callLocalNotification(getApplicationContext(), CCTopActivity.class, CCAppUtil.NotificationType.NOTIFY_BATTERY_LOW_GPS_LOGGER);
                    }
                    // 測位停止
                    execEmergencyStopLogging();
                }

                getInstance().setGpsTrackStatus(GpsTrackStatus.CANNOT_TRACKING_LOW_BATTERY);
            } else {
                if (mGpsTrackStatus == GpsTrackStatus.CANNOT_TRACKING_LOW_BATTERY) {
                    // Recovery only leaves the low-battery state for NOT_TRACKING; tracking is not
                    // restarted automatically.
                    getInstance().setGpsTrackStatus(GpsTrackStatus.NOT_TRACKING);
                }
            }
        }
    };

    /**
     * 緊急停止処理
     */
    public void execEmergencyStopLogging() {
        // 強制停止
        mIsRequestGpsLogSaving = false;

        // 測位停止
        stopLocationTracking();

        // The request flag is cleared first so the guard in stopLocationTracking passes and
        // positioning stops even with cameras in the set; the set itself is not cleared.
        CCConnectionManager.getInstance().sendGpsStopCommand();
    }

    @Override
    public void handleEvent(EOSEvent.EventType eventType, Object sender, EOSEvent event) {
        // For GPS status events the sender is the camera: SETUP answers OK or NG, WANTED starts
        // tracking and adds the camera, UNWANTED removes it.
        if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_GPS_STATUS) {
            CCLog.addBleLogText("EOS_EVENT_BLE_CAMERA_GPS_STATUS " + event.getEventArg().toString());
            EOSBLECamera.BLEGpsState state = (EOSBLECamera.BLEGpsState) event.getEventArg();

            CCLog.out(CCLog.TAG.GPS, String.format(" -- Change GpsStatus [Status:%s]", state.toString()));

            LocationTrackState locState = checkBleStartLocationTracking();

            EOSBLECamera camera = (EOSBLECamera) sender;

            switch (state) {
                case BLE_GPS_STATE_SETUP:
                    CCAnalyticsManager.getInstance().setEventGpsBleSend(locState);
                    // Both completion handlers here ignore the result and return 0.
                    camera.setGpsCommand((locState == LocationTrackState.OK) ? EOSBLECamera.BLEGpsCommand.BLE_COMMAND_OK : EOSBLECamera.BLEGpsCommand.BLE_COMMAND_NG,
                            new EOSBLECamera.EOSBLEGpsCpComplete() {
                                @Override
                                public int completeGpsCpCommand(EOSError error, Object o) {
                                    return 0;
                                }
                            });
                    // Only the NOT_ENABLE case raises a notification asking the user to allow
                    // location.
                    if (locState == LocationTrackState.NOT_ENABLE) {
                        // 許可されていない場合、許可を促すメッセージを上げる
                        CCAppUtil.getInstance().callLocalNotification(getApplicationContext(), CCGpsLogManager.class, CCAppUtil.NotificationType.NOTIFY_INTERRUPT_BLE_GPS);
                    }
                    break;

                case BLE_GPS_STATE_WANTED:
                    if (locState == LocationTrackState.OK) {
                        // 既に測位している時は現在位置をカメラ側へ送付
                        if (!mTrackingBleCameraList.isEmpty()) {
                            sendCurrentLocationToBleCamera();
                        }

                        // The camera is added only when tracking started, and a start while
                        // already running restarts CCLocationManager.
                        if (startLocationTracking()) {
                            // 成功時のみ接続カメラに加える
                            mTrackingBleCameraList.add(camera.getBleAddress());
                        }
                    } else {
                        // When location cannot be provided the camera is told to stop asking.
                        camera.setGpsCommand(EOSBLECamera.BLEGpsCommand.BLE_COMMAND_STOP, new EOSBLECamera.EOSBLEGpsCpComplete() {
                            @Override
                            public int completeGpsCpCommand(EOSError error, Object o) {
                                return 0;
                            }
                        });
                    }
                    break;

                case BLE_GPS_STATE_UNWANTED:
                    // Removal happens only when the location check passes; otherwise the address
                    // stays in the set.
                    if (locState == LocationTrackState.OK) {
                        mTrackingBleCameraList.remove(camera.getBleAddress());
                        // ログ記録中でなければ測位停止
                        if (mTrackingBleCameraList.isEmpty()) {
                            stopLocationTracking();
                        }
                    }
                    break;
            }
        } else if (event.getEventID() == EOSEvent.EventID.EOS_EVENT_BLE_CAMERA_DISCONNECTED) {
            CCLog.out(CCLog.TYPE.INFO, CCLog.TAG.GPS, String.format(" -- Not GpsStatus [Event:%s]", event.getEventID().toString()));

            LocationTrackState state = checkBleStartLocationTracking();
            // For a disconnect the camera arrives as the event argument, unlike the GPS status
            // event where it is the sender.
            EOSBLECamera bleCamera = (EOSBLECamera) event.getEventArg();
            if (state == LocationTrackState.OK) {
                mTrackingBleCameraList.remove(bleCamera.getBleAddress());
                // ログ記録中でなければ測位停止
                if (mTrackingBleCameraList.isEmpty()) {
                    stopLocationTracking();
                }
            }
        }
    }
}
