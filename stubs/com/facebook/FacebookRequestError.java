package com.facebook;

/**
 * Stand-in for the Facebook SDK's FacebookRequestError (the Graph API can't be reached here):
 * q the HTTP status, r the error code, errorType the error type, a() the message.
 */
public final class FacebookRequestError {
    public final int q;
    public final int r;
    public final String errorType;
    private final String message;

    public FacebookRequestError(int httpStatus, int errorCode, String errorType, String message) {
        this.q = httpStatus;
        this.r = errorCode;
        this.errorType = errorType;
        this.message = message;
    }

    public String a() {
        return message;
    }
}
