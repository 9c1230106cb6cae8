package livestream;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The connection to the browser's custom-tabs service for the Twitch login (kind 0): once the
 * service is bound, the login URL opens in a browser tab over the login screen; if the service
 * goes away, the login screen ends.
 */
public final class TwitchServiceConnection implements ServiceConnection {
    public final Context context;
    public final Activity activity;
    public final String url;
    public final int kind;

    public TwitchServiceConnection(Context context, Activity activity, String url, int kind) {
        this.context = context;
        this.activity = activity;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(name.getPackageName());
        Bundle extras = new Bundle();
        // A custom tab is asked for by this extra (no session binder)
        extras.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.finish();
    }
}
