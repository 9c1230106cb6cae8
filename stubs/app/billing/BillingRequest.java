// Stand-in for the Play Billing client that the Facebook SDK's purchase logging reaches by reflection; the billing library is not in the app, so no purchase is ever reported (unpaid).
package app.billing;

import java.util.ArrayList;

/** One query of the billing client: the product type ("inapp" or "subs"), and the purchases it returned. */
public final class BillingRequest {
    public final String type;
    public final ArrayList results = new ArrayList();

    public BillingRequest(String type) {
        this.type = type;
    }
}
