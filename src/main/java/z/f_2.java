package z;

/** A variable of the layout constraint solver; w holds its nine strength values. */
public final class f_2 {
    public final float[] w = new float[9];
}
