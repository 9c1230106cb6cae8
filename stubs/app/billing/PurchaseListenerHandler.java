// Stand-in for the Play Billing client that the Facebook SDK's purchase logging reaches by reflection; the billing library is not in the app, so no purchase is ever reported (unpaid).
package app.billing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The purchase-history listener handed to the billing client: the purchases it reports go into
 * the request's results, then the follow-up runs.
 */
public final class PurchaseListenerHandler implements InvocationHandler {
    public final ReflectedBillingClient client;
    public final BillingRequest request;
    public final Runnable next;

    public PurchaseListenerHandler(ReflectedBillingClient client, BillingRequest request, Runnable next) {
        this.client = client;
        this.request = request;
        this.next = next;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            return null;
        }
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof List) {
                    request.results.addAll((List) arg);
                }
            }
        }
        if (next != null) {
            next.run();
        }
        return null;
    }
}
