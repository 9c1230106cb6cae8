package r8;

/** A feature set with a kind; q is the location-settings feature set. */
public final class a_2 {
    public static final a_2 q = new a_2(0);
    public final int kind;

    public a_2(int kind) {
        this.kind = kind;
    }
}
