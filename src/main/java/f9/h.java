package f9;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Receives the result of a request made for the top screen together with its data value
 * (CaptureEventHandler opens the GPS log screen from it).
 */
public interface h {
    void onDeviceEvent(AccountCheckResult result, int data);
}
