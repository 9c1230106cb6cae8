/*
 * Dispatches callbacks from many unrelated listener interfaces through one class: the int type
 * picks the branch and target holds the object that branch works on. Each method casts target, and
 * sometimes its argument, to the class its branch expects, so a hub built with the wrong target
 * fails with ClassCastException when the callback arrives. Only the account-check onResult (12 vs
 * others), onCallback (19 vs others), onComplete (6 vs others) and deliver switch on type; the
 * rest ignore it. Follow-up work is posted to a Handler, mostly as ActionRunnable with its own
 * code, instead of being done inline.
 */
package app.gpslog2;

import app.listeners.f0_2;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.profileinstaller.ProfileInstallReceiver;

import inject.ObjectFactory;
import app.core.message.Message2;
import app.core.message.MessageId;
import app.core.message.MessageController;
import app.externallink.ExternalAppLinkManager;
import app.fcm.InAppNoticeManager;
import app.fcm.JsonResultCallback;
import app.fcm.ResultCallback;
import fcm.TopicCallback;
import gmsclient.LocationRequestTask;
import gmsclient.ResultReporter;
import app.gpslog.CallbackAdapter;
import app.image.CAssistView;
import app.image.CassistClickListener;
import app.image.CreativeAssistCallback;
import app.image.GalleryManager;
import app.image.IconTextButtonView;
import app.image.ImageActionListener;
import app.image.ImageSettingLayout;
import app.image.LiveViewListener;
import app.image.CallbackRelay;
import app.image.TaskHolder;
import profile.InstallResultCallback;
import storage.EventDatabase;

import app.record.TagNetworkRecord;

import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.CommandMarker;
import com.fenrovex.eos.CompletionListener;
import com.fenrovex.eos.AsyncResult;
import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.gms.location.LocationResult;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.capture.ActionRunnable;
import jp.co.fenrovex.ic.cameraconnect.capture.CCHorizontalScrollView;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.DispatchRunnable;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.RefreshListener;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsBleActivity;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.recyclerview.widget.RecyclerView;

import z1.g1_2;

/**
 * Both fields are final, so a hub's branch and target are fixed for its whole life, whichever
 * interface it is registered under.
 */
public final class AppCallbackHub
        implements MessageReceiver, CommandMarker,
        RefreshListener, CameraState2,
        CompletionListener, ImageActionListener, TopicCallback, ResultCallback, JsonResultCallback, ObjectFactory,
        InstallResultCallback, i4.k, g1_2, com.fenrovex.eos.ResultListener {

    // どの処理を行うかを示す種別と、その処理対象
    public final int type;
    /**
     * Untyped so one class can serve every callback; each method casts it to the type its branch
     * needs.
     */
    public final Object target;

    public AppCallbackHub(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Type 12 takes a TaskHolder target whose primary is a TagNetworkRecord and secondary an
     * InAppNoticeManager, and on failure does nothing and tells no one; every other type takes a
     * TagNetworkRecord that carries its manager, topic record and payload callback.
     */
    @Override
    public void onResult(AccountCheckResult result) {
        switch (type) {
            case 12: {
                TaskHolder holder = (TaskHolder) this.target;
                if (AccountCheckResult.isSuccess(result)) {
                    ((TagNetworkRecord) holder.primary).agreed = AppPreferences.instance.isMarketingAgreed();
                    InAppNoticeManager manager = (InAppNoticeManager) holder.secondary;
                    TagNetworkRecord record = (TagNetworkRecord) holder.primary;
                    // Update, save, then fetch: topics are saved before notices for them are
                    // fetched.
                    manager.updateTopics(record);
                    ((InAppNoticeManager) holder.secondary).saveTopicInfo((TagNetworkRecord) holder.primary);
                    ((InAppNoticeManager) holder.secondary).fetchTopicNotices();
                }
                return;
            }
            default: {
                TagNetworkRecord record = (TagNetworkRecord) this.target;
                InAppNoticeManager inAppNoticeManager = (InAppNoticeManager) record.manager;
                // Success saves the inner topic record and fetches notices through the manager
                // carried by the outer record.
                if (AccountCheckResult.isSuccess(result)) {
                    TagNetworkRecord topicRecord = (TagNetworkRecord) record.target;
                    InAppNoticeManager instance = InAppNoticeManager.instance;
                    inAppNoticeManager.saveTopicInfo(topicRecord);
                    inAppNoticeManager.fetchTopicNotices();
                } else {
                    // Failure writes record.agreed back into the preference and clears the topics
                    // instead of saving them.
                    AppPreferences.instance.setMarketingAgreed(record.agreed);
                    inAppNoticeManager.clearTopics();
                }
                ((CallbackAdapter) record.payload).onResult(result);
                return;
            }
        }
    }

    /**
     * On success with a non-null JSON body, merges it into the notice manager held by the
     * CallbackRelay target, reloads the notices, recomputes read state and, when a date is given
     * and the config loads, stores it as lastUuidNoticeDate. Failure or a null body changes no
     * state.
     */
    @Override
    public void onResult(AccountCheckResult result,
                         JSONObject json, String uuidNoticeDate) {
        if (AccountCheckResult.isSuccess(result)) {
            if (json != null) {
                // fileLock is held across merge, reload, read-state refresh and config write, so
                // other code locking it never sees the notice files half updated.
                synchronized (((InAppNoticeManager)((CallbackRelay) target).target).fileLock) {
                    InAppNoticeManager.mergeMessages((InAppNoticeManager)((CallbackRelay) target).target, json);
                    ((InAppNoticeManager)((CallbackRelay) target).target).notices = ((InAppNoticeManager)((CallbackRelay) target).target).loadNotices();
                    ((InAppNoticeManager)((CallbackRelay) target).target).refreshAllRead();
                    if (uuidNoticeDate != null) {
                        // A null config skips the date write but the merge above still stands.
                        JSONObject config = ((InAppNoticeManager)((CallbackRelay) target).target).loadTmsConfig();
                        if (config != null) {
                            try {
                                config.put("lastUuidNoticeDate", uuidNoticeDate);
                            } catch (JSONException e) {
                                // Rethrown unchecked; the exception leaves the synchronized block,
                                // releasing the lock, and the main-thread post below is skipped.
                                throw new RuntimeException(e);
                            }
                            ((InAppNoticeManager)((CallbackRelay) target).target).saveTmsConfig(config);
                        }
                    }
                }
                // Posted to the main looper after the lock is released, whatever thread delivered
                // the result.
                new Handler(Looper.getMainLooper()).post(new f0_2(16));
                AppLog log = AppLog.instance;
            } else {
                AppLog log = AppLog.instance;
            }
        } else {
            AppLog log = AppLog.instance;
        }
    }

    // ===== GridPrefs（RecyclerViewUtil） =====

    @Override
    public View getChildViewAt(int index) {
        // These geometry methods read the RecyclerView.LayoutManager target; index counts the
        // children the layout manager currently holds.
        return ((RecyclerView.LayoutManager) target).getChildAt(index);
    }

    @Override
    public int getDecoratedEnd(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // End edge is the decorated right plus the right margin: decorated right 300 and
        // rightMargin 8 give 308.
        return ((RecyclerView.LayoutManager) target).getDecoratedRight(view) + params.rightMargin;
    }

    @Override
    public int getDecoratedStart(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Start edge is the decorated left minus the left margin: decorated left 16 and leftMargin
        // 4 give 12.
        return ((RecyclerView.LayoutManager) target).getDecoratedLeft(view) - params.leftMargin;
    }

    @Override
    public int getCurrentIndex() {
        // Returns the left padding, the start bound of the content area that pairs with
        // getMaxScroll's end bound.
        return ((RecyclerView.LayoutManager) target).getPaddingLeft();
    }

    @Override
    public int getMaxScroll() {
        RecyclerView.LayoutManager util = (RecyclerView.LayoutManager) target;
        // Width minus right padding: a width of 1080 with padding 24 gives 1056.
        return util.getWidth() - util.getPaddingRight();
    }

    @Override
    public Object get() {
        // Each call builds a new EventDatabase. The context comes from the ObjectFactory target.
        Context context = (Context) ((ObjectFactory) target).get();
        int schemaVersion = Integer.valueOf(EventDatabase.schemaVersion);
        // A new database object is built on every call; nothing here caches it.
        return new EventDatabase(schemaVersion, context, "com.google.android.datatransport.events");
    }

    @Override
    public void deliver(Context context, String action, Serializable value) {
        switch (type) {
            default -> {
                // The target is a CCGpsBleActivity whatever the type, and any other action is
                // ignored.
                CCGpsBleActivity activity = (CCGpsBleActivity) target;

                if ("CC_NOTIFY_GPS_TRACK_STATUS_CHANGED".equals(action)) {
                    // 位置情報の追跡状態通知
                    TrackingState enumTmpTrackState = (TrackingState) value;
                    // value must be a TrackingState for this action; only TRACKING queues the
                    // searching-progress message, but every state refreshes the views.
                    if (enumTmpTrackState == TrackingState.TRACKING) {
                        // 位置情報追跡開始
                        Message2 message = new Message2(MessageId.MSG_ID_GPS_BLE_LOCATION_SEARCHING_PROGRESS);
                        // The progress message is posted 500 ms later, after the refresh below has
                        // already run.
                        new Handler().postDelayed(new ActionRunnable(19, message), 500L);
                    }

                    activity.refreshStatusViews();
                }
            }
        }
    }

    /**
     * Type 19 expects a LocationResult target and the location client's ResultHolder as data. A null result does
     * nothing.
     */
    @Override public void onCallback(Object data) {
        switch (type) {
            case 19 -> {
                ResultHolder locationResultListener = (ResultHolder) data;
                LocationResult locationResult = (LocationResult) target;
                // Throws NullPointerException here when data is null, before any fix is read.
                locationResultListener.getClass();
                if (locationResult != null) {
                    List<Location> locationList = locationResult.p;
                    // Each fix in the result is handled in list order.
                    for (Location fix : locationList) {
                        AppCallbackHub hub = (AppCallbackHub) locationResultListener.result.listener;
                        // A null listener skips storing the fix; the log text below is still
                        // built.
                        if (hub != null) {
                            AppLog.log("LocationListener - onLocationChanged");
                            location.LocationSession gpsLogger = (location.LocationSession) hub.target;
                            new Date().toString();
                            fix.toString();
                            // Added under the list's own monitor so it does not interleave with
                            // other code that synchronizes on it.
                            synchronized (gpsLogger.locations) {
                                gpsLogger.locations.add(fix);
                            }

                            // pending acts as a once-only flag here. The first fix posts
                            // runnable 21 after 100 ms, and later ones do not post again until
                            // runnable 21 clears pending.
                            if (!gpsLogger.pending) {
                                gpsLogger.pending = true;
                                new Handler().postDelayed(new ActionRunnable(21, gpsLogger), 100L);
                            }
                        }

                        // Locale.ENGLISH keeps the decimal point as '.' whatever the device
                        // locale.
                        Locale locale = Locale.ENGLISH;
                        String accuracy = String.format(locale, "%s: %f", "精度", fix.getAccuracy());
                        String altitude = String.format(locale, "%s: %f", "高度", fix.getAltitude());
                        String latitude = String.format(locale, "%s: %f", "緯度", fix.getLatitude());
                        String longitude = String.format(locale, "%s: %f", "経度", fix.getLongitude());
                        Date date = new Date(fix.getTime());
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        String time2 = String.format(locale, "%s: %s", "時刻", DateFormat.format("yyyy/MM/dd kk:mm:ss", calendar));
                        String str = "########## onSuccess(LocationSettingsResponse locationSettingsResponse) location.getAccuracy()\t" + accuracy;
                        String str2 = "########## onSuccess(LocationSettingsResponse locationSettingsResponse) location.getAltitude()\t" + altitude;
                        String str3 = "########## onSuccess(LocationSettingsResponse locationSettingsResponse) location.getLatitude()\t" + latitude;
                        String str4 = "########## onSuccess(LocationSettingsResponse locationSettingsResponse) location.getLongitude()\t" + longitude;
                        String str5 = "########## onSuccess(LocationSettingsResponse locationSettingsResponse) location.getTime()\t\t" + time2;
                    }
                }
            }
            default -> {
                // Other types take a LocationRequestTask target and ignore data.
                b4_2 state = ((LocationRequestTask) this.target).state;
                i4.j_2 token;
                // The flag is cleared and the token read together under the state's monitor; the
                // report is made after the lock is released.
                synchronized (state) {
                    state.q = false;
                    token = (i4.j_2) ((androidx.emoji2.text.e_2) state.r).c;
                }
                // With no token nothing is reported, though the flag is still cleared.
                if (token != null) {
                    ((ResultReporter) state.s).report(token, 2441);
                }
            }
        }
    }

    @Override public void onCompleted(CameraErrorCode enumEdsError, Object result) {
        final Boolean success = (Boolean) result;
        final GalleryManager g = (GalleryManager) target;
        // Sticky: once loadFinished is true, a later false leaves it true. result must be a
        // non-null Boolean.
        g.loadFinished = g.loadFinished || success;
    }

    @Override
    public void onBroadcastResult(int resultCode, Object data) {
        // The target must be a ProfileInstallReceiver.
        final ProfileInstallReceiver p = (ProfileInstallReceiver) target;

        if (resultCode == 6 || resultCode == 7 || resultCode == 8) {
            // For codes 6, 7 and 8 data must be a Throwable; another type throws
            // ClassCastException before the result code is set.
            Throwable err = (Throwable) data;
        }

        // Every code, including 6 to 8, is passed on to the receiver.
        p.setResultCode(resultCode);
    }

    /**
     * Type 6 ends the CAssistView develop state and, the first time only, builds one setting
     * button per id; other types handle code 129 alone.
     */
    @Override public void onComplete(final CameraErrorCode err) {
        switch (type) {
            case 6:
                CAssistView v = (CAssistView) target;

                CAssistView.changeDevelopState(v, false);

                // waitingChanges is set before the loop, so a second completion does not add the
                // buttons again.
                if (!v.waitingChanges) {
                    v.waitingChanges = true;
                    final CassistClickListener l =
                            new CassistClickListener(v, 3);

                    for (int i : v.settingIds) {
                        Context context;
                        IconTextButtonView b;
                        b = new IconTextButtonView(context = v.getContext(), null, 0);
                        b.changed = false;
                        // Inflated into b, so the lookups below find icon, label and change mark
                        // inside the button.
                        LayoutInflater.from(context).inflate(R.layout.image_cassist_setting_btn, b);
                        b.icon = (ImageView) b.findViewById(R.id.image_cassist_setting_btn_image);
                        b.label = (TextView) b.findViewById(R.id.image_cassist_setting_btn_text);
                        b.container = b.findViewById(R.id.image_cassist_setting_btn_change_mark);

                        int nameId;
                        switch (i) {
                            case 16778128:
                                nameId = R.string.str_image_cassist_preset;
                                break;
                            case 16778129:
                                nameId = R.string.str_image_cassist_brightness;
                                break;
                            case 16778130:
                                nameId = R.string.str_image_cassist_contrast;
                                break;
                            case 16778131:
                                nameId = R.string.str_image_cassist_saturation;
                                break;
                            case 16778132:
                                nameId = R.string.str_image_cassist_color_1;
                                break;
                            case 16778133:
                                nameId = R.string.str_image_cassist_color_2;
                                break;
                            case 16778134:
                                nameId = R.string.str_image_cassist_monochrome;
                                break;
                            default:
                                // Ids outside the seven listed get resource 0 for text, and below
                                // for image.
                                nameId = 0;
                                break;
                        }
                        b.setText(nameId);

                        int iconId;
                        switch (i) {
                            case 16778128:
                                iconId = R.drawable.image_cassist_preset;
                                break;
                            case 16778129:
                                iconId = R.drawable.image_cassist_brightness;
                                break;
                            case 16778130:
                                iconId = R.drawable.image_cassist_contrast;
                                break;
                            case 16778131:
                                iconId = R.drawable.selector_image_cassist_saturation;
                                break;
                            case 16778132:
                                iconId = R.drawable.selector_image_cassist_color_ba;
                                break;
                            case 16778133:
                                iconId = R.drawable.selector_image_cassist_color_mg;
                                break;
                            case 16778134:
                                iconId = R.drawable.image_cassist_monochrome;
                                break;
                            default:
                                iconId = 0;
                                break;
                        }
                        b.setImage(iconId);
                        b.setTag(i);
                        b.setOnClickListener(l);

                        AsyncResult result = CAssistView.getCAssistProperty(i);

                        // Enabled only when the property exists and has two or more items: a count
                        // of 1 or no property leaves it disabled.
                        if ((result == null) || (result.getItemCount() < 2))
                            b.setEnabled(false);
                        else
                            b.setEnabled(true);

                        CCHorizontalScrollView scrollView = v.arrowScrollView.scrollView;
                        // With no scroll view the button is built but not added.
                        if (scrollView != null) {
                            scrollView.addItem(b);
                        }
                    }

                    // The arrow scroll view is shown even when the id list was empty.
                    v.arrowScrollView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Code 129 retries through ActionRunnable 24 on the live view after 200 ms; any
                // other code does nothing.
                if (err.code == 129)
                    ((LiveViewListener) target).view.postDelayed(new ActionRunnable(24, this), 200L);
                break;
        }
    }

    /**
     * Type 2: the camera's answer to the GPS state that GpsLogManager sent over BLE; only logged.
     */
    @Override
    public void onResult(CameraErrorCode error, Object result) {
        // A null error is logged as code -1.
        com.fenrovex.eos.BleCameraManager.log("SDK->APP： GPS 状態送信結果 " + (error != null ? error.code : -1));
    }

    public void onGpsLogState(int gpsLogState) {
        final CCGpsLogActivity activity = (CCGpsLogActivity)target;
        // States 4 and 5 refresh the UI and post n_2(2) after 1.5 s; every state, these included,
        // ends with a final refresh.
        if (gpsLogState == 4) {
            activity.updateRecordingUi();
            new Handler().postDelayed(new androidx.emoji2.text.n_2(2), 1500);

        } else if (gpsLogState != 2 && gpsLogState == 5) {
            activity.updateRecordingUi();
            new Handler().postDelayed(new androidx.emoji2.text.n_2(2), 1500);
        }
        activity.updateRecordingUi();
    }

    public void onProgress(final int type, final int count) {
        final androidx.emoji2.text.i_2 holder = (androidx.emoji2.text.i_2) target;
        // The target is an i_2 holder whose r field is the image activity and whose q field is
        // compared with count.
        final CCImageActivity activity = (CCImageActivity) holder.r;

        // Only type 3 is handled; every other type is ignored.
        switch (type) {
            case 3:
                // The batch is over: the camera's controls and the screen's touch come back.
                activity.runOnUiThread(activity::finishOperation);
                // A count of zero or less stops after restoring the controls; nothing else is
                // posted.
                if (count <= 0) break;

                // The dispatched runnable receives the activity through a WeakReference.
                WeakReference<Activity> weakRef = new WeakReference<>(activity);
                activity.runOnUiThread(new DispatchRunnable(activity, 11, weakRef));

                // When count equals holder.q, runnable 22 is also posted: q 5 with count 5 posts
                // it, count 3 does not.
                if (count == holder.q) {
                    activity.runOnUiThread(new ActionRunnable(22, this));
                }
                break;
        }
    }

    /**
     * Builds a response with the controller's message id and the given result, and returns
     * whatever the controller's callback returns for it.
     */
    public boolean onValidationResult(DialogResult result) {
        MessageController ctrl = (MessageController) target;
        Message2 response = new Message2(ctrl.messageId);
        response.setResult(result);

        Message2 req = ctrl.lastRequest;

        // The last request is attached only if there is one and it has not been consumed.
        if ((req != null) && !req.isConsumed())
            response.setRequest(ctrl.lastRequest);

        return ctrl.callback.dispatch(response);
    }

    @Override
    public void onActionSelected(int actionId) {
        // With no action handler the selection is dropped.
        final ImageActionListener l = ((ImageSettingLayout) target).actionHandler;

        if (l != null) {
            l.onActionSelected(actionId);
        }
    }

    @Override
    public void refresh() {
        // The activity is held weakly; once it is gone, refresh does nothing.
        CCImageActivity activity = (CCImageActivity) ((CreativeAssistCallback) target).activityRef.get();
        if (activity != null) {
            View view = activity.assistView;
            if (view != null) {
                ViewGroup group = (ViewGroup) view.getParent();
                if (group != null) {
                    // The view is detached from its parent only if it still has one.
                    group.removeView(activity.assistView);
                }
                ExternalAppLinkManager externalAppLinkManager = ExternalAppLinkManager.getInstance();
                externalAppLinkManager.enabled = true;
                // Clearing the reference makes a second refresh a no-op until a new assist view is
                // set.
                activity.assistView = null;
            }
        }
    }

    public AppCallbackHub() {
        type = 16;
        // Type 16 with an access-ordered map (third argument true): iteration runs from least to
        // most recently accessed entry, starting at capacity 0 with load factor 0.75.
        target = new LinkedHashMap<>(0, 0.75F, true);
    }

}
