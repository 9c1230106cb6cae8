package app.analytics;

/**
 * A part of the analytics context; initializesEarly tells whether it is set up with the context
 * itself or only when first used.
 */
public abstract class BaseDisabledDelegate {
    public final AppContext appContext;

    public BaseDisabledDelegate(AppContext appContext) {
        this.appContext = appContext;
    }

    public abstract boolean initializesEarly();
}
