/*
 * Finishes notice-service user requests once an access-token lookup has completed, and mode
 * chooses the request. Mode 0 reads the user's stored consent with a GET and reports it to the
 * client's consentCallback. Any other mode registers the device with a POST carrying the consent,
 * the push token and the language, and reports to deviceCallback. Both paths make the blocking
 * HTTP call on the thread that calls onResponse and map every outcome to a result code. They clear
 * the callback after firing it, so it reports only once.
 */
package app.fcm;

import app.core.ServerAddress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import app.renneria.SettingsListener;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;

import org.json.JSONObject;

public final class TmsUserCallback implements SettingsListener {
    public final int mode;
    public final Runnable task;

    /**
     * The runnable is a DispatchRunnable whose arg2 is the notice client; for mode 1 its arg1 is
     * the push token. A mismatch throws ClassCastException in onResponse.
     */
    public TmsUserCallback(Runnable runnable, int mode) {
        // mode picks the request made in onResponse: 0 for the consent read, anything else for
        // device registration.
        this.mode = mode;
        this.task = runnable;
    }

    private void notifyState(boolean connected) {
    }

    private void updateState(boolean connected) {
    }

    @Override // SettingsListener
    public final void onResponse(AccountCheckResult accountCheckResult, String accessToken) {
        Runnable runnable = this.task;
        switch (this.mode) {
            case 0:
                // Only arg2 is read in this mode, because the consent read does not need the push
                // token.
                TmsClient tmsClient = (TmsClient) ((DispatchRunnable) runnable).arg2;
                if (AccountCheckResult.isSuccess(accountCheckResult)) {
                    // When no consent callback is waiting, a successful token lookup makes no
                    // request at all.
                    if (tmsClient.consentCallback != null) {
                        try {
                            // The user endpoint address goes through ServerAddress.resolve before
                            // the connection opens. The timeouts are 10 seconds to connect and 30
                            // seconds for each read.
                            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve("https://notice-api.example/v1/api/user")).openConnection();
                            httpURLConnection.setConnectTimeout(10000);
                            httpURLConnection.setReadTimeout(30000);
                            httpURLConnection.setRequestMethod("GET");
                            // The access token is sent as the raw Authorization value, with no
                            // scheme prefix added here.
                            httpURLConnection.setRequestProperty("Authorization", accessToken);
                            httpURLConnection.getRequestMethod();
                            Objects.toString(httpURLConnection.getURL());
                            httpURLConnection.getRequestProperties().toString();
                            httpURLConnection.connect();
                            // getResponseCode blocks until the server answers. If the read timeout
                            // runs out, the exception is reported as 138.
                            int responseCode = httpURLConnection.getResponseCode();
                            httpURLConnection.getResponseCode();
                            httpURLConnection.getResponseMessage();
                            // Status codes map to results as follows: 200 parses the consent flag,
                            // 400 gives 136, 401 gives 138, and any other status gives 137, each
                            // of these reported with consent false.
                            if (responseCode == 200) {
                                JSONObject jSONObject;
                                // The body is read fully as UTF-8, and its lines are joined
                                // without separators before parsing.
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8));
                                try {
                                    StringBuilder sb = new StringBuilder();
                                    while (true) {
                                        String line = bufferedReader.readLine();
                                        if (line == null) {
                                            break;
                                        } else {
                                            sb.append(line);
                                        }
                                    }
                                    jSONObject = new JSONObject(sb.toString());
                                    jSONObject.toString();
                                } catch (Throwable th) {
                                    try {
                                        bufferedReader.close();
                                    } catch (Throwable th2) {
                                        th.addSuppressed(th2);
                                    }
                                    throw th;
                                }
                                bufferedReader.close();
                                // getString turns a JSON boolean into text, and parseBoolean
                                // accepts only true in any letter case, so a value like yes
                                // becomes false. A missing key throws JSONException, which the
                                // outer catch reports as 138.
                                boolean zParseBoolean = Boolean.parseBoolean(jSONObject.getString("userSpecifiedConsent"));
                                if (tmsClient.consentCallback != null) {
                                    tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.SUCCESS, zParseBoolean);
                                    // Clearing the field after the call means a later response for
                                    // the same client finds null and reports nothing.
                                    tmsClient.consentCallback = null;
                                }
                            } else if (responseCode == 400) {
                                if (tmsClient.consentCallback != null) {
                                    tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.fromCode(136), false);
                                    tmsClient.consentCallback = null;
                                }
                            } else if (responseCode == 401) {
                                if (tmsClient.consentCallback != null) {
                                    tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.fromCode(138), false);
                                    tmsClient.consentCallback = null;
                                }
                            } else if (tmsClient.consentCallback != null) {
                                tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.fromCode(137), false);
                                tmsClient.consentCallback = null;
                            }
                        } catch (Exception e6) {
                            e6.getMessage();
                            if (tmsClient.consentCallback != null) {
                                tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.fromCode(138), false);
                                tmsClient.consentCallback = null;
                            }
                        }
                    }
                } else if (accountCheckResult.code == 125) {
                    if (tmsClient.consentCallback != null) {
                        tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.fromCode(139), false);
                        tmsClient.consentCallback = null;
                    }
                } else {
                    if (tmsClient.consentCallback != null) {
                        tmsClient.consentCallback.onMarketingAgreementResult(AccountCheckResult.fromCode(138), false);
                        tmsClient.consentCallback = null;
                    }
                }
                break;
            default:
                // The runnable carries the client in arg2 and the push token in arg1, and the token
                // may be null.
                DispatchRunnable coreEvent = (DispatchRunnable) runnable;
                TmsClient tmsClient2 = (TmsClient) coreEvent.arg2;
                if (AccountCheckResult.isSuccess(accountCheckResult)) {
                    String pushToken = (String) coreEvent.arg1;
                    // As in mode 0, no request is made when no device callback is waiting.
                    if (tmsClient2.deviceCallback != null) {
                        try {
                            HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL(ServerAddress.resolve("https://notice-api.example/v1/api/user/device")).openConnection();
                            httpURLConnection2.setConnectTimeout(10000);
                            httpURLConnection2.setReadTimeout(30000);
                            httpURLConnection2.setRequestMethod("POST");
                            // setDoOutput(true) has to be set before connect() so that the later
                            // getOutputStream call is allowed.
                            httpURLConnection2.setDoOutput(true);
                            httpURLConnection2.setRequestProperty("Authorization", accessToken);
                            httpURLConnection2.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                            httpURLConnection2.getRequestMethod();
                            Objects.toString(httpURLConnection2.getURL());
                            httpURLConnection2.getRequestProperties().toString();
                            httpURLConnection2.connect();
                            JSONObject jSONObject2 = new JSONObject();
                            // On this path the body always carries the client's consent flag. For
                            // example, consent true with push token t and topic en gives
                            // userSpecifiedConsent true, token t and language en; without a token
                            // only the consent field is sent.
                            jSONObject2.put("userSpecifiedConsent", tmsClient2.consent);
                            // The push token and language are only sent when a token is available
                            if (pushToken != null) {
                                jSONObject2.put("token", pushToken);
                                jSONObject2.put("language", tmsClient2.topic);
                            }
                            jSONObject2.toString();
                            OutputStream outputStream = httpURLConnection2.getOutputStream();
                            try {
                                // getBytes() uses the platform default charset, which on Android
                                // is UTF-8, matching the Content-Type header.
                                outputStream.write(jSONObject2.toString().getBytes());
                                outputStream.flush();
                            } catch (Throwable th3) {
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (Throwable th4) {
                                        th3.addSuppressed(th4);
                                    }
                                }
                                throw th3;
                            }
                            outputStream.close();
                            // The status is read only after the body stream is closed, so the
                            // server has the full JSON before it answers.
                            int responseCode2 = httpURLConnection2.getResponseCode();
                            httpURLConnection2.getResponseCode();
                            httpURLConnection2.getResponseMessage();
                            // Only 204 counts as success here. A 401 gives 138, and every other
                            // status, including 200, gives 137.
                            if (responseCode2 == 204) {
                                if (tmsClient2.deviceCallback != null) {
                                    tmsClient2.deviceCallback.onComplete(AccountCheckResult.SUCCESS);
                                    tmsClient2.deviceCallback = null;
                                }
                            } else if (responseCode2 == 401) {
                                if (tmsClient2.deviceCallback != null) {
                                    tmsClient2.deviceCallback.onComplete(AccountCheckResult.fromCode(138));
                                    tmsClient2.deviceCallback = null;
                                }
                            } else if (tmsClient2.deviceCallback != null) {
                                tmsClient2.deviceCallback.onComplete(AccountCheckResult.fromCode(137));
                                tmsClient2.deviceCallback = null;
                            }
                        } catch (Exception e7) {
                            e7.getMessage();
                            if (tmsClient2.deviceCallback != null) {
                                tmsClient2.deviceCallback.onComplete(AccountCheckResult.fromCode(138));
                                tmsClient2.deviceCallback = null;
                            }
                        }
                    }
                } else if (accountCheckResult.code == 125) {
                    if (tmsClient2.deviceCallback != null) {
                        tmsClient2.deviceCallback.onComplete(AccountCheckResult.fromCode(139));
                        tmsClient2.deviceCallback = null;
                    }
                } else {
                    if (tmsClient2.deviceCallback != null) {
                        tmsClient2.deviceCallback.onComplete(AccountCheckResult.fromCode(138));
                        tmsClient2.deviceCallback = null;
                    }
                }
                break;
        }
    }

    /**
     * Connection-state changes are ignored, and only onResponse drives the requests.
     */
    @Override // SettingsListener
    public final void onStateChanged(boolean connected) {
    }
}
