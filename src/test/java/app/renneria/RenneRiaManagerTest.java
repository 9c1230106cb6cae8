package app.renneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;

/**
 * The account: its redirects, the cameras registered to it, and what logging out forgets.
 */
@RunWith(RobolectricTestRunner.class)
public class RenneRiaManagerTest {

    @Test
    public void redirectsAreToldApart() {
        assertTrue(RenneRiaManager.isRedirectUri(RenneRiaManager.REDIRECT_URI + "?code=abc"));
        assertFalse(RenneRiaManager.isSignoutUri(RenneRiaManager.REDIRECT_URI + "?code=abc"));
        assertTrue(RenneRiaManager.isSignoutUri(RenneRiaManager.SIGNOUT_URI));
        assertFalse(RenneRiaManager.isRedirectUri("https://example.com/redirect"));
        assertFalse(RenneRiaManager.isRedirectUri(null));
    }

    @Test
    public void registerStateFollowsTheAccountsCameraList() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.editor.putString("RENNERIA_MY_CAMERA_LIST", "{\"products\":[{\"productId\":\"1\",\"serialNumber\":\"S1\"}]}").commit();
        preferences.setMyCameraRegistering("AA:BB");

        assertEquals(RenneRiaManager.REGISTER_STATE_REGISTERED, RenneRiaManager.getRegisterState(1, "m", "S1", "CC:DD"));
        assertEquals(RenneRiaManager.REGISTER_STATE_REGISTERING, RenneRiaManager.getRegisterState(1, "m", "S2", "AA:BB"));
        assertEquals(RenneRiaManager.REGISTER_STATE_NOT_REGISTERED, RenneRiaManager.getRegisterState(1, "m", "S2", "CC:DD"));
        assertEquals(RenneRiaManager.REGISTER_STATE_NOT_REGISTERED, RenneRiaManager.getRegisterState(1, "m", null, "AA:BB"));
    }

    @Test
    public void logoutForgetsTheAccount() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.editor.putBoolean("RENNERIA_IS_LOGIN", true).putString("RENNERIA_UUID", "user").putString("RENNERIA_EMAIL", "a@b").commit();
        assertEquals(2, RenneRiaManager.getInstance().getLoginStatus());

        RenneRiaManager.getInstance().clearTokens();

        assertEquals(1, RenneRiaManager.getInstance().getLoginStatus());
        assertEquals("", preferences.getUuid());
        assertFalse(preferences.preferences.contains("RENNERIA_EMAIL"));
    }

    @Test
    public void tokenWithoutLoginIsRefused() {
        AppPreferences.instance.editor.putBoolean("RENNERIA_IS_LOGIN", false).commit();
        assertFalse(AccountCheckResult.isSuccess(RenneRiaManager.refreshToken(RenneRiaManager.getInstance())));
    }
}
