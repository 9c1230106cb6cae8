/*
 * A single handler type whose instances fill many callback and factory roles, with the int kind
 * chosen at construction deciding what getValue, decode and onComplete do. Static helpers cover
 * several jobs: app-event dispatch through guarded processors, purchase-parameter enrichment,
 * font-style matching, emoji-aware text deletion, a daily scheduled task and camera lookups.
 * Camera clock sync starts in syncCameraDateTime. It checks the local time against a fixed window
 * with isDateInRange, maps the zone offset onto the camera's list, and hands off to
 * setCameraDateTime, whose date write carries a retry listener. Shared state lives outside the
 * class: SessionState's flag, lock and executor, the SDK preferences, and EOSCore.instance.camera,
 * which both sync methods recheck for null and connection.
 */
package app.analytics;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import android.content.Context;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;

import appevents.AppEventParams;
import appevents.AppEventRecord;
import appevents.EventDispatcher;
import appevents.ParamsState;
import appevents.SessionState;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import cache.TokenCache;
import app.scene.CommandCallback;
import app.callback.CameraEventRetryListener;
import app.connect.CameraConnectManager;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import cameras.CameraEntry;
import cameras.CameraRegistry;
import cameras.NameUtil;
import com.fenrovex.eos.AsyncResult;
import com.fenrovex.eos.BleCameraManager;
import com.fenrovex.eos.CameraErrorCode;
import com.fenrovex.eos.CameraState2;
import com.fenrovex.eos.CommandMarker;
import com.fenrovex.eos.EOSCamera;
import com.fenrovex.eos.EOSCore;
import com.fenrovex.eos.ResultListener;
import com.facebook.FacebookException;
import com.google.android.gms.internal.measurement.c7_2;
import com.google.android.gms.internal.measurement.d7_2;
import com.google.android.gms.internal.measurement.e7_2;
import com.google.android.gms.internal.measurement.g8_2;
import com.google.android.gms.internal.measurement.i8;
import com.google.android.gms.internal.measurement.j8_2;
import com.google.android.gms.internal.measurement.k8_2;
import com.google.android.gms.internal.measurement.l8_2;
import com.google.android.gms.internal.measurement.t6_2;
import com.google.android.gms.internal.measurement.u7_2;
import com.google.android.gms.internal.measurement.v6_2;
import com.google.android.gms.internal.measurement.v7_2;
import com.google.android.gms.internal.measurement.w7_2;
import datamatrix.DecodeState;
import datamatrix.Decoder;
import android.view.inputmethod.InputConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.aztec.AztecWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.oned.CodaBarWriter;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.Code93Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.oned.UPCAWriter;
import com.google.zxing.oned.UPCEWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import app.safety.CrashShield;
import iap.IapLogging;
import loader.LoaderStateModel;
import ondevice.OnDeviceProcessor;
import paca.PacaProcessor;
import params.ParamFilter;
import provider.ValueSource;
import referrer.ReferrerClient;
import sdk.LogLevel;
import profile.ProfileStore;
import fbcore.SdkConfig;
import fbcore.UserSettings;
import sdk.TokenKeyProvider;
import fbcore.AccessTokenStore;
import sdk.UserProfile;
import sdkinternal.FeatureKey;
import sdkinternal.FeatureSwitch;
import sdkinternal.InternalTask;
import app.listeners.JsonRequestCallback;
import sdkinternal.Logger;
import sdkinternal.WifiSettings;
import fbinternal.AppSettings;
import inject.ObjectFactory;
import sdkinternal.WifiSettingsManager;
import state.StateHolder;
import app.analytics2.CameraAnalytics;
import triggers.ArtTrigger;
import triggers.OnDeviceTask;
import android.util.Pair;
import app.media.MediaFormatUtils;
import validation.Validator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import jp.co.fenrovex.ic.cameraconnect.capture.CCReleaseView;
import jp.co.fenrovex.ic.cameraconnect.capture.CameraSettings;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class CameraEventHandler implements ObjectFactory, ValueSource, TokenKeyProvider, JsonRequestCallback, Writer, CameraState2, CommandCallback, CommandMarker, Decoder, ViewModelProvider.Factory, ResultListener {
    public static CameraEventHandler current;

    /**
     * Fixed per instance and read by the switches in getValue, decode and onComplete; a value with
     * no matching case takes the default branch of each switch.
     */
    private final int kind;

    private final void onDeviceEvent(CameraErrorCode error) {
    }

    /**
     * Stores kind unchanged; no range is enforced here, so any int is accepted and unknown values
     * fall through to the default branches.
     */
    public CameraEventHandler(int kind) {
        this.kind = kind;
    }

    /**
     * Shared preset instances. For getValue, kinds 0 to 4 pick their own case, while kinds 5 and 7
     * both land in the default case and so return the same value.
     */
    public static final CameraEventHandler ZERO = new CameraEventHandler(0);

    public static final CameraEventHandler ONE = new CameraEventHandler(1);

    public static final CameraEventHandler TWO = new CameraEventHandler(2);

    public static final CameraEventHandler THREE = new CameraEventHandler(3);

    public static final CameraEventHandler FOUR = new CameraEventHandler(4);

    public static final CameraEventHandler FIVE = new CameraEventHandler(5);

    public static final CameraEventHandler SEVEN = new CameraEventHandler(7);

    /**
     * Runs one event through a fixed sequence of stages: the dispatcher queue, on-device
     * processing, trigger processing, PACA processing, then the activation check. Each stage is
     * wrapped so that a Throwable is handed to CrashShield, which then reports that class or
     * object as crashing and causes the stage to be skipped on later calls, instead of failing the
     * caller.
     */
    public static final void logAppEvent(AppEventRecord record, AppEventParams params) {
        String name = record.name;
        boolean isAutoLogGenerated = record.isImplicit;
        StateHolder collection = EventDispatcher.collection;
        if (!CrashShield.isObjectCrashing(EventDispatcher.class)) {
            try {
                // Queued on the dispatcher's single-thread executor, so dispatches run one at a
                // time in submission order and the caller does not wait for them.
                EventDispatcher.singleThreadExecutor.execute(new androidx.activity.o_2(params, 3, record));
            } catch (Throwable th) {
                CrashShield.handleThrowable(th, EventDispatcher.class);
            }
        }
        boolean isProcessed = false;
        // The labelled block lets a failure while checking the buffered-name set leave on-device
        // processing early without returning from the method, so the later stages still run.
        onDevice: {
            if (FeatureSwitch.isEnabled(FeatureKey.OnDevicePostInstallEventProcessing) && OnDeviceProcessor.isAvailable()) {
                String anonymousAppDeviceGUID = params.appId;
                if (!CrashShield.isObjectCrashing(OnDeviceProcessor.class)) {
                    try {
                        OnDeviceProcessor processor = OnDeviceProcessor.instance;
                        if (!CrashShield.isObjectCrashing(processor)) {
                            boolean isAppEventBuffered;
                            // Explicit events are always forwarded; an implicit, auto-logged event
                            // is forwarded only when its name is in OnDeviceProcessor.set. For
                            // example, an implicit event whose name is absent from the set is not
                            // forwarded.
                            if (isAutoLogGenerated) {
                                try {
                                    isAppEventBuffered = OnDeviceProcessor.set.contains(name);
                                } catch (Throwable th) {
                                    CrashShield.handleThrowable(th, processor);
                                    break onDevice;
                                }
                            } else {
                                isAppEventBuffered = false;
                            }
                            if (!isAutoLogGenerated || isAppEventBuffered) {
                                SdkConfig.getExecutor().execute(new OnDeviceTask(anonymousAppDeviceGUID, record, 1));
                            }
                        }
                    } catch (Throwable th2) {
                        CrashShield.handleThrowable(th2, OnDeviceProcessor.class);
                    }
                }
            }
        }
        if (FeatureSwitch.isEnabled(FeatureKey.GPSARATriggers)) {
            ArtTrigger.instance.processEvent(params.appId, record);
        }
        if (FeatureSwitch.isEnabled(FeatureKey.GPSPACAProcessing)) {
            PacaProcessor processor2 = PacaProcessor.instance;
            String anonymousAppDeviceGUID2 = params.appId;
            if (!CrashShield.isObjectCrashing(processor2)) {
                try {
                    // The processor is initialised lazily on first use, and the enabled flag is
                    // read only after init has run.
                    if (!PacaProcessor.initialized) {
                        PacaProcessor.init();
                    }
                    if (PacaProcessor.enabled) {
                        String name2 = null;
                        // The name comes from "_eventName" in the record's JSON. A null JSON
                        // object or a missing key leaves name2 null, and that null is still passed
                        // to processEvent.
                        try {
                            JSONObject jsonObject = record.jsonObject;
                            if (jsonObject != null) {
                                name2 = jsonObject.getString("_eventName");
                            }
                        } catch (JSONException e) {
                        }
                        processor2.processEvent(anonymousAppDeviceGUID2, name2);
                    }
                } catch (Throwable th3) {
                    CrashShield.handleThrowable(th3, processor2);
                }
            }
        }
        // Implicit events stop here, so the activation check and the warning below apply only to
        // explicitly logged events.
        if (isAutoLogGenerated) {
            return;
        }
        if (!CrashShield.isObjectCrashing(SessionState.class)) {
            try {
                // isProcessed is reused to hold the session's activated flag; it stays false when
                // SessionState is marked crashing.
                isProcessed = SessionState.activated;
            } catch (Throwable th4) {
                CrashShield.handleThrowable(th4, SessionState.class);
            }
        }
        // Before activation, any event other than the activate event only logs a warning, and it
        // has already been dispatched above. The activate event itself sets the flag, so later
        // events pass without the warning.
        if (!isProcessed) {
            if (!Validator.equalsName(name, "fb_mobile_activate_app")) {
                Logger.instance.log(LogLevel.APP_EVENTS, "AppEvents", "Warning: Please call AppEventsLogger.activateApp(...)from the long-lived activity's onResume() methodbefore logging other app events.");
            } else if (!CrashShield.isObjectCrashing(SessionState.class)) {
                try {
                    SessionState.activated = true;
                } catch (Throwable th5) {
                    CrashShield.handleThrowable(th5, SessionState.class);
                }
            }
        }
    }

    /**
     * Threads the bundle and ParamsState pair through successive ParamFilter.apply calls, each
     * taking the previous result's two parts and returning a new pair. It adds the
     * implicit-logging flag "1" or "0", may add content-id fields, and finally adds the auto-log
     * flag taken from the user settings.
     */
    public static Pair augmentPurchaseParams(Bundle bundle, ParamsState paramsState, boolean isIap) {
        boolean implicitLoggingEnabled = IapLogging.isImplicitLoggingEnabled();
        String disabled = "0";
        String implicitValue = implicitLoggingEnabled ? "1" : "0";
        Map defaults = ParamsState.defaults;
        Pair pair = ParamFilter.apply("is_implicit_purchase_logging_enabled", implicitValue, bundle, paramsState);
        Object obj = ParamFilter.get("fb_iap_product_id", bundle, paramsState);
        String str4 = obj instanceof String ? (String) obj : null;
        // Content-id fields are added only when isIap is false, the original bundle lacks
        // "fb_content_id" (a null bundle counts as lacking it) and the product-id parameter is a
        // String. The product id is then copied into "fb_content_id" and the source is marked
        // "client_manual".
        if (!isIap && (bundle == null ? null : bundle.getString("fb_content_id")) == null && str4 != null) {
            Pair pair3 = ParamFilter.apply("fb_content_id", str4, (Bundle) pair.first, (ParamsState) pair.second);
            pair = ParamFilter.apply("android_dynamic_ads_content_id", "client_manual", (Bundle) pair3.first, (ParamsState) pair3.second);
        }
        Bundle bundle4 = (Bundle) pair.first;
        ParamsState state4 = (ParamsState) pair.second;
        Pair apply = ParamFilter.apply("is_autolog_app_events_enabled", UserSettings.autoLogEnabled.getValue() ? "1" : disabled, bundle4, state4);
        // Returns a new Pair built from the last apply result's bundle and state.
        return new Pair((Bundle) apply.first, (ParamsState) apply.second);
    }

    // Packs up to four 6-bit values into at most three characters.
    public static String packChunk(StringBuilder builder) {
        int count = builder.length();
        if (count == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }
        // Places the values at bit offsets 18, 12, 6 and 0 of a 24-bit number ('\f' is 12),
        // counting missing values as zero. For values 1, 2, 3, 4: n0 is 262144+8192+192+4, which
        // is 270532, and this splits into the bytes 4, 32 and 196.
        int n0 = ((count >= 2 ? builder.charAt(1) : 0) << '\f') + (builder.charAt(0) << 18) + ((count >= 3 ? builder.charAt(2) : 0) << 6) + (count >= 4 ? builder.charAt(3) : 0);
        char charAt = (char) ((n0 >> 16) & 255);
        char charAt2 = (char) ((n0 >> 8) & 255);
        char charAt3 = (char) (n0 & 255);
        StringBuilder sb = new StringBuilder(3);
        sb.append(charAt);
        // One value gives one character and two values give two, while three or four values give
        // three. With a single value v, the only character is (v << 2) & 255.
        if (count >= 2) {
            sb.append(charAt2);
        }
        if (count >= 3) {
            sb.append(charAt3);
        }
        String sb2 = sb.toString();
        return sb2;
    }

    public static Font findClosestFont(FontFamily family, int i0) {
        // Bit 1 of the flags selects weight 700 over 400, and bit 2 selects slant 1 over upright
        // 0; for example, flags 3 ask for bold italic.
        FontStyle fontStyle = new FontStyle((i0 & 1) != 0 ? 700 : 400, (i0 & 2) != 0 ? 1 : 0);
        // The family must hold at least one font, since index 0 is read before the loop. Ties keep
        // the earlier font because only a strictly smaller distance replaces the current best.
        Font bestFont = family.getFont(0);
        int fontStyleDistance = fontStyleDistance(fontStyle, bestFont.getStyle());
        for (int i1 = 1; i1 < family.getSize(); i1++) {
            Font candidate = family.getFont(i1);
            int fontStyleDistance2 = fontStyleDistance(fontStyle, candidate.getStyle());
            if (fontStyleDistance2 < fontStyleDistance) {
                bestFont = candidate;
                fontStyleDistance = fontStyleDistance2;
            }
        }
        return bestFont;
    }

    public static int getSessionGuardState() {
        int state;
        synchronized (SessionState.getLock()) {
            // Read under the SessionState lock: 1 while SessionState is not marked crashing, 0
            // once it is.
            state = !CrashShield.isObjectCrashing(SessionState.class) ? 1 : 0;
        }
        return state;
    }

    public static String getInstallReferrer() {
        DispatchHandler callback = new DispatchHandler(14);
        // A connection to the referrer client is started only until the "is_referrer_updated"
        // preference is true. An exception from starting the connection is swallowed, so the
        // method still goes on to the read below.
        if (!SdkConfig.getContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                .getBoolean("is_referrer_updated", false)) {
            Context context = SdkConfig.getContext();
            ReferrerClient client = new ReferrerClient(context);
            StateHolder listener = new StateHolder(client, callback);
            try {
                client.startConnection(listener);
            } catch (Exception e) {
            }
        }
        // Returns whatever "install_referrer" holds in the same preferences file when this line
        // runs, or null when the key is absent.
        return SdkConfig.getContext().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)
                .getString("install_referrer", null);
    }

    public static int fontStyleDistance(FontStyle style, FontStyle other) {
        // Each full 100 of weight difference counts 1 (integer division) and a slant mismatch
        // counts 2. For a bold-italic target, bold upright scores 0+2 = 2, regular italic scores
        // 3+0 = 3, and regular upright scores 3+2 = 5, so bold upright wins.
        return Math.abs(style.getWeight() - other.getWeight()) / 100 + (style.getSlant() == other.getSlant() ? 0 : 2);
    }

    // Widens a caret deletion so that emoji spans touched by it are removed as a whole.
    public static boolean deleteSurroundingText(InputConnection connection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
        // Returns false without touching the text when editable is null, either length is
        // negative, there is no selection, or the selection is not collapsed to a caret.
        if (editable != null && beforeLength >= 0 && afterLength >= 0) {
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                int end;
                // In code-point mode the two lengths count code points, so a valid surrogate pair
                // counts as one unit while the walks move one char at a time.
                if (inCodePoints) {
                    int remainingBefore = Math.max(beforeLength, 0);
                    int textLength = editable.length();
                    findStart: {
                        if (selectionStart >= 0 && textLength >= selectionStart && remainingBefore >= 0) {
                            // Walks backward from the caret. A low surrogate sets
                            // pendingLowSurrogate, and the next char must then be a high surrogate
                            // to complete one counted unit. For "a😀" with the caret at 3 and
                            // beforeLength 1, index 2 is a low surrogate and index 1 a high
                            // surrogate, so the start becomes 1.
                            invalidStart: while (true) {
                                boolean pendingLowSurrogate = false;
                                while (true) {
                                    if (remainingBefore == 0) {
                                        break findStart;
                                    }
                                    if (--selectionStart < 0) {
                                        // Running past the start clamps the start to 0 when no
                                        // half pair is pending, even if some of the count remains;
                                        // a pending low surrogate at index 0 makes the range
                                        // invalid.
                                        if (pendingLowSurrogate) {
                                            break invalidStart;
                                        }
                                        selectionStart = 0;
                                        break findStart;
                                    }
                                    char charAt = editable.charAt(selectionStart);
                                    if (pendingLowSurrogate) {
                                        if (!Character.isHighSurrogate(charAt)) {
                                            break invalidStart;
                                        }
                                        remainingBefore--;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingBefore--;
                                        continue;
                                    }
                                    // A high surrogate met first while walking backward has no low
                                    // surrogate after it inside the walk, so the start is marked
                                    // invalid.
                                    if (Character.isHighSurrogate(charAt)) {
                                        break invalidStart;
                                    }
                                    pendingLowSurrogate = true;
                                }
                            }
                        }
                        // Reached only through break invalidStart or a failed bounds check; -1
                        // makes the method return false below.
                        selectionStart = -1;
                    }
                    int remainingAfter = Math.max(afterLength, 0);
                    end = editable.length();
                    findEnd: {
                        if (selectionEnd >= 0 && end >= selectionEnd && remainingAfter >= 0) {
                            // Mirrors the backward walk: a high surrogate must be followed by a
                            // low surrogate to count as one unit, and selectionEnd moves past
                            // every char it consumes. Running off the text keeps end at the text
                            // length unless half a pair is pending.
                            invalidEnd: while (true) {
                                boolean pendingHighSurrogate = false;
                                while (true) {
                                    if (remainingAfter == 0) {
                                        end = selectionEnd;
                                        break findEnd;
                                    }
                                    if (selectionEnd >= end) {
                                        if (pendingHighSurrogate) {
                                            break invalidEnd;
                                        }
                                        break findEnd;
                                    }
                                    char charAt = editable.charAt(selectionEnd);
                                    if (pendingHighSurrogate) {
                                        if (!Character.isLowSurrogate(charAt)) {
                                            break invalidEnd;
                                        }
                                        remainingAfter--;
                                        selectionEnd++;
                                        break;
                                    }
                                    if (!Character.isSurrogate(charAt)) {
                                        remainingAfter--;
                                        selectionEnd++;
                                        continue;
                                    }
                                    // A low surrogate met first while walking forward has no high
                                    // surrogate before it inside the walk, so the range is marked
                                    // invalid.
                                    if (Character.isLowSurrogate(charAt)) {
                                        break invalidEnd;
                                    }
                                    selectionEnd++;
                                    pendingHighSurrogate = true;
                                }
                            }
                        }
                        end = -1;
                    }
                    // A broken surrogate pair on either side rejects the whole deletion rather
                    // than cutting a character in half.
                    if (selectionStart == -1 || end == -1) {
                        return false;
                    }
                } else {
                    // In char mode the lengths count chars directly and are clamped to the text,
                    // so beforeLength 5 with the caret at 2 starts the range at 0.
                    selectionStart = Math.max(selectionStart - beforeLength, 0);
                    end = Math.min(selectionEnd + afterLength, editable.length());
                }
                // Collects spans of the queried type that intersect the range; when none do,
                // nothing is deleted and the method returns false.
                androidx.emoji2.text.z_2[] spans = editable.getSpans(selectionStart, end,
                        androidx.emoji2.text.z_2.class);
                if (spans != null && spans.length > 0) {
                    for (androidx.emoji2.text.z_2 span : spans) {
                        int spanStart = editable.getSpanStart(span);
                        int spanEnd = editable.getSpanEnd(span);
                        // Widens the range to cover every found span completely, so a partly
                        // touched span is removed as a whole.
                        selectionStart = Math.min(spanStart, selectionStart);
                        end = Math.max(spanEnd, end);
                    }
                    // Clamped so that the delete call stays within the current text.
                    int deleteStart = Math.max(selectionStart, 0);
                    int deleteEnd = Math.min(end, editable.length());
                    // The batch-edit bracket groups the deletion into a single update on the input
                    // connection.
                    connection.beginBatchEdit();
                    editable.delete(deleteStart, deleteEnd);
                    connection.endBatchEdit();
                    return true;
                }
            }
        }
        return false;
    }

    public static void scheduleDailyTask() {
        // Creates the executor at most once under the SessionState lock; any later call returns
        // here, so only the first call schedules the task.
        synchronized (SessionState.getLock()) {
            if (SessionState.getExecutor() != null) {
                return;
            }
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            if (!CrashShield.isObjectCrashing(SessionState.class)) {
                try {
                    // The store is skipped when SessionState is marked crashing, and a null
                    // executor on the reread below then throws IllegalStateException.
                    SessionState.executor = executor;
                } catch (Throwable th) {
                    CrashShield.handleThrowable(th, SessionState.class);
                }
            }
        }
        InternalTask task = new InternalTask(5);
        ScheduledThreadPoolExecutor executor = SessionState.getExecutor();
        if (executor == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // Runs the task immediately and then every 86400 seconds, which is 24 hours, on the
        // executor's single thread.
        executor.scheduleAtFixedRate(task, 0L, 86400L, TimeUnit.SECONDS);
    }

    /**
     * Normalizes the model name, and the first registry entry whose name matches it
     * case-insensitively decides the result. A null name or no matching entry gives false.
     */
    public static boolean isEnabledFor(String modelName) {
        if (modelName != null) {
            String normalized = NameUtil.normalize(modelName);
            ArrayList list = CameraRegistry.instance.getEntries();
            int size = list.size();
            int index = 0;
            while (index < size) {
                Object o = list.get(index);
                index++;
                CameraEntry entry = (CameraEntry) o;
                if (normalized.equalsIgnoreCase(entry.name)) {
                    return entry.enabled;
                }
            }
        }
        return false;
    }

    /**
     * The camera's "sync date and time automatically" setting, kept in the connection history
     * under the masked MAC address; false for a camera that is not in the history.
     */
    public static boolean isBlockedEvent(String macAddress) {
        CameraInfo info = ConnectHistory.instance.findByMacAddress(CameraConnectManager.maskMacAddress(macAddress));
        return info != null && info.dateTimeAutoSync;
    }

    // True when the camera lists a time zone entry with all upper 16 bits set.
    public static boolean supportsTimeZoneMinutes(EOSCamera camera) {
        AsyncResult timeZones = camera.timeZoneProperty;
        if (timeZones != null && timeZones.getItems() != null) {
            ArrayList list = timeZones.getItems();
            int size = list.size();
            int index = 0;
            while (index < size) {
                Object o = list.get(index);
                index++;
                // The mask keeps the upper 16 bits, and -65536 is 0xFFFF0000, so an entry such as
                // 0xFFFF003C (-65476) matches while 60 does not. This is the same form that
                // syncCameraDateTime sends when no entry matches.
                if ((((Integer) o).intValue() & ~0xffff) == -65536) {
                    return true;
                }
            }
        }
        return false;
    }

    // Field 13 is Calendar.SECOND.
    public static boolean isDateInRange(Calendar calendar, int offsetSeconds) {
        // The calendar is cloned so that the caller's calendar is not shifted.
        Calendar shifted = (Calendar) calendar.clone();
        shifted.add(13, offsetSeconds);
        Calendar lowerBound = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Both bounds are set in UTC and compared inclusively; months are zero-based, so 0 is
        // January and 11 is December. set does not clear MILLISECOND, so each bound keeps the
        // millisecond of the moment it was created.
        lowerBound.set(2026, 0, 1, 0, 0, 0);
        if (shifted.compareTo(lowerBound) < 0) {
            return false;
        }
        Calendar upperBound = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        upperBound.set(2050, 11, 31, 23, 59, 59);
        return shifted.compareTo(upperBound) <= 0;
    }

    /**
     * Returns without action unless EOSCore has a connected camera. Otherwise it checks the local
     * wall time against the allowed window, works out the DST flag and the zone value, writes them
     * to the camera and logs an analytics event.
     */
    public void syncCameraDateTime() {
        EOSCore core = EOSCore.instance;
        EOSCamera mCamera = core.camera;
        if (mCamera == null || !mCamera.connected) {
            return;
        }
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        TimeZone tz = TimeZone.getDefault();
        // Both offsets come from the default time zone in seconds. The range check below adds the
        // DST savings whether or not DST is in effect right now.
        int dstOffsetSeconds = tz.getDSTSavings() / 1000;
        int offsetSeconds = tz.getRawOffset() / 1000;
        if (isDateInRange(now, offsetSeconds + dstOffsetSeconds)) {
            int daylightSaving;
            // During DST, savings of exactly 3600 seconds are reported through the flag with the
            // time left unshifted. Other savings are folded into the time itself, so a 1800-second
            // DST moves now forward by 1800 seconds with the flag 0.
            if (tz.inDaylightTime(now.getTime())) {
                if (dstOffsetSeconds == 3600.0d) {
                    daylightSaving = 1;
                } else {
                    now.add(13, dstOffsetSeconds);
                    daylightSaving = 0;
                }
            } else {
                daylightSaving = 0;
            }
            EOSCamera currentCamera = core.camera;
            AsyncResult timeZones;
            int offsetMinutes;
            if (currentCamera != null && currentCamera.connected && (timeZones = currentCamera.timeZoneProperty) != null && timeZones.getItems() != null) {
                // The zone value is the raw offset in minutes, for example -300 for UTC-5, and it
                // is compared with each entry's low 16 bits read as a signed short. An entry
                // ending in 0xFED4 therefore matches -300, and the first matching entry is sent as
                // it is.
                int nTimeZone = offsetSeconds / 60;
                ArrayList items = timeZones.getItems();
                int size = items.size();
                int index = 0;
                // Entries carry the offset in minutes in their low 16 bits; without a match the offset is sent with the upper bits set.
                do {
                    if (index >= size) {
                        // Without a match, the upper bits are forced to 0xFFFF: +540 becomes
                        // 0xFFFF021C, while a negative offset such as -300 already has those bits
                        // set and is unchanged.
                        offsetMinutes = nTimeZone | 0xffff0000;
                        break;
                    }
                    Object item = items.get(index);
                    index++;
                    offsetMinutes = (Integer) item;
                } while (nTimeZone != (short) (0xffff & offsetMinutes));
            } else {
                // With no connected camera or no time-zone list at this point, 0 is sent as the
                // zone value.
                offsetMinutes = 0;
            }
            // Starts with a retry count of 0, and the count is handed to the retry listener
            // created in setCameraDateTime.
            setCameraDateTime(now, offsetMinutes, daylightSaving, 0);
            CameraAnalytics dsCameraAnalytics2 = CameraAnalytics.instance;
            Integer cameraID2 = mCamera.getProductId(mCamera.modelId);
            if (dsCameraAnalytics2.loggingEnabled) {
                Bundle params = new Bundle();
                // The product id is formatted as lowercase hex with a 0x prefix, for example 811
                // gives "0x32b". It is stored on the analytics object and also sent as
                // "product_id".
                dsCameraAnalytics2.productId = String.format("0x%x", new Object[]{cameraID2});
                params.putString("product_id", dsCameraAnalytics2.productId);
                dsCameraAnalytics2.firebaseAnalytics.logEvent(params, "cc_camset_datetime_auto_sync");
            }
        }
    }

    /**
     * Rechecks the camera, so it writes nothing if the camera is gone or disconnected. Three
     * property writes follow: the date, the zone value and the DST flag. Only the date write
     * carries a listener, the CameraEventRetryListener built from this handler, the retry count,
     * the zone and the flag, so the other two results are not observed here.
     */
    public void setCameraDateTime(Calendar cal, int timezone, int daylightSaving, int retryCount) {
        EOSCamera mCamera = EOSCore.instance.camera;
        if (mCamera != null && mCamera.connected) {
            AsyncResult cameraDateTime = AsyncResult.create(16777238, 7, cal.getTime());
            CameraEventRetryListener aCameraEventListener = new CameraEventRetryListener(this, retryCount, timezone, daylightSaving);
            mCamera.setProperty(cameraDateTime, false, aCameraEventListener);
            mCamera.setProperty(AsyncResult.create(16777239, 3, timezone), false, null);
            mCamera.setProperty(AsyncResult.create(16777240, 3, daylightSaving), false, null);
        }
    }

    @Override
    public Object getValue() {
        // kind selects which value source is read, and kinds 5, 7, 24 and any other unmatched
        // value use the default case.
        switch (this.kind) {
            case 0: {
                List flags = ConfigRegistry.flags;
                g8_2.q.get();
                Boolean value = (Boolean) i8.e.b();
                // Cases 0 to 2 throw NullPointerException when the value read is null instead of
                // returning null.
                Objects.requireNonNull(value);
                return value;
            }
            case 1: {
                List flags = ConfigRegistry.flags;
                d7_2 flagSet = (d7_2) c7_2.q.p.p;
                Boolean value = (Boolean) e7_2.a.b();
                Objects.requireNonNull(value);
                return value;
            }
            case 2: {
                List flags = ConfigRegistry.flags;
                g8_2.q.get();
                Boolean value = (Boolean) i8.d.b();
                Objects.requireNonNull(value);
                return value;
            }
            case 3: {
                List flags = ConfigRegistry.flags;
                t6_2.q.get();
                // The long value is narrowed to int, so only its low 32 bits survive.
                return (int) ((Long) v6_2.n0.b()).longValue();
            }
            case 4: {
                v7_2 flagSet = (v7_2) u7_2.q.p.p;
                // Unboxing into a primitive throws NullPointerException on a null value before it
                // is boxed again.
                boolean booleanValue = (Boolean) w7_2.a.b();
                return new Boolean(booleanValue);
            }
            default: {
                k8_2 flagSet = (k8_2) j8_2.q.p.p;
                boolean booleanValue = (Boolean) l8_2.a.b();
                return new Boolean(booleanValue);
            }
        }
    }

    @Override
    public void onError(FacebookException facebookException) {
        Objects.toString(facebookException);
    }

    @Override
    public void onSuccess(JSONObject jSONObject) {
        // A null JSON object ends the method without changing the profile; otherwise optString
        // supplies an empty string for absent fields.
        String optString = jSONObject == null ? null : jSONObject.optString("id");
        if (optString == null) {
            return;
        }
        String optString2 = jSONObject.optString("link");
        // The explicit null default makes a missing "profile_picture" give a null Uri, while a
        // missing "link" gives an empty string that is still parsed.
        String optString3 = jSONObject.optString("profile_picture", null);
        ProfileStore.setCurrent(new UserProfile(optString, jSONObject.optString("first_name"), jSONObject.optString("middle_name"), jSONObject.optString("last_name"), jSONObject.optString("name"), optString2 != null ? Uri.parse(optString2) : null, optString3 != null ? Uri.parse(optString3) : null));
    }

    @Override
    public ViewModel create(Class modelClass) {
        // Returns a new LoaderStateModel whatever class is requested.
        return new LoaderStateModel();
    }

    @Override
    public String getTokenKey() {
        return "refresh_access_token";
    }

    @Override
    public void decode(DecodeState context) {
        // Kind 25 selects the length-prefixed raw mode, and every other kind uses the packed 6-bit
        // mode.
        switch (this.kind) {
            case 25: {
                // Length-prefixed block of raw characters, each codeword randomised by its position.
                StringBuilder data = new StringBuilder();
                int index = 0;
                // Index 0 is a placeholder reserved for the length header, which is filled in
                // below.
                data.append('\0');
                StringBuilder output;
                while (true) {
                    // Consumes input characters until the input is exhausted or
                    // computeLineBreakIndex at the new position returns something other than 5.
                    // That second case sets state to 0, which leaves this mode.
                    boolean hasNext = context.hasNext();
                    output = context.output;
                    if (!hasNext) {
                        break;
                    }
                    data.append(context.next());
                    int position = ++context.position;
                    if (MediaFormatUtils.computeLineBreakIndex(context.input, position, 5) != 5) {
                        context.state = 0;
                        break;
                    }
                }
                // dataCount excludes the placeholder; currentSize counts the existing output, the
                // data and one header character.
                int dataCount = data.length() - 1;
                int currentSize = output.length() + dataCount + 1;
                context.ensure(currentSize);
                boolean mustPad = context.buffer.capacity - currentSize > 0;
                // The real length is written only when more input follows or the buffer has
                // capacity beyond currentSize; otherwise index 0 keeps its 0 value. Lengths up to
                // 249 take one character, and 250 to 1555 take two. For example, 600 becomes 251
                // followed by 100, and anything above 1555 throws.
                if (context.hasNext() || mustPad) {
                    if (dataCount <= 249) {
                        data.setCharAt(0, (char) dataCount);
                    } else {
                        if (dataCount > 1555) {
                            throw new IllegalStateException("Message length not in valid ranges: "
                                    .concat(String.valueOf(dataCount)));
                        }
                        data.setCharAt(0, (char) (dataCount / 250 + 249));
                        data.insert(1, (char) (dataCount % 250));
                    }
                }
                int length = data.length();
                for (; index < length; index++) {
                    char charAt = data.charAt(index);
                    // The 1-based codeword position is taken from output's current length each
                    // time. Output length 9 gives position 10, and 1490 % 255 + 1 is 216, so
                    // character 100 becomes 316 and wraps to 60.
                    int randomized = (output.length() + 1) * 149 % 255 + 1 + charAt;
                    if (randomized > 255) {
                        randomized -= 256;
                    }
                    context.writeCodeword((char) randomized);
                }
                return;
            }
            default: {
                // Characters 32..94 are taken as 6-bit values and packed four at a time.
                String input = context.input;
                StringBuilder output = context.output;
                StringBuilder temp = new StringBuilder();
                while (context.hasNext()) {
                    int value = context.next();
                    // Values 32 to 63 are kept as they are and 64 to 94 drop by 64 to 0 to 30, so
                    // every stored value fits in 6 bits; anything else goes to illegalCharacter.
                    if (value >= 32 && value <= 63) {
                        temp.append((char) value);
                    } else {
                        if (value < 64 || value > 94) {
                            MediaFormatUtils.illegalCharacter((char) value);
                            throw null;
                        }
                        value -= 64;
                        temp.append((char) value);
                    }
                    context.position++;
                    // Each group of four values is packed into three characters and removed from
                    // temp. After each group, the mode check with 4 may end the loop and set state
                    // to 0.
                    if (temp.length() < 4) {
                        continue;
                    }
                    output.append(packChunk(temp));
                    temp.delete(0, 4);
                    if (MediaFormatUtils.computeLineBreakIndex(input, context.position, 4) != 4) {
                        context.state = 0;
                        break;
                    }
                }
                // The value 0x1F is appended as the final value, so temp holds at least one entry
                // and, since full groups were emptied above, at most four.
                temp.append('\u001f');
                try {
                    int count = temp.length();
                    if (count == 0) {
                        return;
                    }
                    // When only the appended value remains and the rest of the input fits into at
                    // most 2 free symbols, the method returns without writing it. The available
                    // space is recomputed after one extra ensure.
                    if (count == 1) {
                        context.ensure(output.length());
                        int available = context.buffer.capacity - output.length();
                        int remaining = input.length() - context.offset - context.position;
                        if (remaining > available) {
                            context.ensure(output.length() + 1);
                            available = context.buffer.capacity - output.length();
                        }
                        if (remaining <= available && available <= 2) {
                            return;
                        }
                    }
                    if (count > 4) {
                        throw new IllegalStateException("Count must not exceed 4");
                    }
                    // count2 is the number of real values pending before the appended 0x1F.
                    int count2 = count - 1;
                    String encoded = packChunk(temp);
                    // With no input left and at most two values pending, those characters are
                    // normally handed back. If at least three free symbols remain after ensure,
                    // the packed group is written instead.
                    boolean restInAscii = !context.hasNext() && count2 <= 2;
                    if (count2 <= 2) {
                        context.ensure(output.length() + count2);
                        if (context.buffer.capacity - output.length() >= 3) {
                            context.ensure(output.length() + encoded.length());
                            restInAscii = false;
                        }
                    }
                    if (restInAscii) {
                        context.buffer = null;
                        // Clearing the buffer and stepping position back by count2 un-consumes the
                        // pending characters rather than writing them in packed form.
                        context.position -= count2;
                    } else {
                        output.append(encoded);
                    }
                } finally {
                    // The finally block runs on every exit, including exceptions, so a call in
                    // this mode always ends with state 0.
                    context.state = 0;
                }
                return;
            }
        }
    }

    @Override
    public Object get() {
        // Each call builds a new single-thread executor wrapped in a new ExecutorHolder of kind 3.
        return new ExecutorHolder(3, Executors.newSingleThreadExecutor());
    }

    @Override
    public String getIgTokenKey() {
        return "ig_refresh_token";
    }

    @Override
    public void onComplete(CameraErrorCode error) {
        switch (this.kind) {
            case 17:
                // Only code 0 records a requested stop. CCReleaseView.afPending is cleared either
                // way.
                if (error.code == 0) {
                    CameraSettings.getInstance().isRequestedStop = true;
                } else {
                    CameraSettings.getInstance().isRequestedStop = false;
                }
                CCReleaseView.afPending = false;
                return;
            default:
                return;
        }
    }

    @Override
    public void onCaptureResult(AccountCheckResult result, int code) {
    }

    /**
     * Kind 23: the camera's answer to a location sent over BLE. Nothing reads it, so it is only
     * logged.
     */
    @Override
    public void onResult(CameraErrorCode error, Object result) {
        // A null error is logged as "null"; otherwise its numeric code is appended to the message.
        BleCameraManager.log("SDK->APP: GPS " + (error == null ? "null" : String.valueOf(error.code)));
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Delegates to the five-argument form with null hints.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) throws WriterException {
        Writer factory;
        // Dispatches on the format's enum ordinal and creates a new writer on each call, passing
        // it the same arguments. Ordinals 9, 12 and 13, and any above 15, have no writer and throw
        // IllegalArgumentException.
        switch (format.ordinal()) {
            case 0:
                factory = new AztecWriter();
                break;
            case 1:
                factory = new CodaBarWriter();
                break;
            case 2:
                factory = new Code39Writer();
                break;
            case 3:
                factory = new Code93Writer();
                break;
            case 4:
                factory = new Code128Writer();
                break;
            case 5:
                factory = new DataMatrixWriter();
                break;
            case 6:
                factory = new EAN8Writer();
                break;
            case 7:
                factory = new EAN13Writer();
                break;
            case 8:
                factory = new ITFWriter();
                break;
            case 10:
                factory = new PDF417Writer();
                break;
            case 11:
                factory = new QRCodeWriter();
                break;
            case 14:
                factory = new UPCAWriter();
                break;
            case 15:
                factory = new UPCEWriter();
                break;
            default:
                throw new IllegalArgumentException("No encoder available for format " + format);
        }
        return factory.encode(contents, format, width, height, hints);
    }

    /**
     * Looks up the settings stored for the current application id and returns their history field,
     * or AppSettings.DEFAULT when none exist.
     */
    public synchronized AppSettings getSettings() {
        WifiSettings settings = WifiSettingsManager.get(SdkConfig.getApplicationId());
        return settings == null ? AppSettings.DEFAULT : settings.history;
    }

    /**
     * Creates the shared AccessTokenStore lazily with double-checked locking on this handler: the
     * field is read again inside the lock so that only one store is built. Creation needs the SDK
     * context for the broadcast manager.
     */
    public AccessTokenStore getInstance2() {
        AccessTokenStore instance = AccessTokenStore.instance;
        if (instance == null) {
            synchronized (this) {
                instance = AccessTokenStore.instance;
                if (instance == null) {
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(SdkConfig.getContext());
                    TokenCache tokenCache = new TokenCache();
                    instance = new AccessTokenStore(broadcastManager, tokenCache);
                    AccessTokenStore.instance = instance;
                }
            }
        }
        return instance;
    }

    public CameraEventHandler() {
        // Kind 24 matches none of the switch cases, so this instance takes the default branch of
        // getValue and decode, and onComplete does nothing.
        kind = 24;
        new ConcurrentHashMap<>();
    }
}
