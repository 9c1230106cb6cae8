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
    public VideoMetadata(String title, String description, int categoryId, int sizeBytes, PrivacyStatus privacyStatus, KidsContentType kidsContent, Date publishDate) {
        this.title = title;
        this.description = description;
        this.categoryId = categoryId;
        this.sizeBytes = sizeBytes;
        this.publishDate = publishDate;
        this.privacyStatus = privacyStatus;
        this.kidsContent = kidsContent;
    }
}
