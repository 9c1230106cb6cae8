package h4;

/** Settings of a client (default ones). */
public final class d_2 {
    public static final d_2 c = new d_2();
}
