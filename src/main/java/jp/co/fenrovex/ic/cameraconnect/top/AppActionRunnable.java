/*
 * Captures an activity, a screen and an integer mode so that running it later makes one of two
 * CCTopActivity calls on that screen.
 */
package jp.co.fenrovex.ic.cameraconnect.top;

import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;

public final class AppActionRunnable implements Runnable {
    public final int mode;
    public final CCTopActivity activity;
    public final AppScreen selection;

    @Override
    public final void run() {
        int code = mode;
        AppScreen target = selection;
        CCTopActivity owner = activity;
        // Mode 0 selects the tab for the screen with true; every other value connects a camera of
        // that type with false, true.
        switch (code) {
            case 0: {
                owner.onTabItemSelected(target, true);
                return;
            }
            default: {
                owner.connectCameraOfType(target, false, true);
                return;
            }
        }
    }

    public AppActionRunnable(CCTopActivity owner, AppScreen option, int tag) {
        mode = tag;
        activity = owner;
        selection = option;
    }
}
