/*
 * Reports that an operation completed, passing a result Bundle and a FacebookException for any
 * error.
 */
package app.listeners;

import android.os.Bundle;

import com.facebook.FacebookException;

public interface CompletionCallback {
    void onCompleted(Bundle bundle, FacebookException error);
}
