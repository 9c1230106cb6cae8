// Stand-in for the Play Billing client that the Facebook SDK's purchase logging reaches by reflection; the billing library is not in the app, so no purchase is ever reported (unpaid).
package app.billing;

import java.lang.reflect.Method;

/**
 * The Play Billing client of the app, reached by reflection (the billing library is optional):
 * its class and instance, the purchase-history query and the type of its listener. Without the
 * library every part is null.
 */
public class ReflectedBillingClient {
    public Class clientClass;
    public Class listenerClass;
    public Method queryMethod;
    public Object billingClient;
}
