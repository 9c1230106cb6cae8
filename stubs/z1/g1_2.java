// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package z1;

import android.view.View;

/**
 * What a visibility check of a list's children asks of the layout it checks (TaskHolder's
 * isFullyVisible and findMatchingView): getCurrentIndex() the start and getMaxScroll() the end of
 * the parent's content area, getDecoratedStart(child) and getDecoratedEnd(child) a child's start
 * and end with its decoration and margins, getChildViewAt(index) a child.
 */
public interface g1_2 {
    int getCurrentIndex();

    int getMaxScroll();

    int getDecoratedStart(View child);

    int getDecoratedEnd(View child);

    View getChildViewAt(int index);
}
