package facebook;

/** The one Facebook sign-in helper of the app. */
public final class FacebookLoginHolder {
    public static final FacebookLoginHelper INSTANCE = new FacebookLoginHelper();

    private FacebookLoginHolder() {
    }
}
