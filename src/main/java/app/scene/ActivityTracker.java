/*
 * Relays every Activity lifecycle callback to SceneController.instance.onSceneChanged as a number:
 * created 1, started 2, resumed 3, paused 4, stopped 5, destroyed 6. onActivitySaveInstanceState
 * does nothing. Resume and pause switch NFC foreground handling on and off for the activity in
 * front. Start and stop adjust startedCount and pass the new value to CCApp.updateAppLifeState. A
 * start also re-registers the app on EventBus when the core is running but the app has not yet
 * received an event.
 */
package app.scene;

import android.app.Activity;
import android.os.Bundle;

import com.fenrovex.eos.EventType;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EventBus;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;

import app.connect.CameraConnectManager;

/**
 * Activity 라이프사이클 콜백
 *
 * startedCount 증감 로직:
 *   onActivityStarted  → ++startedCount
 *   onActivityStopped  → --startedCount
 * onActivityStarted 시점에 EventBus 재등록
 */
public final class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {

    public final CCApp app;
    /**
     * Counts starts minus stops across all activities. For example, A started gives 1, B started
     * gives 2 and A stopped gives 1, so it returns to 0 only when every started activity has
     * stopped.
     */
    public int startedCount = 0;

    public ActivityTracker(CCApp app) {
        this.app = app;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        String.format("LifeCycle ( << onActivityPaused    :%-30s)", activity.getClass().getSimpleName());

        CameraConnectManager.INSTANCE.enableNfcForeground(activity, false);

        SceneController.instance.onSceneChanged(4, activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String.format("LifeCycle ( >> onActivityResumed   :%-30s)", activity.getClass().getSimpleName());

        CameraConnectManager.INSTANCE.enableNfcForeground(activity, true);

        SceneController.instance.onSceneChanged(3, activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String.format("LifeCycle ( >> onActivityStarted   :%-30s)", activity.getClass().getSimpleName());
        // Incremented before updateAppLifeState so that the call sees a count that includes this
        // activity.
        ++startedCount;
        CCApp.updateAppLifeState(app, startedCount, activity);
        SceneController.instance.onSceneChanged(2, activity);

        // 코어가 시작되었고 아직 이벤트를 받지 않았으면 리스너 재등록
        if (EOSCore.instance.started && !app.eventReceived) {
            EventBus eventBus = EventBus.instance;
            // The app is removed before being added, so its registration is rebuilt from the core
            // and camera event types alone.
            eventBus.removeListener(app);
            eventBus.addListener(EventType.EOS_CORE_EVENT, app);
            eventBus.addListener(EventType.EOS_CAMERA_EVENT, app);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String.format("LifeCycle ( << onActivityStopped   :%-30s)", activity.getClass().getSimpleName());
        --startedCount;
        CCApp.updateAppLifeState(app, startedCount, activity);
        SceneController.instance.onSceneChanged(5, activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        String.format("LifeCycle ( << onActivityDestroyed :%-30s)", activity.getClass().getSimpleName());
        SceneController.instance.onSceneChanged(6, activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        String.format("LifeCycle ( >> onActivityCreated   :%-30s)", activity.getClass().getSimpleName());
        SceneController.instance.onSceneChanged(1, activity);
    }
}
