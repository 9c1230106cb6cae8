/*
 * Single-method callback interface that receives one account check result.
 */
package app.scene;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;

public interface ResultListener {
	void onResult(AccountCheckResult result);
}
