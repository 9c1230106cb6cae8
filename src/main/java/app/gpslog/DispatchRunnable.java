/*
 * Bundles a type code with up to three untyped objects so that one Runnable class can carry many
 * unrelated deferred jobs. These jobs include finishing a walkthrough or settings account check,
 * starting an emoji font load, running an intent-service job, finishing web or native login,
 * applying a camera Wi-Fi search result, handling a firmware result, querying billing purchases by
 * reflection and scheduling a transport event. A constructor fixes the type and the slots, and
 * run() switches on the type and casts owner, param and extra to the types that branch expects, so
 * a type paired with the wrong objects fails with a ClassCastException when run. Only the type-10
 * constructor sets callback.
 */
package app.gpslog;

import androidx.appcompat.app.AppCompatActivity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.emoji2.text.t_2;

import com.fenrovex.eos.CameraErrorCode;
import com.facebook.FacebookException;
import com.facebook.FacebookServiceException;
import com.google.firebase.messaging.EnhancedIntentService;

import backend.TransportBackend;

import app.billing.BillingRequest;
import app.billing.ListenerHandler;
import app.billing.PurchaseListenerHandler;
import app.billing.ReflectedBillingClient;
import app.billing.ReflectedBillingClientV5;
import app.billing.ReflectionUtils;

import app.callbacks.WifiListCallbacks;

import cct.CctBackend;

import tasks.TaskCompletionSource;

import app.connect.CameraConnectManager;
import app.connect.CameraInfo;

import app.image.TaskHolder;

import app.core.message.MessageId;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessageParameter;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import app.nordatra.FirmInfo;
import app.nordatra.NordatraStep;

import app.libversion.MultiHelper;

import app.loader.LoaderCallback;

import fblogin.LoginRequest;
import app.login.NativeLoginHandler;
import app.login.WebLoginHandler;

import app.analytics.ConnectivityCheck;

import app.safety.CrashShield;

import app.scheduling.EventScheduler;

import app.setting.listeners.AgreementDialogHandler;

import h2.MessageQueue;
import com.facebook.FacebookRequestError;

import eventstore.EventStore;

import app.support.EmojiConfigFactory;
import app.support.ScheduleCallback;

import sync.SynchronizationGuard;

import app.tasks.TaskRunnable;


import transport.TransportContext;
import transport.TransportEvent;


import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Logger;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.camWifi.CCCameraWifiSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AppScreen;
import jp.co.fenrovex.ic.cameraconnect.common.DialogResult;
import jp.co.fenrovex.ic.cameraconnect.common.SettingListView;
import jp.co.fenrovex.ic.cameraconnect.setting.CCAppSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CCTopActivity;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

// Runs one of several deferred tasks; the type selects which one.
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(): values 0 to 10 each have their own branch, and any other value
     * goes to the default agreement-dialog branch.
     */
    public final int type;
    /**
     * The object the branch acts on, such as an activity, login handler, service, billing client
     * or scheduler; each branch casts it to its own type.
     */
    public final Object owner;
    /**
     * Per-type data such as an account check result, executor, result source, Bundle, search
     * results, firmware info, runnable or transport event.
     */
    public final Object extra;
    public final Object param;
    /**
     * Set only by the transport constructor; the other constructors leave it null, and only type
     * 10 calls it.
     */
    public final ScheduleCallback callback;

    /**
     * The account result goes into extra and param into param. Types 0 and 6 and the default branch
     * read an AccountCheckResult from extra.
     */
    public DispatchRunnable(AppCompatActivity activity, AccountCheckResult result, Object param, int type) {
        this.type = type;
        this.owner = activity;
        this.extra = result;
        this.param = param;
        this.callback = null;
    }

    @Override
    public final void run() {
        // Starts true so that case 0 falls back to the marketing agreement step only when no
        // permission request was made and no permission message was shown.
        boolean handled = true;
        // Holds the billing client instance in case 8 and the built query parameters in case 9; it
        // stays null if that lookup or build fails or is skipped.
        Object value = null;

        switch (this.type) {
            case 0:
                {
                    CCWalkThroughActivity activity = (CCWalkThroughActivity) this.owner;
                    AccountCheckResult accountCheckResult = (AccountCheckResult) this.extra;
                    CCWalkThroughActivity target = (CCWalkThroughActivity) this.param;
                    CCMessagePriority priority = CCMessagePriority.PRIORITY_MID;
                    MessageId messageId = MessageId.MSG_ID_WALKTHROUGH_MESSAGE;
                    // The wait dialog is dismissed and cleared first, on both the success and the
                    // failure path.
                    Dialog dialog = activity.waitDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        activity.waitDialog = null;
                    }
                    // A failed account check queues the offline-failure message only if the queue
                    // accepts a new walkthrough entry; when addEntry returns false nothing is
                    // shown.
                    if (!AccountCheckResult.isSuccess(accountCheckResult)) {
                        if (TaskHolder.getInstance().addEntry(messageId, priority, activity.offlineCallback)) {
                            Message2 info = new Message2(messageId);
                            info.setOwner(activity);
                            info.setContent(R.string.str_common_ok, 0, null, activity.getString(R.string.str_common_fail_setting_offline));
                            TaskHolder.getInstance().enqueueMessage(info, false, true, false);
                        }
                    } else {
                        AppPreferences preferences = AppPreferences.instance;
                        if (MultiHelper.isChinaLocale()) {
                            preferences.setUsageType(1);
                        } else {
                            preferences.setUsageType(0);
                        }
                        MultiHelper.getInstance().getClass();
                        // State 1 requests the permission with request code 1000 and leaves
                        // handled true, so the walkthrough waits for the result. State 2 shows the
                        // permission message if the queue accepts it and its display result
                        // decides handled. Any other case, including state 2 with a refused entry,
                        // sets handled to false.
                        int state = MultiHelper.getPermissionState(6, target);
                        if (state == 1) {
                            MultiHelper.getInstance().getClass();
                            MultiHelper.requestPermission(target, 6, 1000);
                        } else if (state == 2 && TaskHolder.getInstance().addEntry(messageId, priority, activity.permissionCallback)) {
                            Message2 info = new Message2(messageId);
                            info.setOwner(activity);
                            handled = ConnectivityCheck.showMessage(info, false, true, false);
                        } else {
                            handled = false;
                        }
                        // When nothing was requested or shown, the marketing agreement message is
                        // released from the queue and the walkthrough moves on.
                        if (!handled) {
                            TaskHolder.getInstance().processNext(MessageId.MSG_ID_MARKETING_AGREEMENT_VIEW);
                            activity.proceed();
                        }
                    }
                    return;
                }
            case 1:
                {
                    androidx.emoji2.text.m_2 emojiLoader = (androidx.emoji2.text.m_2) this.owner;
                    LoaderCallback callback = (LoaderCallback) this.param;
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) this.extra;
                    try {
                        // A null configuration means no font provider is available and is turned
                        // into an exception, so the catch below reports it like any other failure.
                        androidx.emoji2.text.f_2 config = EmojiConfigFactory.create(emojiLoader.a);
                        if (config == null) {
                            throw new RuntimeException("EmojiCompat font provider not available on this device.");
                        }
                        t_2 metadataLoader = (t_2) config.b;
                        // The executor is stored while holding the loader's lock object, so it is
                        // in place before loading is started on the next line.
                        synchronized (metadataLoader.d) {
                            metadataLoader.f = executor;
                        }
                        ((androidx.emoji2.text.j_2) config.b).a(new androidx.emoji2.text.l(callback, executor));
                    } catch (Throwable th) {
                        // Any failure, including a missing provider, is reported to the callback,
                        // and the executor is shut down because no load will use it.
                        callback.onFailed(th);
                        executor.shutdown();
                    }
                    return;
                }
            case 2:
                {
                    EnhancedIntentService service = (EnhancedIntentService) this.owner;
                    Intent intent = (Intent) this.param;
                    TaskCompletionSource resultSource = (TaskCompletionSource) this.extra;
                    int serviceState = EnhancedIntentService.u;
                    try {
                        // The finally block completes the result source with null whether the
                        // intent handling returns or throws, so waiters are released either way;
                        // an exception still propagates out of run().
                        service.c(intent);
                    } finally {
                        resultSource.trySetResult(null);
                    }
                    return;
                }
            case 3:
                {
                    WebLoginHandler handler = (WebLoginHandler) this.owner;
                    LoginRequest request = (LoginRequest) this.param;
                    Bundle values = (Bundle) this.extra;
                    try {
                        // On success onComplete receives the values and no error; a
                        // FacebookException from either call leads to onComplete with null values
                        // and the exception.
                        handler.processResponse(request, values);
                        handler.onComplete(request, values, null);
                    } catch (FacebookException e) {
                        handler.onComplete(request, null, e);
                    }
                    return;
                }
            case 4:
                {
                    NativeLoginHandler handler = (NativeLoginHandler) this.owner;
                    LoginRequest request = (LoginRequest) this.param;
                    Bundle graphResults = (Bundle) this.extra;
                    try {
                        handler.processResponse(request, graphResults);
                        handler.onSuccess(request, graphResults);
                    } catch (FacebookServiceException e8) {
                        // A service exception carries a request error whose errorType and two
                        // further values are passed on, the last as a string; any other
                        // FacebookException passes only its message.
                        FacebookRequestError error = e8.q;
                        handler.onError(request, error.errorType, error.a(), String.valueOf(error.r));
                    } catch (FacebookException e9) {
                        handler.onError(request, null, e9.getMessage(), null);
                    }
                    return;
                }
            case 5:
                {
                    WifiListCallbacks searchCallback = (WifiListCallbacks) this.owner;
                    CameraErrorCode cameraErrorCode = (CameraErrorCode) this.param;
                    Object results = this.extra;
                    CCCameraWifiSettingActivity activity = searchCallback.activity;
                    int code = cameraErrorCode.code;
                    // Code 0 stores the search results, and the two listed codes clear them and
                    // show their Wi-Fi failure messages. Any other code leaves the stored results
                    // as they were. The indicator is turned off in every case.
                    if (code == 0) {
                        activity.pendingResults = (ArrayList) results;
                    } else if (code == 0x10000412) {
                        activity.pendingResults = null;
                        activity.showMessage(R.string.str_camwifi_fail_camera_wifi_use);
                    } else if (code == 0x10000413) {
                        activity.pendingResults = null;
                        activity.showMessage(R.string.str_camwifi_fail_wifi_setting_disabled);
                    }
                    activity.updateIndicator(false);
                    return;
                }
            case 6:
                {
                    CCMessageParameter.id messageKey = CCMessageParameter.id.MESSAGE_ID;
                    CCTopActivity activity = (CCTopActivity) this.owner;
                    AccountCheckResult accountCheckResult = (AccountCheckResult) this.extra;
                    AppScreen screen = (AppScreen) this.param;
                    // Everything below runs only while the BLE wait-progress message is current;
                    // otherwise the account result is ignored.
                    MessageId currentId = TaskHolder.currentMessageId();
                    MessageId waitProgressId = MessageId.MSG_ID_TOP_BLE_WAIT_PROGRESS;
                    if (currentId == waitProgressId) {
                        // The map holds only the wait-progress id under MESSAGE_ID, so the inner
                        // check matches the outer one, and with no MESSAGE_RESULT entry the dialog
                        // result read below is null.
                        HashMap map = new HashMap<>();
                        map.put(messageKey, waitProgressId);
                        TaskHolder manager = TaskHolder.getInstance();
                        manager.getClass();
                        MessageId shownId = (MessageId) map.get(messageKey);
                        if (shownId != null && shownId == TaskHolder.currentMessageId()) {
                            DialogResult dialogResult = (DialogResult) map.get(CCMessageParameter.id.MESSAGE_RESULT);
                            if (dialogResult != null) {
                                MessageQueue.getInstance().current().resultType = dialogResult;
                            }
                            // The wait-progress message is released before the requested screen or
                            // the error is shown.
                            manager.processNext(shownId);
                        }
                        // A successful check opens the requested screen without either flag; a
                        // failure shows a Bluetooth error with a message that is also chosen from
                        // the account result.
                        if (AccountCheckResult.isSuccess(accountCheckResult)) {
                            activity.showScreen(screen, false, false);
                        } else {
                            CameraConnectManager connectManager = CameraConnectManager.INSTANCE;
                            connectManager.getClass();
                            activity.showErrorMessage(CameraConnectManager.getBluetoothErrorResId(accountCheckResult), connectManager.getErrorMessageResId(accountCheckResult), false);
                        }
                    }
                    return;
                }
            case 7:
                {
                    CCTopActivity activity = (CCTopActivity) this.owner;
                    CameraInfo cameraInfo = (CameraInfo) this.param;
                    FirmInfo firmInfo = (FirmInfo) this.extra;
                    // The camera pager is refreshed before the firmware step, whatever that step
                    // returns.
                    activity.cameraPagingView.onAdapterDataChanged();
                    // The notification time is recorded only when handleNordaTra returns true and
                    // the firmware status equals this exact code.
                    if (activity.handleNordaTra(cameraInfo, NordatraStep.FIRM_DOWNLOAD, firmInfo, null, null)
                        && firmInfo.status == 0x80000491) {
                        activity.notifiedNordaTraTime = System.currentTimeMillis();
                    }
                    return;
                }
            case 8:
                {
                    ReflectedBillingClient client = (ReflectedBillingClient) this.owner;
                    BillingRequest request = (BillingRequest) this.param;
                    Runnable runnable = (Runnable) this.extra;
                    // Nothing runs if the billing client class is marked as crashing; any
                    // throwable below is recorded against the class.
                    if (!CrashShield.isObjectCrashing(ReflectedBillingClient.class)) {
                        try {
                            // A dynamic proxy implements the listener interface found at run time,
                            // and PurchaseListenerHandler receives its calls along with the
                            // request and the runnable.
                            Object listener = Proxy.newProxyInstance(client.listenerClass.getClassLoader(), new Class[]{client.listenerClass}, new PurchaseListenerHandler(client, request, runnable));
                            Class clientClass = client.clientClass;
                            Method queryMethod = client.queryMethod;
                            if (!CrashShield.isObjectCrashing(client)) {
                                try {
                                    // If the instance is marked as crashing or reading it throws,
                                    // value stays null and null is passed to invoke as the
                                    // receiver.
                                    value = client.billingClient;
                                } catch (Throwable th) {
                                    CrashShield.handleThrowable(th, client);
                                }
                            }
                            // Invokes the query method with the request type and the listener
                            // proxy.
                            ReflectionUtils.invoke(clientClass, queryMethod, value, request.type, listener);
                        } catch (Throwable th) {
                            CrashShield.handleThrowable(th, ReflectedBillingClient.class);
                        }
                    }
                    return;
                }
            case 9:
                {
                    ReflectedBillingClientV5 client = (ReflectedBillingClientV5) this.owner;
                    BillingRequest request = (BillingRequest) this.param;
                    Runnable runnable = (Runnable) this.extra;
                    if (!CrashShield.isObjectCrashing(ReflectedBillingClientV5.class)) {
                        try {
                            Object listener = Proxy.newProxyInstance(client.listenerClass.getClassLoader(), new Class[]{client.listenerClass},
                                    new ListenerHandler(client, new Object[]{request, runnable}, 1));
                            Class clientClass = client.clientClass;
                            Method queryMethod = client.queryMethod;
                            Object billingClient;
                            if (!CrashShield.isObjectCrashing(client)) {
                                try {
                                    billingClient = client.billingClient;
                                } catch (Throwable th) {
                                    CrashShield.handleThrowable(th, client);
                                    billingClient = null;
                                }
                            } else {
                                billingClient = null;
                            }
                            // Unlike case 8, the query takes a params object built from the
                            // request type rather than the bare type.
                            Class builderClass = client.paramsBuilderClass;
                            if (!CrashShield.isObjectCrashing(client)) {
                                try {
                                    // Builds the query parameters for the request type by reflection.
                                    Object builder = ReflectionUtils.invoke(client.paramsClass, client.newBuilderMethod, null);
                                    Object typedBuilder = ReflectionUtils.invoke(builderClass, client.setTypeMethod, builder, request.type);
                                    // A failed build leaves value null, and that null is still
                                    // passed to the query below.
                                    value = ReflectionUtils.invoke(builderClass, client.buildMethod, typedBuilder);
                                } catch (Throwable th) {
                                    CrashShield.handleThrowable(th, client);
                                }
                            }
                            ReflectionUtils.invoke(clientClass, queryMethod, billingClient, value, listener);
                        } catch (Throwable th) {
                            CrashShield.handleThrowable(th, ReflectedBillingClientV5.class);
                        }
                    }
                    return;
                }
            case 10:
                {
                    EventScheduler scheduler = (EventScheduler) this.owner;
                    TransportContext target = (TransportContext) this.param;
                    String backendName = target.backendName;
                    TransportEvent event = (TransportEvent) this.extra;
                    scheduler.getClass();
                    // The callback comes from the transport constructor and receives null on
                    // success, or the error that stopped scheduling.
                    Logger logger = EventScheduler.LOGGER;
                    try {
                        // Backends are looked up by the target's name. An unregistered name logs a
                        // warning, drops the event and tells the callback why.
                        TransportBackend backend = scheduler.backendRegistry.get(backendName);
                        if (backend == null) {
                            String format = String.format("Transport backend '%s' is not registered", backendName);
                            logger.warning(format);
                            callback.onSchedule(new IllegalArgumentException(format));
                        } else {
                            // The backend is cast to CctBackend and the guard to EventStore, so
                            // other implementations fail the cast; that ClassCastException is
                            // caught below and reported like any other scheduling error.
                            TransportEvent decorated = ((CctBackend) backend).decorate(event);
                            SynchronizationGuard guard = scheduler.guard;
                            // TaskRunnable carries the scheduler, target and decorated event into
                            // the store's critical section.
                            TaskRunnable task = new TaskRunnable(scheduler, target, decorated, 1);
                            ((EventStore) guard).runCriticalSection(task);
                            callback.onSchedule(null);
                        }
                    } catch (Exception e) {
                        // Scheduling errors are logged and handed to the callback.
                        logger.warning("Error scheduling event " + e.getMessage());
                        callback.onSchedule(e);
                    }
                    return;
                }
            default:
                {
                    // Reached for any type outside 0 to 10. Closing the dialog, releasing the
                    // message, reapplying the theme and refreshing the list happen before the
                    // account result is checked, so they run on success and failure alike.
                    AgreementDialogHandler handler = (AgreementDialogHandler) this.owner;
                    MessageId messageId = (MessageId) this.param;
                    AccountCheckResult accountCheckResult = (AccountCheckResult) this.extra;
                    CCAppSettingActivity activity = handler.activity;
                    Dialog dialog = activity.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        activity.dialog = null;
                    }
                    TaskHolder.getInstance().processNext(messageId);
                    AppPreferences preferences = AppPreferences.instance;
                    activity.applyTheme(preferences.getThemeType());
                    SettingListView settingListView = activity.appSettingView;
                    if (settingListView != null) {
                        settingListView.refresh();
                    }
                    // Only a successful check sets the usage type, 1 in a China locale and 0
                    // otherwise; a failure shows the offline-failure dialog and leaves the usage
                    // type unchanged.
                    if (AccountCheckResult.isSuccess(accountCheckResult)) {
                        if (MultiHelper.isChinaLocale()) {
                            preferences.setUsageType(1);
                        } else {
                            preferences.setUsageType(0);
                        }
                    } else {
                        activity.showMessageDialog(activity.getString(R.string.str_common_fail_setting_offline));
                    }
                    return;
                }
        }
    }

    /**
     * General constructor for types 0 to 9 and the default branch. It takes param before extra,
     * unlike the first constructor, and it leaves callback null, so type 10 built this way would
     * call a null callback.
     */
    public DispatchRunnable(Object owner, Object param, Object extra, int type) {
        this.type = type;
        this.owner = owner;
        this.param = param;
        this.extra = extra;
        this.callback = null;
    }

    /**
     * Fixes the type at 10 and is the only constructor that stores a callback.
     */
    public DispatchRunnable(EventScheduler scheduler, TransportContext target, ScheduleCallback callback, TransportEvent event) {
        this.type = 10;
        this.owner = scheduler;
        this.param = target;
        this.extra = event;
        this.callback = callback;
    }
}
