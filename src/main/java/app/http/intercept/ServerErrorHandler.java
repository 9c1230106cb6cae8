/*
 * Installs itself as both the I/O-exception handler and the unsuccessful-response handler of a
 * request, keeping the handlers it replaced, and reports to a ServerCallback after those saved
 * handlers decide. Each path first delegates to its saved handler and reports only when that
 * handler returned true; an IOException from the callback is logged at WARNING and leaves the
 * returned decision unchanged.
 */
package app.http.intercept;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import transport.Request;
import transport.Response;
import transport.ResponseHandler;

public final class ServerErrorHandler implements ResponseHandler {
  public static final Logger logger = Logger.getLogger(ServerErrorHandler.class.getName());
  public final ServerErrorHandler previous;
  public final ResponseHandler next;
  public final ServerCallback callback;

  public ServerErrorHandler(ServerCallback callback, Request filter) {
    if (callback == null) {
      throw null;
    }
    this.callback = callback;
    this.previous = filter.ioExceptionHandler;
    this.next = filter.unsuccessfulResponseHandler;
    // Both slots are read before being overwritten, so the earlier handlers stay reachable through
    // previous and next.
    filter.ioExceptionHandler = this;
    filter.unsuccessfulResponseHandler = this;
  }

  public final boolean dispatchCallback(Request filter, boolean isRetryable) {
    // With no saved handler the result is false and the callback is not called.
    boolean shouldRedirect =
        this.previous != null && this.previous.dispatchCallback(filter, isRetryable);
    if (shouldRedirect) {
      try {
        callback.onServerError();
      } catch (IOException e) {
        logger.log(Level.WARNING, "exception thrown while calling server callback", e);
      }
    }
    return shouldRedirect;
  }

  @Override
  public final boolean handleResponse(Request filter, Response response, boolean supportsRetry)
      throws IOException {
    boolean shouldRedirect = this.next != null && next.handleResponse(filter, response, supportsRetry);
    // Only 5xx responses are reported to the callback.
    if (shouldRedirect && supportsRetry && response.statusCode / 100 == 5) {
      try {
        callback.onServerError();
      } catch (IOException e) {
        logger.log(Level.WARNING, "exception thrown while calling server callback", e);
      }
    }
    return shouldRedirect;
  }
}
