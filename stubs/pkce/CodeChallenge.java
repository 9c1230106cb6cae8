// Stand-in for the Facebook SDK's internals (login, app events, settings, view indexer), which need Facebook's servers: logins cancel, app events stay on the phone, no settings are fetched.
package pkce;

import android.util.Base64;

import com.facebook.FacebookException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The PKCE code challenge of a code verifier: Base64url(SHA-256(verifier)) without padding (RFC 7636, S256). */
public final class CodeChallenge {
    private CodeChallenge() {
    }

    public static String derive(String verifier) {
        if (verifier == null || verifier.length() < 43 || verifier.length() > 128) {
            throw new FacebookException("Invalid Code Verifier.");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.encodeToString(digest, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
