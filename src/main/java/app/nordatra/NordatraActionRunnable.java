package app.nordatra;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import app.core.message.MessageId;
import app.gpslog.CallbackAdapter;
import app.livestream.listener.ActivityBinding;
import app.setting.listeners.RegisteredCameraAdapter;

import batch.BatchLoader;

import crashguard.CrashGuard;

import descriptionPage.ColorResources;

import java.lang.ref.Reference;
import java.util.HashSet;
import java.util.Iterator;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;

import rootview.RootViewLocator;

import taskexec.TaskRunner;

import taskqueue.QueuedRunner;

import viewfilter.ViewFilter;

import viewtracking.ClickBinder;
import viewtracking.ViewRegistry;
import viewtracking.ViewScanner;
import viewtracking.ViewTraversal;

/**
 * Runs one of several UI actions chosen by actionId. The type target must have depends on
 * actionId, so a mismatched pair throws ClassCastException when run.
 */
public final class NordatraActionRunnable implements Runnable {
    public final int actionId;
    public final Object target;

    public NordatraActionRunnable(int id, Object obj) {
        actionId = id;
        target = obj;
    }

    @Override
    public final void run() {
        // Any actionId other than 0 to 6 falls through to default, which expects a
        // CCAppSettingActivity target.
        switch (actionId) {
            case 0:
                CCNordatraActivity nordatraActivity = (CCNordatraActivity) target;
                int nordatraIndex = CCNordatraActivity.DEFAULT_INT_VALUE;
                nordatraActivity.showStep(8);
                return;

            case 1:
                CCGpsBleActivity gpsBleActivity = (CCGpsBleActivity) target;
                int gpsState = CCGpsBleActivity.INITIAL_STATE;
                gpsBleActivity.showCameraSettingDialog();
                return;

            case 2:
                CCImageActivity imageActivity = (CCImageActivity) target;
                int imageMode = CCImageActivity.NO_REQUEST_CODE;
                imageActivity.refreshViews();
                return;

            case 3:
                BatchLoader batchLoader = (BatchLoader) target;
                TaskRunner taskRunner = (TaskRunner) batchLoader.runner;
                CallbackAdapter callbackAdapter = new CallbackAdapter(27, batchLoader);
                QueuedRunner queuedRunner = (QueuedRunner) taskRunner;
                queuedRunner.enqueue(callbackAdapter);
                return;

            case 4:
                CCLiveStreamActivity liveStreamActivity = ((ActivityBinding) target).activity;
                // The wait progress is hidden first, so the error message does not appear while it
                // is still showing.
                CCLiveStreamActivity.hideWaitProgress();
                liveStreamActivity.showMessageResource(R.string.str_livestream_error_camera_other_message, MessageId.MSG_ID_LIVESTREAM_MESSAGE);
                return;

            case 5:
                View view = (View) target;
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                ColorResources.getService(view.getContext(), InputMethodManager.class).showSoftInput(view, 1);
                return;

            case 6:
                ViewScanner viewScanner = (ViewScanner) target;
                // Skips the whole scan while CrashGuard reports ViewScanner as suspended.
                // Throwables caught below are recorded against the same class.
                if (CrashGuard.isSuspended(ViewScanner.class)) {
                    return;
                }
                try {
                    Reference activityRef = viewScanner.activityRef;
                    // The reference is read twice, once for the root lookup and once for the
                    // activity. Both results are null-checked together, because the referenced
                    // activity may already be cleared.
                    View rootView = RootViewLocator.find((Activity) activityRef.get());
                    Activity activity = (Activity) activityRef.get();
                    if (rootView == null || activity == null) {
                        return;
                    }
                    Iterator it = ViewTraversal.collectViews(rootView).iterator();
                    while (it.hasNext()) {
                        View childView = (View) it.next();
                        if (!ViewFilter.isExcluded(childView)) {
                            String text = ViewTraversal.getViewText(childView);
                            // Only views whose text is 1 to 300 characters long get a click
                            // binder. Empty text and longer text are skipped.
                            if (text.length() > 0 && text.length() <= 300) {
                                HashSet trackedViews = ViewRegistry.trackedViews;
                                String localClassName = activity.getLocalClassName();
                                ClickBinder.attach(childView, rootView, localClassName);
                            }
                        }
                    }
                    return;
                } catch (Exception e) {
                    return;
                } catch (Throwable th) {
                    CrashGuard.recordFailure(th, ViewScanner.class);
                    return;
                }

            default:
                CCAppSettingActivity settingActivity = (CCAppSettingActivity) target;
                int settingFlags = CCAppSettingActivity.NO_FLAGS;
                // The registered camera list is refreshed only when the layout, the list view and
                // its adapter all exist. Otherwise this does nothing.
                View cameraLayout = settingActivity.registeredCameraLayout;
                if (cameraLayout == null) {
                    return;
                }
                ListView listView = (ListView) cameraLayout.findViewById(R.id.setting_registered_camera_list_view);
                if (listView != null) {
                    RegisteredCameraAdapter registeredCameraAdapter = (RegisteredCameraAdapter) listView.getAdapter();
                    if (registeredCameraAdapter != null) {
                        registeredCameraAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
