/*
 * Routes many unrelated callback interfaces through one small object. Each instance holds an
 * integer tag and a target, and every callback casts the target to the type it expects and
 * forwards the call. Methods that serve several callers switch on the tag to pick a branch, so the
 * tag and the target's runtime type must match the branch that runs, or the cast throws
 * ClassCastException. The branches cover walkthrough consent results, event-store database upkeep,
 * rating an image from the capture preview, an HTTP upload of batched log requests, window-inset
 * padding for several activities, flash-history analytics and task completion. No state is kept
 * beyond the two final fields.
 */
package app.gpslog;

import app.image.TaskHolder;

import app.libversion.MultiHelper;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsControllerCompat;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsetsController;

import androidx.constraintlayout.widget.Guideline;
import androidx.emoji2.text.s_2;

import support.BatchLoader;
import core.ComponentContainer;
import support.CursorHandler;
import support.IntentCompleter;
import support.PendingTask;

import com.fenrovex.eos.CameraEventTask2;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.CameraItem;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.EOSData;
import com.fenrovex.eos.StorageTarget;
import com.google.android.gms.internal.auth.h0_2;
import com.google.firebase.encoders.EncodingException;

import dispatch.EventSink;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.analytics2.CameraAnalytics;
import account.IdAuthenticator;
import app.connect.ConnectionEvent;
import app.core.message.AgreementResultCallback;
import app.core.message.MessageId;
import app.fcm.InAppNoticeManager;
import app.fcm.RegistrationCallback;
import app.fcm.ResultCallback;
import app.fcm.ResultDispatcher;
import app.fcm.UserDataTask;


import events.EventData;
import events.EventListener2;

import filter.ItemFilter;

import handler.ResultHandler;

import tasks.OnCompleteListener;
import tasks.Task;

import components.Provider;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jp.co.fenrovex.ic.cameraconnect.R;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.ble.CCBleRemoconActivity;
import jp.co.fenrovex.ic.cameraconnect.camset.CCCameraSettingActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.BooleanCallback;
import jp.co.fenrovex.ic.cameraconnect.capture.CCCaptureActivity;
import jp.co.fenrovex.ic.cameraconnect.capture.CapturePreviewController;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureMessageHandler;
import jp.co.fenrovex.ic.cameraconnect.capture.CaptureSettingController;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.CCViewPagerIndicator;
import jp.co.fenrovex.ic.cameraconnect.common.MessageReceiver;
import jp.co.fenrovex.ic.cameraconnect.common.PositionListener;
import jp.co.fenrovex.ic.cameraconnect.common.ViewInsetsListener;
import jp.co.fenrovex.ic.cameraconnect.gps.CCGpsLogActivity;
import jp.co.fenrovex.ic.cameraconnect.helpGuide.CCHelpHtmlGuideActivity;
import jp.co.fenrovex.ic.cameraconnect.image.CCImageActivity;
import jp.co.fenrovex.ic.cameraconnect.top.CameraCaptureController;
import jp.co.fenrovex.ic.cameraconnect.walkThrough.CCWalkThroughActivity;

import cct.CctBackend;

import androidx.core.graphics.Insets;
import logrequest.BatchedLogRequest;
import backend.ResponseParser;

import transport.TransportContext;

import com.google.firebase.encoders.DataEncoder;

import work.JobHelper;

import metrics.DropReason;
import metrics.ClientMetrics;

import logging.Logging;

import app.image.CassistResultCallback;


import guard.CriticalSection;

import eventstore.EventStore;

import app.util.EventCodeMapper;

/**
 * Which method runs depends on the interface the instance was registered under, not on the tag.
 * The tag only matters inside methods that switch on it.
 */
public final class CallbackAdapter implements
    PositionListener,
    AgreementResultCallback,
    OnCompleteListener,
    ResultCallback,
    OnApplyWindowInsetsListener,
    EventListener2,
    Provider,
    CameraState2,
    CassistResultCallback,
    BooleanCallback,
    CriticalSection,
    MessageReceiver {

    /**
     * Selects the branch in the methods that switch on it and is ignored by the rest. Values
     * outside a switch's listed cases fall to that switch's default branch.
     */
    public final int tag;

    /**
     * Receiver of the forwarded call. Its required type depends on the method and tag, and each
     * method casts it without checking first.
     */
    public final Object target;

    public CallbackAdapter(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public void onResult(AccountCheckResult error) {
        // A null target turns this into a no-op rather than a NullPointerException; any other
        // target must be a ResultHandler.
        ResultHandler handler = (ResultHandler) this.target;
        if (handler != null) {
            handler.handleResult(error);
        }
    }

    /**
     * The target must be a CCViewPagerIndicator, and the position is passed through unchanged.
     */
    @Override
    public void onPositionChanged(int position) {
        ((CCViewPagerIndicator) target).setCurrentPosition(position);
    }

    /**
     * The event is cast to EventData before dispatch, so any other event type throws
     * ClassCastException.
     */
    @Override
    public void onEventReceived(Object event) {
        ((EventSink) target).dispatch((EventData) event);
    }

    @Override
    public Object create(ComponentContainer lookup) {
        // Never consults the container and hands back the same wrapped object on every call.
        return target;
    }

    @Override
    public void onChanged(boolean enabled) {
        // The target is a CaptureMessageHandler whose owner controller receives the call. True
        // starts the flash setting and false cancels it.
        final CaptureSettingController self = ((CaptureMessageHandler) this.target).owner;
        if (enabled) {
            self.startFlashSetting();
            return;
        }
        self.cancelFlashSetting();
    }

    @Override
    public void onResult(boolean accepted, boolean extra) {
        // The target must be a WalkThroughStepHandler. The second flag is never read.
        WalkThroughStepHandler callback = (WalkThroughStepHandler) this.target;
        switch (this.tag) {
            // Tag 1 is the analytics agreement view. Accepting advances the queued message and
            // shows page 9. Declining applies a negative consent, marks the agreement as shown,
            // advances the same message and ends the agreement flow.
            case 1: {
                CCWalkThroughActivity activity = callback.activity;
                MessageId messageId = MessageId.MSG_ID_ANALYTICS_AGREEMENT_VIEW;
                if (accepted) {
                    TaskHolder.getInstance().processNext(messageId);
                    activity.showPage(9);
                } else {
                    // The returned instance is not used; applyAnalyticsConsent is reached
                    // statically.
                    MultiHelper.getInstance();
                    MultiHelper.applyAnalyticsConsent(false, null, null);
                    AppPreferences.instance.setAgreementShown(true);
                    TaskHolder.getInstance().processNext(messageId);
                    activity.finishAgreement();
                }
                return;
            }
            // Any other tag shows a wait dialog, records the agreement as shown, applies the
            // consent with the accepted flag, and reports the outcome through a TaskDispatcher
            // bound to the activity.
            default: {
                CCWalkThroughActivity activity = callback.activity;
                // A dialog is built only when none exists, so repeated results do not stack
                // dialogs. An existing dialog is left as it is and is not shown again.
                if (activity.waitDialog == null) {
                    (activity.waitDialog = new Dialog(activity, R.style.CCStyleNoTitleNoBackDialogStyle))
                            .setContentView(R.layout.image_wait_view);
                    activity.waitDialog.setCancelable(false);
                    activity.waitDialog.show();
                }
                // The dispatcher gets the activity through a weak reference, so this callback does
                // not hold the activity strongly.
                WeakReference reference = new WeakReference<>(activity);
                AppPreferences.instance.setAgreementShown(true);
                MultiHelper.getInstance();
                Boolean agreed = accepted;
                TaskDispatcher agreementCallback = new TaskDispatcher(activity, 0, reference);
                MultiHelper.applyAnalyticsConsent(true, agreed, null);
                // The consent is stored on the phone, so it always succeeds.
                agreementCallback.onResult(AccountCheckResult.SUCCESS);
                return;
            }
        }
    }

    /**
     * Runs one database job chosen by the tag. It returns a ClientMetrics value for 24, a
     * deleted-row count for 25, and null for 26 and the default.
     */
    @Override
    public Object execute() {
        int number = tag;
        Object target = this.target;
        switch (number) {
            // Tag 24 queries every dropped-event row inside a transaction. It hands the cursor to
            // a CursorHandler in mode 4 along with the map and builder, and casts whatever value
            // comes back to ClientMetrics.
            case 24: {
                EventStore store = (EventStore) target;
                BatchLoader builder = new BatchLoader();
                // The builder starts with null primary and extra fields, a fresh empty secondary
                // list and an empty label.
                builder.primary = null;
                builder.secondary = new ArrayList<>();
                builder.extra = null;
                builder.label = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = store.getDb();
                database.beginTransaction();
                ClientMetrics summary;
                try {
                    summary = (ClientMetrics) EventStore.tryWithCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            new String[0]), new CursorHandler(store, map, builder, 4));
                    // Reached only if the query and handler finish. An exception skips it, so
                    // endTransaction rolls the transaction back.
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return summary;
            }
            case 25: {
                EventStore store = (EventStore) target;
                // Rows older than eventCleanUpAge milliseconds before now count as stale. For
                // example, a time of 1,000,000 and an age of 600,000 give a cutoff of 400,000, so
                // only rows with timestamp_ms below 400,000 are counted and deleted.
                long cutoff = store.wallClock.getTime() - store.config.eventCleanUpAge;
                SQLiteDatabase database = store.getDb();
                database.beginTransaction();
                int deleted;
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Stale rows are counted per transport before deletion, so each transport's
                    // loss is recorded as MESSAGE_TOO_OLD. The count and the delete use the same
                    // bound argument inside one transaction.
                    Cursor cursor = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args);
                    try {
                        while (cursor.moveToNext()) {
                            int dropped = cursor.getInt(0);
                            String transportName = cursor.getString(1);
                            store.recordLogEventDropped(dropped, DropReason.MESSAGE_TOO_OLD, transportName);
                        }
                    } finally {
                        // The cursor is closed before the delete, even when recording a drop
                        // throws.
                        cursor.close();
                    }
                    // The delete count becomes the return value and is 0 when no row is older than
                    // the cutoff.
                    deleted = database.delete("events", "timestamp_ms < ?", args);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return deleted;
            }
            case 26: {
                // Tag 26 expects an IdAuthenticator whose signature field holds the EventStore. It
                // clears all dropped-event counts and stamps the metrics upload time in one
                // transaction, so neither change is kept without the other.
                EventStore store = (EventStore) ((IdAuthenticator) target).signature;
                SQLiteDatabase database = store.getDb();
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The current time is concatenated into the SQL as a decimal long rather than
                    // bound as an argument.
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.wallClock.getTime())
                            .execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            default: {
                BatchLoader loader = (BatchLoader) target;
                // Here `loader.primary` must be an EventStore and `loader.secondary` a
                // JobHelper. Every context the filter returns is scheduled.
                for (TransportContext item : (Iterable<TransportContext>) ((EventStore) loader.primary).inTransaction(new ItemFilter(23))) {
                    ((JobHelper) loader.secondary).schedule(item, 1, false);
                }
                // Scheduling happens as a side effect, so the caller always receives null.
                return null;
            }
        }
    }

    @Override
    public void onResult(int code, CameraItem item) {
        // Maps the code's ordinal 0 through 5 to an equal rating and sends it to the connected
        // camera for the item. Any other ordinal returns without doing anything.
        CapturePreviewController controller = (CapturePreviewController) this.target;
        int ordinal = EventCodeMapper.ordinal(code);
        // rating value sent to the camera for the selected ordinal
        int rating;
        // Each nested level assigns the rating before testing the next ordinal, so the value that
        // survives equals the ordinal. For example, ordinal 3 passes the checks for 0, 1 and 2 and
        // stops with rating 3.
        if (ordinal != 0) {
            if (ordinal != 1) {
                rating = 2;
                if (ordinal != 2) {
                    rating = 3;
                    if (ordinal != 3) {
                        rating = 4;
                        if (ordinal != 4) {
                            rating = 5;
                            if (ordinal != 5) {
                                return;
                            }
                        }
                    }
                }
            } else {
                rating = 1;
            }
        } else {
            rating = 0;
        }
        // Nothing happens unless the controller has rating enabled and the core camera exists and
        // is connected.
        if (controller.ratingEnabled) {
            EOSCamera camera = EOSCore.instance.camera;
            if (camera != null && camera.connected) {
                AccountCheckResult error = app.image.GalleryManager.buildOperationError(item, StorageTarget.EOS_STORAGE_CURRENT);
                // The rating is sent only when the operation-error code matches 1 through
                // EventCodeMapper.isSame. Any other code becomes a localized dialog, but only when
                // a capture activity is attached and the error maps to a nonzero string id.
                if (EventCodeMapper.isSame(error.code, 1)) {
                    camera.setRating(rating, item);
                    CameraAnalytics.INSTANCE.logEvent("cc_capt_preview_edit_rating");
                    return;
                }
                if (controller.captureActivity != null) {
                    int stringId = app.image.GalleryManager.getErrorStringId(error);
                    if (stringId != 0) {
                        CCCaptureActivity captureActivity = controller.captureActivity;
                        captureActivity.showLocalDialog(captureActivity.getString(stringId));
                    }
                }
            }
        }
    }

    /**
     * POSTs the batched log request as gzip-compressed JSON and turns the outcome into an h0_2
     * holding a status code, an optional redirect URL and a wait time in milliseconds. The
     * request's q, r and s fields supply the URL, the batch and the optional API key.
     */
    public h0_2 sendRequest(s_2 request) throws IOException {
        CctBackend config = (CctBackend) this.target;
        // The backend's address goes through the app's server setting, which points runs at this machine.
        URL url = new URL(app.core.ServerAddress.resolve(((URL) request.q).toString()));
        if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
            String.format("Making request to: %s", url);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 seconds, while the read timeout comes from the
        // backend config. Redirects are not followed automatically, so the caller receives them as
        // results.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(config.readTimeout);
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.s;
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Try-with-resources closes the gzip stream, which writes its trailer, and then the
        // connection stream. The writer is flushed first so buffered characters reach the
        // compressor.
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            DataEncoder dataEncoder = config.encoder;
            BatchedLogRequest batch = (BatchedLogRequest) request.r;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            dataEncoder.encode(batch, writer);
            writer.flush();
        } catch (ConnectException | UnknownHostException e) {
            Logging.error("CctTransportBackend");
            return new h0_2(500, null, 0L);
        } catch (EncodingException | IOException e) {
            Logging.error("CctTransportBackend");
            return new h0_2(400, null, 0L);
        }
        int responseCode = connection.getResponseCode();
        Integer statusCode = responseCode;
        if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
            String.format("Status Code: %d", statusCode);
        }
        Logging.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logging.debug("CctTransportBackend", "Content-Encoding: %s",
                connection.getHeaderField("Content-Encoding"));
        // Statuses 301, 302 and 307 return the Location header as the redirect URL. Status 200
        // parses the body for a wait time, and any other code is returned bare with zero wait.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new h0_2(responseCode, null, 0L);
            }
            // The body is decompressed only when the response declares gzip encoding; otherwise
            // the raw stream is parsed.
            try (InputStream inputStream = connection.getInputStream();
                 InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                         ? new GZIPInputStream(inputStream) : inputStream) {
                long waitMillis = ResponseParser.parse(new BufferedReader(new InputStreamReader(stream))).waitMillis;
                return new h0_2(responseCode, null, waitMillis);
            }
        }
        String location = connection.getHeaderField("Location");
        return new h0_2(responseCode, new URL(location), 0L);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsets) {
        // The tag chooses which activity the target is. Each branch stores or applies the system
        // insets to that activity's views and returns CONSUMED.
        Object target = this.target;

        switch (this.tag) {
            // Tag 8 stores the insets on the remote-control activity, then pads the toolbar by the
            // top inset and the frame by the stored bottom inset.
            case 8: {
                CCBleRemoconActivity activity = (CCBleRemoconActivity) target;
                Insets insets = activity.remoconStatus = windowInsets.getInsets(7);
                activity.toolbar.setPadding(0, insets.top, 0, 0);
                activity.frameLayout.setPadding(0, 0, 0, activity.remoconStatus.bottom);
                return WindowInsetsCompat.CONSUMED;
            }
            // Tag 12 pads the root view by the top inset. The insets are forwarded to the date
            // setting view only on API 35 and above, and only when that view exists.
            case 12: {
                CCCameraSettingActivity activity = (CCCameraSettingActivity) target;
                view.setPadding(0, (activity.viewInsets = windowInsets.getInsets(7)).top, 0, 0);
                ViewInsetsListener listener = activity.dateSettingView;
                Insets insets = activity.viewInsets;
                if (Build.VERSION.SDK_INT >= 35 && listener != null) {
                    listener.setViewInsets(insets);
                }
                return WindowInsetsCompat.CONSUMED;
            }
            case 13: {
                CCCaptureActivity activity = (CCCaptureActivity) target;
                // Tag 13 reads insets that ignore visibility, so the padding stays the same
                // whether the bars are currently shown or hidden.
                Insets insets = windowInsets.getInsetsIgnoringVisibility(135);
                WindowInsetsCompat result;
                // Full-screen preview in capture mode 2 hides the bars. Otherwise the bars are
                // made visible, with flags that differ between portrait and landscape.
                if (activity.previewFullScreen && activity.captureMode == 2) {
                    AppUtil.setSystemBarsVisible(activity, false, false);
                    // Portrait pads the navigation bar at the top and the operation area at the
                    // bottom. Landscape moves the navigation bar padding to the left and bottom,
                    // and the operation area padding to the right and bottom.
                    if (activity.isPortrait) {
                        activity.findViewById(R.id.cc_capture_navibar).setPadding(0, insets.top, 0, 0);
                        activity.findViewById(R.id.capture_operate_area).setPadding(0, 0, 0, insets.bottom);
                    } else {
                        View navibar = activity.findViewById(R.id.cc_capture_navibar);
                        int left = insets.left;
                        int bottom = insets.bottom;
                        navibar.setPadding(left, 0, 0, bottom);
                        activity.findViewById(R.id.capture_operate_area).setPadding(0, 0, insets.right, bottom);
                    }
                    result = WindowInsetsCompat.CONSUMED;
                } else {
                    if (activity.isPortrait) {
                        AppUtil.setSystemBarsVisible(activity, true, true);
                        activity.findViewById(R.id.cc_capture_navibar).setPadding(0, insets.top, 0, 0);
                        activity.findViewById(R.id.capture_operate_area).setPadding(0, 0, 0, insets.bottom);
                    } else {
                        AppUtil.setSystemBarsVisible(activity, false, true);
                        View navibar = activity.findViewById(R.id.cc_capture_navibar);
                        int left = insets.left;
                        int bottom = insets.bottom;
                        navibar.setPadding(left, 0, 0, bottom);
                        activity.findViewById(R.id.capture_operate_area).setPadding(0, 0, insets.right, bottom);

                        // In landscape outside full-screen preview, the image area always gets the
                        // bottom margin, while the preview area gets it only in capture mode 3 and
                        // is reset to 0 otherwise. For example, a bottom of 48 in mode 2 gives an
                        // image margin of 48 and a preview margin of 0.
                        ViewGroup.MarginLayoutParams imageAreaParams = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.cc_capture_image_area)
                                .getLayoutParams();
                        imageAreaParams.bottomMargin = bottom;
                        activity.findViewById(R.id.cc_capture_image_area).setLayoutParams(imageAreaParams);

                        ViewGroup.MarginLayoutParams previewAreaParams = (ViewGroup.MarginLayoutParams) activity.findViewById(R.id.cc_capture_preview_area)
                                .getLayoutParams();
                        previewAreaParams.bottomMargin = activity.captureMode == 3 ? bottom : 0;
                        activity.findViewById(R.id.cc_capture_preview_area).setLayoutParams(previewAreaParams);
                        // The release area also takes the bottom inset as padding, and only in
                        // this landscape branch.
                        activity.releaseArea.setPadding(0, 0, 0, bottom);
                    }
                    result = WindowInsetsCompat.CONSUMED;
                }
                return result;
            }
            case 21: {
                // Tag 21 pads the GPS log toolbar at the top and the scroll view at the bottom.
                // Turning clipToPadding off lets the content scroll into the bottom padding area.
                CCGpsLogActivity activity = (CCGpsLogActivity) target;
                Insets insets = activity.currentMode = windowInsets.getInsets(7);
                activity.toolbarLayout.setPadding(0, insets.top, 0, 0);
                activity.logScrollView.setPadding(0, 0, 0, activity.currentMode.bottom);
                activity.logScrollView.setClipToPadding(false);
                return WindowInsetsCompat.CONSUMED;
            }
            case 22: {
                // Tag 22 stores the insets on the help guide activity, pads the root by the top
                // inset, and sets light appearance for both the status and navigation bars.
                CCHelpHtmlGuideActivity activity = (CCHelpHtmlGuideActivity) target;
                view.setPadding(0, (activity.mScreenDisplayType = windowInsets.getInsets(7)).top, 0, 0);
                View guideFrameView = activity.mHelpGuideWarningFrameView;
                // The warning frame may be null, and then only the top padding is applied.
                if (guideFrameView != null) {
                    guideFrameView.setPadding(0, 0, 0, activity.mScreenDisplayType.bottom);
                }
                Window window = activity.getWindow();
                View decorView = activity.getWindow().getDecorView();
                // Dark status bar icons on the light guide page.
                new WindowInsetsControllerCompat(window, decorView).setAppearanceLightStatusBars(true);
                Window window1 = activity.getWindow();
                View decorView1 = activity.getWindow().getDecorView();
                // Requests dark navigation-bar icons, matching the status-bar setting just above.
                new WindowInsetsControllerCompat(window1, decorView1).setAppearanceLightNavigationBars(true);
                return WindowInsetsCompat.CONSUMED;
            }
            default: {
                // Any other tag means the image activity. Three constraint guidelines are
                // positioned from the top, left and right insets, then the toolbar, the menu
                // button and each side panel are offset horizontally, and the operation layout is
                // padded at its sides and bottom.
                CCImageActivity activity = (CCImageActivity) target;
                Insets insets = windowInsets.getInsets(135);
                activity.viewInsets = insets;
                View topGuideline = (Guideline) activity.findViewById(R.id.image_toolbar_top_guideline);
                ConstraintLayout.LayoutParams topParams = (ConstraintLayout.LayoutParams) topGuideline.getLayoutParams();
                topParams.guideBegin = insets.top;
                topGuideline.setLayoutParams(topParams);
                View leftGuideline = (Guideline) activity.findViewById(R.id.image_toolbar_left_guideline);
                ConstraintLayout.LayoutParams leftParams = (ConstraintLayout.LayoutParams) leftGuideline.getLayoutParams();
                leftParams.guideBegin = insets.left;
                leftGuideline.setLayoutParams(leftParams);
                View rightGuideline = (Guideline) activity.findViewById(R.id.image_toolbar_right_guideline);
                ConstraintLayout.LayoutParams rightParams = (ConstraintLayout.LayoutParams) rightGuideline.getLayoutParams();
                rightParams.guideEnd = insets.right;
                rightGuideline.setLayoutParams(rightParams);
                Insets toolbarInsets = activity.viewInsets;
                activity.toolbarView.setPadding(toolbarInsets.left, 0, toolbarInsets.right, 0);
                Insets menuInsets = activity.viewInsets;
                ViewGroup.MarginLayoutParams menuParams = (ViewGroup.MarginLayoutParams) activity.cassistButton.getLayoutParams();
                // The margin is recomputed from the base margin on every pass, so it never
                // accumulates. For example, a base of 16 and a right inset of 24 always give 40.
                menuParams.rightMargin = activity.cassistBaseMargin + menuInsets.right;
                activity.cassistButton.setLayoutParams(menuParams);
                Insets panelInsets = activity.viewInsets;
                CCImageActivity.applyHorizontalInsets(activity.detailInfoView, panelInsets);
                CCImageActivity.applyHorizontalInsets(activity.ratingView, activity.viewInsets);
                CCImageActivity.applyHorizontalInsets(activity.filterPanel, activity.viewInsets);
                CCImageActivity.applyHorizontalInsets(activity.cellTypeView, activity.viewInsets);
                CCImageActivity.applyHorizontalInsets(activity.settingLayout, activity.viewInsets);
                CCImageActivity.applyHorizontalInsets(activity.detailIconLayout, activity.viewInsets);
                View bottomView = activity.operationLayout;
                // The operation layout is optional. When it is absent, only the other views are
                // adjusted.
                if (bottomView != null) {
                    Insets bottomInsets = activity.viewInsets;
                    bottomView.setPadding(bottomInsets.left, 0, bottomInsets.right, bottomInsets.bottom);
                }
                return WindowInsetsCompat.CONSUMED;
            }
        }
    }

    /** Kind 14: the camera has answered the request for its flash exchange history. */
    @Override
    public void onComplete(CameraErrorCode error) {
        // The error code is not read. The history comes from the target camera, and the core
        // camera is checked only for presence.
        EOSCamera camera = (EOSCamera) this.target;
        if (EOSCore.instance.camera != null) {
            EOSData.EOSStroboExchangeHistory history = camera.stroboExchangeHistory;
            if (history != null) {
                ArrayList ids = history.strobeIds;
                // Only the first strobe id is logged. It requires a positive exchange count,
                // analytics logging turned on, and an id that is neither null nor -1.
                if (history.exchangeCount > 0 && !ids.isEmpty()) {
                    CameraAnalytics analytics = CameraAnalytics.INSTANCE;
                    Integer flashId = (Integer) ids.get(0);
                    if (analytics.loggingEnabled && flashId != null && flashId.intValue() != -1) {
                        Bundle bundle = new Bundle();
                        // Formats the id as eight zero-padded lowercase hex digits; for example,
                        // 255 becomes 0x000000ff.
                        bundle.putString("flash_id", String.format("0x%08x", flashId));
                        analytics.firebaseAnalytics.a(bundle, "cc_capt_open_capture_history_flash_ext");
                    }
                }
            }
        }
    }

    public void onMarketingAgreementResult(AccountCheckResult error, boolean agreed) {
        // On success, the marketing agreement is stored only when it differs from the saved value.
        // Code 139 additionally calls s_2.B with the application context and a notice action. In
        // every case the RegistrationCallback target receives the original result.
        RegistrationCallback callback = (RegistrationCallback) this.target;
        if (AccountCheckResult.isSuccess(error)) {
            AppLog logger = AppLog.instance;
            AppPreferences preferences = AppPreferences.instance;
            if (agreed != preferences.isMarketingAgreed()) {
                preferences.setMarketingAgreed(agreed);
            }
        } else if (error.code == 139) {
            s_2.B(CCApp.getInstance().getApplicationContext(), null, "CC_NOTIFY_RENNERIA_INVALID");
            AppLog logger = AppLog.instance;
        } else {
            AppLog logger = AppLog.instance;
        }
        callback.onResult(error);
    }

    @Override
    public void deliver(Context context, String action, Serializable value) {
        // Reacts only to connection-history change notifications, and then the value must be a
        // ConnectionEvent. Other actions are ignored.
        InAppNoticeManager manager = (InAppNoticeManager) this.target;
        if ("CC_NOTIFY_CONNECT_HISTORY_CHANGED".equals(action)) {
            int ordinal = EventCodeMapper.ordinal(((ConnectionEvent) value).flags);
            // Refreshes user data only for flag ordinals 0 or 1 and only while a user is logged
            // in. The refresh runs on a new background thread with UserDataTask mode 1 against the
            // manager target.
            if ((ordinal == 0 || ordinal == 1) && AppPreferences.instance.isLoggedIn()) {
                new Thread(new UserDataTask(manager, 1)).start();
                return;
            }
        }
    }

    @Override
    public void onComplete(Task result) {
        // The tag decides what the target is. Only tag 19 and the default look at the task itself.
        Object target = this.target;
        switch (this.tag) {
            case 3:
                // Tag 3 ignores the task and hands the Intent target to IntentCompleter.
                IntentCompleter.complete((Intent) target);
                return;
            case 4: {
                ((PendingTask) target).source.trySetResult(null);
                return;
            }
            case 5: {
                ((ScheduledFuture) target).cancel(false);
                return;
            }
            case 19:
                ((ResultDispatcher) target).handleResult(result.isSuccessful() ? AccountCheckResult.SUCCESS : AccountCheckResult.of(142));
                return;
            default:
                ((ResultDispatcher) target).handleResult(result.isSuccessful() ? AccountCheckResult.SUCCESS : AccountCheckResult.of(142));
                return;
        }
    }

}
