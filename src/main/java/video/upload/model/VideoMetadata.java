package video.upload.model;

import java.util.Date;

public final class VideoMetadata {
    public final String title;
    public final String description;
    public final int categoryId;
    public final PrivacyStatus privacyStatus;
    public final KidsContentType kidsContent;
    /**
     * An int, so at most 2,147,483,647 bytes can be represented.
     */
    public final int sizeBytes;
    public final Date publishDate;
    /**
     * Optional values that stay null unless assigned after construction.
     */
    public String playlistId = null;
    public String thumbnailPath = null;
    public Boolean notifySubscribers = null;
    public Boolean embeddable = null;

    /**
     * Argument order differs from field order. The first int is categoryId and the second is
     * sizeBytes.
     */
    public VideoMetadata(String str, String str2, int i, int i2, PrivacyStatus privacyStatus2, KidsContentType kidsContentType, Date date) {
        this.title = str;
        this.description = str2;
        this.categoryId = i;
        this.sizeBytes = i2;
        this.publishDate = date;
        this.privacyStatus = privacyStatus2;
        this.kidsContent = kidsContentType;
    }
}
