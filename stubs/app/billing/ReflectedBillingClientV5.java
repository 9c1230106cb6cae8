// Stand-in for the Play Billing client that the Facebook SDK's purchase logging reaches by reflection; the billing library is not in the app, so no purchase is ever reported (unpaid).
package app.billing;

import java.lang.reflect.Method;

/**
 * The billing client from library version 5 on, whose query takes a parameters object made by a
 * builder: paramsClass.newBuilder(), builder.setProductType(type), builder.build().
 */
public final class ReflectedBillingClientV5 extends ReflectedBillingClient {
    public Class paramsClass;
    public Class paramsBuilderClass;
    public Method newBuilderMethod;
    public Method setTypeMethod;
    public Method buildMethod;
}
