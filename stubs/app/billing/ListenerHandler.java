// Stand-in for the Play Billing client that the Facebook SDK's purchase logging reaches by reflection; the billing library is not in the app, so no purchase is ever reported (unpaid).
package app.billing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** Kind 1: the listener of a version-5 purchase query; values are the request and the follow-up. */
public final class ListenerHandler implements InvocationHandler {
    private final PurchaseListenerHandler delegate;

    public ListenerHandler(ReflectedBillingClient client, Object[] values, int kind) {
        this.delegate = new PurchaseListenerHandler(client, (BillingRequest) values[0], (Runnable) values[1]);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        return delegate.invoke(proxy, method, args);
    }
}
