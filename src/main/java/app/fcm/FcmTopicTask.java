/*
 * Runnable that makes one of three file updates on an InAppNoticeManager, chosen by action. Action
 * 0 adds key to the subscribed-topic list file. Action 1 removes it and deletes the file once the
 * list is empty. Any other value marks the message whose id equals key as opened in the
 * message-list JSON. Each branch holds the manager's fileLock for its whole read-modify-write, so
 * tasks on different threads cannot overwrite each other's changes. ResultDispatcher creates these
 * tasks with action 0 or 1.
 */
package app.fcm;

import app.listeners.f0_2;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FcmTopicTask implements Runnable {
    public final int action;
    public final InAppNoticeManager storage;
    public final String key;

    public FcmTopicTask(InAppNoticeManager inAppNoticeManager, String key, int action) {
        this.action = action;
        this.storage = inAppNoticeManager;
        this.key = key;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String key = this.key;
        InAppNoticeManager inAppNoticeManager = this.storage;
        switch (this.action) {
            case 0:
                inAppNoticeManager.getClass();
                // An empty key is ignored before the lock is taken, so no blank topic line is ever
                // written.
                if (key.isEmpty()) {
                    return;
                }
                synchronized (inAppNoticeManager.fileLock) {
                    ArrayList<String> listReadLines = inAppNoticeManager.readLines("FcmSubscribedTopicList.txt");
                    // A missing list (null) starts a new one. A key that is already present
                    // returns without writing, which keeps the list free of duplicates; returning
                    // inside synchronized still releases the lock.
                    if (listReadLines == null) {
                        listReadLines = new ArrayList<>();
                    } else if (listReadLines.contains(key)) {
                        return;
                    }
                    listReadLines.add(key);
                    inAppNoticeManager.writeLines("FcmSubscribedTopicList.txt", listReadLines);
                }
                return;
            case 1:
                if (key.isEmpty()) {
                    return;
                }
                synchronized (inAppNoticeManager.fileLock) {
                    ArrayList<String> listReadLines2 = inAppNoticeManager.readLines("FcmSubscribedTopicList.txt");
                    // Nothing is written unless remove(key) found the key. Example: list [a, b]
                    // with key a writes [b]; list [a] with key a deletes the file instead.
                    if (listReadLines2 != null && !listReadLines2.isEmpty() && listReadLines2.remove(key)) {
                        try {
                            if (listReadLines2.isEmpty()) {
                                File fileNoticeFile = InAppNoticeManager.noticeFile("FcmSubscribedTopicList.txt");
                                if (fileNoticeFile != null) {
                                    fileNoticeFile.delete();
                                }
                            } else {
                                inAppNoticeManager.writeLines("FcmSubscribedTopicList.txt", listReadLines2);
                            }
                        } catch (Exception e2) {
                            e2.toString();
                        }
                    }
                }
                return;
            default:
                // Handles every action other than 0 and 1.
                synchronized (inAppNoticeManager.fileLock) {
                    JSONObject messageList = inAppNoticeManager.readJson("MessageList.json");
                    boolean found = false;
                    if (messageList != null) {
                        try {
                            JSONArray messages = new JSONArray(messageList.getString("messages"));
                            // Searches from the last message backwards, so if several messages
                            // share the id, only the last one is marked opened.
                            int length = messages.length() - 1;
                            while (true) {
                                if (length < 0) {
                                    break;
                                }
                                if (key.equals(messages.getJSONObject(length).getString("id"))) {
                                    messages.getJSONObject(length).put("isOpened", true);
                                    found = true;
                                    break;
                                }
                                length--;
                            }
                            if (found) {
                                messageList.put("messages", messages);
                                inAppNoticeManager.writeJson("MessageList.json", messageList);
                                // After the write, the in-memory notices are reloaded and the
                                // all-read state is recomputed so they match the file. The
                                // main-thread post of f0_2 comes after both.
                                inAppNoticeManager.notices = inAppNoticeManager.loadNotices();
                                inAppNoticeManager.refreshAllRead();
                                new Handler(Looper.getMainLooper()).post(new f0_2(13));
                            }
                        } catch (JSONException e4) {
                            e4.toString();
                        }
                    }
                    // If the message list is missing, fails to parse, or has no entry with this
                    // id, the id is recorded through appendOpenedId instead, still under the lock.
                    if (!found) {
                        inAppNoticeManager.appendOpenedId(key);
                    }
                }
                return;
        }
    }
}
