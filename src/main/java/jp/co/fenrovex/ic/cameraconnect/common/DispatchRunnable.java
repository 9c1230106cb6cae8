/*
 * Bundles many unrelated jobs into one Runnable type, picked by kind, with arg1 and arg2 typed
 * according to that kind. It covers timer expiry and the worker loop of a SequentialExecutor. It
 * runs the account login token exchange and the product-list fetch over HTTP, drains task queues
 * in batches and processes pending EOS camera requests. It also delivers AsyncLoader results to
 * LiveData, forwards font and consumer callbacks, starts gallery loads and rebinds cells, shows an
 * image-delete failure dialog, writes the HDR camera history file and sends the notice consent.
 * For kind 1, toString reports the executor worker's state.
 */
package jp.co.fenrovex.ic.cameraconnect.common;

import app.core.ServerAddress;


import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import asynctask.LoadTask;

import app.fcm.TmsClient;
import app.fcm.TmsUserCallback;
import app.gpslog.CallbackAdapter;

import account.IdAuthenticator;
import app.renneria.RenneRiaManager;

import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;

import concurrent.SequentialExecutor;



import androidx.core.content.res.ResourcesCompat;

import app.image.CAssistView;
import app.image.CassistDialogHandler;
import app.image.CellRecyclerView;
import app.image.GalleryManager;
import app.image.ImageCellView;
import app.image.MultiImageView;
import app.image.TaskHolder;

import app.analytics.ConnectivityCheck;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.logging.Level;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.capture.ActivityCallback;
import jp.co.fenrovex.ic.cameraconnect.capture.MultiCallback;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;

import loader.AsyncLoader;

import app.core.message.MessageId;
import app.core.message.Message2;
import jp.co.fenrovex.ic.cameraconnect.message.CCMessagePriority;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import scheduling.ErrorReporter;
import scheduling.Scheduler;

import tasks.TaskQueue;

import java.util.function.Consumer;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    /**
     * Not final because kind 1 stores the task it is running here and kind 4 stores the next
     * queued runnable here.
     */
    public Object arg1;
    public final Object arg2;

    public DispatchRunnable(int kind, Object arg1, Object arg2, boolean ignored) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kind 0: the timer fired. Its listeners keep the work of a fired timer in onCancel (a
            // stop notifies onTimeout). The listener runs first, so the timer still reads as
            // active while it executes.
            case 0:
                ((TimeoutListener) this.arg1).onCancel();
                ((TimeoutTimer) this.arg2).fired = false;
                return;
            // Kind 1 is the executor worker. If an Error escapes a task, the state goes back to 1
            // (IDLE in toString) under the queue lock before the Error is rethrown, so the
            // executor does not stay marked RUNNING (4).
            case 1:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((SequentialExecutor) this.arg2).queue) {
                        ((SequentialExecutor) this.arg2).state = 1;
                    }
                    throw e;
                }
            // Kind 2 completes an authorization-code login. arg1 is the redirect URI and arg2 the
            // RenneRiaManager. The code is exchanged for tokens with the PKCE code_verifier, the ID
            // token is verified, and token times are stored. Every path ends with activity and
            // loggingIn cleared.
            case 2: {
                RenneRiaManager manager = (RenneRiaManager) this.arg2;
                // A redirect without a code query parameter takes the else branch below, which
                // only clears the activity and loggingIn.
                String code = Uri.parse((String) this.arg1).getQueryParameter("code");
                if (code == null) {
                    AppLog logger = AppLog.instance;
                }
                AppLog logger = AppLog.instance;
                if (code != null) {
                    String redirectUri = "";
                    try {
                        // The redirect URI is percent-encoded for the form body. If encoding
                        // throws, the empty string is sent instead.
                        redirectUri = URLEncoder.encode("com.example.cameraapp.scheme.accountid://redirect", "UTF-8");
                    } catch (Exception e) {
                    }
                    try {
                        new JSONObject();
                        URL url = new URL(ServerAddress.resolve("https://accounts.example/oauth2/access_token"));
                        // The code_verifier saved in the manager goes with the code, as PKCE
                        // requires, so the server can match it to the challenge of the original
                        // authorization request.
                        String body = RenneRiaManager.formParam("grant_type", "authorization_code")
                                + RenneRiaManager.formParam("redirect_uri", redirectUri)
                                + RenneRiaManager.formParam("code", code)
                                + RenneRiaManager.formParam("client_id", "YOUR_CLIENT_ID")
                                + RenneRiaManager.formParam("code_verifier", manager.codeVerifier);
                        AppLog requestLogger = AppLog.instance;
                        byte[] bytes = body.getBytes();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                        // Connecting waits up to 10 seconds; a read timeout of 0 means reads wait
                        // with no limit.
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(0);
                        httpURLConnection.setRequestMethod("POST");
                        httpURLConnection.setDoOutput(true);
                        httpURLConnection.setDoInput(true);
                        // Fixed-length streaming declares the body size up front, so exactly
                        // bytes.length bytes must be written, which the single write below does.
                        httpURLConnection.setFixedLengthStreamingMode(bytes.length);
                        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        httpURLConnection.connect();
                        try (OutputStream outputStream = httpURLConnection.getOutputStream()) {
                            outputStream.write(bytes);
                            outputStream.flush();
                        }
                        // Any status other than 200 skips token handling and sends no result to
                        // the activity; the cleanup after the try block still runs.
                        if (httpURLConnection.getResponseCode() == 200) {
                            JSONObject response;
                            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"))) {
                                StringBuilder sb = new StringBuilder();
                                while (true) {
                                    String readLine = bufferedReader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    sb.append(readLine);
                                }
                                response = new JSONObject(sb.toString());
                            }
                            // getString throws JSONException when a key is missing. The outer
                            // catch takes it, so the login ends with only the cleanup.
                            String accessToken = response.getString("access_token");
                            String refreshToken = response.getString("refresh_token");
                            String idToken = response.getString("id_token");
                            AppLog tokenLogger = AppLog.instance;
                            AccountCheckResult result;
                            if (idToken != null) {
                                IdAuthenticator authenticator = new IdAuthenticator();
                                authenticator.encodedHeader = "";
                                authenticator.encodedPayload = "";
                                authenticator.signature = "";
                                authenticator.signatureAlgorithm = "";
                                authenticator.cachedKid = "";
                                // The authenticator starts with empty token parts and result
                                // code 120 until verifyAndSaveTokens checks the tokens.
                                authenticator.result = AccountCheckResult.fromCode(120);
                                // The ID token is checked against the nonce saved in the manager;
                                // only a SUCCESS result stores times and the login flag.
                                result = authenticator.verifyAndSaveTokens(idToken, accessToken, refreshToken, manager.nonce);
                            } else {
                                result = AccountCheckResult.fromCode(121);
                            }
                            if (result == AccountCheckResult.SUCCESS) {
                                // Times are stored as epoch seconds in string form. For example,
                                // now = 1000 and expires_in = 3600 give an update time of "1000"
                                // and an expiry of "4600".
                                long now = System.currentTimeMillis() / 1000L;
                                AppPreferences preferences = AppPreferences.instance;
                                String updateTime = Long.toString(now);
                                SharedPreferences.Editor updateEditor = preferences.editor;
                                // Each write is skipped when preferences has no editor, and each
                                // commit writes synchronously before the next step.
                                if (updateEditor != null) {
                                    updateEditor.putString("RENNERIA_TOKEN_LAST_UPDATE_TIME", updateTime);
                                    preferences.editor.commit();
                                }
                                String expireTime = Long.toString(now + response.getInt("expires_in"));
                                SharedPreferences.Editor expireEditor = preferences.editor;
                                if (expireEditor != null) {
                                    expireEditor.putString("RENNERIA_TOKEN_EXP_TIME", expireTime);
                                    preferences.editor.commit();
                                }
                                // Listeners are notified after both times are stored but before
                                // the login flag is set.
                                RenneRiaManager.notifyTokenUpdated();
                                SharedPreferences.Editor loginEditor = preferences.editor;
                                if (loginEditor != null) {
                                    loginEditor.putBoolean("RENNERIA_IS_LOGIN", true);
                                    preferences.editor.commit();
                                }
                            }
                            manager.loggingIn = false;
                            Activity activity = manager.activity;
                            if (activity != null) {
                                RenneRiaManager instance = RenneRiaManager.getInstance();
                                // The swapped-argument constructor makes the manager arg2 and arg1
                                // null, so the kind 3 product fetch runs on its own thread with no
                                // callback.
                                new Thread(new DispatchRunnable(instance, 3, null)).start();
                                // The activity gets the result on its UI thread whatever its
                                // value, but only on this 200 path with parseable tokens.
                                activity.runOnUiThread(new androidx.activity.o_2(activity, result, idToken, 21));
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Reached both after a normal finish and after any caught exception, so
                    // loggingIn never stays set.
                    manager.activity = null;
                    manager.loggingIn = false;
                } else {
                    manager.activity = null;
                    manager.loggingIn = false;
                }
                return;
            }
            // Kind 3 fetches the user's product list. arg1 is an optional ActivityCallback and
            // arg2 the manager. A refresh whose status is not 1 reports 121 without sending any
            // request.
            case 3: {
                ActivityCallback activityCallback = (ActivityCallback) this.arg1;
                AppLog appLogger = AppLog.instance;
                AccountCheckResult.fromCode(120);
                if (RenneRiaManager.refreshToken((RenneRiaManager) this.arg2).status != 1) {
                    if (activityCallback != null) {
                        activityCallback.onCameraEvent(AccountCheckResult.fromCode(121));
                    }
                } else {
                    String loadAccessToken = IdAuthenticator.loadAccessToken();
                    // With an empty stored token the callback gets 121 here and no request is
                    // sent.
                    if (loadAccessToken.isEmpty()) {
                        if (activityCallback != null) {
                            activityCallback.onCameraEvent(AccountCheckResult.fromCode(121));
                        }
                        return;
                    }
                    // Starts at 126, so an exception before the response is read still reports
                    // 126. Only a 200 response changes it to 1.
                    int resultCode = 126;
                    try {
                        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(ServerAddress.resolve("https://accounts.example/account/users/me/products")).openConnection();
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(0);
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(loadAccessToken));
                        httpURLConnection.connect();
                        int code = 1;
                        if (httpURLConnection.getResponseCode() == 200) {
                            StringBuilder sb = new StringBuilder();
                            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), "UTF-8"))) {
                                while (true) {
                                    String readLine = bufferedReader.readLine();
                                    if (readLine == null) {
                                        break;
                                    }
                                    sb.append(readLine);
                                }
                            }
                            AppPreferences preferences = AppPreferences.instance;
                            String cameraList = sb.toString();
                            SharedPreferences.Editor editor = preferences.editor;
                            // The raw body is stored before parsing, so it is saved even if it is
                            // not valid JSON.
                            if (editor != null) {
                                editor.putString("RENNERIA_MY_CAMERA_LIST", cameraList);
                                preferences.editor.commit();
                            }
                            try {
                                // Each product's productId and serialNumber are only read; a bad
                                // entry is caught on its own and the loop goes on. Parsing never
                                // changes resultCode.
                                JSONArray products = new JSONObject(sb.toString()).getJSONArray("products");
                                for (int index = 0; index < products.length(); index++) {
                                    try {
                                        JSONObject product = products.getJSONObject(index);
                                        product.getString("productId");
                                        product.getString("serialNumber");
                                        AppLog entryLogger = AppLog.instance;
                                    } catch (Exception e) {
                                        AppLog entryLogger = AppLog.instance;
                                    }
                                }
                            } catch (Exception e) {
                                AppLog parseLogger = AppLog.instance;
                            }
                        } else {
                            code = 126;
                        }
                        resultCode = code;
                    } catch (Exception e) {
                        e.toString();
                        AppLog errorLogger = AppLog.instance;
                    }
                    // The callback gets 1 after a 200 response and 126 after any other status or
                    // an exception.
                    if (activityCallback != null) {
                        activityCallback.onCameraEvent(AccountCheckResult.fromCode(resultCode));
                    }
                }
                return;
            }
            // Kind 4 runs arg1, then keeps polling the TaskQueue in arg2 on the same thread. A
            // task's Throwable is reported, not thrown, so one failing task does not end the
            // batch.
            case 4: {
                TaskQueue taskQueue = (TaskQueue) this.arg2;
                Scheduler scheduler = taskQueue.scheduler;
                int count = 0;
                do {
                    try {
                        ((Runnable) this.arg1).run();
                    } catch (Throwable th) {
                        ErrorReporter.report(th, coroutine.Level.DEFAULT_LEVEL);
                    }
                    Runnable next = taskQueue.poll();
                    if (next == null) {
                        return;
                    }
                    this.arg1 = next;
                } while (++count < 16 || !scheduler.shouldYield(taskQueue));
                // This runnable is handed back with arg1 still holding the polled but unrun task,
                // so the next run starts with it.
                scheduler.reschedule(taskQueue, this);
                return;
            }
            // Requests are processed only while the camera is connected and at least one is
            // pending.
            case 6:
                if (((EOSCamera) this.arg1).connected) {
                    EOSCamera camera = (EOSCamera) this.arg1;
                    if (camera.requestCount > 0) {
                        camera.processRequests();
                    }
                }
                return;
            // Kind 7 finishes a LoadTask with the result in arg1. A cancelled task, or one that is
            // no longer the loader's current task, delivers nothing; if it is the cancellingTask,
            // the pending task starts. Only the current, non-abandoned task clears loader.task and
            // publishes the data. Every path sets status 3.
            case 7: {
                LoadTask task = (LoadTask) this.arg2;
                Object data = this.arg1;
                if (task.cancelled.get()) {
                    AsyncLoader asyncLoader = task.loader;
                    if (asyncLoader.cancellingTask == task) {
                        SystemClock.uptimeMillis();
                        asyncLoader.cancellingTask = null;
                        asyncLoader.executePendingTask();
                    }
                } else {
                    AsyncLoader asyncLoader = task.loader;
                    if (asyncLoader.task != task) {
                        if (asyncLoader.cancellingTask == task) {
                            SystemClock.uptimeMillis();
                            asyncLoader.cancellingTask = null;
                            asyncLoader.executePendingTask();
                        }
                    } else if (!asyncLoader.abandoned) {
                        SystemClock.uptimeMillis();
                        asyncLoader.task = null;
                        MutableLiveData liveData = asyncLoader.listener;
                        if (liveData != null) {
                            // Set at once on the main thread; posted from other threads, so only
                            // the latest pending value reaches observers.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                liveData.setValue(data);
                            } else {
                                liveData.postValue(data);
                            }
                        }
                    }
                }
                task.status = 3;
                return;
            }
            // The retrieved typeface is forwarded only when the callback still has a target.
            case 8: {
                MultiCallback multiCallback = (MultiCallback) this.arg1;
                Typeface typeface = (Typeface) this.arg2;
                ResourcesCompat.FontCallback fontCallback = (ResourcesCompat.FontCallback) multiCallback.target;
                if (fontCallback != null) {
                    fontCallback.onFontRetrieved(typeface);
                }
                return;
            }
            case 9:
                ((Consumer) this.arg1).accept(this.arg2);
                return;
            // Starts loading the gallery item in arg1, with a CameraCaptureController (mode 28)
            // wrapping this runnable.
            case 10:
                GalleryManager.sInstance.startLoad((CameraItem) this.arg1, new CameraCaptureController(28, this));
                return;
            // Kind 11 shows the delete-failure message. The context comes from a weak reference
            // and nothing happens if it was collected. The dialog is built only when TaskHolder
            // accepts the entry at mid priority, and a failed show is only logged.
            case 11: {
                CCImageActivity imageActivity = (CCImageActivity) this.arg2;
                Context context = (Context) ((WeakReference) this.arg1).get();
                if (context != null) {
                    TaskHolder taskHolder = TaskHolder.getInstance();
                    MessageId messageId = MessageId.MSG_ID_IMAGE_MESSAGE_DIALOG;
                    if (taskHolder.addEntry(messageId, CCMessagePriority.PRIORITY_MID, imageActivity.messageDialogHandler)) {
                        Message2 messageParam = new Message2(messageId);
                        messageParam.setContext(context);
                        messageParam.setContent(null, imageActivity.getString(R.string.str_image_fail_delete_image), R.string.str_common_ok, 0,
                                true, false);
                        if (!ConnectivityCheck.showMessage(messageParam, false, false, false)) {
                            AppLog dialogLogger = AppLog.instance;
                        }
                    }
                }
                return;
            }
            case 12:
                // The saving queue advances before the result is shown.
                TaskHolder.getInstance().processNext(MessageId.MSG_ID_IMAGE_CASSIST_SAVING);
                CAssistView.showSaveResult(((CassistDialogHandler) this.arg2).cassistViewContext, (AccountCheckResult) this.arg1);
                return;
            // Kind 13 writes the HDR camera history as
            // {"FormatVersion":1,"HdrCameras":[{"ModelID":...}]}, one entry per model id in arg1.
            // For example, ["A","B"] gives two entries. Any existing file is deleted first, and
            // errors are printed, not thrown.
            case 13: {
                ArrayList modelIds = (ArrayList) this.arg1;
                JSONObject history = new JSONObject();
                try {
                    history.put("FormatVersion", 1);
                    JSONArray cameras = new JSONArray();
                    int size = modelIds.size();
                    for (int index = 0; index < size; index++) {
                        String modelId = (String) modelIds.get(index);
                        JSONObject entry = new JSONObject();
                        entry.put("ModelID", modelId);
                        cameras.put(entry);
                    }
                    history.put("HdrCameras", cameras);
                    Context applicationContext = CCApp.getInstance().getApplicationContext();
                    if (applicationContext != null) {
                        String path = applicationContext.getFilesDir() + File.pathSeparator + "ConnectHistory.json";
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file))) {
                            bufferedWriter.write(history.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Kind 14 rebinds the item's cell only while it has an on-screen holder of view type
            // 2; the cell prefetches unless the grid is fast-scrolling. The grid's stable ids are
            // the item ids.
            case 14: {
                MultiImageView multiImageView = (MultiImageView) this.arg2;
                RecyclerView recyclerView = multiImageView.recyclerView;
                CameraItem item = (CameraItem) this.arg1;
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId(item.itemId);
                if (holder != null && holder.getItemViewType() == 2) {
                    View itemView = holder.itemView;
                    if (itemView != null) {
                        ((ImageCellView) itemView).bindItem(item, !multiImageView.adapter.fastScrolling);
                    }
                }
                return;
            }
            // Kind 15 rebinds a cell by the item's gallery index. A negative index means the item
            // is not in the gallery, and a null holder means that position is not laid out, so
            // nothing is bound.
            case 15: {
                CellRecyclerView cellRecyclerView = (CellRecyclerView) this.arg2;
                GalleryManager galleryManager = GalleryManager.sInstance;
                CameraItem item = (CameraItem) this.arg1;
                int index = galleryManager.getItemIndex(item);
                if (index >= 0) {
                    RecyclerView.ViewHolder holder = cellRecyclerView.findViewHolderForLayoutPosition(index);
                    if (holder != null && cellRecyclerView.cellSelectListener != null) {
                        cellRecyclerView.cellSelectListener.bindImage(item, null, (CCScalableImageView) holder.itemView);
                    }
                }
                return;
            }
            // Every other kind sends the marketing consent: it installs the consent callback from
            // arg1 on the notice client in arg2, then asks the account for a token and goes on in
            // TmsUserCallback (mode 0).
            default:
                ((TmsClient) this.arg2).consentCallback = (CallbackAdapter) this.arg1;
                RenneRiaManager.getInstance().runAsync(new TmsUserCallback(this, 0));
                return;
        }
    }

    /**
     * Runs the executor's queue on this thread. The first pass claims the executor under the queue
     * lock: it returns if the state is already RUNNING (4), otherwise it counts the run and sets
     * RUNNING. Each pass polls the next runnable under the lock. An empty queue sets IDLE (1) and
     * returns while still holding the lock. Tasks run outside the lock. A RuntimeException is
     * logged, while an Error propagates to run().
     */
    public final void drainQueue() {
        boolean started = false;
        boolean interrupted = false;
        try {
            while (true) {
                ArrayDeque queue = ((SequentialExecutor) this.arg2).queue;
                synchronized (queue) {
                    if (!started) {
                        SequentialExecutor executor = (SequentialExecutor) this.arg2;
                        if (executor.state == 4) {
                            return;
                        }
                        executor.runCount += 1L;
                        executor.state = 4;
                        started = true;
                    }
                    if ((this.arg1 = (Runnable) ((SequentialExecutor) this.arg2).queue.poll()) == null) {
                        ((SequentialExecutor) this.arg2).state = 1;
                        return;
                    }
                }
                // Thread.interrupted() clears the flag before each task, so one task's interrupt
                // does not reach the next. Any flag seen is restored in the finally block.
                interrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.arg1).run();
                } catch (RuntimeException e) {
                    SequentialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.arg1), e);
                } finally {
                    // Cleared after each task, so toString shows the executor state and not a
                    // finished task.
                    this.arg1 = null;
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        // For kind 1, the running task is shown if there is one. Otherwise the state codes map as
        // 1 IDLE, 2 QUEUING, 3 QUEUED, 4 RUNNING, and any other value prints "null".
        switch (this.kind) {
            case 1:
                Runnable runnable = (Runnable) this.arg1;
                if (runnable != null) {
                    return "SequentialExecutorWorker{running=" + runnable + "}";
                }
                StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                int i = ((SequentialExecutor) this.arg2).state;
                return sb.append(i != 1 ? i != 2 ? i != 3 ? i != 4 ? "null" : "RUNNING" : "QUEUED" : "QUEUING" : "IDLE").append("}").toString();
            default:
                return super.toString();
        }
    }

    /**
     * Argument order is swapped relative to the first constructor: arg2 comes first, arg1 last.
     */
    public DispatchRunnable(Object arg2, int kind, Object arg1) {
        this.kind = kind;
        this.arg2 = arg2;
        this.arg1 = arg1;
    }

    /**
     * The worker constructor leaves arg1 null until drainQueue polls a task.
     */
    public DispatchRunnable(SequentialExecutor sequentialExecutor) {
        this.kind = 1;
        this.arg2 = sequentialExecutor;
    }
}
