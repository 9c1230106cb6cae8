/*
 * A callback that receives an untyped list together with the AccountCheckResult of the request
 * that produced it.
 */
package app.nordatra;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public interface ListCallback {
    void onListResult(final ArrayList list, final AccountCheckResult accountCheckResult);
}
