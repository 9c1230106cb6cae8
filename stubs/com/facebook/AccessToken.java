package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken (Facebook sign-in can't run here): the token and its user id (x). */
public final class AccessToken {
    public final String token;
    public final String x;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.x = userId;
    }
}
