package app.listeners;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

/**
 * Posted to the main thread once the in-app notice data changed: kind 13 by FcmTopicTask after the
 * notices and their read state were written and reloaded, kind 14 by UserDataTask after the first
 * notice load, kind 12 after all notices were marked read, kind 16 by AppCallbackHub after the
 * notices from the server were merged. Each tells the screens listening for
 * "CC_NOTIFY_IN_APP_NOTICE_DATA" (top screen, notice list).
 */
public final class f0_2 implements Runnable {
    public final int kind;

    public f0_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 12:
            case 13:
            case 14:
            case 16:
                androidx.emoji2.text.s_2.B(CCApp.getInstance().getApplicationContext(), null, "CC_NOTIFY_IN_APP_NOTICE_DATA");
                return;
            default:
                return;
        }
    }
}
