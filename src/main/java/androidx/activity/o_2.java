package androidx.activity;

import android.app.Activity;

import java.io.File;

import app.callback.LookFileMessageHandler;
import app.connect.ConnectionListener;

import appevents.AppEventParams;
import appevents.AppEventRecord;
import appevents.EventDispatcher;

import indexer.ScreenshotTask;

import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.BackgroundTask;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.renneRia.CCRenneRiaAuthenticateActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.syvaRa.CCSyvaRaActivity;

/**
 * One deferred step, chosen by kind, that its poster hands to a thread, handler or executor:
 * 3 queues an app event (on the event dispatcher's thread), 11 sends the picked look file (off the
 * main thread), 12 handles the answer to the look-file connect message, 13 hands a background
 * task's progress to the main thread, 21 reports a login result to the screen that started the
 * login, 24 sends a captured view tree, 25 shows an account-request error on the connect guide,
 * 27 reports a finished Wi-Fi connect to its listener on the main thread.
 */
public final class o_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;

    public o_2(Object a, int kind, Object b) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = null;
    }

    public o_2(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                EventDispatcher.add((AppEventParams) a, (AppEventRecord) b);
                return;
            case 11:
                ((CCLookFileSettingActivity) a).sendLookFile((File) b);
                return;
            case 12:
                CCLookFileSettingActivity.onConnectResult(((LookFileMessageHandler) a).activity, (DialogResult) b);
                return;
            case 13:
                ((BackgroundTask) a).onProgress(b);
                return;
            case 21: {
                Activity activity = (Activity) a;
                AccountCheckResult result = (AccountCheckResult) b;
                if (activity instanceof CCRenneRiaAuthenticateActivity) {
                    ((CCRenneRiaAuthenticateActivity) activity).onLoginResult(result);
                } else if (activity instanceof CCAppSettingActivity) {
                    ((CCAppSettingActivity) activity).onLoginResult(result);
                }
                return;
            }
            case 24:
                ((ScreenshotTask) b).sendViewTree((String) a);
                return;
            case 25:
                ((CCSyvaRaActivity) a).handleResult((AccountCheckResult) b);
                return;
            case 27:
                ((ConnectionListener) a).onError((AccountCheckResult) b);
                return;
            default:
                return;
        }
    }
}
