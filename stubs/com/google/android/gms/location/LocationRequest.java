package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest (play-services-location needs Google Play services,
 * which can't run here). Fields as the app sets them: p priority, q interval ms, r fastest
 * interval ms (q / 6 until set), x maximum wait ms (follows q until set).
 */
public final class LocationRequest {
    public int p = 102;
    public long q = 3600000L;
    public long r = 600000L;
    public long x = 3600000L;
}
