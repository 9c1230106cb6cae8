package firmware;

import java.util.ArrayList;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

/**
 * Receives the firmware list fetched from the firmware information server, or the error that
 * stopped the fetch.
 */
public interface FirmListCallback {
    void onFirmListReceived(ArrayList list, AccountCheckResult error);
}
