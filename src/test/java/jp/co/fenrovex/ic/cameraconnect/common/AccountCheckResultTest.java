package jp.co.fenrovex.ic.cameraconnect.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Result codes: code 1 is the one success, each code has one shared result (callers compare
 * results with ==), and the NFC read outcomes after which a connection still goes on over Wi-Fi.
 */
public class AccountCheckResultTest {

    @Test
    public void onlyCodeOneIsSuccessAndResultsAreShared() {
        assertSame(AccountCheckResult.SUCCESS, AccountCheckResult.fromCode(1));
        assertSame(AccountCheckResult.of(121), AccountCheckResult.fromCode(121));

        assertTrue(AccountCheckResult.isSuccess(AccountCheckResult.SUCCESS));
        assertFalse(AccountCheckResult.isSuccess(AccountCheckResult.of(2)));
        assertFalse(AccountCheckResult.isSuccess(null));
    }

    @Test
    public void nfcReadOutcomesThatGoOnOverWifi() {
        assertTrue(AccountCheckResult.canContinue(AccountCheckResult.of(1)));
        assertTrue(AccountCheckResult.canContinue(AccountCheckResult.of(26)));
        assertTrue(AccountCheckResult.canContinue(AccountCheckResult.of(45)));
        assertFalse(AccountCheckResult.canContinue(AccountCheckResult.of(27)));
    }
}
