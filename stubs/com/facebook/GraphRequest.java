package com.facebook;

import android.os.Bundle;

/** Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be reached here): what to ask for; the app's GraphClient runs it. */
public class GraphRequest {
    /** Log tag of Graph requests. */
    public static String j = "GraphRequest";

    public final AccessToken accessToken;
    public final String graphPath;
    public final Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
    }
}
