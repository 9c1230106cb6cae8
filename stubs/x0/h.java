// Stand-in for AndroidX internals that the app's R8-merged classes reach under short names but the AARs keep private (loader, lifecycle, RecyclerView, ConstraintLayout solver, accessibility).
package x0;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import app.image.CallbackRelay;

/**
 * The platform accessibility node provider that hands the framework's requests to the app's
 * compat provider (a CallbackRelay): node info (c), focus (e) and actions (i).
 */
public final class h extends AccessibilityNodeProvider {
    public final CallbackRelay compat;

    public h(CallbackRelay compat) {
        this.compat = compat;
    }

    @Override
    public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        AccessibilityNodeInfoCompat info = compat.c(virtualViewId);
        return info == null ? null : info.unwrap();
    }

    @Override
    public AccessibilityNodeInfo findFocus(int focus) {
        AccessibilityNodeInfoCompat info = compat.e(focus);
        return info == null ? null : info.unwrap();
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return compat.i(virtualViewId, action, arguments);
    }
}
