/*
 * Three privacy levels, each holding in apiValue the uppercase string for that level.
 */
package video.upload.model;

public enum PrivacyLevel {
    PRIVACY_EVERYONE("EVERYONE"),
    PRIVACY_ALL_FRIENDS("ALL_FRIENDS"),
    PRIVACY_SELF("SELF");

    public final String apiValue;

    PrivacyLevel(String apiValue) {
        this.apiValue = apiValue;
    }
}
