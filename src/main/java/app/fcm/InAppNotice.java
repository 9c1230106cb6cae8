package app.fcm;

import org.json.JSONObject;

/**
 * One in-app notice as stored in MessageList.json (InAppNoticeManager.loadNotices): its id, kind,
 * texts, date, link and whether the user has opened it.
 */
public final class InAppNotice {
    public final String messageId;
    /** The notice type, e.g. "support_x"; the part before the first underscore picks label and colour. */
    public final String category;
    public final String title;
    public final String message;
    /** UTC time in the "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" form (CCInAppNoticeActivity.formatDate). */
    public final String date;
    /** The link the notice opens; null when it has only a detail text. */
    public final String url;
    public final String campaignId;
    public boolean opened;

    public InAppNotice(JSONObject message) {
        this.messageId = message.optString("id", null);
        this.category = message.optString("type", null);
        this.title = message.optString("title", null);
        this.message = message.optString("message", null);
        this.date = message.optString("schedule", null);
        this.url = message.optString("url", null);
        this.campaignId = message.optString("campaignId", null);
        this.opened = message.optBoolean("isOpened", false);
    }
}
