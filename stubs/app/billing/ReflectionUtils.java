// Stand-in for the Play Billing client that the Facebook SDK's purchase logging reaches by reflection; the billing library is not in the app, so no purchase is ever reported (unpaid).
package app.billing;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Calls a method found by reflection; a missing method or a failing call gives null. */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    public static Object invoke(Class type, Method method, Object receiver, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            return null;
        }
    }
}
