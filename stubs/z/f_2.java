// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package z;

/** A variable of the layout constraint solver; w holds its nine strength values. */
public final class f_2 {
    public final float[] w = new float[9];
}
