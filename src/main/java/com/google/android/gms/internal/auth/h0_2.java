package com.google.android.gms.internal.auth;

import java.net.URL;

/** The outcome of one HTTP upload: status code (a), redirect location (b) and retry delay in ms (c). */
public final class h0_2 {
    public final int a;
    public final URL b;
    public final long c;

    public h0_2(int code, URL redirect, long retryAfterMillis) {
        this.a = code;
        this.b = redirect;
        this.c = retryAfterMillis;
    }
}
