/*
 * Checks RenneRiaManager's account logic against state written straight into AppPreferences. For
 * the ID token it also uses a LocalServer serving an OpenID discovery document and its key set.
 * The tests cover telling the redirect and sign-out URIs apart and deriving a camera's register
 * state from the stored camera list and the MAC being registered. They also cover what clearTokens
 * removes, refusal to refresh without a login, and verification of an RS256 ID token whose payload
 * encodes with URL-safe characters.
 */
package app.renneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import account.IdAuthenticator;
import jp.co.fenrovex.ic.cameraconnect.common.AccountCheckResult;
import jp.co.fenrovex.ic.cameraconnect.common.AppPreferences;
import localkeystore.AndroidKeyStoreStandIn;
import localserver.LocalServer;

/**
 * The account: its redirects, the cameras registered to it, and what logging out forgets.
 */
@RunWith(RobolectricTestRunner.class)
public class RenneRiaManagerTest {

    @Test
    public void redirectsAreToldApart() {
        // A redirect with a code query counts as a redirect but not as a sign-out.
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

        // S1 is in the stored list, so it is registered whatever the MAC. S2 with AA:BB, the MAC
        // being registered, is registering. S2 with CC:DD matches neither and is not registered.
        assertEquals(RenneRiaManager.REGISTER_STATE_REGISTERED, RenneRiaManager.getRegisterState(1, "m", "S1", "CC:DD"));
        assertEquals(RenneRiaManager.REGISTER_STATE_REGISTERING, RenneRiaManager.getRegisterState(1, "m", "S2", "AA:BB"));
        assertEquals(RenneRiaManager.REGISTER_STATE_NOT_REGISTERED, RenneRiaManager.getRegisterState(1, "m", "S2", "CC:DD"));
        // A null serial gives not registered even with the registering MAC.
        assertEquals(RenneRiaManager.REGISTER_STATE_NOT_REGISTERED, RenneRiaManager.getRegisterState(1, "m", null, "AA:BB"));
    }

    @Test
    public void logoutForgetsTheAccount() {
        AppPreferences preferences = AppPreferences.instance;
        preferences.editor.putBoolean("RENNERIA_IS_LOGIN", true).putString("RENNERIA_UUID", "user").putString("RENNERIA_EMAIL", "a@b").commit();
        // With the login flag and a UUID stored, the status reads 2; after clearTokens it reads 1.
        assertEquals(2, RenneRiaManager.getInstance().getLoginStatus());

        RenneRiaManager.getInstance().clearTokens();

        assertEquals(1, RenneRiaManager.getInstance().getLoginStatus());
        // clearTokens leaves the UUID as an empty string but removes the email key.
        assertEquals("", preferences.getUuid());
        assertFalse(preferences.preferences.contains("RENNERIA_EMAIL"));
    }

    @Test
    public void tokenWithoutLoginIsRefused() {
        AppPreferences.instance.editor.putBoolean("RENNERIA_IS_LOGIN", false).commit();
        // With the login flag false, refreshToken returns a code that isSuccess rejects.
        assertFalse(AccountCheckResult.isSuccess(RenneRiaManager.refreshToken(RenneRiaManager.getInstance())));
    }

    @Test
    public void idTokenWithUrlSafeCharactersIsAccepted() throws Exception {
        AndroidKeyStoreStandIn.install();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keys.getPublic();
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        LocalServer server = LocalServer.start();
        try {
            server.answerJson("GET", "accounts.example/.well-known/openid-configuration",
                    "{\"jwks_uri\":\"https://accounts.example/jwks\"}");
            // Modulus and exponent go out as unpadded URL-safe Base64 of BigInteger.toByteArray,
            // which for a 2048-bit modulus adds a leading zero sign byte.
            server.answerJson("GET", "accounts.example/jwks", "{\"keys\":[{\"kid\":\"k1\",\"kty\":\"RSA\",\"n\":\""
                    + url.encodeToString(publicKey.getModulus().toByteArray()) + "\",\"e\":\""
                    + url.encodeToString(publicKey.getPublicExponent().toByteArray()) + "\"}]}");
            // Seconds since the epoch; the token is issued now and expires an hour later.
            long now = System.currentTimeMillis() / 1000L;
            // The subject "x???" encodes with a '_' in the URL-safe alphabet.
            String header = url.encodeToString("{\"alg\":\"RS256\",\"kid\":\"k1\"}".getBytes(StandardCharsets.UTF_8));
            String payload = url.encodeToString(("{\"sub\":\"x???\",\"iss\":\"https://accounts.example\",\"aud\":\"YOUR_CLIENT_ID\","
                    + "\"exp\":" + (now + 3600) + ",\"iat\":" + now + ",\"nonce\":\"n-1\"}").getBytes(StandardCharsets.UTF_8));
            // Guards that the payload really contains '_', so the check exercises URL-safe
            // decoding.
            assertTrue(payload.contains("_"));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(keys.getPrivate());
            // RS256 signs the ASCII text header.payload; the signature is appended as a third
            // URL-safe segment.
            signer.update((header + "." + payload).getBytes(StandardCharsets.US_ASCII));
            String idToken = header + "." + payload + "." + url.encodeToString(signer.sign());

            // Set up as the login sets it up before checking the tokens.
            IdAuthenticator authenticator = new IdAuthenticator();
            authenticator.encodedHeader = "";
            authenticator.encodedPayload = "";
            authenticator.signature = "";
            authenticator.signatureAlgorithm = "";
            authenticator.cachedKid = "";
            authenticator.result = AccountCheckResult.fromCode(120);

            // The nonce n-1 passed here matches the one in the payload.
            assertEquals(AccountCheckResult.SUCCESS, authenticator.verifyAndSaveTokens(idToken, "access", "refresh", "n-1"));
            // On success the token's sub is saved as the UUID.
            assertEquals("x???", AppPreferences.instance.getUuid());
        } finally {
            // Stopped in finally, so the server is shut down even when an assertion fails.
            server.stop();
        }
    }
}
