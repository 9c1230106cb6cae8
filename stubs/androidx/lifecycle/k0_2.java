// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package androidx.lifecycle;

/** The view model that a screen's view-model factory makes for the saved-state handles. */
public final class k0_2 extends ViewModel {
}
