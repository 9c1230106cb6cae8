package app.externallink;

/**
 * An app that images can be handed to (ExternalAppLinkManager's list): how to start it, which
 * version it needs, and where to install it from.
 */
public class ExternalAppInfo {
    /** Kind of app, counted from 1 (1 print, 2 photo layout, 3 test app). */
    public final int type;
    public final String packageName;
    /** Intent action that starts the app's link screen. */
    public final String action;
    public final int nameResId;
    public final int descriptionResId;
    /** Lowest version code of the app that the link works with. */
    public final int minVersionCode;
    /** The list entry's second version code; no caller reads it yet. */
    public final int linkVersionCode;
    /** Store address to install the app from, or null when it is not offered for install. */
    public final String installUrl;
    public final int minSdkVersion;
    public final int intentFlags;

    public ExternalAppInfo(int type, String packageName, String action, int nameResId, int descriptionResId,
                           int minVersionCode, int linkVersionCode, String installUrl, int minSdkVersion, int intentFlags) {
        this.type = type;
        this.packageName = packageName;
        this.action = action;
        this.nameResId = nameResId;
        this.descriptionResId = descriptionResId;
        this.minVersionCode = minVersionCode;
        this.linkVersionCode = linkVersionCode;
        this.installUrl = installUrl;
        this.minSdkVersion = minSdkVersion;
        this.intentFlags = intentFlags;
    }
}
