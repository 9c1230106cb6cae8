package viewcompat;

import android.view.View;

/** Keeps the view that a view callback works on. */
public final class ViewReference {
    public View view;

    public ViewReference(View view) {
        this.view = view;
    }
}
