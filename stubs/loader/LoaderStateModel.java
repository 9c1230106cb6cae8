// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package loader;

import androidx.lifecycle.ViewModel;

/** The view model that keeps a screen's loaders across configuration changes. */
public final class LoaderStateModel extends ViewModel {
}
