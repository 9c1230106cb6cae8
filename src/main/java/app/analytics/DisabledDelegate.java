/*
 * A BaseDisabledDelegate tied to an AppContext, overriding initializesEarly to always report
 * false.
 */
package app.analytics;

public final class DisabledDelegate extends BaseDisabledDelegate {
    public DisabledDelegate(AppContext appContext) {
        super(appContext);
    }

    @Override // app.analytics.BaseDisabledDelegate
    public final boolean initializesEarly() {
        return false;
    }
}
