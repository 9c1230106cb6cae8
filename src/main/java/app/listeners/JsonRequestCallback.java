/*
 * Receives a request's outcome: a JSONObject on success, or a FacebookException on error.
 */
package app.listeners;

import com.facebook.FacebookException;

import org.json.JSONObject;

public interface JsonRequestCallback {
    void onSuccess(JSONObject result);
    void onError(FacebookException error);
}
