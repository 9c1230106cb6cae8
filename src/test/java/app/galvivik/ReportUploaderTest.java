/*
 * Checks the Digest answer that ReportUploader builds, without any network. The URL's own stream
 * handler returns an HttpURLConnection whose every header lookup yields a challenge with realm r,
 * nonce n and qop auth,auth-int. The expected response is recomputed from the cnonce found in the
 * Authorization header.
 */
package app.galvivik;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

@RunWith(RobolectricTestRunner.class)
public class ReportUploaderTest {
    /** A challenge whose quoted qop lists two options is answered with qop auth. */
    @Test
    public void digestRetryAnswersAChallengeListingSeveralQops() throws Exception {
        URL url = new URL("http", "logs.service.example", 80, "/clr.presigned.url?model_id=1", new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                return new HttpURLConnection(u) {
                    // Returned for any header name asked.
                    @Override public String getHeaderField(String name) { return "Digest realm=\"r\", nonce=\"n\", qop=\"auth,auth-int\""; }
                    @Override public void connect() { }
                    @Override public void disconnect() { }
                    @Override public boolean usingProxy() { return false; }
                };
            }
        });
        String auth = ReportUploader.retryWithDigestAuth(new ReportUploader(), (HttpURLConnection) url.openConnection()).getRequestProperty("Authorization");
        // Takes cnonce as the header's last parameter, from after its opening quote to before the
        // closing one.
        String cnonce = auth.substring(auth.indexOf("cnonce=\"") + 8, auth.length() - 1);
        String ha1 = ReportUploader.md5Hex("<DIGEST_USER>:r:<DIGEST_PASSWORD>");
        String ha2 = ReportUploader.md5Hex("GET:/clr.presigned.url?model_id=1");
        // The response is the md5 of HA1, nonce, nonce count 00000001, cnonce, auth and HA2 joined
        // by colons.
        assertTrue(auth, auth.contains("response=\"" + ReportUploader.md5Hex(ha1 + ":n:00000001:" + cnonce + ":auth:" + ha2) + "\""));
    }
}
