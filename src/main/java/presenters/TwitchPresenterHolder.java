package presenters;

/** The one Twitch presenter of the app. */
public final class TwitchPresenterHolder {
    public static final TwitchPresenter instance = new TwitchPresenter();

    private TwitchPresenterHolder() {
    }
}
