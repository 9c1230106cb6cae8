package app.analytics;

import app.core.ServerAddress;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import account.IdAuthenticator;
import app.renneria.RenneRiaManager;
import jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import platform.ProcessUtils;
import support.Checks;
import app.analytics2.CameraAnalytics;

/**
 * One Runnable for three jobs, chosen by kind: 0 writes a diagnostic entry, 1 forwards a network
 * response, and 2 registers a camera product. What target, detail, extra and owner hold depends on
 * which constructor built the task.
 */
public final class LogTask implements Runnable {
    public final int kind;
    public final int code;
    public final String message;
    public final Object target;
    public final Object detail;
    public final Object extra;
    public final Object owner;

    /**
     * Kind 0. Code indexes the level-letter string in run, so it must be between 0 and 8.
     */
    public LogTask(TaskDiagnostics taskDiagnostics, int code, String message, Object target, Object detail, Object extra) {
        this.kind = 0;
        this.code = code;
        this.message = message;
        this.target = target;
        this.detail = detail;
        this.extra = extra;
        this.owner = taskDiagnostics;
    }

    /**
     * Kind 1. The handler must be non-null, and the header map is kept in owner.
     */
    public LogTask(String message, ResponseHandler responseHandler, int code, IOException exception, byte[] data, Map map) {
        this.kind = 1;
        Checks.checkNotNull(responseHandler);
        this.target = responseHandler;
        this.code = code;
        this.detail = exception;
        this.extra = data;
        this.message = message;
        this.owner = map;
    }

    /**
     * Kind 2. The MAC address sits in message and the camera type in code.
     */
    public LogTask(RenneRiaManager accountService, String macAddress, String productName, String serialNumber, ActivityCallback activityCallback, int cameraType) {
        this.kind = 2;
        this.owner = accountService;
        this.message = macAddress;
        this.target = productName;
        this.detail = serialNumber;
        this.extra = activityCallback;
        this.code = cameraType;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TaskDiagnostics taskDiagnostics = (TaskDiagnostics) this.owner;
                GridPrefs gridPrefs = ((ExecutorHost) taskDiagnostics.host).prefs;
                ExecutorHost.checkReady(gridPrefs);
                // Without initialized persisted config nothing is stored; only a line goes to
                // logcat.
                if (gridPrefs.initialized) {
                    // A processTag of 0 means it has not been worked out yet. It is computed once
                    // and then cached on the diagnostics object.
                    if (taskDiagnostics.processTag == 0) {
                        CameraEventListener listener = ((ExecutorHost) taskDiagnostics.host).eventListener;
                        // Double-checked locking: the unlocked read skips the lock once
                        // mainProcess is set, and the second read under the lock stops two threads
                        // from both resolving it.
                        if (listener.mainProcess == null) {
                            synchronized (listener) {
                                if (listener.mainProcess == null) {
                                    ExecutorHost executorHost = (ExecutorHost) listener.host;
                                    ApplicationInfo applicationInfo = executorHost.context.getApplicationInfo();
                                    // The process name is looked up once and cached in a static
                                    // for later calls.
                                    if (ProcessUtils.processName == null) {
                                        ProcessUtils.processName = Application.getProcessName();
                                    }
                                    String currentProcess = ProcessUtils.processName;
                                    if (applicationInfo != null) {
                                        String appProcess = applicationInfo.processName;
                                        // A null application process name counts as not being the
                                        // main process.
                                        listener.mainProcess = appProcess != null && appProcess.equals(currentProcess);
                                    }
                                    // This is still null only when application info was missing;
                                    // in that case the main process is assumed and the fact is
                                    // logged.
                                    if (listener.mainProcess == null) {
                                        listener.mainProcess = Boolean.TRUE;
                                        TaskDiagnostics hostDiagnostics = executorHost.diagnostics;
                                        ExecutorHost.checkInitialized(hostDiagnostics);
                                        hostDiagnostics.error.log("My process not in the list of running processes");
                                    }
                                }
                            }
                        }
                        if (listener.mainProcess.booleanValue()) {
                            taskDiagnostics.processTag = 67;
                        } else {
                            taskDiagnostics.processTag = 99;
                        }
                    }
                    // A negative logVersion means the listener has not been initialized; that
                    // setup runs once, before the first entry.
                    if (taskDiagnostics.logVersion < 0) {
                        ((ExecutorHost) taskDiagnostics.host).eventListener.initialize();
                        taskDiagnostics.logVersion = 133005;
                    }
                    int level = this.code;
                    char processTag = taskDiagnostics.processTag;
                    long version = taskDiagnostics.logVersion;
                    String text = this.message;
                    Object first = this.target;
                    Object second = this.detail;
                    Object third = this.extra;
                    String levels = "01VDIWEA?";
                    // charAt throws if code is outside 0..8.
                    char charAt = levels.charAt(level);
                    String formatted = TaskDiagnostics.formatMessage(true, text, first, second, third);
                    // The capacity is only an estimate; StringBuilder grows if it is too small.
                    StringBuilder sb = new StringBuilder(String.valueOf(charAt).length() + 1 + String.valueOf(processTag).length() + String.valueOf(version).length() + 1 + formatted.length());
                    sb.append("2");
                    sb.append(charAt);
                    sb.append(processTag);
                    sb.append(version);
                    sb.append(":");
                    sb.append(formatted);
                    String built = sb.toString();
                    String entry;
                    // Entries are capped at 1024 characters. For example, a 1500-character entry
                    // keeps only its first 1024.
                    if (built.length() > 1024) {
                        entry = built.substring(0, 1024);
                    } else {
                        entry = built;
                    }
                    // With no sampler configured, the entry is dropped.
                    ItemTapListener itemTapListener = gridPrefs.itemTapListener;
                    if (itemTapListener != null) {
                        String valueKey = (String) itemTapListener.valueKey;
                        GridPrefs samplerPrefs = (GridPrefs) itemTapListener.prefs;
                        samplerPrefs.ensureReady();
                        // A zero timestamp marks the sampler as unset, so it is reset before
                        // counting starts.
                        if (((GridPrefs) itemTapListener.prefs).getPreferences().getLong((String) itemTapListener.timestampKey, 0) == 0) {
                            itemTapListener.reset();
                        }
                        if (entry == null) {
                            entry = "";
                        }
                        String countKey = (String) itemTapListener.countKey;
                        long count = samplerPrefs.getPreferences().getLong(countKey, 0);
                        // The first entry after a reset is always stored, with a count of 1.
                        if (count <= 0) {
                            SharedPreferences.Editor edit = samplerPrefs.getPreferences().edit();
                            edit.putString(valueKey, entry);
                            edit.putLong(countKey, 1);
                            edit.apply();
                            return;
                        }
                        RandomSource randomSource = ((ExecutorHost) samplerPrefs.host).randomSource;
                        ExecutorHost.checkReady(randomSource);
                        // Masking the sign bit gives a value in 0..Long.MAX_VALUE, so the
                        // comparison below is never skewed by negatives.
                        long nextLong = randomSource.getRandom().nextLong() & Long.MAX_VALUE;
                        long newCount = count + 1;
                        // Replacing with a chance of about 1/newCount makes the stored entry a
                        // uniform pick of all entries seen. With count 3, newCount is 4, so about
                        // one in four new entries replaces the stored one.
                        long threshold = Long.MAX_VALUE / newCount;
                        SharedPreferences.Editor sampledEdit = samplerPrefs.getPreferences().edit();
                        // keep each entry with equal probability across all counted entries
                        if (nextLong < threshold) {
                            sampledEdit.putString(valueKey, entry);
                        }
                        // The count advances whether or not this entry was stored.
                        sampledEdit.putLong(countKey, newCount);
                        sampledEdit.apply();
                        return;
                    }
                    return;
                }
                Log.println(6, taskDiagnostics.getTag(), "Persisted config not initialized. Not logging error/warn");
                return;
            case 1:
                ((ResponseHandler) this.target).onResponse(this.message, this.code, (Throwable) this.detail, (byte[]) this.extra, (Map) this.owner);
                return;
            default:
                // Status 1 and an empty message are what gets reported unless a later step changes
                // them.
                String resultMessage = "";
                int status = 1;
                int cameraType = this.code;
                String productName = (String) this.target;
                String serialNumber = (String) this.detail;
                ActivityCallback activityCallback = (ActivityCallback) this.extra;
                RenneRiaManager accountService = (RenneRiaManager) this.owner;
                String macAddress = this.message;
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("macAddress", macAddress);
                    AppPreferences appPreferences = AppPreferences.instance;
                    SharedPreferences preferences = appPreferences.preferences;
                    String myCameraRegistering;
                    // Missing preferences are treated the same as an empty pending list.
                    if (preferences != null) {
                        myCameraRegistering = preferences.getString("RENNERIA_MY_CAMERA_REGISTERING", "");
                    } else {
                        myCameraRegistering = "";
                    }
                    // The MAC is appended to the pending list only if no entry with the same
                    // macAddress exists. The list is created when the stored value is empty.
                    if (!myCameraRegistering.isEmpty()) {
                        JSONObject registering = new JSONObject(myCameraRegistering);
                        JSONArray jSONArray = registering.getJSONArray("RegisteringCameraList");
                        int index = 0;
                        while (true) {
                            if (index >= jSONArray.length()) {
                                jSONArray.put(jSONObject);
                                AppPreferences.instance.setMyCameraRegistering(registering.toString());
                                break;
                            } else if (macAddress.equals(jSONArray.getJSONObject(index).getString("macAddress"))) {
                                break;
                            } else {
                                index++;
                            }
                        }
                    } else {
                        JSONObject newRegistering = new JSONObject();
                        JSONArray newList = new JSONArray();
                        newList.put(jSONObject);
                        newRegistering.put("RegisteringCameraList", newList);
                        appPreferences.setMyCameraRegistering(newRegistering.toString());
                    }
                } catch (Exception e) {
                    // Any failure while updating the pending list is swallowed, so the
                    // registration request still goes ahead.
                    e.toString();
                    AppLog logger = AppLog.instance;
                }
                // Both product name and serial number must be non-empty; otherwise only code 130
                // is reported.
                if (productName != null && !productName.isEmpty() && serialNumber != null && !serialNumber.isEmpty()) {
                    String encodeProductName = RenneRiaManager.encodeProductName(productName, cameraType);
                    AppLog logger = AppLog.instance;
                    AccountCheckResult.fromCode(120);
                    // A token refresh with a status other than 1 stops here, and the callback, if
                    // present, gets code 121.
                    if (RenneRiaManager.refreshToken(accountService).status != 1) {
                        if (activityCallback != null) {
                            activityCallback.onErrorMessage(AccountCheckResult.fromCode(121), "accessToken is null");
                            return;
                        }
                        return;
                    }
                    String accessToken = IdAuthenticator.loadAccessToken();
                    // An empty token after a successful refresh is reported the same way as a
                    // failed refresh.
                    if (accessToken.isEmpty()) {
                        if (activityCallback != null) {
                            activityCallback.onErrorMessage(AccountCheckResult.fromCode(121), "accessToken is null");
                            return;
                        }
                        return;
                    }
                    try {
                        String url = "https://account.example" + "/profile/account/users/me/products";
                        JSONObject request = new JSONObject();
                        request.put("productId", encodeProductName);
                        request.put("serialNumber", serialNumber);
                        request.put("serialSource", "hardware");
                        byte[] bytes = request.toString().getBytes();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
                        httpURLConnection.setConnectTimeout(10000);
                        // A read timeout of 0 makes reads wait with no limit.
                        httpURLConnection.setReadTimeout(0);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        // The declared length must equal the bytes written, or the request fails.
                        httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                        httpURLConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.connect();
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        try {
                            outputStream.write(bytes);
                            outputStream.flush();
                        } catch (Throwable writeError) {
                            if (outputStream != null) {
                                try {
                                    outputStream.close();
                                } catch (Throwable closeError) {
                                    writeError.addSuppressed(closeError);
                                }
                            }
                            throw writeError;
                        }
                        outputStream.close();
                        JSONObject response = new JSONObject();
                        // Only 201 counts as created; every other response code goes through the
                        // error branch.
                        if (httpURLConnection.getResponseCode() == 201) {
                            JSONObject created;
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"))) {
                                StringBuilder body = new StringBuilder();
                                while (true) {
                                    String readLine = reader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    body.append(readLine);
                                }
                                created = new JSONObject(body.toString());
                            }
                            // getString throws if userProductId is absent, which reaches the outer
                            // catch and sets status 126.
                            created.getString("userProductId");
                            AppLog createdLogger = AppLog.instance;
                            try {
                                resultMessage = "error_OK";
                                // Success removes the MAC from the pending list. A failure after
                                // this point is only printed, since resultMessage is already set.
                                RenneRiaManager.removeRegisteringCamera(macAddress);
                                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                analytics.logEvent("cc_renneria_product_register", "product_id", analytics.toProductId(CameraHelper.getCameraProperty(cameraType)));
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        } else {
                            JSONObject errorBody;
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"))) {
                                StringBuilder body = new StringBuilder();
                                while (true) {
                                    String readLine = reader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    body.append(readLine);
                                }
                                errorBody = new JSONObject(body.toString());
                            }
                            // The server's error code decides both status and message. If mapping
                            // the message fails, the status still applies and the message stays
                            // empty.
                            String errorCode = errorBody.getString("code");
                            AppLog errorLogger = AppLog.instance;
                            status = RenneRiaManager.errorCodeToStatus(accountService, errorCode);
                            try {
                                resultMessage = RenneRiaManager.errorCodeToMessage(accountService, errorCode);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        // Any network, stream or JSON failure in the request reports status 126.
                        status = 126;
                        e2.printStackTrace();
                    }
                    // The outcome is reported once; without a callback it is dropped.
                    if (activityCallback != null) {
                        activityCallback.onErrorMessage(AccountCheckResult.fromCode(status), resultMessage);
                    }
                } else if (activityCallback != null) {
                    activityCallback.onErrorMessage(AccountCheckResult.fromCode(130), "Empty Name or serialNumber.");
                }
                return;
        }
    }
}
