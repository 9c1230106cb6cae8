package app.http.intercept;

import java.io.IOException;

/** Told when the server failed a request that will be sent again. */
public interface ServerCallback {
    void onServerError() throws IOException;
}
