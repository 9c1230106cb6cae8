package app.fcm;

import app.listeners.f0_2;
import app.image.TaskHolder;
import app.exif.ImageFileHelper;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

import app.record.TagNetworkRecord;
import app.gpslog.CallbackAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background job on InAppNoticeManager. Type 0 clears topics, 1 rebuilds camera topics, 2 does the
 * initial load, 3 marks all notices opened, and any other value deletes stored data. File work
 * holds fileLock.
 */
public final class UserDataTask implements Runnable {
    public final int type;
    public final InAppNoticeManager manager;

    public UserDataTask(InAppNoticeManager inAppNoticeManager, int type) {
        this.type = type;
        this.manager = inAppNoticeManager;
    }

    @Override // Runnable
    public final void run() {
        InAppNoticeManager inAppNoticeManager = this.manager;
        switch (this.type) {
            case 0:
                inAppNoticeManager.clearTopics();
                break;
            case 1:
                synchronized (inAppNoticeManager.fileLock) {
                    ArrayList arrayListBuildCameraTopics = inAppNoticeManager.buildCameraTopics();
                    TagNetworkRecord tagNetworkRecordLoadTopicInfo = inAppNoticeManager.loadTopicInfo();
                    // Topics are rebuilt only when saved topic info exists. Otherwise nothing
                    // changes.
                    if (tagNetworkRecordLoadTopicInfo != null) {
                        tagNetworkRecordLoadTopicInfo.topics = arrayListBuildCameraTopics;
                        // The saved record and the live session get the same list before updating
                        // and saving.
                        inAppNoticeManager.topicSession.topics = arrayListBuildCameraTopics;
                        inAppNoticeManager.updateTopics(tagNetworkRecordLoadTopicInfo);
                        inAppNoticeManager.saveTopicInfo(tagNetworkRecordLoadTopicInfo);
                    }
                }
                break;
            case 2:
                synchronized (inAppNoticeManager.fileLock) {
                    inAppNoticeManager.notices = inAppNoticeManager.loadNotices();
                    inAppNoticeManager.refreshAllRead();
                    // Posted right after loading, before topic registration or sync.
                    new Handler(Looper.getMainLooper()).post(new f0_2(14));
                    boolean zIsTmsCollectingAgreed = AppPreferences.instance.isTmsCollectingAgreed();
                    TagNetworkRecord tagNetworkRecordBuildTopicInfo = inAppNoticeManager.buildTopicInfo();
                    // Without collection consent, topics are registered and saved here and topic
                    // notices are fetched. With consent, the sync gets a continuation holding the
                    // built info.
                    if (!zIsTmsCollectingAgreed) {
                        inAppNoticeManager.registerTopics(tagNetworkRecordBuildTopicInfo, null, null);
                        inAppNoticeManager.saveTopicInfo(tagNetworkRecordBuildTopicInfo);
                        inAppNoticeManager.fetchTopicNotices();
                    } else {
                        inAppNoticeManager.syncTopicInfo(tagNetworkRecordBuildTopicInfo, new TaskHolder(inAppNoticeManager, 2, tagNetworkRecordBuildTopicInfo));
                    }
                    inAppNoticeManager.dispatcher.z("CC_NOTIFY_CONNECT_HISTORY_CHANGED", CCApp.getInstance().getApplicationContext(), new CallbackAdapter(29, inAppNoticeManager));
                    // These flags are set last, while the lock is still held.
                    inAppNoticeManager.reloading = false;
                    inAppNoticeManager.pendingUpdate = true;
                }
                break;
            case 3:
                synchronized (inAppNoticeManager.fileLock) {
                    JSONObject jSONObjectReadJson = inAppNoticeManager.readJson("MessageList.json");
                    // A missing or unreadable file skips the whole update.
                    if (jSONObjectReadJson != null) {
                        try {
                            JSONArray jSONArray = jSONObjectReadJson.getJSONArray("messages");
                            // Every message is flagged, including ones already opened. The file is
                            // then written back and reloaded so memory matches it.
                            for (int i = 0; i < jSONArray.length(); i++) {
                                JSONObject jSONObject = jSONArray.getJSONObject(i);
                                jSONObject.put("isOpened", true);
                            }
                            jSONObjectReadJson.put("messages", jSONArray);
                            inAppNoticeManager.writeJson("MessageList.json", jSONObjectReadJson);
                            inAppNoticeManager.notices = inAppNoticeManager.loadNotices();
                            inAppNoticeManager.refreshAllRead();
                            new Handler(Looper.getMainLooper()).post(new f0_2(12));
                        } catch (JSONException e6) {
                            e6.toString();
                        }
                    }
                }
                break;
            default:
                // Deletion is skipped entirely when there is no application context.
                if (CCApp.getInstance().getApplicationContext() != null) {
                    synchronized (inAppNoticeManager.fileLock) {
                        File dataDirectory = InAppNoticeManager.getDataDirectory();
                        if (dataDirectory != null) {
                            ImageFileHelper.deleteRecursively(dataDirectory);
                        }
                        ArrayList arrayList = inAppNoticeManager.notices;
                        if (arrayList != null) {
                            // Cleared in place, so holders of this same list, such as the
                            // activity, also see it empty.
                            arrayList.clear();
                        }
                    }
                }
                break;
        }
    }
}
