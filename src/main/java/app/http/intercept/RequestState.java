/*
 * Holds bookkeeping for one request: a RequestFactory built on the given transport and optional
 * initializer, an attempt count starting at 1, and start and deadline values left at 0.
 */
package app.http.intercept;

import transport.RequestFactory;
import transport.RequestInitializer;
import transport.Transport;

public final class RequestState {
  public final RequestFactory session;
  public int attempts;
  public long startTime;
  public long deadline;

  public RequestState(Transport transport, RequestInitializer listener) {
    if (transport == null) {
      throw new NullPointerException();
    }
    this.attempts = 1;
    this.session = (listener == null) ? new RequestFactory(transport, null) : new RequestFactory(transport, listener);
  }
}
