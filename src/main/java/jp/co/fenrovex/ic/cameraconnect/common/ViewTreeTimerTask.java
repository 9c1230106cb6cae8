/*
 * A TimerTask with behavior picked by kind. Kinds 0 and 1 both call fire() on the TimeoutTimer
 * owner. Any other kind treats the owner as a ScreenshotTask and captures its current activity.
 * The screenshot is rendered by a FutureTask posted to the task's handler, waiting at most one
 * second for it, and a JSON document with the screen name, screenshot and view node tree is built.
 * That string goes to the IO pool together with the task. The run ends without output when the
 * activity or root view is missing or ScreenshotConfig.enabled is false.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import app.safety.CrashShield;

import helper.ScreenshotCallable;

import indexer.ScreenshotConfig;
import indexer.ScreenshotTask;

import java.lang.ref.Reference;
import java.util.TimerTask;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.Pools;

import viewtree.ViewNodes;

import viewutil.ViewUtils;

public final class ViewTreeTimerTask extends TimerTask {
    public final int kind;
    public final Object owner;

    public ViewTreeTimerTask(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((TimeoutTimer) this.owner).fire();
                return;
            case 1:
                ((TimeoutTimer) this.owner).fire();
                return;
            default:
                ScreenshotTask task = (ScreenshotTask) this.owner;
                String viewTree;
                try {
                    Handler handler = null;
                    Reference activityRef;
                    // Every access to ScreenshotTask or ScreenshotConfig goes through CrashShield:
                    // it is skipped when that class is disabled, and a Throwable is reported
                    // instead of thrown.
                    if (!CrashShield.isObjectCrashing(ScreenshotTask.class)) {
                        try {
                            activityRef = task.activityRef;
                        } catch (Throwable th) {
                            CrashShield.handleThrowable(th, ScreenshotTask.class);
                            activityRef = null;
                        }
                    } else {
                        activityRef = null;
                    }
                    // The activity reference can be cleared once the activity is collected; a null
                    // activity ends the run just below.
                    Activity activity = (Activity) activityRef.get();
                    View rootView = ViewUtils.getRootView(activity);
                    if (activity == null || rootView == null) {
                        return;
                    }
                    String simpleName = activity.getClass().getSimpleName();
                    ScreenshotConfig config = ScreenshotConfig.INSTANCE;
                    boolean enabled = false;
                    if (!CrashShield.isObjectCrashing(ScreenshotConfig.class)) {
                        try {
                            enabled = ScreenshotConfig.enabled.get();
                        } catch (Throwable th) {
                            CrashShield.handleThrowable(th, ScreenshotConfig.class);
                        }
                    }
                    if (!enabled) {
                        return;
                    }
                    // The capture runs on the task's handler while this timer thread blocks on the
                    // result.
                    FutureTask futureTask = new FutureTask<>(new ScreenshotCallable(rootView));
                    if (!CrashShield.isObjectCrashing(ScreenshotTask.class)) {
                        try {
                            handler = task.handler;
                        } catch (Throwable th) {
                            CrashShield.handleThrowable(th, ScreenshotTask.class);
                        }
                    }
                    handler.post(futureTask);
                    // Stays empty when the capture fails or takes longer than one second, and the
                    // JSON is still built with the empty screenshot.
                    String screenshot = "";
                    try {
                        screenshot = (String) futureTask.get(1L, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        ScreenshotTask.logError();
                    }
                    JSONObject jSONObject = new JSONObject();
                    try {
                        jSONObject.put("screenname", simpleName);
                        jSONObject.put("screenshot", screenshot);
                        JSONArray jSONArray = new JSONArray();
                        jSONArray.put(ViewNodes.build(rootView));
                        jSONObject.put("view", jSONArray);
                    } catch (JSONException e) {
                        ScreenshotTask.logError();
                    }
                    // A JSONException while filling the object is only logged, so the string may
                    // lack the later keys.
                    viewTree = jSONObject.toString();
                    // Checked again before the hand-off: if the class or this task has been
                    // disabled meanwhile, nothing is sent.
                    if (CrashShield.isObjectCrashing(ScreenshotTask.class)) {
                        return;
                    }
                    try {
                        if (CrashShield.isObjectCrashing(task)) {
                            return;
                        }
                    } catch (Throwable th) {
                        CrashShield.handleThrowable(th, ScreenshotTask.class);
                        return;
                    }
                } catch (Exception e) {
                    ScreenshotTask.logError();
                    return;
                }
                try {
                    // The string and the task go to an o_2 runnable (mode 24) on the IO pool, so
                    // this timer thread does not do that work.
                    Pools.io().execute(new androidx.activity.o_2(viewTree, 24, task));
                } catch (Throwable th) {
                    // A failure is reported against the task first. If that reporting throws, it
                    // is reported against the class, and as a last step it is only logged.
                    try {
                        CrashShield.handleThrowable(th, task);
                    } catch (Throwable th2) {
                        try {
                            CrashShield.handleThrowable(th2, ScreenshotTask.class);
                        } catch (Exception e) {
                            ScreenshotTask.logError();
                        }
                    }
                }
                return;
        }
    }
}
