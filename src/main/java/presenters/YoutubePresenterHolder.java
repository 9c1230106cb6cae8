package presenters;

/** The one YouTube login state of the app. */
public final class YoutubePresenterHolder {
    public static final YoutubeAuthState instance = new YoutubeAuthState();

    private YoutubePresenterHolder() {
    }
}
