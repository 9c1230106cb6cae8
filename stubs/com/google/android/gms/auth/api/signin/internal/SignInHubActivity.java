package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Google sign-in's hub activity (sign-in needs Google Play services and Google's
 * servers, which can't be had here). It reports its result (Q, R) when told to finish: the
 * sign-in is cancelled.
 */
public class SignInHubActivity extends Activity {
    public int Q = Activity.RESULT_CANCELED;
    public Intent R;
}
