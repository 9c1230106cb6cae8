// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package z1;

/** An item that spans all columns of a staggered grid; p is its adapter position. */
public final class e1 {
    public int p;
}
