/*
 * Keeps one shared GPS-logging controller that starts and stops location tracking, reports its
 * state, answers GPS requests from BLE-connected cameras and writes logged positions into camera
 * objects. Logged data lives in two GpsLogDatabase tables: CCGpsLogTerm holds start and end pairs
 * of logging periods, and CCGpsLogData holds timed sentences. init must run first, because it sets
 * the static appContext that the database, service and receiver calls here use. An attach run
 * walks logTermList by termIndex: startAttachNextLogData asks the camera for the objects in one
 * term's time range, attachCameraGpsTagObject walks them by objectIndex and gives each the newest
 * sentence not later than its timestamp, and endAttachGpsLog reports the counts to view. Replies
 * from the camera arrive through listener objects passed to its asynchronous calls.
 */
package app.gpslog2;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat;
import app.analytics2.CameraAnalytics;
import attach.AttachCompletionListener;
import app.connect.CameraConnectManager;
import app.libversion.MultiHelper;
import app.image.GalleryManager;
import location.LocationClient;
import location.LocationSession;
import app.util.EventCodeMapper;
import receiver.BatteryStateReceiver;
import app.scene.AppVisibility;
import app.analytics.ConnectivityCheck;
import strings.StringConcat;

import app.listeners.d0_2;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.emoji2.text.s_2;

import com.fenrovex.eos.BleConnection2;
import com.fenrovex.eos.BleGpsState;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.StorageTarget;
import com.fenrovex.eos.VersionedStamp;
import com.google.android.gms.location.LocationRequest;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogService;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

public final class GpsLogManager {
    /**
     * Set by init and read by the static helpers, so findLogAt, loadLogTerms and isLocationEnabled
     * depend on init having run.
     */
    public static Context appContext;
    public static GpsLogManager instance;
    /**
     * Defaults until init reads the sticky battery broadcast; level 100 with status 1 never counts
     * as low battery.
     */
    public static int batteryLevel = 100;
    public static int batteryStatus = 1;
    /**
     * Subtracted from an object's timestamp when searching sentences, and added to term bounds
     * when asking the camera for objects, so both sides are compared on the same clock.
     */
    public long timeOffset;
    public AppCallbackHub stateCallback;
    /**
     * While true, stopLogging does nothing, so stopGpsLog and suspend clear it before stopping.
     */
    public boolean loggingRequested;
    public Location currentLocation;
    /**
     * Only 1, 2 and 3 are accepted by attachCameraGpsTagObject; 3 aborts a run, and
     * endAttachGpsLog resets it to 1.
     */
    public int attachState;
    public TrackingState trackingStatus;
    /**
     * Addresses of BLE cameras served with location; a duplicate address is not added twice, and
     * logging stops when the set empties.
     */
    public HashSet requestingDevices;
    public int statusCode;
    public Handler handler;
    public ArrayList logTermList;
    public int termIndex;
    public List itemObjectList;
    public int objectIndex;
    public int attachedCount;
    public int failedCount;
    public int objectCount;
    /**
     * Receives the final result code of an attach run; while null, endAttachGpsLog reports nothing
     * and leaves attachState unchanged.
     */
    public CameraCaptureController view;
    public BatteryStateReceiver batteryReceiver;

    /**
     * Each term gets an equal share of 100, and termIndex counts terms already started, so one
     * share is taken back and replaced by the item share. Example: 4 terms give 25 each; termIndex
     * 2, 10 objects, objectIndex 4 give 50 - 25 + 4 * 2.5 = 35. With no item list yet, progress is
     * termIndex * 25. The array from loadLogTerms is discarded; only logTermList's size counts.
     */
    public static int getAttachProgress(GpsLogManager gpsLogManager) {
        gpsLogManager.getClass();
        getInstance().getClass();
        loadLogTerms();
        double termRate = 100.0d / gpsLogManager.logTermList.size();
        double termProgress = gpsLogManager.termIndex * termRate;
        List list = gpsLogManager.itemObjectList;
        double itemProgress;
        double progress;
        if (list != null && list.size() > 0) {
            itemProgress = gpsLogManager.objectIndex * (termRate / gpsLogManager.itemObjectList.size());
            progress = (termProgress - termRate) + itemProgress;
        } else {
            itemProgress = 0.0d;
            progress = termProgress;
        }
        int i = (int) progress;
        String.format("Gps Attach Progress :%f  [Detail-> termProgress:%f, itemProgress:%f]", Double.valueOf(progress), Double.valueOf(termProgress), Double.valueOf(itemProgress));
        return i;
    }

    /**
     * Checks run in order and the first failure wins: 2 no connected camera, 3 GPS attach
     * unsupported, 6 camera locked, 5 gallery loads not all requested, 4 current storage
     * write-protected (skipped when storage type is 3), otherwise 1.
     */
    public static int checkCameraStatus() {
        EOSCamera eosCamera = EOSCore.instance.camera;
        if (eosCamera == null || !eosCamera.connected) {
            return 2;
        }
        if (!eosCamera.isGpsAttachSupported()) {
            return 3;
        }
        if (eosCamera.getLockCount() != 0) {
            return 6;
        }
        if (!GalleryManager.sInstance.requestAllLoads()) {
            return 5;
        }
        return (eosCamera.getStorageType() == 3 || !eosCamera.isWriteProtected(StorageTarget.EOS_STORAGE_CURRENT)) ? 1 : 4;
    }

    /**
     * Builds the singleton on the first call; new Handler() binds to the Looper of that calling
     * thread, which later receives the delayed runnables posted in init.
     */
    public static GpsLogManager getInstance() {
        if (instance == null) {
            GpsLogManager gpsLogManager = new GpsLogManager();
            gpsLogManager.timeOffset = 0L;
            gpsLogManager.stateCallback = null;
            gpsLogManager.loggingRequested = false;
            gpsLogManager.currentLocation = null;
            gpsLogManager.attachState = 1;
            // Nothing tracks yet, so the periodic starter (ActionRunnable 20) may begin.
            gpsLogManager.trackingStatus = TrackingState.NOT_TRACKING;
            gpsLogManager.requestingDevices = new HashSet();
            gpsLogManager.statusCode = 1;
            gpsLogManager.handler = new Handler();
            gpsLogManager.logTermList = new ArrayList();
            gpsLogManager.termIndex = 0;
            gpsLogManager.objectIndex = 0;
            gpsLogManager.attachedCount = 0;
            gpsLogManager.failedCount = 0;
            gpsLogManager.objectCount = 0;
            gpsLogManager.view = null;
            // The receiver holds this instance so battery changes can reach it.
            gpsLogManager.batteryReceiver = new BatteryStateReceiver(8, gpsLogManager);
            instance = gpsLogManager;
        }
        return instance;
    }

    public final void init(Context context) {
        appContext = context;
        SQLiteDatabase readableDatabase = GpsLogDatabase.getInstance(context).getReadableDatabase();
        try {
            // Columns 0 and 1 are read as a term's start and end; only the last row is repaired.
            Cursor query = readableDatabase.query("CCGpsLogTerm", null, null, null, null, null, null);
            if (query.getCount() > 0) {
                query.moveToLast();
                long start = query.getLong(0);
                long end = query.getLong(1);
                SharedPreferences preferences = AppPreferences.instance.preferences;
                long lastActiveTime = 0L;
                if (preferences != null) {
                    lastActiveTime = preferences.getLong("APP_ACTIVE_LAST_TIME_DATA", 0L);
                }
                // Close the last open term at the time the app was last active
                if (lastActiveTime > end) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("start", Long.valueOf(start));
                    contentValues.put("end", Long.valueOf(lastActiveTime));
                    // Written back with the same start and the later end, so the stored term
                    // covers the time the app was last active.
                    readableDatabase.replace("CCGpsLogTerm", null, contentValues);
                }
            }
            query.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readableDatabase.close();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        // Registering a null receiver just returns the sticky battery intent without subscribing;
        // the real receiver is registered below.
        Intent registerReceiver = appContext.registerReceiver(null, intentFilter);
        batteryLevel = registerReceiver.getIntExtra("level", 0);
        int intExtra = registerReceiver.getIntExtra("status", 0);
        batteryStatus = intExtra;
        // Status 2 is charging and 4 not charging in BatteryManager; any other status with level
        // 10 or less blocks tracking from the start.
        if (intExtra != 2 && intExtra != 4 && batteryLevel <= 10) {
            this.trackingStatus = TrackingState.CANNOT_TRACKING_LOW_BATTERY;
        }
        appContext.registerReceiver(this.batteryReceiver, intentFilter);
        // The first periodic check runs one second after init.
        this.handler.postDelayed(new ActionRunnable(20, this), 1000L);
    }

    /**
     * Returns the newest sentence whose time is at or before the given time, or the newest
     * sentence overall when time is 0. The query is limited to one row in descending time order.
     * Returns null when no row matches or the query throws, and the database is closed in every
     * case.
     */
    public static GpsSentence findLogAt(long time) {
        SQLiteDatabase writableDatabase = GpsLogDatabase.getInstance(appContext).getWritableDatabase();
        GpsSentence[] gpsSentenceArr = null;
        String endDate = "NONE";
        if (time != 0) {
            Date date = new Date(time);
            // The formatted date only feeds the log string below, not the query.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            endDate = simpleDateFormat.format(date);
        }
        String.format("<%s - %s> fetch:%d", "startDate:NONE", StringConcat.concat("endDate:", endDate), 1);
        try {
            try {
                String valueOf = String.valueOf(1);
                String selection = null;
                if (0 != time) {
                    selection = "time <= " + String.valueOf(time);
                }
                Cursor query = writableDatabase.query("CCGpsLogData", null, selection, null, null, null, "time DESC", valueOf);
                int count = query.getCount();
                GpsSentence[] gpsSentenceArr2 = new GpsSentence[count];
                query.moveToFirst();
                for (int i = 0; i < count; i++) {
                    GpsSentence fromCursor = GpsLogDatabase.fromCursor(query);
                    gpsSentenceArr2[i] = fromCursor;
                    fromCursor.toString();
                    query.moveToNext();
                }
                query.close();
                gpsSentenceArr = gpsSentenceArr2;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!(gpsSentenceArr != null) || !(gpsSentenceArr.length > 0)) {
                return null;
            }
            return gpsSentenceArr[0];
        } finally {
            writableDatabase.close();
        }
    }

    /**
     * Reads every term row in table order. If the query throws before the array exists, null is
     * returned; a failure inside the loop returns the array with the unfilled slots left null.
     */
    public static GpsLogTerm[] loadLogTerms() {
        SQLiteDatabase readableDatabase = GpsLogDatabase.getInstance(appContext).getReadableDatabase();
        GpsLogTerm[] gpsLogTermArr = null;
        try {
            try {
                Cursor query = readableDatabase.query("CCGpsLogTerm", null, null, null, null, null, null);
                query.moveToFirst();
                int count = query.getCount();
                gpsLogTermArr = new GpsLogTerm[count];
                for (int i = 0; i < count; i++) {
                    GpsLogTerm termFromCursor = GpsLogDatabase.termFromCursor(query);
                    gpsLogTermArr[i] = termFromCursor;
                    termFromCursor.toString();
                    query.moveToNext();
                }
                query.close();
                return gpsLogTermArr;
            } catch (Exception e) {
                e.printStackTrace();
                return gpsLogTermArr;
            }
        } finally {
            readableDatabase.close();
        }
    }

    /**
     * False when init has not set a context or when the system call throws.
     */
    public static boolean isLocationEnabled() {
        Context context = appContext;
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        try {
            return locationManager.isLocationEnabled();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Processes the object at objectIndex of itemObjectList; an attachState outside 1 to 3 throws
     * a NullPointerException through throw null, and state 3 ends the run as failed. After a
     * sentence is handed to the camera the method returns and the run continues only through the
     * AttachCompletionListener.
     */
    public final void attachCameraGpsTagObject() {
        int state = this.attachState;
        if (state != 1 && state != 2 && state != 3) {
            throw null;
        }
        if (this.attachState == 3) {
            this.failedCount = 1;
            endAttachGpsLog();
            return;
        }
        VersionedStamp versionedStamp = (VersionedStamp) this.itemObjectList.get(this.objectIndex);
        Object[] objArr = new Object[3];
        int size = this.itemObjectList.size();
        versionedStamp.timestamp.toString();
        objArr[0] = Integer.valueOf(this.objectIndex);
        objArr[1] = Integer.valueOf(this.termIndex);
        objArr[2] = Integer.valueOf(size);
        String.format(" ------ attachCameraGpsTagObject [ mObjectIndex:%d, mTermIndex:%d, itemObjectListCount:%d ]", objArr);
        long offset = getInstance().timeOffset;
        long time = versionedStamp.timestamp.getTime();
        GpsLogManager gpsLogManager = getInstance();
        gpsLogManager.getClass();
        // Example: an object stamped at T with timeOffset 3600000 is matched against the newest
        // sentence at or before T - 3600000.
        GpsSentence gpsSentence = findLogAt(time - offset);
        // When no sentence exists at or before that time, nothing is sent for this object and the
        // run goes on with the next one.
        if (gpsSentence != null) {
            String nmeaText = gpsSentence.nmeaText;
            // The label is set under the stamp's own lock because the camera call below reads it.
            synchronized (versionedStamp) {
                versionedStamp.label = nmeaText;
            }
            EOSCore.instance.camera.attachGpsTag(versionedStamp, false, new AttachCompletionListener(size, this));
            return;
        }
        // Skipping recurses directly, so a long stretch of objects without sentences nests one
        // call per object.
        this.objectIndex++;
        if (this.objectIndex < size) {
            attachCameraGpsTagObject();
        } else if (this.termIndex < this.logTermList.size()) {
            startAttachNextLogData();
        } else {
            endAttachGpsLog();
        }
    }

    /**
     * Checks run in order: 2 no location service, then permissions (5 when only set 2 is held, 4
     * when neither), 3 location switched off, 6 low battery, otherwise 1.
     */
    public final int checkLocationStatus() {
        LocationManager locationManager = (LocationManager) appContext.getSystemService("location");
        if (locationManager == null || appContext.getSystemService("location") == null) {
            return 2;
        }
        MultiHelper.getInstance().getClass();
        if (!MultiHelper.hasPermissions(3)) {
            MultiHelper.getInstance().getClass();
            if (MultiHelper.hasPermissions(2)) {
                return 5;
            }
            return 4;
        }
        if (!isLocationEnabled()) {
            return 3;
        }
        if (this.trackingStatus == TrackingState.CANNOT_TRACKING_LOW_BATTERY) {
            return 6;
        }
        return 1;
    }

    /**
     * Clearing the flag first lets stopLogging actually stop. Every non-null camera from filter 10
     * costs a 50 ms sleep on the calling thread, whether or not it is sent state 3.
     */
    public final void stopGpsLog() {
        this.loggingRequested = false;
        stopLogging();
        Iterator it = CameraConnectManager.INSTANCE.bleController.getCamerasByFilter(10).iterator();
        while (it.hasNext()) {
            BleConnection2 bleConnection2 = (BleConnection2) it.next();
            if (bleConnection2 != null) {
                if (bleConnection2.getGpsState() == BleGpsState.BLE_GPS_STATE_WANTED) {
                    bleConnection2.sendGpsState(3, null);
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Maps the tracking state's ordinal to a code: 0 gives 1, 1 gives 2, 2 gives 3 and 3 gives 4
     * when logging is requested (2 otherwise), 4 gives 5. Any other ordinal returns the previous
     * statusCode unchanged.
     */
    public final int computeStatusCode() {
        int ordinal = this.trackingStatus.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal != 3) {
                        if (ordinal == 4) {
                            this.statusCode = 5;
                        }
                    } else if (this.loggingRequested) {
                        this.statusCode = 4;
                    } else {
                        this.statusCode = 2;
                    }
                } else if (this.loggingRequested) {
                    this.statusCode = 3;
                } else {
                    this.statusCode = 2;
                }
            } else {
                this.statusCode = 2;
            }
        } else {
            this.statusCode = 1;
        }
        return this.statusCode;
    }

    public final void endAttachGpsLog() {
        // Runs only once the last term is done or the run was aborted, and only with a view to
        // report to.
        if (this.view == null || (this.termIndex != this.logTermList.size() && this.attachState != 3)) {
            return;
        }
        // Example: 12 objects, 12 attached, 0 failed report 5; any failure reports 4; nothing
        // attached reports 2; no objects report 3. A negative count reports nothing but still
        // resets attachState. The counters themselves are not reset here.
        int count = this.objectCount;
        if (count > 0) {
            if (this.attachedCount > 0) {
                if (this.failedCount == 0) {
                    this.view.onGpsSendResult(5);
                } else {
                    this.view.onGpsSendResult(4);
                }
            } else {
                this.view.onGpsSendResult(2);
            }
        } else if (count == 0) {
            this.view.onGpsSendResult(3);
        }
        this.attachState = 1;
        String.format("EndAttachGpsLog: ObjectListCount:%d , AttachGpsCount:%d , AttachedFailCount:%d", Integer.valueOf(this.objectCount), Integer.valueOf(this.attachedCount), Integer.valueOf(this.failedCount));
    }

    @Override // java.lang.Object
    public final void finalize() throws Throwable {
        // Relies on appContext from init and on the receiver registered there.
        appContext.unregisterReceiver(this.batteryReceiver);
        super.finalize();
    }

    /**
     * Handles a camera's GPS state by ordinal: 0 drops the camera from requestingDevices and stops
     * logging when none remain, 1 starts serving it with location, 2 replies 1 or 2 depending on
     * whether location is usable. Ordinal 0 is ignored unless location status is 1, and other
     * ordinals are ignored.
     */
    public final void onBleGpsState(BleConnection2 bleConnection2, BleGpsState bleGpsState) {
        HashSet hashSet = this.requestingDevices;
        int locationStatus = checkLocationStatus();
        int ordinal = bleGpsState.ordinal();
        if (ordinal == 0) {
            if (locationStatus != 1) {
                return;
            }
            hashSet.remove(bleConnection2.address);
            if (hashSet.isEmpty()) {
                stopLogging();
                return;
            }
            return;
        }
        if (ordinal != 1) {
            if (ordinal != 2) {
                return;
            }
            bleConnection2.sendGpsState(locationStatus != 1 ? 2 : 1, new AppCallbackHub(2, this));
            return;
        }
        if (locationStatus != 1) {
            bleConnection2.sendGpsState(3, new ImportProgressListener(this));
            return;
        }
        // Another camera is already being served, so the current location is pushed at once,
        // before this camera is added.
        if (!hashSet.isEmpty()) {
            CameraConnectManager.INSTANCE.sendLocation(this.currentLocation);
        }
        // In the background without permission set 4, a notification with id 7 is posted and the
        // method returns without starting logging or recording the camera.
        if (CCApp.getInstance().appLifeState == AppVisibility.BACKGROUND) {
            MultiHelper.getInstance().getClass();
            if (!MultiHelper.hasPermissions(4)) {
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);
                String string = appContext.getResources().getString(R.string.str_top_gps_func);
                MultiHelper multiHelper = MultiHelper.getInstance();
                Context context = appContext;
                multiHelper.getClass();
                MultiHelper.createNotificationChannel2(context, "channelIdGpsInfo", string, 3, false);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "channelIdGpsInfo");
                Intent intent = new Intent(appContext, CCTopActivity.class);
                builder.setContentTitle(appContext.getResources().getString(R.string.str_top_gps_func));
                builder.setContentText(appContext.getResources().getString(R.string.str_gps_notification_disable_send_location));
                // FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
                PendingIntent activity = PendingIntent.getActivity(appContext, 0, intent, 201326592);
                builder.setSmallIcon(R.drawable.notification_cc_icon, 0);
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(appContext.getResources().getString(R.string.str_gps_notification_disable_send_location)));
                builder.setContentIntent(activity);
                builder.setAutoCancel(true);
                try {
                    notificationManager.notify(7, builder.build());
                    return;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // The address is added only if logging started, and the analytics event fires only when
        // the address was new.
        if (startLogging() && hashSet.add(bleConnection2.address)) {
            CameraAnalytics cameraAnalytics = CameraAnalytics.INSTANCE;
            if (cameraAnalytics.loggingEnabled) {
                int resultCode = EventCodeMapper.toResultCode(locationStatus);
                // Result codes 1, 2, 3 and 5 are logged as 1; everything else, including 0, as 0.
                Bundle bundle = ConnectivityCheck.bundleOf("result", (resultCode == 0 || !(resultCode == 1 || resultCode == 2 || resultCode == 3 || resultCode == 5)) ? 0L : 1L);
                cameraAnalytics.firebaseAnalytics.a(bundle, "cc_gps_ble_send");
            }
        }
    }

    /**
     * Repeating the current state does nothing; otherwise the callback gets a freshly computed
     * status code, and the new state is passed on with the CC_NOTIFY_GPS_TRACK_STATUS_CHANGED key.
     */
    public final void setStatus(TrackingState trackingState) {
        if (this.trackingStatus != trackingState) {
            this.trackingStatus = trackingState;
            trackingState.toString();
            AppCallbackHub appCallbackHub = this.stateCallback;
            if (appCallbackHub != null) {
                appCallbackHub.onGpsLogState(computeStatusCode());
            }
            s_2.B(appContext, trackingState, "CC_NOTIFY_GPS_TRACK_STATUS_CHANGED");
        }
    }

    /**
     * Asks the camera for the objects of the term at termIndex; the reply arrives through
     * ImportProgressListener. State 3 ends the run as failed instead.
     */
    public final void startAttachNextLogData() {
        ArrayList list = this.logTermList;
        if (this.attachState == 3) {
            this.failedCount = 1;
            endAttachGpsLog();
            return;
        }
        GpsLogTerm gpsLogTerm = (GpsLogTerm) list.get(this.termIndex);
        String.format("<<<<<<<  startAttachNextLogData => mObjectIndex:%d, mTermIndex:%d", Integer.valueOf(this.objectIndex), Integer.valueOf(this.termIndex));
        long offset = getInstance().timeOffset;
        // Example: a term from 1000 to 5000 with timeOffset 200 asks for objects from 1200 to
        // 5200.
        long start = gpsLogTerm.startTime + offset;
        int isLastTerm = list.size() - 1 != this.termIndex ? 0 : 1;
        // The last term is still open while tracking, so it ends now
        long end = (this.trackingStatus == TrackingState.TRACKING && isLastTerm != 0 ? System.currentTimeMillis() : gpsLogTerm.endTime) + offset;
        Date date = new Date();
        date.setTime(start);
        Date date2 = new Date();
        date2.setTime(end);
        // Cleared before the asynchronous request, so getAttachProgress counts no item share until
        // the new list arrives.
        this.itemObjectList = null;
        date.toString();
        date2.toString();
        EOSCore.instance.camera.requestGpsTagObjectList(date, date2, false, new ImportProgressListener(this));
    }

    /**
     * Refuses while the battery is low. Otherwise it releases any running session and builds one
     * shared LocationClient on the first call only. It then attaches a fresh listener, issues the
     * location request, sets the searching state and starts CCGpsLogService.
     */
    public final boolean startLogging() {
        if (this.trackingStatus == TrackingState.CANNOT_TRACKING_LOW_BATTERY) {
            return false;
        }
        LocationSession.getInstance().release();
        LocationSession tagNetworkRecord = LocationSession.getInstance();
        Context context = appContext;
        if (LocationClient.instance == null) {
            tagNetworkRecord.getClass();
            LocationClient batchLoader = new LocationClient();
            LocationRequest locationRequest = new LocationRequest();
            batchLoader.request = locationRequest;
            b5.e_2.a(100);
            // 100 is the high-accuracy priority of the Play services LocationRequest; the request
            // asks for updates every 10 s and at most every 5 s.
            locationRequest.p = 100;
            long oldFastestInterval = locationRequest.r;
            long oldInterval = locationRequest.q;
            if (oldFastestInterval == oldInterval / 6) {
                locationRequest.r = 1666L;
            }
            if (locationRequest.x == oldInterval) {
                locationRequest.x = 10000L;
            }
            locationRequest.q = 10000L;
            locationRequest.r = 5000L;
            batchLoader.callback = new ResultHolder(batchLoader);
            int ignored = b5.b_2.a;
            h4.a_2 apiOptions = h4.b_2.n;
            h4.d_2 settings = h4.d_2.c;
            d0_2 api = y4.a_2.k;
            h4.e_2 client = new y4.a_2(context, api, apiOptions, settings);
            batchLoader.client = client;
            LocationClient.instance = batchLoader;
            try {
                d6.f_2 callBuilder = new d6.f_2();
                callBuilder.b = true;
                callBuilder.d = r8.a_2.q;
                callBuilder.c = 2414;
                // Runs a location settings check once, when the client is created;
                // GpsSettingsHandler receives its result.
                client.c(0, callBuilder.a()).addOnCompleteListener(new GpsSettingsHandler());
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // The session shares the static client and gets a new AppCallbackHub as pending listener
        // on every start.
        tagNetworkRecord.loader = LocationClient.instance;
        tagNetworkRecord.pendingListener = new AppCallbackHub(3, tagNetworkRecord);
        LocationSession tagNetworkRecord2 = LocationSession.getInstance();
        tagNetworkRecord2.getClass();
        AppLog.log("CCLocationManager - startLogging");
        LocationClient batchLoader2 = (LocationClient) tagNetworkRecord2.loader;
        if (batchLoader2 != null) {
            AppCallbackHub appCallbackHub = (AppCallbackHub) tagNetworkRecord2.pendingListener;
            AppCallbackHub appCallbackHub2 = (AppCallbackHub) batchLoader2.listener;
            // The client's listener is swapped only when it differs, then the same request and
            // callback are registered again.
            if (appCallbackHub2 == null || appCallbackHub2 != appCallbackHub) {
                batchLoader2.listener = appCallbackHub;
            }
            try {
                ((y4.a_2) batchLoader2.client).d((LocationRequest) batchLoader2.request, (ResultHolder) batchLoader2.callback);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        // Set before the service starts, so a false return still leaves the state as searching.
        setStatus(TrackingState.SEARCHING_CURRENT_LOCATION);
        boolean started = false;
        try {
            if (appContext != null) {
                // startService returns null when the service is not found, and it can throw when
                // the app may not start services; both give false.
                if (appContext.startService(new Intent(appContext, CCGpsLogService.class)) != null) {
                    started = true;
                }
            }
        } catch (Exception ignored) {
        }
        return started;
    }

    /**
     * Closes the open term in the database but keeps tracking while any BLE camera still wants
     * location.
     */
    public final void suspend() {
        this.loggingRequested = false;
        GpsLogDatabase.getInstance(appContext).closeTerm();
        if (this.requestingDevices.isEmpty()) {
            stopLogging();
        }
    }

    /**
     * Does nothing while loggingRequested is true; otherwise it reports NOT_TRACKING, releases the
     * location session and stops the service.
     */
    public final void stopLogging() {
        if (!this.loggingRequested) {
            setStatus(TrackingState.NOT_TRACKING);
            LocationSession.getInstance().release();
            if (appContext != null) {
                appContext.stopService(new Intent(appContext, CCGpsLogService.class));
            }
        }
    }
}
