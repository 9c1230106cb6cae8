package app.fcm;

import org.json.JSONObject;

/**
 * One in-app notice as stored in MessageList.json (InAppNoticeManager.loadNotices): its id, kind,
 * texts, date, link and whether the user has opened it.
 */
public final class InAppNotice {
    public final String messageId;
    /**
     * The part of the notice type before the first underscore ("support" of "support_x"), which picks
     * label and colour, as for a notice opened from its push; null for a type without one.
     */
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
        String type = message.optString("type", null);
        this.category = type != null && type.indexOf('_') >= 0 ? type.substring(0, type.indexOf('_')) : null;
        this.title = message.optString("title", null);
        this.message = message.optString("message", null);
        this.date = message.optString("schedule", null);
        this.url = message.optString("url", null);
        this.campaignId = message.optString("campaignId", null);
        this.opened = message.optBoolean("isOpened", false);
    }
}
