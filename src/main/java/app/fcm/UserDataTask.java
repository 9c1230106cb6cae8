/*
 * A Runnable that performs one notice-storage job on the shared InAppNoticeManager, chosen by
 * type. Jobs that touch stored topic or notice files hold the manager's fileLock, so they run one
 * at a time, and results reach the UI through posts to the main looper. Type 0 clears topics, 1
 * refreshes the camera topics, 2 reloads notices and topic registration, 3 marks every notice
 * opened, and any other type deletes the stored data.
 */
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
                    ArrayList cameraTopics = inAppNoticeManager.buildCameraTopics();
                    // Nothing is saved when no topic info is stored yet. The new camera topics are
                    // written to both the record and the live session before the record is
                    // persisted.
                    TagNetworkRecord topicInfo = inAppNoticeManager.loadTopicInfo();
                    if (topicInfo != null) {
                        topicInfo.topics = cameraTopics;
                        inAppNoticeManager.topicSession.topics = cameraTopics;
                        inAppNoticeManager.updateTopics(topicInfo);
                        inAppNoticeManager.saveTopicInfo(topicInfo);
                    }
                }
                break;
            case 2:
                synchronized (inAppNoticeManager.fileLock) {
                    // The notice list is replaced with a new object here, so views holding the old
                    // list keep it until they read manager.notices again.
                    inAppNoticeManager.notices = inAppNoticeManager.loadNotices();
                    inAppNoticeManager.refreshAllRead();
                    new Handler(Looper.getMainLooper()).post(new f0_2(14));
                    boolean collectingAgreed = AppPreferences.instance.isTmsCollectingAgreed();
                    TagNetworkRecord builtTopicInfo = inAppNoticeManager.buildTopicInfo();
                    // Without collecting consent, topics are registered and saved locally and
                    // notices are fetched right away. With consent, syncTopicInfo runs instead and
                    // is passed a TaskHolder built from the same topic info.
                    if (!collectingAgreed) {
                        inAppNoticeManager.registerTopics(builtTopicInfo, null, null);
                        inAppNoticeManager.saveTopicInfo(builtTopicInfo);
                        inAppNoticeManager.fetchTopicNotices();
                    } else {
                        inAppNoticeManager.syncTopicInfo(builtTopicInfo, new TaskHolder(inAppNoticeManager, 2, builtTopicInfo));
                    }
                    inAppNoticeManager.dispatcher.z("CC_NOTIFY_CONNECT_HISTORY_CHANGED", CCApp.getInstance().getApplicationContext(), new CallbackAdapter(29, inAppNoticeManager));
                    // These flags are set last, still inside the lock, after the topic calls above
                    // have returned.
                    inAppNoticeManager.reloading = false;
                    inAppNoticeManager.pendingUpdate = true;
                }
                break;
            case 3:
                synchronized (inAppNoticeManager.fileLock) {
                    JSONObject messageList = inAppNoticeManager.readJson("MessageList.json");
                    if (messageList != null) {
                        try {
                            JSONArray messages = messageList.getJSONArray("messages");
                            // Every entry gets isOpened true. The file is written only after the
                            // whole loop succeeds, so a JSONException, such as a missing messages
                            // array, leaves it unchanged.
                            for (int i = 0; i < messages.length(); i++) {
                                JSONObject message = messages.getJSONObject(i);
                                message.put("isOpened", true);
                            }
                            messageList.put("messages", messages);
                            inAppNoticeManager.writeJson("MessageList.json", messageList);
                            inAppNoticeManager.notices = inAppNoticeManager.loadNotices();
                            inAppNoticeManager.refreshAllRead();
                            // Notices are reloaded from the rewritten file, so the all-read state
                            // is worked out again before the main-thread post.
                            new Handler(Looper.getMainLooper()).post(new f0_2(12));
                        } catch (JSONException e6) {
                            e6.toString();
                        }
                    }
                }
                break;
            default:
                if (CCApp.getInstance().getApplicationContext() != null) {
                    synchronized (inAppNoticeManager.fileLock) {
                        File dataDirectory = InAppNoticeManager.getDataDirectory();
                        if (dataDirectory != null) {
                            ImageFileHelper.deleteRecursively(dataDirectory);
                        }
                        ArrayList arrayList = inAppNoticeManager.notices;
                        if (arrayList != null) {
                            // The list is cleared in place rather than replaced, so a screen
                            // sharing this same list object sees it empty once its adapter
                            // refreshes.
                            arrayList.clear();
                        }
                    }
                }
                break;
        }
    }
}
