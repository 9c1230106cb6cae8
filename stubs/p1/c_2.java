// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package p1;

/** One entry of a view-model factory: a is the view-model class it makes. */
public final class c_2 {
    public final Class a;

    public c_2(Class a) {
        this.a = a;
    }
}
