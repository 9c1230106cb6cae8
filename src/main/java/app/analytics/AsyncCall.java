/*
 * Runs one of three analytics queries as a Callable, chosen by kind. Kind 0 looks up a string key
 * in the host core's checkbox action. Kind 1 wraps the data fetched for a request id in a
 * CheckboxInfo. Any other kind returns the app instance id for a request, but only when analytics
 * storage consent is granted. The first constructor takes its kind from the caller; the second
 * always sets kind 2 and rejects a null core.
 */
package app.analytics;

import java.util.Objects;
import java.util.concurrent.Callable;

import support.Checks;

public final class AsyncCall implements Callable {
    public final int kind;
    public final Object argument;
    public final Object owner;

    public AsyncCall(AnalyticsHost analyticsHost, Object argument, int kind) {
        this.kind = kind;
        this.argument = argument;
        this.owner = analyticsHost;
    }

    public AsyncCall(AnalyticsCore analyticsCore, RequestParams requestParams) {
        this.kind = 2;
        this.argument = requestParams;
        Objects.requireNonNull(analyticsCore);
        this.owner = analyticsCore;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() {
        // The casts of argument and owner depend on kind, so a kind that does not match the
        // constructor used fails with ClassCastException.
        switch (this.kind) {
            case 0:
                String key = (String) this.argument;
                AnalyticsHost analyticsHost = (AnalyticsHost) this.owner;
                // The core's state is checked before its checkbox action is read and required to
                // be initialized.
                analyticsHost.core.verifyState();
                CheckboxAction checkboxAction = analyticsHost.core.checkboxAction;
                AnalyticsCore.requireInitialized(checkboxAction);
                return checkboxAction.lookup(key);
            case 1:
                RequestParams requestParams = (RequestParams) this.argument;
                AnalyticsHost host = (AnalyticsHost) this.owner;
                host.core.verifyState();
                return new CheckboxInfo(host.core.fetchData(requestParams.id));
            default:
                RequestParams params = (RequestParams) this.argument;
                String id = params.id;
                Checks.checkNotNull(id);
                AnalyticsCore analyticsCore = (AnalyticsCore) this.owner;
                ConsentState consentState = analyticsCore.getConsent(id);
                ConsentType consentType = ConsentType.ANALYTICS_STORAGE;
                // Both the stored consent for this id and the request's own consent settings must
                // grant analytics storage; a denial from either one logs and returns null.
                if (!consentState.isGranted(consentType) || !ConsentState.parse(params.consentSettings, 100).isGranted(consentType)) {
                    analyticsCore.getLog().verboseLog.log("Analytics storage consent denied. Returning null app instance id");
                    return null;
                }
                return analyticsCore.getRecord(params).getAppInstanceId();
        }
    }
}
