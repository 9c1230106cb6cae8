// Stand-in for the Facebook SDK's install-referrer callback, which needs the Play Store's referrer service.
package app.analytics;

/**
 * The callback of an install-referrer request (kind 14). The referrer itself is stored by the
 * request (StateHolder) in the app-event preferences, so this only tells which request it was.
 */
public final class DispatchHandler {
    public final int kind;

    public DispatchHandler(int kind) {
        this.kind = kind;
    }
}
