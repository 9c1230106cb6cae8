package com.facebook;

/** Stand-in for the Facebook SDK's FacebookServiceException (the Graph API can't be reached here): q is the request error. */
public class FacebookServiceException extends FacebookException {
    public final FacebookRequestError q;

    public FacebookServiceException(FacebookRequestError error, String message) {
        super(message);
        this.q = error;
    }
}
