/*
 * Clips a view to a rounded rectangle of its current size, with a 16 dp corner radius converted to
 * pixels; both kinds produce the same outline.
 */
package app.callbacks;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import app.libversion.MultiHelper;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final int kind;


    public RoundedOutlineProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (kind) {
            case 0: {
                // Without a context the outline is left unset.
                if (view.getContext() == null) return;
                float cornerRadiusPx = MultiHelper.dpToPx(
                        view.getContext(),
                        16.0f
                );
                // The bounds come from the view's current width and height, so the outline matches
                // the size at the time it is computed.
                outline.setRoundRect(
                        new Rect(0, 0,view.getWidth(),view.getHeight()),
                        cornerRadiusPx
                );
                break;
            }
            default: {
                if (view.getContext() == null) return;
                float cornerRadiusPx = MultiHelper.dpToPx(
                        view.getContext(),
                        16.0f
                );
                outline.setRoundRect(
                        new Rect(0,0,view.getWidth(),view.getHeight()),
                        cornerRadiusPx
                );
                break;
            }
        }
    }
}
