package b5;

/** The Play-services version the client code was built for. */
public final class b_2 {
    public static final int a = 12451000;
}
