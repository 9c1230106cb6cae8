package i4;

/** Identifies a registered listener: a the listener object, b its type name. */
public final class j_2 {
    public final Object a;
    public final String b;

    public j_2(Object a, String b) {
        this.a = a;
        this.b = b;
    }
}
