// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package com.google.android.gms.internal.auth;

import java.net.URL;

/** The outcome of one HTTP upload: status code (a), retry delay in ms (b) and redirect location (c). */
public final class h0_2 {
    public final int a;
    public final long b;
    public final URL c;

    public h0_2(int code, URL redirect, long retryAfterMillis) {
        this.a = code;
        this.c = redirect;
        this.b = retryAfterMillis;
    }
}
