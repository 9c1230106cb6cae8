package z1;

import android.view.View;

/**
 * What a visibility check of a list's children asks of the layout it checks (TaskHolder's
 * isFullyVisible and findMatchingView): l() the start and d() the end of the parent's content area,
 * f(child) and n(child) a child's start and end with its decoration and margins, j(index) a child.
 */
public interface g1_2 {
    int l();

    int d();

    int f(View child);

    int n(View child);

    View j(int index);
}
