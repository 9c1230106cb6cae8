/*
 * Adapts one stored target object to several unrelated callback interfaces. Each method casts
 * target to the type it needs and forwards to it or acts on it. The layout methods read sizes from
 * a RecyclerView.LayoutManager, and onCallback may stop GPS logging when location is off. get
 * returns a Context's package name. The onResult overloads relay account-check results, merge
 * in-app notices and start a topic request, or hand a downloaded image to ImageProcessor. An
 * instance can serve only the methods that match its target's runtime type; any other call throws
 * ClassCastException.
 */
package app.image;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenrovex.eos.CameraItem;
import com.google.android.gms.location.LocationAvailability;

import app.renneria.RenneRiaManager;
import app.analytics.TaskRunnable;
import app.fcm.InAppNoticeManager;
import app.fcm.JsonResultCallback;
import app.fcm.MessageFetchCallback;
import app.fcm.RegistrationCallback;
import app.fcm.ResultCallback;
import app.fcm.TmsClient;
import app.gpslog2.AppCallbackHub;
import app.gpslog2.GpsLogManager;
import app.gpslog2.ResultHolder;
import app.gpslog2.TrackingState;
import app.listeners.f0_2;
import app.loader.LoadRequest;
import app.transfer.ResultListener;

import java.lang.ref.WeakReference;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import jp.co.fenrovex.ic.cameraconnect.common.ImageProcessor;

import org.json.JSONException;
import org.json.JSONObject;
import app.util.EventCodeMapper;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;
import java.util.function.Supplier;

/******************************************************************************************************************
 * 各種コールバックの委譲/リレーをまとめる共通基底。target を1本持ち、各コールバックインターフェースへダウンキャストして転送する。
 ******************************************************************************************************************/
public class CallbackRelay implements ResultListener, ResultCallback, JsonResultCallback, Supplier, i4.k, z1.g1_2 {

    /**
     * Set once by a constructor. Its runtime type decides which methods can be called without a
     * ClassCastException.
     */
    public final Object target;

    public CallbackRelay(Object target) {
        this.target = target;
    }

    @Override
    public int getMaxScroll() {
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager)this.target;
        // Layout height minus bottom padding. Example: a height of 800 and a paddingBottom of 16
        // give 784.
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public View getChildViewAt(int index) {
        return ((RecyclerView.LayoutManager)this.target).getChildAt(index);
    }

    @Override
    public int getCurrentIndex() {
        // Returns the layout manager's top padding.
        return ((RecyclerView.LayoutManager)this.target).getPaddingTop();
    }

    @Override
    public int getDecoratedEnd(View child) {
        // The cast requires the child to carry RecyclerView.LayoutParams, which holds for views
        // laid out by a RecyclerView.
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Example: bottom 200, bottom decoration 4, bottomMargin 8 gives 212.
        return ((RecyclerView.LayoutManager)this.target).getDecoratedBottom(child) + layoutParams.bottomMargin;
    }

    @Override
    public int getDecoratedStart(View child) {
        ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        // Mirrors getDecoratedEnd. Example: top 100, top decoration 4, topMargin 8 gives 88.
        return ((RecyclerView.LayoutManager)this.target).getDecoratedTop(child) - layoutParams.topMargin;
    }

    @Override
    public void onCallback(Object obj) {
        ((ResultHolder)obj).getClass();
        // The getClass call above throws NullPointerException for a null obj, so a null result
        // stops before the target is read.
        LocationAvailability availability = (LocationAvailability)this.target;
        // Below 1000 nothing happens. At 1000 or more, the system location setting is checked.
        if (availability.s < 1000) {
            return;
        }
        GpsLogManager.getInstance().getClass();
        // When location is off, the status becomes NOT_TRACKING before GPS logging is stopped.
        if (!GpsLogManager.isLocationEnabled()) {
            GpsLogManager.getInstance().setStatus(TrackingState.NOT_TRACKING);
            GpsLogManager.getInstance().stopGpsLog();
        }
    }

    /**
     * Returns null for every index.
     */
    public AccessibilityNodeInfoCompat c(int index) {
        return null;
    }

    public AccessibilityNodeInfoCompat e(int index) {
        return null;
    }

    public boolean i(int index, int action, Bundle bundle) {
        return false;
    }

    @Override
    public Object get() {
        // The target must be a Supplier whose get returns a Context; only that Context's package
        // name is passed on.
        String packageName = ((Context)((Supplier)this.target).get()).getPackageName();
        // A null package name becomes a NullPointerException with a fixed message instead of a
        // null return.
        if (packageName == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return packageName;
    }

    @Override
    public void onResult(AccountCheckResult result) {
        // Forwards the result to the next callback of the wrapped RegistrationCallback. With no
        // next callback set, the result is dropped.
        ResultCallback jsonCallback = ((RegistrationCallback)this.target).next;
        if (jsonCallback != null) {
            jsonCallback.onResult(result);
        }
    }

    @Override
    public void onResult(AccountCheckResult result, JSONObject json, String noticeDate) {
        // Notices are merged only on success with non-null json. The topic request further down
        // depends only on the collecting agreement, not on this result.
        if (AccountCheckResult.isSuccess(result)) {
            if (json != null) {
                // Merge, reload, read-state refresh and config update all run under fileLock, so
                // other holders of that lock see them as one step.
                synchronized(((InAppNoticeManager)this.target).fileLock) {
                    InAppNoticeManager.mergeMessages((InAppNoticeManager)this.target, json);
                    ((InAppNoticeManager)this.target).notices = ((InAppNoticeManager)this.target).loadNotices();
                    ((InAppNoticeManager)this.target).refreshAllRead();
                    // lastTopicNoticeDate is written only when the result carried a date and a
                    // config could be loaded.
                    if (noticeDate != null) {
                        JSONObject tmsConfig = ((InAppNoticeManager)this.target).loadTmsConfig();
                        if (tmsConfig != null) {
                            try {
                                tmsConfig.put("lastTopicNoticeDate", noticeDate);
                            } catch (JSONException e) {
                                // A JSONException is rethrown unchecked, so the config is not
                                // saved.
                                throw new RuntimeException(e);
                            }
                            ((InAppNoticeManager)this.target).saveTmsConfig(tmsConfig);
                        }
                    }
                }
                // Posted to the main looper after the lock is released, so the task runs on the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new f0_2(13));
            } else {
                // 新着なし
            }
        }

        // Topic polling happens only when TMS collecting is agreed; otherwise the method ends
        // here.
        if (AppPreferences.instance.isTmsCollectingAgreed()) {
            String uuidNoticeDate = null;
            JSONObject tmsConfig2 = ((InAppNoticeManager)this.target).loadTmsConfig();
            if (tmsConfig2 != null) {
                try {
                    // getString throws when the key is missing, and the catch leaves
                    // uuidNoticeDate null.
                    uuidNoticeDate = tmsConfig2.getString("lastUuidNoticeDate");
                } catch (JSONException e) {
                    e.getMessage();
                }
            }
            // Without a saved date, the request starts from one year before now. Instant.toString
            // gives that moment as an ISO-8601 UTC string with millisecond precision.
            if (uuidNoticeDate == null) {
                // Create a ZonedDateTime 1 year before the current date and time in the system default time zone
                ZonedDateTime oneYearAgo = Instant.now().atZone(ZoneId.systemDefault()).minusYears(1);
                // Convert ZonedDateTime to Instant and truncate to milliseconds
                Instant truncatedInstant = oneYearAgo.toInstant().truncatedTo(ChronoUnit.MILLIS);
                // Convert Instant to string
                uuidNoticeDate = truncatedInstant.toString();
            }

            TmsClient tmsClient = ((InAppNoticeManager)this.target).topicSession;
            // This relay is passed into the hub that the task receives. The task runs on a new
            // thread, and only when the client is enabled.
            AppCallbackHub hub = new AppCallbackHub(13, this);
            if (tmsClient.enabled) {
                new Thread(new TaskRunnable(tmsClient, 2, hub, uuidNoticeDate)).start();
            }
        }
    }

    /**
     * The target must be a TaskRunnable whose payload is the TmsClient, whose code selects the
     * task and whose extra is the saved date string or null.
     */
    public void handleMessages(AccountCheckResult accountCheckResult, JSONObject messagesJson) {
        TaskRunnable aTask = (TaskRunnable)this.target;
        TmsClient client = (TmsClient)aTask.payload;
        int task = aTask.code;
        String savedTime = (String)aTask.extra;
        // A failed check, missing json, or messages that are not unread all end in notifyCallback
        // with null data.
        if (AccountCheckResult.isSuccess(accountCheckResult)) {
            if (null != messagesJson) {
                // 未読判定
                boolean unread = true;
                String messagesTime = null;
                try {
                    if (savedTime != null) {
                        unread = false;
                        // 保存している最終取得日と 取得データにあるlatestMessagesTime を比較
                        messagesTime = messagesJson.getString("latestMessagesTime");
                        Date messagesDate = Date.from(Instant.parse(messagesTime));
                        Date savedDate = Date.from(Instant.parse(savedTime));
                        // Example: a saved time of 10:00Z and a latest time of 10:05Z give unread
                        // true. Equal times give false.
                        if ((messagesDate != null) && (savedDate != null)) {
                            // トピックの更新日が新しいか判定
                            unread = messagesDate.after(savedDate);
                        }
                    }
                } catch (Exception e) {
                    // 時刻が取得・解析できなかった場合は未読なしとして扱う（unread は false）
                }
                if (unread) {
                    // Case 0 requests the messages since savedTime directly, and case 1 fetches
                    // them asynchronously through RenneRiaManager. Any other mapped value does
                    // nothing and does not call notifyCallback.
                    switch (EventCodeMapper.ordinal(task)) {
                        case 0:
                            TmsClient.requestMessages(client, savedTime, 1, null, messagesTime);
                            break;

                        case 1:
                            RenneRiaManager.getInstance().runAsync(
                                    new MessageFetchCallback(this, messagesTime, accountCheckResult));
                            break;
                    }
                }
                else {
                    TmsClient.notifyCallback(client, task, accountCheckResult, null, null);
                }
            }
            else {
                TmsClient.notifyCallback(client, task, accountCheckResult, null, null);
            }
        }
        else {
            TmsClient.notifyCallback(client, task, accountCheckResult, null, null);
        }
    }

    @Override
    public void onResult(AccountCheckResult result, CameraItem item) {

        // The target must be a LoadRequest whose own target is a WeakReference to the ImageAdapter
        // that asked for the download.
        LoadRequest request = (LoadRequest)this.target;
        int code = result.code;
        int itemId = item.itemId;

        // Only result code 1 goes on to image conversion.
        if (result.code == 1) {
            String message = String.format("▲ Download Image End ---------------------itemID:0x%08x %s", itemId, item.fileName);
            // 終了ログ出力
            @SuppressWarnings("unchecked")
            WeakReference<ImageAdapter> weakReference = (WeakReference<ImageAdapter>)request.target;
            ImageAdapter imageAdapter = weakReference.get();
            // Conversion starts only if the adapter is still alive and the item is still the
            // anchor item. A download that finishes after the user moved to another image
            // therefore shows nothing.
            if ((null != imageAdapter) && (item == GalleryManager.sInstance.anchorItem)) {
                if (null != imageAdapter.recyclerView) {
                    // コンテンツのパス名を取得
                    String path = item.getDescription();
                    if (null != path) {
                        // 画像の変換
                        ImageProcessor.markInitialized();
                        // Uses the view reference recorded in the request and passes the adapter
                        // as the receiver of the converted image.
                        ImageProcessor.INSTANCE.requestImage(path, item, item.getOrientation(), request.viewRef, imageAdapter);
                    }
                }
            }
        } else {
            String message = String.format("▲ Download Image End(Can't Download) ---------------------itemID:0x%08x %s", itemId, item.fileName);
        }
    }

    /**
     * Builds its own target from the type: 9 gets a new y8.a_2, and every other value gets an x0.h
     * that holds this relay.
     */
    public CallbackRelay(int type) {
        switch (type) {
            case 9:
                this.target = new y8.a_2();
                return;
            default:
                this.target = new x0.h(this);
                return;
        }
    }
}
