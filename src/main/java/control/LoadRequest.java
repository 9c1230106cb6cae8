package control;

/**
 * Ties the live stream login panels to the live stream screen: activity, owner and listener are
 * the objects that the panels' buttons act on (usually the screen itself).
 */
public final class LoadRequest {
    public final int kind;
    public final Object activity;
    public final Object owner;
    public final Object listener;
    public final boolean flag;

    public LoadRequest(int kind, Object activity, Object owner, Object listener, boolean flag) {
        this.kind = kind;
        this.activity = activity;
        this.owner = owner;
        this.listener = listener;
        this.flag = flag;
    }
}
