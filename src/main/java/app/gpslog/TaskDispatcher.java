/*
 * Routes many unrelated callbacks through one class: each instance stores an owner, a kind and a
 * payload, and whichever interface method is called casts owner and payload to the types that
 * callback needs. Where several uses share a method (create, execute and both onComplete
 * overloads), kind picks the branch. An instance therefore only works with the method it was built
 * for; calling another one fails its casts with a ClassCastException. startFacebookLogin builds a
 * second instance (kind 8) as the result callback of the activity launcher it registers. That
 * instance's onActivityResult forwards the login result to the callback registry and unregisters
 * the launcher.
 */
package app.gpslog;

import app.image.TaskHolder;

import app.core.message.AgreementResultCallback;
import app.core.message.MessageId;

import app.analytics2.CameraAnalytics;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.text.TextUtils;
import android.util.Pair;

import androidx.activity.o_2;
import androidx.emoji2.text.s_2;
import androidx.fragment.app.g0_2;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import appevents.AppEventsActivator;

import bridges.CallbackBridge;
import app.libversion.LibraryVersion;

import app.callbacks.WifiSetupStep;

import account.IdAuthenticator;


import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.facebook.FacebookActivity;
import com.facebook.FacebookException;
import com.google.android.gms.internal.auth.p_2;
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.EnhancedIntentService;

import components.Component;
import components.Provider;

import core.ComponentContainer;
import core.RequestDeduplicator;
import core.VersionExtractor;

import app.safety.CrashShield;

import app.galvivik.ErrorLogManager;

import eventstore.EventMetadata;
import eventstore.EventStoreConfig;
import eventstore.Function;
import eventstore.PersistedEvent;
import eventstore.EventStore;

import facebook.FacebookLoginHelper;
import facebook.FacebookLoginHolder;

import fbcore.AccessTokenStore;
import fbcore.AuthTokenStore;
import fbcore.CallbackRegistry;
import fbcore.SdkConfig;
import fbcore.UserSettings;

import fbinternal.AppSettings;
import fbinternal.CallbackRegistryImpl;

import fblogin.LoginCallbackWrapper;
import fblogin.LoginController;
import fblogin.LoginLogger;
import fblogin.LoginLoggerProvider;
import fblogin.LoginRequest;
import fblogin.LoginResultCallback;

import files.FileReadyListener;

import app.nordatra.NordatraCompleteRunnable;
import app.nordatra.FirmInfo;

import guard.CriticalSection;

import helpers.AppEventsActivationTask;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCLookFileSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.nordatra.CCNordatraActivity;
import jp.co.fenrovex.ic.cameraconnect.liveStream.CCLiveStreamActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.top.TopActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;



import app.callback.LookFileTask;


import metrics.DropReason;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Ref;

import pkce.CodeChallenge;

import priority.Priority;

import profile.ProfileStore;

import requestcodes.RequestCodes;

import app.scene.ResultListener;

import review.ReviewInfo;
import review.ReviewInfoData;
import review.ReviewResultReceiver;

import app.analytics.ConnectivityCheck;

import tasks.Continuation;
import tasks.OnCompleteListener;
import tasks.Task;
import tasks.TaskCompletionSource;

import transport.TransportContext;
import transport.TransportEvent;

import topics.TopicInfoCallback;

import app.connect.ConnectionListener;
import app.connect.CameraInfo;
import app.connect.WifiConnectionManager;

import work.CompletedTasks;
import work.DownloadListAdapter;
import app.rules.RuleIndex;

public final class TaskDispatcher implements ResultListener, AgreementResultCallback, OnCompleteListener, Continuation, Provider, CameraState2, ActivityResultCallback, app.nordatra.ResultCallback, CriticalSection, FileReadyListener, Function {

    /**
     * Object each callback acts on, such as an ErrorLogManager, an EventStore, an activity or a
     * Pair; every method casts it to the type it expects.
     */
    public final Object owner;

    /**
     * Selects which callback body the shared methods run.
     */
    public final int kind;

    /**
     * Second value a callback needs, cast per method: for example the File to check, the
     * deduplication key to remove, or a WeakReference to an activity.
     */
    public final Object payload;

    /**
     * Fixes kind 6, the onComplete(CameraErrorCode) branch that marks the manager as sent; the
     * label argument is not stored.
     */
    public TaskDispatcher(ErrorLogManager owner, File file, String label) {
        this.kind = 6;
        this.owner = owner;
        this.payload = file;
    }

    /**
     * General constructor; kind must name a branch of the method that will later be called, and
     * owner and payload must have the types that branch casts them to.
     */
    public TaskDispatcher(Object owner, int kind, Object payload) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onFileReady(File file) {
        // Both fields are set on the adapter before onReady runs, so the callback sees the new
        // rule index and file; with no callback set, only the fields change.
        DownloadListAdapter owner = (DownloadListAdapter)this.owner;
        RuleIndex index = (RuleIndex)this.payload;
        owner.ruleIndex = index;
        owner.file = file;
        Runnable callback = owner.onReady;
        if (callback != null) {
            callback.run();
        }
    }

    @Override
    public Object apply(Object o) {
        // Loads at most loadBatchSize events for the given context, tops the list up from the same
        // backend's other priorities, then attaches stored metadata to each event.
        EventStore owner = (EventStore)this.owner;
        TransportContext priority = (TransportContext)this.payload;
        SQLiteDatabase database = (SQLiteDatabase)o;
        EventStoreConfig settings = owner.config;

        // The first batch uses the requested context's own priority and may already fill the whole
        // limit.
        ArrayList list = owner.loadEvents(database, priority, settings.loadBatchSize);
        Priority[] priorities = Priority.values();
        int priorityCount = priorities.length;
        for(int i = 0; i < priorityCount; ++i) {
            Priority p = priorities[i];
            if(p != priority.priority) {
                // Example: loadBatchSize 100 and a first load of 60 leaves 40 for the next
                // priority in Priority.values() order; if that load returns 40, remaining becomes
                // 0 and the loop stops before any later priority.
                int remaining = settings.loadBatchSize - list.size();
                if(remaining <= 0) {
                    break;
                }

                // Load further events of the same backend with the other priority
                s_2 contextBuilder = TransportContext.builder();
                contextBuilder.C(priority.backendName);
                if (p == null) {
                    throw new NullPointerException("Null priority");
                }
                contextBuilder.s = p;
                contextBuilder.r = priority.extras;
                list.addAll(owner.loadEvents(database, contextBuilder.g(), remaining));
            }
        }

        HashMap map = new HashMap();
        // Builds one filter over all loaded ids, e.g. ids 5, 9 and 12 give "event_id IN (5,9,12)",
        // so all metadata comes from a single query instead of one per event.
        StringBuilder builder = new StringBuilder("event_id IN (");

        for(int i = 0;i < list.size();++i) {
            builder.append(((PersistedEvent)list.get(i)).id);
            if(i < list.size() - 1) {
                builder.append(',');
            }
        }

        builder.append(')');
        Cursor cursor = database.query("event_metadata", new String[]{"event_id", "name", "value"}, builder.toString(), null, null, null, null);

        try {
            while(cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Groups rows by event id: each id maps to the set of name/value pairs read for
                // it, and the set is created on the id's first row.
                Set metadata = (Set)map.get(eventId);
                if(metadata == null) {
                    metadata = new HashSet();
                    map.put(eventId, metadata);
                }

                metadata.add(new EventMetadata(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            // The cursor is closed even if reading a row throws.
            cursor.close();
        }

        // Walks the list in its original order and swaps each event that has metadata for a
        // rebuilt copy; events with no metadata rows stay exactly as loaded.
        ListIterator iterator = list.listIterator();
        while(iterator.hasNext()) {
            PersistedEvent event = (PersistedEvent)iterator.next();
            long eventId = event.id;
            if(!map.containsKey(eventId)) {
                continue;
            }

            TopicInfoCallback eventBuilder = event.event.toBuilder();

            for (EventMetadata entry : (Set<EventMetadata>) map.get(eventId)) {
                eventBuilder.addMetadata(entry.name, entry.value);
            }

            TransportContext context = event.context;
            TransportEvent rebuilt = eventBuilder.build();
            // set replaces the element at the iterator's current position, so the list keeps its
            // size and order.
            iterator.set(new PersistedEvent(eventId, context, rebuilt));
        }

        return list;
    }

    @Override
    public Object then(Task task) {
        // Removes the key under the deduplicator's own monitor, so this stays in step with any
        // other code that locks it; returning the same task lets the chain continue with its
        // outcome.
        RequestDeduplicator owner = (RequestDeduplicator)this.owner;
        String key = (String)this.payload;
        synchronized(owner) {
            owner.pending.remove(key);
            return task;
        }
    }

    @Override
    public void onActivityResult(Object o) {
        // Instance built in startFacebookLogin: owner is the (activity, registry) pair and payload
        // holds the launcher. The incoming pair carries the result code and the returned Intent.
        Pair owner = (Pair)this.owner;
        Ref.ObjectRef payload = (Ref.ObjectRef)this.payload;
        Pair pair = (Pair)o;
        CallbackRegistry owner1 = (CallbackRegistry)owner.second;
        // The same request code the login callback wrapper was stored under in startFacebookLogin,
        // so the registry can find it.
        int requestCode = RequestCodes.of(1);
        Object first = pair.first;
        int resultCode = ((Number)first).intValue();
        Intent data = (Intent)pair.second;
        ((CallbackRegistryImpl)owner1).onActivityResult(requestCode, resultCode, data);
        // After forwarding the result, the launcher is unregistered and the holder is cleared, so
        // a later call finds null and skips unregistering again.
        ActivityResultLauncher launcher = (ActivityResultLauncher)payload.element;
        if (launcher != null) {
            launcher.unregister();
        }

        payload.element = null;
    }

    @Override
    public Object create(ComponentContainer container) {
        // Kind 4 builds a LibraryVersion from the owner name and a value chosen by the extractor's
        // kind; every other kind runs the component's factory inside a trace section.
        switch(this.kind) {
            case 4: {
                String name = (String)this.owner;
                VersionExtractor extractor = (VersionExtractor)this.payload;
                Context context = (Context)container.get(Context.class);
                String version;
                // Extractor kind 14 reports the target SDK, kind 15 the minimum SDK, kind 16 the
                // device type, and any other kind the installer package passed through
                // FirebaseCommonRegistrar.a. A missing value gives "".
                switch (extractor.kind) {
                    case 14: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.targetSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 15: {
                        ApplicationInfo applicationInfo = context.getApplicationInfo();
                        if (applicationInfo != null) {
                            version = String.valueOf(applicationInfo.minSdkVersion);
                            break;
                        }
                        version = "";
                        break;
                    }
                    case 16:
                        // Features are checked in order and the first match wins: a device
                        // reporting both television and automotive gets "tv".
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {
                            version = "tv";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
                            version = "watch";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
                            version = "auto";
                            break;
                        }
                        if (context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
                            version = "embedded";
                            break;
                        }
                        version = "";
                        break;
                    default: {
                        String installerPackageName = context.getPackageManager()
                                .getInstallerPackageName(context.getPackageName());
                        if (installerPackageName != null) {
                            version = FirebaseCommonRegistrar.a(installerPackageName);
                            break;
                        }
                        version = "";
                        break;
                    }
                }
                return new LibraryVersion(name, version);
            }

            default:
                String owner2 = (String)this.owner;
                Component payload1 = (Component)this.payload;

                try {
                    // The section is named by the owner string; the finally block ends it even
                    // when the factory throws, so begin and end stay paired on this thread.
                    Trace.beginSection(owner2);
                    return payload1.factory.create(container);
                } finally {
                    Trace.endSection();
                }
        }
    }

    @Override
    public void onResult(FirmInfo info, AccountCheckResult result) {
        Activity owner = (CCTopActivity)this.owner;
        CameraInfo payload = (CameraInfo)this.payload;
        // Posts the DispatchRunnable (kind 7) to the UI thread only when the status is 1, firm
        // info is present and its filePath is null; in every other case nothing happens.
        if(result.status == 1 && info != null && info.filePath == null) {
            owner.runOnUiThread(new DispatchRunnable(owner, payload, info, 7));
        }

    }

    @Override
    public void onResult(boolean agreed, boolean secondary) {
        // Handles the EULA answer. The message queue is advanced first, whatever the answer.
        WalkThroughStepHandler owner = (WalkThroughStepHandler)this.owner;
        Reference payload = (WeakReference)this.payload;
        CCWalkThroughActivity activity = owner.activity;
        TaskHolder.getInstance().processNext(MessageId.MSG_ID_EULA_VIEW);
        if (agreed) {
            AppPreferences.instance.setEulaAgreed(true);
            // The weakly held activity only feeds nextStep; finish and showStep act on the
            // handler's own activity. If the weak reference was cleared, the agreement is still
            // saved but no step change follows.
            CCWalkThroughActivity current = (CCWalkThroughActivity)payload.get();
            if (current != null) {
                int step = CCWalkThroughActivity.nextStep(LaunchMode.NORMAL, current);
                // A next step of 1 closes the walk-through; any other value is shown as the next
                // step.
                if (step == 1) {
                    activity.finish();
                } else {
                    activity.showStep(step);
                }
            }
        } else {
            // On decline, the activity finishes with result code 100.
            activity.setResult(100);
            activity.finish();
        }
    }

    @Override
    public Object execute() {
        IdAuthenticator owner;
        // Kind 18 deletes events by id; any other kind records dropped-event counts.
        switch(this.kind) {
            case 18:
                owner = (IdAuthenticator)this.owner;
                Iterable payload1 = (Iterable)this.payload;
                EventStore store = (EventStore)owner.signature;
                EventStore sqlStore = store;
                // The delete statement is only compiled and run when at least one id is given.
                if (payload1.iterator().hasNext()) {
                    // The id list from EventStore.toIdList is appended directly after "in".
                    String sql = "DELETE FROM events WHERE _id in " + EventStore.toIdList(payload1);
                    sqlStore.getDatabase().compileStatement(sql).execute();
                }

                return null;
            default:
                owner = (IdAuthenticator)this.owner;
                // Each entry maps a key to an Integer count, recorded as dropped with the
                // INVALID_PAYLOD reason; for example {"a" → 3} records 3 drops under "a", with the
                // count widened to long.
                Iterator iterator = ((HashMap)this.payload).entrySet().iterator();

                while(iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry)iterator.next();
                    EventStore metrics = (EventStore)owner.result;
                    EventStore recorder = metrics;
                    long count = (long)((Integer)entry.getValue()).intValue();
                    String key = (String)entry.getKey();
                    recorder.recordLogEventDropped(count, DropReason.INVALID_PAYLOD, key);
                }

                return null;
        }
    }

    @Override
    public void onResult(AccountCheckResult result) {
        CCWalkThroughActivity owner = (CCWalkThroughActivity)this.owner;
        Reference payload = (WeakReference)this.payload;
        // The DispatchRunnable (kind 0) goes to the UI thread only while the weakly held activity
        // is still alive; otherwise the result is dropped.
        Activity current = (CCWalkThroughActivity)payload.get();
        if (current != null) {
            current.runOnUiThread(new DispatchRunnable(owner, result, current, 0));
        }
    }

    /**
     * Starts the Facebook login, or reports the existing login if already logged in.
     */
    public void startFacebookLogin() {
        // Both fields are cast to CCLiveStreamActivity: payload becomes the helper's activity and
        // owner hosts the result launcher. If already logged in, the helper reports the login and
        // no new attempt starts.
        CCLiveStreamActivity activity = (CCLiveStreamActivity)this.owner;
        CCLiveStreamActivity activity2 = (CCLiveStreamActivity)this.payload;

        FacebookLoginHelper ccFB = FacebookLoginHolder.INSTANCE;
        ArrayList permission = FacebookLoginHelper.PERMISSIONS;
        ccFB.activity = activity2;
        if(ccFB.isLoggedIn()) {
            ccFB.onLoggedIn(true);
            return;
        }
        // Each attempt gets a fresh registry, and the login callback wrapper is stored in it under
        // RequestCodes.of(1); the result callback registered at the launcher forwards to this same
        // code.
        ccFB.callbackManager = new CallbackRegistryImpl();
        CallbackBridge dataSouce = new CallbackBridge(18, ccFB);
        LoginController instance = LoginController.getInstance();
        CallbackRegistryImpl callbackManagerImpl = ccFB.callbackManager;
        if (callbackManagerImpl == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        int demandCode = RequestCodes.of(1);
        LoginCallbackWrapper loginCallback = new LoginCallbackWrapper(instance, dataSouce);
        Integer requestKey = demandCode;
        callbackManagerImpl.callbacks.put(requestKey, loginCallback);

        // Clear any previous session before logging in again
        LoginController logoutController = LoginController.getInstance();
        AccessTokenStore.Companion.getInstance().setCurrentToken(null, true);
        ProfileStore.setCurrent(null);
        AuthTokenStore.Companion.getInstance().setCurrentToken(null, true);
        // Express login is turned off in the controller's preferences; apply writes the change
        // asynchronously.
        SharedPreferences.Editor editor = logoutController.preferences.edit();
        editor.putBoolean("express_login_allowed", false);
        editor.apply();

        LoginController loginController = LoginController.getInstance();
        CallbackRegistryImpl registry = ccFB.callbackManager;
        s_2 loginConfig = new s_2(permission);
        String codeChallenge = (String)loginConfig.s;
        // The challenge method starts at 2 with the raw verifier as the challenge; only if derive
        // succeeds is the derived challenge used with method 1, and a FacebookException keeps both
        // defaults.
        int challengeMethod = 2;
        try {
            codeChallenge = CodeChallenge.derive(codeChallenge);
            challengeMethod = 1;
        } catch (FacebookException ignored) {
        }
        // The permissions are copied into a new set for the request.
        Set permissionSet = new HashSet((Set)loginConfig.q);
        String applicationId = SdkConfig.getApplicationId();
        String authId = UUID.randomUUID().toString();
        String nonce = (String)loginConfig.r;
        String verifier = (String)loginConfig.s;
        LoginRequest request = new LoginRequest(permissionSet, applicationId, authId, nonce, verifier, codeChallenge, challengeMethod);
        request.reauthorize = p_2.h();
        request.pageId = null;
        // With familyLogin false, the start event logged below is always "fb_mobile_login_start".
        request.resetState = false;
        request.familyLogin = false;
        request.skipDedup = false;
        Pair host = new Pair(activity, registry);
        Activity hostActivity = (Activity) host.first;
        LoginLogger logger = LoginLoggerProvider.INSTANCE.getLogger(hostActivity);
        if (logger != null) {
            String eventName = request.familyLogin ? "foa_mobile_login_start" : "fb_mobile_login_start";
            // Logging is skipped while the logger is flagged as crashing, and any Throwable goes
            // to CrashShield, so a logging failure never stops the login. A JSONException only
            // drops the extras; the event is still sent.
            if (!CrashShield.isObjectCrashing(logger)) {
                try {
                    Bundle bundle = LoginLoggerProvider.newAuthBundle(request.authId);
                    try {
                        JSONObject object = new JSONObject();
                        object.put("login_behavior", ConnectivityCheck.behaviorName(request.loginBehavior));
                        object.put("request_code", RequestCodes.of(1));
                        object.put("permissions", TextUtils.join(",", request.permissions));
                        object.put("default_audience", ConnectivityCheck.audienceName(request.defaultAudience));
                        object.put("isReauthorize", request.reauthorize);
                        String facebookVersion = logger.facebookVersion;
                        if (facebookVersion != null) {
                            object.put("facebookVersion", facebookVersion);
                        }
                        int targetApp = request.targetApp;
                        // target_app is added only when the request names a non-zero target app.
                        if (targetApp != 0) {
                            object.put("target_app", ConnectivityCheck.targetAppName(targetApp));
                        }
                        bundle.putString("6_extras", object.toString());
                    } catch (JSONException ignored) {
                    }
                    logger.firebaseAnalytics.a(bundle, eventName);
                } catch (Throwable t) {
                    CrashShield.handleThrowable(t, logger);
                }
            }
        }
        Object lock = CallbackRegistryImpl.staticLock;
        int loginRequestCode = RequestCodes.of(1);
        LoginResultCallback resultCallback = new LoginResultCallback(loginController);
        // The static callback is added only if none exists for this code, so repeated attempts
        // keep the first one; the lock guards the shared static map.
        synchronized (lock) {
            HashMap callbacks = CallbackRegistryImpl.staticCallbacks;
            if (!callbacks.containsKey(loginRequestCode)) {
                callbacks.put(loginRequestCode, resultCallback);
            }
        }
        Intent intent = new Intent();
        intent.setClass(SdkConfig.getContext(), FacebookActivity.class);
        intent.setAction(ConnectivityCheck.behaviorName(request.loginBehavior));
        Bundle bundle = new Bundle();
        bundle.putParcelable("request", request);
        intent.putExtra("com.facebook.LoginFragment:Request", bundle);
        // The launcher is used only if the intent resolves to an activity; an unresolved intent or
        // an ActivityNotFoundException falls through to the failure path below.
        if (SdkConfig.getContext().getPackageManager().resolveActivity(intent, 0) != null) {
            try {
                RequestCodes.of(1);
                Ref.ObjectRef launcherHolder = new Ref.ObjectRef();
                // The result callback is a new kind 8 instance whose onActivityResult needs the
                // host pair and the holder. The holder is filled before launch so that callback
                // can unregister the launcher.
                ActivityResultLauncher launcher = ((CCLiveStreamActivity)host.first).getActivityResultRegistry().register("facebook-login", new g0_2(3), new TaskDispatcher(host, 8, launcherHolder));
                launcherHolder.element = launcher;
                launcher.launch(intent);
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        FacebookException error = new FacebookException("Log in attempt failed: FacebookActivity could not be started. Please make sure you added FacebookActivity to the AndroidManifest.");
        // The failed attempt is logged as complete with the error, and then the same error is
        // thrown to the caller.
        LoginController.logCompleteLogin((Activity) host.first, 3, null, error, false, request);
        throw error;
    }

    public void onNordatraResult(int resultCode, int detailCode, AccountCheckResult result) {
        CCNordatraActivity owner = (CCNordatraActivity)this.owner;
        EOSCamera payload = (EOSCamera)this.payload;
        // The codes and camera are passed to the UI thread, so the nordatra result may arrive on any
        // thread.
        owner.runOnUiThread(new NordatraCompleteRunnable(owner, result, resultCode, detailCode, payload));
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        // Kind 11 refreshes the flash view, 6 marks an error log sent, 9 finishes camera Wi-Fi
        // setup, 10 handles a sent look file, and any other kind ends a Wi-Fi connection attempt.
        // Only the last branch checks error for null.
        switch(this.kind) {
            case 11: {
                // The camera has answered a flash value sent from the flash settings: the view's
                // sending indicator goes and the view is refreshed from the camera, on the main
                // thread.
                WeakReference viewRef = (WeakReference) this.payload;
                new Handler(Looper.getMainLooper()).post(() -> new jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback(viewRef, 0).onChanged(false));
                break;
            }
            case 6: {
                ErrorLogManager manager = (ErrorLogManager)this.owner;
                File file = (File)this.payload;
                // The log is marked sent only when the camera reports code 0 and the file still
                // exists; otherwise the flag is left unchanged.
                if (error.code == 0) {
                    if (file.exists()) {
                        manager.setSent(true);
                    }
                }
                break;
            }
            case 9: {
                CCCameraWifiSettingActivity owner3 = (CCCameraWifiSettingActivity)this.owner;
                EOSCamera payload3 = (EOSCamera)this.payload;
                if (error.code == 0) {
                    CameraAnalytics.INSTANCE.logEvent("cc_camwifi_complete");
                    owner3.setStep(WifiSetupStep.COMPLETED);
                } else {
                    owner3.showMessage(R.string.str_camwifi_fail_set_camera_wifi);
                }

                // The camera is disconnected after either outcome, once the step or the message
                // has been set.
                EOSCore.instance.disconnectCamera(payload3);
                break;
            }
            case 10: {
                CCLookFileSettingActivity owner4 = (CCLookFileSettingActivity)this.owner;
                EOSCamera camera = (EOSCamera)this.payload;
                // Three outcomes: code 0 runs the success path with LookFileTask kind 6, code
                // 41217 gets kind 7, and any other code gets kind 8.
                int errorCode = error.code;
                if (errorCode == 0) {
                    owner4.runOnUiThread(new LookFileTask(owner4, 6));
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    Integer productId = camera.getProductId(camera.modelId);
                    if (analytics.loggingEnabled) {
                        Bundle bundle = new Bundle();
                        // The product id is formatted in lower-case hex, e.g. 4660 becomes
                        // "0x1234", and is also stored on the analytics object.
                        bundle.putString("product_id", analytics.productId = String.format("0x%x", productId));
                        analytics.firebaseAnalytics.a(bundle, "cc_camset_cp_file_send");
                    }
                    File lookFile = owner4.lookFile;
                    // After a successful send, the local look file is deleted and the field is
                    // cleared; a SecurityException is only printed and the field is still cleared.
                    if (lookFile.exists()) {
                        try {
                            lookFile.delete();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }

                    owner4.lookFile = null;
                } else if (errorCode == 41217) {
                    owner4.runOnUiThread(new LookFileTask(owner4, 7));
                } else {
                    owner4.runOnUiThread(new LookFileTask(owner4, 8));
                }
                break;
            }
            default: {
                WifiConnectionManager owner2 = (WifiConnectionManager)this.owner;
                ConnectionListener payload2 = (ConnectionListener)this.payload;
                // Runs for every result: the setting is applied and the connecting flag is cleared
                // before the listener is told. A null error or a non-zero code becomes
                // fromCode(70), and the outcome is posted to the main thread.
                EOSCore.applySetting(268435461, Boolean.FALSE);
                owner2.connecting = false;
                if(payload2 != null) {
                    AccountCheckResult result = error != null && error.code == 0 ? AccountCheckResult.OK : AccountCheckResult.fromCode(70);
                    o_2 runnable = new o_2(payload2, 27, result);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(runnable);
                }
                break;
            }
        }
    }

    @Override
    public void onComplete(Task task) {
        // Kind 2 hands the stored Intent back to the service; any other kind continues the in-app
        // review flow.
        switch(this.kind) {
            case 2: {
                EnhancedIntentService owner = (EnhancedIntentService)this.owner;
                Intent payload = (Intent)this.payload;
                owner.a(payload);
                break;
            }
            default: {
                CCTopActivity owner5 = (CCTopActivity)this.owner;
                Pair reviewHolder = (Pair)this.payload;
                // A failed review-info task ends here with no further action.
                if (task.isSuccessful()) {
                    ReviewInfoData info = (ReviewInfoData)(ReviewInfo)task.getResult();
                    Task flow;
                    // With skipFlow set, an already-completed task stands in for the flow.
                    // Otherwise the wrapper activity is started, and its receiver, on the pair's
                    // Handler, completes the source. Either way TopActivityCallback kind 8 is
                    // attached.
                    if (info.skipFlow) {
                        flow = CompletedTasks.of(null);
                    } else {
                        Intent intent = new Intent(owner5, PlayCoreDialogWrapperActivity.class);
                        intent.putExtra("confirmation_intent", info.confirmationIntent);
                        intent.putExtra("window_flags", owner5.getWindow().getDecorView().getWindowSystemUiVisibility());
                        TaskCompletionSource source = new TaskCompletionSource();
                        Handler handler = (Handler)reviewHolder.second;
                        intent.putExtra("result_receiver", new ReviewResultReceiver(handler, source));
                        owner5.startActivity(intent);
                        flow = source.task;
                    }

                    flow.addOnCompleteListener(new TopActivityCallback(owner5, 8));
                }
                break;
            }
        }
    }

    /**
     * Schedules the one-time app events activation when both the fetched
     * settings and the user settings allow it.
     */
    public void activateAppEvents() {

        AppSettings owner = (AppSettings) this.owner;
        String payload = (String) this.payload;
        if (!CrashShield.isObjectCrashing(AppEventsActivator.class)) {
            try {
                boolean enabled = false;
                // Both flags must be true: the fetched setting (false when owner is null) and the
                // user's auto-log setting. The latter stays false if UserSettings is flagged as
                // crashing or throws.
                boolean code = owner != null && owner.activateEnabled;

                if (!CrashShield.isObjectCrashing(UserSettings.class)) {
                    try {
                        UserSettings.INSTANCE.ensureInitialized();
                        enabled = UserSettings.autoLogEnabled.getValue();
                    } catch (Throwable t) {
                        CrashShield.handleThrowable(t, UserSettings.class);
                    }
                }

                if (code && enabled) {
                    AppEventsActivator activator = AppEventsActivator.INSTANCE;
                    if (!CrashShield.isObjectCrashing(activator)) {

                        try {
                            // The flag is set before the task is queued, so later calls skip
                            // scheduling; the task runs with the payload string on the SDK
                            // executor, off this thread.
                            if (!AppEventsActivator.activated) {
                                AppEventsActivator.activated = true;
                                SdkConfig.getExecutor().execute(new AppEventsActivationTask(payload, 1));
                            }
                        } catch (Throwable t) {
                            CrashShield.handleThrowable(t, activator);
                        }

                    }
                }
            } catch (Throwable t) {
                CrashShield.handleThrowable(t, AppEventsActivator.class);
            }

        }
    }

}
