package jp.co.fenrovex.ic.cameraconnect.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * Result codes: code 1 is the one success, each code has one shared result, and the groups that
 * the connection and account code ask about.
 */
public class AccountCheckResultTest {

    @Test
    public void onlyCodeOneIsSuccessAndResultsAreShared() {
        assertSame(AccountCheckResult.of(1), AccountCheckResult.SUCCESS);
        assertSame(AccountCheckResult.OK, AccountCheckResult.fromCode(1));
        assertSame(AccountCheckResult.COMPLETED, AccountCheckResult.fromValue(1));
        assertSame(AccountCheckResult.of(72), AccountCheckResult.CONNECT_FAILED);
        assertTrue(AccountCheckResult.of(121) == AccountCheckResult.fromCode(121));
        assertEquals(AccountCheckResult.of(142), new AccountCheckResult(142));

        assertTrue(AccountCheckResult.isSuccess(AccountCheckResult.SUCCESS));
        assertFalse(AccountCheckResult.isSuccess(AccountCheckResult.of(2)));
        assertFalse(AccountCheckResult.isSuccess(null));
        assertTrue(AccountCheckResult.isError(AccountCheckResult.of(76)));
        assertTrue(AccountCheckResult.hasError(null));
        assertEquals(76, AccountCheckResult.of(76).status);
    }

    @Test
    public void connectionAndAccountGroups() {
        // The NFC read outcomes that still go on over Wi-Fi, and success, can continue.
        assertTrue(AccountCheckResult.canContinue(AccountCheckResult.of(1)));
        assertTrue(AccountCheckResult.canContinue(AccountCheckResult.of(26)));
        assertTrue(AccountCheckResult.canContinue(AccountCheckResult.of(45)));
        assertFalse(AccountCheckResult.canContinue(AccountCheckResult.of(27)));

        assertTrue(AccountCheckResult.isAuthenticationError(AccountCheckResult.of(120)));
        assertTrue(AccountCheckResult.isAuthenticationError(AccountCheckResult.of(124)));
        assertFalse(AccountCheckResult.isAuthenticationError(AccountCheckResult.of(125)));
        assertFalse(AccountCheckResult.isAuthenticationError(AccountCheckResult.SUCCESS));
    }

    @Test
    public void aFailureCanBeThrownAndCaught() {
        try {
            throw new AccountCheckResult(114);
        } catch (AccountCheckResult e) {
            assertEquals(114, e.code);
            return;
        } catch (RuntimeException e) {
            fail("caught as another exception");
        }
    }
}
