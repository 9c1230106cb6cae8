// Stand-in for Google's datatransport event uploader (its store, scheduler and CCT backend), which sends to Google's servers: events wait in a local SQLite store.
package com.google.android.gms.internal.measurement;

/**
 * Builder of one log event: event time (p), event code (q), uptime (r), payload bytes (s),
 * payload JSON (t), time-zone offset in seconds (u) and the network connection info (v).
 */
public final class v3_2 {
    public final int kind;
    public Long p;
    public Integer q;
    public Long r;
    public byte[] s;
    public String t;
    public Long u;
    public Object v;

    public v3_2(int kind) {
        this.kind = kind;
    }
}
