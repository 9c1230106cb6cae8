package facebook;

/** The one Facebook sign-in helper of the app (the live-stream screen's Facebook presenter). */
public final class FacebookLoginHolder {
    public static final app.presenter.LiveStreamPresenter INSTANCE = new app.presenter.LiveStreamPresenter();

    private FacebookLoginHolder() {
    }
}
