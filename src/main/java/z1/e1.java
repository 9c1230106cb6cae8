package z1;

/** An item that spans all columns of a staggered grid; p is its adapter position. */
public final class e1 {
    public int p;
}
