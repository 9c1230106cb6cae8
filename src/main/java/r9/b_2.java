package r9;

/** A lock object. */
public final class b_2 {
}
