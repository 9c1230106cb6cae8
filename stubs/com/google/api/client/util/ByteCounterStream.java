// Stand-in for Google's HTTP and API clients (google-http-client, google-api-client), whose internals the app's copies call under invented names.
package com.google.api.client.util;

import java.io.OutputStream;

/**
 * An output stream that only counts the bytes written to it (count), used to learn the encoded
 * length of a nested message before it is written for real.
 */
public final class ByteCounterStream extends OutputStream {
    public final int kind;
    public long count;

    public ByteCounterStream(int kind) {
        this.kind = kind;
    }

    @Override
    public void write(int b) {
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        count += len;
    }
}
