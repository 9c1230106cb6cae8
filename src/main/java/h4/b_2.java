package h4;

/** Holds the "no options" value of a client API. */
public final class b_2 {
    public static final a_2 n = new a_2();
}
