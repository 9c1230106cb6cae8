/*
 * Three visibility statuses, each holding a lowercase apiValue string: public, private and
 * unlisted.
 */
package video.upload.model;

public enum PrivacyStatus {
    PRIVACY_STATUS_PUBLIC("public"),
    PRIVACY_STATUS_PRIVATE("private"),
    PRIVACY_STATUS_UNLISTED("unlisted");

    public final String apiValue;

    PrivacyStatus(String apiValue) {
        this.apiValue = apiValue;
    }
}
