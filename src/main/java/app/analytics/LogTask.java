/*
 * Records a camera's MAC address in a pending-registration list kept in shared preferences. It
 * then registers the product and serial number with the account server over HTTPS and reports a
 * result code and message to an optional ActivityCallback. The pending list is stored as a JSON
 * string under RENNERIA_MY_CAMERA_REGISTERING, and a successful registration removes the camera
 * from it through RenneRiaManager. The access token is refreshed and loaded before the request is
 * sent. Every path that reaches the callback calls it once, with a status code.
 */
package app.analytics;

import app.core.ServerAddress;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import account.IdAuthenticator;
import app.renneria.RenneRiaManager;
import jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.CameraHelper;
import app.analytics2.CameraAnalytics;

/**
 * Registers a camera product (kind 2) with the account server on a worker thread and reports
 * the outcome to the callback.
 */
public final class LogTask implements Runnable {
    /**
     * The only constructor fixes kind at 2; run takes the same default path for any value.
     */
    public final int kind;
    /**
     * The fields hold the constructor's arguments under generic names: message is the MAC address,
     * target the product name, detail the serial number, extra the callback, owner the account
     * service and code the camera type.
     */
    public final int code;
    public final String message;
    public final Object target;
    public final Object detail;
    public final Object extra;
    public final Object owner;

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
            default:
                // resultMessage stays empty and status stays 1 unless the server replies; a 201
                // reply ends with status 1 and "error_OK".
                String resultMessage = "";
                int status = 1;
                int cameraType = this.code;
                String productName = (String) this.target;
                String serialNumber = (String) this.detail;
                ActivityCallback activityCallback = (ActivityCallback) this.extra;
                RenneRiaManager accountService = (RenneRiaManager) this.owner;
                String macAddress = this.message;
                // Any failure in this block, such as malformed stored JSON or a missing list key,
                // is caught and dropped. Registration then goes on without the pending-list
                // update.
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("macAddress", macAddress);
                    AppPreferences appPreferences = AppPreferences.instance;
                    SharedPreferences preferences = appPreferences.preferences;
                    String myCameraRegistering;
                    // A missing preferences object is treated the same as having no stored list.
                    if (preferences != null) {
                        myCameraRegistering = preferences.getString("RENNERIA_MY_CAMERA_REGISTERING", "");
                    } else {
                        myCameraRegistering = "";
                    }
                    // Example: the stored list holds MACs A and B. Registering C scans both,
                    // appends C and saves. Registering A matches at index 0 and breaks without
                    // saving, so a MAC is never listed twice.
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
                        // With no stored list, a new list holding only this camera is saved.
                        JSONObject newRegistering = new JSONObject();
                        JSONArray newList = new JSONArray();
                        newList.put(jSONObject);
                        newRegistering.put("RegisteringCameraList", newList);
                        appPreferences.setMyCameraRegistering(newRegistering.toString());
                    }
                } catch (Exception e) {
                    e.toString();
                }
                // Both product name and serial number must be non-null and non-empty; otherwise
                // the callback gets code 130 and no request is made.
                if (productName != null && !productName.isEmpty() && serialNumber != null && !serialNumber.isEmpty()) {
                    String encodeProductName = RenneRiaManager.encodeProductName(productName, cameraType);
                    AccountCheckResult.fromCode(120);
                    // If the refresh result's status is anything but 1, code 121 is reported and
                    // the server is never contacted.
                    if (RenneRiaManager.refreshToken(accountService).status != 1) {
                        if (activityCallback != null) {
                            activityCallback.onErrorMessage(AccountCheckResult.fromCode(121), "accessToken is null");
                            return;
                        }
                        return;
                    }
                    String accessToken = IdAuthenticator.loadAccessToken();
                    // An empty stored token gets the same code 121 reply as a failed refresh.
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
                        // The body is the JSON text encoded in the platform default charset. Its
                        // byte count sets the fixed streaming length below.
                        byte[] bytes = request.toString().getBytes();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
                        // The connect timeout is 10 seconds, and a read timeout of 0 means reads
                        // wait without limit.
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(0);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        // Fixed-length streaming needs the exact byte count, so the whole body
                        // must be written before the response is read.
                        httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                        httpURLConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                        httpURLConnection.setRequestProperty("Content-Type", "application/json");
                        httpURLConnection.connect();
                        OutputStream outputStream = httpURLConnection.getOutputStream();
                        // If the write fails, the stream is closed and any close error is added as
                        // suppressed. The original error then propagates to the outer catch, which
                        // sets status 126.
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
                        // Only 201 counts as created. Any other code, including 200, goes to the
                        // error branch, which reads the error stream.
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
                            // getString throws when userProductId is absent, so a 201 reply
                            // without that field ends in the outer catch with status 126, even
                            // though the value is not otherwise used.
                            created.getString("userProductId");
                            // Failures while removing the pending entry or logging the analytics
                            // event are printed and do not change the success result.
                            try {
                                resultMessage = "error_OK";
                                RenneRiaManager.removeRegisteringCamera(macAddress);
                                CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                                analytics.logEventString("cc_renneria_product_register", "product_id", analytics.toProductId(CameraHelper.getCameraProperty(cameraType)));
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        } else {
                            JSONObject errorBody;
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getErrorStream(), "UTF-8"))) {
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
                            // The server's "code" field sets both the status and the message
                            // through RenneRiaManager; a body without that field throws and ends
                            // as status 126.
                            String errorCode = errorBody.getString("code");
                            status = RenneRiaManager.errorCodeToStatus(accountService, errorCode);
                            try {
                                // If mapping the message fails, the mapped status is kept and the
                                // message stays empty.
                                resultMessage = RenneRiaManager.errorCodeToMessage(accountService, errorCode);
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        // Status 126 covers every network, I/O and JSON failure in the request,
                        // keeping whatever message was set before the failure.
                        status = 126;
                        e2.printStackTrace();
                    }
                    // The callback is optional; without one, the outcome shows only through the
                    // pending list and the analytics event.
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
