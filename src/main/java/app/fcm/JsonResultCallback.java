/*
 * Receives a notice request's result, parsed JSON body and forwarded token.
 */
package app.fcm;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import org.json.JSONObject;

public interface JsonResultCallback {
    void onResult(AccountCheckResult accountCheckResult, JSONObject jSONObject, String str);
}
