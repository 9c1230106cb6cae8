// Stand-in for Google Play services' client internals (tasks, the fused location client, service binding, listener holders, loadable modules), which need Google Play services: fixes come from the platform LocationManager, Play services' own modules have version 0.
package d6;

/**
 * A call to a Play-services client, as its builder sets it up: b whether it may resolve errors
 * itself, c the method it runs (2414: the last known location), d the features it needs; a()
 * finishes the setup.
 */
public final class f_2 {
    public boolean b;
    public int c;
    public Object d;

    public f_2 a() {
        return this;
    }
}
