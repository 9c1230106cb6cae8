/*
 * Starts a login by binding the custom-tabs service of the com.android.chrome package, using the
 * URL from the TWITCH_LOGIN_URL extra, and reports the outcome when the activity closes.
 * resultCode and launchUri hold the state shared across the lifecycle. Failures set a negative
 * code. Callback data comes either in the launch intent or later through onNewIntent. Every call
 * to finish posts a TwitchResultRunnable carrying those two values, and returning to this screen
 * after it was stopped ends the flow.
 */
package jp.co.fenrovex.ic.component.livestream.service.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import notify.TwitchResultRunnable;

import app.camera.ui.RemoteWorker;

import livestream.TwitchServiceConnection;

import androidx.core.content.pm.PackageInfoCompat;

public class TwitchLoginActivity extends Activity {

    /**
     * Result code reported when no failure was recorded. -1 marks a version check that failed and
     * -2 a failed service bind.
     */
    public static final int DEFAULT_CODE = 0;

    /**
     * Non-null only while a bind succeeded. onDestroy unbinds it and clears it.
     */
    public TwitchServiceConnection serviceConnection;
    public int resultCode = DEFAULT_CODE;
    /**
     * Becomes true once the activity comes back from the stopped state, which makes onResume
     * finish it.
     */
    public boolean restarted = false;
    public Uri launchUri = null; // Twitchログイン後のcallback url

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = intent.getStringExtra("TWITCH_LOGIN_URL");
        launchUri = intent.getData();

        // Without a URL there is nothing to open, and finish still reports the default code.
        if (url == null) {
            finish();
            return;
        }

        try{
            final int customTabsMinVersion = 303012552;
            PackageInfo pInfo = getPackageManager().getPackageInfo("com.android.chrome", PackageManager.GET_ACTIVITIES);
            long vc = PackageInfoCompat.getLongVersionCode(pInfo);
            // Only the low 32 bits of the long version code are kept and then cast to int before
            // the comparison.
            if((int) (vc & 0x0000FFFFFFFFL) < customTabsMinVersion ) {
                resultCode = -1;
                finish();
                return;
            }

        } catch(PackageManager.NameNotFoundException ex) {
            // バージョンを確認できない場合もバインドを試みる
        }

        // Binding goes ahead when the version passed and also when the package lookup threw.
        serviceConnection = new TwitchServiceConnection(this, this, url, 0);
        if(!RemoteWorker.bindCustomTabsService(this, "com.android.chrome", serviceConnection)) {
            // Cleared before finish so that onDestroy does not unbind a connection that never
            // bound.
            serviceConnection = null;
            resultCode = -2;
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if(serviceConnection != null) {
            unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Set by the system's restart callback, which comes before onResume when the user returns
        // from the opened login page.
        restarted = true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 再開された場合は終了する
        if(restarted) {
            finish();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // コールバックで渡されたデータを保持する
        launchUri = intent.getData();
    }

    @Override
    public final void finish() {
        Uri uri = launchUri;
        int code = resultCode;
        // The values are copied into locals and posted to a Handler on the calling thread's
        // looper, so the result runnable runs after this finish call returns.
        new Handler().post(new TwitchResultRunnable(code, 1, uri));
        super.finish();
    }

}
