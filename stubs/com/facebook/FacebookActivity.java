package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Facebook SDK's login activity (Facebook sign-in can't run here): the login is cancelled at once. */
public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
