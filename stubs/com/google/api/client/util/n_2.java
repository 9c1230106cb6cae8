// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package com.google.api.client.util;

/**
 * The back-off state of a retried authorization request: a the current wait in milliseconds,
 * b the start time (System.nanoTime) of the retries.
 */
public final class n_2 {
    public int a;
    public long b;
}
