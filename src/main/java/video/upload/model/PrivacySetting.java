/*
 * Privacy choice given either as a PrivacyLevel or as a custom name. Each constructor sets one of
 * them and leaves the other null.
 */
package video.upload.model;

public final class PrivacySetting {
    public final PrivacyLevel privacyLevel;
    public final String customName;
    public String sharingName = null;
    public String sharingNote = null;

    public PrivacySetting(PrivacyLevel privacyLevel) {
        this.privacyLevel = privacyLevel;
        this.customName = null;
    }

    public PrivacySetting(String customName) {
        this.privacyLevel = null;
        this.customName = customName;
    }
}
