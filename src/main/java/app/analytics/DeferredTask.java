/*
 * When run, applies a consent state to a pipeline and then updates the pipeline's consent with the
 * stored delay and force flag, so this work can be handed to an executor or another thread. Every
 * kind takes this same path.
 */
package app.analytics;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final ConsentState session;
    public final long delayMillis;
    public final boolean force;
    public final Pipeline sender;

    public DeferredTask(Pipeline pipeline, ConsentState consentState, long delayMillis, boolean force, int kind) {
        this.kind = kind;
        this.session = consentState;
        this.delayMillis = delayMillis;
        this.force = force;
        this.sender = pipeline;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
            default:
                Pipeline pipeline = this.sender;
                ConsentState consentState = this.session;
                pipeline.applyConsent(consentState);
                pipeline.updateConsent(consentState, this.delayMillis, this.force);
                return;
        }
    }
}
