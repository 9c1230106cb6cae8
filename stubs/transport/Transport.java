// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package transport;

/** The HTTP transport that requests are sent through. */
public abstract class Transport {
}
