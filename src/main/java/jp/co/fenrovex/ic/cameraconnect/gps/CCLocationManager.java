/*
 * A singleton that registers one listener with every location provider the system lists, collects
 * fixes for 100 ms, and passes the most accurate one to CCGpsLogManager. initialize must run
 * first: it gets the LocationManager, reads the starting GPS state and builds the listener that
 * start registers and stop removes. GPS enable and disable events are checked against the last
 * known GPS state, so LocationCallback hears only real changes. Turning GPS off also stops the GPS
 * log service, and turning it on re-requests updates. The listener and a delayed runnable share
 * mUpdateLocationList, and mIsCheckCurrentLocation allows only one pending selection at a time.
 */
package jp.co.fenrovex.ic.cameraconnect.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.fenrovex.ic.cameraconnect.common.CCLog;

public class CCLocationManager {

    /**
     * Holds the fixes received since the last selection; the delayed runnable empties it after
     * choosing one.
     */
    private List<Location> mUpdateLocationList  = new ArrayList<Location>();
    private LocationManager mLocationManager    = null;
    private LocationListener mLocationListener  = null;
    private Context mContext                    = null;
    private long lastUpdateTime;

    /**
     * Passed to every requestLocationUpdates call: 0 ms minimum interval and 10 m minimum
     * distance. A change takes effect only on the next start or re-request.
     */
    long mMinTime       = 0;
    float mMinDistance  = 10;

    private LocationCallback mLocationCallback  = null;
    /**
     * Seeded in initialize and updated only while a LocationCallback is set, because the listener
     * changes it only inside that null check.
     */
    private boolean preProviderGpsEnabled       = false;
    /**
     * True from the moment a selection is scheduled until its runnable finishes, so later fixes
     * only join the current batch.
     */
    private boolean mIsCheckCurrentLocation     = false;

    private static volatile CCLocationManager mInstance = null;

    private CCLocationManager() {
    }

    /**
     * インスタンス取得
     * @return
     */
    public static CCLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new CCLocationManager();
        }
        return mInstance;
    }

    /**
     * 初期化
     * @param context
     */
    public void initialize(final Context context){
        // Must be called before start; otherwise mLocationManager stays null and start returns
        // without requesting updates.
        mContext = context;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Seeds the GPS state so the first provider event is compared with the real state and not
        // with the field's default.
        preProviderGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        createLocationListener();
        CCGpsLogManager.getInstance().setGpsTrackStatus(CCGpsLogManager.GpsTrackStatus.SEARCHING_CURRENT_LOCATION);
    }

    /**
     * GPSトラッキング状態を監視するためのコールバックの設定
     * @param l
     */
    public void setLocationCallback(LocationCallback l) {
        mLocationCallback = l;
    }

    /**
     * 位置情報更新リスナ生成
     */
    private void createLocationListener(){
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                String strTime = "LocationListener - onLocationChanged";
                CCLog.addBleLogText(strTime);
                handleUpdateLocation(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
                String strTime = "LocationListener - onProviderDisabled";
                CCLog.addBleLogText(strTime);
                CCLog.out(CCLog.TAG.GPS, "CCLocationManager - onProviderDisabled:" + provider );
                // With no callback set, neither the notification, the GPS state flag nor the
                // service stop is handled.
                if (mLocationCallback != null) {
                    if (provider.equals(LocationManager.GPS_PROVIDER)) {
                        // Acts only on an enabled-to-disabled change, so repeated disable events
                        // do not notify twice or stop the service again.
                        if (preProviderGpsEnabled) {
                            mLocationCallback.onChangeTrackingState(false);

                            // GPS無効時はログ関連のサービスを停止
                            CCGpsLogManager.getInstance().stopGpsService();
                        }
                        preProviderGpsEnabled = false;
                    }
                    else if (provider.equals("wifi")) {

                    }
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                String strTime = "LocationListener - onProviderEnabled";
                CCLog.addBleLogText(strTime);
                CCLog.out(CCLog.TAG.GPS, "CCLocationManager - onProviderEnabled:" + provider );
                if (mLocationCallback != null) {
                    if (provider.equals(LocationManager.GPS_PROVIDER)) {
                        // GPS状態フラグの更新
                        if (!preProviderGpsEnabled) {
                            // Acts only on a disabled-to-enabled change; the re-request then
                            // registers the listener with every provider again.
                            mLocationCallback.onChangeTrackingState(true);

                            // 有効化時は位置情報を要求しなおし
                            updateLocationManager();
                        }
                        preProviderGpsEnabled = true;
                    }
                    else if (provider.equals("wifi")) {

                    }
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                String strTime = "LocationListener - onStatusChanged";
                CCLog.addBleLogText(strTime);
                CCLog.out(CCLog.TAG.GPS, "CCLocationManager - StatusChanged:" + provider + " status:" + status );
            }
        };
    }

    /**
     * 位置情報更新要求
     */
    private void updateLocationManager() {
        // Registers the same listener with each provider from getAllProviders, whether or not it
        // is enabled. All of them report through handleUpdateLocation, and this is also the only
        // path that registers the listener.
        List<String> list = mLocationManager.getAllProviders();

        for (int i = 0; i < list.size(); i++) {
            mLocationManager.requestLocationUpdates(list.get(i), mMinTime, mMinDistance, mLocationListener);
        }
    }

    /**
     * 位置情報トラッキング開始
     */
    public void start() {
        CCLog.addBleLogText("CCLocationManager - startLogging");

        CCLog.out(CCLog.TAG.GPS, "CCLocationManager - startLogging" );
        // start before initialize does nothing.
        if (mLocationManager == null) {
            return;
        }

        updateLocationManager();

    }

    /**
     * 位置情報トラッキング停止
     */
    public void stop() {
        CCLog.out(CCLog.TAG.GPS, "CCLocationManager - stopLogging" );
        CCLog.addBleLogText("CCLocationManager - stopLogging");

        // Unregisters the listener from all providers at once. A selection already posted still
        // runs once and sends its batch.
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * 位置情報更新
     * @param location
     */
    private void handleUpdateLocation(Location location) {
        // Logs the fix and queues it. Only the first fix of a batch schedules
        // checkCurrentLocation, because the flag stays true until that run ends.
        Date date = new java.util.Date();
        String strTime = "";
        strTime = String.format("CCLocationManager - <date:%s> updateLocation:%s", date.toString(), location.toString() );
        CCLog.out(CCLog.TAG.GPS, strTime );

        mUpdateLocationList.add(location);

        // 一定周期で現在地を更新
        if (!mIsCheckCurrentLocation) { checkCurrentLocation(); }
    }

    /**
     * 現在地を更新
     */
    private void checkCurrentLocation() {
        mIsCheckCurrentLocation = true;

        // new Handler() binds to the Looper of the thread delivering the fix, so the runnable and
        // the flag reset run on that same thread.
        Handler handler = new Handler();
        // During the 100 ms delay, fixes from any provider join the batch before the best one is
        // picked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            Location resLocation = null;
            synchronized (CCLocationManager.this.mUpdateLocationList) {
                Date date = new java.util.Date();
                String strTime = "";
                strTime = String.format("CCLocationManager - Run >> checkCurrentLocation <date:%s> ", date.toString() );
                CCLog.out(CCLog.TAG.GPS, strTime );

                /*
                mUpdateLocationListから正確度の一番高いlocationを検索し返却
                 */
                for(Location l : mUpdateLocationList) {
                    // getAccuracy is a radius, so a smaller value is better. Fixes with 25, 8 and
                    // 12 give the 8 one, and on a tie the earlier fix is kept.
                    if (resLocation == null || resLocation.getAccuracy() > l.getAccuracy()) {
                        resLocation = l;
                    }
                }
                // 一覧を初期化
                mUpdateLocationList.clear();
            }
            // 一度取得した一覧から最も正確度の高いものを返却
            if (resLocation != null) {
                // resLocation is null only when no fix was queued, and then nothing is sent.
                CCGpsLogManager.getInstance().updateLocation(resLocation);
            }
            // 判定処理の完了
            mIsCheckCurrentLocation = false;
            }
        }, 100);
    }

    /**
     * Receives true when the GPS provider turns on and false when it turns off.
     */
    public interface LocationCallback {
        void onChangeTrackingState(boolean isLocation);
    }

    public enum LocationStateChange {
        GPS_ENABLED,
        GPS_DISABLED,
        WIFI_ENABLED,
        WIFI_DISABLED
    }

}
