// Stand-in for Firebase's common internals (components, executors, event bus, heart beats, installations, messaging data), which need Google Play services and Google's servers.
package b8;

/** The notification part of a push message: its title and body. */
public final class i_2 {
    public final Object a;
    public final Object b;

    public i_2(e4.i_2 params) {
        this.a = params.t("gcm.n.title");
        this.b = params.t("gcm.n.body");
    }
}
