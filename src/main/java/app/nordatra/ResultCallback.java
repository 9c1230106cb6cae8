/*
 * A callback that receives a FirmInfo together with the AccountCheckResult of its request.
 */
package app.nordatra;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public interface ResultCallback {
    void onResult(final FirmInfo firmInfo, final AccountCheckResult accountCheckResult);
}
