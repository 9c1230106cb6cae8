// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package app.http.intercept;

import java.io.IOException;

/** Told when the server failed a request that will be sent again. */
public interface ServerCallback {
    void onServerError() throws IOException;
}
