package app.fcm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Locale;

import androidx.emoji2.text.s_2;
import app.analytics.TaskRunnable;
import app.connect.CameraInfo;
import app.connect.ConnectHistory;
import app.image.CallbackRelay;
import app.image.TaskHolder;
import app.record.TagNetworkRecord;
import jp.co.fenrovex.ic.cameraconnect.app.CCApp;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppLog;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * The in-app notices: the notices kept on the phone and the notice topics that the phone follows.
 * All of it lives in files under files/InAppNotice (MessageList.json with the notices,
 * OpenedIdList.txt with ids opened before their notice arrived, FcmSubscribedTopicList.txt,
 * TopicInfo.json with the registration, TmsConfig.json with the last fetch dates); file work
 * holds fileLock. topicSession is the notice server session that fetches new notices.
 */
public final class InAppNoticeManager {
    public static final InAppNoticeManager instance = new InAppNoticeManager();
    public static final InAppNoticeManager INSTANCE = instance;
    public static final InAppNoticeManager sInstance = instance;

    private static final String MESSAGE_LIST = "MessageList.json";
    private static final String OPENED_ID_LIST = "OpenedIdList.txt";
    private static final String SUBSCRIBED_TOPIC_LIST = "FcmSubscribedTopicList.txt";
    private static final String TOPIC_INFO = "TopicInfo.json";
    private static final String TMS_CONFIG = "TmsConfig.json";

    public final Object fileLock = new Object();
    /** The notices (InAppNotice), newest first; replaced by loadNotices. */
    public ArrayList notices = new ArrayList();
    public final TmsClient topicSession = new TmsClient();
    /** App-wide notifications this manager listens to (e.g. a changed camera history). */
    public final s_2 dispatcher = new s_2(19);
    public boolean reloading = true;
    public boolean pendingUpdate = false;

    private InAppNoticeManager() {
    }

    // ---- files ----

    /** files/InAppNotice, created when missing; null without an app context. */
    public static File getDataDirectory() {
        Context context = CCApp.getInstance() != null ? CCApp.getInstance().getApplicationContext() : null;
        if (context == null) {
            return null;
        }
        File directory = new File(context.getFilesDir(), "InAppNotice");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory;
    }

    public static File noticeFile(String name) {
        File directory = getDataDirectory();
        return directory != null ? new File(directory, name) : null;
    }

    private static String readText(String name) {
        File file = noticeFile(name);
        if (file == null || !file.exists()) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(line);
            }
        } catch (Exception e) {
            AppLog.log("InAppNotice read " + name + ": " + e);
            return null;
        }
        return text.toString();
    }

    private static void writeText(String name, String text) {
        File file = noticeFile(name);
        if (file == null) {
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (Exception e) {
            AppLog.log("InAppNotice write " + name + ": " + e);
        }
    }

    /** The lines of the file, or null when it does not exist. */
    public ArrayList<String> readLines(String name) {
        String text = readText(name);
        if (text == null) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    public void writeLines(String name, ArrayList<String> lines) {
        writeText(name, String.join("\n", lines));
    }

    /** The file as JSON, or null when it does not exist or is not JSON. */
    public JSONObject readJson(String name) {
        String text = readText(name);
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public void writeJson(String name, JSONObject json) {
        writeText(name, json.toString());
    }

    public JSONObject loadTmsConfig() {
        JSONObject config = readJson(TMS_CONFIG);
        return config != null ? config : new JSONObject();
    }

    public void saveTmsConfig(JSONObject config) {
        writeJson(TMS_CONFIG, config);
    }

    // ---- notices ----

    /** The stored notices as InAppNotice objects, newest first. */
    public ArrayList loadNotices() {
        ArrayList list = new ArrayList();
        JSONObject stored = readJson(MESSAGE_LIST);
        if (stored == null) {
            return list;
        }
        JSONArray messages = stored.optJSONArray("messages");
        if (messages == null) {
            return list;
        }
        for (int i = messages.length() - 1; i >= 0; i--) {
            JSONObject message = messages.optJSONObject(i);
            if (message != null) {
                list.add(new InAppNotice(message));
            }
        }
        return list;
    }

    /**
     * Ids opened before their notice arrived (OpenedIdList.txt) are marked opened in the stored
     * notices and in notices, and dropped from the list.
     */
    public void refreshAllRead() {
        ArrayList<String> opened = readLines(OPENED_ID_LIST);
        if (opened == null || opened.isEmpty()) {
            return;
        }
        JSONObject stored = readJson(MESSAGE_LIST);
        JSONArray messages = stored != null ? stored.optJSONArray("messages") : null;
        if (messages == null) {
            return;
        }
        boolean changed = false;
        try {
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                if (opened.remove(message.optString("id")) && !message.optBoolean("isOpened")) {
                    message.put("isOpened", true);
                    changed = true;
                }
            }
        } catch (JSONException e) {
            return;
        }
        if (changed) {
            writeJson(MESSAGE_LIST, stored);
            notices = loadNotices();
        }
        writeLines(OPENED_ID_LIST, opened);
    }

    /** Remembers a notice id opened from a push before the notice itself is stored. */
    public void appendOpenedId(String id) {
        ArrayList<String> opened = readLines(OPENED_ID_LIST);
        if (opened == null) {
            opened = new ArrayList<>();
        }
        if (!opened.contains(id)) {
            opened.add(id);
            writeLines(OPENED_ID_LIST, opened);
        }
    }

    /**
     * Adds the server's messages (json "messages") to the stored ones; a message already stored
     * (same id) keeps its opened state.
     */
    public static void mergeMessages(InAppNoticeManager manager, JSONObject json) {
        JSONArray incoming = json.optJSONArray("messages");
        if (incoming == null) {
            return;
        }
        JSONObject stored = manager.readJson(MESSAGE_LIST);
        if (stored == null) {
            stored = new JSONObject();
        }
        JSONArray messages = stored.optJSONArray("messages");
        if (messages == null) {
            messages = new JSONArray();
        }
        try {
            for (int i = 0; i < incoming.length(); i++) {
                JSONObject message = incoming.getJSONObject(i);
                String id = message.optString("id");
                int found = -1;
                for (int j = 0; j < messages.length(); j++) {
                    if (id.equals(messages.getJSONObject(j).optString("id"))) {
                        found = j;
                        break;
                    }
                }
                if (found >= 0) {
                    message.put("isOpened", messages.getJSONObject(found).optBoolean("isOpened"));
                    messages.put(found, message);
                } else {
                    if (!message.has("isOpened")) {
                        message.put("isOpened", false);
                    }
                    messages.put(message);
                }
            }
            stored.put("messages", messages);
        } catch (JSONException e) {
            return;
        }
        manager.writeJson(MESSAGE_LIST, stored);
    }

    /**
     * Asks the notice server for notices of the followed topics newer than the last fetch; the
     * answer is merged by a CallbackRelay. Nothing happens while the session is not set up.
     */
    public void fetchTopicNotices() {
        if (!topicSession.enabled) {
            return;
        }
        String lastDate = loadTmsConfig().optString("lastTopicNoticeDate", null);
        new Thread(new TaskRunnable(topicSession, 1, new CallbackRelay(this), lastDate)).start();
    }

    // ---- topics ----

    /** Locale of the notices, e.g. "ja-JP". */
    public static String languageTag() {
        return Locale.getDefault().toLanguageTag();
    }

    /** One topic per registered camera: its product id in hexadecimal. */
    public ArrayList buildCameraTopics() {
        ArrayList<String> topics = new ArrayList<>();
        for (Object entry : ConnectHistory.instance.getHistory()) {
            String topic = String.format(Locale.ROOT, "%04x", ((CameraInfo) entry).productId);
            if (!topics.contains(topic)) {
                topics.add(topic);
            }
        }
        return topics;
    }

    /** Topic info for now: the registered cameras' topics and the marketing consent. */
    public TagNetworkRecord buildTopicInfo() {
        TagNetworkRecord record = new TagNetworkRecord();
        record.topics = buildCameraTopics();
        record.agreed = AppPreferences.instance.isMarketingAgreed();
        return record;
    }

    /** The saved topic info, or null when none is saved. */
    public TagNetworkRecord loadTopicInfo() {
        JSONObject saved = readJson(TOPIC_INFO);
        if (saved == null) {
            return null;
        }
        TagNetworkRecord record = new TagNetworkRecord();
        ArrayList<String> topics = new ArrayList<>();
        JSONArray list = saved.optJSONArray("topics");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                topics.add(list.optString(i));
            }
        }
        record.topics = topics;
        record.agreed = saved.optBoolean("agreed");
        return record;
    }

    /** Saves the topic info, keeping the registration entries (token, language, date) stored with it. */
    public void saveTopicInfo(TagNetworkRecord record) {
        JSONObject saved = readJson(TOPIC_INFO);
        if (saved == null) {
            saved = new JSONObject();
        }
        try {
            saved.put("topics", new JSONArray(record.topics != null ? record.topics : new ArrayList()));
            saved.put("agreed", record.agreed);
        } catch (JSONException e) {
            return;
        }
        writeJson(TOPIC_INFO, saved);
    }

    /** Sets the notice server session to the record's topics, the phone's language and region. */
    public void updateTopics(TagNetworkRecord record) {
        topicSession.topics = record.topics;
        topicSession.topic = languageTag();
        ArrayList<String> regions = new ArrayList<>();
        regions.add(Locale.getDefault().getCountry());
        topicSession.regions = regions;
        topicSession.consent = AppPreferences.instance.isTmsCollectingAgreed();
        topicSession.enabled = true;
    }

    /**
     * Follows exactly the record's topics: each new topic is added to the followed list and each
     * topic no longer in the record is removed; then the session is set up and done (if any) gets
     * SUCCESS. token is the phone's push token when the caller has it (null otherwise).
     */
    public void registerTopics(TagNetworkRecord record, String token, ResultCallback done) {
        synchronized (fileLock) {
            ArrayList<String> followed = readLines(SUBSCRIBED_TOPIC_LIST);
            ArrayList topics = record.topics != null ? record.topics : new ArrayList();
            if (followed != null) {
                for (String topic : new ArrayList<>(followed)) {
                    if (!topics.contains(topic)) {
                        new FcmTopicTask(this, topic, 1).run();
                    }
                }
            }
            for (Object topic : topics) {
                new FcmTopicTask(this, (String) topic, 0).run();
            }
        }
        updateTopics(record);
        if (done != null) {
            done.onResult(AccountCheckResult.SUCCESS);
        }
    }

    /** Stops following every topic and forgets the topic info. */
    public void clearTopics() {
        synchronized (fileLock) {
            File followed = noticeFile(SUBSCRIBED_TOPIC_LIST);
            if (followed != null) {
                followed.delete();
            }
            File info = noticeFile(TOPIC_INFO);
            if (info != null) {
                info.delete();
            }
        }
        topicSession.topics = null;
        topicSession.enabled = false;
    }

    /**
     * Registers the phone's notification token with the notice settings (TopicInfo.json: token,
     * language, date) with the collecting consent, then hands SUCCESS to next.
     */
    public void fetchTms(boolean consent, String fcmToken, TaskHolder next) {
        synchronized (fileLock) {
            JSONObject saved = readJson(TOPIC_INFO);
            if (saved == null) {
                saved = new JSONObject();
            }
            try {
                saved.put("fcmTokenRegistered", fcmToken != null ? fcmToken : "");
                saved.put("topicLangRegistered", languageTag());
                saved.put("fcmTokenRegisteredDate", Instant.now().toString());
            } catch (JSONException e) {
                return;
            }
            writeJson(TOPIC_INFO, saved);
        }
        topicSession.consent = consent;
        if (next != null) {
            next.onResult(AccountCheckResult.SUCCESS);
        }
    }

    /** With collecting consent: registers the token and topics, then hands the result to next. */
    public void syncTopicInfo(TagNetworkRecord record, TaskHolder next) {
        registerTopics(record, null, null);
        fetchTms(true, AppPreferences.instance.getFcmToken(), next);
    }

    /** Ends the notice server session (e.g. when the region changes); stored data stays. */
    @Override
    public void finalize() {
        topicSession.enabled = false;
        topicSession.topicCallback = null;
        topicSession.uuidCallback = null;
        dispatcher.F();
    }
}
