/*
 * Each test runs LogTask synchronously against LocalServer and then checks the recorded requests
 * and the pending-list preference. Before each test the key store is installed, the server starts,
 * and the preferences are set to logged in, with an encrypted token that expires in an hour and an
 * empty pending list.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import account.IdAuthenticator;
import app.renneria.RenneRiaManager;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import localkeystore.AndroidKeyStoreStandIn;
import localserver.LocalServer;

/**
 * Registering a camera with the account: the product goes to the account server with the
 * account's token, and the camera leaves the list of cameras being registered once it is in.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTaskTest {
    /**
     * The answers below are matched on method and this path.
     */
    private static final String PRODUCTS = "account.example/profile/account/users/me/products";

    private LocalServer server;

    @Before
    public void logIn() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = LocalServer.start();
        // Seconds since the epoch plus one hour: if now is 1,000,000 s, "1003600" is stored, so
        // the token has not expired.
        long inAnHour = System.currentTimeMillis() / 1000L + 3600L;
        // The token is stored encrypted; the request header must carry the plain "token-1".
        AppPreferences.instance.editor
                .putBoolean("RENNERIA_IS_LOGIN", true)
                .putString("RENNERIA_TOKEN_EXP_TIME", String.valueOf(inAnHour))
                .putString("RENNERIA_ACCESSTOKEN", IdAuthenticator.encrypt("token-1"))
                .putString("RENNERIA_MY_CAMERA_REGISTERING", "")
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registeredProductLeavesThePendingList() throws Exception {
        server.answer("POST", PRODUCTS, 201, "application/json",
                "{\"userProductId\":\"p-1\"}".getBytes(StandardCharsets.UTF_8));

        // The model name has two lines, and only the first, "Model X", is expected as productId.
        new LogTask(RenneRiaManager.getInstance(), "AA:BB:CC:DD:EE:FF", "Model X\nsecond line", "S123", null, 1).run();

        assertEquals(1, server.requests().size());
        LocalServer.Request sent = server.requests().get(0);
        assertEquals("Bearer token-1", sent.headers.get("Authorization").get(0));
        JSONObject product = new JSONObject(sent.bodyText());
        assertEquals("Model X", product.getString("productId"));
        assertEquals("S123", product.getString("serialNumber"));
        // Put on the pending list before the request, taken off once the server has the product.
        String pending = AppPreferences.instance.preferences.getString("RENNERIA_MY_CAMERA_REGISTERING", "");
        assertFalse(pending.contains("AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void failedRegistrationStaysPending() {
        // A 500 answer means the product is not in, so the camera's address must stay on the
        // pending list.
        server.answer("POST", PRODUCTS, 500, "application/json", "{}".getBytes(StandardCharsets.UTF_8));

        new LogTask(RenneRiaManager.getInstance(), "AA:BB:CC:DD:EE:FF", "Model X", "S123", null, 1).run();

        assertEquals(1, server.requests().size());
        String pending = AppPreferences.instance.preferences.getString("RENNERIA_MY_CAMERA_REGISTERING", "");
        assertTrue(pending.contains("AA:BB:CC:DD:EE:FF"));
    }

    @Test
    public void cameraWithoutSerialNumberIsNotSent() {
        // An empty serial number means no request reaches the server at all.
        new LogTask(RenneRiaManager.getInstance(), "AA:BB:CC:DD:EE:FF", "Model X", "", null, 1).run();

        assertTrue(server.requests().isEmpty());
    }
}
