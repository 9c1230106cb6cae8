// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package t6;

import java.io.IOException;
import java.io.OutputStream;

/** The body of an HTTP request: its media type (null without one) and how it is written. */
public abstract class BaseHttpContent {
    public MediaType mediaType;

    protected BaseHttpContent(String mediaType) {
        this.mediaType = mediaType == null ? null : new MediaType(mediaType);
    }

    public abstract void writeTo(OutputStream outputStream) throws IOException;
}
