package transport;

/** The answer to a request: its HTTP status code. */
public final class Response {
    public final int statusCode;

    public Response(int statusCode) {
        this.statusCode = statusCode;
    }
}
