package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException (Facebook sign-in and Graph API can't be reached here). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
