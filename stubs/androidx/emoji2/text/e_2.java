// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package androidx.emoji2.text;

/** The state of a registered listener: the listener (b) and its key (c); both are cleared when it is replaced. */
public final class e_2 {
    public Object b;
    public Object c;

    public e_2(Object listener, Object key) {
        this.b = listener;
        this.c = key;
    }
}
