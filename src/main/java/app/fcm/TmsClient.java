/*
 * Holds the notice-service request state and fetches message lists over HTTP. Its fields carry the
 * language topic, the consent flag, region and topic filters, and callbacks for topic, UUID,
 * consent and device requests. notifyCallback and TmsUserCallback clear each callback right after
 * firing it, so every new request needs a fresh callback. requestMessages runs a blocking GET on
 * the calling thread and hands the outcome to an ItemInfoCallback.
 */
package app.fcm;

import app.core.ServerAddress;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import app.callback.ItemInfoCallback;
import app.gpslog.CallbackAdapter;
import app.request.LoadRequest;
import app.util.EventCodeMapper;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import org.json.JSONObject;

public final class TmsClient {
    /**
     * The shared instance starts disabled, without consent, and with no topic, regions or topic
     * filters.
     */
    public static final TmsClient DEFAULT;
    public CallbackAdapter consentCallback;
    public LoadRequest deviceCallback;
    public ArrayList regions;
    public ArrayList topics;
    public JsonResultCallback uuidCallback;
    public JsonResultCallback topicCallback = null;
    public String topic = null;
    public boolean consent = false;
    public boolean enabled = false;

    static {
        TmsClient tmsClient = new TmsClient();
        tmsClient.enabled = false;
        tmsClient.consent = false;
        tmsClient.topic = null;
        tmsClient.regions = null;
        tmsClient.topics = null;
        DEFAULT = tmsClient;
    }

    /**
     * Routes by EventCodeMapper ordinal: 0 goes to topicCallback, 1 to uuidCallback, and any other
     * ordinal is dropped. A callback that is missing also drops the result.
     */
    public static void notifyCallback(TmsClient tmsClient, int requestType, AccountCheckResult accountCheckResult, JSONObject jSONObject, String token) {
        int ordinal = EventCodeMapper.ordinalOf(requestType);
        if (ordinal != 0) {
            if (ordinal == 1 && tmsClient.uuidCallback != null) {
                tmsClient.uuidCallback.onResult(accountCheckResult, jSONObject, token);
                tmsClient.uuidCallback = null;
                return;
            }
            return;
        }
        if (tmsClient.topicCallback != null) {
            tmsClient.topicCallback.onResult(accountCheckResult, jSONObject, token);
            // Clearing the field after the call means a second result for the same request type is
            // ignored.
            tmsClient.topicCallback = null;
        }
    }

    public static void requestMessages(TmsClient tmsClient, String date, int requestType, String authorization, String token) {
        ItemInfoCallback itemInfoCallback = new ItemInfoCallback();
        itemInfoCallback.client = tmsClient;
        itemInfoCallback.requestType = requestType;
        itemInfoCallback.token = token;
        int ordinal = EventCodeMapper.ordinalOf(requestType);
        if (ordinal != 0) {
            // Returns without any network call or callback when no callback is waiting for this
            // request type, so nothing is reported back.
            if (ordinal == 1 && tmsClient.uuidCallback == null) {
                return;
            }
        } else if (tmsClient.topicCallback == null) {
            return;
        }
        try {
            String baseUrl = "https://notice-api.example";
            int ordinal2 = EventCodeMapper.ordinalOf(requestType);
            if (ordinal2 != 0) {
                if (ordinal2 == 1) {
                    baseUrl = "https://notice-api.example/v1/api/messages/uuid/";
                }
            } else {
                baseUrl = "https://notice-api.example/v1/api/messages/topic/";
            }
            // For example, topic ja with consent false gives the topic path followed by
            // ja?consent=false, plus &date= and the date when one is given. A null topic is
            // appended as the text null.
            String url = baseUrl + tmsClient.topic + "?consent=" + tmsClient.consent;
            if (date != null) {
                url = url + "&date=" + date;
            }
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve(url)).openConnection();
            // Waits at most 10 seconds to connect and 30 seconds for each read.
            httpURLConnection.setConnectTimeout(10000);
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setRequestMethod("GET");
            // Topic requests carry region and topic headers, UUID requests the authorization
            int ordinal3 = EventCodeMapper.ordinalOf(requestType);
            if (ordinal3 != 0) {
                if (ordinal3 == 1) {
                    httpURLConnection.setRequestProperty("Authorization", authorization);
                }
            } else {
                if (tmsClient.regions != null) {
                    // The lists are sent comma-joined, so regions jp and us become the header
                    // value jp,us. A null list leaves the header out.
                    httpURLConnection.setRequestProperty("X-Client-Regions", String.join(",", tmsClient.regions));
                }
                if (tmsClient.topics != null) {
                    httpURLConnection.setRequestProperty("X-Client-Topics", String.join(",", tmsClient.topics));
                }
            }
            httpURLConnection.getRequestMethod();
            Objects.toString(httpURLConnection.getURL());
            httpURLConnection.getRequestProperties().toString();
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            httpURLConnection.getResponseCode();
            httpURLConnection.getResponseMessage();
            // A 401 maps to result code 138 with no body. Any other non-200 status is reported as
            // SUCCESS with a null body, so receivers must check the JSON for null.
            if (responseCode != 200) {
                if (responseCode == 401) {
                    AccountCheckResult accountCheckResultA = AccountCheckResult.fromCode(138);
                    AccountCheckResult.SUCCESS.toString();
                    itemInfoCallback.onResult(accountCheckResultA, null);
                    return;
                } else {
                    AccountCheckResult accountCheckResult = AccountCheckResult.SUCCESS;
                    accountCheckResult.toString();
                    itemInfoCallback.onResult(accountCheckResult, null);
                    return;
                }
            }
            JSONObject jSONObject;
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"));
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
                // On a read or parse error the reader is closed before the error is rethrown, with
                // any close failure attached as suppressed. The outer catch then reports the
                // error.
                try {
                    bufferedReader.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
            bufferedReader.close();
            AccountCheckResult accountCheckResult2 = AccountCheckResult.SUCCESS;
            accountCheckResult2.toString();
            itemInfoCallback.onResult(accountCheckResult2, jSONObject);
        } catch (Exception e7) {
            e7.getMessage();
            AccountCheckResult accountCheckResultA3 = AccountCheckResult.fromCode(138);
            e7.getMessage();
            itemInfoCallback.onResult(accountCheckResultA3, null);
        }
    }
}
