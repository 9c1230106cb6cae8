/*
 * Immutable core of a video's metadata (title, description, resolution and frame-rate codes,
 * privacy, kids flag and publish date), plus four optional fields set after construction.
 */
package video.upload.model;

import java.util.Date;

public final class VideoMetadata {
    public final String title;
    public final String description;
    public final int resolutionCode;
    public final PrivacyStatus privacyStatus;
    public final KidsContentType kidsContent;
    public final int frameRateCode;
    public final Date publishDate;
    /**
     * comment and streamDescription start as null and stay mutable, unlike the final fields above.
     */
    public String comment = null;
    public String streamDescription = null;
    /**
     * Boxed Boolean lets these flags stay null, which is distinct from an explicit false.
     */
    public Boolean enableAutoStart = null;
    public Boolean enableAutoStop = null;

    /**
     * Argument order differs from field order. The first int is resolutionCode and the second is
     * frameRateCode.
     */
    public VideoMetadata(String title, String description, int resolutionCode, int frameRateCode, PrivacyStatus privacyStatus, KidsContentType kidsContent, Date publishDate) {
        this.title = title;
        this.description = description;
        this.resolutionCode = resolutionCode;
        this.frameRateCode = frameRateCode;
        this.publishDate = publishDate;
        this.privacyStatus = privacyStatus;
        this.kidsContent = kidsContent;
    }
}
