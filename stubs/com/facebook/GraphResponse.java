package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's GraphResponse (the Graph API can't be reached here): c the error, d the JSON answer. */
public final class GraphResponse {
    public final FacebookRequestError c;
    public final JSONObject d;

    public GraphResponse(JSONObject json, FacebookRequestError error) {
        this.d = json;
        this.c = error;
    }
}
