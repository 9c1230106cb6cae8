/*
 * Deferred work for three unrelated callers, chosen by kind: ending a measurement service start
 * once its last upload is done, settling a BLE pairing outcome on a camera connection controller,
 * or fetching a latest-datetime JSON document for a message client. The HTTP branch registers the
 * caller's callback on the client, picks an endpoint from the event code, issues a GET and always
 * reports through a CallbackRelay built around this runnable, whether it succeeds, gets a non-200
 * status or throws.
 */
package app.analytics;

import app.core.ServerAddress;

import android.app.Service;
import android.content.Intent;

import app.connect.BleConnectListener;
import app.connect.CameraConnectController;
import app.core.message.MessageId;
import app.fcm.JsonResultCallback;
import app.fcm.TmsClient;
import app.image.CallbackRelay;
import app.image.TaskHolder;
import app.libversion.MultiHelper;
import app.util.EventCodeMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import org.json.JSONObject;

/**
 * Runs one of three deferred tasks. The constructor used sets kind, and kind decides how run()
 * casts target, extra and payload, so the fields must match that constructor's layout.
 */
public final class TaskRunnable implements Runnable {
    /**
     * 1, 2 or 3, set by the constructor used; run treats every value other than 1 and 2 as the
     * HTTP branch.
     */
    public final int kind;
    public final Object target;
    public final int code;
    public final Object extra;
    public final Object payload;

    /**
     * Kind 2: the listener goes in payload and the message id in target, so run reads them from
     * those fields, not by parameter order.
     */
    public TaskRunnable(BleConnectListener listener, MessageId messageId, String extra, int code) {
        this.kind = 2;
        this.payload = listener;
        this.target = messageId;
        this.extra = extra;
        this.code = code;
    }

    /**
     * Kind 1: target holds the helper whose service is stopped, code is the start id and extra is
     * the logger.
     */
    public TaskRunnable(MultiHelper multiHelper, int code, TaskDiagnostics logger, Intent intent) {
        this.kind = 1;
        this.target = multiHelper;
        this.code = code;
        this.extra = logger;
        this.payload = intent;
    }

    /**
     * Kind 3: the callback goes in target and the client in payload, and code is mapped through
     * EventCodeMapper to pick the callback slot and endpoint.
     */
    public TaskRunnable(TmsClient tmsClient, int code, JsonResultCallback callback, String extra) {
        this.kind = 3;
        this.payload = tmsClient;
        this.code = code;
        this.target = callback;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object extra = this.extra;
        int code = this.code;
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 1: {
                MultiHelper multiHelper = (MultiHelper) target;
                TaskDiagnostics logger = (TaskDiagnostics) extra;
                Intent intent = (Intent) payload;
                // The helper's service must be both a Service, for the AppContext lookup, and a
                // ServiceStopper, or the casts throw.
                Service mainContext = (Service) multiHelper.service;
                ServiceStopper serviceStopper = (ServiceStopper) mainContext;
                // Only when stopping for this start id succeeds are the logs written and
                // finishIntent called; otherwise the branch does nothing.
                if (serviceStopper.stopForStartId(code)) {
                    logger.verboseLog.logWithObject(code, "Local AppMeasurementService processed last upload request. StartId");
                    // The completion message goes to the logger of the AppContext found for the
                    // service, not to the logger passed in.
                    TaskDiagnostics logger2 = AppContext.getInstance(mainContext, null, null).logger;
                    AppContext.checkInitialized(logger2);
                    logger2.verboseLog.log("Completed wakeful intent.");
                    serviceStopper.finishIntent(intent);
                }
                return;
            }
            case 2: {
                CameraConnectController cameraConnectController = ((BleConnectListener) payload).controller;
                // Both pending BLE messages are removed before the outcome is handled, so neither
                // is still queued after any outcome below.
                TaskHolder.getInstance().removeMessage(MessageId.MSG_ID_CONNECTION_BLE_CONNECTING);
                TaskHolder.getInstance().removeMessage(MessageId.MSG_ID_CONNECTION_BLE_CAMERA_OPERATE);
                boolean handled = false;
                // Ordinal 115 shows the pairing-complete dialog only when the controller is idle,
                // 116 shows a connection error carrying code, and 117 shows a key error.
                int ordinal = ((MessageId) target).ordinal();
                if (ordinal == 115) {
                    if (cameraConnectController.idle) {
                        handled = cameraConnectController.showMessageDialog((String) extra, R.string.str_connect_complete_pairing);
                    }
                } else if (ordinal != 116) {
                    if (ordinal == 117) {
                        handled = cameraConnectController.showKeyError();
                    }
                } else {
                    handled = cameraConnectController.showConnectError(R.string.str_connect_fail_pairing, code);
                }
                // Any other ordinal, a non-idle controller on 115, or a dialog call returning
                // false leaves handled false and ends with terminate.
                if (!handled) {
                    cameraConnectController.terminate();
                }
                return;
            }
            default: {
                JsonResultCallback callback = (JsonResultCallback) target;
                TmsClient tmsClient = (TmsClient) payload;
                // Index 0 claims the client's topic slot and index 1 its uuid slot; if that slot
                // already holds a callback the task returns with no request, and any other index
                // claims nothing but still sends a request.
                int index = EventCodeMapper.ordinal(code);
                if (index != 0) {
                    if (index == 1) {
                        if (tmsClient.uuidCallback != null) {
                            return;
                        }
                        tmsClient.uuidCallback = callback;
                    }
                } else {
                    if (tmsClient.topicCallback != null) {
                        return;
                    }
                    tmsClient.topicCallback = callback;
                }
                CallbackRelay relay = new CallbackRelay(this);
                HttpURLConnection httpURLConnection = null;
                try {
                    String url = "https://messages.example";
                    // The same mapping picks the path: index 0 the topic endpoint, index 1 the
                    // uuid endpoint, anything else the bare base address, all passed through
                    // ServerAddress.resolve.
                    int urlIndex = EventCodeMapper.ordinal(code);
                    if (urlIndex != 0) {
                        if (urlIndex == 1) {
                            url = "https://messages.example/v1/api/messages/uuid/latest-datetime";
                        }
                    } else {
                        url = "https://messages.example/v1/api/messages/topic/latest-datetime";
                    }
                    httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
                    // Connect timeout is 10 seconds and read timeout 30 seconds.
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setReadTimeout(30000);
                    httpURLConnection.setRequestMethod("GET");
                    httpURLConnection.getRequestMethod();
                    Objects.toString(httpURLConnection.getURL());
                    httpURLConnection.connect();
                    int responseCode = httpURLConnection.getResponseCode();
                    httpURLConnection.getResponseCode();
                    httpURLConnection.getResponseMessage();
                    // Any status other than 200 is still reported as COMPLETED, but with null
                    // JSON.
                    if (responseCode == 200) {
                        JSONObject json;
                        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(),
                                "UTF-8"))) {
                            StringBuilder sb = new StringBuilder();
                            // readLine drops line endings, so the body is joined without them,
                            // which keeps JSON valid since JSON allows no raw line breaks inside
                            // strings.
                            while (true) {
                                String line = bufferedReader.readLine();
                                if (line == null) {
                                    break;
                                }
                                sb.append(line);
                            }
                            json = new JSONObject(sb.toString());
                            json.toString();
                        }
                        AccountCheckResult accountCheckResult = AccountCheckResult.COMPLETED;
                        accountCheckResult.toString();
                        relay.handleMessages(accountCheckResult, json);
                    } else {
                        AccountCheckResult accountCheckResult = AccountCheckResult.COMPLETED;
                        accountCheckResult.toString();
                        relay.handleMessages(accountCheckResult, null);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    AccountCheckResult failure = AccountCheckResult.fromCode(138);
                    e.getMessage();
                    relay.handleMessages(failure, null);
                } finally {
                    // The connection is null only if the failure came before openConnection
                    // returned; otherwise it is always closed.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                return;
            }
        }
    }
}
